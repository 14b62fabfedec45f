package brivevel;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, once per test JVM, and lets a test run the
 * game's frames on its own thread.
 */
public class Harness {
  static DFMIDlet midlet;
  static GameCanvas canvas;

  /** Starts the emulator and waits for the game canvas, leaving its thread running. */
  static GameCanvas start() throws Exception {
    if (canvas == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                  "brivevel.DFMIDlet"});
      long end = System.currentTimeMillis() + 20000;
      while ((DFMIDlet.instance == null || DFMIDlet.instance.gameCanvas.thread == null)
             && System.currentTimeMillis() < end) {
        Thread.sleep(20);
      }
      midlet = DFMIDlet.instance;
      canvas = midlet.gameCanvas;
    }
    return canvas;
  }

  /** Starts the game and stops its thread, so that frames run only through step. */
  static GameCanvas startStopped() throws Exception {
    start();
    stop();
    return canvas;
  }

  /** Stops the game thread. */
  static void stop() throws InterruptedException {
    Thread t = canvas.thread;
    if (t != null) {
      canvas.thread = null;
      t.join(5000);
    }
  }

  /** A new game at stage 0, its first frame run, with sound off. */
  static void newGame() {
    GameCanvas.soundOn = false;
    Game.showPanel = false;
    Player2.dying = false;
    Player2.deathTimer = 0;
    Player2.moveDirection = Player2.turnDirection = -1;
    GameImages.score = 0;
    canvas.keyCount = 0;
    canvas.game.resetGame();
    Game.initialized = false;
    step(1);
  }

  /** Runs n frames of the game loop. */
  static void step(int n) {
    for (int i = 0; i < n; i++) {
      canvas.step();
    }
  }

  /** Runs n frames with the ship's gauge kept full. */
  static void play(int n) {
    for (int i = 0; i < n; i++) {
      Player2.recoverTime = 50;
      canvas.step();
    }
  }

  /** Presses and releases a key, one frame each. */
  static void tap(int key) {
    canvas.keyPressed(key);
    step(1);
    canvas.keyReleased(key);
    step(1);
  }

  /** Answers the SMS prompt from another thread: each key once the prompt shows, 300 ms apart. */
  static Thread answerSms(final int[] keys) {
    Thread t = new Thread() {
      public void run() {
        try {
          for (int i = 0; i < keys.length; i++) {
            while (Display.getDisplay(midlet).getCurrent() != canvas.smsFrame) {
              Thread.sleep(10);
            }
            Thread.sleep(300);
            canvas.smsFrame.keyPressed(keys[i]);
          }
        }
        catch (InterruptedException ex) {
        }
      }
    };
    t.start();
    return t;
  }

  /** Waits up to five seconds for the display to show d, which it does after the call returns. */
  static boolean shows(Object d) throws InterruptedException {
    for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != d; i++) {
      Thread.sleep(10);
    }
    return Display.getDisplay(midlet).getCurrent() == d;
  }

  /** The colour of a pixel of the game's offscreen screen, as 0xRRGGBB. */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    canvas.offscreen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** The number of actors in the list heads[list]. */
  static int actors(int list) {
    int n = 0;
    for (byte i = canvas.game.sprites.heads[list]; i != -1; i = canvas.game.sprites.actors[i].next) {
      n++;
    }
    return n;
  }
}
