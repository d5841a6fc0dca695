package unnamed;

// Camera controller of a scene: position, angles and the offsets eased on top of them.
public final class SceneState
{
   public float x, y, z;     // camera position
   public float yaw, pitch;  // camera angles in degrees
   public float dx, dy, dz;  // position offset added by followers
   public float swayAngle;   // yaw offset (sway)
   public float dPitch;      // pitch offset

   public void setPosition(final float x, final float y, final float z)
   {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public void setAngles(final float pitch, final float yaw)
   {
      this.pitch = pitch;
      this.yaw = yaw;
   }
}
