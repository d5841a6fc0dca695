// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background: keeps what Graphics3D's clear reads.
package javax.microedition.m3g;

public class Background extends Object3D {

	private boolean colorClearEnabled = true;
	private int color = 0x00000000;

	public void setColorClearEnable(boolean enable) {
		colorClearEnabled = enable;
	}

	public boolean isColorClearEnabled() {
		return colorClearEnabled;
	}

	public int getColor() {
		return color;
	}

	public void setDepthClearEnable(boolean enable) {
	}
}
