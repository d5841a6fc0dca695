/*
 * Runs the gym screen between fights: the player steps through four pages, can start one of two
 * training drills, and can leave for a sparring or title fight. onUpdate advances a mode machine
 * held in state2 and subState, handleAction turns keys into mode changes, and onPaint draws
 * whatever the current mode needs. Page changes and drill entry and exit move the shared camera
 * state through updateCamera with an eased blend between two fixed poses. A finished drill turns
 * its hit count into stat gains, which applyTrainingResult clamps and saves to SaveData. dispatch
 * records drill keys, and onKeyEvent clears them.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class TrainingScene extends Scene
{
    /**
     * Top-level mode read by onUpdate, handleAction and onPaint: 1 start, 4 opening delay, 5 page
     * browsing and page transitions, 2 and 3 the two drills, 6 and 7 leave for a fight, 8 a result
     * message, 9 the pause box.
     */
    public byte state2 = 1;

    /**
     * Draw list for the 3D objects, in the order the constructor fills it, passed to paintLayers
     * on every paint.
     */
    private Renderable[] sprites;

    public AnimatedMesh trainRoom;
    public AnimatedMesh trainDoor;
    public AnimatedSceneObject trainLights;
    public AnimatedSceneObject trainRing;
    public AnimatedSceneObject heavyBag;
    public AnimatedSceneObject speedBag;

    private Image leftIcon;
    private Image rightIcon;
    private Image backIcon;
    private Sprite introSprite;
    private Sprite roundTwoSprite;
    private Sprite roundFourSprite;
    private Sprite roundThreeSprite;
    private Sprite centerSprite;
    /**
     * Three labels built in the constructor; index i reads texts[16] followed by i + 1.
     */
    private Sprite[] countSprites = new Sprite[3];
    private Sprite leftSprite;
    private Sprite rightSprite;

    /**
     * The page label and the line beneath it, swapped and faded by runTransition.
     */
    private Sprite currentSprite, overlaySprite;

    private ImageStrip scoreBar, comboBar, hitBar, guardBar, speedBar, resultBar;
    private ImageStrip jabPrompt;
    private ImageStrip leftDodgeBar, rightDodgeBar;

    /**
     * True only while a drill-2 target is waiting for a key press, so jabPrompt is painted only
     * then.
     */
    private boolean promptVisible;

    /**
     * Screen-sized snapshot of the room taken when a drill starts; onPaint draws it first while
     * frameCaptured is true.
     */
    private Image frameBuffer = Image.createImage(240, 320);
    private boolean frameCaptured = false;

    // Training status
    private int timer;
    /**
     * Half of a drill round: 0 waits for the next target, 1 is the window or gap that follows it.
     */
    private int phase;
    private int hitCount;
    /**
     * Target index 0..5 in drill 2; 0-2 are the left targets and 3-5 the right, top to bottom.
     */
    private int expectedKey;
    private int successCount;
    /**
     * shiftX and shiftY are the raw stat gains from a drill, and rangeX and rangeY are the same
     * gains cut to the room left under each stat limit.
     */
    private int shiftX, shiftY, rangeX, rangeY;
    /**
     * Numbers shown on the drill result panel; -1 keeps a value hidden until its step in the
     * count-up is reached.
     */
    private int displayCount, displayedX, displayedY;
    /**
     * lastDodgeDir is the direction the player must match in drill 3, and dodgeDir is the one
     * drawn on screen, with -1 meaning draw nothing.
     */
    private byte lastDodgeDir, dodgeDir = -1;
    private boolean dodgeHit;
    /**
     * Last key seen during a drill; 9999 means no key is down.
     */
    private int lastKey;
    /**
     * Size of the help panel, derived from the wrapped help text in runTraining.
     */
    private int panelHeight, panelWidth;

    private ScrollText popup, pausePopup;

    public Random random = new Random();
    /**
     * Ensures the door animation on page 2 starts once per scene instance instead of on every
     * transition frame.
     */
    private boolean sideHitSent = false;

    /**
     * Set while a drill or a page transition runs and cleared when a result message opens; in
     * browsing mode, key 8 pushes scene 9 only while it is set.
     */
    private boolean inputLocked;

    /**
     * Step within the current mode; the drills use 0, 1, 5, 7, 10, 20 (0x14), 21 (0x15) and 22.
     */
    private int subState;

    /**
     * Sub-step of the result count-up in subState 21.
     */
    private int stepIndex;

    /**
     * Milliseconds left in the opening delay of mode 4, counted down by frameDelta.
     */
    public int energy;

    /**
     * Clock for page transitions, in milliseconds; runTransition doubles it, so a transition takes
     * 500 ms.
     */
    public int elapsedTime;

    public ScrollText messageBox;

    /**
     * Offset added to texts[19] to pick the text of the result message.
     */
    public int resultKind;

    /**
     * savedState and savedTimer keep the mode and timer from when the pause box opened, so
     * closePauseBox can restore them.
     */
    public byte savedState;

    public int savedTimer;

    /**
     * Paints a labelled button into a new image of the given size so it can be drawn as a Sprite;
     * the background is first filled with the 0x8284 colour that is also passed to
     * TextRenderer.createImage for the text labels.
     */
    private Image buildLabelImage(Image background, int width, int height, String text, int fgColor, boolean bottomAligned)
    {
        Image result = Image.createImage(width, height);
        Graphics g = result.getGraphics();
        g.setColor(0x8284);
        g.fillRect(0, 0, width, height);
        ButtonWidget.drawImageButton(g, 0, 0, background, width, height, text, fgColor, bottomAligned);
        return result;
    }

    public TrainingScene()
    {
        // Shares the key-pair table of PlaceholderLayer with this scene.
        keyPairs = PlaceholderLayer.keyPairs;

        // Sound 12 is stopped and all loaded sounds released; the gym pages load an empty set, and
        // the drills load sounds 10 and 11 themselves.
        SoundManager.stop2((byte) 12);
        SoundManager.releaseAll();
        SoundManager.load(new byte[] {

        });

        // Image group 5 stays loaded only while the labels and icons are built; releaseGroup below
        // frees it once they are copied into fields.
        ImageAssets.loadGroup((byte) 5);

        // The page-2 label has two lines: texts[7], then the entry chosen by the current title
        // count.
        String s = new StringBuffer()
            .append(Strings.texts[7])
            .append("\n")
            .append(Strings.texts[8 + SaveData.titles])
            .toString();

        // This label is 104 px wide at x 68, so it covers 68..172, exactly between the left icon
        // (right edge at 68) and the right icon (left edge at 172) that onPaint draws.
        Image labelImage = buildLabelImage(
            ImageAssets.getImage((byte) 43),
            104, 60, s, 4, true
        );
        roundTwoSprite = new Sprite(labelImage, 68, 253);

        labelImage = buildLabelImage(
            ImageAssets.getImage((byte) 42),
            93, 40, Strings.texts[12], 2, false
        );
        introSprite = new Sprite(labelImage, 73, 253);

        labelImage = buildLabelImage(
            ImageAssets.getImage((byte) 44),
            93, 40, Strings.texts[13], 2, false
        );
        roundThreeSprite = new Sprite(labelImage, 73, 253);

        labelImage = buildLabelImage(
            ImageAssets.getImage((byte) 45),
            93, 40, Strings.texts[14], 2, false
        );
        roundFourSprite = new Sprite(labelImage, 73, 253);

        labelImage = TextRenderer.createImage(Strings.texts[15], 0x8284);
        // Text labels are centred horizontally; a 100 px wide label starts at (240 - 100) / 2 =
        // 70.
        centerSprite = new Sprite(labelImage, (240 - labelImage.getWidth())/ 2, 233);

        for (int i = 0; i < 3; ++i)
        {
            labelImage = TextRenderer.createImage(
                new StringBuffer().append(Strings.texts[16]).append(" ").append(i + 1).toString(),
                0x8284
            );
            countSprites[i] = new Sprite(labelImage, (240 - labelImage.getWidth()) / 2, 233);
        }

        labelImage = TextRenderer.createImage(Strings.texts[17], 0x8284);
        leftSprite = new Sprite(labelImage, (240 - labelImage.getWidth()) / 2, 233);

        labelImage = TextRenderer.createImage(Strings.texts[18], 0x8284);
        rightSprite = new Sprite(labelImage, (240 - labelImage.getWidth()) / 2, 233);

        leftIcon = ImageAssets.getImage((byte) 46);
        rightIcon = ImageAssets.getImage((byte) 47);
        backIcon = ImageAssets.getImage((byte) 32);

        ImageAssets.releaseGroup();

        // Page 1 is shown until the first transition picks the page that applyTrainingResult
        // restored.
        currentSprite = introSprite;
        overlaySprite = leftSprite;

        // An all-zero position and angle matches the pose updateCamera uses for page 0, so the
        // first transition starts from where the camera already is.
        state.setPosition(0.0f, 0.0f, 0.0f);
        state.setAngles(0.0f, 0.0f);

        trainRoom = new AnimatedMesh("/train_room.mbac", "/t_room_n.bmp", state, AnimatedMesh.loadFlags);
        trainDoor = new AnimatedMesh("/train_door.mbac", "/t_door_n.bmp", state, AnimatedMesh.loadFlags);
        // Gives the door one animation sequence, index 0, which page 2 plays once the title fight
        // is open.
        trainDoor.loadSequence(
            new float[][] {
                {1e2f, 0,     9e2f}
            },
            "/train_door.mtra"
        );
        trainRing = new AnimatedSceneObject("/train_ring.m3g", state);
        trainLights = new AnimatedSceneObject("/train_lights.m3g", state);
        heavyBag = new AnimatedSceneObject("/heavybag.m3g", state);
        heavyBag.setTargetPosition(0,0,-0.3f);
        // Heavy-bag sequences: 0 and the hit reactions 1 and 2 that handleRoundKeys plays for
        // right and left targets.
        heavyBag.setAnimations(
            new float[][] {
                {1e2f, 0,    2e2f},
                {1e2f, 0, 1.2e3f},
                {1e2f, 1.2e3f, 2.4e3f}
            }
        );
        speedBag = new AnimatedSceneObject("/speedbag.m3g", state);
        speedBag.setTargetPosition(0,0,-0.3f);
        // Speed-bag sequences: 0 plus 1 and 3, which handleDodgeRound picks by target direction;
        // sequence 2 is defined but not picked there.
        speedBag.setAnimations(
            new float[][] {
                {1e2f,    0, 2e2f},
                {1e2f,  333, 6.66e2f},
                {1e2f,  6.66e2f, 1e3f},
                {1e2f, 1e3f, 1.333e3f}
            }
        );

        // The ring world gets a new camera with the same projection and transform as the heavy-bag
        // world's active camera, so both worlds render from one viewpoint.
        Camera camera = new Camera();
        float[] f = new float[4];

        // getProjection fills f with the four perspective parameters, which setPerspective takes
        // in the same order.
        Camera heavyCamera = heavyBag.worlds[0].getActiveCamera();
        heavyCamera.getProjection(f);
        camera.setPerspective(
            f[0], f[1], f[2], f[3]
        );
        Transform transform = new Transform();

        heavyCamera = heavyBag.worlds[0].getActiveCamera();
        heavyCamera.getTransform(transform);
        camera.setTransform(transform);

        // The camera must be a child of the ring world before setActiveCamera can select it.
        trainRing.worlds[0].addChild(camera);
        trainRing.worlds[0].setActiveCamera(camera);

         // The same camera is also stored in trainRing.cameras[0].
         trainRing.cameras[0]= camera;


        // Draw order for paintLayers: room, door, ring, both bags, then lights.
        sprites = new Renderable[] {
            trainRoom,
            trainDoor,
            trainRing,
            heavyBag,
            speedBag,
            trainLights
        };

        // Restores the page the player left from and applies any pending stat gains; at this point
        // shiftX and shiftY are still 0, so pages 3 and 4 only clamp stats and clear their flag.
        applyTrainingResult();
    }

    /**
     * Handles a key for the current mode and always reports it as consumed; each mode reacts only
     * to its own keys and ignores the rest.
     */
    public final boolean handleAction(int key)
    {
        switch (state2)
        {
            case 2:
            case 3:
            {
                // Key 8 opens the pause box only while a drill is running its rounds (subState
                // 10).
                if (isTraining() && key == 8)
                {
                    openPauseBox();
                    break;
                }

                if (key != 5 && key != 7)
                    break;

                // Keys 5 and 7 close the result panel (21 to 22) or dismiss the help popup (5 to
                // 7); in other drill steps they do nothing.
                if (subState == 21)
                {
                    subState = 22;
                    break;
                }
                if (subState == 5)
                    subState = 7;
                break;
            }
            case 5:
            {
                switch (key)
                {
                    case 3:
                    {
                        // Page keys are ignored while a transition is still running (subState 1).
                        if (subState == 0)
                        {
                            SaveData.previousGymPage = SaveData.gymPage;

                            // Pages wrap around 1..4: going back from page 1 lands on 4.
                            --SaveData.gymPage;
                            if (SaveData.gymPage < 1)
                                SaveData.gymPage = 4;
                        
                            SoundManager.play((byte) 3);

                            elapsedTime = 0;
                            subState = 1;
                        }
                        return true;
                    }
                    case 4:
                    {
                        if (subState == 0)
                        {
                            SaveData.previousGymPage = SaveData.gymPage;

                            ++SaveData.gymPage;
                            // Forward from page 4 wraps to 1. This case then reaches the selection
                            // block below, but subState is now 1, so that block does nothing.
                            if (SaveData.gymPage > 4)
                                SaveData.gymPage = 1;

                            SoundManager.play((byte) 3);

                            elapsedTime = 0;
                            subState = 1;
                        }
                        break;
                    }
                    case 5:
                        break;
                    case 7:
                    {
                        if (subState == 0)
                        {
                            App.pushScene((byte) 13, true);
                            SoundManager.play((byte) 2);
                        }
                        // Key 7 opens scene 13 on top of this one, but only when no transition is
                        // running.
                        return true;
                    }
                    case 8:
                    {
                        if (inputLocked)
                            App.pushSceneBrief((byte) 9);
                        return true;
                    }
                    default:
                        return true;
                }

                // Only key 5 reaches here with subState still 0, so it is the key that selects the
                // current page.
                if (subState == 0)
                {
                    switch (SaveData.gymPage)
                    {
                        case 1:
                        {
                            // Page 1 starts a sparring fight only when SaveData.newGame is set;
                            // otherwise key 5 does nothing here.
                            if (SaveData.newGame)
                            {
                                SaveData.previousGymPage = 1;
                                SoundManager.play((byte) 2);

                                state2 = 6;
                                subState = 0;
                            }
                            break;
                        }
                        case 2:
                        {
                            // Page 2 goes to the title fight when it is open, and otherwise shows
                            // result message 1.
                            if (SaveData.titleFightOpen)
                            {
                                SaveData.previousGymPage = 2;
                                SoundManager.play((byte) 2);

                                state2 = 7;
                                subState = 0;
                            }
                            else
                            {
                                state2 = 8;
                                subState = 0;
                                resultKind = 1;
                            }
                            break;
                        }
                        case 3:
                        {
                            // Pages 3 and 4 start drill 2 or drill 3 when their flag is set;
                            // otherwise they show message 2 if both stats for that drill are at
                            // their limits, else message 0.
                            if (SaveData.hintShown)
                            {
                                SoundManager.play((byte) 2);
                                state2 = 2;
                                subState = 0;
                            }
                            else
                            {
                                state2 = 8;
                                subState = 0;
                                resultKind = SaveData.firstPlayDone ? 2  : 0;
                            }
                            break;
                        }
                        case 4:
                        {
                            if (SaveData.tipShown)
                            {
                                SoundManager.play((byte) 2);
                                state2 = 3;
                                subState = 0;
                            }
                            else
                            {
                                state2 = 8;
                                subState = 0;
                                resultKind = SaveData.secondPlayDone ? 2 : 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 8:
            {
                // Closing the message restarts the page transition; elapsedTime is not reset here,
                // so it continues from where the last transition stopped.
                if (key == 5 || key == 7)
                {
                    messageBox = null;
                    state2 = 5;
                    subState = 1;
                }
                break;
            }
            case 9:
            {
                // Keys 5 and 7 close the pause box; other keys leave the game paused.
                if (key == 7 || key == 5)
                    closePauseBox();
                break;
            }
        }

        return true;
    }

    /**
     * Draws the back icon anchored at its bottom-right corner, 3 px in from the right edge of the
     * 240x320 screen.
     */
    private final void drawCornerIcon(Graphics g)
    {
        g.drawImage(
            backIcon,
            237, 320, Graphics.BOTTOM | Graphics.RIGHT
        );
    }

    /**
     * Paints the 3D layers first, then one overlay chosen by mode: the pause box, drill screens,
     * or the page labels and icons. Each overlay branch returns early so the page labels never
     * draw over a drill or over the pause box.
     */
    public final void onPaint(Graphics g)
    {
        // While a drill runs, the room snapshot replaces the hidden 3D objects as the background.
        if (frameCaptured)
            g.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

        paintLayers(g, sprites);

        if (state2 == 9)
        {
            TextRenderer.drawScrollText(g, pausePopup);
            TextRenderer.drawText(
                g, Strings.texts[49], null
            );
            return;
        }

        if (state2 == 2 || state2 == 3)
        {
            if (promptVisible && state2 == 2)
                jabPrompt.paint(g);

            // The help panel is centred: with panelWidth 220 and panelHeight 120 it spans x
            // 10..230 and y 100..220, with a 16 px title bar on top.
            if (popup != null)
            {
                // Title bar
                g.setColor(0x8A2520);
                g.fillRect(
                    (240 - panelWidth) / 2,
                    (320 - panelHeight)/2,
                    panelWidth,
                    16
                );

                // Content background
                g.setColor(0x310D0A);
                g.fillRect(
                    (240 - panelWidth)/ 2,
                    (320 - panelHeight)/ 2 + 16,
                    panelWidth,
                    panelHeight - 16
                );

                // Separator line below title
                g.setColor(0);
                g.drawLine(
                    (240 - panelWidth)/ 2,
                    (320 - panelHeight)/ 2 + 16,
                    (240 + panelWidth)/ 2,
                    (320 - panelHeight)/ 2 + 16
                );
                // Outer panel border
                g.drawRoundRect(
                    (240 - panelWidth)/ 2,
                    (320 - panelHeight)/ 2,
                    panelWidth,
                    panelHeight,
                    8, 8
                );

                // A second rounded rectangle 1 px outside the first makes the border 2 px thick.
                g.drawRoundRect(
                    (240 - panelWidth)/ 2 - 1,
                    (320 - panelHeight)/ 2 - 1,
                    panelWidth + 2,
                    panelHeight + 2,
                    8, 8
                );

                popup.drawLines(g);

                // Draw title text
                TextRenderer.drawStyledText(
                    g,
                    Strings.texts[state2 == 2 ? 23 : 25],
                    240 / 2,
                    (320 - panelHeight)/ 2 + 2 +0 + 2,
                    Graphics.HCENTER | Graphics.TOP, PlaceholderLayer.smallFont, 0xFFFFFF, 0
                );

                TextRenderer.drawText(
                    g, Strings.texts[49], null
                );
            }

            // Drill HUD during rounds: bottom bars, five digit strips, drill-3 direction arrows
            // and the back icon.
            if (subState == 10)
            {
                g.drawImage(
                    ImageAssets.getImage((byte) 19),
                    0, 320,
                    Graphics.BOTTOM | Graphics.LEFT
                );

                g.drawImage(
                    ImageAssets.getImage((byte) 8),
                    0, 234, Graphics.TOP | Graphics.LEFT
                );

                // The baseline is aligned with the digit strips at y 288, offset by one twelfth of
                // image 53's height, which runStraining also cuts into 12 frames.
                g.drawImage(
                    ImageAssets.getImage((byte) 51),
                    19, 288 + ImageAssets.getImage((byte) 53).getHeight() / 12,
                    Graphics.BOTTOM | Graphics.LEFT
                );

                scoreBar.paint(g);
                comboBar.paint(g);
                hitBar.paint(g);
                guardBar.paint(g);
                speedBar.paint(g);

                // Draws three arrows in a row; the one in the slot matching dodgeDir comes from
                // leftDodgeBar and the others from rightDodgeBar. When dodgeDir is 3 no slot
                // matches, so all three use rightDodgeBar.
                if (dodgeDir != -1 && state2 == 3)
                {
                    ImageStrip dodge = dodgeDir == 0 ? leftDodgeBar : rightDodgeBar;

                    dodge.frame = 2;
                    // Slot positions for a 40 px arrow: left at 120 - 60 - 2 = 58, middle at 100,
                    // right at 140 + 2 = 142, leaving 2 px gaps.
                    dodge.x = 120 - dodge.width * 3 / 2 - 2;
                    dodge.y = 160 - dodge.height * 2;
                    dodge.paint(g);

                    dodge = dodgeDir == 1 ? leftDodgeBar : rightDodgeBar;

                    dodge.frame = 0;
                    dodge.x = (240 - dodge.width) / 2;
                    dodge.y = 160 - dodge.height * 2;
                    dodge.paint(g);

                    dodge = dodgeDir == 2 ? leftDodgeBar : rightDodgeBar;

                    dodge.frame = 1;
                    dodge.x = (240 + dodge.width) / 2 + 2;
                    dodge.y = 160 - dodge.height * 2;
                    dodge.paint(g);
                }

                drawCornerIcon(g);
                return;
            }
            // Result panel shown during the count-up in subState 21; each number appears only once
            // its display field is no longer -1.
            if (subState == 21)
            {
                // Digit spacing is the strip width less 2 px, matching the spacing of the HUD
                // bars.
                int k = ImageAssets.getImage((byte) 53).getWidth() - 2;

                g.setColor(0x420000);
                g.fillRoundRect(42,  81, 111,  84, 8, 8);

                g.setColor(0);
                g.fillRect(
                    42, 113,
                    111,  32
                );

                g.drawImage(
                    ImageAssets.getImage((byte) 8),
                    23,  55,  20
                );

                g.drawImage(
                    ImageAssets.getImage((byte) 54),
                    44 + 0,
                    99, Graphics.VCENTER | Graphics.LEFT
                );

                TextRenderer.drawStyledText(
                    g, Strings.texts[27], 44 + 0, 160, Graphics.BASELINE | Graphics.LEFT, PlaceholderLayer.smallFont, 0xFFFFFF, 0
                );

                g.setColor(0xFFFF00);
                g.setFont(PlaceholderLayer.smallFont);

                String statA = Strings.texts[ state2 == 2 ? 28 : 29];
                String statB = Strings.texts[ state2 == 2 ? 30 : 31];

                g.drawString(
                    new StringBuffer().append(statA).append(":").toString(),
                    44 + 0,
                    126,
                    Graphics.BASELINE | Graphics.LEFT
                );

                g.drawString(
                    new StringBuffer().append(statB).append(":").toString(),
                    44 + 0,
                    142,
                    Graphics.BASELINE | Graphics.LEFT
                );

                // The gained values are drawn after their labels; the first value line uses statA
                // and displayedY, the second statB and displayedX.
                if (displayedY != -1)
                {
                    resultBar.x = 44 + 0 +
                        PlaceholderLayer.smallFont.stringWidth(statA) + 4;
                    resultBar.y = 128 - resultBar.height + 0;

                    TextRenderer.drawDigits(
                        g, displayedY,
                        resultBar, k
                    );
                }
                if (displayedX != -1)
                {
                    resultBar.x = 44 + 0 +
                        PlaceholderLayer.smallFont.stringWidth(statB) + 4;
                    resultBar.y = 144 - resultBar.height + 0;

                    TextRenderer.drawDigits(
                        g, displayedX,
                        resultBar, k
                    );
                }
                if (displayCount != -1)
                {
                    resultBar.x = 44 + 0 + 
                        PlaceholderLayer.smallFont.stringWidth(Strings.texts[27])
                        + 4 - k;
                    resultBar.y = 160 - resultBar.height + 0;

                    TextRenderer.drawDigits(
                        g, displayCount,
                        resultBar, k
                    );
                }

                TextRenderer.drawText(
                    g, Strings.texts[49], null
                );
            }

            return;
        }

        // Page-browsing view: a line across the top, the two faded labels, both arrow icons, then
        // either the message box or the default soft-key texts.
        g.drawLine(0, 0, 240, 0);

        currentSprite.draw(g);
        overlaySprite.draw(g);

        // Arrow icons sit outside the label area: the left one ends at x 68 and the right one
        // starts at x 172.
        g.drawImage(
            leftIcon,
            68,
            253,
            Graphics.TOP | Graphics.RIGHT
        );

        g.drawImage(
            rightIcon,
            172,
            253,
            Graphics.TOP | Graphics.LEFT
        );

        // A message box replaces the soft-key texts; texts[49] becomes the only key hint.
        if (messageBox != null)
        {
            TextRenderer.drawScrollText(g, messageBox);
            TextRenderer.drawText(
                g, Strings.texts[49], null
            );
            return;
        }

        TextRenderer.drawText(
            g,
            Strings.texts[44],
            Strings.texts[48]
        );
    }

    /**
     * Advances the current mode once per frame, then steps every 3D animation by frameTime in all
     * modes, including pause.
     */
    public final void onUpdate()
    {
        switch (state2)
        {
            case 1:
            {
                // A 511 ms hold before the first page transition, counted down in mode 4.
                energy = 511;
                state2 = 4;
                subState = 0;
                break;
            }
            case 2:
            case 3:
            {
                // Drill modes and page transitions set inputLocked, so key 8 in browsing mode
                // pushes scene 9 only after one of them has run.
                inputLocked = true;
                runTraining();
                break;
            }
            case 4:
            {
                energy -= frameDelta;
                if (energy < 0)
                    energy = 0;

                if (energy <= 0)
                {
                    state2 = 5;
                    subState = 1;
                    elapsedTime = 0;
                }
                break;
            }
            case 5:
            {
                inputLocked = true;

                runTransition();
                break;
            }
            case 6:
            {
                pickNextTarget();
                break;
            }
            case 7:
            {
                // The title fight uses slot 3 of the four level slots for each title count;
                // sparring partners use slots 0..2.
                SaveData.levelIndex = SaveData.titles * 4 + 3;
                SaveData.selectLevel();

                // gymPage is set before leaving so that the page shown on return is page 2.
                SaveData.gymPage = 2;
                App.switchScene((byte) 1, true);
                break;
            }
            case 8:
            {
                // Clears inputLocked and builds the message box; openResultBox itself runs only
                // once per message because it moves subState to 1.
                inputLocked = false;
                openResultBox();
                break;
            }
        }

        trainRoom.updateFrame(frameTime);
        trainDoor.updateFrame(frameTime);
        trainRing.updateFrame(frameTime);
        heavyBag.updateFrame(frameTime);
        speedBag.updateFrame(frameTime);
        trainLights.updateFrame(frameTime);
    }

    /**
     * Builds the result message from texts[19 + resultKind] and centres it vertically; the
     * subState check keeps it from being rebuilt every frame.
     */
    private void openResultBox()
    {
        if (subState != 0)
            return;

        messageBox = new ScrollText(
            0, 0,
            240 - 5 - 3,
            0,
            Strings.texts[19 + resultKind],
            PlaceholderLayer.titleFont,
            0xFFFFFF
        );
        messageBox.setPosition(
            4,
            (320 -messageBox.contentHeight)/2
        );

        subState = 1;
    }

    /**
     * Picks a sparring partner index 0..2 that differs from the last one, stores it, selects level
     * titles * 4 + n and leaves for the fight scene with page 1 set for the return. For example,
     * with titles 1 and n 2 the level is 6.
     */
    private void pickNextTarget()
    {
        int n = random.nextInt(3);
        // Pick a different one than last time
        while (n == SaveData.lastPartner)
            n = random.nextInt(3);

        SaveData.lastPartner = n;
        SaveData.levelIndex = SaveData.titles * 4 + n;
        SaveData.selectLevel();

        SaveData.gymPage = 1;
        App.switchScene((byte) 1, true);
    }

    /**
     * Fades between the labels of the previous and current page while moving the camera between
     * their poses. It runs only in subState 1 and sets subState back to 0 when done, which is what
     * re-enables the page keys.
     */
    private void runTransition()
    {
        switch (subState)
        {
            case 1:
            {
                elapsedTime += frameDelta;

                // v runs from 0 to 1000 over 500 ms of elapsedTime, and the camera and the fade
                // both follow it.
                int v = elapsedTime * 2;
                if (v < 0)
                    v = 0;

                if (v > 1000)
                    v = 1000;

                // Fade out the previous page, then fade in the selected one
                byte page;
                int alpha;
                // The first half fades the old page out and the second fades the new page in. For
                // example, elapsedTime 100 gives v 200 and alpha 150 on the old page, while
                // elapsedTime 400 gives v 800 and alpha 150 on the new one.
                if (v < 500)
                {
                    page = SaveData.previousGymPage;

                    alpha = (500 -
                        v) / 2;
                }
                else
                {
                    page = SaveData.gymPage;

                    alpha = (v - 500) / 2;
                }

                // The last frame pins alpha to 255 rather than the 250 the formula would give.
                if (v >= 1000)
                {
                    v = 1000;
                    page = SaveData.gymPage;
                    alpha = 255;
                    subState = 0;
                }
                {
                    updateCamera(v);

                    switch (page)
                    {
                        case 1:
                        {
                            currentSprite = introSprite;
                            overlaySprite = leftSprite;
                            break;
                        }
                        case 2:
                        {
                            currentSprite = roundTwoSprite;

                            // Once the title fight is open, page 2 shows the same line as page 1
                            // and opens the door once.
                            if (SaveData.titleFightOpen)
                            {
                                overlaySprite = leftSprite;

                                if (!sideHitSent)
                                {
                                    trainDoor.playAnimation(
                                        0,
                                        frameTime,
                                        false
                                    );
                                    sideHitSent = true;
                                }
                                break;
                            }

                            // Otherwise the line reads texts[16] followed by 3 - streak; streak 1
                            // selects countSprites[1], which reads 2. The index is valid only
                            // while streak is 0..2.
                            overlaySprite = countSprites[3
                                - SaveData.streak
                                - 1];
                            break;
                        }
                        case 3:
                        {
                            currentSprite = roundThreeSprite;
                            if (SaveData.hintShown)
                                overlaySprite = leftSprite;
                            else
                            if (SaveData.firstPlayDone)
                                overlaySprite = rightSprite;
                            else
                                overlaySprite = centerSprite;
                            break;
                        }
                        case 4:
                        {
                            currentSprite = roundFourSprite;

                            if (SaveData.tipShown)
                                overlaySprite = leftSprite;
                            else
                            if (SaveData.secondPlayDone)
                                overlaySprite = rightSprite;
                            else
                                overlaySprite = centerSprite;
                            break;
                        }
                        default:
                        {
                            currentSprite.state = 0;
                            overlaySprite.state = 0;
                            break;
                        }
                    }

                    // Both sprites take the same alpha, so a page's two lines always fade
                    // together.
                    currentSprite.state = alpha;
                    overlaySprite.state = alpha;
                    break;
                }
            }
        }
    }

    /**
     * Moves the camera between the pose of SaveData.previousGymPage (weight 1 at elapsed 0) and
     * that of SaveData.gymPage (weight 1 from elapsed 1000). Each pose is six floats: a position
     * in slots 0..2, and angles in slots 3 and 5; slot 4 is never read. Pages without a case, such
     * as 0, give an all-zero pose.
     */
    private void updateCamera(int elapsed)
    {
        float[] frames = new float[12];
        int j = 0;
        for (int k = 0; k < 2; ++k)
        {

            byte b = 3;

            if (k == 0)
                b = SaveData.previousGymPage;
            else
                b = SaveData.gymPage;

            // j is 0 for the start pose and 6 for the end pose, so frames[0..5] and frames[6..11]
            // can be read in pairs below.
            j = k * 6;
            frames[j + 0] =0;
            frames[j + 1] =0;
            frames[j + 2] =0;
            frames[j + 3] =0;
            frames[j + 4] =0;
            frames[j + 5] =0;

            switch (b)
            {
                case 1:
                {
                    frames[j + 0] = 5e-1f;
                    frames[j + 1] =    2f;
                    frames[j + 2] =     0.0f;
                    frames[j + 5] =   40f;
                    break;
                }
                case 2:
                {
                    frames[j + 1] =    2f;
                    frames[j + 5] =   8f;
                    break;
                }
                case 3:
                {
                    frames[j + 0] = 1e-1f;
                    frames[j + 1] =  2.3f;
                    frames[j + 2] =   5e-1f;
                    frames[j + 5] =   -16f;
                    break;
                }
                case 4:
                {
                    frames[j + 1] = 1.5f;
                    frames[j + 2] = 1e-1f;
                    frames[j + 5] =   -30f;
                    break;
                }
                case 7:
                {
                    frames[j + 0] = 6e-1f;
                    frames[j + 1] =  4.8f;
                    frames[j + 2] = 6e-1f;
                    frames[j + 5] =   -20f;
                    break;
                }
                case 8:
                {
                    frames[j + 0] = 3.8e-1f;
                    frames[j + 1] =    2f;
                    frames[j + 2] = 1e-1f;
                    frames[j + 5] =   -26f;
                    break;
                }
            }
        }

        // Blends elapsed/1000 with an ease-in-out curve made of two quadratic halves: t 0.25 gives
        // 0.125, t 0.5 gives 0.5, and t 0.75 gives 0.875.
        float blend = elapsed / 1e3f;
        if (blend < 0)
            blend = 0;
        
        if (blend > 1)
            blend = 1;

        if (blend >= 5e-1f)
        {
            // Second half: u = 2(t - 0.5) runs from 0 to 1, and 0.5 + (1 - (1 - u)^2) / 2 eases
            // out toward 1.
            blend = 2 * (blend - 5e-1f);

            blend = 
                 5e-1f + (
                1 - (
                (1 - blend)
                *
                (1 - blend)))
                / 2;
        }
        else
        {
            // First half: the same curve mirrored. For t 0.25, u is 0.5, 1 - (0.5)^2 = 0.75, and
            // (1 - 0.75) / 2 = 0.125.
            blend = 1 - 2 * blend;

            {
                blend = 1 - (
                (1 - blend)
                *
                (1 - blend));
            }

            blend = (
                1 - blend) / 2;

        }

        float inv = 1 - blend;

        // Linear blend of each position component; for pages 1 to 3 at blend 0.5 the x value is
        // 0.5 * 0.5 + 0.1 * 0.5 = 0.3.
        state.setPosition(
            frames[0] * inv + frames[6] * blend,
            frames[1] * inv + frames[7] * blend,
            frames[2] * inv + frames[8] * blend
        );

        // Angles are blended as plain signed numbers, so going from 40 to -16 passes through 12 at
        // the midpoint instead of wrapping the short way round.
        state.setAngles(
            (
            frames[3] * inv + frames[9]
            * blend),
            (
            frames[5] * inv + frames[11]
            * blend)
            );

        // Wrapping is a single step of 360, so it keeps pitch and yaw in 0..360 only for results
        // within one turn of that range, which covers every pose value in the switch above.
        if (state.pitch < 0)
            state.pitch += 360;

        if (state.pitch >= 360)
            state.pitch -= 360;

        if (state.yaw < 0)
            state.yaw += 360;

        if (state.yaw >= 360)
            state.yaw -= 360;
    }

    /**
     * Restores the gym page from SaveData.previousGymPage and, for pages 3 and 4, adds shiftX and
     * shiftY to the two stats of that drill, clamps them to their limits and clears the page flag.
     * It then recomputes the two "stats maxed" flags, saves when a page was recorded, and clears
     * previousGymPage so the same gains cannot be applied twice.
     */
    private void applyTrainingResult()
    {
        switch (SaveData.previousGymPage)
        {
            case 0:
                SaveData.gymPage = 1;
                break;
            case 1:
                SaveData.gymPage = 1;
                break;
            case 2:
            {
                SaveData.gymPage = 2;
                break;
            }
            case 3:
            {
                SaveData.gymPage = 3;

                // The stored stat uses the raw gain and is then clamped; this gives the same total
                // as the clipped rangeX that the result panel counts up. For example, stamina 18
                // with limit 20 and gain 4 ends at 20.
                SaveData.stamina += shiftX;
                SaveData.power += shiftY;

                if (SaveData.stamina > SaveData.getStaminaLimit())
                    SaveData.stamina =SaveData.getStaminaLimit();

                if (SaveData.power > SaveData.getPowerLimit())
                    SaveData.power = SaveData.getPowerLimit();

                // Clearing the flag means page 3 will show the result message instead of starting
                // the drill again until the flag is set elsewhere.
                SaveData.hintShown = false;
                break;
            }
            case 4:
            {
                SaveData.gymPage = 4;

                SaveData.reflexes += shiftX;
                SaveData.defence += shiftY;

                if (SaveData.reflexes > SaveData.getReflexesLimit())
                    SaveData.reflexes =SaveData.getReflexesLimit();

                if (SaveData.defence > SaveData.getDefenceLimit())
                    SaveData.defence = SaveData.getDefenceLimit();
                
                SaveData.tipShown = false;

                break;
            }
        }

        // firstPlayDone and secondPlayDone are recomputed from the current stats on every call, so
        // lowering a limit or a stat clears them again.
        if (SaveData.stamina >= SaveData.getStaminaLimit()
            && SaveData.power >= SaveData.getPowerLimit())
            SaveData.firstPlayDone = true;
        else
            SaveData.firstPlayDone = false;

        if (SaveData.reflexes >= SaveData.getReflexesLimit()
            && SaveData.defence >= SaveData.getDefenceLimit())
            SaveData.secondPlayDone = true;
        else
            SaveData.secondPlayDone = false;

        // Page 0 means nothing to restore, so no save is written for it.
        if (SaveData.previousGymPage != 0)
            SaveData.save((byte) 0);

        SaveData.previousGymPage = 0;
    }

    /**
     * One frame of drill 2. In phase 0 it waits out the gap, then shows a random target for a
     * window of TuningTable.speedB. In phase 1 it judges the key in lastKey. A right key counts a
     * success and swings the bag; any other mapped key only ends the window. The drill stops after
     * 16 targets.
     */
    private void handleRoundKeys()
    {
        if (phase == 0)
        {
            if (timer > 0)
                return;

            // The window length depends on the title count; the timer is decremented by
            // runTraining before each call.
            timer = TuningTable.speedB[SaveData.titles];
            phase = 1;

            // Frame i of jabPrompt is the picture for target i, so the prompt shows which target
            // to hit.
            expectedKey = random.nextInt(6);
            jabPrompt.frame = expectedKey;
            promptVisible = true;

            // Targets 0-2 sit left of centre, 3-5 right of it
            if (expectedKey != 0 && expectedKey != 1 && expectedKey != 2)
                jabPrompt.x = 128;
            else
                jabPrompt.x = 120 - jabPrompt.width - 8;

            // Rows: 0 and 3 sit two prompt heights above the centre line, 1 and 4 are centred, and
            // 2 and 5 sit one height below it.
            if (expectedKey == 0 || expectedKey == 3)
            {
                jabPrompt.y = 160 - jabPrompt.height * 2;
                return;
            }
            if (expectedKey == 1 || expectedKey == 4)
            {
                jabPrompt.y = (320 - jabPrompt.height)/ 2
                    - 0;
                return;
            }
            if (expectedKey == 2 || expectedKey == 5)
                jabPrompt.y = 160 + jabPrompt.height
                    - 0;
        }
        else
        {
            // Map the pressed number key to a target index
            int e = 0xFFFF;
            // Number keys 1, 4 and 7 hit the left targets (top to bottom) and 3, 6 and 9 hit the
            // right ones, matching the prompt layout. Any other key leaves e at 0xFFFF and is
            // ignored.
            switch (lastKey)
            {
                case 0x31:
                {
                    e = 0;
                    break;
                }
                case 0x33:
                {
                    e = 3;
                    break;
                }
                case 0x34:
                {
                    e = 1;
                    break;
                }
                case 0x36:
                {
                    e = 4;
                    break;
                }
                case 0x37:
                {
                    e = 2;
                    break;
                }
                case 0x39:
                {
                    e = 5;
                    break;
                }
            }

            // Only a mapped key is judged; with no mapped key the window keeps running until the
            // timer runs out.
            if (e != 0xFFFF)
            {
                if (e == expectedKey)
                {
                    SoundManager.play((byte)10);

                    ++successCount;
                    // scoreBar alone follows the count up to 9; at exactly 10 all five strips are
                    // reassigned, and above 10 only comboBar follows successCount - 10.
                    if (successCount < 10)
                        scoreBar.frame = successCount;
                    else
                    if (successCount == 10)
                    {
                        scoreBar.frame = 1;
                        comboBar.frame = 0;
                        hitBar.frame = 10;
                        guardBar.frame = 1;
                        speedBar.frame = 6;
                    }
                    else
                        comboBar.frame = successCount - 10;

                    // A hit or a miss sets the timer to 0, which ends the window below in the same
                    // frame.
                    timer = 0;

                    heavyBag.playAnimation(
                        0,
                        frameTime, false
                    );
                    // Sequence 0 plays first, then the reaction for the side hit: 2 for left
                    // targets and 1 for right targets.
                    if (e < 3)
                        heavyBag.playAnimation(
                            2,
                            frameTime, false
                        );
                    else 
                        heavyBag.playAnimation(
                            1,
                            frameTime, false
                        );
                }
                else
                {
                    SoundManager.play((byte)11);
                    timer = 0;
                }
            }
            
            // Reached after a press or when the window times out; either way the target counts,
            // and the gap before the next one is TuningTable.speedA.
            if (timer <= 0)
            {
                ++hitCount;
                timer = TuningTable.speedA[SaveData.titles];

                phase = 0;

                promptVisible = false;

                // The sixteenth target ends the rounds and starts the result step (0x14).
                if (hitCount >= 16)
                {
                    subState = 0x14;
                    timer = 0;
                    return;
                }
            }
        }
    }

    /**
     * One frame of drill 3. Phase 0 is a window in which the player presses the key for
     * lastDodgeDir. Phase 1 is a gap of TuningTable.rangeB that picks the next direction and, when
     * it runs out, opens a window of TuningTable.rangeA. A correct key counts a success, plays the
     * speed-bag reaction and ends the window early; a wrong key plays the miss sound and ends it
     * too.
     */
    private void handleDodgeRound()
    {
        if (phase == 0)
        {
            int e = 0xFFFF;
            // Keys 4, 2 and 6 (or the negative codes paired with them) match directions 0, 1 and
            // 2. A match sets e to 1, a mismatch sets it to 1000, and an unmapped key leaves
            // 0xFFFF, which is ignored.
            switch (lastKey)
            {
                case -4:
                case 0x36:
                {
                    if (lastDodgeDir == 2)
                        e = 1;
                    else
                        e = 0x3E8;
                    break;
                }
                case -3:
                case 0x34:
                {
                    if (lastDodgeDir == 0)
                        e = 1;
                    else
                        e = 0x3E8;
                    break;
                }
                case -1:
                case 0x32:
                {
                    if (lastDodgeDir == 1)
                        e = 1;
                    else
                        e = 0x3E8;
                    break;
                }
            }

            if (e == 1)
            {
                speedBag.playAnimation(
                    0,
                    frameTime,
                    false
                );
                // The reaction depends on the direction: the middle direction plays sequence 1 and
                // either side plays sequence 3.
                speedBag.playAnimation(
                    lastDodgeDir == 1
                    ? 1
                    : 3,
                    frameTime,
                    false
                );
            }
            else
            if (e == 0x3E8)
            {
                SoundManager.play((byte)11);
                timer = 0;
            }

            if (e == 1)
            {
                dodgeHit = true;

                ++successCount;
                if (successCount < 10)
                    scoreBar.frame = successCount;
                else
                if (successCount == 10)
                {
                    scoreBar.frame = 1;
                    comboBar.frame = 0;
                    hitBar.frame = 10;
                    guardBar.frame = 1;
                    speedBar.frame = 6;
                }
                else
                    comboBar.frame = successCount - 10;

                e = 2;

                SoundManager.play((byte)10);
            }

            // A timeout, or a miss (which set the timer to 0), ends the window without a success.
            if (timer <= 0)
            {
                dodgeHit = false;
                e = 2;
            }

            // Every window ends here. The first window uses the 334 ms setup delay before any
            // direction is shown, and it still counts, so the rounds end when hitCount passes 16.
            if (e == 2)
            {
                phase = 1;
                timer = TuningTable.rangeB[SaveData.titles];

                ++hitCount;
                if (hitCount > 16)
                {
                    subState = 0x14;
                    stepIndex = 100;
                }
            }
        }

        if (phase == 1)
        {
            // During the gap the drawn direction is 3 (all slots neutral) after a miss, but is
            // re-rolled every frame after a success. Whatever value is drawn when the gap ends
            // becomes the next target.
            int n = random.nextInt(3);
            if (timer > 0 && !dodgeHit)
                n = 3;

            dodgeDir = (byte) n;

            if (timer <= 0)
            {
                timer = TuningTable.rangeA[SaveData.titles];
                lastDodgeDir = (byte) n;
                phase = 0;
            }
        }
    }

    /**
     * Runs the drill steps in order: 0 sets up, 1 moves the camera in and snapshots the room, 5
     * waits for the help popup, 7 builds the HUD, 10 plays the rounds, 20 works out the gains, 21
     * counts them up on the result panel, and 22 applies them and returns to browsing. r is the x
     * position where the next HUD strip goes.
     */
    private void runTraining()
    {
        int r = 0;
        switch (subState)
        {
            case 0:
            {
                SoundManager.releaseAll();
                SoundManager.load(new byte[] {
                    (byte)10,
                    (byte)11
                });

                // Hides all result numbers and the direction arrows until their steps set them.
                displayCount = -1;
                displayedX = -1;
                displayedY = -1;

                dodgeDir = -1;

                // Image group 6 holds every image the drill paints and stays loaded until step 22
                // releases it.
                ImageAssets.loadGroup((byte) 6);

                // The camera moves from the pose of page 3 or 4 to the drill pose stored as page 7
                // or 8.
                if (state2 == 2)
                {
                    SaveData.gymPage = 7;
                    SaveData.previousGymPage = 3;
                }
                else
                {
                    SaveData.gymPage = 8;
                    SaveData.previousGymPage = 4;
                }

                timer = 0;
                subState = 1;
                break;
            }
            case 1:
            {
                timer += frameDelta;

                int v = timer;
                if (v < 0)
                    v = 0;

                // The camera reaches its pose at 1000 ms because updateCamera clamps there; the
                // extra 500 ms holds still before the snapshot.
                if (v > 1500)
                    v = 1500;

                updateCamera(v);

                if (v >= 1500)
                {
                    // The room, the drill's bag and the lights are painted once into frameBuffer
                    // and then made invisible, so onPaint shows the snapshot behind the HUD; step
                    // 22 makes them visible again.
                    frameCaptured = true;

                    Graphics g = frameBuffer.getGraphics();

                    Renderable[] s = null;

                    s = new Renderable[] {
                        trainRoom,
                        null,
                        trainLights
                    };
                    if (state2 == 2)
                        s[1] = speedBag;
                    else
                        s[1] = heavyBag;

                    paintLayers(g, s);

                    trainLights.visible = false;
                    trainRing.visible = false;
                    if (state2 == 2)
                        speedBag.visible = false;
                    else
                        heavyBag.visible = false;
                    trainRoom.visible = false;

                    // The help popup is shown only the first time each drill is played; after that
                    // the drill goes straight to the HUD setup.
                    if ((SaveData.heavyBagHelpShown && state2 == 2)
                        || (SaveData.speedBagHelpShown && state2 == 3))
                    {
                        subState = 7;
                        break;
                    }

                    // Text wraps at 216 px inside the 220 px panel, which leaves a 2 px margin on
                    // each side.
                    popup = new ScrollText(
                        0, 0,
                        240 - 12 - 12,
                        0,
                        Strings.texts[
                            state2 == 2 ? 24
                            : 26
                            ],
                        PlaceholderLayer.menuFont,
                        0xFFFFFF
                    );
                    popup.setShadowColor(0);

                    // The panel is the text height plus 4 px padding plus the 16 px title bar. For
                    // example, 100 px of text gives a 120 px panel whose text starts at (320 -
                    // 120) / 2 + 20 = 120.
                    panelHeight = popup.contentHeight +
                        4 + 16;
                    panelWidth = 220;

                    popup.setPosition(
                        12,
                        (320 -
                        panelHeight)/ 2
                        + 4 + 0 + 16
                    );

                    if (state2 == 2)
                        SaveData.heavyBagHelpShown = true;
                    else
                        SaveData.speedBagHelpShown = true;

                    // Waits in step 5 until handleAction sees key 5 or 7 and moves to step 7.
                    subState = 5;
                    timer = 0;
                    break;
                }
                break;
            }
            case 7:
            {
                popup = null;

                // The first target or window comes after 334 ms.
                timer = 334;
                phase = 0;
                hitCount = 0;
                expectedKey = 0;

                successCount = 0;

                if (state2 == 2)
                {
                    jabPrompt = new ImageStrip(
                        ImageAssets.getImage((byte) 52),
                        0, 0, 6
                    );
                    promptVisible = false;
                }
                else
                {
                    leftDodgeBar = new ImageStrip(
                        ImageAssets.getImage((byte) 55),
                        0, 0, 3
                    );
                    rightDodgeBar = new ImageStrip(
                        ImageAssets.getImage((byte) 56),
                        0, 0, 3
                    );
                }

                // The first strip starts 2 px right of the label image 51, which onPaint draws at
                // x 19.
                r += 19 +
                    ImageAssets.getImage((byte) 51).getWidth() + 2;

                // Each strip starts 2 px before the previous one ends; for a 12 px strip the step
                // is 10 px.
                int k = ImageAssets.getImage((byte) 53).getWidth() - 2;

                scoreBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    r,
                    288,
                    12
                );

                r += k;

                comboBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    r,
                    288,
                    12
                );
                r += k;

                hitBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    r,
                    288,
                    12
                );
                r += k;

                guardBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    r,
                    288,
                    12
                );
                r += k;

                speedBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    r,
                    288,
                    12
                );

                scoreBar.frame = 0;
                comboBar.frame = 10;
                hitBar.frame = 1;
                guardBar.frame = 6;
                speedBar.frame = -1;

                // Clears any key held from the help popup so it is not judged as the first answer.
                lastKey = 9999;

                subState = 10;
                break;
            }
            case 10:
            {
                // The drill handlers treat timer as the time left in the current window or gap.
                timer -= frameDelta;

                if (state2 == 2)
                    handleRoundKeys();
                else
                    handleDodgeRound();
                break;
            }
            case 0x14:
            {
                resultBar = new ImageStrip(
                    ImageAssets.getImage((byte) 53),
                    0, 0, 12
                );

                // Each pair of successes gives one point to each stat, and an odd success goes to
                // one of the two, chosen by bit 256 of the clock. For example, 7 successes give 3
                // and 3 plus 1 on one side.
                shiftY =
                shiftX = successCount / 2;

                // An odd point goes to one of the two stats at random
                if (successCount % 2 != 0)
                {
                    if ((System.currentTimeMillis() & 256)
                        != 0)
                        ++shiftX;
                    else
                        ++shiftY;
                }

                // rangeX and rangeY drive only the count-up and are cut to the headroom under each
                // limit; the stored stats are clamped later by applyTrainingResult.
                rangeX = shiftX;
                if (state2 == 2)
                {
                    if (SaveData.stamina + rangeX >
                        SaveData.getStaminaLimit())
                        rangeX = SaveData.getStaminaLimit()
                            -SaveData.stamina;
                }
                else
                {
                    if (SaveData.reflexes + rangeX >
                        SaveData.getReflexesLimit())
                        rangeX = SaveData.getReflexesLimit()
                            - SaveData.reflexes;
                }

                rangeY = shiftY;
                if (state2 == 2)
                {
                    if (SaveData.power + rangeY >
                        SaveData.getPowerLimit())
                        rangeY = SaveData.getPowerLimit()
                            -SaveData.power;
                }
                else
                {
                    if (SaveData.defence + rangeY >
                        SaveData.getDefenceLimit())
                        rangeY = SaveData.getDefenceLimit()
                            - SaveData.defence;
                }

                heavyBag.playAnimation(
                    -1,
                    frameTime, false
                );
                timer = 0;
                stepIndex = 0;
                subState = 0x15;
                break;
            }
            case 0x15:
            {
                timer += frameDelta;

                // Result count-up timeline: 600 ms pause, show 0, 250 ms, count successes at 100
                // ms each, then for each stat a 250 ms pause, show the current value, 250 ms, and
                // count up its gain at 100 ms per point. Step 24 then holds until key 5 or 7 moves
                // to step 22.
                if (stepIndex == 0 && timer > 600)
                {
                    displayCount = 0;
                    timer = 0;
                    stepIndex = 1;
                }

                if (stepIndex == 1)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        stepIndex = 2;
                    }
                }

                // With zero successes the count finishes in the frame it starts. For 7 successes
                // it takes 700 ms, and displayCount steps 0, 1, ... 7.
                if (stepIndex == 2)
                {
                    if (timer > successCount * 100)
                        timer = successCount * 100;

                    displayCount = timer / 100;
                    if (timer >= successCount * 100)
                    {
                        timer = 0;
                        stepIndex = 10;
                    }
                }

                if (stepIndex ==10
                    && timer > 250)
                {
                    if (state2 == 2)
                        displayedX = SaveData.stamina;
                    else
                        displayedX = SaveData.reflexes;

                    timer = 0;
                    stepIndex = 11;
                }

                if (stepIndex ==11
                    && timer > 250)
                {
                    timer = 0;
                    stepIndex =12;
                }

                // The value shown is the stored stat plus the points counted so far; SaveData has
                // not changed yet at this point.
                if (stepIndex ==12)
                {
                    if (timer >
                        rangeX * 100)
                        timer = rangeX * 100;

                    if (state2 == 2)
                        displayedX =
                            SaveData.stamina + timer / 100;
                    else
                        displayedX =
                            SaveData.reflexes + timer / 100;

                    if (timer >= rangeX * 100)
                    {
                        timer = 0;
                        stepIndex =13;
                    }
                }

                if (stepIndex ==13
                    && timer > 250)
                {
                    timer = 0;
                    stepIndex =20;
                }

                if (stepIndex ==20
                    && timer > 250)
                {
                    if (state2 == 2)
                        displayedY = SaveData.power;
                    else
                        displayedY = SaveData.defence;

                    timer = 0;
                    stepIndex =21;
                }

                if (stepIndex ==21
                    && timer > 250)
                {
                    timer = 0;
                    stepIndex =22;
                }

                if (stepIndex ==22)
                {
                    if (timer >
                        rangeY * 100)
                        timer = rangeY * 100;

                    if (state2 == 2)
                        displayedY =
                            SaveData.power + timer / 100;
                    else
                        displayedY =
                            SaveData.defence + timer / 100;

                    if (timer >= rangeY * 100)
                    {
                        timer = 0;
                        stepIndex =23;
                    }
                }

                if (stepIndex ==23
                    && timer > 250)
                {
                    timer = 0;
                    stepIndex =24;
                }

                if (stepIndex ==24)
                {
                    timer = 0;
                }
                break;
            }
            case 22:
            {
                // Makes every object visible again and drops the snapshot so the full 3D scene is
                // drawn again.
                trainLights.visible = true;
                trainRing.visible = true;
                speedBag.visible = true;
                heavyBag.visible = true;
                trainRoom.visible = true;

                frameCaptured = false;

                SoundManager.releaseAll();
                SoundManager.load(new byte[] {
                });

                subState = 25;

                stepIndex = 0;
                timer = 0;

                // Tells applyTrainingResult which drill finished so that it adds shiftX and shiftY
                // to that drill's stats and saves.
                if (state2 == 2)
                    SaveData.previousGymPage = 3;
                else
                    SaveData.previousGymPage = 4;

                applyTrainingResult();

                // Sets the camera to move back from the drill pose (7 or 8) to the page pose on
                // the next transition.
                if (state2 == 2)
                {
                    SaveData.gymPage = 3;
                    SaveData.previousGymPage = 7;
                }
                else
                {
                    SaveData.gymPage = 4;
                    SaveData.previousGymPage = 8;
                }

                ImageAssets.releaseGroup();

                // Hands control back to page browsing with a fresh transition.
                state2 = 5;
                subState = 1;
                elapsedTime = 0;
                break;
            }

        }
        return;
    }

    /**
     * During drill rounds the key is also stored in lastKey for the drill handler to judge on the
     * next update; in every mode it is then passed to the base class.
     */
    public final void dispatch(int key)
    {
        switch (state2)
        {
            case 2:
            case 3:
            {
                if (subState == 10)
                    lastKey = key;
                super.dispatch(key);
                break;
            }
            default:
                super.dispatch(key);
                break;
        }
    }

    /**
     * Clears lastKey during rounds so that one press is not judged again after the key is
     * released.
     */
    public final void onKeyEvent(int key)
    {
        if (state2 == 2
            || state2 == 3)
        {
            if (subState == 10)
                lastKey = 9999;
        }
    }

    /**
     * Coming back to the game mid-round opens the pause box instead of resuming the drill at once.
     */
    public final void resume()
    {
        super.resume();

        if (isTraining())
            openPauseBox();
    }

    /**
     * True only in drill rounds (subState 10), the one step where pausing is offered.
     */
    private final boolean isTraining()
    {
        return (state2 == 2
            || state2 == 3)
            && subState == 10;
    }

    /**
     * Switches to mode 9, where onUpdate does nothing for the drill, and builds a centred message
     * from texts[22]; the mode and timer are kept for closePauseBox.
     */
    public final void openPauseBox()
    {
        savedTimer = timer;
        savedState = state2;
        state2 = 9;

        pausePopup = new ScrollText(
            0, 0,
            240 - 5 - 3,
            0,
            Strings.texts[22],
            PlaceholderLayer.titleFont,
            0xFFFFFF
        );
        pausePopup.setPosition(
            4,
            (320 -
            pausePopup.contentHeight)/2
        );
    }

    /**
     * Returns to the saved mode and timer and clears lastKey so the key that closed the box is not
     * taken as a drill answer.
     */
    public final void closePauseBox()
    {
        pausePopup = null;

        timer = savedTimer;
        lastKey = 9999;

        state2 = savedState;
    }

}
