// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background: draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {

	public void setColorClearEnable(boolean enable) {
	}

	public void setDepthClearEnable(boolean enable) {
	}
}
