package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FighterHitTest {
   /** A new career's first sparring fight, built but not shown. */
   static RaceScene firstSparring() {
      Phone.show(3, MainMenuLayer.class);
      SaveData.selectStyle(1);
      SaveData.gymPage = 1;
      // Level 0 is the first title's first sparring partner.
      SaveData.levelIndex = 0;
      SaveData.selectLevel();
      // The scene is built but never switched to, so only the direct update calls below move it.
      return new RaceScene();
   }

   @Test
   public void cleanHitHurtsAndShakesBlockTakesAThirdRightDodgeAvoids() {
      RaceScene r = firstSparring();
      SaveData.round = 1;
      Fighter him = r.opponent;

      // my up punch (move 4) lands on the head: health, energy and the round's score; he plays the hit
      int full = punch(r, -1, 4);
      // Integer order matters. Example: power 50 gives 18000 * 50 / 100 = 9000, then 9000 * 98 /
      // 100 = 8820.
      assertEquals(18000 * r.player.power / 100 * 98 / 100, full); // 98: my energy after throwing it
      assertEquals(full, r.scores[0]);
      assertEquals(4, him.state);
      assertEquals(34, him.pose);
      // The hit lasts as long as animation 5, the hit to the head.
      assertEquals(him.sceneObject.computeDuration(5), him.actionTimer);
      // He loses 1500 energy plus 30 for every point by which my power exceeds his. Example: 10
      // points more costs 1800.
      assertEquals(him.maxEnergy - 1500 - (r.player.power - him.power) * 1500 / 50, him.energy);

      // his block takes a third, without the hit
      assertEquals(full / 3, punch(r, 2, 4));
      assertEquals(3, him.state);
      assertEquals(him.maxEnergy, him.energy);

      // the slip to the right avoids the up punch, the slip to the left the down punch (9)
      assertEquals(0, punch(r, 1, 4));
      assertEquals(0, punch(r, 3, 9));

      // the wrong slip does not: the down punch hits the body
      assertEquals(full, punch(r, 1, 9));
      assertEquals(4, him.state);
      assertEquals(30, him.pose);
   }

   /** Throws my punch moveId once he has taken up the defence requestedPose (-1: none); returns what it took. */
   private static int punch(RaceScene r, int defence, int moveId) {
      Fighter me = r.player, him = r.opponent;
      // Both fighters start from the same full state, so each call measures one punch alone.
      me.reset();
      him.reset();
      me.energy = me.maxEnergy;
      him.energy = him.maxEnergy;
      him.health = him.trailingHealth = him.baseHealth;
      if (defence >= 0) {
         him.poseRequested = true;
         him.requestedPose = defence;
         // One update applies his defence before my punch is thrown.
         him.update(r, 0, 0);
      }
      me.attackRequested = true;
      me.targetMoveId = moveId;
      // The first update starts the punch and the second, at 600, lets it land.
      me.update(r, 0, 0);
      me.update(r, 600, 600);
      return him.baseHealth - him.health;
   }
}
