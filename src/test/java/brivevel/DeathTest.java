package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class DeathTest extends GameTest {
  // A bullet on the ship with the gauge about to run out opens the relive prompt.
  static void lastHit(int[] keys) throws InterruptedException {
    Player2.recoverTime = 1;
    Bullet.spawn(world, 0, Player2.shipX, Player2.shipY, 0, 1, 27, 0, 0);
    Thread answer = Harness.answerSms(keys);
    Harness.step(1);
    answer.join();
  }

  @Test(timeout = 20000)
  public void decliningTheReliveShowsTheFailureThenRecordsTheScoreAndStartsAgain() throws Exception {
    Game.stage = 2;
    GameImages.score = 4321;
    lastHit(new int[] {SmsPromptCanvas.RIGHT_KEY});
    assertEquals(4, canvas.state);
    assertTrue(Player2.deathTimer > 0);
    // The prompt hid the game canvas, which opened the pause panel; the right soft key closes it.
    assertTrue(Game.showPanel);
    Harness.tap(GameCanvas.SELECT_KEY);
    // An explosion drawn in a corner leaves the clip there; the failure image shows all the same.
    Pickup.spawn(world, 0, true, 200, 200);
    Harness.step(1);
    assertEquals(0xC81E1E, Harness.pixel(88, 104));
    Harness.step(150);
    assertEquals(1, canvas.state);
    assertEquals(0, Game.stage);
    assertEquals(0, GameImages.score);
    assertEquals(4321, (RecordStorage.scoreData[0] & 0xff) << 8 | RecordStorage.scoreData[1] & 0xff);
  }

  @Test(timeout = 20000)
  public void aReliveThatIsPaidRefillsTheGauge() throws Exception {
    Connection.paid = true;
    try {
      lastHit(new int[] {SmsPromptCanvas.LEFT_KEY});
    }
    finally {
      Connection.paid = false;
    }
    assertEquals("_RELIVE", Connection.lastPayload);
    assertEquals(50, Player2.recoverTime);
    assertEquals(0, Player2.deathTimer);
  }
}
