/*
 * Checks MathUtil against hand-worked values: table lookups with wrapping, directions found from
 * screen deltas, and box overlap at its edge.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {
  @Test
  public void anglesRunAntiClockwiseFromTheRightAndWrap() {
    assertEquals(1000, MathUtil.cos((byte) 0));
    assertEquals(1000, MathUtil.sin((byte) 9));
    assertEquals(-1000, MathUtil.sin((byte) 27));
    assertEquals(MathUtil.sin((byte) 27), MathUtil.sin((byte) -9));
    assertEquals(MathUtil.sin((byte) 5), MathUtil.sin((byte) 41));
    // cos(30) reads sin(39), which is index 3, and -6 first wraps to 30, so both sides give 500.
    assertEquals(MathUtil.cos((byte) 30), MathUtil.cos((byte) -6));
  }

  @Test
  public void angleToTakesScreenDeltasWhereYGrowsDown() {
    assertEquals(0, MathUtil.angleTo(100, 0));
    assertEquals(9, MathUtil.angleTo(0, -100));
    assertEquals(18, MathUtil.angleTo(-100, 0));
    assertEquals(27, MathUtil.angleTo(0, 100));
    // With y growing down, (173, 100) points 30 degrees below the right, 360 - 30 = 330 degrees,
    // which is direction 33.
    assertEquals(33, MathUtil.angleTo(173, 100));
  }

  @Test
  public void boxesOverlapOnlyWhenCloserThanTheirHalfSizes() {
    assertTrue(MathUtil.overlaps(0, 0, 10, 10, 19, 19, 10, 10));
    // Centres exactly 20 apart with half sizes that sum to 20 only touch, and touching is not an
    // overlap.
    assertFalse(MathUtil.overlaps(0, 0, 10, 10, 20, 0, 10, 10));
    assertFalse(MathUtil.overlaps(0, 0, 10, 10, 0, -20, 10, 10));
  }
}
