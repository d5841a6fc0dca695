/*
 * Turns an image into one where pixels of colour 0x008284 become fully transparent, and draws it
 * at x, y, or through an animation when animated is set and one exists; state 0 draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite 
{
	
	public int state = 0;
		
	public  int x;
	
	public int y;
	
	private int width;
	
	private int height;
	
	public boolean animated;
	
	private ButtonWidget animation;
     
	private Image image;
	
	private int[] pixels = null;	
	
	
	public Sprite(final Image image, final int x, final int y) 
	{
			this.x = x;
			this.y = y;
			this.width = image.getWidth();
			this.height = image.getHeight();
			// The pixel array is only a work buffer; it is dropped once the new image is built.
			this.pixels = new int[this.width * this.height];
		    image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			for(int i = 0; i < this.pixels.length; i++) 
			{
				// The match ignores the alpha byte, so 0xFF008284 also becomes transparent.
				if((this.pixels[i] & 0x00FFFFFF)==0x00008284)
					this.pixels[i] = 0x00008284;  // transparent color	
				
			}
			this.image = Image.createRGBImage(this.pixels, this.width, this.height, true);
			this.pixels = null;
			this.animated = false;
	}


	
	public final void draw(Graphics g) {
        if(this.state == 0) {
            return;
        } else {
            if(this.animated && this.animation != null) {
            	this.animation.draw( g, this.x, this.y);
            } else {
                g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT );
            }
        }
    }
	

}
