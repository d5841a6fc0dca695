/*
 * Runs the main menu scene. The constructor loads the save slot, picks the item list, places a 3D
 * boxer model from the roster, and prebuilds a full-screen background and one menu-row background.
 * handleAction moves the selection and dispatches choices to other scenes or to one of two modal
 * text popups. onPaint draws either the popup or the menu, and sets ready after the first menu
 * paint so input is ignored until then. onUpdate starts the menu music after an idle delay and
 * cycles the boxer between an idle loop and random moves.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuLayer extends Scene {
    public static String playerName;
    public static String playerTag;
    public static String siteUrl;
    public static String friendNameA;
    public static String friendNameB;
    public static String friendNameC;
    public static String friendScoreA;
    public static String friendScoreB;
    public static String friendScoreC;
    private byte phase;
    private boolean phaseStarted;
    private int phaseTimer;

    private boolean confirmingNewGame;

    private boolean showingDetails;

    private ScrollText popup;

    private int selectedIndex;

    /**
     * Menu entries are indices into Strings.texts, used both as labels and as the action keys in
     * handleAction. The list with item 34 is used only when a saved game exists.
     */
    private static final int[] defaultMenu = new int[] { 34, 33, 35, 37, 36, 38 };

    private static final int[] menuBasic = new int[] { 33, 35, 37, 36, 38 };

    private static final int[] menuWithSave = defaultMenu;

    private static final int[] menuWithoutSave = menuBasic;

    private int[] menuItems;

    private int menuCount;

    private Renderable[] layerObjects;

    private BoxerSceneObject fighterObject;

    private Image background;

    private Image menuItemBackground;

    public boolean ready;

    /**
     * Chooses between the two boxer move animations during the idle cycle.
     */
    private Random random;

    /**
     * Time of the last resume. onUpdate starts the music 2000 ms after it, then sets it back to 0
     * so this happens once.
     */
    public long idleStartTime;

    public MainMenuLayer() {
        phase = 1;
        confirmingNewGame = false;
        showingDetails = false;
        menuItems = null;
        ready = false;
        random = new Random();
        idleStartTime = 0L;
        super.keyPairs = PlaceholderLayer.keyPairs;
        App.instance.getAppProperty("Friend-Text");
        App.instance.getAppProperty("SiteURL");
        SaveData.load((byte) 0);
        menuItems = SaveData.hasSavedGame() ? menuWithSave : menuWithoutSave;
        menuCount = menuItems.length;
        SaveData.gymPage = 0;
        SaveData.previousGymPage = 0;
        // The model is built from the last roster entry and placed at a fixed position in front of
        // the camera.
        ModeSelectScreen.FighterData fighter = FighterRoster.fighters[FighterRoster.fighters.length - 1];
        fighterObject = new BoxerSceneObject(fighter, state);
        fighterObject.setTargetPosition(0.2F, 1.6F, -1.4F);
        layerObjects = new Renderable[] { fighterObject };
        ImageAssets.loadGroup((byte) 10);
        Image title = ImageAssets.getImage((byte) 61);
        Image itemLeft = ImageAssets.getImage((byte) 82);
        Image itemMiddle = ImageAssets.getImage((byte) 83);
        Image itemRight = ImageAssets.getImage((byte) 84);
        background = Image.createImage(240, 320);
        Graphics bg = background.getGraphics();
        // The header height is the title height plus an 8-pixel top margin. The title is centred
        // at x = 120, the middle of the 240-pixel screen.
        int headerHeight = 8 + title.getHeight();
        bg.setColor(0);
        bg.fillRect(0, 0, 240, headerHeight);
        bg.drawImage(title, 120, 8, Graphics.TOP | Graphics.HCENTER);
        // vertical gradient below the title, from black to dark red
        for (int row = headerHeight; row < 320; row++) {
            byte red = (byte) ((row - headerHeight) * 56 / (320 - headerHeight));
            byte green = (byte) ((row - headerHeight) * 0 / (320 - headerHeight));
            bg.setColor((byte) ((row - headerHeight) * 1 / (320 - headerHeight)) | green << 8 | red << 16);
            bg.drawLine(0, row, 240, row);
        }
        // Builds a 76-pixel-wide row background. The left cap goes at 0, middle tiles repeat while
        // they start at or before the right cap's start, and the right cap is anchored to x = 76,
        // so it covers any middle tile that overruns.
        menuItemBackground = Image.createImage(76, ImageAssets.getImage((byte) 83).getHeight());
        Graphics item = menuItemBackground.getGraphics();
        item.drawImage(itemLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
        int leftWidth = itemLeft.getWidth();
        int middleEnd = 76 - itemRight.getWidth();
        int middleWidth = itemMiddle.getWidth();
        for (int x = leftWidth; x <= middleEnd; x += middleWidth) {
            item.drawImage(itemMiddle, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        item.drawImage(itemRight, 76, 0, Graphics.TOP | Graphics.RIGHT);
        // The asset group can be released here because the title and row pieces have already been
        // copied into the two prebuilt images.
        ImageAssets.releaseGroup();
    }

    public final void resume() {
        int step = 0;
        try {
            idleStartTime = System.currentTimeMillis();
            // step is reported with any error, showing whether the failure came before or inside
            // super.resume().
            step = 4;
            super.resume();
        } catch (Throwable e) {
            App.printErrors(new String[] {
                    "MainMenuLayer.resume()",
                    "" + step
            }, e);
        }
    }

    public final boolean handleAction(int action) {
        if (!ready) {
            return false;
        }
        // While the new-game confirmation is shown, actions 5 and 7 start a new game in scene 12
        // and action 8 closes the prompt. All other actions fall through as unhandled.
        if (confirmingNewGame) {
            switch (action) {
                case 7:
                case 5:
                    App.switchScene((byte) 12, true);
                    return true;
                case 8:
                    confirmingNewGame = false;
                    return true;
            }
            return false;
        }
        if (showingDetails) {
            switch (action) {
                case 7:
                case 5:
                case 8:
                    showingDetails = false;
                    return true;
            }
            return false;
        }
        switch (action) {
            // Selection wraps at both ends. With 6 items, action 1 at index 0 moves to 5, and
            // action 2 at index 5 moves to 0.
            case 1:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = menuCount - 1;
                }
                break;
            case 2:
                ++selectedIndex;
                if (selectedIndex >= menuCount) {
                    selectedIndex = 0;
                }
                break;
            case 5:
            case 7:
                String detailText;
                switch (menuItems[selectedIndex]) {
                    case 33:
                        // Starting a new game over an existing save first asks for confirmation.
                        // Without a save, scene 12 opens straight away.
                        if (SaveData.hasSavedGame()) {
                            confirmingNewGame = true;
                            popup = new ScrollText(0, 0, 232, 0, Strings.texts[43], PlaceholderLayer.font, 0xFFFFFF);
                            // The popup is 232 wide at x = 4, leaving 4-pixel margins on both
                            // sides. It is centred vertically from its measured content height.
                            popup.setPosition(4, (320 - popup.contentHeight) / 2);
                        } else {
                            App.switchScene((byte) 12, true);
                        }
                        break;
                    case 38:
                        App.pushSceneBrief((byte) 7);
                        break;
                    case 37:
                        App.pushSceneBrief((byte) 6);
                        break;
                    case 36:
                        App.pushSceneBrief((byte) 5);
                        break;
                    case 35:
                        App.pushSceneBrief((byte) 4);
                        break;
                    case 34:
                        // Clears the help-shown and ended flags and saves them before switching to
                        // scene 2 with the existing save.
                        if (SaveData.hasSavedGame()) {
                            SaveData.heavyBagHelpShown = false;
                            SaveData.speedBagHelpShown = false;
                            SaveData.ended = false;
                            SaveData.save((byte) 0);
                            App.switchScene((byte) 2, true);
                        }
                        break;
                    case 170:
                        showingDetails = true;
                        // The details text is built from the static name, tag, site and friend
                        // fields. The friend section is added only when at least one friend name
                        // is set, and each friend gets a line only when its name is non-null.
                        detailText = new StringBuffer()
                                .append(Strings.texts[125 + 40])
                                .append(" ")
                                .append(Strings.texts[125 + 41])
                                .append(" ")
                                .append(playerName)
                                .append(" ")
                                .append(Strings.texts[125 + 42])
                                .append(" ")
                                .append(playerTag)
                                .append("\n")
                                .append(Strings.texts[125 + 44])
                                .append(" ")
                                .append(siteUrl)
                                .toString();
                        if (friendNameA != null || friendNameB != null || friendNameC != null) {
                            detailText = new StringBuffer()
                                    .append(detailText)
                                    .append("\n")
                                    .append(Strings.texts[125 + 43])
                                    .append(" ")
                                    .append(playerTag)
                                    .append("\n")
                                    .toString();
                            if (friendNameA != null) {
                                detailText = new StringBuffer()
                                        .append(detailText)
                                        .append("\n")
                                        .append(friendNameA)
                                        .append(" : ")
                                        .append(friendScoreA)
                                        .toString();
                            }
                            if (friendNameB != null) {
                                detailText = new StringBuffer()
                                        .append(detailText)
                                        .append("\n")
                                        .append(friendNameB)
                                        .append(" : ")
                                        .append(friendScoreB)
                                        .toString();
                            }
                            if (friendNameC != null) {
                                detailText = new StringBuffer()
                                        .append(detailText)
                                        .append("\n")
                                        .append(friendNameC)
                                        .append(" : ")
                                        .append(friendScoreC)
                                        .toString();
                            }
                        }
                        popup = new ScrollText(0, 0, 232, 0, detailText, PlaceholderLayer.font, 0xFFFFFF);
                        popup.setPosition(4, (320 - popup.contentHeight) / 2);
                        break;
                }
                break;
        }
        return false;
    }

    public final void onPaint(Graphics g) {
        // While either popup is open, the whole screen is replaced by the popup text and its
        // softkey labels.
        if (confirmingNewGame || showingDetails) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            TextRenderer.drawScrollText(g, popup);
            if (confirmingNewGame) {
                TextRenderer.drawText(g, Strings.texts[39], Strings.texts[40]);
            } else {
                TextRenderer.drawText(g, Strings.texts[45], "");
            }
        } else {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

            paintLayers(g, layerObjects);
            g.setFont(PlaceholderLayer.menuFont);
            for (int i = 0; i < menuCount; i++) {
                // Rows are 23 pixels apart from y = 65. Labels are centred at x = 41, the middle
                // of the 76-wide row drawn at x = 3 (3 + 38).
                g.drawImage(menuItemBackground, 3, 65 + i * 23, Graphics.TOP | Graphics.LEFT);
                if (selectedIndex == i) {
                    g.setColor(0xFFFF00);
                } else {
                    g.setColor(0xFFFFFF);
                }
                g.drawString(
                        Strings.texts[menuItems[i]].toUpperCase(),
                        41,
                        65 + i * 23 + 1,
                        Graphics.TOP | Graphics.HCENTER);
            }
            TextRenderer.drawText(g, Strings.texts[46], null);
            // Setting ready here means handleAction accepts input only after the menu has been
            // drawn at least once.
            ready = true;
        }
    }

    public final void onUpdate() {
        if (idleStartTime != 0L && System.currentTimeMillis() - idleStartTime > 2000L) {
            idleStartTime = 0L;
            // The music is loaded and played only if it is not already playing, so a resume during
            // playback does not restart it.
            if (!SoundManager.isPlaying((byte) 12)) {
                SoundManager.releaseAll();
                SoundManager.load(new byte[] { 12 });
                SoundManager.play((byte) 12);
            }
        }
        switch (phase) {
            // Phase 1 starts the idle loop with phaseStarted true and a zero timer. On the first
            // phase-2 frame the second branch restarts the idle loop for three times its length.
            case 1:
                fighterObject.playAnimation(0, frameTime, true);
                phaseTimer = 0;
                phaseStarted = true;
                phase = 2;
                break;
            case 2:
                phaseTimer -= frameDelta;
                int nextMove;
                // After the idle wait ends, one of two move animations is picked at random and
                // runs for its own length. Then the branch below brings back the idle loop for
                // three animation lengths, and the cycle repeats.
                if (!phaseStarted && phaseTimer <= 0) {
                    phaseStarted = true;
                    nextMove = random.nextInt(2);
                    if (nextMove == 0) {
                        fighterObject.playAnimation(9, frameTime, false);
                    } else {
                        fighterObject.playAnimation(3, frameTime, false);
                    }
                    phaseTimer = fighterObject.getDuration();
                }
                if (phaseStarted && phaseTimer <= 0) {
                    phaseStarted = false;
                    fighterObject.playAnimation(0, frameTime, true);
                    phaseTimer = fighterObject.getDuration() * 3;
                }
                fighterObject.updateFrame(frameTime);
                break;
        }
    }
}
