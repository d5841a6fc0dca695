package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cymevia.aliboxing3d.App;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Closing the MIDlet ends the game for its JVM: the build runs this class in a JVM of its own. */
public class ExitTest {
   @Test
   public void noReturnsToTheMenuYesClosesTheMidlet() {
      Phone.app();
      SaveData.deleteSave();
      MainMenuLayer menu = Phone.mainMenu();
      // Up from the first item wraps to Exit, the last.
      Phone.press(Phone.UP); // Exit
      Phone.press(Phone.FIRE);
      // menuType 1 is the exit confirmation.
      assertEquals(1, ((MenuLayer) Phone.waitFor(MenuLayer.class)).menuType);
      // No is the first choice.
      Phone.press(Phone.FIRE); // No
      assertSame(menu, Phone.waitFor(MainMenuLayer.class));
      // The MIDlet keeps running after No.
      assertNotNull(MIDletBridge.getMIDletContext(App.instance));

      Phone.press(Phone.FIRE);
      Phone.waitFor(MenuLayer.class);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE); // Yes
      // After Yes the MIDlet has no context left.
      assertNull(MIDletBridge.getMIDletContext(App.instance));
   }
}
