package brivevel;

/**
 * Integer trigonometry over 36 directions of 10 degrees: 0 points right, 9 up and 27 straight down
 * the screen. sin and cos are scaled by 1000.
 */
public class MathUtil {
  static final short[] SIN = {
      0, 174, 342, 500, 643, 766, 866, 940, 985, 1000, 985, 940, 866, 766, 643, 500, 342, 174,
      0, -174, -342, -500, -643, -766, -866, -940, -985, -1000, -985, -940, -866, -766, -643, -500,
      -342, -174 };

  static int sin(byte angle) {
    // Any byte is taken: negative angles and angles past 35 wrap around.
    return SIN[(angle % 36 + 36) % 36];
  }

  static int cos(byte angle) {
    return sin((byte) ((angle % 36 + 36) % 36 + 9));
  }

  /**
   * The direction closest to the screen delta (dx, dy), where y grows downwards.
   */
  static byte angleTo(int dx, int dy) {
    byte best = 0;
    int bestDot = Integer.MIN_VALUE;
    for (byte a = 0; a < 36; a++) {
      int dot = dx * cos(a) - dy * sin(a);
      if (dot > bestDot) {
        bestDot = dot;
        best = a;
      }
    }
    return best;
  }

  /**
   * Boxes are given by their centre and half size.
   */
  static boolean overlaps(int x1, int y1, int hw1, int hh1, int x2, int y2, int hw2, int hh2) {
    return Math.abs(x1 - x2) < hw1 + hw2 && Math.abs(y1 - y2) < hh1 + hh2;
  }

  /**
   * A value from 0 to n - 1 drawn from the seed.
   */
  static int rand(int seed, int n) {
    return ((seed * 1103515245 + 12345) >>> 1) % n;
  }
}
