/*
 * Volume settings screen: selection holds a level from 0 to 3, and each change applies it through
 * SoundManager and replays sound 6 as a preview. The constructor saves the current sounds and
 * keeps only sound 6 loaded. Action 8 restores them, writes the settings record, releases image
 * group 17 and leaves. Two seconds after resume, if neither sound 6 nor 12 is playing, both are
 * loaded and sound 12 starts.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuLayer2 extends Scene {
	
	public byte selection;  
	
	public long resumeTime;
		
	public MainMenuLayer2() {
		
		// Starts from the current volume, so the screen opens on the active level.
		selection=  SoundManager.getVolume();
		resumeTime = 0L;	
		
		this.keyPairs = PlaceholderLayer.keyPairs;
		ImageAssets.loadGroup((byte)17);
		SoundManager.saveSounds();
	    SoundManager.releaseAll();
	 
        SoundManager.load( new byte[]{(byte) 6});
        SoundManager.play( (byte)6 );		
	}
	
	 public final void resume() {
	        int step = 0;

	        try {
	            this.resumeTime = System.currentTimeMillis(); 
	            step = 4;
	        } catch (Throwable e) {
	            App.printErrors(new String[]{"MainMenuLayer.resume()", "" + step}, e);
	        }

	        super.resume();
	    }
	 
	 
	 public final void onUpdate() {	        
	        // resumeTime is zeroed once the check runs, so it happens at most once per resume.
	        if(this.resumeTime != 0L && System.currentTimeMillis() - this.resumeTime > 2000L) {
	            this.resumeTime = 0L;
	            if(!SoundManager.isPlaying((byte) 12) && !SoundManager.isPlaying((byte)6)) {
	                SoundManager.releaseAll();
	                SoundManager.load( new byte[]{(byte) 6, (byte) 12});
	                SoundManager.play((byte) 12);
	            }
	
	        }
	    }
	 
	 
	 public final boolean handleAction(int action)
	 {
		 switch(action)
		 {
		  case 3:
			  // Levels wrap around: below 0 goes to 3 and above 3 goes to 0.
			  selection--;  
			  if( selection <0) selection = 3;
			  
			  // The preview is stopped before the volume changes and then restarted, so it is
			  // heard at the new level.
			  SoundManager.stop2((byte)6);
			  SoundManager.setVolume(selection); 
			  SoundManager.play( (byte)6);
			  return true;
		  case 4:
		  case 5:
		  case 7:
		   selection++;  
		   if( selection >3) selection = 0;
		   
		   SoundManager.stop2((byte)6);
		   SoundManager.setVolume(selection); 
		   SoundManager.play( (byte)6);
		   return true;
		 
		  case 8:
			  SoundManager.stop2((byte)6);
			  SoundManager.setVolume(selection);
			  SoundManager.restoreSounds();
			  // Type 1 writes only the volume record, not game progress.
			  SaveData.save( (byte)(1));
			  ImageAssets.releaseGroup();
			  App.popScene();
			  return true;
			
			
		 }
		 
		 return false;		 
	 }
	 
	 
	 public final void onPaint(Graphics g)
	 {
		 g.setColor(0);
		 g.fillRect( 0, 0, 240, 320 );
		 g.drawImage(  ImageAssets.getImage( (byte)85) , 240, 18,  Graphics.TOP |  Graphics.RIGHT );
		 g.setColor(0xFFFFFF);
		 g.setFont( PlaceholderLayer.titleFont);
		 g.drawString( Strings.texts[134], 120 , 0,  Graphics.TOP |  Graphics.HCENTER  );
		 g.drawImage( ImageAssets.getImage( (byte)86) , 164, 85, Graphics.LEFT | Graphics.VCENTER  );
		 int strId = 0;
		 int imgId = 0;
		 switch(selection)
		 {
		   case  0 :
			   strId = 135;
			   break;
			   
		   case   1 :
			   strId = 136;
			   imgId = 87;
			   break;
			   
		   case 2:
			   strId = 137;
			   imgId = 88;
			   break;
			   
		   case 3:
			   strId = 138;
			   imgId = 89;
			   break;
		 }
		 
		 // Level 0 has no level image, only its text.
		 if( imgId != 0)
		 {
			 g.drawImage(  ImageAssets.getImage((byte) imgId),  190, 87, Graphics.LEFT | Graphics.VCENTER );
		 }
		 
		 
		 String str = Strings.texts[strId];
		 g.setFont(PlaceholderLayer.labelFont);
		 g.drawString(str, 67, 158, Graphics.BASELINE | Graphics.HCENTER );		
		 Image img = ImageAssets.getImage( (byte)57);
		 // Image 57 sits 3 pixels right of the text and, mirrored by transform 2, 3 pixels left of
		 // it; a 50-pixel string puts those edges at 95 and 39.
		 g.drawImage( img,  (67 + (PlaceholderLayer.labelFont.stringWidth(str)/2)  + 3  ), 160,  Graphics.BOTTOM | Graphics.LEFT  );
		 g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, 67 - (PlaceholderLayer.labelFont.stringWidth(str)/2) - 3, 160, Graphics.BOTTOM | Graphics.RIGHT    ); 
		 TextRenderer.drawText(g,  Strings.texts[46],  Strings.texts[45]);
	 }	 		

}
