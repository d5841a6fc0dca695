/*
 * Drives the style-choice screen in the emulator. Back leaves it for the main menu. After a fresh
 * save with a streak and titles set, left and right move the pick around three places, and select
 * starts a career in the gym. A reload then checks the stored style, the zeroed streak and titles,
 * and that style's starting stats.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingStyleTest {
   @Test
   public void leftRightPickOfThreeSelectStartsACareerInTheGymBackReturns() {
      ModeSelectScreen screen = (ModeSelectScreen) Phone.show(12, ModeSelectScreen.class);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.waitFor(MainMenuLayer.class);

      // The streak and titles are non-zero so that the zero checks after the reload show a new
      // career resets them.
      SaveData.deleteSave();
      SaveData.streak = 3;
      SaveData.titles = 2;
      screen = (ModeSelectScreen) Phone.show(12, ModeSelectScreen.class);
      assertEquals(1, screen.selectedIndex);
      Phone.press(Phone.LEFT);
      // From 1 the pick goes to 0, then 0 wraps to 2, so the places run 0 to 2.
      Phone.press(Phone.LEFT); // wraps
      assertEquals(2, screen.selectedIndex);
      // 2 wraps to 0, and the next two presses bring it back to 2.
      Phone.press(Phone.RIGHT); // wraps
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      assertEquals(2, screen.selectedIndex);
      Phone.press(Phone.FIRE);
      Phone.waitFor(TrainingScene.class);
      assertTrue(SaveData.hasSavedGame());
      SaveData.resetProgress();
      SaveData.load((byte) 0);
      assertEquals(2, SaveData.style);
      assertEquals(0, SaveData.streak);
      assertEquals(0, SaveData.titles);
      assertArrayEquals(SaveData.startingStats[2],
         new int[] {SaveData.stamina, SaveData.power, SaveData.reflexes, SaveData.defence});
   }
}
