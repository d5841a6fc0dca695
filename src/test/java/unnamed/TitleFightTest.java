package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleFightTest {
   @Test
   public void winningTheFourthTitleEndsTheCareerWithTheCredits() throws Exception {
      Phone.app();
      SaveData.deleteSave();
      SaveData.selectStyle(1);
      SaveData.titles = 3; // three titles won
      SaveData.streak = 3;
      SaveData.titleFightOpen = true;
      // Saved first, so the store holds one career for the win to delete.
      SaveData.save((byte) 0);
      // Title phase, fight 3: level 3 * 4 + 3 = 15.
      final RaceScene r = SparringFightTest.startFight(2, 3);

      // the intro: the crowd's lights and flashes, the announcer's lines for the world title
      Phone.waitUntil(() -> r.scanText != null, 3000);
      assertTrue(r.stompFX.visible);
      assertEquals(Strings.texts[116], SparringFightTest.field(r.scanText, "text"));
      Phone.waitUntil(() -> r.flashBase.visible, 3000);
      Phone.press(Phone.FIRE); // skips the announcer
      Phone.waitUntil(() -> r.subState == 10, 2000);
      // Skipping the announcer also drops the crowd effect.
      assertNull(r.stompFX);
      SparringFightTest.toRound(r);

      // the win makes the fourth title: the champion's screen, and the career's save is gone
      SparringFightTest.knockOut(r);
      assertEquals(4, SaveData.titles);
      assertNotNull(SparringFightTest.field(r, "championOverlay"));
      assertEquals(0, RecordResultTest.savedCareers());

      Phone.press(Phone.FIRE);
      Phone.waitFor(CreditsLayer.class);
      Phone.press(Phone.SOFT_RIGHT);
      MainMenuLayer menu = (MainMenuLayer) Phone.waitFor(MainMenuLayer.class);
      // The first menu entry is not the one with text 34.
      assertFalse(((int[]) SparringFightTest.field(menu, "menuItems"))[0] == 34); // no "Continue"
   }
}
