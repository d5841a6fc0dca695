/*
 * Lets the player pick one of three boxing styles, drawing the chosen style's icon and name, four
 * stat labels and each stat as a pair of digit strips, with a boxer figure posed behind them. The
 * constructor loads image group 11 and builds the digit strips, `handleAction` moves the selection
 * or confirms it, and `refreshDigits` copies the selected style's starting stats into the strips.
 * On confirm the choice is saved and the scene switches to id 2, the training scene in
 * `App.createScene`. `FighterData` is a nested holder for one boxer's figure, move file and stats.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeSelectScreen extends Scene {

    public Renderable[] models;
    public BoxerSceneObject figure;
    /**
     * Two strips per stat row: even indices hold the tens digit, odd indices the ones digit.
     */
    public ImageStrip[] digits = new ImageStrip[8];
    /**
     * Stays within 0..2, because `handleAction` wraps it at both ends; `onPaint` depends on this
     * to get a non-null style icon.
     */
    public byte selectedIndex = 1;
    
    /**
     * Label string ids, one per stat row; row i is drawn beside the digits for column i of
     * `SaveData.startingStats`.
     */
    public static int[] statTextIds = {30, 28, 31, 29};

    public ModeSelectScreen() {
        keyPairs = PlaceholderLayer.keyPairs;
        ImageAssets.loadGroup((byte) 11);
        int y = 94;
        int wide = ImageAssets.getImage((byte) 53).getWidth();
        // Both columns are placed from the right edge using the width of image 53; for a width of
        // 10, the tens strip sits at x 216 and the ones strip at x 225.
        int xRight = 240 - (wide * 3) / 2;
        int xLeft = 240 - (wide * 5) / 2 + 1;
        for(int i = 0; i < 4; i++) {
            digits[i * 2] = new ImageStrip(ImageAssets.getImage((byte)53), xLeft, y, 12);
            digits[i * 2 + 1] = new ImageStrip(ImageAssets.getImage((byte)53), xRight, y, 12);
            y += 30;
        }
        // The strips need their first frames before the first paint, so the stats for the default
        // selection are copied now.
        refreshDigits();
    }

    public final boolean handleAction(int keyCode) {
        
        switch(keyCode) {
        
            // Key codes come from the `keyPairs` table; 3 and 4 step the selection down or up with
            // wraparound, so 0 goes to 2 and 2 goes to 0.
            case 3:
                selectedIndex--;
                if(selectedIndex == -1) {
                    selectedIndex = 2;
                }
                refreshDigits();
                return true;
                
            case 4:             
                selectedIndex++;
                if(selectedIndex == 3) {
                    selectedIndex = 0;
                }
                refreshDigits();
                return true;
            
            case 5:
            case 7:
                // Confirming resets these progress flags, stores the style in save slot 0, then
                // leaves for scene 2; the image group loaded in the constructor is released only
                // on this path.
                SaveData.speedBagHelpShown = false;
                SaveData.heavyBagHelpShown = false;
                SaveData.ended = false;
                SaveData.selectStyle(selectedIndex);
                SaveData.save((byte) 0);
                App.switchScene((byte) 2, true);
                ImageAssets.releaseGroup();
                return true;
                
            case 8:
                App.switchScene((byte) 3, true);
                return true;   
            
            default:
                // Returning false leaves any other key for the caller to handle.
                return false;
        }
    }

    public final void onPaint(Graphics g) {
        
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        paintLayers(g, models);
        g.drawImage(ImageAssets.getImage((byte) 64), 0, 0, Graphics.TOP|Graphics.LEFT);
        g.drawImage(ImageAssets.getImage((byte) 8), -25, -20, Graphics.TOP|Graphics.LEFT);
        g.drawImage(ImageAssets.getImage((byte) 66), 20, 2, 
                Graphics.TOP|Graphics.LEFT);
        Image styleIcon = null;
        int styleTextId = 0;
        switch(selectedIndex) {
            case 0:
                styleIcon = ImageAssets.getImage((byte)67);
                styleTextId = 50;            
                break;
            case 1:
                styleIcon = ImageAssets.getImage((byte)68);
                styleTextId = 51;
                break;
            case 2:
                styleIcon = ImageAssets.getImage((byte)69);
                styleTextId = 52;
                break;
        }
        // The style name is drawn right under the icon, right-aligned to the icon's right edge at
        // x 163.
        int currentStringY = 42 + styleIcon.getHeight();
        g.drawImage(styleIcon, 163, 42, Graphics.TOP|Graphics.RIGHT);
        // Images 47 and 46 flank the icon on the right and left, vertically centred on it.
        g.drawImage(ImageAssets.getImage((byte)47), 166, 
                42 + styleIcon.getHeight() / 2, Graphics.VCENTER|Graphics.LEFT);
        g.drawImage(ImageAssets.getImage((byte) 46), 163 - styleIcon.getWidth() - 3, 
                42 + styleIcon.getHeight() / 2, Graphics.VCENTER|Graphics.RIGHT);
        TextRenderer.drawStyledText(g, Strings.texts[styleTextId], 
                163, currentStringY, Graphics.TOP| Graphics.RIGHT, 
                PlaceholderLayer.menuFont, PlaceholderLayer.shadowColor, PlaceholderLayer.outlineColor);
        
        int y = 90;
        for(int i =0; i < statTextIds.length; i++) {
            g.drawImage(ImageAssets.getImage((byte) 65), 240, y, 
                    Graphics.TOP | Graphics.RIGHT);
            y += 30;
        }
        // Labels start 10 pixels above each row background and keep the same 30-pixel step, so
        // each label lines up with its row.
        int textY = 80;
        for(int i = 0; i < statTextIds.length; i++) {
            TextRenderer.drawStyledText(g, Strings.texts[statTextIds[i]], 238, textY, 
                    Graphics.TOP|Graphics.RIGHT, PlaceholderLayer.menuFont, 0xFFFFFF, 0);
            textY += 30;
        }
        for(int i = 0; i < 8; i++) {
            digits[i].paint(g);
        }
        TextRenderer.drawText(g, Strings.texts[49], Strings.texts[45]);
    }

    public final void onUpdate() {
        
        // The figure is created on the first update instead of in the constructor because it needs
        // the scene's `state` and current `frameTime`; animation 19 loops from that time.
        if(figure == null) {
            figure = new BoxerSceneObject(CarSet.boxerSet, state);
            figure.playAnimation(19, frameTime, true);
            figure.setTargetPosition(-0.3f, 1.65f, -1.76f);
            figure.setRotation(5, 0, 340.0f);
            models = new Renderable[] {
                figure
            };
        }
        figure.updateFrame(frameTime);
    }
    
    private void refreshDigits() {
        
        // Each stat is split into its tens and ones digits for values up to 99; for example, 37
        // gives frames 3 and 7.
        digits[0].frame = SaveData.startingStats[selectedIndex][0] / 10;
        digits[1].frame = SaveData.startingStats[selectedIndex][0] % 10;
        digits[2].frame = SaveData.startingStats[selectedIndex][1] / 10;
        digits[3].frame = SaveData.startingStats[selectedIndex][1] % 10;
        digits[4].frame = SaveData.startingStats[selectedIndex][2] / 10;
        digits[5].frame = SaveData.startingStats[selectedIndex][2] % 10;
        digits[6].frame = SaveData.startingStats[selectedIndex][3] / 10;
        digits[7].frame = SaveData.startingStats[selectedIndex][3] % 10;
    }

    /** A boxer: figure, move set, stats and how many punches a series has */
    public static final class FighterData {

        public String fileName, imageName;
        public CarSet carSet;
        // the figure's action table
        public String moveIndex;
        // three tiers of stamina, power, reflexes, defence; the tier follows the win streak
        public int[] stats;
        // false: the stats are percentages of the player's own
        public boolean absoluteStats;
        public int minPoints, maxPoints;

        public FighterData(String name, CarSet carSet, int[] stats, boolean absoluteStats,
                int minPoints, int maxPoints) {
            // The file and image names are the same string, and the move file is derived from it;
            // for example, "boxer" gives "/boxer.mtra".
            fileName = imageName = name;
            moveIndex = "/" + name + ".mtra";
            this.carSet = carSet;
            this.stats = stats;
            this.absoluteStats = absoluteStats;
            this.minPoints = minPoints;
            this.maxPoints = maxPoints;
        }
    }
}
