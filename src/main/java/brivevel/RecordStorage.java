/*
 * Keeps a ten-entry score table and a settings record in two RMS stores, each held in record 1.
 * The constructor opens or creates both stores and reads record 1 into the static byte arrays.
 * insertScore changes only the in-memory table, so saveScores must run to persist it. saveSetting
 * writes byte 0 of the settings record right away.
 */
package brivevel;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {
  static RecordStore scoreStore, settingsStore;
  static byte[] scoreData, settingsData;
  byte scoreCount = 10;

  public RecordStorage() {
    try {
      scoreStore = RecordStore.openRecordStore("df406", true);
      // two bytes per score
      scoreData = new byte[2 * scoreCount];
      // A new store gets one zeroed record, which becomes record 1 because RMS record IDs start at
      // 1.
      if (scoreStore.getNumRecords() == 0)
        scoreStore.addRecord(scoreData, 0, scoreData.length);
      scoreStore.getRecord(1, scoreData, 0);

      settingsStore = RecordStore.openRecordStore("dfop6", true);
      settingsData = new byte[20];
      // This default is used only for a new store; an existing record overwrites it on the read
      // below.
      settingsData[0] = 1;
      if (settingsStore.getNumRecords() == 0) {
        settingsData[0] = 1;
        settingsStore.addRecord(settingsData, 0, settingsData.length);
      }
      settingsStore.getRecord(1, settingsData, 0);
      GameCanvas.settingsDirty = false;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void saveScores() {
    try {
      scoreStore.setRecord(1, scoreData, 0, scoreData.length);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void saveSetting(boolean on) {
    if (on) {
      settingsData[0] = 1;
    }
    else {
      settingsData[0] = 0;
    }
    try {
      settingsStore.setRecord(1, settingsData, 0, settingsData.length);
    }
    catch (InvalidRecordIDException ex) {
    }
    catch (RecordStoreNotOpenException ex) {
    }
    catch (RecordStoreException ex) {
    }
  }

  public void insertScore(short score) {
    for (int i = 0; i < scoreCount; ++i) {
      // Each entry is a big-endian pair: bytes 0x01,0x2C read as 300. A higher score shifts the
      // lower entries down one slot and the tenth is dropped. Ties do not displace an entry, and a
      // score that is not above any entry is ignored.
      if (score > ( (scoreData[i * 2] << 8) & 0xFF00 | scoreData[i * 2 + 1] & 0xFF)) {
        for (int j = scoreCount - 1; j > i; --j) {
          for (int k = 0; k < 2; ++k) {
            scoreData[j * 2 + k] = scoreData[(j - 1) * 2 + k];
          }
        }
        scoreData[i * 2] = (byte) (score >> 8);
        scoreData[i * 2 + 1] = (byte) (score);
        return;
      }
    }
  }
}
