package unnamed;

import com.cymevia.aliboxing3d.App;

/**
 * Where a fight's result leads: back to the gym while the career goes on;
 * after the last title the credits (pushed, so they can pop back here),
 * then the main menu.
 */
public final class CreditsScene extends Scene {
    /**
     * Set before the push, so the update after the credits pop back goes to the menu instead of
     * pushing them again.
     */
    private boolean creditsShown = false;

    @Override
    public final void onUpdate() {
        // Titles 0 to 3 mean the career goes on.
        if (SaveData.titles <= 3) {
            App.switchScene((byte) 2, true);
        } else if (!this.creditsShown) {
            this.creditsShown = true;
            App.pushScene((byte) 5, true);
        } else {
            App.switchScene((byte) 3, true);
        }
    }
}
