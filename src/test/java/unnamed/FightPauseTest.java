/*
 * Pauses a sparring round with soft right, checks that the round clock stops and that Resume
 * restarts it, then quits through the menu's confirmation prompt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FightPauseTest {
   @Test
   public void resumeReturnsToTheFightQuittingAsksFirst() {
      Phone.app();
      SaveData.deleteSave();
      SaveData.selectStyle(1);
      final RaceScene r = SparringFightTest.startFight(1, 1);
      SparringFightTest.toRound(r);

      Phone.press(Phone.SOFT_RIGHT);
      MenuLayer menu = (MenuLayer) Phone.waitFor(MenuLayer.class);
      assertEquals(3, menu.menuType);
      int clock = r.elapsed;
      Phone.wait(300);
      assertEquals(clock, r.elapsed); // the round clock stands still
      Phone.press(Phone.FIRE); // Resume
      assertSame(r, Phone.waitFor(RaceScene.class));
      // The clock must fall below its paused value within a second, proving it runs again; state 7
      // is then expected.
      Phone.waitUntil(() -> r.elapsed < clock, 1000);
      assertEquals(7, r.sceneState);

      Phone.press(Phone.SOFT_RIGHT);
      menu = (MenuLayer) Phone.waitFor(MenuLayer.class);
      Phone.press(Phone.DOWN, 3);
      Phone.press(Phone.FIRE); // Main menu: asks first
      // The fourth entry asks for confirmation with text 143 in a popup.
      assertEquals(Strings.texts[143], SparringFightTest.field(SparringFightTest.field(menu, "popup"), "text"));
      Phone.press(Phone.SOFT_RIGHT); // No
      assertNull(SparringFightTest.field(menu, "popup"));
      assertSame(menu, Phone.scene());
      // FIRE opens the prompt again and soft left answers Yes.
      Phone.press(Phone.FIRE);
      Phone.press(Phone.SOFT_LEFT); // Yes
      Phone.waitFor(MainMenuLayer.class);
      // Quitting records no win, loss or draw.
      assertEquals(0, SaveData.losses + SaveData.draws + SaveData.wins);
   }
}
