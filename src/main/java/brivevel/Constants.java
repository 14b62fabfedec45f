package brivevel;

/**
 * Shared tables: the screen size, the unit types and movement table that GameImages.loadData
 * fills from pdata.dat and move.dat, and the ship shots' velocities.
 */
public class Constants {
  static final short WIDTH = 176;
  static final short HEIGHT = 208;

  static UnitType[] units = new UnitType[GameImages.dataCount];

  /**
   * The movement table read from move.dat: five shorts a record, the tick up to which it runs, dx
   * and dy per tick in tenths of a pixel, then two zeros. A tick of 10000 closes a pattern.
   */
  static short[] frameTimes = new short[125];

  /**
   * Where each movement pattern starts in frameTimes, indexed by pattern number.
   */
  static final short[] frameStarts = { 0, 10, 20, 55, 70, 85, 105, 115 };

  /**
   * dx then dy per tick for ship-shot types 0 to 3, in tenths of a pixel; every shot flies up.
   */
  static final short[] velocityTable = { 0, -120, 0, -100, 0, -150, 0, -200 };
}
