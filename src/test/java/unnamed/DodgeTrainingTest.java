/*
 * Plays a dodge round in the gym by holding the key that matches each swing, then checks that the
 * stats rise and that they survive a reload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DodgeTrainingTest {
   // the keys for a bag from the left, from above and from the right
   static final int[] KEYS = {'4', '2', '6'};

   @Test
   public void keys426DodgeTheBagAndRaiseTheOtherTwoStats() {
      SaveData.deleteSave();
      SaveData.resetProgress();
      SaveData.tipShown = true;
      SaveData.speedBagHelpShown = false;
      SaveData.reflexes = 50;
      SaveData.defence = 60;
      final TrainingScene gym = (TrainingScene) Phone.show(2, TrainingScene.class);
      GymTest.ready(gym);
      GymTest.turn(gym, Phone.LEFT, 4);
      int swing = TuningTable.rangeB[0];
      // Widens rangeB[0] to 200 for the round; the finally block puts the old value back so later
      // tests see it.
      TuningTable.rangeB[0] = 200;
      try {
         GymTest.startRound(gym);
         while (Phone.field(gym, "subState") == 10) {
            int dir = Phone.field(gym, "dodgeDir");
            if (Phone.field(gym, "phase") == 0 && dir >= 0 && dir < 3) {
               final int count = Phone.field(gym, "hitCount");
               // Holds the key for lastDodgeDir until hitCount changes, failing after 2 seconds.
               Phone.hold(KEYS[Phone.field(gym, "lastDodgeDir")], new Phone.Check() { public boolean ok() { return Phone.field(gym, "hitCount") != count; } }, 2000);
            }
            Phone.wait(10);
         }
      } finally {
         TuningTable.rangeB[0] = swing;
      }
      GymTest.finishRound(gym);
      assertEquals(4, SaveData.gymPage);
      // Reflexes go from 50 to 58 and defence from 60 to 66.
      assertEquals(58, SaveData.reflexes);
      assertEquals(66, SaveData.defence);
      assertFalse(SaveData.tipShown);

      // Zeroing both before load proves the values come from the saved data.
      SaveData.reflexes = SaveData.defence = 0;
      SaveData.load((byte) 0);
      assertEquals(58, SaveData.reflexes);
      assertEquals(66, SaveData.defence);
   }
}
