/*
 * Builds an animated mesh from one fighter's model and image resources, then loads that fighter's
 * animation sequence.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

public final class BoxerSceneObject extends AnimatedMesh {
   public BoxerSceneObject(ModeSelectScreen.FighterData fighter, SceneState camera) {
      // Paths prefix a slash and append an extension, so fileName "a" gives "/a.mbac".
      super(
         new StringBuffer().append("/").append(fighter.fileName).append(".mbac").toString(),
         new StringBuffer().append("/").append(fighter.imageName).append(".bmp").toString(),
         camera,
         loadFlags);
      // A sequence-loading failure is logged, not rethrown, so the object is still constructed.
      try {
         loadSequence(fighter.carSet.animations, fighter.moveIndex);
      } catch (Throwable e) {
         App.logError("BoxerSceneObject constructor", e);
      }
   }
}
