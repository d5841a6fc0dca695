/*
 * Word-wraps a string into lines that fit a pixel width and draws them inside a clipped viewport,
 * optionally scrolled and with a scrollbar. The constructor and setScrollbarVisible run wrapText,
 * which fills lines and sets contentHeight to the total wrapped height. drawScrolled clips to the
 * viewport and shifts y by the scroll offset while drawLines paints. It then restores y and the
 * clip and draws the scrollbar. drawLines skips lines outside the current clip and chooses plain
 * or shadowed drawing by alignment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {
	
	private  Font font;
	
	private int  color;
	
    private int  shadowColor;
	
	private boolean shadowEnabled;
	
	private  boolean scrollbarShown;
	
	private int x;
	
	private int y;
	
	private String[] lines;
	
	 /**
	  * Total pixel height of the wrapped lines, and the divisor for the scrollbar thumb.
	  */
	 public int contentHeight;
	
	/**
	 * Wrap width in pixels; it is 3 pixels narrower while the scrollbar is shown.
	 */
	private int  width;
	
	private String text;
	
	/**
	 * 0 centers, 1 left-aligns, 2 right-aligns; the constructor sets 0.
	 */
	private byte  alignment ;
	
	private boolean visible;
	
	
	
	
	public ScrollText( int x, int y, int width, int visibleHeight, String text, Font font,int color){ 
	 	this.visible = true;
	 	this.alignment = (byte)0;
	 	this.shadowEnabled = false;
	 	this.scrollbarShown = false;
	 	this.x = x;
	 	this.y = y;
	 	this.width = width;
	 	// Overwritten by wrapText just below with the wrapped content height.
	 	this.contentHeight = visibleHeight;
	 	this.text = text;
	 	this.font = font;
	 	this.color = color;
	 	this.wrapText();
	}

	
	public final void  setScrollbarVisible( boolean v) {
	      // Returning on an unchanged value stops repeated calls from shrinking or growing the
	      // width again.
	      if( v ==  this.scrollbarShown) 
	         return;
	        // The 3 pixels taken here are where drawScrolled paints its 3-pixel bar at x + width,
	        // so the text is rewrapped to fit beside it.
	        if(v)
	        	this.width -= 3;
	        else
	            this.width += 3;
	        this.wrapText();
	        this.scrollbarShown = v;
     }

	
	public final int getTextTop() { return this.y - 2; }

	
	public final void setShadowColor(int c) {
        this.shadowColor = c;
        this.shadowEnabled = true;
   }

	
	// splits the text at spaces and newlines into lines that fit the width
	private void wrapText() {
		if (text!=null) {
			    Vector<String> wrappedLines = new Vector<String>();
				final int len = this.text.length();			
				int previousLineEnd = 0;
		        int i = 0; 
		        int lastSpaceIndex = 0;
		        int spaceCount = 0;
		        String prevLine = null;
		        while(i <= len)
		         {
		             boolean lastCharIsSpace = false;
		             // Only spaces, newlines and the end of the text (i == len) are break points;
		             // other characters just advance i.
		             if(i < len) 
		             {
		                 if(this.text.charAt(i) == ' ') 
		                     lastCharIsSpace = true; 
		                 else if(this.text.charAt(i) != '\n')
		                 {
		                     i++;
		                     continue;
		                 }
		             }
		             String line;
		             int pixelWidth = this.font.stringWidth(this.text.substring(previousLineEnd, i));
		             // The 4-pixel margin means that, with a width of 100, a segment of 96 pixels
		             // or more counts as overflowing.
		             if(pixelWidth >= this.width - 4) 
					 {
					   if(spaceCount > 0) 
					   {
					      // If "one two" fits and "one two three" overflows at the space after
					      // "three", then "one two" is emitted and "three" starts the next line,
					      // with that space as its break candidate.
					      if(lastCharIsSpace) 
					      {
					           line = this.text.substring(previousLineEnd, lastSpaceIndex);
					           previousLineEnd = lastSpaceIndex + 1;
					           lastSpaceIndex = i;
					           spaceCount = 1;
					       }
					       else 
					       {
					           // At a newline or the end, the overflowing text is split at the
					           // last space into two lines, both emitted below.
					           prevLine = this.text.substring(previousLineEnd, lastSpaceIndex);
					           line = this.text.substring(lastSpaceIndex + 1, i);
					           previousLineEnd = i + 1;
					           spaceCount = 0;
					        }
					  }
					  else 
					  {
					        // With no space to break at, the whole segment is kept, even though it
					        // is wider than the limit.
					        line = this.text.substring(previousLineEnd, i);
					        previousLineEnd = i + 1;
					        spaceCount = 0;
				      }
				     }
		             else 
		             {
		                 // A space that still fits is only remembered as a break candidate, and
		                 // the line keeps growing.
		                 if(lastCharIsSpace) 
		                 {
			                   lastSpaceIndex = i;
			                   spaceCount++; 
			                   i++;
			                   continue;
		                 } 
		                 // A fitting newline or the end of the text closes the line, and
		                 // previousLineEnd skips past the newline.
		                 line = this.text.substring(previousLineEnd, i);
		                 previousLineEnd = i + 1;
		                 spaceCount = 0;
		             }
		             i++;
		             // Adds prevLine first when it is set, then line, so the split case adds two
		             // lines in order; otherwise one is added.
		             do {
		                 if(prevLine != null) {
		                         wrappedLines.addElement(prevLine);
		                         prevLine = null;
		                 } else {
		                         wrappedLines.addElement(line);
		                         line = null;
		                 }
		             } while(line != null);
			}
		   
		       this.lines = new String[wrappedLines.size()];

		        for(int index = 0; index < this.lines.length; ++index) 
		        {
		           this.lines[index] = (String)wrappedLines.elementAt(index);
		        }
		 }  
		else { this.lines = null;  }
		// Each line takes one font height, so 5 lines of a 16-pixel font give 80; null text gives
		// 0.
		this.contentHeight = this.lines == null ? 0 : this.lines.length * (font.getHeight() + 0)+0;		
	  }
	

	public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
   }

	
	 public final void drawScrolled(Graphics g, int scrollOffset, int screenHeight) {
	     g.setClip(this.x, this.y, this.width,  screenHeight );    
	     // Shifting y up by the offset scrolls the content; y is restored right after, so the
	     // stored position is left unchanged.
	     this.y -= ( scrollOffset);
	     this.drawLines( g); 
	     this.y += scrollOffset;
	     g.setClip(0, 0, 240  , 320 );
	     if(this.scrollbarShown) 
	     {			    
			    // The thumb covers the visible fraction: with screenHeight 100, contentHeight 400
			    // and offset 150, top is 37 and bottom 62.
			    int thumbTop = (screenHeight * scrollOffset / this.contentHeight);
			    int thumbBottom = ((screenHeight + scrollOffset) * screenHeight / this.contentHeight);
			    if( thumbTop < 0) thumbTop = 0;
			    if( thumbBottom < 0) thumbBottom = 0; 
			    if( thumbTop > screenHeight) thumbTop = ( screenHeight - 1);
			    if( thumbBottom > screenHeight) thumbBottom = screenHeight;  
			    g.setColor(0x555555);
			    // A gray track runs down the right edge of the text area, and the white thumb is
			    // drawn over it.
			    g.fillRect((this.x + this.width), this.y, 3, screenHeight);
			    g.setColor(0xFFFFFF);
			    g.fillRect((this.x + this.width), (this.y + thumbTop), 3, (thumbBottom - thumbTop));
	     }
	    
	     
   }

	public final void drawLines(Graphics g) {
		  if((this.lines == null) || !this.visible) return;
	        g.setColor(this.color);
	  		g.setFont(font);
	  		int clipY = g.getClipY(); 
	  		int clipBottom =clipY + g.getClipHeight();
	  		for (int i = 0; i < this.lines.length; i++) {
	  			// The first line sits 1 pixel above y, and each following line is one font height
	  			// lower.
	  			int lineY = this.y + i *(font.getHeight() + 0) - 2 + 1;
	  		// Lines lying wholly below or above the clip are not drawn.
	  		if (lineY > clipBottom || (lineY + font.getHeight()) < clipY ) continue;
			switch(this.alignment) 
	  	    {
	  	          	case 0:
	  	          		// Shadowed text goes through TextRenderer.drawStyledText with both colors
	  	          		// instead of drawString.
	  	          		if(this.shadowEnabled) {
	  						TextRenderer.drawStyledText(g, this.lines[i], (this.x + this.width / 2), lineY, Graphics.TOP | Graphics.HCENTER, this.font, this.color, this.shadowColor);
	                    continue;
		               }

					   g.drawString( this.lines[i], (this.x + this.width / 2), lineY, Graphics.TOP | Graphics.HCENTER);
	  					continue;

			  		case 1:
			  			if(this.shadowEnabled) {
							TextRenderer.drawStyledText(g, this.lines[i],  this.x, lineY, Graphics.TOP | Graphics.LEFT, this.font, this.color, this.shadowColor); continue;
						}

						g.drawString( this.lines[i], this.x , lineY, Graphics.TOP | Graphics.LEFT);
						break;
						

			  		case 2:
			  			if(this.shadowEnabled) {
							TextRenderer.drawStyledText(g, this.lines[i], (this.x + this.width), lineY, Graphics.TOP | Graphics.RIGHT, this.font, this.color, this.shadowColor); continue;
						}

						g.drawString( this.lines[i], this.x + this.width , lineY, Graphics.TOP | Graphics.RIGHT);
							break;

			    }
			}
	    }

}
