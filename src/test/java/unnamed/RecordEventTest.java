package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordEventTest {
   @Test
   public void winsBuildTheStreakTitlesCountAndTheFourthDeletesTheSave() throws Exception {
      Phone.show(3, MainMenuLayer.class);
      SaveData.deleteSave();
      SaveData.selectVariant(1);

      // sparring (phase 1): a win by knock-out
      SaveData.phase = 1;
      SaveData.flagged = true;
      SaveData.recordEvent(2);
      assertEquals(1, SaveData.streak);
      assertEquals(1, SaveData.eventTwoCount);
      assertEquals(1, SaveData.flaggedTwoCount);
      assertTrue(SaveData.hintShown && SaveData.tipShown); // both bags may be trained
      assertFalse(SaveData.bonusUnlocked);
      // a loss and a draw are counted, the streak stays
      SaveData.flagged = false;
      SaveData.recordEvent(0);
      SaveData.recordEvent(1);
      assertEquals(1, SaveData.streak);
      assertEquals(1, SaveData.eventZeroCount);
      assertEquals(1, SaveData.eventOneCount);
      // the third win opens the title fight; all of it is saved
      SaveData.recordEvent(2);
      SaveData.recordEvent(2);
      assertTrue(SaveData.bonusUnlocked);
      SaveData.streak = 0;
      SaveData.eventTwoCount = 0;
      SaveData.load((byte) 0);
      assertEquals(3, SaveData.streak);
      assertEquals(3, SaveData.eventTwoCount);

      // title fights (phase 2): a loss leaves the titles and the way to the next
      SaveData.phase = 2;
      SaveData.recordEvent(0);
      assertEquals(0, SaveData.failures);
      assertEquals(3, SaveData.streak);
      assertTrue(SaveData.bonusUnlocked);
      // a title won: the streak starts again, the bags and the title fight close
      SaveData.recordEvent(2);
      assertEquals(1, SaveData.failures);
      assertEquals(0, SaveData.streak);
      assertFalse(SaveData.bonusUnlocked || SaveData.hintShown || SaveData.tipShown);
      // from the third title on the next title fight is open at once
      SaveData.recordEvent(2);
      SaveData.recordEvent(2);
      assertEquals(3, SaveData.failures);
      assertEquals(3, SaveData.streak);
      assertTrue(SaveData.bonusUnlocked);
      assertEquals(1, savedCareers());
      // the fourth ends the career: its save is deleted
      SaveData.recordEvent(2);
      assertEquals(4, SaveData.failures);
      assertEquals(0, savedCareers());
   }

   /** How many careers the phone holds (0 or 1). */
   static int savedCareers() throws Exception {
      RecordStore store = RecordStore.openRecordStore("ab3djlp", true);
      try {
         return store.getNumRecords();
      } finally {
         store.closeRecordStore();
      }
   }
}
