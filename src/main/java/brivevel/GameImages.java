/*
 * Owns the game's object pools and the tick loop that drives them. The constructor sizes the pool
 * arrays and calls loadData, which fills Constants' unit-type records and movement table from
 * resource files. initGame links each pool into a free chain ending in -1 and resets the shared
 * counters and the player fields in Player2. update then runs once per tick. It walks each active
 * chain, spawns timed waves of type-0 units and powered-up type-8 units, and steps pickups, ships
 * and bullets. Pools are addressed by byte indexes, so every chain uses -1 as its terminator.
 */
package brivevel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameImages {

    /**
     * Number of UnitType records that loadData allocates and reads.
     */
    static final byte dataCount = 40;
    final byte maxWeapon = 5;
    final byte bulletCapacity = 50;
    final byte effectCapacity = 37;
    final byte enemyCapacity = 20;
    final byte pickupCapacity = 10;

    /**
     * Heads of the active chains walked by update; -1 means the chain is empty.
     */
    byte firstPickupIndex, firstShipIndex, firstBulletIndex;
    Unit[] effects;
    Actor[] actors;
    Pickup[] pickups;
    Bullet[] bullets;
    Seeker[] ships;

    byte lives, firstEffectIndex;
    /**
     * Eight chain heads for the actors array; update walks those stored at 3, 6 and 0.
     */
    byte[] heads;

    byte bulletCount, firstBulletSlot, firstPickupSlot;
    byte firstShipSlot, firstEffectSlot;
    byte shipCount, effectCount, enemyCount, pickupCount;
    /**
     * Counter that update advances each tick and clears at 10 to time formation spawns.
     */
    static byte formationTimer = 0, fireCooldown, scrollOffset;
    static byte bossFlag, bombCount = 5, weaponLevel, formationType, shieldLevel;
    static byte pauseTimer, shotPower;
    byte waveTimer, spawnTimer, waveLevel;
    GameCanvas canvas;
    Graphics graphics;
    static Image spriteSheet, explosionImage, spTableImage, numImage,
            bulletsImage, spCardImage, spPowerImage, bloodTableImage,
            scoreBakImage, spSparkImage, energyBallImage, bulletImage, lifeImage, arenaImage;
    static int score;
    static boolean paused;
    static Image[][] unitImages;
    static Image[] bombs, myBullets;

    EnemyBrain enemyBrain;

    final byte maxPlayers = 3;
    byte frameTimer = 0, scoreTimer = 0;

    /**
     * Each array is sized by the capacity constant used here, and initGame fills it to the same
     * bound.
     */
    public GameImages(GameCanvas canvas) {
        effects = new Unit[effectCapacity];
        actors = new Actor[enemyCapacity];
        pickups = new Pickup[pickupCapacity];
        bullets = new Bullet[bulletCapacity];
        ships = new Seeker[maxPlayers];
        heads = new byte[8];
        this.canvas = canvas;
        graphics = GameCanvas.screen;
        try {
            unitImages = new Image[4][10];
            bombs = new Image[2];
            myBullets = new Image[2];
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        enemyBrain = new EnemyBrain(this);
        // The unit-type table must be loaded before any unit can be spawned from it.
        loadData();
    }

    /**
     * The loop only ends when firstBulletIndex reaches -1 and does not change that index itself,
     * so it depends on Bullet.recycle unlinking the head each time.
     */
    void updateBullets() {
        for (; firstBulletIndex != -1;) {
            Bullet.recycle(this, bullets[firstBulletIndex]);
        }
    }

    void resetGame() {
        canvas.showState(4);
        paused = false;
        pauseTimer = 0;
    }

    /**
     * Allocates all dataCount records first, so every index can be written whatever the file
     * holds.
     */
    void loadData() {
        for (byte i = 0; i < dataCount; i++) {
            Constants.units[i] = new UnitType();
        }

        byte[] buffer = new byte[20];

        try {
            InputStream in = getClass().getResourceAsStream("/pdata.dat");
            int pos, position = 0;
            // each record is 20 bytes, shorts stored little-endian
            while (in.read(buffer) != -1) {
                pos = 0;

                Constants.units[position].kind   = buffer[pos++];
                // The low byte is masked to 0..255 and the high byte is shifted up by 8. For
                // example, bytes 44 and 1 give 44 | 256 = 300. A negative high byte makes the
                // short negative.
                Constants.units[position].maxHealth = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].score  = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].speed  = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].fireDelay = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].startX  = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].startY  = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                Constants.units[position].projectileType = (short) (buffer[pos++] & 255 | buffer[pos++] << 8);
                // Five single-byte fields follow the seven shorts, so 1 + 14 + 5 = 20 bytes per
                // record.
                Constants.units[position].sprite = buffer[pos++];
                Constants.units[position].frames = buffer[pos++];
                Constants.units[position].flags  = buffer[pos++];
                Constants.units[position].width  = buffer[pos++];
                Constants.units[position].height = buffer[pos++];
                position++;
            }
            in.close();

            InputStream fis = getClass().getResourceAsStream("/move.dat");
            byte[] genData = new byte[2];
            position = 0;
            while (fis.read(genData) != -1) {
                // Each two-byte little-endian entry goes into the next frameTimes slot in file
                // order.
                Constants.frameTimes[position] = (short) (genData[0] & 255 | genData[1] << 8);
                position++;
            }
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initGame() {
        // The stage is advanced before any pool is rebuilt.
        Game.stage++;
        // link every pool into a chain terminated by -1
        for (byte i = 0; i < maxPlayers; i++) {
            ships[i] = new Seeker(this, i);
            ships[i].nextIdx = (byte) (1 + i);
        }
        // With maxPlayers 3, the ship chain links 0 to 1, 1 to 2, and 2 to -1.
        ships[2].nextIdx = -1;
        // Every pool starts with an empty active chain, so the first spawn must take from the free
        // chain.
        firstShipSlot = -1;
        firstShipIndex = -1;
        shipCount = 0;
        for (byte i = 0; i < effectCapacity; i++) {
            effects[i] = new Unit(this);
            effects[i].nextIdx = (byte) (i + 1);
            effects[i].index = i;
        }

        effects[effectCapacity - 1].nextIdx = -1;
        firstEffectSlot = -1;
        firstEffectIndex = -1;
        effectCount = 0;
        for (byte i = 0; i < enemyCapacity; i++) {
            actors[i] = new Actor(this, i);
            actors[i].next = (byte) (i + 1);
        }

        actors[enemyCapacity - 1].next = -1;
        for (byte i = 0; i < 8; i++) {
            // All eight enemy chain heads start empty, so update walks none of them until
            // something links in.
            heads[i] = -1;
        }

        enemyCount = 0;
        for (byte i = 0; i < pickupCapacity; i++) {
            pickups[i] = new Pickup(this, i);
            pickups[i].nextIdx = (byte) (i + 1);
        }

        pickups[pickupCapacity - 1].nextIdx = -1;
        firstPickupIndex = -1;
        firstPickupSlot = -1;
        pickupCount = 0;

        for (byte i = 0; i < bulletCapacity; i++) {
            bullets[i] = new Bullet(i);
            bullets[i].nextSlot = (byte) (i + 1);
        }

        bullets[bulletCapacity - 1].nextSlot = -1;
        firstBulletSlot = -1;
        firstBulletIndex = -1;
        bulletCount = 0;
        weaponLevel = 3;

        // Bombs are only refilled on the first level: 5 when levelType is 0, otherwise 1.
        if (Game.levelIndex == 0) {
            if (Game.levelType == 0) {
                bombCount = 5;
            } else {
                bombCount = 1;
            }
        }

        Player2.powerFlags = 0;
        Player2.shotDelay = 0;
        Player2.specialTimer = 0;
        // Positions are kept in tenths of a pixel. WIDTH*4 + WIDTH = WIDTH*5,
        // which is half the width times 10; for example, 176 gives 880, or pixel 88.
        Player2.shipX = (short) ((Constants.WIDTH << 2) + Constants.WIDTH);
        // Twenty pixels above the bottom edge, in tenths: for example, height 208 gives 1880.
        Player2.shipY = (short) ((Constants.HEIGHT - 20) * 10);
        canvas.game.restartLevel();
        enemyBrain.reset();
        EnemyBrain.killCount = 0;
        Unit.comboCount = 0;
        Unit.lastHitTime = 0;
        paused = false;
        pauseTimer = 0;
        canvas.game.setupStage();
        // Resource set 100 + levelIndex is requested last, after all state is reset.
        canvas.imageLoader.loadResources(100 + Game.levelIndex);
    }

    /**
     * Each walk reads the next index before updating a node, because the update may unlink that
     * node and overwrite its link.
     */
    public void update() {

        byte index = -1;
        for (byte slotIndex = heads[3]; slotIndex != -1;) {
            index = actors[slotIndex].next;
            actors[slotIndex].update();
            slotIndex = index;
        }

        for (byte slotIndex = heads[6]; slotIndex != -1;) {
            index = actors[slotIndex].next;
            actors[slotIndex].update();
            slotIndex = index;
        }

        enemyBrain.update();

        for (byte slotIndex = heads[0]; slotIndex != -1;) {
            index = actors[slotIndex].next;
            actors[slotIndex].update();
            slotIndex = index;
        }

        for (byte slotIndex = firstEffectIndex; slotIndex != -1;) {
            index = effects[slotIndex].nextIdx;
            effects[slotIndex].draw();
            slotIndex = index;
        }
        // Waves only spawn while the player is alive and not in the first 15 ticks of the respawn
        // sequence, and never when levelType is 2.
        if ((Player2.specialTimer == 0 || Player2.specialTimer > 15) && !Player2.dying
                && Player2.deathTimer == 0 && Game.levelType != 2) {
            // Horizontal spacing between the units in a formation, as an offset passed to
            // Unit.spawn.
            byte spaceVal = 90;
            // every 10 ticks spawn a group of type-0 units laid out by the current formation
            if ((formationTimer = (byte) (1 + formationTimer)) >= 10) {

                if (formationType == 0) {
                    // Formation 0 is a pair at -45 and 45, both at -100.
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2), (short) -100);
                    Unit.spawn(this, (byte) 0, (short) (spaceVal / 2), (short) -100);
                } else if (formationType == 1) {
                    Unit.spawn(this, (byte) 0, (short) (0 - 0), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal), (short) -100);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal), (short) -100);
                } else if (formationType == 2) {
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal / 2), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2 - spaceVal), (short) -75);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal / 2 + spaceVal), (short) -75);
                } else if (formationType == 3) {
                    // Formation 3 is a V: 0 at -150, ±90 at -75, and ±180 at 0.
                    Unit.spawn(this, (byte) 0, (short) (0 - 0), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal), (short) -75);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal), (short) -75);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal * 2), (short) 0);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal * 2), (short) 0);
                } else {
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal / 2), (short) -150);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2 - spaceVal), (short) -75);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal / 2 + spaceVal), (short) -75);
                    Unit.spawn(this, (byte) 0, (short) (0 - spaceVal / 2 - spaceVal * 2), (short) 0);
                    Unit.spawn(this, (byte) 0, (short) (0 + spaceVal / 2 + spaceVal * 2), (short) 0);
                }
                formationTimer = 0;
            }

            // While bit value 4 of powerFlags is set, a pair of type-8 units at ±200, -200 spawns
            // every 12 ticks.
            if ((Player2.powerFlags & 4) == 4) {
                fireCooldown = (byte) (1 + fireCooldown);
                if (fireCooldown == 12) {
                    Unit.spawn(this, (byte) 8, (short) -200, (short) -200);
                    Unit.spawn(this, (byte) 8, (short) 200, (short) -200);
                    fireCooldown = 0;
                }
            }
        }

        for (byte slotIndex = firstPickupIndex; slotIndex != -1;) {
            index = pickups[slotIndex].nextIdx;
            // Kind-6 pickups are pinned to the player's current x before they update.
            if (pickups[slotIndex].kind == 6) {
                pickups[slotIndex].x = Player2.shipX;
            }
            pickups[slotIndex].update();
            slotIndex = index;
        }
        for (byte slotIndex = firstShipIndex; slotIndex != -1;) {
            index = ships[slotIndex].nextIdx;
            ships[slotIndex].update();
            slotIndex = index;
        }

        // The bullet chain is walked through prevSlot, and the whole walk stops as soon as
        // Bullet.update returns true.
        for (byte slotIndex = firstBulletSlot; slotIndex != -1;) {
            index = bullets[slotIndex].prevSlot;
            if (Bullet.update(this, bullets[slotIndex])) {
                break;
            }

            slotIndex = index;
        }

        // On odd stages, reaching tick 1900 starts the player's fly-off through Player2.dying.
        if (canvas.game.isOddStage() && Game.tickCount == 1900) {
            Player2.dying = true;
        }
    }

}
