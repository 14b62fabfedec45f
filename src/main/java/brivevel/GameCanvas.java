package brivevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's full-screen canvas. Its thread runs one frame every 50 ms: it hands the keys that
 * arrived to Player2, lets Game draw the frame into the offscreen screen, then shows it.
 */
public class GameCanvas extends Canvas implements Runnable {
  // Key codes of the emulator's default device.
  static final int UP_KEY = -1;
  static final int DOWN_KEY = -2;
  static final int LEFT_KEY = -3;
  static final int RIGHT_KEY = -4;
  static final int FIRE_KEY = -5;
  static final int MENU_KEY = -6;
  static final int SELECT_KEY = -7;

  static Graphics screen;
  static boolean soundOn, settingsDirty;
  Image offscreen;
  DFMIDlet midlet;
  ImageLoader imageLoader;
  Game game;
  SmsPromptCanvas smsFrame;
  Player player;
  /**
   * 1 while playing, 4 from game over until Player2.resetShip raises ready.
   */
  int state;
  boolean ready;
  boolean debugLog = false;
  int shipTicks;
  Thread thread;
  // Keys wait here for the game thread, in the order they arrived; a release is stored as false.
  int[] keyCodes = new int[32];
  boolean[] keyDown = new boolean[32];
  int keyCount;

  public GameCanvas(DFMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    offscreen = Image.createImage(Constants.WIDTH, Constants.HEIGHT);
    screen = offscreen.getGraphics();
    imageLoader = new ImageLoader(this);
  }

  void initialize() {
    imageLoader.loadResources(0);
    imageLoader.loadResources(1);
    // Step 2 fills arrays that GameImages allocates, so it runs once Game has built them.
    game = new Game(this);
    imageLoader.loadResources(2);
    soundOn = RecordStorage.settingsData[0] == 1;
    smsFrame = new SmsPromptCanvas("", "", "", null, Constants.WIDTH, Constants.HEIGHT,
                                   Display.getDisplay(midlet), this);
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
      player.setLoopCount(-1);
      if (soundOn) {
        player.start();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    state = 1;
    thread = new Thread(this);
    thread.start();
  }

  public void run() {
    while (thread != null) {
      long start = System.currentTimeMillis();
      step();
      repaint();
      serviceRepaints();
      long rest = 50 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(rest > 0 ? rest : 1);
      }
      catch (InterruptedException ex) {
      }
    }
  }

  // One frame. Keys are handled here, on the game thread, because handleKey can run an SMS
  // dialog, which blocks until its own canvas gets a key.
  void step() {
    screen.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
    for (int i = 0; ; i++) {
      int code;
      boolean down;
      synchronized (this) {
        if (i == keyCount) {
          keyCount = 0;
          break;
        }
        code = keyCodes[i];
        down = keyDown[i];
      }
      if (down) {
        game.player.handleKey(code);
      }
      else {
        game.player.releaseKey(code);
      }
    }
    game.renderScreen();
    if (ready) {
      ready = false;
      state = 1;
    }
  }

  synchronized void queueKey(int keyCode, boolean pressed) {
    if (keyCount < keyCodes.length) {
      keyCodes[keyCount] = keyCode;
      keyDown[keyCount++] = pressed;
    }
  }

  public void keyPressed(int keyCode) {
    queueKey(keyCode, true);
  }

  public void keyReleased(int keyCode) {
    queueKey(keyCode, false);
  }

  protected void paint(Graphics g) {
    g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  // Leaving the screen while playing opens the pause panel.
  protected void hideNotify() {
    if (state == 1) {
      Game.showPanel = true;
    }
  }

  void showState(int state) {
    this.state = state;
  }
}
