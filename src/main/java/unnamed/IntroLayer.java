/*
 * Paints a black full-screen background with one centered text, but only once ready is set; either
 * way it flags painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroLayer extends Scene 
{
	
	public boolean painted = false;
	
	public boolean ready = false;
	
	
	public final void onPaint(Graphics g) {
		  if (!this.ready) {
			  painted = true;
	            return;
	        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        TextRenderer.drawText(g, Strings.texts[32], 120, 160);
        painted = true; 
	}
	
	

}
