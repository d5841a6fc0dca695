/*
 * Checks string loading: a test file gives one text per line, and loading a missing file throws
 * and leaves the current texts in place. The second test puts a forced locale that has no file
 * into the emulator's descriptor attributes, reached by reflection. It expects loadLocale to fall
 * back to English with a new array holding the same texts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import com.cymevia.aliboxing3d.App;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class StringsTest {
   @Test
   public void loadReadsOneTextALineAndAMissingFileThrowsKeepingTheTexts() throws IOException {
      // the game's screens don't paint while they have the test's texts
      synchronized (Phone.app().canvas) {
         // Strings.texts is static and shared with the running game, so it is kept here and
         // restored in finally.
         String[] game = Strings.texts;
         String[] expected = {"Caf\u00e9", "two\nlines", "", "last"};
         try {
            Strings.load("/strings-test.lng"); // UTF-8, CR LF ends, last line unended
            assertArrayEquals(expected, Strings.texts);
            try {
               Strings.load("/xx.lng");
               fail();
            } catch (IOException e) {
            }
            assertArrayEquals(expected, Strings.texts);
         } finally {
            Strings.texts = game;
         }
      }
   }

   @Test
   public void aMissingForcedLocaleFallsBackToEnglish() throws Exception {
      Phone.app();
      Field f = Common.class.getDeclaredField("jad");
      f.setAccessible(true);
      Attributes jad = ((Manifest) f.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
      String[] game = Strings.texts;
      jad.putValue("Force-Locale", "xx");
      try {
         assertEquals("xx", App.instance.getAppProperty("Force-Locale"));
         // The locale is cleared so the check below sees loadLocale set it to en.
         Strings.locale = null;
         App.instance.loadLocale();
         assertEquals("en", Strings.locale);
         assertNotSame(game, Strings.texts);
         assertArrayEquals(game, Strings.texts);
      } finally {
         // The attribute is removed so later tests in the same JVM see no forced locale.
         jad.remove(new Attributes.Name("Force-Locale"));
      }
   }
}
