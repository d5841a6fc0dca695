// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera: draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {

	public static final int GENERIC = 48;
	public static final int PARALLEL = 49;
	public static final int PERSPECTIVE = 50;

	private int projection = GENERIC;
	private final float[] params = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		projection = PERSPECTIVE;
		params[0] = fovy;
		params[1] = aspectRatio;
		params[2] = near;
		params[3] = far;
	}

	/** Copies fovy (or height), aspect ratio, near and far into params; returns the projection type. */
	public int getProjection(float[] params) {
		if (params != null && projection != GENERIC) {
			System.arraycopy(this.params, 0, params, 0, 4);
		}
		return projection;
	}
}
