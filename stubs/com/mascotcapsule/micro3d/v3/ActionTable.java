// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): loads nothing and draws nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {

    public ActionTable(String name) throws IOException {
        Figure.open(name);
    }
}
