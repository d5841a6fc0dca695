// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): draws nothing.
package com.mascotcapsule.micro3d.v3;

/**
 * Setters here discard arguments; MascotCapsule's store them.
 */
public class FigureLayout {

    public FigureLayout() {
    }

    public final void setAffineTrans(AffineTrans trans) {
    }

    public final void setParallelSize(int width, int height) {
    }

    public final void setPerspective(int zNear, int zFar, int width, int height) {
    }

    public final void setCenter(int x, int y) {
    }
}
