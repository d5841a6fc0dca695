/*
 * Opens help from the main menu with no save and steps from the controls page to a page of
 * scrolling text. It scrolls that page down and back to its top, then backs out page by page to
 * the same main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
   @Test
   public void controlsPageThenScrollingTextThenBack() {
      Phone.app();
      SaveData.deleteSave();
      MainMenuLayer menu = Phone.mainMenu();
      Phone.press(Phone.DOWN, 2); // New game, Sound, Help
      Phone.press(Phone.FIRE);
      final HelpLayer help = (HelpLayer) Phone.waitFor(HelpLayer.class);
      assertEquals(1, help.page);
      // Down must leave the page as it is, so page 1 is still current when select moves on.
      Phone.press(Phone.DOWN); // the controls page does not scroll
      Phone.press(Phone.FIRE);
      assertEquals(2, help.page);
      // -3 is where the text rests at its top, and the check after scrolling up expects it again.
      assertEquals(-3f, help.scrollOffset, 0f);
      assertTrue(help.canScrollDown);
      Phone.hold(Phone.DOWN, new Phone.Check() { public boolean ok() { return help.scrollOffset > 20; } }, 3000);
      Phone.hold(Phone.UP, new Phone.Check() { public boolean ok() { return !help.canScrollUp; } }, 3000);
      assertEquals(-3f, help.scrollOffset, 0f);
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(1, help.page);
      Phone.press(Phone.SOFT_RIGHT);
      assertSame(menu, Phone.waitFor(MainMenuLayer.class));
   }
}
