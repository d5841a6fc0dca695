package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical menu screen with a cursor and a list of text items.
 *
 * <p>If a confirmation popup is open, the menu shows the popup text
 * instead of its items and only reacts to confirm and cancel.
 * Otherwise, it draws the menu rows and moves the selection with
 * the previous/next actions.</p>
 */
public final class MenuLayer extends Scene {
    /**
     * Menu types:
     *     0 = sound prompt
     *     1 = exit confirmation
     *     2 = menu
     *     3 = menu whose fourth item asks for confirmation
     */
    public byte menuType;
    public int selected, itemCount;
    public Image background, topImage, selectedImage, cursorImage;
    public int cursorOffset, firstItemY, itemX, topImageY, backgroundX, backgroundY,
        highlightX, highlightY;
    public int[] itemLabels;
    private ScrollText popup = null;
    /**
     * @param menuType menu types:
     *     0 = sound prompt
     *     1 = exit confirmation
     *     2 = menu
     *     3 = menu whose fourth item asks for confirmation
     */
    public MenuLayer(byte menuType) {
        keyPairs = PlaceholderLayer.keyPairs;
        this.menuType = menuType;
        // menuType must be 0 to 3, because other values leave itemLabels null for the count below.
        switch (menuType) {
        case 0: { // Sound prompt
            ImageAssets.loadGroup((byte)9);
            selectedImage = ImageAssets.getImage((byte)58);
            break;
        }
        case 1: { // Exit confirmation
            ImageAssets.loadGroup((byte)8);
            selectedImage = ImageAssets.getImage((byte)59);
            break;
        }
        case 2:
        case 3: { // Menu
            ImageAssets.loadGroup((byte)7);
            selectedImage = ImageAssets.getImage((byte)60);
            break;
        }
        }
        // These three images are the same for every type and are fetched before the group is
        // released.
        background = ImageAssets.getImage((byte)8);
        topImage = ImageAssets.getImage((byte)19);
        cursorImage = ImageAssets.getImage((byte)57);
        ImageAssets.releaseGroup();
        selected = 0;
        switch (menuType) {
        case 0: { // Sound prompt
            itemX = 169;
            firstItemY = 180;
            topImageY = 153;
            backgroundX = 0;
            backgroundY = 80;
            highlightX = 54;
            highlightY = 147;
            itemLabels = new int[] {39, 40};
            break;
        }
        case 1: { // Exit confirmation
            itemX = 169;
            firstItemY = 180;
            topImageY = 153;
            backgroundX = 0;
            backgroundY = 80;
            highlightX = 109;
            highlightY = 147;
            // These are the same two texts as the sound prompt, swapped. Here index 0 returns to
            // the previous scene and index 1 exits.
            itemLabels = new int[] {40, 39};
            break;
        }
        case 2:
        case 3: { // Menu
            itemX = 128;
            firstItemY = 123;
            topImageY = 91;
            backgroundX = 65;
            backgroundY = 32;
            highlightX = 117;
            highlightY = 92;
            itemLabels = new int[] {41, 37, 35, 42, 38};
            break;
        }
        }
        itemCount = itemLabels.length;
        // The row pitch is 5/4 of the font height, so a 16 px font gives 20 px rows.
        cursorOffset = PlaceholderLayer.menuFont.getHeight() * 5 / 4;
    }

    @Override
    public final void onPaint(Graphics g) {
        // Clear background
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // While a popup is open it replaces the whole menu, with texts 39 and 40 as the softkey
        // labels.
        if (this.popup != null) {
            TextRenderer.drawScrollText(g, this.popup);
            TextRenderer.drawText(g, Strings.texts[39], Strings.texts[40]);
            return;
        }

        g.drawImage(topImage, 0, topImageY, Graphics.TOP | Graphics.LEFT);

        // Draw menu background image
        g.drawImage(background, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT);

        g.drawImage(selectedImage, highlightX, highlightY, Graphics.TOP | Graphics.LEFT);

        // Draw selection cursor icon pointing at the currently selected item
        g.drawImage(cursorImage, itemX - cursorImage.getWidth() * 6 / 5, firstItemY + selected * cursorOffset + PlaceholderLayer.menuFont.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

        // Draw the menu item labels
        for (int i = 0; i < itemCount; ++i) {
             TextRenderer.drawStyledText(g, Strings.texts[itemLabels[i]], itemX, firstItemY + i * cursorOffset, Graphics.TOP | Graphics.LEFT, PlaceholderLayer.menuFont, 16777215, 0);
        }

        // Draw softkey hints
        TextRenderer.drawText(g, Strings.texts[46], null);
    }

    @Override
    public final boolean handleAction(int key) {
        // With a popup open, 7 confirms and 8 closes it. Other keys are left unhandled and never
        // move the selection.
        if(this.popup != null) {
            if(key == 7) {
                App.clearSceneStack();
                App.switchScene((byte) 3, true);
                return true;
            }
            if(key == 8) {
                this.popup = null;
                return true;
            }
            return false;
        }
        switch (key) {
        case 1: // previous item
            // The selection wraps around at both ends.
            selected = selected == 0 ? itemCount - 1 : selected - 1;
            return true;
        case 2: // next item
            selected = selected == itemCount - 1 ? 0 : selected + 1;
            return true;
        case 5:
        case 7: // select
            return activateSelected();
        }
        return false;
    }

    /**
     * Performs the action of the selected item for this menu type.
     * In the sound prompt, choosing the first item turns the volume
     * back on at level 1 if it was off.
     */
    public final boolean activateSelected() {
        // Every path returns false, so handleAction reports keys 5 and 7 as unhandled even after
        // acting.
        switch (menuType) {
        case 0: { // Sound prompt
            // The first item raises the volume only when it is 0 after save 1 is loaded. A nonzero
            // volume is left unchanged and not saved again.
            if(selected == 0) {
                SaveData.load((byte) 1);
                if(SoundManager.getVolume() == 0) {
                    SoundManager.setVolume((byte) 1);
                    SaveData.save((byte) 1);
                }
            } else {
                SoundManager.setVolume((byte) 0);
                SaveData.save((byte) 1);
            }
            App.switchScene((byte) 11, false);
            break;
        }
        case 1: // Exit confirmation
            if(selected == 0) {
                App.popScene();
            } else {
                App.exitApp();
            }
            break;
        case 2: { // Menu
            switch (selected) {
            case 0:
                App.popScene();
                break;
            case 1:
                App.pushSceneBrief((byte) 6);
                break;
            case 2:
                App.pushSceneBrief((byte) 4);
                break;
            case 3:
                // In type 2 the fourth item leaves at once, while type 3 asks first through the
                // popup.
                App.clearSceneStack();
                App.switchScene((byte) 3, true);
                break;
            case 4:
                App.pushSceneBrief((byte) 7);
                break;
            }
            break;
        }
        case 3: { // Menu with confirmation popup
            switch (selected) {
            case 0:
                App.popScene();
                break;
            case 1:
                App.pushSceneBrief((byte) 6);
                break;
            case 2:
                App.pushSceneBrief((byte) 4);
                break;
            case 3:
                // The popup text depends on whether a fight result is saved. The popup is centred
                // vertically, so content 100 px high gives y = 110.
                this.popup = new ScrollText(0, 0, 232, 0, Strings.texts[SaveData.hasFightResult() ? 144 : 143], PlaceholderLayer.font, 16777215);
                this.popup.setPosition(4, (320 - popup.contentHeight) / 2);
                break;
            case 4:
                App.pushSceneBrief((byte) 7);
                break;
            }
            break;
        }
        }
        return false;
    }
}
