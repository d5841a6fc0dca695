// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): loads nothing and draws nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.app.util.MIDletResourceLoader;

public class Figure {

    public Figure(String name) throws IOException {
        open(name);
    }

    public final void setTexture(Texture texture) {
    }

    public final void setPosture(ActionTable table, int action, int frame) {
    }

    // Checks that a resource is there: the MIDlet's resources sit in its own jar, which MicroEmulator opens with its own class loader
    static void open(String name) throws IOException {
        InputStream in;
        ClassLoader midletLoader = MIDletResourceLoader.classLoader;
        if (midletLoader != null) {
            in = midletLoader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
        } else {
            in = Figure.class.getResourceAsStream(name);
        }
        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }
        in.close();
    }
}
