/*
 * Works the pause panel by key taps, each one a press frame then a release frame. It covers the
 * frozen game clock, row wrapping, the sound toggle and the music player, the auto-skill cycle,
 * and what the right soft key and the return to the main menu save to the record store.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PanelTest extends GameTest {
  /**
   * row must be 0 to 3; the taps rely on the menu wrapping, since down from 3 comes back to 0.
   */
  static void choose(int row) {
    while (Game.menuSelection != row) {
      Harness.tap(GameCanvas.DOWN_KEY);
    }
  }

  /**
   * Byte 0 of record 1 in the store dfop6 holds the saved sound setting, 1 for on.
   */
  static int storedSound() throws Exception {
    return RecordStore.openRecordStore("dfop6", false).getRecord(1)[0];
  }

  @Test
  public void theLeftSoftKeyOpensAPanelThatFreezesPlayAndActs() throws Exception {
    Harness.play(6);
    Harness.tap(GameCanvas.MENU_KEY);
    assertTrue(Game.showPanel);
    // While the panel shows, Game.tickCount stays the same through five frames.
    int tick = Game.tickCount;
    Harness.step(5);
    assertEquals(tick, Game.tickCount);

    Game.menuSelection = 0;
    Harness.tap(GameCanvas.UP_KEY);
    assertEquals(3, Game.menuSelection);
    Harness.tap(GameCanvas.DOWN_KEY);
    assertEquals(0, Game.menuSelection);
    Harness.tap(GameCanvas.FIRE_KEY);
    assertFalse(Game.showPanel);
    assertTrue(Game.tickCount > tick);

    // Sound on and off, by fire and by the left soft key.
    Harness.tap(GameCanvas.MENU_KEY);
    choose(2);
    Harness.tap(GameCanvas.FIRE_KEY);
    assertTrue(GameCanvas.soundOn);
    assertEquals(Player.STARTED, canvas.player.getState());
    Harness.tap(GameCanvas.MENU_KEY);
    assertFalse(GameCanvas.soundOn);
    assertNotEquals(Player.STARTED, canvas.player.getState());

    // The auto-skill row steps through the six names.
    choose(3);
    Game.messageIndex = 0;
    Harness.tap(GameCanvas.FIRE_KEY);
    assertEquals(1, Game.messageIndex);
    // From 1, five more taps make six in all, which wraps back to 0.
    for (int i = 0; i < 5; i++) {
      Harness.tap(GameCanvas.FIRE_KEY);
    }
    assertEquals(0, Game.messageIndex);

    // The right soft key closes the panel and saves the sound setting.
    GameCanvas.soundOn = true;
    Harness.tap(GameCanvas.SELECT_KEY);
    assertFalse(Game.showPanel);
    assertEquals(1, storedSound());

    // Back to the main menu: the score is saved and a new game starts at stage 0.
    GameImages.score = 777;
    Game.stage = 2;
    GameCanvas.soundOn = false;
    Harness.tap(GameCanvas.MENU_KEY);
    choose(1);
    Harness.tap(GameCanvas.FIRE_KEY);
    assertEquals(0, Game.stage);
    assertEquals(0, GameImages.score);
    // The score is kept as two big-endian bytes: 777 is 0x0309, so the bytes are 3 and 9.
    assertEquals(777, (RecordStorage.scoreData[0] & 0xff) << 8 | RecordStorage.scoreData[1] & 0xff);
    assertEquals(0, storedSound());
  }

  @Test
  public void pausingTheMidletOpensThePanel() {
    Game.showPanel = false;
    Harness.midlet.pauseApp();
    assertTrue(Game.showPanel);
    // showPanel is static and shared by the tests, so it is cleared again.
    Game.showPanel = false;
  }
}
