/*
 * Help screen with two pages: page 1 paints a fixed list of headings and descriptions beside
 * images from group 16, and page 2 shows a long text in a ScrollText view. handleAction switches
 * pages and sets direction flags. onUpdate moves scrollOffset each frame by those flags and
 * frameDelta, and onPaint draws whichever page is current. The image group loaded in the
 * constructor is released only when action 8 leaves from page 1.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

public final class HelpLayer extends Scene {
	
	public byte  page;
	
	private static boolean imagesEnabled = true;
    
	public ScrollText textView;
	
	public int viewHeight;
	
	/**
	 * Vertical scroll position of the text in pixels; -3 is the resting top and contentHeight -
	 * viewHeight the bottom limit.
	 */
	public float scrollOffset;
	
	/**
	 * These flags keep the scroll direction across updates; they are cleared by the opposite
	 * scroll action, entering page 2, any key event and resume.
	 */
	public boolean scrollingUp;
	
	public boolean scrollingDown;
	
	/**
	 * Decide which arrow images are painted and whether scroll actions are accepted.
	 */
	public boolean canScrollUp;
	
	public boolean canScrollDown;
	
	
	public HelpLayer() {
		
		 this.page =  1;
		this.keyPairs = PlaceholderLayer.keyPairs;
		// 280 pixels of text starting below the 20-pixel title row end at the bottom edge of the
		// 320-pixel screen.
		this.viewHeight = 280;
		this.textView = 
				new ScrollText(0, 20, 240, this.viewHeight,  Strings.texts[142], PlaceholderLayer.labelFont, 0xFFFFFF);
		this.textView.setScrollbarVisible(true);		 
		if(imagesEnabled) ImageAssets.loadGroup((byte)16);
	}
	
	
	public final void resume() {
	        this.scrollingDown = this.scrollingUp = false;
	        super.resume();
	 }
	 
	
	public final boolean handleAction(int action) {
        if(this.page == 1) {
            if(action == 8) { 
            	if(imagesEnabled) ImageAssets.releaseGroup();
                App.popScene();
                return true;
            }

            // Entering page 2 always starts at the top; scrolling down is possible only when the
            // text is taller than the view, e.g. 400 pixels of content against 280.
            if(action == 7 || action == 5) {
                this.page = 2;
                this.scrollOffset = -3.0F;
                this.scrollingDown = this.scrollingUp = false;
                this.canScrollUp = false;
                this.canScrollDown = this.viewHeight < this.textView.contentHeight;
            }
        } else {
            switch(action) {
            case 1:
                if(this.canScrollUp) {
                    this.scrollingUp = true;
                    this.scrollingDown = false;
                }

                return true;
            case 2:
                if(this.canScrollDown) {
                    this.scrollingDown = true;
                    this.scrollingUp = false;
                }

                return true;
            // On page 2 action 8 only returns to page 1; the image group stays loaded because page
            // 1 still draws it.
            case 8:
                this.page = 1;
                return true;
            }
        }

        return false;
    }
	
	
	
	public final void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.drawTitle(g);
        if(this.page == 1) {
            this.drawMenu(g);
        } else {
            this.drawScrollable(g);
        }

    }
	
	
	private void drawTitle(Graphics g) {
        g.setFont(PlaceholderLayer.titleFont);
        g.setColor(0xFFFFFF);
        g.drawString( Strings.texts[37].toUpperCase(), 120, 0, Graphics.TOP | Graphics.HCENTER);
    }
	
	private void drawMenu(Graphics g) 
	{		
		 if(imagesEnabled) {
			  g.drawImage( ImageAssets.getImage( (byte)85), 240, 18, Graphics.TOP | Graphics.RIGHT);
			  g.drawImage( ImageAssets.getImage( (byte)90), 176, 72, Graphics.TOP | Graphics.LEFT);
			  g.drawImage( ImageAssets.getImage( (byte)91), 219, 180, Graphics.TOP | Graphics.RIGHT);
	     }
		 
		 // With images the text column is centred at x 67 to sit left of them, otherwise at the
		 // screen centre. Each entry is a heading with its description 15 pixels below, entries 34
		 // pixels apart.
		 int textX = imagesEnabled?67:120;
		 g.setColor(0xFCCE06);
		 g.setFont(PlaceholderLayer.titleFont);
		 g.drawString( Strings.texts[124] , textX, 23, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[125],textX, 57, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[126], textX, 91, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[127], textX, 125, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[128], textX, 159, Graphics.TOP | Graphics.HCENTER);
		 
		 
		 g.setColor( 0xFFFFFF);
		 g.setFont(PlaceholderLayer.bodyFont);
		 g.drawString( Strings.texts[129], textX, 38, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[130],  textX, 72, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[131], textX, 106, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[131], textX, 140, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( Strings.texts[132], textX, 174, Graphics.TOP | Graphics.HCENTER);
		 
		 TextRenderer.drawText(g,  Strings.texts[49],  Strings.texts[45]);
            

    }
	 
	
	 private final void drawScrollable(Graphics g) {            
	        if(imagesEnabled) {
	            if(this.canScrollUp) {
	            	g.drawImage( ImageAssets.getImage((byte)80), 120 , 309, Graphics.BOTTOM | Graphics.HCENTER );
	            }

	            if(this.canScrollDown) {
	            	g.drawImage( ImageAssets.getImage((byte)81), 120 , 311, Graphics.TOP | Graphics.HCENTER);
	            }
	        }
	        
            
	        TextRenderer.drawText(g, null,  Strings.texts[45]);
	        this.textView.drawScrolled(g,(int)this.scrollOffset, this.viewHeight);
	 }

	 
	 public final void onKeyEvent(int kc)
	 {
		 this.scrollingDown = this.scrollingUp = false;		 
	 }
	 
	 public final void onUpdate() {
	        if(this.page == 2) {
	            int lineHeight = PlaceholderLayer.labelFont.getHeight();
	            // Speed is one line height per 250 units of frameDelta; a 16-pixel line and a
	            // frameDelta of 50 move 3.2 pixels.
	            float scrollDelta = (float)this.frameDelta * lineHeight / 250.0F;
	            if(this.scrollingDown) {
	                this.scrollOffset += scrollDelta;
	                // With 400 pixels of content and a 280-pixel view the offset stops at 120.
	                if(this.scrollOffset > this.textView.contentHeight - this.viewHeight) {
	                    this.scrollOffset = this.textView.contentHeight - this.viewHeight;
	                    this.canScrollDown = false;
	                }
	            } else if(this.scrollingUp) {
	                this.scrollOffset -= scrollDelta;
	                // Any upward move leaves text below the view, so scrolling down is enabled
	                // again.
	                this.canScrollDown = true;
	            }

	            // The clamp to -3 applies only while scrolling up; canScrollUp tracks whether the
	            // text has left its top position.
	            if(this.scrollOffset > -3.0F) {
	                this.canScrollUp = true;
	            } else {
	                this.canScrollUp = false;
	                if(this.scrollingUp) {
	                    this.scrollOffset = -3.0F;
	                }
	            }
	        }

	    }

}
