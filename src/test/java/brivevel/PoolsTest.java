/*
 * Fills each pool through its spawn or create call until its free chain runs dry, then frees
 * entries at different places in the active list. It checks the links in both directions, the head
 * and tail fields, and which slot the free chain hands out next.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The pools' free and active chains: Bullet, Unit, Actor and Pickup.
 */
public class PoolsTest extends GameTest {
  @Test
  public void bulletsFillTheirPoolAndEveryStageGetsAllFiftyBack() {
    for (int i = 0; i < 50; i++) {
      assertEquals(27, Bullet.spawn(world, 0, 500, 500, 0, 1, 27, 0, 0));
    }
    // The 51st spawn meets an exhausted pool, with bulletCount at -1.
    assertEquals(0, Bullet.spawn(world, 0, 500, 500, 0, 1, 27, 0, 0));
    assertEquals(-1, world.bulletCount);
    // Recycling the head, a middle entry and the tail keeps both directions of the list.
    Bullet.recycle(world, world.bullets[0]);
    Bullet.recycle(world, world.bullets[25]);
    Bullet.recycle(world, world.bullets[49]);
    int n = 0;
    byte last = -1;
    for (byte i = world.firstBulletIndex; i != -1; i = world.bullets[i].nextSlot) {
      assertEquals(last, world.bullets[i].prevSlot);
      last = i;
      n++;
    }
    assertEquals(47, n);
    assertEquals(last, world.firstBulletSlot);
    // Slot 49 was freed last, so it heads the free chain.
    assertEquals(49, world.bulletCount);

    // initGame for a new stage returns every slot, so 50 spawns succeed again.
    Game.stage = 1;
    world.initGame();
    for (int i = 0; i < 50; i++) {
      assertEquals(27, Bullet.spawn(world, 0, 500, 500, 0, 1, 27, 0, 0));
    }
  }

  @Test
  public void shotsAppendAtTheTailAndUnlinkFromAnywhere() {
    for (int i = 0; i < 40; i++) {
      Unit.spawn(world, (byte) 1, (short) (i * 10), (short) 1000);
    }
    // Forty spawns overrun the shot pool and leave its free chain empty, with slot 0 at the head
    // and slot 36 at the tail.
    assertEquals(-1, world.effectCount);
    assertEquals(0, world.firstEffectIndex);
    assertEquals(36, world.firstEffectSlot);
    world.effects[0].unlink();
    world.effects[10].unlink();
    world.effects[36].unlink();
    assertEquals(1, world.firstEffectIndex);
    assertEquals(35, world.firstEffectSlot);
    assertEquals(11, world.effects[9].nextIdx);
    assertEquals(9, world.effects[11].prevIdx);
    // The free chain hands back the last slot freed first.
    assertEquals(36, world.effectCount);
    // The type-0 shot lands in slot 36 and takes Player2.shipX as its x instead of the 0 passed
    // in.
    Unit.spawn(world, (byte) 0, (short) 0, (short) 0);
    assertEquals(36, world.firstEffectSlot);
    assertEquals(Player2.shipX, world.effects[36].x);
  }

  @Test
  public void actorsJoinTheirTypesListAndGoBackFree() {
    int stone = Actor.create(world, (byte) 7, (short) 500, (short) 500, (byte) 0, (byte) -1);
    assertEquals(stone, world.heads[3]);
    int a = Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1);
    int b = Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1);
    int c = Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1);
    assertEquals(c, world.heads[0]);
    // Clearing the middle actor b joins c straight to a in both directions.
    world.actors[b].clear();
    assertEquals(a, world.actors[c].next);
    assertEquals(c, world.actors[a].prev);
    assertFalse(world.actors[b].alive);
    assertEquals(b, Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1));
    // Sixteen more creates use up the free chain, so the next one returns -1.
    for (int i = 0; i < 16; i++) {
      Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1);
    }
    assertEquals(-1, Actor.create(world, (byte) 0, (short) 500, (short) 500, (byte) 1, (byte) -1));
    // Off the screen by more than 50 pixels, an actor leaves.
    world.actors[a].y = (short) ((Constants.HEIGHT + 51) * 10);
    // 51 pixels below the screen is 2590 tenths, past the (208 + 50) * 10 = 2580 bound that
    // Actor.update checks before it clears the actor.
    world.actors[a].update();
    assertFalse(world.actors[a].alive);
  }

  @Test
  public void explosionsPlayTheirRowAndFreeThemselves() {
    for (int i = 0; i < 12; i++) {
      Pickup.spawn(world, 0, true, 500, 500);
    }
    assertEquals(-1, world.pickupCount);
    assertEquals(9, world.firstPickupSlot);
    int frames = GameImages.explosionImage.getWidth() / 16;
    // After frames - 1 updates, frame is one short of the row's end, so pickup 0 still heads the
    // list; the next update frees it.
    for (int f = 0; f < frames - 1; f++) {
      world.pickups[0].update();
    }
    assertEquals(0, world.firstPickupIndex);
    world.pickups[0].update();
    assertEquals(1, world.firstPickupIndex);
    assertEquals(-1, world.pickups[1].prevIdx);
    assertEquals(0, world.pickupCount);
  }
}
