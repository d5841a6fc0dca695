// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D: draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {

	/** Nothing here is animated, so every state stays valid. */
	public final int animate(int time) {
		return Integer.MAX_VALUE;
	}
}
