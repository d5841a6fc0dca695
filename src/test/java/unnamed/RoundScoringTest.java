/*
 * Feeds round totals straight into a sparring fight and steps its update to check each round's
 * ten-point scoring and the fight's overall result. score adds both sides' totals for one round,
 * puts the scene in state 10 and expects a single update to reach the score table in state 11 with
 * each side's points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundScoringTest {
   @Test
   public void roundsAreScoredTenNineOrTenEightAndTheirTotalsDecideTheFight() {
      SaveData.deleteSave();
      RaceScene r = FighterHitTest.firstSparring();

      // round 1: knocking him down counts his whole health for me, 42000 to 20000
      SaveData.round = 1;
      r.downed = r.opponent;
      r.sceneState = 8;
      r.onUpdate();
      assertEquals(r.opponent.baseHealth, r.scores[0]);
      score(r, 1, 0, 20000, 10, 8);
      score(r, 2, 11500, 10000, 10, 9);
      score(r, 3, 11000, 10000, 10, 10); // a tenth more is not enough
      score(r, 4, 10000, 11500, 9, 10);
      score(r, 5, 0, 100, 8, 10);
      // Me 10+10+10+9+8 = 47, him 8+9+10+10+10 = 47, shown as tens and ones digit frames.
      assertEquals(47, r.digitTensRival.frame * 10 + r.digitOnesRival.frame);
      assertEquals(47, r.digitTensPlayer.frame * 10 + r.digitOnesPlayer.frame);

      // the last round's table left: 47 to 47 is a draw
      r.handleAction(6);
      r.onUpdate();
      r.onUpdate();
      assertEquals(13, r.sceneState);
      assertEquals(5, SaveData.round);
      assertEquals(1, SaveData.fightResult);
      assertEquals(1, SaveData.draws);
   }

   private static void score(RaceScene r, int round, int mine, int his, int myPoints, int hisPoints) {
      SaveData.round = round;
      // Round n uses slot 2n-2 for me and 2n-1 for him, so round 3 uses slots 4 and 5.
      r.scores[round * 2 - 2] += mine;
      r.scores[round * 2 - 1] += his;
      r.sceneState = 10;
      r.onUpdate();
      assertEquals(11, r.sceneState);
      assertEquals("round " + round, myPoints, r.scoreDigitValues[round * 2 - 2]);
      assertEquals("round " + round, hisPoints, r.scoreDigitValues[round * 2 - 1]);
   }
}
