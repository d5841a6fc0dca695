package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordResultTest {
   @Test
   public void winsBuildTheStreakTitlesCountAndTheFourthDeletesTheSave() throws Exception {
      Phone.show(3, MainMenuLayer.class);
      // Starting from no save means every counter below begins at zero and the store holds no
      // career before the first result.
      SaveData.deleteSave();
      SaveData.selectStyle(1);

      // sparring (phase 1): a win by knock-out
      SaveData.gymPage = 1;
      SaveData.knockout = true;
      // The result code: 0 a loss, 1 a draw, 2 a win.
      SaveData.recordResult(2);
      assertEquals(1, SaveData.streak);
      assertEquals(1, SaveData.wins);
      assertEquals(1, SaveData.koWins);
      assertTrue(SaveData.hintShown && SaveData.tipShown); // both bags may be trained
      assertFalse(SaveData.titleFightOpen);
      // a loss and a draw are counted, the streak stays
      SaveData.knockout = false;
      SaveData.recordResult(0);
      SaveData.recordResult(1);
      assertEquals(1, SaveData.streak);
      assertEquals(1, SaveData.losses);
      assertEquals(1, SaveData.draws);
      // the third win opens the title fight; all of it is saved
      SaveData.recordResult(2);
      SaveData.recordResult(2);
      assertTrue(SaveData.titleFightOpen);
      // Cleared in memory, so the load below can only give back what the results saved.
      SaveData.streak = 0;
      SaveData.wins = 0;
      SaveData.load((byte) 0);
      assertEquals(3, SaveData.streak);
      assertEquals(3, SaveData.wins);

      // title fights (phase 2): a loss leaves the titles and the way to the next
      SaveData.gymPage = 2;
      SaveData.recordResult(0);
      assertEquals(0, SaveData.titles);
      assertEquals(3, SaveData.streak);
      assertTrue(SaveData.titleFightOpen);
      // a title won: the streak starts again, the bags and the title fight close
      SaveData.recordResult(2);
      assertEquals(1, SaveData.titles);
      assertEquals(0, SaveData.streak);
      assertFalse(SaveData.titleFightOpen || SaveData.hintShown || SaveData.tipShown);
      // from the third title on the next title fight is open at once
      SaveData.recordResult(2);
      SaveData.recordResult(2);
      assertEquals(3, SaveData.titles);
      assertEquals(3, SaveData.streak);
      assertTrue(SaveData.titleFightOpen);
      // While the career runs, the store holds its one record.
      assertEquals(1, savedCareers());
      // the fourth ends the career: its save is deleted
      SaveData.recordResult(2);
      assertEquals(4, SaveData.titles);
      assertEquals(0, savedCareers());
   }

   /** How many careers the phone holds (0 or 1). */
   static int savedCareers() throws Exception {
      // The name must be the game's own store; opened with create set, a missing store comes back
      // empty, so 0 means no career.
      RecordStore store = RecordStore.openRecordStore("ab3djlp", true);
      try {
         return store.getNumRecords();
      } finally {
         // An open store stays open until it is closed as often as it was opened.
         store.closeRecordStore();
      }
   }
}
