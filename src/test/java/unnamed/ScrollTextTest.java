/*
 * Checks how ScrollText wraps text by drawing it into a Graphics stub that records each string as
 * one line. The width allows two numbers a line but not three. The cases cover plain wrapping, a
 * word wider than the box, and given newlines that include an empty line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScrollTextTest {
   /** The lines a ScrollText draws, each ended by a newline. */
   static String lines(ScrollText text) {
      final StringBuffer out = new StringBuffer();
      text.drawLines(new Graphics() {
         public void setColor(int c) {}
         public void setFont(Font f) {}
         // A clip this tall covers every line the text could place.
         public int getClipY() { return -100000; }
         public int getClipHeight() { return 200000; }
         public void drawString(String s, int x, int y, int anchor) { out.append(s).append('\n'); }
      });
      return out.toString();
   }

   @Test
   public void wrapsAtSpacesAndNewlinesKeepsLongWordsWholeAndMakesRoomForTheScrollbar() {
      Phone.app();
      Font font = PlaceholderLayer.font;
      int two = font.stringWidth("12 34") + 5; // two numbers a line, not three
      String[][] cases = {
         {"12 34 56 78 90", "12 34\n56 78\n90\n"},
         {"12 1234567890 34", "12\n1234567890\n34\n"},
         {"12 34 56\n78\n\n90", "12 34\n56\n78\n\n90\n"},
      };
      for (int i = 0; i < cases.length; i++) {
         ScrollText text = new ScrollText(0, 0, two, 100, cases[i][0], font, 0);
         assertEquals(cases[i][0], cases[i][1], lines(text));
         // split with limit -1 keeps the trailing empty piece after the last newline, hence the
         // minus one; the content height counted in font lines must match.
         assertEquals(cases[i][1].split("\n", -1).length - 1, text.contentHeight / font.getHeight());
      }
      // Two spare pixels still keep 12 34 on one line, so any narrowing of more than two must
      // split it.
      ScrollText text = new ScrollText(0, 0, two + 2, 100, "12 34", font, 0);
      assertEquals("12 34\n", lines(text));
      text.setScrollbarVisible(true); // 3 pixels narrower
      assertEquals("12\n34\n", lines(text));
   }
}
