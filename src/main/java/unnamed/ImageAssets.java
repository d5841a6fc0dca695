package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// The numbered images (/0.png .. /91.png), loaded a group at a time.
public final class ImageAssets {
   private static final byte[][] groups = {
      {},
      {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32}, // fight
      {},
      {62},                                // splash
      {8, 53, 64, 65, 70},                 // stats
      {32, 42, 43, 44, 45, 46, 47},        // gym
      {8, 19, 51, 52, 53, 54, 55, 56},     // gym rounds
      {8, 19, 57, 60},                     // pause menu
      {8, 19, 57, 59},                     // exit prompt
      {8, 19, 57, 58},                     // sound prompt
      {61, 82, 83, 84},                    // main menu
      {8, 46, 47, 53, 64, 65, 66, 67, 68, 69}, // style select
      {35, 36, 37, 38},                    // title won
      {39},                                // fight won
      {41},                                // fight lost
      {40},                                // fight drawn
      {80, 81, 85, 90, 91},                // help
      {57, 85, 86, 87, 88, 89},            // sound
      {32, 33, 80, 81}                     // credits
   };

   private static final Image[] images = new Image[92];

   public static final void loadGroup(byte group) {
      releaseGroup();
      for (int i = 0; i < groups[group].length; i++)
         getImage(groups[group][i]);
   }

   // an image outside the loaded group is read from the jar when asked for
   public static final Image getImage(byte id) {
      if (images[id] == null) {
         try {
            images[id] = Image.createImage(new StringBuffer().append('/').append(id).append(".png").toString());
         } catch (IOException e) {
            images[id] = Image.createImage(1, 1);
         }
      }
      return images[id];
   }

   public static final void releaseGroup() {
      for (int i = 0; i < images.length; i++)
         images[i] = null;
   }
}
