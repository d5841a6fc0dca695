/*
 * Plays a full heavy-bag round in the gym with the number keys. The round is reached by turning
 * two pages right from page 1. The loop reads private fields by reflection and, whenever a prompt
 * shows, holds the key for the expected target until the hit count changes. Afterwards, stamina
 * and power have risen by fixed amounts from 60 and 50 and survive a reload. A second test checks
 * where an animated sprite with no animation is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NumberKeyTrainingTest {
   // the keys for targets 0-2 (left side, top to bottom) and 3-5 (right side)
   static final int[] KEYS = {'1', '4', '7', '3', '6', '9'};

   @Test
   public void numberKeysHitTheTargetsAndRaiseTwoStatsWithinTheirCap() {
      SaveData.deleteSave();
      SaveData.resetProgress();
      SaveData.hintShown = true;
      SaveData.heavyBagHelpShown = false;
      SaveData.stamina = 60;
      SaveData.power = 50;
      final TrainingScene gym = (TrainingScene) Phone.show(2, TrainingScene.class);
      GymTest.ready(gym);
      GymTest.turn(gym, Phone.RIGHT, 2);
      GymTest.turn(gym, Phone.RIGHT, 3);
      // The shared static table is changed for the round, and finally puts it back so that later
      // tests in the same JVM see the old value.
      int pause = TuningTable.speedA[0];
      TuningTable.speedA[0] = 200;
      try {
         GymTest.startRound(gym);
         while (Phone.field(gym, "subState") == 10) {
            if (Phone.field(gym, "promptVisible") == 1) {
               final int count = Phone.field(gym, "hitCount");
               // KEYS turns the target index the game expects into its number key; a changed hit
               // count shows the press was taken.
               Phone.hold(KEYS[Phone.field(gym, "expectedKey")], new Phone.Check() { public boolean ok() { return Phone.field(gym, "hitCount") != count; } }, 2000);
            }
            Phone.wait(10);
         }
      } finally {
         TuningTable.speedA[0] = pause;
      }
      GymTest.finishRound(gym);
      assertEquals(3, SaveData.gymPage);
      // 60 plus 6, and 50 plus 8.
      assertEquals(66, SaveData.stamina);
      assertEquals(58, SaveData.power);
      assertFalse(SaveData.hintShown);

      // Both are zeroed so the values after the load can only come from the save.
      SaveData.stamina = SaveData.power = 0;
      SaveData.load((byte) 0);
      assertEquals(66, SaveData.stamina);
      assertEquals(58, SaveData.power);
   }

   // a round's label sprite set to animate, with no animation to play, shows its picture
   @Test
   public void anAnimatedSpriteWithNoAnimationDrawsItsPicture() {
      Phone.app();
      Sprite label = new Sprite(Image.createImage(2, 2), 5, 6);
      label.state = 1;
      label.animated = true;
      final int[] at = {0, 0};
      label.draw(new Graphics() {
         public void drawImage(Image img, int x, int y, int anchor) {
            at[0] = x;
            at[1] = y;
         }
      });
      assertEquals(5, at[0]);
      assertEquals(6, at[1]);
   }
}
