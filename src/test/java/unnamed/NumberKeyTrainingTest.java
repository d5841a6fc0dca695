package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NumberKeyTrainingTest {
   // the keys for targets 0-2 (left side, top to bottom) and 3-5 (right side)
   static final int[] KEYS = {'1', '4', '7', '3', '6', '9'};

   static int get(TrainingScene gym, String name) {
      return Phone.field(gym, name);
   }

   @Test
   public void numberKeysHitTheTargetsAndRaiseTwoStatsWithinTheirCap() {
      SaveData.deleteSave();
      SaveData.resetProgress();
      SaveData.hintShown = true;
      SaveData.enabled = false;
      SaveData.statA = 60;
      SaveData.statB = 50;
      final TrainingScene gym = (TrainingScene) Phone.show(2, TrainingScene.class);
      GymTest.ready(gym);
      GymTest.turn(gym, Phone.RIGHT, 2);
      GymTest.turn(gym, Phone.RIGHT, 3);
      int pause = TuningTable.speedA[0];
      TuningTable.speedA[0] = 200;
      try {
         Phone.press(Phone.FIRE);
         Phone.waitUntil(new Phone.Check() { public boolean ok() { return get(gym, "subState") == 5; } }, 4000);
         Phone.press(Phone.FIRE);
         Phone.waitUntil(new Phone.Check() { public boolean ok() { return get(gym, "subState") == 10; } }, 2000);
         while (get(gym, "subState") == 10) {
            if (get(gym, "promptVisible") == 1) {
               final int count = get(gym, "hitCount");
               Phone.hold(KEYS[get(gym, "expectedKey")], new Phone.Check() { public boolean ok() { return get(gym, "hitCount") != count; } }, 2000);
            }
            Phone.wait(10);
         }
      } finally {
         TuningTable.speedA[0] = pause;
      }
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return get(gym, "subState") == 21; } }, 2000);
      assertEquals(16, get(gym, "successCount"));
      Phone.press(Phone.FIRE);
      GymTest.ready(gym);
      assertEquals(3, SaveData.phase);
      assertEquals(66, SaveData.statA);
      assertEquals(58, SaveData.statB);
      assertFalse(SaveData.hintShown);

      SaveData.statA = SaveData.statB = 0;
      SaveData.load((byte) 0);
      assertEquals(66, SaveData.statA);
      assertEquals(58, SaveData.statB);
   }
}
