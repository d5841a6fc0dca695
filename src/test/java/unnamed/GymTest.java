package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GymTest {
   static void ready(final TrainingScene gym) {
      // A page counts as ready once state2 is 5 and at least 500 have passed. Every helper waits
      // here after a key that changes the view.
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return gym.state2 == 5 && gym.elapsedTime >= 500; } }, 5000);
   }

   /** From a bag's page: select shows its instructions, select again starts the round. */
   static void startRound(final TrainingScene gym) {
      Phone.press(Phone.FIRE);
      // subState 5 shows the instructions, and 10 is the running round.
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return Phone.field(gym, "subState") == 5; } }, 4000);
      Phone.press(Phone.FIRE);
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return Phone.field(gym, "subState") == 10; } }, 2000);
   }

   /** Waits for the result box of a round with every prompt answered, and closes it. */
   static void finishRound(final TrainingScene gym) {
      // subState 21 is the result box.
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return Phone.field(gym, "subState") == 21; } }, 2000);
      // A round with every prompt answered counts 16 successes.
      assertEquals(16, Phone.field(gym, "successCount"));
      Phone.press(Phone.FIRE);
      ready(gym);
   }

   static void turn(TrainingScene gym, int key, int page) {
      Phone.press(key);
      ready(gym);
      assertEquals(page, SaveData.gymPage);
   }

   @Test
   public void pagesTurnDoorOpensLockedPageExplainsSoftKeysOpenStatsAndMenu() {
      SaveData.deleteSave();
      SaveData.resetProgress();
      SaveData.streak = 3;
      SaveData.titleFightOpen = true;
      final TrainingScene gym = (TrainingScene) Phone.show(2, TrainingScene.class);
      ready(gym);
      assertEquals(1, SaveData.gymPage);

      // the title fight's page opens the door once it is unlocked
      turn(gym, Phone.RIGHT, 2);
      // Door animation 0 plays on the title fight's page.
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return Phone.field(gym.trainDoor, "currentAnim") == 0; } }, 1500);
      turn(gym, Phone.RIGHT, 3);
      turn(gym, Phone.RIGHT, 4);
      // Right from page 4 wraps to page 1.
      turn(gym, Phone.RIGHT, 1);
      turn(gym, Phone.LEFT, 4);
      turn(gym, Phone.LEFT, 3);

      // no fight since the last training: the heavy bag is locked and says why
      Phone.press(Phone.FIRE);
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return gym.messageBox != null; } }, 2000);
      // state2 8 with resultKind 0 is the locked-bag message.
      assertEquals(8, gym.state2);
      assertEquals(0, gym.resultKind);
      Phone.press(Phone.FIRE);
      ready(gym);
      assertEquals(3, SaveData.gymPage);

      // Soft left opens the stats screen, and its soft right returns to the same gym.
      Phone.press(Phone.SOFT_LEFT);
      Phone.waitFor(ScoreLayer.class);
      Phone.press(Phone.SOFT_RIGHT);
      assertSame(gym, Phone.waitFor(TrainingScene.class));

      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitFor(MenuLayer.class);
      // The menu's first item returns to the gym, back in state2 5.
      Phone.press(Phone.FIRE);
      assertSame(gym, Phone.waitFor(TrainingScene.class));
      assertEquals(5, gym.state2);
   }
}
