/*
 * Runs one scripted enemy through four states, waiting, active, dying and dead, reading every
 * table by Game.levelIndex. waveTable decides when the actor is created and of which type,
 * pathData steps its frame and anim, and waveData sets its mode and cooldown over time. On stage 3
 * each death counts a kill and resets the brain so another enemy follows.
 */
package brivevel;

public class EnemyBrain {
    static final byte[] typeFlags = new byte[] { 0, 0, 0 };
    /**
     * Rows of four per levelIndex: the actor type, two further Actor.create arguments, and the
     * tick count that Game.tickCount must pass before an even-stage spawn.
     */
    static final short[] waveTable = new short[] {
        3, -370, 280, 1880, 15, Constants.WIDTH * 5,
        -260, 1900, 16, -370, 260, 1900,
        1900, 1900, 1900, 1900
    };

    /**
     * Per levelIndex, triples of cumulative wait count, unit mode and cooldown; row 0 sets mode 32
     * at 70, 34 at 370 and 35 at 770, then restarts at 10000.
     */
    static final short[][] waveData = new short[][] {
        new short[] { 70, 32, 50, 370, 34, 60, 770, 35, 100, 10000 },
        new short[] { 70, 27, 100, 370, 25, 100, 670, 30, 100, 970, 26, 100, 10000 },
        new short[] { 70, 24, 100, 370, 26, 100, 670, 36, 100, 10000 }
    };

    /**
     * Read in windows from step: frame at step+1, anim to match at step+2, replacement anim at
     * step+3, and the cumulative timer value at step+4 that moves step on by 4.
     */
    static final short[][] pathData = new short[][] {
        new short[] { 0, 2, 10000, 41, 60, 2, 10000, 1, 10000 },
        new short[] { 0, 2, 10000, 41, 52, 2, 10000, 1, 10000 },
        new short[] { 0, 2, 10000, 41, 62, 2, 10000, 1, 10000 }
    };

    GameImages world;
    byte state;
    short timer;
    short delay;
    short step;
    short phase;
    short wait;
    static byte killCount;
    static int spawnIndex = 0;
    Actor unit;

    public EnemyBrain(GameImages world) {
        this.world = world;
    }

    void reset() {
        state = 0;
        timer = 0;
        delay = 0;
        step = 0;
        phase = 0;
        wait = 0;
    }

    // States: 0 = waiting to spawn, 1 = active, 2 = dying, 3 = dead
    void update() {
        if (state == 0) {
            if (Game.stage == 3) {
                do {
                    // The loop only exits on 1, so stage 3 always uses row 1 of the tables.
                    Game.levelIndex = (byte)(Math.abs(Game.rng.nextInt()) % 2);
                } while (Game.levelIndex == 0);
            }

            if (world.canvas.game.isEvenStage()) {
                if (waveTable[Game.levelIndex * 4 + 3] < Game.tickCount &&
                    !world.canvas.game.isPaused())
                {
                    world.canvas.imageLoader.loadResources(3);
                    world.canvas.imageLoader.loadResources(200);
                    spawnIndex = Actor.create(
                        world,
                        (byte)waveTable[Game.levelIndex * 4],
                        waveTable[Game.levelIndex * 4 + 1],
                        waveTable[Game.levelIndex * 4 + 2],
                        (byte)-1, (byte)0);
                    unit = world.actors[spawnIndex];
                    state = 1;
                }
            } else if (Game.stage == 3 && Game.tickCount > 50) {
                unit = world.actors[Actor.create(
                    world,
                    (byte)waveTable[Game.levelIndex * 4],
                    waveTable[Game.levelIndex * 4 + 1],
                    waveTable[Game.levelIndex * 4 + 2],
                    (byte)-1, (byte)0)];
                state = 1;
            }
        } else if (state == 1) {
            // When anim reaches the match value, animTime restarts at the frame's start and moves
            // in steps of 5 until frameTimes there reaches the replacement value.
            if (unit.anim == pathData[Game.levelIndex][step + 2]) {
                unit.anim = pathData[Game.levelIndex][step + 3];
                unit.animTime = Constants.frameStarts[unit.frame];
                while (Constants.frameTimes[unit.animTime] < pathData[Game.levelIndex][step + 3]) {
                    unit.animTime += 5;
                }
            }

            // Row 0: at timer 60 step becomes 4 and frame 2 is set; at 10000 step reaches 8, the
            // last index, so step and timer wrap to 0 and frame 2 is set again.
            if (timer++ == pathData[Game.levelIndex][step + 4]) {
                step += 4;
                if (step == pathData[Game.levelIndex].length - 1) {
                    step = 0;
                    timer = 0;
                }
                unit.frame = (short)(byte)pathData[Game.levelIndex][step + 1];
                unit.animTime = Constants.frameStarts[unit.frame];
                unit.anim = 1;
            }

            if (Game.loopCount > 0) {
                // After the first loop the script is skipped: every 101 updates a random mode from
                // 14 upward is picked with cooldown 50.
                if (wait++ == 100) {
                    unit.mode = (byte)(Math.abs(Game.rng.nextInt()) % 22 + 14);
                    unit.aim = -1;
                    unit.cooldown = 50;
                    wait = 0;
                }
            } else {
                // The row's last entry alone is the count at which the script starts again.
                if (phase == waveData[Game.levelIndex].length - 1 && wait == waveData[Game.levelIndex][phase]) {
                    phase = 0;
                    wait = 0;
                }
                if (wait++ == waveData[Game.levelIndex][phase]) {
                    unit.mode = (byte)waveData[Game.levelIndex][phase + 1];
                    unit.aim = -1;
                    unit.cooldown = waveData[Game.levelIndex][phase + 2];
                    phase += 3;
                    if (phase >= waveData[Game.levelIndex].length) {
                        phase = 0;
                        wait = 0;
                    }
                }
            }

            if (unit.health < -50) {
                state = 2;
                delay = 0;
                GameImages.score += Constants.units[unit.typeIndex].score;
                world.updateBullets();
                unit.mode = -1;
            } else if (unit.health < Constants.units[unit.typeIndex].maxHealth / 4) {
                // Every 10 updates a type-0 pickup appears up to (size - 1) * 5 either side of the
                // unit, since nextInt can be negative and % binds before * 5.
                if (++delay == 10) {
                    delay = 0;
                    Pickup.spawn(
                        world, (byte)0, true,
                        (short)(unit.x + Game.rng.nextInt() % Constants.units[unit.typeIndex].width * 5),
                        (short)(unit.y + Game.rng.nextInt() % Constants.units[unit.typeIndex].height * 5));
                }
            }
        } else if (state == 2) {
            if (typeFlags[Game.levelIndex] == 1) {
                unit.y -= 80;
            }
            if (++delay < 50) {
                Pickup.spawn(
                    world, (byte)0, true,
                    (short)(unit.x + Game.rng.nextInt() % Constants.units[unit.typeIndex].width * 5),
                    (short)(unit.y + Game.rng.nextInt() % Constants.units[unit.typeIndex].height * 5));
            } else {
                unit.clear();
                state = 3;
                if (world.canvas.game.isEvenStage() && Player2.recoverTime > 0) {
                    Player2.dying = true;
                    Player2.specialTimer = 0;
                }
            }
        } else if (state == 3 && Game.stage == 3) {
            Game.tickCount = 0;
            killCount++;
            reset();
        }
    }
}
