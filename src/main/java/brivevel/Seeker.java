/*
 * Steers a homing projectile: each update finds a target if needed, aims its velocity straight at
 * it, moves and checks for a hit. findTarget starts at one of the two actor-list heads in
 * world.heads, slots 0 and 2, and walks a random number of links to a live actor. Without a target
 * the projectile keeps its horizontal speed and accelerates upward.
 */
package brivevel;

public class Seeker {
    GameImages world;
    byte team;
    byte heading;
    short posX, posY;
    short velX, velY;
    short target;
    byte sector;
    byte turnRate;
    byte pad;
    byte nextIdx;

    public Seeker(GameImages world, byte team) {
        this.world = world;
        this.team = team;
    }

    void findTarget() {
        if (world.heads[0] == -1 && world.heads[2] == -1) {
            target = -1;
            return;
        }

        // 0 to 9 links, as the remainder's magnitude is below 10.
        byte steps = (byte)Math.abs(Game.rng.nextInt() % 10);
        short cand = world.heads[0] == -1 ? world.heads[2] :
            (world.heads[2] == -1 ? world.heads[0] :
            world.heads[Game.rng.nextInt() > 0 ? 2 : 0]);

        // Walk a random number of links along the actor list
        while (steps-- > 0) {
            // Prefers next and falls back to prev at a tail, so a walk can bounce between the last
            // two nodes; a lone node ends it.
            if (world.actors[cand].next != -1) {
                cand = world.actors[cand].next;
            } else if (world.actors[cand].prev != -1) {
                cand = world.actors[cand].prev;
            } else {
                break;
            }
        }

        target = (world.actors[cand].alive && world.actors[cand].health > 0) ? cand : -1;
    }

    boolean isOutOfBounds() {
        // The bounds are the screen scaled by 10, with an 80-unit margin only on the low side.
        return posY < -80 || posY > Constants.HEIGHT * 10 ||
               posX < -80 || posX > Constants.WIDTH * 10;
    }

    void update() {
        byte angle = 9;

        if (target == -1 || world.actors[target].health <= 0) {
            findTarget();
        }

        if (target == -1) {
            velY -= 6;
        } else {
            angle = MathUtil.angleTo(
                -posX + world.actors[target].x,
                -posY + world.actors[target].y);
            velX = (short)(MathUtil.cos(angle) / 20);
            // Velocity is recomputed each update, so the seeker turns at once.
            velY = (short)(-MathUtil.sin(angle) / 20);
        }

        // Maps 36 angle steps to 12 sectors of 3, shifted by one: angle 35 gives 0, the default 9
        // gives 3.
        sector = (byte)(((angle + 1) % 36) / 3);
        posX += velX;
        posY += velY;
        flash();

        if (isOutOfBounds()) {
            explode();
        } else {
            fireAtNearby();
        }
    }

    boolean fireAtNearby() {
        for (byte side = 0; side <= 2; side += 2) {
            byte next;
            for (byte cur = world.heads[side]; cur != -1; cur = next) {
                next = world.actors[cur].next;

                // The seeker's box is a twelfth of arenaImage's width by its full height, both
                // scaled by 10 like the actor's.
                if (MathUtil.overlaps(
                    posX, posY,
                    GameImages.arenaImage.getWidth() / 12 * 10,
                    GameImages.arenaImage.getHeight() * 10,
                    world.actors[cur].x,
                    world.actors[cur].y,
                    Constants.units[world.actors[cur].typeIndex].width * 10,
                    Constants.units[world.actors[cur].typeIndex].height * 10))
                {
                    // Only the first overlapping actor is hit: it loses 30 health and a pickup of
                    // its projectileType appears at the seeker.
                    explode();
                    world.actors[cur].hit = true;
                    world.actors[cur].health -= 30;
                    Pickup.spawn(
                        world,
                        Constants.units[world.actors[cur].typeIndex].projectileType,
                        true, posX, posY);
                    return true;
                }
            }
        }
        return false;
    }

    static void spawn(GameImages world, byte team, int x, int y) {
    }

    void explode() {
    }

    void flash() {
    }
}
