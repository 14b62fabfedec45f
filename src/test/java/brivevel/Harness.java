package brivevel;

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
    Thread t = canvas.thread;
    if (t != null) {
      canvas.thread = null;
      t.join(5000);
    }
    return canvas;
  }

  /** Runs n frames of the game loop. */
  static void step(int n) {
    for (int i = 0; i < n; i++) {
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
}
