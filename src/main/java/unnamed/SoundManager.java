package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Manages audio playback for both MIDI music and WAV sound effects.
 *
 * <p>The manager maps sound IDs (0&ndash;14) to resource files,
 * keeps up to four prefetched players active, and handles volume control.
 * It also forwards end-of-media events to an optional callback.</p>
 */
public final class SoundManager implements PlayerListener {
    // Resource names indexed by sound ID; slot 0 is unused.
    private static final String[] resourcePaths;
    private static byte curVolume;
    private static int audioLevel;
    private static Player[] activePlayers;
    private static Player[] players;
    private static byte[] currentSounds, savedSounds;
    private static SoundManager playerListener;
    private static SplashLayer musicCallback;
    private static byte currentTrack;
    private static int endCounter;
    private static boolean resumePending;
    private static long resumeTime;

    static {
        // A path ending in 'd' is opened as MIDI and any other as WAV. IDs 6, 12 and 14 use the
        // same file but get separate players.
        resourcePaths = new String[] {
            null, "/bell.mid", "/click0.wav", "/click2.wav", "/block0.wav",
            "/strtbell.mid",
            "/intro.mid", "/fintro0.mid", "/flose0.mid", "/fwin0.mid",
            "/hit0.wav", "/swoosh3.wav",
            "/intro.mid", "/speech.wav", "/intro.mid"
        };
        // There are four slots, and load uses at most the first four IDs it is given.
        activePlayers = new Player[4];
        players = new Player[resourcePaths.length];
        playerListener = new SoundManager();
        musicCallback = null;
        currentTrack = (byte) -1;
        endCounter = 0;
        resumePending = false;
        resumeTime = 0;
    }

    /** Sets the sound volume level (0=off, 1=low, 2=mid, 3=high). */
    public static final void setVolume(byte v) {
        // Out-of-range levels are ignored and the current volume is kept.
        if (v > 3 || v < 0) return;
        curVolume = v;
        switch (curVolume) {
            case 0: audioLevel = 0; break;
            case 1: audioLevel = 30; break;
            case 2: audioLevel = 60; break;
            case 3: audioLevel = 100; break;
        }
    }

    /** Returns the current volume level (0-3). */
    public static final byte getVolume() { return curVolume; }

    /** Removes the MIDI callback. */
    public static final void clearCallback() { musicCallback = null; }

    /** Sets the MIDI callback; it hears of the sounds loaded after this. */
    public static final void setCallback(SplashLayer c) { musicCallback = c; }

    /** Plays a sound or music by ID. IDs 6 and 7 loop endlessly and are
     *  remembered as the current track; ID 12 plays five times;
     *  all others play once. */
    public static final void play(byte id) {
        // IDs 6 and 7 loop endlessly; everything else plays once
        int loopCount = ((id == 6) || (id == 7)) ? -1 : 1;
        // The looping track is recorded before the mute check, so it is remembered even while
        // muted.
        if (loopCount == -1)
            currentTrack = id;
        if (curVolume == 0) return;
        if (id == 12) { loopCount = 5; } // ID 12 plays five times per start
        // Only IDs loaded through load have a player; any other ID is skipped without a sound.
        if (players[id] == null)
            return;
        int state = players[id].getState();
        if (state == 400 /* STARTED */) {
            // ID 12 already running as the current track is not restarted.
            if (id == 12 && currentTrack == 12)
                return;
            try {
                players[id].stop();
                players[id].setMediaTime(0);
            } catch(Exception e) {}
        } else if (state != 300 /* PREFETCHED */) {
            return;
        }
        try {
            players[id].setMediaTime(0);
        } catch(Exception e) {}
        // This second guard covers ID 12 when it is prefetched but still current. A fresh start
        // resets the end count and any pending resume.
        if (id == 12) {
            if (currentTrack == 12)
                return;
            currentTrack = 12;
            endCounter = 0;
            resumeTime = 0;
        }
        try {
            // The level is applied on every start, because setVolume only stores it. Any failure
            // here is swallowed and the sound stays silent.
            VolumeControl vc = (VolumeControl) players[id].getControl("VolumeControl");
            vc.setLevel(audioLevel);
            players[id].setLoopCount(loopCount);
            players[id].start();
        } catch (Throwable t) {
        }
    }

    /** Stops a playing player by ID. */
    public static final void stop2(byte id) {
        try {
            if (players[id] != null)
                players[id].stop();
        } catch (Exception e) {}
        if (id == currentTrack)
            currentTrack = -1;
    }

    public static final void saveSounds() {
        // This keeps the array itself, not a copy. restoreSounds releases everything and reloads
        // these IDs.
        savedSounds = currentSounds;
    }

    public static final void restoreSounds() {
        releaseAll();
        load(savedSounds);
    }

    /** Loads a set of sounds into the active player pool. */
    public static final void load(byte[] newSounds) {
        // Old players are deallocated before the new set is prefetched. They stay cached in
        // players and are reused.
        for (int i = 0; i < activePlayers.length; i++) {
            if (activePlayers[i] != null) {
                try {
                    activePlayers[i].deallocate();
                } catch(Exception e) {}
            }
        }
        for (int i = 0; i < activePlayers.length; i++) {
            if (i < newSounds.length) {
                loadPlayer(newSounds[i], i);
            }
        }
        currentSounds = newSounds;
    }

    /** Creates and caches a single player from the resource pool. */
    private static void loadPlayer(byte id, int playerId) {
        try {
            if (players[id] == null) {
                players[id] = Manager.createPlayer(App.instance.getClass().getResourceAsStream(resourcePaths[id]), (resourcePaths[id].charAt(resourcePaths[id].length()-1) != 'd') ? "audio/x-wav" : "audio/midi");
                players[id].realize();
                // The listener is attached only when a player is created. ID 12 always gets it;
                // other IDs get it only if a callback is set at that moment.
                if (id == 12 || musicCallback != null)
                    players[id].addPlayerListener(playerListener);
            }
            // The slot is filled before prefetch, so a failed prefetch still leaves the player for
            // releaseAll to close.
            activePlayers[playerId] = players[id];
            players[id].prefetch();
        } catch (Exception e) { }
    }

    public static final void releaseAll() {
        for (int i = 0; i < activePlayers.length; i++) {
            if (activePlayers[i] != null) {
                try {
                    activePlayers[i].stop();
                    activePlayers[i].deallocate();
                } catch(Exception e) {}
                activePlayers[i].close();
                activePlayers[i] = null;
            }
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    players[i].close();
                } catch(Exception e) {}
                players[i] = null;
            }
        }
        // After this every player is closed and dropped, so the next load creates them again from
        // the resources.
        currentTrack = -1;
    }

    /** Returns whether the given sound is currently playing; always true while track 12 is current. */
    public static final boolean isPlaying(byte soundId) {
        if(currentTrack == 12)
            return true;
        if(players[soundId] == null)
            return false;
        if(players[soundId].getState() == 400 /* STARTED */)
            return true;
        return false;
    }

    /** Stops all currently playing sounds. */
    public static final void stopAll() {
        // stop2 also clears currentTrack, which lets play start ID 12 again afterwards.
        if(currentTrack != -1)
            stop2(currentTrack);
        for (int i = 0; i < players.length; i++) {
            if(players[i] != null && players[i].getState() == 400 /* STARTED */)
                try {
                    players[i].stop();
                } catch (Exception e) {}
        }
    }

    /** Plays ID 12 again once its scheduled restart time has passed. */
    public static final void resumeIfDue() {
        if(!resumePending)
            return;
        if(System.currentTimeMillis() < resumeTime)
            return;
        // currentTrack is cleared so that the ID 12 guards in play let it start.
        currentTrack = -1;
        resumePending = false;
        play((byte) 12);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // The event is compared by reference with the library constant.
        if(event == PlayerListener.END_OF_MEDIA) {
            if(player == players[12])
                countEndOfMedia();
            if(musicCallback != null) {
                // The callback receives the sound ID, found by searching the cached players.
                for (byte i = 0; i < players.length; i++) {
                    if(player == players[i]) {
                        musicCallback.onMessage(i);
                        break;
                    }
                }
            }
        }
    }

    // After every fifth end of ID 12, schedule it to play again in 70 seconds
    private static final void countEndOfMedia() {
        endCounter++;
        if(endCounter < 5) return;
        endCounter = 0;
        resumeTime = System.currentTimeMillis() + 70000;
        resumePending = true;
    }
}
