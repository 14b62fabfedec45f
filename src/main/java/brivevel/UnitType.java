package brivevel;

/**
 * One 20-byte record of pdata.dat, as GameImages.loadData reads it.
 */
public class UnitType {
  byte kind;
  short maxHealth;
  short score;
  short speed;
  short fireDelay;
  short startX;
  short startY;
  short projectileType;
  byte sprite;
  byte frames;
  byte flags;
  byte width;
  byte height;
}
