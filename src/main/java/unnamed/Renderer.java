package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * Draws MascotCapsule figures using the projection and view of an M3G
 * {@link Camera}.
 */

public final class Renderer {
	
	/* ---- Constants ---- */
	
	/**
	 * The fixed-point value corresponding to 1.0.
	 */
	private static final int ONE = 4096;
	
	/* ---- Private fields ---- */
	
	// the Graphics3D
	private final Graphics3D graphics3D = new Graphics3D();
	private Graphics target;
    
	// various 3D stuff
	private final FigureLayout layout = new FigureLayout();
	private final Transform cameraTransform = new Transform();
    
	// the screen viewport
	private int viewX = 0, viewY = 0, viewWidth = 128, viewHeight = 128;
	
	// current projection parameters; the type is 0 for parallel, 1 for perspective
	private int projectionType = 0;
	private float frustumWidth = ONE, frustumHeight = ONE;
	private int offsetX, offsetY;
	
	// copy of a transform's matrix
	private final float[] transformBuffer = new float[16];
	
	/* ---- Methods ---- */
	
	/**
	 * Binds to <code>g</code> and sets the viewport to its clip area.
	 */
	public final void bind(Graphics g) {
		if (target != null) {
			throw new IllegalStateException("Target already bound");
		}
		Graphics3D g3d = graphics3D;
		target = g;
		g3d.bind(g);
        
		// initialize viewport
		setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}
	
	/**
	 * Flushes the drawing and releases the bound <code>Graphics</code>.
	 */
	public final void release() {
		if (target == null) {
			throw new IllegalStateException("No target is bound");
		}
		graphics3D.flush();
		graphics3D.release(target);
		target = null;
	}
	
	/**
	 * Sets the area of the screen which three-dimensional objects should be drawn in.
	 */
	public final void setViewport(int x, int y, int width, int height) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = width;
		this.viewHeight = height;
		updateLayout();
	}
	
	/**
	 * Renders the specified figure.
	 * 
	 * @param m3gFigure
	 *            the figure to render
	 * @param view
	 *            the object's transformation, applied after the inverse camera
	 *            transformation
	 * @param scale
	 *            the scale of the translation part
	 */
	public final void renderFigure(final Figure m3gFigure, final Transform view, float scale) {
		if (target == null) {
			throw new IllegalStateException("No target is bound");
		}
		
		applyTransform(view, scale);
		graphics3D.renderFigure(m3gFigure, 0, 0, layout, effect);
	}
	
	/**
	 * Configures the renderer to have the same projection and view matrix as
	 * <code>camera</code>. <code>transform</code> is the camera's world
	 * transform, which is inverted and used as the view matrix.
	 */
	public final void setCamera(Camera camera, Transform transform, float scale) {
		transform.get(transformBuffer);
		cameraTransform.set(transformBuffer);
		cameraTransform.invert();
		
		// read projection
		int type;
		switch (type = camera.getProjection(matrixBuffer)) {
			case Camera.PARALLEL:
			    projectionType = 0;
                frustumWidth = matrixBuffer[0] * matrixBuffer[1] * scale;
                frustumHeight = matrixBuffer[0] * scale;
                break;
			case Camera.PERSPECTIVE:
			    projectionType = 1;
                // frustum height at the near plane
                float nearHeight = matrixBuffer[2] * (float) Math.tan(matrixBuffer[0] * 0.008726646F) * 2.0F;
                frustumWidth = nearHeight * matrixBuffer[1] * scale;
                frustumHeight = nearHeight * scale;
                offsetX = roundToInt(matrixBuffer[2] * scale);
                offsetY = roundToInt(matrixBuffer[3] * scale);
                break;
			default:
			    throw new IllegalArgumentException("Bad projection type: " + type);
		}
		updateLayout();
	}
	
	/**
	 * Combines the inverse camera transform with <code>transform</code> and
	 * sets the result as the layout's affine transformation.
	 */
	private void applyTransform(Transform transform, float scale) {
		cameraTransform.get(transformBuffer);
		tempTransform.set(transformBuffer);
		tempTransform.postMultiply(transform);
		tempTransform.get(matrixBuffer);
		
		affine.m00 = roundToInt(matrixBuffer[0] * ONE);
		affine.m01 = roundToInt(matrixBuffer[1] * ONE);
		affine.m02 = roundToInt(matrixBuffer[2] * ONE);
		affine.m03 = roundToInt(matrixBuffer[3] * scale);
		
		// negate the Y and Z rows
		affine.m10 = -roundToInt(matrixBuffer[4] * ONE);
		affine.m11 = -roundToInt(matrixBuffer[5] * ONE);
		affine.m12 = -roundToInt(matrixBuffer[6] * ONE);
		affine.m13 = -roundToInt(matrixBuffer[7] * scale);
		
		affine.m20 = -roundToInt(matrixBuffer[8] * ONE);
		affine.m21 = -roundToInt(matrixBuffer[9] * ONE);
		affine.m22 = -roundToInt(matrixBuffer[10] * ONE);
		affine.m23 = -roundToInt(matrixBuffer[11] * scale);
		
		layout.setAffineTrans(affine);
	}
	
	/**
	 * Rounds <code>n</code> to the nearest whole number.
	 */
	private static int roundToInt(float n) {
		return (int) Math.floor(n + 0.5f);
	}
	
	/**
	 * Updates the projection, center and clipping of the layout.
	 */
	private void updateLayout() {
		if (target == null) {
			return;
		}
		
		// scale the frustum size by the ratio of the clip size to the viewport size
		int effectiveFrustumWidth = roundToInt(
		        (frustumWidth * ONE)
                * target.getClipWidth()
                / viewWidth);
		int effectiveFrustumHeight = roundToInt(
		        (frustumHeight * ONE)
                * target.getClipHeight()
                / viewHeight);
		
		switch (projectionType) {
		case 0:
			layout.setParallelSize(effectiveFrustumWidth, effectiveFrustumHeight);
			break;
		case 1:
			layout.setPerspective(offsetX, offsetY, effectiveFrustumWidth, effectiveFrustumHeight);
			break;
		default:
			break;
		}
		
		layout.setCenter(viewX + viewWidth / 2, viewY + viewHeight / 2);
		
		// set the clipping rectangle to the viewport
		commandBuffer[0] = (0xFE000000 | 1);
		commandBuffer[1] = 0x84000000;
		commandBuffer[2] = viewX;
		commandBuffer[3] = viewY;
		commandBuffer[4] = viewX + viewWidth;
		commandBuffer[5] = viewY + viewHeight;
		commandBuffer[6] = (int) 0x80000000;
		
		graphics3D.drawCommandList((Texture) null, 0, 0, layout, effect, commandBuffer);
	}
	
	private static final float[] matrixBuffer = new float[16];
	private static final AffineTrans affine = new AffineTrans();
	private static final Effect3D effect = new Effect3D();
	private static final Transform tempTransform = new Transform();
	// command list for setting the clipping rectangle
	private static final int[] commandBuffer = new int[8];
}
