// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Node: draws nothing.
package javax.microedition.m3g;

/** A scene graph node; also carries the members of M3G's Transformable that the game calls. */
public abstract class Node extends Object3D {

	// the node's general matrix (M)
	private final float[] matrix = new float[16];

	public Node() {
		new Transform().get(matrix);
	}

	public void setAlphaFactor(float alphaFactor) {
	}

	public void setTranslation(float x, float y, float z) {
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
	}

	public void postRotate(float angle, float ax, float ay, float az) {
	}

	public void getTransform(Transform result) {
		result.set(matrix);
	}

	public void setTransform(Transform transform) {
		(transform != null ? transform : new Transform()).get(matrix);
	}
}
