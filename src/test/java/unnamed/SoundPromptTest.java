/*
 * Answers the sound question. Select on the first choice sets volume 1 and saves it, so a reload
 * brings 1 back after the volume was changed to 3. The second choice sets 0, and both answers lead
 * to the splash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundPromptTest {
   @Test
   public void yesTurnsSoundOnAndSavesItNoTurnsItOff() {
      Phone.show(8, MenuLayer.class);
      SoundManager.setVolume((byte) 0);
      SaveData.save((byte) 1);
      Phone.press(Phone.FIRE);
      Phone.waitFor(SplashLayer.class);
      assertEquals(1, SoundManager.getVolume());
      SoundManager.setVolume((byte) 3);
      SaveData.load((byte) 1);
      assertEquals(1, SoundManager.getVolume());

      Phone.show(8, MenuLayer.class);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.waitFor(SplashLayer.class);
      assertEquals(0, SoundManager.getVolume());
   }
}
