package com.cymevia.aliboxing3d;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.HelpLayer;
import unnamed.IntroLayer;
import unnamed.CreditsLayer;
import unnamed.CreditsScene;
import unnamed.MainMenuLayer;
import unnamed.MainMenuLayer2;
import unnamed.MenuLayer;
import unnamed.ModeSelectScreen;
import unnamed.RaceScene;
import unnamed.Scene;
import unnamed.ScoreLayer;
import unnamed.SoundManager;
import unnamed.SplashLayer;
import unnamed.Strings;
import unnamed.TrainingScene;

public class App extends MIDlet implements Runnable {
    
    /*
     * Fields
     */
    
    // Whether the app is hidden
    private boolean hidden = false;
    
    // The list of locales
    public static final String[] locales = new String[] {"en", "fr", "it", "de", "es"};
    
    // The app instance
    public static App instance;
    
    /**
     * Pauses the scene.
     */
    public final void pauseScene() {
        
        SoundManager.stopAll();
        
        if(scene != null) {
            scene.pause();
        }
    }
    
    /**
     * Resumes the scene.
     */
    public final void resumeScene() {
        
        if(scene != null) {
            scene.resume();
        }
    }
    
    /**
     * Called when the application is destroyed; does nothing.
     * <p>
     * Overridden from MIDlet.
     */
    public final void destroyApp(boolean isUnconditional) throws MIDletStateChangeException {
    }
    
    /**
     * Called when the application is paused; does nothing.
     * <p>
     * Overridden from MIDlet.
     */
    public final void pauseApp() {
    }
    
    /**
     * Starts the application.
     * <p>
     * Overridden from MIDlet.
     */
    public final void startApp() throws MIDletStateChangeException {
        
        if(instance == this) {
            
            // Do nothing
            return;
        }
        
        // Set the current instance
        instance = this;
        
        // Create the game canvas and set it as the current display
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        
        // Start the game loop
        new Thread(this).start();
    }
    
    /**
     * Loads the locale.
     */
    public final void loadLocale() {
        
        String locale;
        
        /*
         * Determine the locale
         */
        
        // Was the locale forced?
        if((locale = getAppProperty("Force-Locale")) != null) {
            
            // Try to load the locale strings
            try {
                Strings.load("/" + locale + ".lng");
                Strings.locale = locale;
                return;
            } catch (IOException ex) {
            }
        }
        
        // Load the locale strings
        for(int i = 0; i < locales.length; i++) {
            try {
                Strings.load("/" + locales[i] + ".lng");
                Strings.locale = locales[i];
                return;
            } catch(IOException ex) {
            }
        }
        
        // Try the locale strings inside per-locale folders
        for(int i = 0; i < locales.length; i++) {
            try {
                Strings.load('/' + locales[i] + '/' + locales[i] + ".lng");
                Strings.locale = locales[i];
                return;
            } catch(IOException ex) {
            }
        }
    }
    
    /** The game canvas */
    public Canvas canvas;
    public Scene scene;
    public Scene savedScene;
    private static final int SCENE_STACK_DEPTH = 4;
    public Scene[] sceneStack = new Scene[SCENE_STACK_DEPTH];
    public int stackTop = -1;
    public byte pendingSceneId = 0;
    public boolean pendingPush;
    public IntroLayer loop;
    
    /**
     * Runs the application.
     * <p>
     * Overridden from Runnable.
     */
    public final void run() {
        
        // Load the locale strings
        loadLocale();
        
        /*
         * Pre-set the scene
         */
        
        // Create the scene loop
        loop = new IntroLayer();
        
        // Load the first scene
        switchScene((byte)8, true);
        
        while(true) {
            
            try {
                
                /*
                 * Load pending scene
                 */
                
                // Was a new scene queued?
                if(pendingSceneId != 0) {
                    
                    // Has the scene loop been rendered?
                    if(loop.painted) {
                        
                        // Load the pending scene
                        createScene(pendingSceneId, pendingPush);
                        pendingSceneId = (byte) 0;
                    }
                }
                
                if(scene != null) {
                    
                    // Tick the scene
                    scene.tick();
                    SoundManager.resumeIfDue();
                    
                    // Wait for each frame is done
                    synchronized(canvas) {
                        ((GameCanvas) canvas).frameDone = false;
                    }
                    canvas.repaint();
                    ((GameCanvas) canvas).waitForFrame();
                    
                    // Yield to other threads
                    Thread.yield();
                }
            } catch(Throwable ex) {
                logError("run()", ex);
            }
        }
    }
    
    /**
     * Creates a scene.
     *
     * @param sceneId The scene identifier
     * @param push Whether to push the saved scene onto the stack
     */
    public static final void createScene(byte sceneId, boolean push) {
        
        // The next scene
        Scene next = null;
        
        /*
         * Create the scene
         */
        
        // Create the next scene
        try {
            
            switch(sceneId) {
                
                // Create the race scene
                case 1:
                    next = new RaceScene();
                    break;
                    
                // Create the training scene
                case 2:
                    next = new TrainingScene();
                    break;
                    
                // Create the main menu #1
                case 3:
                    next = new MainMenuLayer();
                    break;
                    
                // Create the main menu #2
                case 4:
                    next = new MainMenuLayer2();
                    break;
                    
                // Create the credits scene
                case 5:
                    next = new CreditsLayer();
                    break;
                    
                // Create the help scene
                case 6:
                    next = new HelpLayer();
                    break;
                    
                // Create the menu scene in mode 1
                case 7:
                    next = new MenuLayer((byte)1);
                    break;
                    
                // Create the menu scene in mode 0
                case 8:
                    next = new MenuLayer((byte)0);
                    break;
                    
                // Create the menu scene in mode 2
                case 9:
                    next = new MenuLayer((byte)2);
                    break;
                    
                // Create the menu scene in mode 3
                case 10:
                    next = new MenuLayer((byte)3);
                    break;
                    
                // Create the splash layer
                case 11:
                    next = new SplashLayer();
                    break;
                
                // Create the mode selection screen
                case 12:
                    next = new ModeSelectScreen();
                    break;
                
                case 13:
                    next = new ScoreLayer();
                    break;

                case 14:
                    next = new CreditsScene();
                    break;
            }
            
            // Push the saved scene onto the stack
            if(push) {
                instance.stackTop++;
                instance.sceneStack[instance.stackTop] = instance.savedScene;
                instance.savedScene = null;
            }
            
            // Enter the next scene
            enterScene(next);
            
        } catch (Throwable ex) {
            logError("SetLayer failed " + sceneId, ex);
            return;
        }
    }
    
    public static final void enterScene(Scene next) {
        
        instance.scene = next;
        next.resume();
    }
    
    /**
     * Switches to a scene.
     *
     * @param sceneId The scene identifier
     * @param isReady Whether is is ready
     */
    public static final void switchScene(byte sceneId, boolean isReady) {
    
        /*
         * Leave the current scene
         */
        
        // Pause the current scene
        if(instance.scene != null) {
            instance.scene.pause();
        }
        
        /*
         * Pre-set the scene loop
         */
        
        // Show the scene loop until the next scene is loaded
        enterScene(instance.loop);
        instance.loop.painted = false;
        
        // Queue the next scene
        instance.pendingSceneId = sceneId;
        
        // Set whether it is ready to start playing
        if(isReady) {
            instance.loop.ready = true;
        } else {
            instance.loop.ready = false;
        }
        
        // Do not push the current scene
        instance.pendingPush = false;
    }
    
    /**
     * Pushes a scene.
     *
     * @param sceneId The scene identifier
     * @param isReady Whether is is ready
     */
    public static final void pushScene(byte sceneId, boolean isReady) {
    
        /*
         * Save the current scene
         */
        
        // Pause the current scene
        if(instance.scene != null) {
            instance.scene.pause();
        }
        
        // Keep the current scene to push it later
        instance.savedScene = instance.scene;
        
        /*
         * Pre-set the scene loop
         */
        
        // Show the scene loop until the next scene is loaded
        enterScene(instance.loop);
        instance.loop.painted = false;
        
        // Queue the next scene
        instance.pendingSceneId = sceneId;
        
        // Set whether it is ready to start playing
        if(isReady) {
            instance.loop.ready = true;
        } else {
            instance.loop.ready = false;
        }
        
        // Push the saved scene when the next scene is loaded
        instance.pendingPush = true;
    }
    
    /**
     * Pushes a scene.
     *
     * @param sceneId The scene identifier
     */
    public static final void pushSceneBrief(byte sceneId) {
        pushScene(sceneId, false);
    }
    
    /**
     * Pops the top scene from the stack.
     */
    public static final void popScene() {
        
        enterScene(instance.sceneStack[instance.stackTop]);
        instance.sceneStack[instance.stackTop] = null;
        instance.stackTop--;
    }
    
    /**
     * Clears the scene stack.
     */
    public static final void clearSceneStack() {
        
        for(int i = 0; i < instance.sceneStack.length; i++) {
            instance.sceneStack[i] = null;
        }
        
        instance.stackTop = -1;
    }
    
    /**
     * Exits the application.
     */
    public static final void exitApp() {
        try {
            instance.notifyDestroyed();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Prints the errors.
     *
     * @param messages The list of error message
     * @param ex The exception
     */
    public static final void printErrors(String[] messages, Throwable ex) {
        
        // Print the messages
        if(messages != null) {
            for(int i = 0; i < messages.length; i++) {
                System.out.println(messages[i]);
            }
        }
        
        // Print the exception
        ex.printStackTrace();
    }
    
    /**
     * Logs an error.
     *
     * @param message The message
     * @param ex The exception
     */
    public static final void logError(String message, Throwable ex) {
        
        if(message != null) {
            printErrors(new String[] {message}, ex);
        } else {
            printErrors((String[])null, ex);
        }
    }
    
    /**
     * The debug lines.
     */
    public static String[] debugLines = null;
    
    /**
     * The debug errors.
     */
    public static String debugMessage = null;
    
    /**
     * The game canvas.
     */
    private final class GameCanvas extends Canvas {
        
        public boolean frameDone;
        private final App app = App.this;
        
        /**
         * Constructor.
         */
        GameCanvas() {
            
            // Set full screen mode
            setFullScreenMode(true);
        }
        
        /**
         * Called when a key is pressed.
         * <p>
         * Overridden from Canvas.
         *
         * @param key The key
         */
        public final void keyPressed(int key) {
            
            // Get the scene to deal with the event
            if(app.scene != null) {
                app.scene.dispatch(key);
            }
        }
        
        /**
         * Called when a key is released.
         * <p>
         * Overridden from Canvas.
         *
         * @param key The key
         */
        public final void keyReleased(int key) {
            
            // Get the scene to deal with the event
            if(app.scene != null) {
                app.scene.onKeyEvent(key);
            }
        }
        
        /**
         * Paints the canvas.
         * <p>
         * Overridden from Canvas.
         *
         * @param graphics The game graphics
         */
        public final synchronized void paint(Graphics graphics) {
            
            // Is the debug overlay disabled?
            if(App.debugLines == null && App.debugMessage == null) {
                
                try {
                    
                    // Render the scene
                    if(app.scene != null) {
                        app.scene.onPaint(graphics);
                    }
                    
                } catch (Throwable ex) {
                    logError("paint()", ex);
                    return;
                    
                } finally {
                    
                    // Set the flag and notify completion of the rendering
                    frameDone = true;
                    notifyAll();
                }
                return;
            }
            
            // Draw a rectangle on the screen
            graphics.setColor(0xFF000000);
            graphics.drawRect(0, 0, 640, 480);
            
            // Set the canvas color
            graphics.setColor(0xFFFFFFFF);
            
            // Vertical text position
            int adjust = 30;
            
            // Print the debug messages
            if(App.debugLines != null) {
                
                for(int i = 0; i < App.debugLines.length; i++) {
                    graphics.drawString(App.debugLines[i], 0, adjust, 0);
                    adjust += 15;
                }
            }
            
            // Set the color
            graphics.setColor(0xFFFFFF80);
            
            // Print the debug errors
            if(App.debugMessage != null) {
                
                // Find the ":" index
                int colonIndex;
                
                if((colonIndex = App.debugMessage.indexOf(':')) == -1) {
                    graphics.drawString(App.debugMessage, 0, adjust + 5, 0);
                } else {
                    graphics.drawString(App.debugMessage.substring(0, colonIndex), 0, adjust + 5, 0);
                    adjust += 20;
                    graphics.drawString(App.debugMessage.substring(colonIndex), 5, adjust + 5, 0);
                }
            }
            
            // Set the memory info color
            graphics.setColor(0xFFFF8080);
            adjust += 20;
            
            // Collect the garbage
            System.gc();
            
            graphics.drawString("free " + Runtime.getRuntime().freeMemory() + '/' + Runtime.getRuntime().totalMemory(), 5, adjust + 10, 0);
        }
        
        /**
         * Handles the notification that the canvas was hidden from view.
         * <p>
         * Overridden from Canvas.
         */
        public final void hideNotify() {
            App.instance.pauseScene();
        }
        
        /**
         * Handles the notification that the canvas is in view again.
         * <p>
         * Overridden from Canvas.
         */
        public final void showNotify() {
            
            if(!App.isHidden(app)) {
                App.instance.resumeScene();
            }
        }
        
        /**
         * Waits for the frame to be rendered.
         */
        public final synchronized void waitForFrame() {
            
            while (!frameDone) {
                try {
                    wait();
                } catch (Exception ex) {
                }
            }
        }
    }
    
    /**
     * Return whether the app is hidden.
     *
     * @param app The app
     * @return Whether the app is hidden
     */
    public static final boolean isHidden(App app) {
        return app.hidden;
    }
}
