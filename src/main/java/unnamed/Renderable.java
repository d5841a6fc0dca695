package unnamed;

import javax.microedition.m3g.Graphics3D;

/**
 * An object that can be drawn in a 3D scene.
 */
public interface Renderable {
	
	boolean isVisible();
	
	/**
	 * Prepares this object with the given renderer.
	 */
	void prepare(Renderer geom);
	
	/**
	 * Draws this object with the given M3G context.
	 */
	void render(Graphics3D g3d);
}
