// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): loads nothing and draws nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {

    public Texture(String name, boolean isForModel) throws IOException {
        Figure.open(name);
    }
}
