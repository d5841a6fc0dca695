/*
 * Holds a copy of an image's ARGB pixels with a rewritten alpha channel and draws it at x, y,
 * clipped to a 240 by 320 screen. One constructor replaces the alpha of every non-transparent
 * pixel with a fixed level. The other derives each pixel's alpha from its own brightness. Drawing
 * blends the pixel array; the stored image is drawn only when pixels is null, and only that path
 * honours a transform.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlphaImage {
    
    public int x;
    
    public int y;
 
    public int width;
    
    public int height;
    
    
    /**
     * alpha is expected in 0 to 255; shifted into the top byte, 128 gives 0x80000000, so a pixel
     * 0xFF336699 becomes 0x80336699 while pixels with alpha 0 stay as they are.
     */
    public AlphaImage(Image image, int alpha) {
		this.image = image;
		try {
			this.width = image.getWidth();
			this.height = image.getHeight();
			// The array holds one row more than the image; getRGB leaves that row zero, so both
			// loops leave it transparent.
			this.pixels = new int[this.width * (this.height + 1)];
			image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			
			alpha = alpha << 24;
			
			// apply the alpha to every pixel that is not fully transparent
			for(int index = 0; index < this.pixels.length; ++index) {
				if((this.pixels[index] & ~ 16777215) != 0) {
					this.pixels[index] = this.pixels[index] & 16777215 | alpha;
				}
			}
		} catch (Throwable e) {
			App.logError("AlphaImage.ctor1", e);
		}

    }
    
    
   
	public AlphaImage(Image image) {
        this.image = image;
        try {
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.pixels = new int[this.width * (this.height + 1)];
            image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);

            // the alpha of each pixel becomes the average of its colour channels
            for(int index = 0; index < this.pixels.length; ++index) {
                int pixel = this.pixels[index];
                // The shifts take blue, green and red; for 0xFF306090 that is (144 + 96 + 48) / 3
                // = 96, so the pixel becomes 0x60306090, and black pixels become fully
                // transparent.
                pixel = ((pixel & 255) + (pixel >> 8 & 255) + (pixel >> 16 & 255)) / 3 << 24;
                this.pixels[index] &= 16777215;
                this.pixels[index] |= pixel;
            }
        } catch (Throwable e) {
            App.logError("AlphaImage.ctor2", e);
        }
        
    }

   

	public final void draw(Graphics g) {
        this.drawTransformed(g, 0);
    }
	
	
	public final void drawTransformed(Graphics g, int transform) {
        try {
            if(this.pixels != null) {
                int offset = 0;
                // Right and bottom edges are clipped first; with x = 220 and width 50 only 20
                // columns are drawn.
                int drawWidth = this.width + this.x > 240 ? 240 - this.x : this.width;
                int drawHeight = this.height + this.y > 320 ? 320 - this.y : this.height;
                int drawX;
                // Columns left of the screen are skipped by starting later in each row: x = -10
                // gives offset 10, ten fewer columns and drawing at 0.
                if(this.x < 0) {
                    offset = -this.x;
                    drawWidth += this.x;
                    drawX = 0;
                } else {
                    drawX = this.x;
                }

                int drawY;
                if(this.y < 0) {
                    // Skipping rows moves the offset by whole rows of width; y = -5 with width 50
                    // adds 250.
                    offset -= this.y * this.width;
                    drawHeight += this.y;
                    drawY = 0;
                } else {
                    drawY = this.y;
                }

                g.drawRGB(this.pixels, offset, this.width, drawX, drawY, drawWidth, drawHeight, true);
            } else {
                g.drawRegion(this.image, 0, 0, this.width, this.height, transform, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Throwable e) {
            App.logError("AlphaImage.draw", e);
        }

    }

	
	public int[] pixels;
	
	private Image image = null;
    

}
