package brivevel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {
  /**
   * Draws the w x h region at (sx, sy) of img at (dx, dy) by clipping; the clip is left set. An
   * image slot the loader left empty draws nothing.
   */
  static void draw(Graphics g, Image img, int sx, int sy, int dx, int dy, int w, int h) {
    if (img == null) {
      return;
    }
    g.setClip(dx, dy, w, h);
    g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws value with the w x h digits 0 to 9 laid across img at row sy, starting at x, or ending
   * at x when right is true.
   */
  static void draw(Graphics g, Image img, int w, int h, int sy, int value, int x, int y,
                   boolean right) {
    String digits = String.valueOf(value);
    if (right) {
      x -= digits.length() * w;
    }
    for (int i = 0; i < digits.length(); i++) {
      draw(g, img, (digits.charAt(i) - '0') * w, sy, x + i * w, y, w, h);
    }
  }
}
