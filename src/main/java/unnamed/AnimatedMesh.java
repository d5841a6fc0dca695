package unnamed;

import com.cymevia.aliboxing3d.App;
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * A MascotCapsule figure, or several sharing one texture, that moves and
 * animates like an {@link AnimatedSceneObject} and is drawn through the
 * {@link Renderer}.
 */
public class AnimatedMesh implements Renderable {
	
	/* ---- Constants ---- */
	
	/**
	 * The load flags every figure is loaded with: bit 0 marks the texture
	 * as a model texture rather than an environment map.
	 */
	public static final int loadFlags = 1;
	
	/**
	 * Figure units per M3G unit: the figures are modelled in millimetres.
	 */
	private static final float SCALE = 1000f;
	
	/* ---- Fields ---- */
	
	public boolean visible = true;
	
	/**
	 * Whether the current animation loops continuously.
	 */
	public boolean looping;
	
	// the loaded figures
	public Figure[] figures;
	
	// the texture of each figure; a figure without one is not drawn
	public Texture[] textures;
	
	/**
	 * A scene state object that controls the motion of this object.
	 */
	public SceneState controller;
	
	/**
	 * The position of the figure.
	 */
	public float targetX, targetY, targetZ;
	
	/**
	 * The rotation of the figure around the X, Y and Z axes.
	 */
	public float rotationX, rotationY, rotationZ;
	
	/* ---- Private fields ---- */
	
	// the poses of each animation
	private ActionTable actions;
	
	/**
	 * The number of animations this figure can play.
	 */
	private int animationCount = 0;
	
	/**
	 * The time per 100 keyframe units of each animation.
	 */
	private float[] animSpeeds;
	
	/**
	 * The keyframes to start each animation at.
	 */
	private float[] animStarts;
	
	/**
	 * The keyframes to end each animation at.
	 */
	private float[] animEnds;
	
	/**
	 * The current animation, or -1 if no animation is playing.
	 */
	private int currentAnim = -1;
	
	/**
	 * The time the current animation started.
	 */
	private int animStartTime;
	
	// the camera's and the figure's world transforms
	private final Transform cameraTransform = new Transform();
	private final Transform figureTransform = new Transform();
	
	// the projection shared with the M3G worlds
	private static final Camera camera = new Camera();
	/**
	 * One scratch array shared by every mesh; setTransform fills it and hands it to Transform.set
	 * before returning, so calls must not overlap.
	 */
	private static final float[] matrix = new float[16];
	
	static {
		// Vertical field of view 56 degrees. Aspect 0.75 is width over height, as on a 240 by 320
		// screen. Near 0.15 and far 30 are in M3G units, which is 150 and 30000 figure units at
		// SCALE.
		camera.setPerspective(56, 0.75f, 0.15f, 30);
	}
	
	/* ---- Constructor ---- */
	
	public AnimatedMesh(String figureResource, String textureResource, SceneState controller, int flags) {
		this(new String[] { figureResource }, textureResource, controller, flags);
	}
	
	public AnimatedMesh(String[] figureResource, String textureResource, SceneState controller, int flags) {
		
		// Both arrays are sized before loading. If a load fails, later entries stay null, and
		// those figures are skipped when drawn and posed.
		figures = new Figure[figureResource.length];
		textures = new Texture[figureResource.length];
		
		try {
			// One texture serves every figure. Bit 0 of flags chooses a model texture, as
			// loadFlags describes.
			Texture texture = new Texture(textureResource, (flags & 1) != 0);
			
			for(int i = 0; i < figureResource.length; i++) {
				figures[i] = new Figure(figureResource[i]);
				figures[i].setTexture(texture);
				textures[i] = texture;
			}
		} catch (Throwable ex) {
			App.logError("AnimatedMesh constructor failed", ex);
		}
		// This is set outside the try, so updateFrame still has a controller when loading failed.
		this.controller = controller;
	}
	
	/* ---- Methods ---- */
	
	/**
	 * Places the camera from <code>controller</code> and poses the figures at
	 * the current animation frame.
	 */
	public final void updateFrame(int frameTime) {
		// The camera takes pitch as its X rotation, no Y rotation, and yaw as its Z rotation.
		setTransform(cameraTransform, controller.x, controller.y, controller.z,
			controller.pitch, 0, controller.yaw);
		setTransform(figureTransform, targetX, targetY, targetZ,
			rotationX, rotationY, rotationZ);
		
		// if there is an animation playing, calculate its position
		if(this.currentAnim != -1) {
			int anim = this.currentAnim;
			// Example: guard runs from 0 to 1000, so length is 1000 keyframe units.
			float length = this.animEnds[anim] - this.animStarts[anim];
			// get the animation time in keyframe units
			float animTime = ((frameTime - this.animStartTime) / this.animSpeeds[anim]) * 100f;
			// adjust for looping if necessary
			if(this.looping) {
				// Wraps into (0, length]. A time exactly at length stays on the end keyframe.
				while(animTime > length) {
					animTime -= length;
				}
			} else if(animTime > length) {
				animTime = length;
				this.currentAnim = -1;
			}
			
			// pose every figure at the keyframe, in 1/65536 frame units
			for(int i = 0; i < figures.length; i++) {
				// The keyframe goes into 16.16 fixed point. Example: 1250 becomes 81920000.
				// Keyframes up to 32767 fit in an int, and the largest table end, 30700, gives
				// 2011955200.
				if(figures[i] != null)
					figures[i].setPosture(actions, 0, (int) ((animStarts[anim] + animTime) * 65536f));
			}
		}
	}
	
	/**
	 * Sets <code>t</code> to a translation followed by rotations around the
	 * Z, X and Y axes, in degrees.
	 */
	private static void setTransform(Transform t, float x, float y, float z, float rx, float ry, float rz) {
		// Order of the product is Rz * Rx * Ry. The a terms come from rz, b from rx and c from ry.
		float ca = (float) Math.cos(Math.toRadians(rz)), sa = (float) Math.sin(Math.toRadians(rz));
		float cb = (float) Math.cos(Math.toRadians(rx)), sb = (float) Math.sin(Math.toRadians(rx));
		float cc = (float) Math.cos(Math.toRadians(ry)), sc = (float) Math.sin(Math.toRadians(ry));
		
		// rows of Rz * Rx, then times Ry
		float r02 = sa * sb, r12 = -ca * sb;
		// r02 and r12 are entries (0,2) and (1,2) of Rz * Rx. The translation sits in the last
		// column of each row, because Transform.set reads row-major.
		matrix[0] = ca * cc - r02 * sc;  matrix[1] = -sa * cb; matrix[2] = ca * sc + r02 * cc;  matrix[3] = x;
		matrix[4] = sa * cc - r12 * sc;  matrix[5] = ca * cb;  matrix[6] = sa * sc + r12 * cc;  matrix[7] = y;
		matrix[8] = -cb * sc;            matrix[9] = sb;       matrix[10] = cb * cc;            matrix[11] = z;
		// The bottom row keeps the matrix affine.
		matrix[12] = 0; matrix[13] = 0; matrix[14] = 0; matrix[15] = 1;
		t.set(matrix);
	}
	
	/**
	 * Does nothing: the figures are drawn in <code>prepare</code>.
	 */
	public final void render(Graphics3D g3d) {
	}
	
	/**
	 * Draws every figure that has a texture.
	 */
	public final void prepare(Renderer renderer) {
		if(visible) {
			// The shared camera is set again for every mesh, with this mesh's camera transform.
			renderer.setCamera(camera, cameraTransform, SCALE);
			for(int i = 0; i < figures.length; i++) {
				if(this.textures[i] != null)
					renderer.renderFigure(this.figures[i], figureTransform, SCALE);
			}
		}
	}
	
	/**
	 * Sets the target position.
	 */
	public final void setTargetPosition(float x, float y, float z) {
		this.targetX = x;
		this.targetY = y;
		this.targetZ = z;
	}
	
	/**
	 * Sets the rotation around the X, Y and Z axes, in degrees.
	 */
	public final void setRotation(float x, float y, float z) {
		this.rotationX = x;
		this.rotationY = y;
		this.rotationZ = z;
	}
	
	/**
	 * Begins an animation. If the same animation is already playing, this
	 * will have no effect.
	 * 
	 * @param index
	 *            the index of the animation to play
	 * @param time
	 *            the time to start the animation at
	 * @param loop
	 *            whether to loop the animation indefinitely
	 */
	public final void playAnimation(int index, int time, boolean loop) {
		// Asking for the playing animation again keeps its start time and looping. Once a one-shot
		// ends, currentAnim is -1, so the same index starts afresh.
		if(this.currentAnim == index) {
			return;
		}
		this.currentAnim = index;
		this.animStartTime = time;
		this.looping = loop;
	}
	
	/**
	 * Sets the animation speeds and bounds and loads the action table that
	 * poses the figures.
	 * 
	 * @param times
	 *            an array of tuples containing the animation speed, start and end
	 * @param actionResource
	 *            the .mtra action table
	 */
	public final void loadSequence(float[][] times, String actionResource) {
		// Each row of times needs at least three entries: {speed, start, end}. Indexes passed to
		// playAnimation must be below this count.
		animationCount = times.length;
		animSpeeds = new float[this.animationCount];
		animStarts = new float[this.animationCount];
		animEnds = new float[this.animationCount];
		
		for(int i = 0; i < this.animationCount; i++) {
			animSpeeds[i] = times[i][0];
			animStarts[i] = times[i][1];
			animEnds[i] = times[i][2];
		}
		
		try {
			// The bounds are kept even if the action table fails to load.
			actions = new ActionTable(actionResource);
		} catch (Throwable ex) {
			App.logError("AnimatedMesh action table failed", ex);
		}
	}
	
	/**
	 * Returns the duration of the currently playing animation.
	 * 
	 * @return the duration of the currently playing animation
	 */
	public final int getDuration() {
		// Call this only while an animation plays; otherwise currentAnim is -1 and indexes the
		// arrays at -1.
		return computeDuration(this.currentAnim);
	}
	
	/**
	 * Returns the duration of an animation.
	 * 
	 * @param anim
	 *            the animation
	 * @return the duration of the animation
	 */
	public final int computeDuration(int anim) {
		// This is the inverse of updateFrame's conversion. Example: 600 keyframe units at speed
		// 100 take 600, truncated to int.
		return (int) (((this.animEnds[anim] - this.animStarts[anim])
			* this.animSpeeds[anim]) / 100f);
	}
	
	/**
	 * Returning true has this mesh drawn through prepare rather than render.
	 */
	public final boolean usesRenderer() {
		return true;
	}
}
