package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

// Base scene: frame timing, pause/resume, layer rendering and key-to-action dispatch.
public class Scene
{
   public int[] keyPairs; // key→action: flat {key,action} pairs, auto-dispatched
   private long startMillis;    // start time of frame loop
   private long pausedAtMillis; // pause time
   public int frameDelta;        // time between frames in ms
   public int frameTime;         // current frame time in ms
   private int lastFrameTime;   // previous frame time
   public SceneState state;
   /**
    * Every Scene instance shares one Graphics3D and one Renderer.
    */
   public static Graphics3D renderer3D;
   private static final Renderer canvasWrapper; // MascotCapsule drawing context for the figures
   /**
    * Scenes start suspended, so tick does nothing until resume runs. The first resume also sets
    * startMillis.
    */
   private boolean suspended = true;

   static
   {
      renderer3D = Graphics3D.getInstance();
      canvasWrapper = new Renderer();
   }

   public Scene()
   {
      this.startMillis = -1L;
      this.pausedAtMillis = -1L;
      this.state = new SceneState();
      this.lastFrameTime = 0;
   }

   // derived scenes hook their logic on these
   public void onUpdate()
   {}

   public void onPaint(final Graphics g)
   {}

   // draw the Renderer (MascotCapsule) layers first, then the M3G layers
   public final void paintLayers(final Graphics g, final Renderable[] layers)
   {
      if (layers == null) return;
      try
      {
         Scene.canvasWrapper.bind(g);
         // The viewport is fixed at 240x320 whatever g targets.
         Scene.canvasWrapper.setViewport(0, 0, 240, 320);
         for (int i = 0; i < layers.length; ++i)
         {
            if (layers[i] != null && layers[i].usesRenderer())
            {
               layers[i].prepare(Scene.canvasWrapper);
            }
         }
      }
      catch (Exception e)
      {
         // errors while drawing these layers are ignored
      }
      finally
      {
         // This is released even on error. Renderer-layer exceptions are swallowed, and the M3G
         // pass still runs.
         Scene.canvasWrapper.release();
      }
      Scene.renderer3D.bindTarget(g);
      try
      {
         for (int i = 0; i < layers.length; ++i)
         {
            if (layers[i] != null && !layers[i].usesRenderer())
            {
               layers[i].render(Scene.renderer3D);
            }
         }
      }
      finally
      {
         // bindTarget is always paired with releaseTarget. M3G-layer exceptions still propagate
         // after the release.
         Scene.renderer3D.releaseTarget();
      }
   }

   // key code arrives: look it up in keyPairs and run the mapped action
   public void dispatch(final int code)
   {
      if (this.keyPairs != null)
      {
         // Every matching pair fires, not only the first. keyPairs must have even length, or a
         // match on the last key reads past the end.
         for (int i = 0; i < this.keyPairs.length; i += 2)
         {
            if (this.keyPairs[i] == code)
            {
               this.handleAction(this.keyPairs[i + 1]);
            }
         }
      }
   }

   // key event hook; empty by default
   public void onKeyEvent(final int keyCode)
   {}

   // action id → handled?; override to react to game actions
   public boolean handleAction(final int action)
   {
      return false;
   }

   public synchronized void pause()
   {
      this.suspended = true;
      this.pausedAtMillis = System.currentTimeMillis();
   }

   public synchronized void resume()
   {
      if (this.startMillis == -1L)
      {
         this.startMillis = System.currentTimeMillis();
      }
      else if (this.pausedAtMillis != -1L)
      {
         // Paused at 10000 and resumed at 13000 moves startMillis 3000 later, so frameTime
         // continues where it stopped.
         final long currentTime = System.currentTimeMillis();
         // shift start time by paused duration to keep frame time consistent
         this.startMillis += currentTime - this.pausedAtMillis;
      }
      this.suspended = false;
   }

   /**
    * After a tick, frameDelta lies in 0..250. When the clock has gone backwards it is exactly 1.
    */
   public final synchronized void tick()
   {
      // quit when suspended
      if (this.suspended) return;
      // set current frame time
      this.frameTime = (int)(System.currentTimeMillis() - this.startMillis);
      // clock went backwards: move the previous frame time just before the current one
      if (this.lastFrameTime > this.frameTime) this.lastFrameTime = this.frameTime - 1;
      // calculate time difference between frames
      this.frameDelta = this.frameTime - this.lastFrameTime;
      // cap the frame delta at 250 ms (minimum 4 FPS)
      if (this.frameDelta > 250)
      {
         // Moving the start forward drops the excess for good. With a 1000 ms gap, 750 is added to
         // startMillis and frameTime ends 250 past the previous frame.
         this.startMillis += this.frameDelta - 250; // skip the excess time
         this.frameTime -= this.frameDelta - 250;
         this.frameDelta = 250;
      }
      // This is stored after capping so the next delta counts from the shifted time.
      this.lastFrameTime = this.frameTime;
      this.onUpdate();
   }
}
