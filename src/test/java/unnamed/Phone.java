package unnamed;

import com.cymevia.aliboxing3d.App;

import org.microemu.app.Headless;

/**
 * Runs the game once per test JVM in MicroEmulator without a display, as the
 * phone runs it, and presses its keys.
 */
public final class Phone {
   /**
    * Negative codes stand for the arrow, fire and soft keys as the canvas receives them. Number
    * keys are passed as their characters, e.g. '4'.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   /**
    * Read and written only inside the synchronized app(), so the emulator starts once per JVM.
    */
   private static boolean started;

   public static synchronized App app() {
      if (!started) {
         started = true;
         new Thread(new Runnable() {
            public void run() {
               // Headless 240 by 320 device. A memory record store keeps saves only for the life
               // of this JVM. Jad properties come from the manifest.
               Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                  "--rms", "memory", "--propertiesjad", "src/main/manifest.mf", App.class.getName()});
            }
         }).start();
         // Waits up to 20 s for the MIDlet and its first scene.
         waitUntil(new Check() { public boolean ok() { return App.instance != null && App.instance.scene != null; } }, 20000);
      }
      return App.instance;
   }

   public static Scene scene() {
      return app().scene;
   }

   /** Shows scene {@code id} (App.createScene's numbers) on an empty stack and waits for it. */
   public static Scene show(int id, Class type) {
      app();
      // Clearing the stack keeps earlier tests' scenes from lying underneath.
      App.clearSceneStack();
      App.switchScene((byte) id, true);
      return waitFor(type);
   }

   /** Shows the main menu and waits until it takes keys (after its first paint). */
   public static MainMenuLayer mainMenu() {
      final MainMenuLayer menu = (MainMenuLayer) show(3, MainMenuLayer.class);
      waitUntil(new Check() { public boolean ok() { return menu.ready; } }, 5000);
      return menu;
   }

   /** Presses and releases a key as the canvas hands it on. */
   public static void press(int key) {
      Scene s = scene();
      // keys come between paints, as on the phone's event thread
      synchronized (App.instance.canvas) {
         // dispatch is the press and onKeyEvent the release, as hold shows.
         s.dispatch(key);
         s.onKeyEvent(key);
      }
      // Gives the game 60 ms to react before the next step.
      wait(60);
   }

   /** Holds a key down until {@code released} holds (at most ms), then lets it go. */
   public static void hold(int key, Check released, long ms) {
      // The scene is taken before the wait, so the release goes to the scene that got the press.
      Scene s = scene();
      synchronized (App.instance.canvas) {
         s.dispatch(key);
      }
      try {
         waitUntil(released, ms);
      } finally {
         // Released even on a timeout, so no key stays down into the next step or test.
         synchronized (App.instance.canvas) {
            s.onKeyEvent(key);
         }
      }
   }

   /** Reads a number or flag the game keeps private (what the player sees on screen); true is 1. */
   public static int field(Object o, String name) {
      try {
         // Only fields declared on the object's own class are found, not inherited ones.
         java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         Object v = f.get(o);
         // Any other Number is narrowed by intValue. Example: a float 2.7 reads as 2.
         return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static void press(int key, int times) {
      for (int i = 0; i < times; i++) press(key);
   }

   public static Scene waitFor(final Class type) {
      waitUntil(new Check() { public boolean ok() { return type.isInstance(App.instance.scene); } }, 15000);
      return scene();
   }

   public interface Check {
      boolean ok();
   }

   public static void waitUntil(Check check, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!check.ok()) {
         // The message names the scene on show, to tell where the game stopped.
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out; scene is " + (App.instance == null ? null : App.instance.scene));
         wait(20);
      }
   }

   public static void wait(int ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
