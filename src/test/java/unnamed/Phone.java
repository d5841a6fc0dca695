package unnamed;

import com.cymevia.aliboxing3d.App;

import org.microemu.app.Headless;

/**
 * Runs the game once per test JVM in MicroEmulator without a display, as the
 * phone runs it, and presses its keys.
 */
public final class Phone {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private static boolean started;

   public static synchronized App app() {
      if (!started) {
         started = true;
         new Thread(new Runnable() {
            public void run() {
               Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                  "--rms", "memory", "--propertiesjad", "src/main/manifest.mf", App.class.getName()});
            }
         }).start();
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
      App.clearSceneStack();
      App.switchScene((byte) id, true);
      return waitFor(type);
   }

   /** Presses and releases a key as the canvas hands it on. */
   public static void press(int key) {
      Scene s = scene();
      s.dispatch(key);
      s.onKeyEvent(key);
      wait(60);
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
