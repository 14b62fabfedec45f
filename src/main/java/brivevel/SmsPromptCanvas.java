/*
 * Shows a full-screen prompt with two soft-key labels and can send a text message when the user
 * confirms. setMessage fills in the prompt, the message body and the address, then makes this
 * canvas current. runSmsDialog then blocks its calling thread and polls a one-key handoff filled
 * by keyPressed and pointerPressed, repainting on each pass. A send failure switches to a retry
 * state. A successful send or a decline returns to returnScreen. wrapText is a static helper that
 * splits text into lines that fit a pixel width.
 */
package brivevel;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsPromptCanvas extends Canvas {
  int width, height;
  String messageText;
  String baseText;
  String smsText;
  String originalMessage;
  String smsAddress;
  String leftLabel;
  String hintText;
  int leftLabelX;
  int hintX;
  Display display;
  Displayable returnScreen;
  Image buffer;
  Graphics graphics = null;
  /**
   * One-slot key handoff: keyPressed stores a key only while none is pending, and runSmsDialog
   * consumes it, so extra presses before then are dropped.
   */
  private boolean keyPending;
  private int lastKey;
  String defaultNumber;
  // soft key codes
  static int LEFT_KEY = -6;
  static int RIGHT_KEY = -7;

  static int STATE_SENDING = 0;
  static int STATE_DONE = 1;
  static int STATE_FAILED = 2;

  public SmsPromptCanvas(String message, String sms, String defaultTo,
                         Image buf,
                         int width, int height, Display d, Displayable r) {
    keyPending = false;
    lastKey = 0;
    setFullScreenMode(true);
    if (buf == null) {
      System.out.println("buf is null");
    }
    messageText = message;
    baseText = message;
    smsText = sms;
    // Kept unchanged as the prefix that setMessage puts before any extra message text.
    originalMessage = sms;
    smsAddress = defaultTo;
    defaultNumber = defaultTo;
    buffer = buf;
    if (buffer == null)
      buffer = Image.createImage(width, height);
    graphics = buffer.getGraphics();
    this.width = width;
    this.height = height;
    display = d;
    returnScreen = r;
    leftLabelX = 0;
    // Because the hint is anchored RIGHT, starting at width puts it flush with the right edge.
    hintX = width;
    leftLabel = "发送";
    hintText = "不需要";
  }

  public static void drawWrappedText(Graphics g, String t, int x, int y,
                                     int width, int anchor, int color) {
    g.setColor(color);
    Vector lines = null;
    lines = wrapText(t, g.getFont(), width, " ,?!");
    for (int i = 0; i < lines.size(); i++) {
      g.drawString( (String)lines.elementAt(i), x,
                   y + (i * g.getFont().getHeight()), anchor);
    }
    lines = null;
  }

  /**
   * Cuts one line per pass. A line ends at a newline if the text before it fits; otherwise it is
   * the longest prefix that fits the width. That prefix is searched by stepping end up or down
   * from the previous line's length, then moved back to just after the last delimiter. Any
   * exception is printed and the lines found so far are returned.
   */
  public static Vector wrapText(String t, Font f, int width, String delimiter) {
    Vector lines = new Vector();
    int len = 0;
    int start = 0;
    int end = 0;
    String remaining = t;
    try {
      end = 1;
      while (!remaining.equals("")) {
        int index = remaining.indexOf("\n");
        // A leading newline (index 0) still counts: end becomes 0, an empty line is added, and the
        // newline is removed below.
        if (index > 0)
          if (f.stringWidth(remaining.substring(0, index)) >= width) {
            index = -1;
          }
        start = end;
        if (index == -1) {
          if (end > remaining.length()) {
            end = remaining.length();
          }
          else {
            end = start;
            int increment = 1;
            if (f.stringWidth(remaining.substring(0, end)) > width)
              increment = -1;
            if (end < remaining.length()) {
              // Stops when end characters fit and end+1 do not. For example, if ten characters
              // fit, end moves from 1 up to 10.
              while (! (f.stringWidth(remaining.substring(0, end)) <= width &&
                         f.stringWidth(remaining.substring(0, end + 1)) > width)) {
                end += increment;
                if (end == remaining.length())
                  break;
              }
            }
          }
          // step back to the last delimiter, if any
          if (!delimiter.equals("") && end < remaining.length()) {
            int tmp = end;
            do {
              String character = remaining.substring(end - 1, end);
              if (delimiter.indexOf(character) != -1)
                break;
              end--;
            }
            while (end != 0);
            if (end == 0)
              end = tmp;
          }
        }
        else {
          end = index;
        }
        lines.addElement(remaining.substring(0, end));
        if (end == remaining.length()) {
          remaining = "";
        }
        else {
          remaining = remaining.substring(end);
          // The newline that ended this line is dropped so it does not start the next one.
          if (remaining.substring(0, 1).equals("\n"))
            remaining = remaining.substring(1);
        }
      }
    }
    catch (Exception e) {
      System.out.println("getSubsection:" + e);
    }
    return lines;
  }

  public void keyPressed(int keyCode) {
    if (keyPending)
      return;

    lastKey = keyCode;
    keyPending = true;
  }

  protected void paint(Graphics g) {
    g.setClip(0, 0, width, height);
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    g.setColor(0xffffff);
    // Text is laid out at a fixed x of 40 and y of 50 and wrapped to 160 pixels, whatever the
    // canvas size.
    drawWrappedText(g, messageText, 40, 50, 160, Graphics.LEFT | Graphics.TOP ,
                    0xffffff);

    g.drawString(leftLabel, leftLabelX, 0, Graphics.LEFT | Graphics.TOP);
    g.drawString(hintText, hintX, 0, Graphics.RIGHT | Graphics.TOP);
  }

  /**
   * Busy-polls without sleeping. It returns STATE_SENDING (0) after a successful send, because the
   * state is never changed on that path, and STATE_DONE (1) when the user declines from either
   * state.
   */
  int runSmsDialog() {
    int state = STATE_SENDING;
    while (true) {
      if (state == STATE_SENDING) {
        if (keyPending) {
          keyPending = false;
          if (lastKey == LEFT_KEY || lastKey == KEY_NUM1) {
            MessageConnection conn = null;
            try {
              conn = (MessageConnection) Connector.open("sms://" + smsAddress);
              TextMessage txtmsg = (TextMessage)
                  conn.newMessage(MessageConnection.TEXT_MESSAGE);
              txtmsg.setAddress("sms://" + smsAddress);
              txtmsg.setPayloadText(smsText);
              conn.send(txtmsg);
              conn.close();
            }
            catch (Throwable th) {
              th.printStackTrace();
              try {
                conn.close();
              }
              catch (Exception ignore) {
                ignore.printStackTrace();
              }
              finally {
                // The continue skips this pass's repaint; the next pass draws the failure text and
                // retry labels.
                state = STATE_FAILED;
                messageText = "短信发送失败，按“重试”重新发送，或按“返回”切换至游戏。";
                leftLabel = "重试";
                hintText = "返回";
                continue;
              }
            }
            display.setCurrent(returnScreen);
            leftLabel = "发送";
            hintText = "不需要";
            break;
          }
          else if (lastKey == RIGHT_KEY || lastKey == KEY_NUM2) {
            state = STATE_DONE;
            display.setCurrent(returnScreen);
            leftLabel = "发送";
            hintText = "不需要";
            break;
          }
        }
      }
      else if (state == STATE_FAILED) {
        if (keyPending) {
          keyPending = false;
          if (lastKey == RIGHT_KEY || lastKey == KEY_NUM2) {
            state = STATE_DONE;
            display.setCurrent(returnScreen);
            leftLabel = "发送";
            hintText = "不需要";
            break;
          }
          else if (lastKey == LEFT_KEY || lastKey == KEY_NUM1) {
            // Retry only restores the prompt; the message is sent on the next press of the left
            // key or 1.
            state = STATE_SENDING;
            messageText = baseText;
            leftLabel = "发送";
            hintText = "不需要";
          }
        }
      }

      repaint();
      serviceRepaints();
    }
    return state;
  }

  /**
   * Taps in the top-left 40x20 box act as the left soft key. Taps at x 200 to 240 act as the right
   * one, which matches the labels only when width is 240.
   */
  public void pointerPressed(int x, int y) {
    if (x > 0 && x < 40 && y > 0 && y < 20)
      keyPressed(LEFT_KEY);
    if (x > 200 && x < 240 && y > 0 && y < 20)
      keyPressed(RIGHT_KEY);
  }

  /**
   * Null arguments fall back: the prompt keeps its current text, the body becomes the prefix
   * alone, and the address becomes the default.
   */
  void setMessage(String messageText, String smsText, String smsAddress) {
    if (messageText != null) {
      this.messageText = messageText;
      this.baseText = messageText;
    }
    if (smsText != null) {
      this.smsText = originalMessage + smsText;
    }
    else {
      this.smsText = originalMessage;
    }
    if (smsAddress != null) {
      this.smsAddress = smsAddress;
    }
    else {
      this.smsAddress = defaultNumber;
    }
    display.setCurrent(this);
  }
}
