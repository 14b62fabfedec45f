/*
 * Quits through the MIDlet and checks that DFMIDlet.instance is null and that the music, when its
 * player was created, is no longer started.
 */
package brivevel;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class QuitTest {
  @Test
  public void quitStopsTheMusicAndEndsTheMidlet() throws Exception {
    GameCanvas canvas = Harness.start();
    Player music = canvas.player;
    Harness.midlet.quitGame();
    assertNull(DFMIDlet.instance);
    if (music != null) {
      assertNotEquals(Player.STARTED, music.getState());
    }
  }
}
