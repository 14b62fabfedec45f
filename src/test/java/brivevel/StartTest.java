package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashThenStageZeroWithShipAndHud() throws Exception {
    GameCanvas canvas = Harness.startStopped();
    // The splash ran its five passes and handed over to the game canvas.
    assertNotNull(Harness.midlet.splash);
    assertEquals(5, Harness.midlet.splash.frame);
    assertFalse(Harness.midlet.splash.running);
    assertTrue(Harness.shows(canvas));
    assertEquals(1, canvas.state);

    // A resume starts no second splash.
    SplashCanvas splash = Harness.midlet.splash;
    Harness.midlet.startApp();
    assertSame(splash, Harness.midlet.splash);

    GameCanvas.soundOn = false;
    int scroll = canvas.game.scrollOffset;
    Harness.step(2);
    assertEquals(0, Game.stage);
    assertTrue(canvas.game.scrollOffset > scroll);
    assertEquals(Constants.WIDTH * 5, Player2.shipX);
    assertEquals((Constants.HEIGHT - 20) * 10, Player2.shipY);
    // The ship (mp.png), the gauge (bloodTable.png) and the score back (scoreBak.png) are drawn.
    assertEquals(0x00DCFF, Harness.pixel(88, 188));
    assertEquals(0xE60000, Harness.pixel(2, Constants.HEIGHT - 40));
    assertEquals(0x141478, Harness.pixel(131, 3));
  }
}
