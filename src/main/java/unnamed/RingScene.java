/*
 * Builds the ring scenery for the current gym page and passes prepare and frame advances on to its
 * meshes. Page 1 uses a single looping sparring ring. Page 2 uses two looping copies of the
 * ring-and-screen model, the second turned 180 degrees about Z and raised by 0.1. render is empty
 * because the meshes are drawn through the Renderer they were prepared with. clearTextures drops
 * texture slot 1 on page 2 only.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;

public final class RingScene implements Renderable {
   public AnimatedMesh frontRing = null;
   public AnimatedMesh backRing = null;
   public boolean dual = false;

   public RingScene(SceneState camera) {
      switch (SaveData.gymPage) {
         case 1:
            {
               dual = false;
               frontRing =
                  new AnimatedMesh(
                     "/spar_ring.mbac",
                     "/t_equip_n.bmp",
                     camera,
                     AnimatedMesh.loadFlags);
               frontRing.looping = true;
               break;
            }
         case 2:
            {
               dual = true;
               frontRing =
                  new AnimatedMesh(
                     new String[] { "/ring.mbac", "/ring_screen.mbac" },
                     "/ring.bmp",
                     camera,
                     AnimatedMesh.loadFlags);
               frontRing.looping = true;
               backRing =
                  new AnimatedMesh(
                     new String[] { "/ring.mbac", "/ring_screen.mbac" },
                     "/ring.bmp",
                     camera,
                     AnimatedMesh.loadFlags);
               backRing.looping = true;
               backRing.rotationZ = 180.0F;
               backRing.setTargetPosition(0.0F, 0.1F, 0.0F);
               break;
            }
      }
   }

   public final void prepare(Renderer renderer) {
      frontRing.prepare(renderer);
      // The back ring exists only on page 2. The dual flag and the null check together limit these
      // calls to that case.
      if (dual && backRing != null) {
         backRing.prepare(renderer);
      }
   }

   public final void render(Graphics3D graphics3D) {}

   public final void clearTextures() {
      if (SaveData.gymPage == 2) {
         frontRing.textures[1] = null;
         if (backRing != null) {
            backRing.textures[1] = null;
         }
      }
   }

   public final void advance(int frame) {
      frontRing.updateFrame(frame);
      if (dual && backRing != null) {
         backRing.updateFrame(frame);
      }
   }

   public final boolean usesRenderer() {
      return true;
   }
}
