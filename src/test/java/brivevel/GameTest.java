package brivevel;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the game once for the test class, its thread stopped, and begins each test with a new
 * game at stage 0.
 */
public abstract class GameTest {
  static GameCanvas canvas;
  static GameImages world;

  @BeforeClass
  public static void startGame() throws Exception {
    canvas = Harness.startStopped();
  }

  @Before
  public void newGame() {
    Harness.newGame();
    world = canvas.game.sprites;
  }
}
