/*
 * Acts as the MIDlet entry point. startApp shows a splash canvas once, and the splash's finish()
 * calls showMainScreen, which initializes the game canvas, makes it current and sets started.
 * pauseApp passes a pause to the canvas's hideNotify only after that point, and only when the
 * canvas state is 1. quitGame stops a started music player, then destroys the MIDlet through the
 * static instance and clears it.
 */
package brivevel;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class DFMIDlet
    extends MIDlet {

  GameCanvas gameCanvas;
  boolean started = false;
  /**
   * The constructor sets this and quitGame clears it, so it is null after quitting.
   */
  static DFMIDlet instance;
  byte mode;
  SplashCanvas splash;

  public DFMIDlet() {
    gameCanvas = new GameCanvas(this);
    instance = this;
  }

  public void showMainScreen() {
    gameCanvas.initialize();
    Display.getDisplay(this).setCurrent(gameCanvas);
    started = true;
  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {
    // Before showMainScreen has run, or while the canvas has no game, a pause is ignored.
    if (!started || gameCanvas == null || gameCanvas.game == null) {
      return;
    }
    if (gameCanvas.state == 1) {
      gameCanvas.hideNotify();
    }
  }

  public void resume() {
  }

  public void quitGame() {
    if (gameCanvas != null && gameCanvas.player != null) {
      int playerState = gameCanvas.player.getState();
      if (playerState == Player.STARTED) {
        try {
          gameCanvas.player.stop();
        }
        catch (MediaException ex) {
          ex.printStackTrace();
        }
      }
    }
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  public void startApp() {
    // startApp is called again on every resume from pause; the splash is shown and started only
    // the first time, and its finish() brings up the main screen.
    if (splash == null) {
      splash = new SplashCanvas(this);
      Display.getDisplay(this).setCurrent(splash);
      splash.start();
    }
  }

}
