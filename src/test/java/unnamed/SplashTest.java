/*
 * Select during the logo part is ignored. Once the frame time passes 5000, select skips the intro
 * to the main menu while the frame time is still under 12000.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {
   @Test
   public void selectSkipsOnlyOnceTheIntroShowsThenTheMainMenuFollows() {
      final Scene splash = Phone.show(11, SplashLayer.class);
      Phone.press(Phone.FIRE);
      Phone.wait(300);
      assertTrue("logo part cannot be skipped", Phone.scene() == splash);
      // the intro starts 4.7 s in
      Phone.waitUntil(new Phone.Check() { public boolean ok() { return splash.frameTime > 5000; } }, 10000);
      Phone.press(Phone.FIRE);
      Phone.waitFor(MainMenuLayer.class);
      assertTrue("skipped, not played out", splash.frameTime < 12000);
   }
}
