/*
 * Shows saved statistics. The constructor loads image group 4 and builds twelve digit strips from
 * SaveData once, so the counters show SaveData as it was when the screen was created. onUpdate
 * creates the animated model on its first call and advances it on every frame. Until that call,
 * onPaint draws nothing. drawScore stacks four panels 30 pixels apart, each with a right-aligned
 * label and three digit strips, then writes four label and value pairs at the top. Action 8 pops
 * the scene and releases the image group.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

/**
 * Statistics screen with the animated boxer model on the left,
 * four labelled three-digit counters on the right and four
 * further counts drawn as text at the top.
 */
public final class ScoreLayer extends Scene {
    public Renderable[] layers;
    public BoxerSceneObject model;
    public ImageStrip[] digits;
    /**
     * The number of entries sets how many panels and labels drawScore draws. Row i's label goes
     * with the digits that setDigits fills for stamina, power, reflexes and defence, in that
     * order.
     */
    public static int[] statTextIds = new int[] {
        30, 28, 31, 29
    };
    public ScoreLayer() {
        keyPairs = PlaceholderLayer.keyPairs;
        ImageAssets.loadGroup((byte)4);
        digits = createDigits();
    }
    @Override
    public final boolean handleAction(int key) {
        switch (key) {
        case 8: {
            App.popScene();
            ImageAssets.releaseGroup();
            return true;
        }
        default: {
            return false;
        }
        }
    }
    @Override
    public final void onPaint(Graphics g) {
        // Painting waits for the first onUpdate, which is where layers is built; before that,
        // layers is still null.
        if (this.model == null) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.paintLayers(g, this.layers);
        drawScore(g, this.digits);
        TextRenderer.drawText(g, null, Strings.texts[45]);
    }
    @Override
    public final void onUpdate() {
        if (this.model == null) {
            // The model is built once on the first update, looped on animation 0 and placed at a
            // fixed position and rotation; later updates only advance its frame.
            this.model = new BoxerSceneObject(CarSet.boxerSet, this.state);
            this.model.playAnimation(0, this.frameTime, true);
            this.model.setTargetPosition(-0.45f, 1.35f, -1.5f);
            this.model.setRotation(7.0f, 0.0f, 43.0f);
            this.layers = new Renderable[] {
                this.model
            };
        }
        this.model.updateFrame(this.frameTime);
    }

    public static final void drawScore(Graphics g, ImageStrip[] digits) {
        g.drawImage(ImageAssets.getImage((byte)64), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(ImageAssets.getImage((byte)8), -25, -20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(ImageAssets.getImage((byte)70), 6, 6, Graphics.TOP | Graphics.LEFT);
        // Panels start at y 90, labels at 80 and digits (in createDigits) at 94. All three step by
        // 30, so row i keeps the same relative offsets.
        int y = 90;
        for (int i = 0; i < statTextIds.length; ++i) {
            g.drawImage(ImageAssets.getImage((byte)65), 240, y, Graphics.TOP | Graphics.RIGHT);
            y += 30;
        }
        y = 80;
        for (int i = 0; i < statTextIds.length; ++i) {
            TextRenderer.drawStyledText(g, Strings.texts[statTextIds[i]], 238, y, Graphics.TOP | Graphics.RIGHT, PlaceholderLayer.titleFont, 16777215, 0);
            y += 30;
        }
        for (int i = 0; i < digits.length; ++i) {
            digits[i].paint(g);
        }
        int textY = 5;
        // Each label is right-aligned to end at x 158, and its value starts at 158 with a leading
        // space. The embedded textY += font height moves each later pair down one line; with a
        // height of 14 the lines are at 5, 19, 33 and 47.
        TextRenderer.drawStyledText(g, Strings.texts[120], 158, textY, Graphics.TOP | Graphics.RIGHT, PlaceholderLayer.font, PlaceholderLayer.color, PlaceholderLayer.shadowColor);
        TextRenderer.drawStyledText(g, " " + SaveData.wins, 158, textY, Graphics.TOP | Graphics.LEFT, PlaceholderLayer.font, 16777215, 0);
        TextRenderer.drawStyledText(g, Strings.texts[121], 158, textY += PlaceholderLayer.font.getHeight(), Graphics.TOP | Graphics.RIGHT, PlaceholderLayer.font, PlaceholderLayer.color, PlaceholderLayer.shadowColor);
        TextRenderer.drawStyledText(g, " " + SaveData.losses, 158, textY, Graphics.TOP | Graphics.LEFT, PlaceholderLayer.font, 16777215, 0);
        TextRenderer.drawStyledText(g, Strings.texts[122], 158, textY += PlaceholderLayer.font.getHeight(), Graphics.TOP | Graphics.RIGHT, PlaceholderLayer.font, PlaceholderLayer.color, PlaceholderLayer.shadowColor);
        TextRenderer.drawStyledText(g, " " + SaveData.draws, 158, textY, Graphics.TOP | Graphics.LEFT, PlaceholderLayer.font, 16777215, 0);
        TextRenderer.drawStyledText(g, Strings.texts[123], 158, textY += PlaceholderLayer.font.getHeight(), Graphics.TOP | Graphics.RIGHT, PlaceholderLayer.font, PlaceholderLayer.color, PlaceholderLayer.shadowColor);
        TextRenderer.drawStyledText(g, " " + SaveData.koWins, 158, textY, Graphics.TOP | Graphics.LEFT, PlaceholderLayer.font, 16777215, 0);
    }

    /**
     * Builds twelve 3-digit stat displays (4 stats x 3 digits each)
     * with positioned digit strips.
     */
    public static final ImageStrip[] createDigits() {
        ImageStrip[] digits = new ImageStrip[12];
        int y = 94;
        // Right-aligned digit columns based on the digit image width
        int digitWidth = ImageAssets.getImage((byte)53).getWidth();
        // Columns are packed from the right edge with a 2-pixel overlap. With a width of 10, ones
        // is at 228, tens at 220 and hundreds at 212.
        int ones = 240 - digitWidth - 2;
        int tens = ones - digitWidth + 2;
        int hundreds = tens - digitWidth + 2;
        for (int i = 0; i < 4; ++i) {
            // Strips are stored as hundreds, tens and ones at indices i*3, i*3+1 and i*3+2, the
            // layout setDigits depends on.
            digits[i * 3] = new ImageStrip(ImageAssets.getImage((byte)53), hundreds, y, 12);
            digits[i * 3 + 1] = new ImageStrip(ImageAssets.getImage((byte)53), tens, y, 12);
            digits[i * 3 + 2] = new ImageStrip(ImageAssets.getImage((byte)53), ones, y, 12);
            y += 30;
        }
        setDigits(digits);
        return digits;
    }

    /**
     * Decomposes save data stats into digit strips.
     * Format: [hundreds, tens, ones] per stat, -1 for a hidden leading zero.
     */
    private static void setDigits(ImageStrip[] d) {
        // Only the hundreds digit is hidden when it is zero. So 75 gives -1, 7, 5, and 5 gives -1,
        // 0, 5, which still shows the zero tens digit. Values must stay within 0..999 to fit in
        // three digits.
        d[0].frame = SaveData.stamina / 100;
        if (d[0].frame == 0) d[0].frame = -1;
        d[1].frame = SaveData.stamina % 100 / 10;
        d[2].frame = SaveData.stamina % 10;
        d[3].frame = SaveData.power / 100;
        if (d[3].frame == 0) d[3].frame = -1;
        d[4].frame = SaveData.power % 100 / 10;
        d[5].frame = SaveData.power % 10;
        d[6].frame = SaveData.reflexes / 100;
        if (d[6].frame == 0) d[6].frame = -1;
        d[7].frame = SaveData.reflexes % 100 / 10;
        d[8].frame = SaveData.reflexes % 10;
        d[9].frame = SaveData.defence / 100;
        if (d[9].frame == 0) d[9].frame = -1;
        d[10].frame = SaveData.defence % 100 / 10;
        d[11].frame = SaveData.defence % 10;
    }
}
