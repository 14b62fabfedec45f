/*
 * Checks that scores stay in a descending table of ten two-byte entries that saveScores copies
 * into record 1 of store "df406", and that a sound setting saved to store "dfop6" is back in
 * GameCanvas.soundOn after canvas.initialize.
 */
package brivevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordsTest extends GameTest {
  /**
   * Entry i takes bytes 2i and 2i+1, high byte first, each masked with 0xff so a byte over 127
   * does not sign-extend; bytes 0x01, 0x2C give 300.
   */
  static int score(int i) {
    return (RecordStorage.scoreData[i * 2] & 0xff) << 8 | RecordStorage.scoreData[i * 2 + 1] & 0xff;
  }

  @Test
  public void theTenBestScoresStaySortedInDf406() throws Exception {
    // Zeroing the shared static table drops scores left by earlier tests, so empty slots read as
    // 0.
    java.util.Arrays.fill(RecordStorage.scoreData, (byte) 0);
    RecordStorage records = Game.records;
    records.insertScore((short) 300);
    records.insertScore((short) 100);
    records.insertScore((short) 200);
    records.insertScore((short) 200);
    // -5 ranks below the zeroed slots, so slot 4 still reads 0.
    records.insertScore((short) -5);
    assertEquals(300, score(0));
    assertEquals(200, score(1));
    assertEquals(200, score(2));
    assertEquals(100, score(3));
    assertEquals(0, score(4));
    // Scores 1001 to 1010 all beat the old ones, push them out and fill the table highest first.
    for (int i = 1; i <= 10; i++) {
      records.insertScore((short) (1000 + i));
    }
    assertEquals(1010, score(0));
    assertEquals(1001, score(9));
    records.saveScores();
    assertArrayEquals(RecordStorage.scoreData,
                      RecordStore.openRecordStore("df406", false).getRecord(1));
  }

  @Test
  public void theSoundSettingInDfop6IsReadAtStart() throws Exception {
    Game.records.saveSetting(false);
    canvas.initialize();
    Harness.stop();
    assertFalse(GameCanvas.soundOn);
    assertEquals(0, RecordStore.openRecordStore("dfop6", false).getRecord(1)[0]);
  }
}
