/*
 * Shows two images centered on white, one after the other, then hands control to the MIDlet.
 * start() runs run() on its own thread, which raises frame, repaints synchronously and pauses one
 * second at frames 2 and 4. Frames 1 and 3 pass with no pause, so each image stays about one
 * second. At frame 5 finish() stops the loop, drops the images and calls showMainScreen from the
 * splash thread.
 */
package brivevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
  Image monternetLogo, sloganImage;
  Image bgImage, bannerImage, iconImage, frameImage;
  DFMIDlet midlet;
  Thread thread;
  boolean running = true, finished = false;
  /**
   * frame 0 draws nothing, frames 1 to 2 draw the first image, and 3 to 4 draw the second.
   */
  int frame = 0, startY = 24, bandHeight = 40;

  public SplashCanvas(DFMIDlet parent) {
    midlet = parent;
    try {
      monternetLogo = Image.createImage("/monternet.png");

      sloganImage = Image.createImage("/slogan.png");
    }
    catch (Exception ex) {
    }
  }

  public void finish() {
    thread = null;
    running = false;
    // Nulling the images lets gc reclaim them before the game screen loads its own.
    monternetLogo = sloganImage = bgImage = bannerImage = iconImage = frameImage = null;
    System.gc();
    midlet.showMainScreen();
  }

  public void keyPressed(int arg0) {
  }

  protected void paint(Graphics g) {
    if (frame > 0) {
      if (frame <= 2) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, Constants.HEIGHT);
        g.drawImage(monternetLogo,
                    (getWidth() - monternetLogo.getWidth()) / 2,
                    (getHeight() - monternetLogo.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);

        g.setColor(0);
      }
      if (frame > 2) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, Constants.HEIGHT);
        g.drawImage(sloganImage,
                    (getWidth() - sloganImage.getWidth()) / 2,
                    (getHeight() - sloganImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
      }
    }
  }

  public void run() {
    while (running) {
      ++frame;
      repaint();
      serviceRepaints();
      if (frame == 2) {
        try {
          Thread.sleep(1000); // one second on the logo
        }
        catch (Exception ex) {
        }
      }
      else if (frame == 4) {
        try {
          Thread.sleep(1000); // one second on the slogan
        }
        catch (Exception ex) {
        }
      }
      else if (frame > 4) {
        finish();
        return;
      }
    }
  }

  public void start() {
    thread = new Thread(this);
    thread.start();
  }
}
