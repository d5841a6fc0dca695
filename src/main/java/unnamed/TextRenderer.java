package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text drawing shared by every screen.
public final class TextRenderer {
   // text with a one pixel shadow below right
   public static final void drawStyledText(Graphics g, String s, int x, int y, int anchor, Font font, int color, int shadowColor) {
      g.setFont(font);
      g.setColor(shadowColor);
      g.drawString(s, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(s, x, y, anchor);
   }

   // white text centred on (x, y)
   public static final void drawText(Graphics g, String s, int x, int y) {
      Font font = PlaceholderLayer.menuFont;
      drawStyledText(g, s, x, y - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, font, 0xFFFFFF, 0);
   }

   // soft key labels in the bottom corners; either may be null
   public static final void drawText(Graphics g, String left, String right) {
      Font font = PlaceholderLayer.menuFont;
      if (left != null)
         drawStyledText(g, left, 2, 319, Graphics.BOTTOM | Graphics.LEFT, font, 0xFFFFFF, 0);
      if (right != null)
         drawStyledText(g, right, 238, 319, Graphics.BOTTOM | Graphics.RIGHT, font, 0xFFFFFF, 0);
   }

   // a text box in a framed panel
   public static final void drawScrollText(Graphics g, ScrollText text) {
      int top = text.getTextTop() - 4;
      int height = text.contentHeight + 8;
      g.setColor(0x310D0A);
      g.fillRoundRect(1, top, 238, height, 8, 8);
      g.setColor(0x8A2520);
      g.drawRoundRect(1, top, 237, height - 1, 8, 8);
      text.drawLines(g);
   }

   // splits a label into the given number of lines: at '\n' first, then at the
   // space nearest the middle of the longest line
   public static final String[] wrap(String text, int lines) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      while ((end = text.indexOf('\n', start)) != -1) {
         parts.addElement(text.substring(start, end));
         start = end + 1;
      }
      parts.addElement(text.substring(start));

      while (parts.size() < lines) {
         int longest = 0;
         for (int i = 1; i < parts.size(); i++) {
            if (((String) parts.elementAt(i)).length() > ((String) parts.elementAt(longest)).length())
               longest = i;
         }
         String s = (String) parts.elementAt(longest);
         int mid = s.length() / 2;
         int before = s.lastIndexOf(' ', mid);
         int after = s.indexOf(' ', mid);
         int cut = before == -1 || (after != -1 && after - mid < mid - before) ? after : before;
         if (cut == -1)
            break;
         parts.setElementAt(s.substring(0, cut), longest);
         parts.insertElementAt(s.substring(cut + 1), longest + 1);
      }

      String[] result = new String[lines];
      for (int i = 0; i < lines; i++)
         result[i] = i < parts.size() ? (String) parts.elementAt(i) : "";
      for (int i = lines; i < parts.size(); i++)
         result[lines - 1] = new StringBuffer().append(result[lines - 1]).append(' ').append(parts.elementAt(i)).toString();
      return result;
   }

   // an image of the text on a plain background
   public static final Image createImage(String text, int bgColor) {
      Font font = PlaceholderLayer.titleFont;
      Image image = Image.createImage(font.stringWidth(text) + 2, font.getHeight() + 1);
      Graphics g = image.getGraphics();
      g.setColor(bgColor);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      drawStyledText(g, text, 0, 0, Graphics.TOP | Graphics.LEFT, font, 0xFFFFFF, 0);
      return image;
   }

   // a number drawn with the digit frames of a strip, from the strip's position, step pixels apart
   public static final void drawDigits(Graphics g, int value, ImageStrip strip, int step) {
      String digits = String.valueOf(value);
      for (int i = 0; i < digits.length(); i++) {
         strip.frame = digits.charAt(i) - '0';
         strip.paint(g);
         strip.x += step;
      }
   }
}
