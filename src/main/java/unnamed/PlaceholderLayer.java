package unnamed;

import javax.microedition.lcdui.Font;

public final class PlaceholderLayer extends LayerBase {
   // screen titles and headings
   public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   // menu items, button labels and soft keys
   public static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   // popups, credits and the stats counts
   public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   // help text, sound level and the score table
   public static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   // help page descriptions
   public static final Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   // score table legends and the gym's result box
   public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   public static final int color = 0xFCCE06;
   public static final int shadowColor = 0x000000;
   public static final int outlineColor = 0xFFFFFF;
   public static final int labelColor = 0x8A2520;
   public static final int labelHighlight = 0xFFFFFF;

   // key code -> action pairs, shared by every scene
   public static final int[] keyPairs = {
      -1, 1, 50, 1,      // up
      -2, 2, 56, 2,      // down
      -3, 3, 52, 3,      // left
      -4, 4, 54, 4,      // right
      -5, 5, -5, 6,      // fire: select, and block in the ring
      53, 6,             // centre
      -6, 7, -7, 8,      // soft keys
      49, 9, 51, 10, 55, 11, 57, 12
   };
}
