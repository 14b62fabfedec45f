/*
 * Checks stage setup and the level script: the background scrolls until a stop tick, script
 * records spawn enemies at their ticks, odd stages stitch their script from three files, stages
 * from 5 on pick random enemy types, and the boss moves through EnemyBrain states 1, 2 and 3
 * before the stage ends. Tests jump ahead by setting static fields such as Game.tickCount and
 * Game.stage, then run frames through Harness. startNextStage reruns initGame and leaves the
 * upgrade screen through its last row.
 */
package brivevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class StageTest extends GameTest {
  /**
   * readFully throws if the resource holds fewer than length bytes.
   */
  static byte[] read(String name, int length) throws Exception {
    byte[] data = new byte[length];
    new DataInputStream(StageTest.class.getResourceAsStream(name)).readFully(data);
    return data;
  }

  /**
   * Reads a signed little-endian 16-bit value: the low byte is masked and the high byte is
   * shifted; 0x30, 0x75 give 30000.
   */
  static int short16(byte[] data, int at) {
    return (short) (data[at] & 0xff | data[at + 1] << 8);
  }

  /** Leaves the upgrade screen for the stage initGame has just set up. */
  static void startNextStage() {
    // Clearing initialized makes the next step run initGame, which opens the upgrade screen;
    // pressing FIRE on slot 5 starts the stage.
    Game.initialized = false;
    Harness.step(1);
    assertTrue(canvas.game.loadPending);
    while (canvas.game.selectedSlot != 5) {
      Harness.tap(GameCanvas.UP_KEY);
    }
    Harness.tap(GameCanvas.FIRE_KEY);
    assertFalse(canvas.game.loadPending);
  }

  @Test
  public void theBackgroundScrollsItsStageTilesUntilTheStopTick() throws Exception {
    assertArrayEquals(read("/bg2.dat", 420), canvas.game.scroller.tiles);
    int[] before = new int[40];
    for (int i = 0; i < 40; i++) {
      before[i] = Harness.pixel(20, 20 + i);
    }
    // After 32 frames the pixels at x 20 sit 32 rows lower, so the background scrolls one pixel
    // per frame.
    Harness.play(32);
    for (int i = 0; i < 40; i++) {
      assertEquals(before[i], Harness.pixel(20, 52 + i));
    }
    // waveTable holds four entries per level, and the fourth is the tick at which scrolling stops.
    Game.tickCount = EnemyBrain.waveTable[Game.levelIndex * 4 + 3];
    int scroll = canvas.game.scrollOffset;
    Harness.play(3);
    assertEquals(scroll, canvas.game.scrollOffset);

    // Odd stages draw random tiles from bg2.png.
    Game.stage = 0;
    Game.initialized = false;
    Harness.step(1);
    for (int i = 0; i < 420; i++) {
      assertTrue(canvas.game.scroller.tiles[i] >= 10 && canvas.game.scroller.tiles[i] <= 12);
    }
  }

  @Test
  public void theLevelScriptSpawnsEnemiesThatMoveAndFire() throws Exception {
    // The first record is read as tick (bytes 0-1), x (2-3), y (4-5), frame set (6-7), type (8)
    // and mode (9).
    byte[] lev = read("/lev2.dat", 14);
    int tick = short16(lev, 0);
    byte type = lev[8];
    Harness.play(tick + 1);
    assertEquals(1, Harness.actors(Constants.units[type].flags));
    Actor enemy = world.actors[world.heads[Constants.units[type].flags]];
    assertEquals(type, enemy.typeIndex);
    assertEquals(lev[9], enemy.mode);
    // frameStarts gives the frame set's offset into frameTimes, whose next two entries are added
    // to the script x and y.
    short start = Constants.frameStarts[short16(lev, 6)];
    assertEquals(short16(lev, 2) + Constants.frameTimes[start + 1], enemy.x);
    assertEquals(short16(lev, 4) + Constants.frameTimes[start + 2], enemy.y);
    // Waits at most 60 frames for the first enemy bullet.
    for (int i = 0; i < 60 && world.firstBulletIndex == -1; i++) {
      Harness.play(1);
    }
    assertTrue(world.firstBulletIndex != -1);
  }

  @Test
  public void recordsSharingATickSpawnTogetherAndPassedOnesAreSkipped() {
    byte[] script = canvas.game.levelData;
    java.util.Arrays.fill(script, (byte) 0);
    // tick 5: two type-0 records; tick 3: passed by then; tick 30000: none.
    byte[] records = {100, 0, 0, 0, 1, 0, 0, -1, 5, 0, (byte) 200, 0, 0, 0, 1, 0, 0, -1,
                      3, 0, 50, 0, 0, 0, 1, 0, 0, -1, 0x30, 0x75};
    System.arraycopy(records, 0, script, 2, records.length);
    canvas.game.dataPos = 2;
    Game.nextTickTime = 5;
    Game.tickCount = 0;
    Harness.play(6);
    // At tick 5 both records spawn; then the tick-3 record is skipped without spawning, and the
    // reader moves on to tick 30000.
    assertEquals(2, Harness.actors(0));
    Harness.play(2);
    assertEquals(2, Harness.actors(0));
    assertEquals(30000, Game.nextTickTime);
  }

  @Test
  public void oddStagesStitchTheThreeScriptsAtTwelveByteSlices() throws Exception {
    byte[][] files = {read("/lev1.dat", 552), read("/lev2.dat", 552), read("/lev3.dat", 552)};
    Game.stage = 0;
    Game.initialized = false;
    Harness.step(1);
    // initGame moves the stage counter on, from 0 to 1.
    assertEquals(1, Game.stage);
    byte[] script = canvas.game.levelData;
    // Each 12-byte slice of the loaded script must equal the same slice of one of the three files.
    for (int at = 0; at < 552; at += 12) {
      boolean found = false;
      for (int f = 0; f < 3; f++) {
        boolean same = true;
        for (int i = at; i < at + 12; i++) {
          same &= script[i] == files[f][i];
        }
        found |= same;
      }
      assertTrue("slice at " + at, found);
    }
  }

  @Test
  public void fromStageFiveTheScriptTypesAreRandom() throws Exception {
    byte[] lev = read("/lev2.dat", 14);
    Game.stage = 4;
    startNextStage();
    assertEquals(5, Game.stage);
    Harness.play(short16(lev, 0) + 1);
    int types = 0;
    // Walks the eight actor lists; the one spawned actor has a type from 1 to 13.
    for (int list = 0; list < 8; list++) {
      for (byte i = world.heads[list]; i != -1; i = world.actors[i].next) {
        assertTrue(world.actors[i].typeIndex >= 1 && world.actors[i].typeIndex <= 13);
        types++;
      }
    }
    assertEquals(1, types);
  }

  @Test
  public void theBossComesFollowsItsPathAndItsDeathEndsTheStage() {
    // After 1902 frames the boss, type 15, is out and the brain is in state 1.
    Harness.play(1902);
    EnemyBrain brain = world.enemyBrain;
    assertEquals(1, brain.state);
    Actor boss = brain.unit;
    assertEquals(15, boss.typeIndex);
    assertNotNull(GameImages.unitImages[0][9]);
    short y = boss.y;
    Harness.play(80);
    assertEquals(2, boss.frame);
    assertTrue(boss.y > y);
    // Level 1's script: mode 27 after 70 frames.
    assertEquals(27, boss.mode);
    assertEquals(100, boss.cooldown);
    // At the row's last count the script starts again.
    brain.phase = 12;
    brain.wait = 9999;
    Harness.play(2);
    assertEquals(0, brain.phase);

    // Below a quarter of its health it smokes.
    boss.health = (short) (Constants.units[15].maxHealth / 4 - 1);
    Harness.play(10);
    boolean smoke = false;
    for (byte i = world.firstPickupIndex; i != -1; i = world.pickups[i].nextIdx) {
      smoke |= world.pickups[i].kind == 0;
    }
    assertTrue(smoke);

    int score = GameImages.score;
    // Killing the boss moves the brain to state 2, adds the type's score and clears enemy bullets;
    // 50 frames later it reaches state 3, the boss is gone and the ship's dying sequence ends the
    // stage.
    boss.health = -51;
    Harness.play(1);
    assertEquals(2, brain.state);
    assertEquals(score + Constants.units[15].score, GameImages.score);
    assertEquals(-1, world.firstBulletIndex);
    Harness.play(50);
    assertEquals(3, brain.state);
    assertFalse(boss.alive);
    assertTrue(Player2.dying);
    Harness.play(20);
    // A ready banner still showing when the stage ends is gone in the next one.
    Game.waveProgress = 49;
    Game.updateWave();
    Harness.play(20);
    assertEquals(1, Game.stage);
    assertTrue(canvas.game.loadPending);
    // One UP tap wraps slot 0 to slot 5, whose FIRE starts the stage.
    Harness.tap(GameCanvas.UP_KEY);
    Harness.tap(GameCanvas.FIRE_KEY);
    assertFalse(canvas.game.loadPending);
    assertFalse(Game.readyBanner);
  }

  @Test
  public void stagesTwoAndFourHaveTheirBossesToo() {
    int[] bosses = {16, 3};
    for (int i = 0; i < 2; i++) {
      Harness.newGame();
      // Stages 1 and 3 become 2 and 4 in startNextStage, whose bosses are types 16 and 3.
      Game.stage = 1 + 2 * i;
      startNextStage();
      // The boss comes out on the frame after tick 1901.
      Game.tickCount = 1901;
      Harness.play(1);
      assertEquals(bosses[i], world.enemyBrain.unit.typeIndex);
      world.enemyBrain.unit.health = -51;
      Harness.play(52);
      assertTrue(Player2.dying);
    }
  }

  @Test
  public void laterLoopsGiveTheBossRandomPatterns() {
    Game.tickCount = 1901;
    Harness.play(1);
    // With loopCount 1 the boss mode is drawn from 14 to 35 and its cooldown is 50, where loop 0
    // gave 27 and 100.
    Game.loopCount = 1;
    Harness.play(101);
    Actor boss = world.enemyBrain.unit;
    assertTrue(boss.mode >= 14 && boss.mode <= 35);
    assertEquals(50, boss.cooldown);
    // Past the volley's last tick, pattern 21 still scatters.
    world.updateBullets();
    boss.age = 30;
    Bullet.emitEffect(world, boss, (byte) 21, false, (byte) 0);
    assertTrue(world.firstBulletIndex != -1);
  }

  @Test
  public void theBossPathStartsOverAfterItsLastStep() {
    Game.tickCount = 1901;
    Harness.play(62);
    EnemyBrain brain = world.enemyBrain;
    assertEquals(4, brain.step);
    // A huge timer ends step 4 at once, and on the next frame the path wraps to step 0 with frame
    // 2.
    brain.timer = 10000;
    Harness.play(1);
    assertEquals(0, brain.step);
    assertEquals(2, brain.unit.frame);
  }

  @Test
  public void oddStagesEndAtTick1900AndStageThreeSendsBossAfterBoss() {
    Game.stage = 0;
    startNextStage();
    assertEquals(1, Game.stage);
    // Stage 1 has no boss: the stage ends at tick 1900 and, 40 frames on, stage 2 begins.
    Harness.play(1901);
    assertTrue(Player2.dying);
    Harness.play(40);
    assertEquals(2, Game.stage);

    Harness.newGame();
    Game.stage = 2;
    startNextStage();
    assertEquals(3, Game.stage);
    Harness.play(52);
    EnemyBrain brain = world.enemyBrain;
    assertEquals(1, brain.state);
    assertEquals(15, brain.unit.typeIndex);
    brain.unit.health = -51;
    // In stage 3 a boss death only raises killCount; the stage goes on and 52 frames later the
    // next boss puts the brain back in state 1.
    Harness.play(52);
    assertEquals(1, EnemyBrain.killCount);
    assertFalse(Player2.dying);
    Harness.play(52);
    assertEquals(1, brain.state);
  }
}
