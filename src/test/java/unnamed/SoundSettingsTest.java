/*
 * Uses the main menu's sound entry: right steps the volume up through 0 to 3 and wraps, left steps
 * it down, and back returns to the same menu with the level saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundSettingsTest {
   @Test
   public void leftRightCycleTheLevelsBackKeepsAndSavesIt() {
      Phone.app();
      SaveData.deleteSave();
      SoundManager.setVolume((byte) 1);
      MainMenuLayer menu = Phone.mainMenu();
      Phone.press(Phone.DOWN); // New game, Sound, ...
      Phone.press(Phone.FIRE);
      MainMenuLayer2 sound = (MainMenuLayer2) Phone.waitFor(MainMenuLayer2.class);
      // Starting at 1, right presses give 2 and 3, then wrap to 0 and 1.
      int[] rights = {2, 3, 0, 1};
      for (int i = 0; i < rights.length; i++) {
         Phone.press(Phone.RIGHT);
         assertEquals(rights[i], SoundManager.getVolume());
      }
      Phone.press(Phone.LEFT);
      Phone.press(Phone.LEFT); // 1 -> 0 -> High
      assertEquals(3, SoundManager.getVolume());
      Phone.press(Phone.LEFT);
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(menu, Phone.waitFor(MainMenuLayer.class));
      // The third left took 3 to 2, and the reload below shows back saved it.
      assertEquals(2, SoundManager.getVolume());
      SoundManager.setVolume((byte) 0);
      SaveData.load((byte) 1);
      assertEquals(2, SoundManager.getVolume());
   }
}
