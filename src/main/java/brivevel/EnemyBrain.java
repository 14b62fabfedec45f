package brivevel;

public class EnemyBrain {
    static final byte[] typeFlags = new byte[] { 0, 0, 0 };
    /**
     * Four entries per variant: unit type, spawn x, spawn y and the tick after which it spawns.
     */
    static final short[] waveTable = new short[] {
        3, (short)-370, (short)280, (short)1880, 15, (short)(Constants.screenWidth * 5),
        (short)-260, (short)1900, 16, (short)-370, (short)260, (short)1900,
        (short)1900, (short)1900, (short)1900, (short)1900
    };

    /**
     * Triples of wait count, mode and cooldown. wait is not reset between triples, so 70, 370 and
     * 770 are cumulative frame counts.
     */
    static final short[][] waveData = new short[][] {
        new short[] { 70, 32, 50, 370, 34, 60, 770, 35, 100, 10000 },
        new short[] { 70, 27, 100, 370, 25, 100, 670, 30, 100, 970, 26, 100, 10000 },
        new short[] { 70, 24, 100, 370, 26, 100, 670, 36, 100, 10000 }
    };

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
                    // Retries until the value is nonzero, so this only ends with variant 1.
                    Game.variant = (byte)(Math.abs(Constants.random.nextInt()) % 2);
                } while (Game.variant == 0);
            }

            if (Game.stage == 0) {
                // Spawn only once the variant's tick threshold has passed and the game allows a
                // spawn.
                if (waveTable[Game.variant * 4 + 3] < Game.ticks &&
                    world.canvas.game.canSpawn())
                {
                    world.canvas.scroller.drawScrolled(3);
                    world.canvas.scroller.drawScrolled(200);
                    spawnIndex = Actor.create(
                        world,
                        (byte)waveTable[Game.variant * 4],
                        waveTable[Game.variant * 4 + 1],
                        waveTable[Game.variant * 4 + 2],
                        (byte)-1, (byte)0);
                    unit = world.actors[spawnIndex];
                    state = 1;
                }
            } else if (Game.stage == 3 && Game.ticks > 50) {
                unit = world.actors[Actor.create(
                    world,
                    (byte)waveTable[Game.variant * 4],
                    waveTable[Game.variant * 4 + 1],
                    waveTable[Game.variant * 4 + 2],
                    (byte)-1, (byte)0)];
                state = 1;
            }
        } else if (state == 1) {
            if (unit.anim == pathData[Game.variant][step + 2]) {
                unit.anim = pathData[Game.variant][step + 3];
                unit.animTime = Constants.frameStarts[unit.frame];
                // Step animTime in fives until the frame time reaches the new animation value.
                while (Constants.frameTimes[unit.animTime] < pathData[Game.variant][step + 3]) {
                    unit.animTime += 5;
                }
            }

            // Post-increment compares the count before this frame.
            if (timer++ == pathData[Game.variant][step + 4]) {
                step += 4;
                if (step == pathData.length - 1) {
                    step = 0;
                    timer = 0;
                }
                // The byte cast wraps path values above 127 to negatives.
                unit.frame = (short)(byte)pathData[Game.variant][step + 1];
                unit.animTime = Constants.frameStarts[unit.frame];
                unit.anim = 1;
            }

            if (world.canvas.game.difficulty > 0) {
                // Post-increment means a new random mode, from 14 to 35, every 101 frames.
                if (wait++ == 100) {
                    unit.mode = (byte)(Math.abs(Game.rnd.nextInt()) % 22 + 14);
                    unit.aim = -1;
                    unit.cooldown = 50;
                    wait = 0;
                }
            } else {
                if (wait++ == waveData[Game.variant][phase]) {
                    unit.mode = (byte)waveData[Game.variant][phase + 1];
                    unit.aim = -1;
                    unit.cooldown = waveData[Game.variant][phase + 2];
                    phase += 3;
                    if (phase >= waveData[Game.variant].length) {
                        phase = 0;
                        wait = 0;
                    }
                }
            }

            // State 1 is left at once, so the score is added only one time per unit.
            if (unit.health < -50) {
                state = 2;
                delay = 0;
                GameImages.score += Constants.units[unit.typeIndex].score;
                world.clearAll();
                unit.mode = -1;
            } else if (unit.health < Constants.units[unit.typeIndex].maxHealth / 4) {
                if (++delay == 10) {
                    delay = 0;
                    Spawner.spawn(
                        world, (byte)0, true,
                        (short)(unit.x + Constants.random.nextInt() % Constants.units[unit.typeIndex].width * 5),
                        (short)(unit.y + Constants.random.nextInt() % Constants.units[unit.typeIndex].height * 5));
                }
            }
        } else if (state == 2) {
            if (typeFlags[Game.variant] == 1) {
                unit.y -= 80;
            }
            // 49 frames of debris, then the unit is cleared on the 50th.
            if (++delay < 50) {
                Spawner.spawn(
                    world, (byte)0, true,
                    (short)(unit.x + Constants.random.nextInt() % Constants.units[unit.typeIndex].width * 5),
                    (short)(unit.y + Constants.random.nextInt() % Constants.units[unit.typeIndex].height * 5));
            } else {
                unit.clear();
                state = 3;
                if (Game.stage == 0 && Player2.lives > 0) {
                    Player2.respawn = true;
                    Player2.restartTimer = 0;
                }
            }
        } else if (state == 3 && Game.stage == 3) {
            Game.ticks = 0;
            killCount++;
            reset();
        }
    }
}
