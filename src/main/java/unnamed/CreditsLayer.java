/*
 * Shows a text block, with its "#VERSION#" marker replaced by the MIDlet-Version property, that
 * scrolls under a title with arrow and pause icons. handleAction sets the scrolling mode flags and
 * onKeyEvent clears the manual ones. onUpdate reads those flags to move scrollOffset by
 * frameDelta, clamps it at both ends and recomputes canScroll and canScrollBack. Those two flags
 * in turn gate actions 1, 2 and 7 and choose which icons onPaint draws. resume() stamps
 * resumeTime, which onUpdate consumes once to start the music.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text screen whose text has the MIDlet version filled in.
 *
 * <p>The text scrolls automatically until it reaches the end; the user
 * can pause it or scroll back and forth. Music ID 12 is started two
 * seconds after the screen resumes, unless it is already playing.</p>
 */
public final class CreditsLayer extends Scene {
    public ScrollText versionText;
    public float scrollOffset;
    public int lineSpacing;
    public boolean scrolling = true; // automatic scrolling
    public boolean started = false;
    public boolean scrollingBackward = false;
    public boolean scrollingForward = false;
    public boolean canScrollBack = false;
    public boolean canScroll = true;
    public int textHeight;
    public long resumeTime = 0L;
    public CreditsLayer() {
        keyPairs = PlaceholderLayer.keyPairs;
        String footerStr = Strings.texts[133];
        int v = footerStr.indexOf("#VERSION#");
        // The text must contain the marker, since indexOf returns -1 otherwise and substring(0,
        // -1) throws; 9 is the length of "#VERSION#", so the text after the marker is kept.
        final String result = footerStr.substring(0, v) + App.instance.getAppProperty("MIDlet-Version") + footerStr.substring(v + 9);

        this.textHeight = 280;
        this.versionText = new ScrollText(0, 20, 240, textHeight, result, PlaceholderLayer.font, 16777215);
        this.versionText.setScrollbarVisible(true);
        // Starting at -textHeight (-280) means the offset must climb 280 before it reaches zero,
        // and canScrollBack stays false until it passes -3.
        this.scrollOffset = -textHeight;
        // Font height is the speed unit: automatic scrolling moves one line per 500 units of
        // frameDelta, manual scrolling one line per 250.
        this.lineSpacing = PlaceholderLayer.font.getHeight();
        ImageAssets.loadGroup((byte)18);
    }

    /**
     * Stops manual scrolling and records the resume time, from which
     * onUpdate() starts the music after two seconds.
     */
    @Override
    public final void resume() {
        this.scrollingForward = false;
        this.scrollingBackward = false;
        // step turns 4 only once the time has been recorded, so an error report shows how far
        // resume got.
        int step = 0;
        try {
            this.resumeTime = System.currentTimeMillis();
            step = 4;
        } catch(Throwable th) {
            App.printErrors(new String[] {"MainMenuLayer.resume()", step+""}, th);
        }
        super.resume();
    }

    @Override
    public final boolean handleAction(int key) {
        switch (key) {
        case 1: { // scroll back
            if (this.canScrollBack) {
                this.scrolling = false;
                this.scrollingBackward = true;
                this.scrollingForward = false;
            }
            return true;
        }
        case 2: { // scroll forward
            if (this.canScroll) {
                this.scrolling = false;
                this.scrollingForward = true;
                this.scrollingBackward = false;
            }
            return true;
        }
        case 7: { // pause or continue automatic scrolling
            if (this.canScroll) {
                this.scrolling = !this.scrolling;
            }
            return true;
        }
        case 8: {
            App.popScene();
            return true;
        }
        default: {
            return false;
        }
        }
    }

    @Override
    public final void onKeyEvent(int key) {
        // Clearing both manual flags stops manual scrolling until action 1 or 2 is sent again;
        // automatic scrolling is left as it was.
        this.scrollingForward = false;
        this.scrollingBackward = false;
    }
    @Override
    public final void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(PlaceholderLayer.titleFont);
        g.setColor(16777215);
        g.drawString(Strings.texts[36].toUpperCase(), 120, 0, Graphics.TOP | Graphics.HCENTER);
        if(canScrollBack) {
            g.drawImage(ImageAssets.getImage((byte) 80), 120, 309, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if(this.canScroll) {
            g.drawImage(ImageAssets.getImage((byte) 81), 120, 320 - 9, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(ImageAssets.getImage((byte) (this.scrolling ? 32 : 33)), 3, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
        TextRenderer.drawText(g, null, Strings.texts[45]);
        this.versionText.drawScrolled(g, (int) this.scrollOffset, this.textHeight);
    }
    @Override
    public final void onUpdate() {
        // Zero means nothing is pending; resetting it to zero makes the music check run only once
        // per resume.
        if(this.resumeTime != 0 && System.currentTimeMillis() - this.resumeTime > 2000) {
            this.resumeTime = 0;
            if(!SoundManager.isPlaying((byte) 12)) {
                SoundManager.releaseAll();
                SoundManager.load(new byte[] {12});
                SoundManager.play((byte) 12);
            }
        }
        // The first update only sets started, so no movement is applied on that frame.
        if(!this.started) {
            this.started = true;
            return;
        }
        if(this.scrolling) {
            // With lineSpacing 16 and frameDelta 50, the offset grows by 1.6 here, while manual
            // scrolling at the same values moves 3.2.
            this.scrollOffset += (float) this.frameDelta * this.lineSpacing / 500f;
            // At the end the offset is held at contentHeight - textHeight, and clearing canScroll
            // hides the forward arrow and the pause icon and makes actions 2 and 7 do nothing.
            if (this.scrollOffset >= this.versionText.contentHeight - this.textHeight) {
                this.scrollOffset = this.versionText.contentHeight - this.textHeight;
                this.scrolling = false;
                this.canScroll = false;
            }
        } else {
            final float step = (float) this.frameDelta * this.lineSpacing / 250f;
            if(this.scrollingForward) {
                this.scrollOffset += step;
                if (this.scrollOffset > this.versionText.contentHeight - this.textHeight) {
                    this.scrollOffset = this.versionText.contentHeight - this.textHeight;
                    this.canScroll = false;
                }
            } else if(this.scrollingBackward) {
                this.scrollOffset -= step;
                // Any step back re-enables forward scrolling, because the end is no longer
                // reached.
                this.canScroll = true;
            }
        }
        // Below -3, back scrolling is disabled; while moving backward the offset is pinned at -3
        // on every frame it would go lower.
        if(this.scrollOffset > -3) { // scrolling back stops at -3
            this.canScrollBack = true;
        } else {
            this.canScrollBack = false;
            if(this.scrollingBackward)
                this.scrollOffset = -3;
        }
    }
}
