// Stand-in for JSR-184 (M3G) javax.microedition.m3g.World: draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

/**
 * addChild appends any node, null included, unlike M3G, which rejects null, a World, or a node
 * that already has a parent.
 */
public class World extends Node {

	private final Vector children = new Vector();
	private Camera activeCamera;
	private Background background;

	public void addChild(Node child) {
		children.addElement(child);
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}

	public Camera getActiveCamera() {
		return activeCamera;
	}

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
}
