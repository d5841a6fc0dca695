/*
 * Draws one frame from an image split into equal horizontal bands, from either a plain Image or an
 * AlphaImage. It sets the clip to a single band and shifts the whole image up by frame times the
 * band height. For example, a 200-pixel-tall source with 10 rows has 20-pixel bands, and frame 3
 * draws the image at y - 60. A frame of -1 draws nothing, and the clip is reset to the full
 * 240x320 screen afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {
   public int x;
   public int y;
   public int width;
   public int height;
   public int frame;
   private Image image;
   private AlphaImage sprite;

   public ImageStrip(Image src, int x, int y) {
      this(src, x, y, 10);
   }

   public ImageStrip(AlphaImage src, int x, int y) {
      this(src, x, y, 10);
   }

   public ImageStrip(Image src, int x, int y, int rows) {
      this.x = x;
      this.y = y;
      this.image = src;
      this.width = src.getWidth();
      this.height = src.getHeight() / rows;
   }

   public ImageStrip(AlphaImage src, int x, int y, int rows) {
      this.x = x;
      this.y = y;
      this.sprite = src;
      this.width = src.width;
      this.height = src.height / rows;
   }

   public final void paint(Graphics g) {
      if (this.frame != -1) {
         if (this.image != null) {
            g.setClip(this.x, this.y, this.width, this.height);
            g.drawImage(this.image, this.x, this.y - this.height * this.frame, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
         }

         if (this.sprite != null) {
            g.setClip(this.x, this.y, this.width, this.height);
            this.sprite.x = this.x;
            this.sprite.y = this.y - this.height * this.frame;
            this.sprite.draw(g);
            g.setClip(0, 0, 240, 320);
         }
      }
   }
}
