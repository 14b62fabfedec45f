package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test code only: takes the place of microemu-jsr-120's sms:// connection on the test class path.
 * Like that one it opens nothing, so every send fails, until a test sets paid.
 */
public class Connection implements MessageConnection, ClosedConnection {
  public static boolean paid;
  public static String lastPayload;

  public javax.microedition.io.Connection open(String name) {
    return paid ? this : null;
  }

  public Message newMessage(String type) {
    return newMessage(type, null);
  }

  public Message newMessage(String type, final String address) {
    return new TextMessage() {
      String to = address, text;
      public String getAddress() { return to; }
      public void setAddress(String a) { to = a; }
      public Date getTimestamp() { return null; }
      public String getPayloadText() { return text; }
      public void setPayloadText(String t) { text = t; }
    };
  }

  public int numberOfSegments(Message m) {
    return 1;
  }

  public Message receive() {
    return null;
  }

  public void send(Message m) {
    lastPayload = ((TextMessage) m).getPayloadText();
  }

  public void setMessageListener(MessageListener l) {
  }

  public void close() {
  }
}
