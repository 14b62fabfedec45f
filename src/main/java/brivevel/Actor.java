package brivevel;

import javax.microedition.lcdui.Image;

/**
 * Enemies and scenery share one pool in world.actors. Each active actor sits in the doubly linked
 * list world.heads[flags] of its type; free slots form a chain through next, headed by
 * world.enemyCount.
 */
public class Actor {
    GameImages world;
    byte slot;
    byte next, prev;
    byte state;
    boolean alive, hit;
    short x, y;
    byte typeIndex, kind;
    /**
     * frame is the movement pattern (-1 for none), animTime the index of its current record in
     * Constants.frameTimes and anim the tick within the pattern; 10000 once the pattern is over.
     */
    short frame, anim, animTime;
    short health;
    byte mode, aim, bulletKind;
    short cooldown, age;
    int seed;

    public Actor(GameImages world, byte slot) {
        this.world = world;
        this.slot = slot;
    }

    /**
     * Takes a free slot, links it at the head of its type's list and returns its index, or -1
     * when the pool is exhausted.
     */
    static int create(GameImages world, byte type, short x, short y, byte frame, byte mode) {
        if (world.enemyCount == -1) {
            return -1;
        }
        Actor a = world.actors[world.enemyCount];
        world.enemyCount = a.next;
        UnitType t = Constants.units[type];
        a.next = world.heads[t.flags];
        if (a.next != -1) {
            world.actors[a.next].prev = a.slot;
        }
        a.prev = -1;
        world.heads[t.flags] = a.slot;

        a.typeIndex = type;
        a.kind = t.kind;
        a.x = x;
        a.y = y;
        a.frame = frame;
        a.anim = 0;
        a.animTime = frame >= 0 ? Constants.frameStarts[frame] : 0;
        a.mode = mode;
        a.aim = -1;
        a.health = t.maxHealth;
        a.cooldown = t.fireDelay;
        // A positive startX holds back the first shot by that many ticks.
        a.age = (short) -t.startX;
        a.bulletKind = (byte) t.startY;
        a.seed = Game.rng.nextInt();
        a.state = 0;
        a.alive = true;
        a.hit = false;
        return a.slot;
    }

    // The level script's form of create.
    static void spawn(GameImages world, short x, short y, short frame, byte type, byte mode) {
        create(world, type, x, y, (byte) frame, mode);
    }

    void update() {
        UnitType t = Constants.units[typeIndex];
        if (frame >= 0 && anim != 10000) {
            while (anim > Constants.frameTimes[animTime]) {
                animTime += 5;
            }
            if (Constants.frameTimes[animTime] == 10000) {
                anim = 10000;
            } else {
                x += Constants.frameTimes[animTime + 1];
                y += Constants.frameTimes[animTime + 2];
                anim++;
            }
        }

        if (mode >= 0) {
            // aim -1 fires towards the ship.
            byte param = aim == -1 ? MathUtil.angleTo(Player2.shipX - x, Player2.shipY - y) : aim;
            Bullet.emitEffect(world, this, mode, false, param);
        }
        if (++age >= cooldown) {
            age = 0;
        }

        Image img = GameImages.unitImages[t.sprite / 10][t.sprite % 10];
        if (img != null) {
            int w = img.getWidth() / t.frames;
            Painter.draw(world.graphics, img, Game.tickCount / 4 % t.frames * w, 0,
                         x / 10 - w / 2, y / 10 - img.getHeight() / 2, w, img.getHeight());
        }

        // The laser beam, drawn (waveCount + 1) * 3 pixels either side of the ship, hurts the
        // actors that shots can hit by a ship shot's base damage each frame.
        if (Game.showWipe && (t.flags == 0 || t.flags == 2)
                && Math.abs(x / 10 - Player2.shipX / 10) <= t.width / 2 + (Game.waveCount + 1) * 3) {
            hit = true;
            health -= 10;
        }

        // The boss EnemyBrain holds plays out its own death and is cleared there.
        if ((world.enemyBrain.state == 1 || world.enemyBrain.state == 2) && world.enemyBrain.unit == this) {
            hit = false;
            return;
        }
        if (hit && health <= 0) {
            GameImages.score += t.score;
            Pickup.spawn(world, 0, true, x, y);
            Game.updateWave();
            clear();
        } else if (x < -500 || x > (Constants.WIDTH + 50) * 10 || y < -500
                   || y > (Constants.HEIGHT + 50) * 10) {
            clear();
        }
        hit = false;
    }

    // Unlinks this actor from its list and puts it back on the free chain.
    void clear() {
        if (prev == -1) {
            world.heads[Constants.units[typeIndex].flags] = next;
        } else {
            world.actors[prev].next = next;
        }
        if (next != -1) {
            world.actors[next].prev = prev;
        }
        next = world.enemyCount;
        world.enemyCount = slot;
        alive = false;
    }
}
