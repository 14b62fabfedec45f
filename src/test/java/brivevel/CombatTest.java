/*
 * Runs combat through whole frames of a fresh stage-0 game: enemy bullets leaving the screen or
 * hitting the ship, a ship shot killing an enemy, and the skill gauge that Game.updateWave
 * charges. Results are read from world's pools, from Game and Player2 fields, and from offscreen
 * pixels.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest extends GameTest {
  @Test
  public void enemyBulletsReachTheBottomLeaveAndDrainTheGauge() {
    Bullet.spawn(world, 0, 300, 1500, 20, 1, 27, 0, 0);
    Bullet bullet = world.bullets[world.firstBulletIndex];
    // Twenty frames carry the bullet from y 1500 to 1900, which is 20 tenths of a pixel a frame,
    // straight down.
    Harness.step(20);
    assertEquals(1900, bullet.y);
    assertEquals(bullet.slot, world.firstBulletIndex);
    // Ten more frames take it to 2100 tenths, or 210 pixels, past the 208-pixel screen, so the
    // bullet list ends empty.
    Harness.step(10);
    assertEquals(-1, world.firstBulletIndex);

    Bullet.spawn(world, 0, Player2.shipX, Player2.shipY - 200, 20, 1, 27, 0, 0);
    Harness.step(10);
    assertEquals(-1, world.firstBulletIndex);
    assertEquals(47, Player2.recoverTime);

    // A low gauge blinks every 20 ticks.
    Player2.recoverTime = 8;
    Game.tickCount = 20;
    Harness.step(1);
    assertFalse(Harness.pixel(2, Constants.HEIGHT - 40) == 0xE60000);
    Game.tickCount = 40;
    Harness.step(1);
    assertEquals(0xE60000, Harness.pixel(2, Constants.HEIGHT - 40));
  }

  @Test
  public void aKilledEnemyExplodesScoresAndChargesTheSkillGauge() {
    // Frame -1 gives the enemy no movement pattern, and mode -1 keeps it from firing; the shot
    // starts 10 pixels below it.
    Actor enemy = world.actors[Actor.create(world, (byte) 0, (short) 300, (short) 500, (byte) -1,
                                            (byte) -1)];
    Unit.spawn(world, (byte) 1, (short) 300, (short) 600);
    Harness.play(2);
    assertFalse(enemy.alive);
    assertEquals(Constants.units[0].score, GameImages.score);
    assertEquals(6, Game.waveProgress);
    boolean explosion = false;
    for (byte i = world.firstPickupIndex; i != -1; i = world.pickups[i].nextIdx) {
      explosion |= world.pickups[i].kind == 0 && world.pickups[i].x == 300;
    }
    assertTrue(explosion);
    // Actor.clear pushes the freed slot onto the head of the free chain.
    assertEquals(enemy.slot, world.enemyCount);
  }

  @Test
  public void theSkillGaugeFillsByWaveAndHoldsAtTheLast() {
    for (int i = 0; i < 8; i++) {
      Game.updateWave();
    }
    assertEquals(-1, Game.currentWave);
    Game.updateWave();
    assertEquals(0, Game.currentWave);
    assertEquals(0, Game.waveProgress);
    assertTrue(Game.readyBanner);

    // Wave 2 gains 3 on every fourth call.
    Game.currentWave = 2;
    // With the counter at 0, five calls give two gains of 3, so the gauge reads 6.
    Game.randomCounter = 0;
    for (int i = 0; i < 5; i++) {
      Game.updateWave();
    }
    assertEquals(6, Game.waveProgress);

    // Nothing charges while an effect runs.
    Game.showWipe = true;
    Game.updateWave();
    assertEquals(6, Game.waveProgress);
    Game.showWipe = false;

    // At wave 4, with an auto-skill chosen through messageIndex 1, a single call fills the gauge
    // to 50 and sets pendingSwitch.
    Game.currentWave = 4;
    Game.messageIndex = 1;
    Game.pendingSwitch = false;
    Game.updateWave();
    assertEquals(50, Game.waveProgress);
    assertTrue(Game.pendingSwitch);
    Game.messageIndex = 0;
    Game.pendingSwitch = false;
  }
}
