// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): draws nothing.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {

    public Effect3D() {
    }
}
