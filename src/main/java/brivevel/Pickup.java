package brivevel;

/**
 * Explosions and sparks share one pool in world.pickups. Active ones form a doubly linked list from
 * world.firstPickupIndex to world.firstPickupSlot, and free slots a chain through nextIdx headed by
 * world.pickupCount. Each plays one row of 16x16 frames of GameImages.explosionImage, then frees
 * itself.
 */
public class Pickup {
    GameImages world;
    byte index;
    byte nextIdx, prevIdx;
    byte kind, frame;
    boolean centred;
    short x, y;

    public Pickup(GameImages world, byte index) {
        this.world = world;
        this.index = index;
    }

    /**
     * kind is the row of explode.png; x and y are in tenths of a pixel, the sprite's centre when
     * centred is true and its top left corner otherwise.
     */
    static void spawn(GameImages world, int kind, boolean centred, int x, int y) {
        if (world.pickupCount == -1) {
            return;
        }
        Pickup p = world.pickups[world.pickupCount];
        world.pickupCount = p.nextIdx;
        if (world.firstPickupSlot != -1) {
            world.pickups[world.firstPickupSlot].nextIdx = p.index;
        } else {
            world.firstPickupIndex = p.index;
        }
        p.prevIdx = world.firstPickupSlot;
        p.nextIdx = -1;
        world.firstPickupSlot = p.index;
        p.kind = (byte) kind;
        p.centred = centred;
        p.x = (short) x;
        p.y = (short) y;
        p.frame = 0;
    }

    void update() {
        int half = centred ? 8 : 0;
        Painter.draw(world.graphics, GameImages.explosionImage, frame * 16, kind * 16,
                     x / 10 - half, y / 10 - half, 16, 16);
        if (GameImages.explosionImage == null || ++frame >= GameImages.explosionImage.getWidth() / 16) {
            if (prevIdx == -1) {
                world.firstPickupIndex = nextIdx;
            } else {
                world.pickups[prevIdx].nextIdx = nextIdx;
            }
            if (nextIdx != -1) {
                world.pickups[nextIdx].prevIdx = prevIdx;
            } else {
                world.firstPickupSlot = prevIdx;
            }
            nextIdx = world.pickupCount;
            world.pickupCount = index;
        }
    }
}
