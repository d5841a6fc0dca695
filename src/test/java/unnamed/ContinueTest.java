/*
 * Saves a career with distinct stat values, clears progress in memory, then checks that Continue
 * on the main menu opens the gym with every value restored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void aSavedCareerComesBackAfterARestart() {
      Phone.app();
      SaveData.selectStyle(2);
      SaveData.stamina = 61;
      SaveData.power = 72;
      SaveData.reflexes = 83;
      SaveData.defence = 94;
      SaveData.streak = 2;
      SaveData.titles = 1;
      SaveData.save((byte) 0);
      SaveData.resetProgress(); // the phone was switched off

      Phone.mainMenu();
      Phone.press(Phone.FIRE); // Continue heads the menu
      Phone.waitFor(TrainingScene.class);
      // Expected order: style, stamina, power, reflexes, defence, streak, titles, matching the
      // values set above.
      assertArrayEquals(new int[] {2, 61, 72, 83, 94, 2, 1}, new int[] {SaveData.style, SaveData.stamina,
         SaveData.power, SaveData.reflexes, SaveData.defence, SaveData.streak, SaveData.titles});
   }
}
