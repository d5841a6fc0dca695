/*
 * Plays the startup sequence on elapsed frameTime. Stage 0 animates the first M3G world until 2700
 * ms. Stage 1 shows a centred logo on white until 4700 ms. Stage 3 animates the intro world with
 * its clock shifted back by 4700, and finish moves on to scene 3 at 16700 ms. Stage 3 also starts
 * sound 12 on entry and sound 13 once after 12700 ms. Actions 5 and 7 skip ahead only during stage
 * 3. onMessage, registered as the SoundManager callback, swaps between sounds 12 and 13 when the
 * manager sends tags 14 and 13.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.World;

public final class SplashLayer extends Scene {
    private byte stage = 0;
    private Image logoImage;
    private World currentWorld;
    private World cymeviaWorld;
    private World introWorld;
    private boolean musicCueSent = false;

    public SplashLayer() {
        try {
            super.keyPairs = PlaceholderLayer.keyPairs;
            cymeviaWorld = (World) Loader.load("/cymevia.m3g")[0];
            introWorld = (World) Loader.load("/intro.m3g")[0];
            // An aspect ratio of 0.75 matches the 240x320 viewport set in onPaint.
            cymeviaWorld.getActiveCamera().setPerspective(56.0F, 0.75F, 0.15F, 30.0F);
            introWorld.getActiveCamera().setPerspective(56.0F, 0.75F, 0.15F, 30.0F);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("SplashLayer::SplashLayer = ").append(e).toString());
        }
        ImageAssets.loadGroup((byte) 3);
        logoImage = ImageAssets.getImage((byte) 62);
        ImageAssets.releaseGroup();
        SoundManager.setCallback(this);
        SoundManager.load(new byte[] { 12, 13 });
    }

    public final boolean handleAction(int button) {
        if ((button != 5 && button != 7) || stage != 3)
            return false;
        finish();
        return true;
    }

    public final void onPaint(Graphics g) {
        switch (stage) {
            case 0:
            case 3:
                g.drawLine(0, 0, 240, 0);
                renderer3D.bindTarget(g);
                renderer3D.setViewport(0, 0, 240, 320);
                try {
                    renderer3D.render(currentWorld);
                } finally {
                    renderer3D.releaseTarget();
                }
                TextRenderer.drawText(g, Strings.texts[47], null);
                return;
            case 1:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                break;
            default:
                break;
        }
    }

    public final void onUpdate() {
        try {
            switch (stage) {
                case 0:
                    currentWorld = cymeviaWorld;
                    currentWorld.animate(frameTime);
                    if (frameTime > 2700)
                        stage = 1;
                    break;
                case 1:
                    if (frameTime > 4700) {
                        currentWorld = introWorld;
                        stage = 3;
                        SoundManager.play((byte) 12);
                    }
                    break;
                default:
                    break;
                case 3:
                    // Subtracting 4700 makes the intro animation start from time zero when stage 3
                    // begins.
                    currentWorld.animate(frameTime - 4700);
                    if (frameTime > 16700)
                        finish();
                    if (frameTime > 12700 && !musicCueSent) {
                        SoundManager.play((byte) 13);
                        musicCueSent = true;
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println(
                    new StringBuffer()
                            .append("SplashLayer::update [")
                            .append(stage)
                            .append("] = ")
                            .append(e)
                            .append(", world = ")
                            .append(currentWorld)
                            .toString());
        }
    }

    /**
     * The sound callback is cleared before the scene switch, so later sound events no longer reach
     * this layer.
     */
    private final void finish() {
        SoundManager.clearCallback();
        App.switchScene((byte) 3, true);
    }

    public final void onMessage(byte tag) {
        if (tag == 14) {
            SoundManager.releaseAll();
            SoundManager.load(new byte[] { 13 });
            SoundManager.play((byte) 13);
        } else if (tag == 13) {
            SoundManager.clearCallback();
            SoundManager.releaseAll();
            SoundManager.load(new byte[] { 12 });
            SoundManager.play((byte) 12);
        }
    }
}
