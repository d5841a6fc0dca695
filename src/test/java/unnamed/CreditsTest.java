/*
 * Drives the credits from the main menu: they scroll unaided, soft left pauses and resumes, the
 * keys still move them while paused, and soft right returns to the same menu instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymevia.aliboxing3d.App;

import org.junit.Test;

public class CreditsTest {
   @Test
   public void scrollByThemselvesWithTheVersionPauseScrollToTheEndAndBack() {
      Phone.app();
      SaveData.deleteSave();
      MainMenuLayer menu = Phone.mainMenu();
      Phone.press(Phone.DOWN, 3); // New game, Sound, Help, Credits
      Phone.press(Phone.FIRE);
      final CreditsLayer credits = (CreditsLayer) Phone.waitFor(CreditsLayer.class);
      String text = ScrollTextTest.lines(credits.versionText);
      // The version line must match the MIDlet-Version property and end with a line break.
      assertTrue(text, text.indexOf("Version " + App.instance.getAppProperty("MIDlet-Version") + "\n") >= 0);

      final float start = credits.scrollOffset;
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return credits.scrollOffset > start + 5; } }, 2000);
      Phone.press(Phone.SOFT_LEFT);
      assertFalse(credits.scrolling);
      float paused = credits.scrollOffset;
      Phone.wait(300);
      // Zero tolerance: while paused the offset must not move at all in 300 ms.
      assertEquals(paused, credits.scrollOffset, 0f);
      Phone.hold(Phone.DOWN, new Phone.Check() { public boolean ok() { return credits.scrollOffset > start + 40; } }, 3000);
      Phone.press(Phone.SOFT_LEFT);
      assertTrue(credits.scrolling);
      // Holding down until canScroll turns false reaches the roll's end; 15 seconds is the limit.
      Phone.hold(Phone.DOWN, new Phone.Check() { public boolean ok() { return !credits.canScroll; } }, 15000);
      final float end = credits.scrollOffset; // the roll's end, past the view's top
      // Up must move the offset back by more than 20 from that end.
      Phone.hold(Phone.UP, new Phone.Check() { public boolean ok() { return credits.scrollOffset < end - 20; } }, 3000);
      Phone.press(Phone.SOFT_RIGHT);
      assertSame(menu, Phone.waitFor(MainMenuLayer.class));
   }
}
