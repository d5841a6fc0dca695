package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SparringFightTest {
   // the keys that push the get-up game's target back, by the way it drifts (RaceScene.moveDir)
   private static final int[] AGAINST = {Phone.DOWN, Phone.LEFT, Phone.UP, Phone.RIGHT};

   @Test
   public void sparringFightIsFoughtWithTheKeysRecordedAndTheGymFollows() {
      Phone.app();
      SaveData.deleteSave();
      SaveData.selectStyle(1);
      SaveData.tipShown = true; // the get-up game's tip was read before
      final RaceScene r = startFight(1, 0);
      final Fighter me = r.player, him = r.opponent; // RaceScene's player is the player's gloves
      toRound(r);
      assertEquals(1, SaveData.round);

      // my turn: the punch the arrow asks for lands unless he defends
      until(() -> r.scores[0] > 0, 30000, () -> punch(r));
      // Only trailing health is checked here, not health.
      assertTrue(him.trailingHealth < him.baseHealth);

      // his turn: the dodge to the side the punch comes from avoids it
      int taken = answerHisPunch(r, true, null);
      // The dodge puts me in state 2, and the block in state 3.
      until(() -> me.state == 2, 500, null);
      until(() -> him.hitApplied || him.state != 1, 2000, null);
      assertEquals(taken, r.scores[1]);

      // a block takes a sixth of the punch, still enough to put me down with no health left
      taken = answerHisPunch(r, false, () -> me.health = me.trailingHealth = 1);
      until(() -> me.state == 3, 500, null);
      until(() -> him.hitApplied || him.state != 1, 2000, null);
      taken = r.scores[1] - taken;
      // The bound is a sixth of 18000 scaled by his power: at power 100, at most 3000.
      assertTrue("blocked " + taken, taken > 0 && taken <= 18000 * him.power / 100 / 6);

      // knocked down: the get-up game, played with the arrows, gets me back up
      until(() -> r.sceneState == 15, 5000, null);
      // tick counts a fighter's knock-downs, so the first one is 1.
      assertEquals(1, me.tick);
      until(() -> r.sceneState != 15, 11000, () -> {
         synchronized (r) {
            // Checked and sent under r's lock, like answer, and sent by dispatch straight to the
            // fight.
            if (r.subState == 4 && r.moveState == 0) r.dispatch(AGAINST[r.moveDir]);
         }
      });
      assertEquals(1, r.finished);
      until(() -> r.sceneState == 7, 5000, null);
      assertTrue(me.health > 1);

      // the bell: the knock-down gives him the round 10-8
      synchronized (r) {
         r.elapsed = 1;
      }
      until(() -> r.sceneState == 11, 2000, null);
      // Index 0 is my round points and index 1 his.
      assertEquals(8, r.scoreDigitValues[0]);
      assertEquals(10, r.scoreDigitValues[1]);
      Phone.press(Phone.FIRE);
      toRound(r);
      assertEquals(2, SaveData.round);

      // round two: his third knock-down ends the fight, a win by knock-out
      knockOut(r);
      // knockOut left him at 2, so 3 is the one more down that ends the fight.
      assertEquals(3, him.tick);
      assertEquals(2, SaveData.fightResult);
      assertEquals(1, SaveData.streak);
      assertEquals(1, SaveData.wins);
      assertEquals(1, SaveData.koWins);

      Phone.press(Phone.FIRE);
      Phone.waitFor(TrainingScene.class);
      assertEquals(1, SaveData.gymPage); // the gym shows its fight page
      // Cleared, so the load proves the win had already been saved.
      SaveData.streak = 0;
      SaveData.load((byte) 0);
      assertEquals(1, SaveData.streak);
   }

   /** Starts fight n of the current title as the gym's fight page does (phase 1 sparring, 2 title). */
   static RaceScene startFight(int phase, int n) {
      // Set before selectLevel, while gymPage is set after it, as the gym's fight page does.
      SaveData.previousGymPage = (byte) phase;
      // Four fights a title: with three titles won, fight 3 is level 15.
      SaveData.levelIndex = SaveData.titles * 4 + n;
      SaveData.selectLevel();
      SaveData.gymPage = (byte) phase;
      return (RaceScene) Phone.show(1, RaceScene.class);
   }

   /** Lets the fight run on to a round, cutting the intro and the round banner short. */
   static void toRound(final RaceScene r) {
      until(() -> r.sceneState == 7, 10000, () -> {
         synchronized (r) {
            // Jumps the clock past the intro's and the banner's waits, and only in those two
            // states.
            if (r.sceneState == 4 && r.subState == 10 || r.sceneState == 5 && r.subState == 1) r.elapsed = 5000;
         }
      });
   }

   /** On my turn, throws the punch the arrow shows. */
   static void punch(RaceScene r) {
      if (r.sceneState == 7 && r.playerTurn && r.player.actionTimer <= 0 && r.pointIndex < r.pointCount)
         Phone.press(r.pointData[r.pointIndex * 2] == 1 ? Phone.UP : '8');
   }

   /** On my turn, hands it over (5). */
   static void passTurn(RaceScene r) {
      // Passing keeps my turn short, so his punch comes sooner.
      if (r.sceneState == 7 && r.playerTurn && r.player.actionTimer <= 0) Phone.press('5');
   }

   /** Answers his punch (see answer) as soon as it can; returns what I had taken before. */
   static int answerHisPunch(final RaceScene r, final boolean dodge, final Runnable first) {
      final int[] taken = {0};
      // Passes my turn on every poll until his punch can be answered.
      until(() -> answer(r, dodge, first, taken), 15000, () -> passTurn(r));
      return taken[0];
   }

   /**
    * When he is well into a punch that has not landed and I am free, answers it in the same frame with the
    * dodge to its side (4/6) or the block (5), after running first; keeps what I had taken before.
    */
   static boolean answer(RaceScene r, boolean dodge, Runnable first, int[] taken) {
      Fighter him = r.opponent;
      synchronized (r) {
         if (r.sceneState != 7 || r.playerTurn || him.state != 1 || him.hitApplied || him.actionElapsed < 200
            || r.player.actionTimer > 0) return false;
         if (first != null) first.run();
         taken[0] = r.scores[1];
         // Side 0 is answered with 4 and any other side with 6.
         r.dispatch(!dodge ? '5' : him.moves[him.currentMove].side == 0 ? '4' : '6');
         return true;
      }
   }

   /** Leaves him one knock-down from the end with no health and fights on until the fight's result shows. */
   static void knockOut(final RaceScene r) {
      synchronized (r) {
         r.opponent.health = r.opponent.trailingHealth = 1;
         r.opponent.tick = 2;
         r.player.health = r.player.trailingHealth = r.player.baseHealth;
      }
      until(() -> r.sceneState == 13, 60000, () -> {
         punch(r);
         answer(r, true, null, new int[1]);
         synchronized (r) {
            if (r.sceneState == 9 && SaveData.knockout) r.stageTime = 4000; // cut the pause before the result
         }
      });
   }

   /**
    * Polls every 20 ms, running step before each wait, and fails with the fight's state when ms
    * runs out.
    */
   static void until(Phone.Check check, long ms, Runnable step) {
      long end = System.currentTimeMillis() + ms;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out in " + (Phone.scene() instanceof RaceScene
            ? "fight state " + ((RaceScene) Phone.scene()).sceneState + "/" + ((RaceScene) Phone.scene()).subState : Phone.scene()));
         if (step != null) step.run();
         Phone.wait(20);
      }
   }

   /** Reads a field the game keeps to itself. */
   static Object field(Object o, String name) {
      try {
         java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   // the get-up count's shadow: its opaque pixels take the alpha it is given
   @Test
   public void theCountsShadowTakesItsAlpha() {
      Phone.app();
      // On an ARGB pixel, >>> 24 gives the top byte, the alpha, unsigned.
      assertEquals(120, new AlphaImage(Image.createImage(2, 2), 120).pixels[0] >>> 24);
   }
}
