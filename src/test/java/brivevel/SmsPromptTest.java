/*
 * Checks SmsPromptCanvas: runSmsDialog blocks until the user decides, so it runs on its own thread
 * while the test sends keys and pointer taps and polls the shown text. Also checks how wrapText
 * breaks text at delimiters, at the width and at newlines.
 */
package brivevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class SmsPromptTest extends GameTest {
  static void waitFor(SmsPromptCanvas sms, String text) throws InterruptedException {
    // Polls every 10 ms, at most 500 times (about 5 seconds), because the dialog thread changes
    // messageText later.
    for (int i = 0; i < 500 && !text.equals(sms.messageText); i++) {
      Thread.sleep(10);
    }
    assertEquals(text, sms.messageText);
  }

  @Test(timeout = 20000)
  public void aFailedSendShowsTheRetryTextWhereLeftRetriesAndRightGoesBack() throws Exception {
    final SmsPromptCanvas sms = canvas.smsFrame;
    sms.setMessage("升级", "_T", null);
    assertTrue(Harness.shows(sms));
    final int[] result = {-1};
    Thread dialog = new Thread() {
      public void run() {
        result[0] = sms.runSmsDialog();
      }
    };
    dialog.start();
    // '1' sends; with no payable connection on the class path the send fails and the retry text
    // appears.
    sms.keyPressed('1');
    waitFor(sms, "短信发送失败，按“重试”重新发送，或按“返回”切换至游戏。");
    assertEquals("重试", sms.leftLabel);
    assertEquals("返回", sms.hintText);
    // The top-left corner is the left soft key: retry.
    sms.pointerPressed(10, 10);
    waitFor(sms, "升级");
    // The top-right corner is the right soft key: decline.
    sms.pointerPressed(210, 10);
    // After the decline, runSmsDialog returns STATE_DONE, the left label goes back to "发送" and the
    // game canvas is shown again.
    dialog.join();
    assertEquals(SmsPromptCanvas.STATE_DONE, result[0]);
    assertEquals("发送", sms.leftLabel);
    assertTrue(Harness.shows(canvas));
  }

  @Test
  public void textWrapsAtDelimitersAtTheWidthAndAtNewlines() {
    Font f = Font.getDefaultFont();
    // This width holds "aaa bbb " but not "ccc", so the line breaks after the space, which stays
    // at the end of the first line.
    Vector lines = SmsPromptCanvas.wrapText("aaa bbb ccc", f, f.stringWidth("aaa bbb c"), " ");
    assertEquals(2, lines.size());
    assertEquals("aaa bbb ", lines.elementAt(0));
    assertEquals("ccc", lines.elementAt(1));

    // A word with no delimiter is cut where the width runs out.
    lines = SmsPromptCanvas.wrapText("abcdefgh", f, f.stringWidth("abcd"), " ");
    assertEquals("abcd", lines.elementAt(0));
    assertEquals("efgh", lines.elementAt(1));

    lines = SmsPromptCanvas.wrapText("ab\ncd", f, 200, " ");
    assertEquals(2, lines.size());
    assertEquals("ab", lines.elementAt(0));
    assertEquals("cd", lines.elementAt(1));
  }
}
