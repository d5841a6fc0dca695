/*
 * Holds one boxer's stats and per-frame combat state for a bout driven by RaceScene, which
 * supplies the player/opponent pair, scores and round flags. The constructor derives stats from
 * the roster data and the current streak. The scene calls update every frame with the elapsed
 * milliseconds. It regenerates health and energy, turns a pending attack or pose request into a
 * timed action, and calls applyHit once an attack's hit moment passes. applyHit writes straight
 * into the opponent's health, energy, state and animation. reset clears per-round action state
 * between rounds.
 */
package unnamed;

public final class Fighter {

    public AnimatedMesh sceneObject;

    public ModeSelectScreen.FighterData data;

    public int stamina;

    public int power;

    public int reflexes;

    public int defence;

    public int baseHealth;

    public int health;

    public int trailingHealth;

    public int energy;

    public int maxEnergy;

    public int actionElapsed;

    public int actionDuration;

    public int actionTimer;

    public byte state;

    public byte pose;

    public int regenPause;

    public int energyPause;

    public int startPosition;

    public int attackCount;

    public int hitCount;

    public boolean poseRequested;

    public boolean attackRequested;

    public int currentMove;

    public int targetMoveId;

    public int requestedPose;

    public int tick;

    public boolean hitApplied;

    public boolean finishSoundPlayed;

    public int stunTimer;

    public int stunPose;

    public MoveDef[] moves;

    /**
     * Stats come from a block of four entries (stamina, power, reflexes, defence) chosen by the
     * streak, clamped to 0..2. With streak 5, the tier is 2 and the stats are read from
     * stats[8..11]. When absoluteStats is false, each entry is scaled by the saved percentage: an
     * entry of 80 with SaveData.power 50 gives a power of 40.
     */
    public Fighter(AnimatedMesh mesh, ModeSelectScreen.FighterData data) {
        sceneObject = mesh;
        moves = data.carSet.moves;
        int tier = SaveData.streak > 2 ? 2 : SaveData.streak;
        if (tier < 0) {
            tier = 0;
        }
        int statBase = tier * 4;
        this.data = data;
        if (this.data.absoluteStats) {
            stamina = this.data.stats[statBase + 0];
            power = this.data.stats[statBase + 1];
            reflexes = this.data.stats[statBase + 2];
            defence = this.data.stats[statBase + 3];
        } else {
            stamina = (this.data.stats[statBase + 0] * SaveData.stamina) / 100;
            power = (this.data.stats[statBase + 1] * SaveData.power) / 100;
            reflexes = (this.data.stats[statBase + 2] * SaveData.reflexes) / 100;
            defence = (this.data.stats[statBase + 3] * SaveData.defence) / 100;
        }
        // Health is 1000 per stamina point, so stamina 60 gives 60000. trailingHealth starts equal
        // to it and acts as the ceiling that regeneration refills toward.
        health = baseHealth = (100000 * stamina) / 100;
        energy = (maxEnergy = 100000);
        trailingHealth = health;
    }

    /**
     * Order matters here. Timers and regeneration run first, then a requested move is resolved,
     * then a knockdown is checked, then the current action advances. A new action starts only when
     * no action timer is running, so requests made during an action wait until it ends.
     */
    public final void update(RaceScene scene, int deltaMs, int frameTime) {
        int moveIdx = -1;
        // stunTimer holds a delayed attack start. When it runs out, the queued stunPose animation
        // and its sound begin.
        if (stunTimer > 0) {
            stunTimer -= deltaMs;
            if (stunTimer <= 0) {
                if (!finishSoundPlayed) {
                    SoundManager.play((byte) 11);
                    finishSoundPlayed = true;
                }
                sceneObject.playAnimation(stunPose, frameTime, false);
            }
        }
        int leftover = 0;
        if (regenPause > 0) {
            regenPause -= deltaMs;
        } else {
            // Defence above 50 adds regeneration, and lower defence adds nothing because of the
            // clamp. With defence 80, stamina 60 and deltaMs 50, health gains (30*50)/50 +
            // 60*50/10 = 30 + 300 = 330 per frame, never above trailingHealth.
            leftover = ((defence - 50) * deltaMs) / 50;
            if (leftover < 0) {
                leftover = 0;
            }
            health += leftover + (stamina * deltaMs) / 10;
            if (health > trailingHealth) {
                health = trailingHealth;
            }
        }
        if (energyPause > 0) {
            energyPause -= deltaMs;
        } else {
            // Energy refills at 10 per ms, so an empty bar reaches the 100000 maximum in 10
            // seconds unless a pause is active.
            energy += 10 * deltaMs;
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
        }
        if (attackRequested) {
            // Looks up the requested move id in this fighter's move list. If no move matches,
            // moveIdx stays -1 and the request is ignored below.
            int i = 0;
            while (i < moves.length) {
                if (targetMoveId == moves[i].id) {
                    moveIdx = i;
                    break;
                }
                i++;
            }
        }
        // The state != 5 test makes the knockdown fire once. It holds the fighter in a 5000 ms
        // action, flags the round over and records who fell. The scene's round timer is 500 when
        // the player falls and 1500 when the opponent does.
        if (health <= 0 && state != 5) {
            state = 5;
            sceneObject.playAnimation(6, frameTime, false);
            actionTimer = 5000;
            actionElapsed = 0;
            actionDuration = 5000;
            scene.roundOver = true;
            if (this == scene.player) {
                scene.roundTimer = 500;
            } else {
                scene.roundTimer = 1500;
            }
            scene.downed = this;
        }
        if (actionTimer > 0) {
            actionTimer -= deltaMs;
            actionElapsed += deltaMs;
            // The hit lands once, when elapsed time passes the move's duration. actionElapsed also
            // counts any start delay, so a delayed attack hits later by that delay. hitApplied
            // stops repeat hits on later frames.
            if (state == 1 && actionElapsed > moves[currentMove].duration && !hitApplied) {
                applyHit(scene, frameTime);
                hitApplied = true;
            }
            // When the action expires, the fighter goes back to neutral state and pose and the
            // looping animation 0.
            if (actionTimer <= 0) {
                state = 0;
                pose = 0;
                actionElapsed = 0;
                actionDuration = 0;
                actionTimer = 0;
                sceneObject.playAnimation(0, frameTime, true);
            }
        } else {
            if (attackRequested && moveIdx != -1) {
                byte chosenPose = moves[moveIdx].pose;
                // Only the non-player fighter waits before attacking. Its delay comes from the
                // difficulty table, while the player's attack starts at once.
                int delay = this == scene.player ? 0 : TuningTable.stepD[scene.difficulty];
                finishSoundPlayed = false;
                if (delay == 0) {
                    if (!finishSoundPlayed) {
                        SoundManager.play((byte) 11);
                        finishSoundPlayed = true;
                    }
                    sceneObject.playAnimation(chosenPose, frameTime, false);
                    stunTimer = 0;
                } else {
                    stunTimer = delay;
                    stunPose = chosenPose;
                }
                // The action lasts the animation length plus the delay, so the delay is part of
                // the attack's total time.
                int animLen = sceneObject.computeDuration(chosenPose);
                actionTimer = animLen + delay;
                actionElapsed = 0;
                actionDuration = animLen + delay;
                state = 1;
                startPosition = scene.pointDelay - scene.countdown;
                currentMove = moveIdx;
                attackCount++;
                hitApplied = false;
                attackRequested = false;
                // Each attack costs 4000 energy and restarts the 3000 ms energy-regeneration
                // pause.
                energy -= 4000;
                pauseEnergy();
            }
            if (poseRequested) {
                poseRequested = false;
                int animIdx;
                // Requested poses 0 and 2 give state 3 with no energy cost. Poses 1 and 3 and any
                // other value give state 2. In applyHit, state 3 means the opponent takes reduced
                // damage, and poses 10 and 11 can avoid a move entirely.
                switch (requestedPose) {
                    case 0:
                        animIdx = 3;
                        state = 3;
                        pose = 20;
                        break;
                    case 1:
                        animIdx = 2;
                        state = 2;
                        pose = 11;
                        break;
                    case 2:
                        animIdx = 3;
                        state = 3;
                        pose = 21;
                        break;
                    case 3:
                        animIdx = 1;
                        state = 2;
                        pose = 10;
                        break;
                    default:
                        animIdx = 2;
                        state = 2;
                        pose = 20;
                        break;
                }
                // State-2 poses cost 1000 energy, clamped at zero, and pause energy regeneration
                // for 1500 ms, which is shorter than the 3000 ms pauseEnergy uses.
                if (state == 2) {
                    energy -= 1000;
                    if (energy < 0) {
                        energy = 0;
                    }
                    energyPause = 1500;
                }
                sceneObject.playAnimation(animIdx, frameTime, false);
                int animLen2 = sceneObject.getDuration();
                actionTimer = animLen2;
                actionElapsed = 0;
                actionDuration = animLen2;
            }
            return;
        }
    }

    /**
     * Decides whether the current move connects with the opponent, then applies damage, energy
     * loss, score and a hit reaction. Pose 10 avoids variant-0 moves and pose 11 avoids variant-1
     * moves, but only while more than 75 ms of the opponent's action remain. An opponent in state
     * 3 takes the hit as blocked. A knocked-down opponent (state 5) is never hit.
     */
    private void applyHit(RaceScene scene, int frameTime) {
        Fighter opponent = this == scene.player ? scene.opponent : scene.player;
        boolean hit = true;
        boolean blocked = false;
        if (opponent.state == 5) {
            hit = false;
        } else if (opponent.pose == 10) {
            if (opponent.actionTimer > 75 && moves[currentMove].variant == 0) {
                hit = false;
            }
        } else if (opponent.pose == 11) {
            if (opponent.actionTimer > 75 && moves[currentMove].variant == 1) {
                hit = false;
            }
        } else if (opponent.state == 3) {
            blocked = true;
        }
        if (hit) {
            int dmgBase = 0;
            // damage scales with power and with the attacker's remaining energy
            int effMax2 = (energy + (maxEnergy - energy) / 2) / (maxEnergy / 100);
            dmgBase = 18000 * power / 100 * effMax2 / 100;
            int dmg = dmgBase;
            if (blocked) {
                // Blocked damage is cut to a third for the player's attacks and a sixth for the
                // opponent's. For example, 7200 becomes 2400 or 1200.
                dmg = dmg / (this == scene.player ? 3 : 6);
            }
            if (this == scene.player) {
                // Each round has two score slots: slot 0 is the player's and slot 1 the opponent's
                // in round 1, slots 2 and 3 in round 2, and so on.
                scene.scores[SaveData.round * 2 - 2] += dmg;
            } else {
                scene.scores[SaveData.round * 2 - 1] += dmg;
            }
            opponent.health -= dmg;
            if (opponent == scene.player) {
                // trailingHealth falls less than health, and the gap is what regeneration can win
                // back. For a player with defence 60: 7200 * (20 + 115) / 200 = 4860, so 2340 of
                // the 7200 is recoverable. The opponent uses 75 instead of 115, so less of its
                // damage is recoverable.
                opponent.trailingHealth -= (dmg * ((100 - opponent.defence) / 2 + 115)) / 200;
            } else {
                opponent.trailingHealth -= (dmg * ((100 - opponent.defence) / 2 + 75)) / 200;
            }
            if (opponent.health < 0) {
                opponent.health = 0;
            }
            // trailingHealth is kept at or above health, so the regeneration cap never sits below
            // current health.
            if (opponent.trailingHealth < opponent.health) {
                opponent.trailingHealth = opponent.health;
            }
            opponent.pauseRegen();
            if (!blocked) {
                // A stronger attacker drains more energy. Power 70 against 50 gives 600, so 2100
                // is lost. Power 20 against 80 gives -1800, which is clamped to -750, so only 750
                // is lost.
                int powerLoss = ((power - opponent.power) * 1500) / 50;
                if (powerLoss < -750) {
                    powerLoss = -750;
                }
                opponent.energy -= 1500 + powerLoss;
                if (opponent.energy < 0) {
                    opponent.energy = 0;
                }
                opponent.pauseEnergy();
            }
            if (!blocked) {
                scene.shakeTime = 334;
                if (opponent == scene.player) {
                    scene.hitFlash = 512;
                } else {
                    scene.sweatFX.visible = true;
                    if (moves[currentMove].variant == 0) {
                        scene.sweatFX.playAnimation(0, frameTime, false);
                    } else {
                        scene.sweatFX.playAnimation(1, frameTime, false);
                    }
                    scene.selectedIndex = scene.sweatFX.getDuration();
                }
                SoundManager.stop2((byte) 11);
                SoundManager.play((byte) 10);
                // moveKey combines group and variant, so group 1 with variant 0 gives 10. Key 10
                // and key 1 each pick their own reaction pose and animation, and every other key
                // uses pose 35.
                int moveKey = moves[currentMove].group * 10 + moves[currentMove].variant;
                opponent.state = 4;
                switch (moveKey) {
                    case 1:
                        opponent.pose = 34;
                        opponent.sceneObject.playAnimation(5, frameTime, false);
                        break;
                    case 10:
                        opponent.pose = 30;
                        opponent.sceneObject.playAnimation(4, frameTime, false);
                        break;
                    default:
                        opponent.pose = 35;
                        opponent.sceneObject.playAnimation(5, frameTime, false);
                        break;
                }
                int hbLen = opponent.sceneObject.getDuration();
                opponent.actionTimer = hbLen;
                opponent.actionElapsed = 0;
                opponent.actionDuration = hbLen;
                return;
            }
            // This is reached only for a blocked hit, because the unblocked branch returns early.
            // The block just swaps sounds and the defender keeps its current action.
            SoundManager.stop2((byte) 11);
            SoundManager.play((byte) 4);
        }
    }

    public final void pauseRegen() {
        regenPause = 3000;
    }

    public final void pauseEnergy() {
        energyPause = 3000;
    }

    /**
     * Clears action, request and pause state between rounds while keeping stats and damage. Health
     * is raised to at least 1, so a fighter knocked down in the last round does not start the next
     * one at zero.
     */
    public final void reset() {
        actionElapsed = 0;
        actionDuration = 0;
        actionTimer = 0;
        state = 0;
        pose = 0;
        poseRequested = false;
        attackRequested = false;
        attackCount = 0;
        hitCount = 0;
        energyPause = 0;
        regenPause = 0;
        requestedPose = 0;
        targetMoveId = 0;
        if (health <= 0) {
            health = 1;
        }
        if (trailingHealth < health) {
            trailingHealth = health;
        }
        stunTimer = 0;
    }
}
