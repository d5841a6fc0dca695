// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D: draws nothing.
package javax.microedition.m3g;

public class Graphics3D {

	private static Graphics3D instance;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
	}

	public void releaseTarget() {
	}

	public void setViewport(int x, int y, int width, int height) {
	}

	public void render(World world) {
	}
}
