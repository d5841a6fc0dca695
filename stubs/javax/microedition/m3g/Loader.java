// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader: draws nothing; any file loads as an empty World.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class Loader {

	private Loader() {
	}

	/**
	 * Opens the resource and returns an empty World with an active Camera,
	 * a Background and one child Node. Throws IOException when the resource
	 * is absent.
	 */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = open(name);
		if (in == null) {
			throw new IOException("Resource not found: " + name);
		}
		in.close();
		World world = new World();
		Camera camera = new Camera();
		camera.setPerspective(56.0f, 0.75f, 0.15f, 30.0f);
		world.addChild(camera);
		world.setActiveCamera(camera);
		world.setBackground(new Background());
		return new Object3D[] {world};
	}

	// the MIDlet's resources sit in its own jar, which MicroEmulator opens with the MIDlet's class loader
	private static InputStream open(String name) {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return (midlet != null ? midlet.getClass() : Loader.class).getResourceAsStream(name);
	}
}
