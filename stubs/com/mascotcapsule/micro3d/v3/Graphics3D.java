// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): draws nothing.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public Graphics3D() {
    }

    public final void bind(Graphics g) {
    }

    public final void release(Graphics g) {
    }

    public final void flush() {
    }

    /**
     * Renders nothing here; MascotCapsule's renderFigure draws the figure.
     */
    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public final void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] command) {
    }
}
