/*
 * Checks the upgrade screen that rerunning initGame opens: six rows that wrap, purchases made by
 * SMS through SmsPromptCanvas, and the last row starting the stage. Harness.answerSms answers the
 * blocking prompt from its own thread, and Connection.paid decides whether the send succeeds.
 * applyUpgrades turns the stored levels into Game and GameImages values.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class UpgradeTest extends GameTest {
  static Game game;

  @Before
  public void upgradeScreen() {
    game = canvas.game;
    Game.initialized = false;
    Harness.step(1);
    assertTrue(game.loadPending);
  }

  @Test(timeout = 20000)
  public void rowsWrapPurchasesGoBySmsAndTheLastRowStartsTheStage() throws Exception {
    Harness.tap(GameCanvas.UP_KEY);
    // UP wraps row 0 to row 5, and '8' moves down from 5 back to 0.
    assertEquals(5, game.selectedSlot);
    Harness.tap('8');
    assertEquals(0, game.selectedSlot);

    // The stand-in refuses the send; back returns with nothing bought.
    Thread answer = Harness.answerSms(new int[] {SmsPromptCanvas.LEFT_KEY, SmsPromptCanvas.RIGHT_KEY});
    Harness.tap(GameCanvas.RIGHT_KEY);
    answer.join();
    // Row 0 keeps its level in upgradeLevels[1], which stays 0 after the failed send.
    assertEquals(0, game.upgradeLevels[1]);
    assertFalse(Game.showPanel);
    assertTrue(Harness.shows(canvas));

    // A send that succeeds buys a level.
    Connection.paid = true;
    try {
      answer = Harness.answerSms(new int[] {'1'});
      Harness.tap('6');
      answer.join();
    }
    finally {
      // Resetting paid in finally keeps later tests on failing sends even if this one throws.
      Connection.paid = false;
    }
    assertEquals("_SP0", Connection.lastPayload);
    assertEquals(1, game.upgradeLevels[1]);

    // '2' goes up to row 5 and '5' starts the stage, where the bought level gives sweepCount 1.
    Harness.tap('2');
    Harness.tap('5');
    assertFalse(game.loadPending);
    assertEquals(1, Game.sweepCount);
  }

  @Test(timeout = 20000)
  public void aFullUpgradeOffersNoSmsAndUpgradesApplyTheirBoughtLevels() {
    // An SMS prompt would wait for a key that never comes, past the timeout.
    game.upgradeLevels[3] = 4;
    Harness.tap(GameCanvas.DOWN_KEY);
    Harness.tap(GameCanvas.RIGHT_KEY);
    assertEquals(4, game.upgradeLevels[3]);

    // Odd slots hold levels 1 to 5 and give sweepCount 1, waveCount 3, speedBonus 3, shieldLevel 4
    // and formationType 5; the 9s in even slots show in none of these.
    int[] levels = {9, 1, 9, 2, 9, 3, 9, 4, 9, 5};
    System.arraycopy(levels, 0, game.upgradeLevels, 0, 10);
    game.applyUpgrades();
    assertEquals(1, Game.sweepCount);
    assertEquals(3, Game.waveCount);
    assertEquals(3, Game.speedBonus);
    assertEquals(4, Game.shieldLevel);
    assertEquals(5, GameImages.formationType);
  }
}
