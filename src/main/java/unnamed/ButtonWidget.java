package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Button widget drawn either as a text label on an optional filled
 * rectangle, or as a clipped, centred image inside a rounded frame
 * with wrapped text on top.
 */
public final class ButtonWidget {
    private String label;
    private int color;
    private boolean isText;
    private Image icon;
    private int width, height;
    private int lineCount;
    private boolean centerText;

    /** Renders this button at the given screen position. */
    public final void draw(Graphics g, int x, int y) {
        if (this.isText) {
            drawLabel(g, x, y, this.label, this.color, this.width, this.height);
        } else {
            drawImageButton(g, x, y, this.icon, this.width, this.height, this.label, this.lineCount, this.centerText);
        }
    }

    /** Draws a compact text button with a transparency shortcut. */
    public static final void drawLabel(Graphics g, int x, int y, String label, int color, int width, int height) {
        // Color 0x8284 is treated as transparent (just draws text)
        if (color != 33412) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
        TextRenderer.drawText(g, label, x + width / 2, y + height / 2);
    }

    /** Draws an image button with a rounded frame and centred or left-aligned wrapped text. */
    public static final void drawImageButton(Graphics g, int x, int y, Image image, int width, int height, String label, int lineCount, boolean centerText) {
        // The caller's clip is saved here and put back at the end, because this method sets the
        // clip twice.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        g.translate(x, y);
        // The image is clipped 2 px inside each edge, so it never covers the frame lines drawn
        // below.
        g.setClip(2, 2, width - 4, height - 4);
        g.drawImage(image, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.drawRect(2, 2, width - 4, height - 4);
        g.drawRect(1, 1, width - 3, height - 3);
        g.drawRoundRect(0, 0, width - 1, height - 1, 8, 8);
        g.drawRoundRect(1, 1, width - 2, height - 2, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 3, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 4, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 2, 8, 8);
        g.setColor(9868950);
        g.drawRoundRect(2, 2, width - 5, height - 5, 8, 8);
        String[] lines = TextRenderer.wrap(label, lineCount);
        int labelX = centerText ? width / 2 : 8;
        int textAnchor = centerText ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
        // Line tops fall at spacing * (0.4 + i). For height 60 and two lines, spacing is about
        // 23.1 and the tops are at 9 and 32.
        float spacing = (float)height / (lineCount + 0.6f);
        // Lines are indexed up to lineCount, so wrap must return at least that many entries.
        for (int i = 0; i < lineCount; ++i) {
            TextRenderer.drawStyledText(g, lines[i], labelX, (int)(spacing * (0.39999998f + i)), textAnchor, PlaceholderLayer.menuFont, 16777215, 0);
        }
        // The translation is undone before the clip is restored, because the saved clip was read
        // in untranslated coordinates.
        g.translate(-x, -y);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }
}
