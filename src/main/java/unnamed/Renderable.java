package unnamed;

import javax.microedition.m3g.Graphics3D;

/**
 * An object that can be drawn in a 3D scene.
 */
public interface Renderable {
	
	/**
	 * True if this object draws through the Renderer (MascotCapsule) in prepare,
	 * false if it draws through M3G in render.
	 */
	boolean usesRenderer();
	
	/**
	 * Prepares this object with the given renderer.
	 */
	void prepare(Renderer renderer);
	
	/**
	 * Draws this object with the given M3G context.
	 */
	void render(Graphics3D g3d);
}
