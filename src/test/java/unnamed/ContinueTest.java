package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void aSavedCareerComesBackAfterARestart() {
      Phone.app();
      SaveData.selectVariant(2);
      SaveData.statA = 61;
      SaveData.statB = 72;
      SaveData.statC = 83;
      SaveData.statD = 94;
      SaveData.streak = 2;
      SaveData.failures = 1;
      SaveData.save((byte) 0);
      SaveData.resetProgress(); // the phone was switched off

      Phone.mainMenu();
      Phone.press(Phone.FIRE); // Continue heads the menu
      Phone.waitFor(TrainingScene.class);
      assertArrayEquals(new int[] {2, 61, 72, 83, 94, 2, 1}, new int[] {SaveData.variant, SaveData.statA,
         SaveData.statB, SaveData.statC, SaveData.statD, SaveData.streak, SaveData.failures});
   }
}
