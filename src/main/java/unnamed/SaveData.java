/*
 * Keeps game progress and fight state in static fields and persists them in two RMS record stores,
 * one for progress and one for the volume setting, each holding a single record with id 1. save
 * and load use DataOutputStream and DataInputStream with the same field order, so both must change
 * together. recordResult updates counters and unlock flags after a fight, then saves progress.
 * selectStyle and resetProgress start a new career, and the limit getters read statLimits by
 * titles and style. Storage errors are swallowed without reporting.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveData {
	
	public  static boolean heavyBagHelpShown = false;
	
	public static byte gymPage = 1;
	
	public static byte  previousGymPage = 0;
	
	public static int  round;
	
	public static int  levelIndex;
	
	
	public static int  titles;
	
	public static int  fightResult;
	
	public static boolean knockout;
		
	public static int stamina;
	
	public static int power;
	
	public static int reflexes;
	
	public static int defence;  
	
	public static int streak;
	
	public static int style;  
	
	 
	
	public static boolean  speedBagHelpShown = false;
	
	public static boolean ended = false;   
	
	
    public static boolean newGame = true;
    
    
    public static boolean titleFightOpen;
    
    public static boolean hintShown; 
    
    public static boolean firstPlayDone;   
    
    public static boolean tipShown;
    
    public static boolean secondPlayDone;
    
	public static int wins;
	
	public static int koWins ;
	
	public static int draws ;
	
	public static int losses ;
	
	public static int lastPartner;
    
	/**
	 * One row per style index 0 to 2, with columns stamina, power, reflexes and defence.
	 */
	public static final int[][] startingStats = new int[][]{{50, 47, 54, 50},
		   {50, 50, 50, 50}, {50, 54, 46, 50}};
	
	/**
	 * Twelve rows indexed by titles * 3 + style, so titles must stay in 0 to 3 and style in 0 to
	 * 2; titles 1 with style 2 reads row 5, {82, 87, 78, 82}.
	 */
	public static final int[][] statLimits = new int[][]{{66, 62, 70, 66}, 
		   {66, 66, 66, 66}, {66, 70, 62, 66},
		   {82, 77, 86, 82}, {82, 82, 82, 82},
		   {82, 87, 78, 82}, {96, 90, 101, 96},   
		   {96, 96, 96, 96}, {96, 102, 91, 96},
		   {100, 93, 105, 100}, {100, 100, 100, 100},
		   {100, 107, 95, 100}};
	
	
	public static final void selectStyle( int v)
	{
		 // The reset runs first because it sets style 1 and every stat to 50, which the chosen
		 // style's values then replace.
		 resetProgress();
		 style = v;
		 stamina = startingStats[style][0];
		 power = startingStats[style][1];
		 reflexes = startingStats[style][2];
		 defence = startingStats[style][3];
	}
	
	
	public static final void resetProgress()
	{
		streak = 0;
		tipShown = false;
		hintShown = false;
		secondPlayDone= false;
		firstPlayDone = false;
		newGame = true;
		titleFightOpen = false;
		stamina = 50;
		power = 50;
		reflexes = 50;
		defence = 50;
		titles = 0;
		style = 1;
		// gymPage becomes 0 here; recordResult counts a fight as sparring only when gymPage is 1.
		gymPage = 0;
		previousGymPage = 0;
		wins=  0;
		draws =  0;
		losses =  0;
		koWins =  0;
		
	}
	
	
	
	 public static final void save( byte  type)
	 {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream dos = new DataOutputStream( baos);
		 
		 try
		 {
			if(type ==0) // progress data
			{
				 // Field order here is the record layout: streak, four stat ints, style byte, five
				 // flags, titles byte, lastPartner and the four result counts.
				 dos.writeInt( streak );
				 dos.writeInt(stamina);
				 dos.writeInt(power);
				 dos.writeInt(reflexes);
				 dos.writeInt(defence);
				 // writeByte keeps only the low 8 bits, so style and titles are stored as signed
				 // bytes.
				 dos.writeByte(style);
				 dos.writeBoolean(firstPlayDone);
				 dos.writeBoolean(hintShown);
				 dos.writeBoolean(secondPlayDone);
				 dos.writeBoolean(tipShown);
				 dos.writeBoolean(titleFightOpen);
				 dos.writeByte(titles);
				 dos.writeInt(lastPartner);
				 dos.writeInt(draws);
				 dos.writeInt(koWins);
				 dos.writeInt(wins);
				 dos.writeInt(losses);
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
	
		  byte[] record = baos.toByteArray();
	      RecordStore rs = null;
	        try
	        {
	            rs = RecordStore.openRecordStore(
	            		type ==0?"ab3djlp" : "ab3djlo", true);
	              
	            // The first addRecord to an empty store gets id 1, which later saves overwrite
	            // with setRecord and which load reads.
	            if(rs.getNumRecords() == 0)
	                rs.addRecord(record, 0, record.length);
	            else
	                rs.setRecord(1, record, 0, record.length);
	        }   
	        catch(Exception exception) 
	        {
	        	   // Failures are dropped; the store is still closed by the finally block.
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
			  
			  // The store is created if missing; an empty store makes getRecord(1) throw, so
			  // nothing is read.
			  data  = 
					  (recordStore = RecordStore.openRecordStore(fileType==0?"ab3djlp":"ab3djlo", true)).getRecord(1);
	          recordStore.closeRecordStore();
	      } catch (Exception ex) 
	      { 
	    	  // recordStore is still null when opening failed; the exception that close then
	    	  // raises is caught here as well.
	    	  try { recordStore.closeRecordStore(); } catch (Exception e) {}
	    	  return;
	      } 
		  ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);
          try
          {
        	  // A short record ends the read with an IOException; fields read before it keep their
        	  // new values.
        	  if( fileType ==0)
        	  {
		              streak =dis.readInt();
		              stamina = dis.readInt();
		              power = dis.readInt();
		              reflexes = dis.readInt();
		              defence = dis.readInt();
		              style  = dis.readByte();
		              firstPlayDone = dis.readBoolean();
		              hintShown = dis.readBoolean();
		              secondPlayDone = dis.readBoolean();
		              tipShown = dis.readBoolean();
		              titleFightOpen = dis.readBoolean();
		               titles = dis.readByte();
		               lastPartner =dis.readInt();
		               draws = dis.readInt();
		               koWins = dis.readInt();
		               wins = dis.readInt();
		               losses = dis.readInt();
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
		 // levelIndex must be a valid index into CarSet.levels.
		 CarSet.current = CarSet.levels[ levelIndex];
	 }
	 
	 
	 public static final int getStaminaLimit()
	 {
		 return statLimits[titles*3+style][0];
	 }
	 
	 
	 public static final int getPowerLimit()
	 {
		 return statLimits[titles*3+style][1];
	 }
	 
	 public static final int getReflexesLimit()
	 {
		 return statLimits[titles*3+style][2];
	 }
	 
	 public static final int getDefenceLimit()
	 {
		 return statLimits[titles*3+style][3];
	 }
	 

	public static final boolean hasSavedGame() {
        // A save with more than three titles is deleted before the check, so it reports no saved
        // game.
        if(titles > 3) {
            deleteSave();
        }

        RecordStore store   = null;
        boolean found = false;

        try {
            store = RecordStore.openRecordStore("ab3djlp", false);
            // Counts only a store holding exactly one record; opening with create false sends a
            // missing store to the catch, which returns false.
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
	
	
	 
	 /**
	  * Removes only the progress store and leaves the volume store; errors, such as a missing
	  * store, are ignored.
	  */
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
	    
	 
	 
	 public static final boolean  hasFightResult()
	 {
		 // -1 marks no pending result; clearFightResult sets it.
		 if( fightResult !=-1)
			 return true;
		
		 return false;
	 }
	 

	 
	 public static final void  clearFightResult()
	 {
	   fightResult = -1;
	 }
	 
	 
	
	 
	 /**
	  * result 2 is a win, 1 a draw and 0 a loss; other values change no counter but still run the
	  * flag updates and the save.
	  */
	 public static final  void recordResult( int result)
	 {
		      fightResult = result;
		 switch( fightResult)
		 {
		  case 2 :
			  wins++;
			  if(knockout)
				  koWins++;
			  if(gymPage ==  1)  // a sparring fight (gym page 1) increases the streak
			  {
				  streak++;
			  }
			  else          // a title won: reset the streak, count the title
			  { 
				  streak = 0; 
				  titles++; 
			  }
			  break;
			  
		  case 1 : 
			   draws++; break;
			  
		  case 0 : 
			  losses++; break;
			
		 }
		 
	    // Three sparring wins in a row, taking streak from 0 to 3, open the title fight.
	    if( gymPage ==1 )
	   {
	       if(!firstPlayDone) 
	    	   hintShown = true;
	       if(!secondPlayDone) 
	    	   tipShown = true;
	       if(streak >= 3)  
	    	   titleFightOpen = true;
	       
	    }
	    else
	    {
		 if(fightResult == 2)
		 {
			 titleFightOpen = false;
	          tipShown = false;
	          hintShown = false;  
	     }
		 
	     // From three titles on, the title fight stays open with streak held at 3.
	     if(titles >= 3)   
	     {
	            streak = 3;
	            titleFightOpen = true;
	     }
	}
	 
	  save((byte)0); 
	 
      // The fourth title deletes the progress record that was just saved.
      if(titles >= 4)
           deleteSave();
	 }
	 
	 
	 
	

}
