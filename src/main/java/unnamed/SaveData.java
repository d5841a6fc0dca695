package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveData {
	
	public  static boolean enabled = false;
	
	public static byte phase = 1;
	
	public static byte  subState = 0;
	
	public static int  count;
	
	public static int  levelIndex;
	
	
	public static int  failures;
	
	public static int  pendingEvent;
	
	public static boolean flagged;
		
	public static int statA;
	
	public static int statB;
	
	public static int statC;
	
	public static int statD;  
	
	public static int streak;
	
	public static int variant;  
	
	 
	
	public static boolean  pending = false;
	
	public static boolean ended = false;   
	
	
    public static boolean newGame = true;
    
    
    public static boolean bonusUnlocked;
    
    public static boolean hintShown; 
    
    public static boolean firstPlayDone;   
    
    public static boolean tipShown;
    
    public static boolean secondPlayDone;
    
	public static int eventTwoCount;
	
	public static int flaggedTwoCount ;
	
	public static int eventOneCount ;
	
	public static int eventZeroCount ;
	
	public static int savedValue;
    
	public static final int[][] startingStats = new int[][]{{50, 47, 54, 50},
		   {50, 50, 50, 50}, {50, 54, 46, 50}};
	
	public static final int[][] variantTable = new int[][]{{66, 62, 70, 66}, 
		   {66, 66, 66, 66}, {66, 70, 62, 66},
		   {82, 77, 86, 82}, {82, 82, 82, 82},
		   {82, 87, 78, 82}, {96, 90, 101, 96},   
		   {96, 96, 96, 96}, {96, 102, 91, 96},
		   {100, 93, 105, 100}, {100, 100, 100, 100},
		   {100, 107, 95, 100}};
	
	
	public static final void selectVariant( int v)
	{
		 resetProgress();
		 variant = v;
		 statA = startingStats[variant][0];
		 statB = startingStats[variant][1];
		 statC = startingStats[variant][2];
		 statD = startingStats[variant][3];
	}
	
	
	public static final void resetProgress()
	{
		streak = 0;
		tipShown = false;
		hintShown = false;
		secondPlayDone= false;
		firstPlayDone = false;
		newGame = true;
		bonusUnlocked = false;
		statA = 50;
		statB = 50;
		statC = 50;
		statD = 50;
		failures = 0;
		variant = 1;
		phase = 0;
		subState = 0;
		eventTwoCount=  0;
		eventOneCount =  0;
		eventZeroCount =  0;
		flaggedTwoCount =  0;
		
	}
	
	
	
	 public static final void save( byte  type)
	 {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream dos = new DataOutputStream( baos);
		 
		 try
		 {
			if(type ==0) // progress data
			{
				 dos.writeInt( streak );
				 dos.writeInt(statA);
				 dos.writeInt(statB);
				 dos.writeInt(statC);
				 dos.writeInt(statD);
				 dos.writeByte(variant);
				 dos.writeBoolean(firstPlayDone);
				 dos.writeBoolean(hintShown);
				 dos.writeBoolean(secondPlayDone);
				 dos.writeBoolean(tipShown);
				 dos.writeBoolean(bonusUnlocked);
				 dos.writeByte(failures);
				 dos.writeInt(savedValue);
				 dos.writeInt(eventOneCount);
				 dos.writeInt(flaggedTwoCount);
				 dos.writeInt(eventTwoCount);
				 dos.writeInt(eventZeroCount);
			}
			else     // sound settings
			{
				 dos.writeByte(SoundManager.getVolume());	 
			} 
		 }
		 catch(IOException err)
	     { 
			 return;
	     }
	
		  byte[] shopData = baos.toByteArray();
	      RecordStore rs = null;
	        try
	        {
	            rs = RecordStore.openRecordStore(
	            		type ==0?"ab3djlp" : "ab3djlo", true);
	              
	            if(rs.getNumRecords() == 0)
	                rs.addRecord(shopData, 0, shopData.length);
	            else
	                rs.setRecord(1, shopData, 0, shopData.length);
	        }   
	        catch(Exception exception) 
	        {
	        	   return;
	        }
	        finally
	        {
	            try
	            {
	                if(rs != null)
	                rs.closeRecordStore();
	            }
	            catch(Exception e) {}
	        }		
		 
	  }
	
	 
	 
	 public  static final void load( byte fileType)
	 {
		  byte data[] = null;
		  RecordStore recordStore = null;
		  try
		  {
			  
			  data  = 
					  (recordStore = RecordStore.openRecordStore(fileType==0?"ab3djlp":"ab3djlo", true)).getRecord(1);
	          recordStore.closeRecordStore();
	      } catch (Exception ex) 
	      { 
	    	  try { recordStore.closeRecordStore(); } catch (Exception e) {}
	    	  return;
	      } 
		  ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);
          try
          {
        	  if( fileType ==0)
        	  {
		              streak =dis.readInt();
		              statA = dis.readInt();
		              statB = dis.readInt();
		              statC = dis.readInt();
		              statD = dis.readInt();
		              variant  = dis.readByte();
		              firstPlayDone = dis.readBoolean();
		              hintShown = dis.readBoolean();
		              secondPlayDone = dis.readBoolean();
		              tipShown = dis.readBoolean();
		              bonusUnlocked = dis.readBoolean();
		               failures = dis.readByte();
		               savedValue =dis.readInt();
		               eventOneCount = dis.readInt();
		               flaggedTwoCount = dis.readInt();
		               eventTwoCount = dis.readInt();
		               eventZeroCount = dis.readInt();
        	  }
        	  else
        	  {
        		 SoundManager.setVolume(dis.readByte());
        	  }
    	
          }
          catch(IOException err) 
          {
        	  return;
          }		 
	 }
	 
	
	
	 public static final void selectLevel()
	 {
		 CarSet.current = CarSet.levels[ levelIndex];
	 }
	 
	 
	 public static final int getVariantA()
	 {
		 return variantTable[failures*3+variant][0];
	 }
	 
	 
	 public static final int getVariantB()
	 {
		 return variantTable[failures*3+variant][1];
	 }
	 
	 public static final int getVariantC()
	 {
		 return variantTable[failures*3+variant][2];
	 }
	 
	 public static final int getVariantD()
	 {
		 return variantTable[failures*3+variant][3];
	 }
	 

	public static final boolean hasSavedGame() {
        if(failures > 3) {
            deleteSave();
        }

        RecordStore store   = null;
        boolean found = false;

        try {
            store = RecordStore.openRecordStore("ab3djlp", false);
            if(store.getNumRecords() == 1) {
                found = true;
            }
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if(store != null ) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }

        return found;
    }
	
	
	 
	 public static final void deleteSave()
     {	
		 
			try 
	        {
	            RecordStore.deleteRecordStore("ab3djlp");
	        } 
		    catch (Exception e)
	        {  
	        	return;
	        }
	 } 
	    
	 
	 
	 public static final boolean  hasPendingEvent()
	 {
		 if( pendingEvent !=-1)
			 return true;
		
		 return false;
	 }
	 

	 
	 public static final void  clearPendingEvent()
	 {
	   pendingEvent = -1;
	 }
	 
	 
	
	 
	 public static final  void recordEvent( int eventType)
	 {
		      pendingEvent = eventType;
		 switch( pendingEvent)
		 {
		  case 2 :
			  eventTwoCount++;
			  if(flagged)
				  flaggedTwoCount++;
			  if(phase ==  1)  // phase 1 increases the streak
			  {
				  streak++;
			  }
			  else          // reset streak, increase penalty count
			  { 
				  streak = 0; 
				  failures++; 
			  }
			  break;
			  
		  case 1 : 
			   eventOneCount++; break;
			  
		  case 0 : 
			  eventZeroCount++; break;
			
		 }
		 
	    if( phase ==1 )
	   {
	       if(!firstPlayDone) 
	    	   hintShown = true;
	       if(!secondPlayDone) 
	    	   tipShown = true;
	       if(streak >= 3)  
	    	   bonusUnlocked = true;
	       
	    }
	    else
	    {
		 if(pendingEvent == 2)
		 {
			 bonusUnlocked = false;
	          tipShown = false;
	          hintShown = false;  
	     }
		 
	     if(failures >= 3)   
	     {
	            streak = 3;
	            bonusUnlocked = true;
	     }
	}
	 
	  save((byte)0); 
	 
      if(failures >= 4)
           deleteSave();
	 }
	 
	 
	 
	

}
