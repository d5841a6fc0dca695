package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MainMenuTest {
   @Test
   public void newGameWarnsOnlyOverASavedCareerAndExitAsksFirst() {
      Phone.app();
      SaveData.deleteSave();
      Phone.mainMenu();
      Phone.press(Phone.FIRE); // New game heads the menu without a career
      Phone.waitFor(ModeSelectScreen.class);

      // A saved career puts Continue at the head of the menu.
      SaveData.save((byte) 0);
      MainMenuLayer menu = Phone.mainMenu();
      Phone.press(Phone.DOWN); // Continue, New game, ...
      Phone.press(Phone.FIRE);
      assertSame(menu, Phone.scene());
      // The warning stays on the menu scene rather than leaving it.
      assertEquals(1, Phone.field(menu, "confirmingNewGame"));
      Phone.press(Phone.SOFT_RIGHT); // no: the warning closes
      assertEquals(0, Phone.field(menu, "confirmingNewGame"));
      // The first FIRE reopens the warning, and the second confirms it.
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE); // yes
      Phone.waitFor(ModeSelectScreen.class);

      Phone.mainMenu();
      Phone.press(Phone.UP); // wraps to Exit, the last item
      Phone.press(Phone.FIRE);
      assertEquals(1, ((MenuLayer) Phone.waitFor(MenuLayer.class)).menuType);
   }
}
