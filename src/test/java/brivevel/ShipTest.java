/*
 * Drives the game frame by frame through Harness and canvas key events to check ship steering and
 * clamping, the automatic formation shots, and the skill that fire triggers for each wave. Ship
 * and unit coordinates are in tenths of a pixel, so x / 10 gives screen pixels. The tests read and
 * poke static state in Game, Player2 and Unit, and between cases use Harness.newGame to start
 * again.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShipTest extends GameTest {
  @Test
  public void arrowsAndDigitsSteerTheShipInsideTheEdges() {
    short x = Player2.shipX;
    // One frame with left held moves the ship 40 units (4 pixels) and shows frame 0.
    canvas.keyPressed(GameCanvas.LEFT_KEY);
    Harness.play(1);
    assertEquals(x - 40, Player2.shipX);
    assertEquals(0, Player2.shipFrame);
    // After 60 frames of left the ship is held between 6 and 10 pixels from the left edge.
    Harness.play(60);
    assertTrue(Player2.shipX / 10 <= 10 && Player2.shipX / 10 >= 6);

    canvas.keyReleased(GameCanvas.LEFT_KEY);
    x = Player2.shipX;
    Harness.play(2);
    assertEquals(x, Player2.shipX);
    // With no key held the ship stops and shows frame 1.
    assertEquals(1, Player2.shipFrame);

    // Digits steer like arrows: '6' goes right, shown with frame 2, and '8' goes down.
    canvas.keyPressed('6');
    Harness.play(80);
    assertTrue(Player2.shipX / 10 >= Constants.WIDTH - 10 && Player2.shipX / 10 <= Constants.WIDTH - 6);
    assertEquals(2, Player2.shipFrame);
    canvas.keyReleased('6');

    short y = Player2.shipY;
    canvas.keyPressed(GameCanvas.UP_KEY);
    Harness.play(1);
    assertEquals(y - 40, Player2.shipY);
    canvas.keyReleased(GameCanvas.UP_KEY);
    canvas.keyPressed('8');
    Harness.play(80);
    assertTrue(Player2.shipY / 10 >= Constants.HEIGHT - 10);
  }

  @Test
  public void formationShotsFlyUpAndHitAnEnemy() {
    Harness.play(10);
    int shots = 0;
    // Effects form a list from firstEffectIndex through nextIdx that ends at -1; type 0 marks a
    // formation shot.
    for (byte i = world.firstEffectIndex; i != -1; i = world.effects[i].nextIdx) {
      assertEquals(0, world.effects[i].type);
      assertTrue(world.effects[i].y < Player2.shipY);
      shots++;
    }
    assertEquals(2, shots);
    // The shots are drawn (myb.png is white), then moved on 12 pixels.
    Unit shot = world.effects[world.firstEffectIndex];
    assertEquals(0xFFFFFF, Harness.pixel(shot.x / 10, shot.y / 10 + 12));

    // Zeroing the combo count makes the check below count only this kill.
    Unit.comboCount = 0;
    // The enemy sits 400 units (40 pixels) straight above the ship, so the rising shots reach it
    // within 12 frames.
    Actor enemy = world.actors[Actor.create(world, (byte) 1, Player2.shipX,
                                            (short) (Player2.shipY - 400), (byte) -1, (byte) -1)];
    Harness.play(12);
    assertFalse(enemy.alive);
    assertEquals(200, GameImages.score);
    assertTrue(Unit.comboCount >= 1);
    assertTrue(world.firstPickupIndex != -1);
  }

  @Test
  public void fireUsesTheSkillOfTheCurrentWave() {
    // The wave-0 skill shows the reward row and uses up the wave, leaving currentWave at -1.
    Game.currentWave = 0;
    Harness.tap(GameCanvas.FIRE_KEY);
    assertTrue(Game.showRewardRow);
    assertEquals(-1, Game.currentWave);
    // The shield row eats an enemy bullet that meets it.
    Bullet.spawn(world, 0, Game.dialogX * 10 + 90, Game.dialogY * 10 + 90, 0, 1, 27, 0, 0);
    Harness.play(1);
    assertEquals(-1, world.firstBulletIndex);

    Harness.newGame();
    Game.currentWave = 1;
    Harness.tap(GameCanvas.FIRE_KEY);
    assertTrue(Game.showWipe);
    // The laser hurts an actor in its beam and none beside it.
    Actor inBeam = world.actors[Actor.create(world, (byte) 1, Player2.shipX, (short) 500, (byte) -1, (byte) -1)];
    Actor beside = world.actors[Actor.create(world, (byte) 1, (short) 100, (short) 500, (byte) -1, (byte) -1)];
    Harness.step(1);
    // One step takes 10 health from the actor in the beam, from 120 to 110, and none from the one
    // at x 100.
    assertEquals(110, inBeam.health);
    assertEquals(120, beside.health);

    Harness.newGame();
    Game.currentWave = 2;
    // After the wave-2 skill, recoverTime is 50 once 60 steps have passed.
    Player2.recoverTime = 20;
    Harness.tap(GameCanvas.FIRE_KEY);
    assertTrue(Game.showBonusBar);
    Player2.recoverTime = 20;
    Harness.step(60);
    assertEquals(50, Player2.recoverTime);

    Harness.newGame();
    Game.currentWave = 3;
    // A bought level lengthens the salvo, which still clears the bullets.
    Game.shieldLevel = 1;
    Bullet.spawn(world, 0, 500, 500, 0, 1, 27, 0, 0);
    Harness.tap(GameCanvas.FIRE_KEY);
    assertEquals(-1, world.firstBulletIndex);
    int salvo = 0;
    // Only effects of type above 0 count, which leaves out the plain formation shots of type 0.
    for (byte i = world.firstEffectIndex; i != -1; i = world.effects[i].nextIdx) {
      if (world.effects[i].type > 0) {
        salvo++;
      }
    }
    assertTrue(salvo >= 2);

    Harness.newGame();
    Game.currentWave = 4;
    Harness.tap(GameCanvas.FIRE_KEY);
    Harness.play(3);
    assertEquals(1, GameImages.formationType);
  }

  @Test
  public void autoSkillFiresWhenItsWaveComes() {
    // With messageIndex 2 the skill fires by itself: updateWave with waveProgress 49 is repeated
    // until the wave moves on, then one frame shows the wipe.
    Game.messageIndex = 2;
    Game.currentWave = 0;
    while (Game.currentWave == 0) {
      Game.waveProgress = 49;
      Game.updateWave();
    }
    assertTrue(Game.readyBanner);
    Harness.play(1);
    assertTrue(Game.showWipe);
    assertEquals(-1, Game.currentWave);
    // Restores messageIndex so later tests that share the static state do not fire skills by
    // themselves.
    Game.messageIndex = 0;
  }
}
