// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D: clears the viewport with the
// World's Background, as M3G does, but draws nothing of the world itself.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	private static Graphics3D instance;

	private Graphics target;
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	/** Clears the viewport with the Background's colour (black without one) unless its colour clearing is off. */
	public void render(World world) {
		Background background = world.getBackground();
		if (background == null || background.isColorClearEnabled()) {
			// With no bound target this throws NullPointerException, where M3G throws
			// IllegalStateException.
			int color = target.getColor();
			target.setColor(background == null ? 0 : background.getColor());
			target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
			target.setColor(color);
		}
	}
}
