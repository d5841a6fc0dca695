package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * This is is a basic, concrete, implementation for a rendered object.
 */
public final class AnimatedSceneObject implements Renderable {
	
	/* ---- Fields ---- */
	
	public boolean visible = true;
    
	// the loaded worlds
	public World[] worlds;
    
	// the camera of each world
	public Camera[] cameras;
	
	/**
	 * A scene state object that controls the motion of this object.
	 */
	public SceneState controller;
    
	/**
	 * The position subtracted from the controller position to get the
	 * camera translation.
	 */
	public float targetX, targetY, targetZ;
	
	/**
	 * The rotation around the X axis, applied to the camera offset and
	 * subtracted from the controller's pan angle.
	 */
	public float rotationAngle;
    
	/**
	 * The rotation around the Z axis, applied to the camera offset and
	 * subtracted from the controller's roll angle.
	 */
	public float rollAngle;
	
	/**
	 * Whether to add the controller's offsets to the position and angles.
	 */
	public boolean followTarget;
	
	/* ---- Private fields ---- */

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
    
	/**
	 * Whether the current animation should loop continuously.
	 */
	private boolean animLoop;

	/* ---- Constructor ---- */
	
	public AnimatedSceneObject(String meshResource, SceneState controller, boolean orthogonal) {
		this(new String[] { meshResource }, controller, orthogonal);
	}
    
	public AnimatedSceneObject(String meshResource, SceneState controller) {
		this(new String[] { meshResource }, controller);
	}
    
	public AnimatedSceneObject(String[] meshResource, SceneState controller) {
		this(meshResource, controller, true);
	}
    
	public AnimatedSceneObject(String[] meshResource, SceneState controller, boolean orthogonal) {
        
		// Only six slots exist. updateFrame and render walk all six and skip the null ones, so
		// fewer resources, or a resource that fails to load, just leaves a slot empty.
		worlds = new World[6];
		cameras = new Camera[6];
        
		for(int i = 0; i < meshResource.length; i++) {
			// Each resource has its own try, so one failing file is logged and the rest still
			// load. A file with no World leaves worlds[i] null, and the next line throws into this
			// catch.
			try {
                
				// load the resource
				Object3D[] importedResource = Loader.load(meshResource[i]);
                
				// find the world
				for(int n = 0; n < importedResource.length; n++) {
                    
					if(importedResource[n] instanceof World) {
						worlds[i] = (World) importedResource[n];
						break;
					}
				}
                
				// clear only the depth buffer
				worlds[i].getBackground().setColorClearEnable(false);
				// Colour clearing is off, so each world draws over what is already on screen and
				// only depth is reset.
				worlds[i].getBackground().setDepthClearEnable(true);
                
				// get the camera
				cameras[i] = worlds[i].getActiveCamera();
                
				if(orthogonal) {
					// When the flag is set, the file's camera projection is replaced by a
					// 56-degree, 0.75-aspect perspective with near plane 0.15 and far plane 30.
					cameras[i].setPerspective(56, 0.75f, 0.15f, 30);
				}
                
			} catch (Throwable ex) {
				App.logError("BasicSceneObject constructor failed", ex);
			}
		}
		// updateFrame reads the controller on every call, so it must be non-null by then.
		this.controller = controller;
	}

	/* ---- Methods ---- */
    
	/**
	 * Updates the camera with <code>controller</code>.
	 */
	public final void updateFrame(int frameTime) {
		// offset from the target position to the controller position
		float dx = controller.x - targetX;
		float dy = controller.y - targetY;
		float dz = controller.z - targetZ;
        
		if(followTarget) {
			dx += controller.dx;
			dy += controller.dy;
			dz += controller.dz;
		}
        
		// rotate the offset in the Y-Z plane
		if(this.rotationAngle != 0) {
			// Converts (dy, dz) to a length and an angle, turns the angle by rotationAngle and
			// converts back. For example, dy=0 and dz=2 give 90 degrees; with rotationAngle 90 the
			// result is dy=2, dz=0.
			float length = (float) Math.sqrt(dy * dy + dz * dz);
			// Presetting ±90 covers dy == 0, where the atan division cannot be used.
			float ang = dz < 0 ? -90 : 90;
            
			if(dy != 0) {
				ang = (float) Math.toDegrees(MathUtil.atan(dz / dy));
			}
			// atan only returns -90..90. For dy=-1 and dz=1, atan gives -45, and adding 180 gives
			// 135, which puts every angle in 0..360.
			if(dy < 0) {
				ang = 180 + ang;
			} else if (dz < 0) {
				ang = 360 + ang;
			}
			ang -= this.rotationAngle;
			if(ang < 0) {
				ang += 360;
			}
			if(ang >= 360) {
				ang -= 360;
			}
            
			dy = (float) Math.cos(Math.toRadians(ang)) * length;
			dz = (float) Math.sin(Math.toRadians(ang)) * length;
		}
        
		// rotate the offset in the X-Y plane
		if(this.rollAngle != 0) {
			// This runs after the Y-Z turn, so it uses the already rotated dy.
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			float ang = dy < 0 ? -90 : 90;
            
			if(dx != 0) {
				ang = (float) Math.toDegrees(MathUtil.atan(dy / dx));
			}
            
			if(dx < 0) {
				ang = 180 + ang;
			} else if (dy < 0) {
				ang = 360 + ang;
			}
            
			ang -= this.rollAngle;
			if(ang < 0) {
				ang += 360;
			}
			if(ang >= 360) {
				ang -= 360;
			}
			
			dx = (float) Math.cos(Math.toRadians(ang)) * length;
			dy = (float) Math.sin(Math.toRadians(ang)) * length;
		}
        
		float adjustedRoll = controller.yaw - this.rollAngle;
		if(this.followTarget) {
			adjustedRoll += controller.swayAngle;
		}
        
		float adjustedPan = controller.pitch - this.rotationAngle;
		if(this.followTarget) {
			adjustedPan += controller.dPitch;
		}
        
		// if there is an animation playing, calculate its position
		if(this.currentAnim != -1) {
			// get the animation time in keyframe units
			float animTime = ((frameTime - this.animStartTime) / this.animSpeeds[currentAnim]) * 100f;
			// adjust for looping if necessary
			if(this.animLoop) {
				// Each pass moves back by (end - start). With start 10 and end 40, 70 becomes 40
				// and then 10, and 30 stays at 30.
				while(animTime > this.animEnds[currentAnim] - this.animStarts[currentAnim]) {
					animTime = (animTime - this.animEnds[currentAnim]) + this.animStarts[currentAnim];
				}
			} else {
				// A finished non-looping animation snaps to its last keyframe and clears
				// currentAnim, so the same index can be played again later.
				if(animTime > this.animEnds[currentAnim] - this.animStarts[currentAnim]) {
					// Only the first world is animated.
					worlds[0].animate((int) this.animEnds[currentAnim]);
					this.currentAnim = -1;
				}
			}
			
			// set the animation time if the animation is still running
			if(currentAnim != -1) {
				worlds[0].animate((int) (animStarts[currentAnim] + animTime));
			}
		}
        
		// position and orient every camera
		for(int i = 0; i < 6; i++) {
			if(this.cameras[i] != null) {
				this.cameras[i].setTranslation(dx, dy, dz);
				// setOrientation replaces the whole rotation, so the pitch must be post-rotated
				// after it. Swapping the two calls would drop the roll.
				this.cameras[i].setOrientation(adjustedRoll, 0, 0, 1);
				this.cameras[i].postRotate(adjustedPan, 1, 0, 0);
			}
		}
	}
    
	/**
	 * Draws the rendered object.
	 */
	public final void render(Graphics3D g3d) {
		if(visible) {
			for(int i = 0; i < 6; i++) {
				if(this.worlds[i] != null)
					g3d.render(this.worlds[i]);
			}
		}
	}
    
	/**
	 * Does nothing.
	 */
	public final void prepare(Renderer renderer) {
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
		// Asking for the index already playing does not restart it, even when loop or time differ.
		if(this.currentAnim == index) {
			return;
		}
		this.currentAnim = index;
		this.animStartTime = time;
		this.animLoop = loop;
	}
    
	/**
	 * Sets the animation speeds and bounds.
	 * 
	 * @param times
	 *            an array of tuples containing the animation speed, start and end
	 */
	public final void setAnimations(float[][] times) {
		// Each row is {speed, start, end} and needs at least three entries.
		animationCount = times.length;
		animSpeeds = new float[this.animationCount];
		animStarts = new float[this.animationCount];
		animEnds = new float[this.animationCount];
        
		for(int i = 0; i < this.animationCount; i++) {
			animSpeeds[i] = times[i][0];
			animStarts[i] = times[i][1];
			animEnds[i] = times[i][2];
		}
	}
    
	/**
	 * Returns the duration of the currently playing animation.
	 * 
	 * @return the duration of the currently playing animation
	 */
	public final int getDuration() {
		// Call this only while an animation is playing. Otherwise currentAnim is -1 and the array
		// lookup throws.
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
		// This is the inverse of the keyframe time in updateFrame. Start 10, end 40 and speed 500
		// give 30 * 500 / 100 = 150, truncated.
		return (int) (((this.animEnds[anim] - this.animStarts[anim])
            * this.animSpeeds[anim]) / 100f);
	}
    
	public final boolean usesRenderer() {
		return false;
	}
}
