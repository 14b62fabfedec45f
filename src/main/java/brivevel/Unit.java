/*
 * Moves, draws and collides small projectiles kept in world.effects. spawn pops the free list
 * headed by world.effectCount and appends to the active list, whose head is world.firstEffectIndex
 * and tail world.firstEffectSlot. Each draw renders by type and then calls move, which steps the
 * unit by Constants.velocityTable and unlinks it when it leaves vertically or tryHit reports a
 * hit.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;

/**
 * Units share one pool in world.effects. Active units form a doubly linked list, and free slots form
 * a list linked only through nextIdx.
 */
public class Unit {
    GameImages world;
    byte kind;
    byte index;
    byte type;
    /**
     * Shared by all units: tick of the last hit by a type below 10, giving the five-tick combo
     * window.
     */
    static int lastHitTime;
    byte nextIdx;
    byte prevIdx;
    short x, y;
    /**
     * Read by tryHit as each type's base damage.
     */
    final short[] fireDelay = { 10, 20, 20, 20, 20, 20 };
    int saved;
    static short comboCount;

    /**
     * Width and height pairs by type in pixels; draw centres sprites with them and tryHit
     * multiplies them by 5.
     */
    final byte[] sizes = { 3, 16, 25, 11, 11, 25, 3, 15 };

    public Unit(GameImages world) {
        this.saved = 0;
        this.world = world;
    }

    // Moves this unit from the active list back onto the free list
    void unlink() {
        if (prevIdx == -1) {
            world.firstEffectIndex = nextIdx;
        } else {
            world.effects[prevIdx].nextIdx = nextIdx;
        }
        if (nextIdx != -1) {
            world.effects[nextIdx].prevIdx = prevIdx;
        } else {
            world.firstEffectSlot = prevIdx;
        }
        // The unit becomes the free-list head; prevIdx stays stale until spawn overwrites it.
        nextIdx = world.effectCount;
        world.effectCount = index;
    }

    void move() {
        saved = y;

        x += Constants.velocityTable[(type << 1)];
        y += Constants.velocityTable[(type << 1) + 1];

        // Exit is judged in the direction of travel, upward below -160 and downward past the
        // screen height times 10; tryHit runs only while on screen.
        if (Constants.velocityTable[(type << 1) + 1] < 0 && y < -160 ||
            Constants.velocityTable[(type << 1) + 1] > 0 && y > Constants.HEIGHT * 10 ||
            tryHit())
        {
            unlink();
        }
    }

    public boolean tryHit() {
        for (byte side = 0; side <= 2; side += 2) {
            byte next;
            for (byte cur = world.heads[side]; cur != -1; cur = next) {
                next = world.actors[cur].next;

                // Only alive actors in state 0 count; the actor's box is width * 5 / 2 by height *
                // 5 / 8.
                if (world.actors[cur].state == 0 &&
                    world.actors[cur].alive &&
                    MathUtil.overlaps(
                        x, y,
                        sizes[type * 2] * 5,
                        sizes[type * 2 + 1] * 5,
                        world.actors[cur].x,
                        world.actors[cur].y,
                        Constants.units[world.actors[cur].typeIndex].width * 5 / 2,
                        Constants.units[world.actors[cur].typeIndex].height * 5 / 8))
                {
                    if (type != 1) {
                        Game.playHit();
                    }

                    // A kind-10 actor with anim below 32 takes no damage and the unit is not
                    // removed, though playHit was already called.
                    if (world.actors[cur].kind == 10 && world.actors[cur].anim < 32) {
                        return false;
                    }

                    world.actors[cur].hit = true;
                    Actor actor = world.actors[cur];
                    short health = actor.health;
                    short dmg = fireDelay[type];
                    // Type 0 on the first loop deals 10 + 55 = 65; on a later loop with
                    // weaponLevel 2, 10 + 30 = 40.
                    int penalty = Game.loopCount == 0 ? 55 : GameImages.weaponLevel * 15;
                    actor.health = (short)(health - (dmg + penalty));
                    Pickup.spawn(
                        world,
                        Constants.units[actor.typeIndex].projectileType,
                        true, x, y);

                    // Hits under 5 ticks apart raise the shared combo; a slower hit resets it
                    // whatever its type.
                    if (Game.tickCount - lastHitTime < 5) {
                        if (type < 10) {
                            comboCount++;
                        }
                    } else {
                        comboCount = 0;
                    }

                    if (type < 10) {
                        lastHitTime = Game.tickCount;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    static void spawn(GameImages world, byte type, short x, short y) {
        if (world.effectCount == -1) {
            return;
        }
        Unit unit = world.effects[world.effectCount];
        world.effectCount = unit.nextIdx;
        if (world.firstEffectSlot != -1) {
            world.effects[world.firstEffectSlot].nextIdx = unit.index;
        } else {
            world.firstEffectIndex = unit.index;
        }

        unit.prevIdx = world.firstEffectSlot;
        unit.nextIdx = -1;
        world.firstEffectSlot = unit.index;

        unit.type = type;
        // Type 0 is positioned relative to the player
        if (type == 0) {
            unit.x = (short)(Player2.shipX + x);
            unit.y = (short)(Player2.shipY + y);
        } else {
            unit.x = x;
            unit.y = y;
        }
    }

    public void draw() {
        Graphics g;
        // Types other than 0 to 3 draw nothing but still move.
        if (type == 0 || type == 1) {
            g = world.graphics;
            Painter.draw(
                g, GameImages.myBullets[type], 0, 0,
                x / 10 - sizes[type * 2] / 2,
                y / 10 - sizes[type * 2 + 1] / 2,
                sizes[type * 2],
                sizes[type * 2 + 1]);
        } else if (type == 2) {
            int px = x / 10;
            int py = y / 10;
            // Five pairs of 16-pixel lines spread sideways by i and down by 2i, meeting at px for
            // i 0.
            for (int i = 0; i < 5; i++) {
                world.graphics.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
                // Colour fades from white at i 0 to (51, 51, 255) at i 4.
                world.graphics.setColor(51 * (5 - i), 51 * (5 - i), 255);
                world.graphics.drawLine(px + i, py + i * 2, px + i, py + i * 2 + 15);
                world.graphics.drawLine(px - i, py + i * 2, px - i, py + i * 2 + 15);
            }
        } else if (type == 3) {
            int px = x / 10;
            int py = y / 10;
            world.graphics.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
            world.graphics.setColor(0xFFFFFF);
            world.graphics.drawLine(px, py, px, py + 15);
            world.graphics.setColor(0xFF);
            world.graphics.drawLine(px - 1, py, px - 1, py + 15);
            world.graphics.drawLine(px + 1, py, px + 1, py + 15);
        }
        // Moving may unlink this unit and point nextIdx into the free list, so a caller walking
        // the active list must read nextIdx before draw.
        move();
    }
}
