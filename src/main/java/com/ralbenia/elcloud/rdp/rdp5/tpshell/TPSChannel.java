/*
 * Carries disk-mapping commands over the virtual channel named "accord", where each message is a
 * 4-byte little-endian command number followed by text. Incoming packets are parsed and their
 * command is only logged. sendCreateDevice and sendRemoveDevice build add and remove requests
 * through createCommandMsg and pass them to the inherited send_packet. reconnect sends a bare
 * session-reconnected command with no data. Failures while building or sending are swallowed, and
 * stack traces are printed only at debug log level.
 */
package com.ralbenia.elcloud.rdp.rdp5.tpshell;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.HexDump;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.RdpPacket;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;
import com.ralbenia.elcloud.rdp.rdp5.VChannel;

import java.io.IOException;

public class TPSChannel extends VChannel {
  /**
   * Size of the little-endian command number that starts every message read or written here;
   * incoming packets shorter than this are dropped.
   */
  public static final int CMD_LENGTH = 4;

  public int flags() {
    return 0x80800000;
  }

  public String name() {
    return "accord";
  }

  public void process(RdpPacket data) throws RdesktopException, IOException, CryptoException {


    Log.v("RDP TPS channel", "[TPS] Received data");
    HexDump.printBuffer((RdpPacket_Localised) data, "[TPS Shell] Received");

    /*
     * 4-byte little-endian command number, followed by the command data
     */
    RdpPacket_Localised inData = (RdpPacket_Localised) data;

    // Counts only the unread bytes between the current position and the end mark, so a 10-byte
    // payload gives pktLen 10: a 4-byte command number and 6 data bytes.
    int pktLen = inData.getEnd() - inData.getPosition();

    if (pktLen < CMD_LENGTH) {
      Log.w("RDP TPS channel", "[TPSShell] Unexpectedly command code length " + pktLen);
      return;
    }
    int cmdNumVal = 0;

    String cmdDataVal = "";

    Log.v("RDP TPS channel", "[TPS] packet length = " + pktLen);
    Log.d("RDP TPS channel", "[TPS] process : Accord");

    // The command data is the remaining pktLen - 4 bytes, copied from the position reached after
    // the number; with exactly 4 bytes the data stays the empty string.
    cmdNumVal = inData.getLittleEndian32();
    if (pktLen > CMD_LENGTH) {
      byte[] dataVal = new byte[pktLen - CMD_LENGTH];
      inData.copyToByteArray(dataVal, 0, inData.getPosition(), dataVal.length);
      // The bytes are decoded with the platform default charset, re-encoded with ENCODE_ISO_8859_1
      // and decoded again, then trim() strips leading and trailing characters up to U+0020, which
      // includes any zero-byte padding.
      cmdDataVal = new String(dataVal);
      cmdDataVal = new String(cmdDataVal.getBytes(ENCODE_ISO_8859_1)).trim();
    }

    Log.d("RDP TPS channel", "[TPSShell] received cmd number = " + cmdNumVal);
    Log.d("RDP TPS channel", "[TPSShell] received cmd value1 = " + cmdDataVal + ", size = " + cmdDataVal.length());

    // Each recognised command, request or response, is only logged; nothing is mapped or unmapped
    // on receipt, and any other number is logged as unexpected.
    switch (cmdNumVal) {
    case TS_MOBILE_REQ_ADD_DISK_MAPPING:
      Log.d("RDP TPS channel", "[TPSShell] TS_MOBILE_REQ_ADD_DISK_MAPPING");
      break;
    case TS_MOBILE_REQ_REMOVE_DISK_MAPPING:
      Log.d("RDP TPS channel", "[TPSShell] TS_MOBILE_REQ_REMOVE_DISK_MAPPING");
      break;
    case TS_MOBILE_RES_ADD_DISK_MAPPING:
      Log.d("RDP TPS channel", "[TPSShell] TS_MOBILE_RES_ADD_DISK_MAPPING");
      break;
    case TS_MOBILE_RES_REMOVE_DISK_MAPPING:
      Log.d("RDP TPS channel", "[TPSShell] TS_MOBILE_RES_REMOVE_DISK_MAPPING");
      break;
    default:
      Log.d("RDP TPS channel", "[TPSShell] unexpected command type = " + cmdNumVal);
      break;
    }
  }

  /**
   * send create Device Command Message
   */
  public void sendCreateDevice(String deviceName) {
    try {
      RdpPacket_Localised  data = createCommandMsg(TS_MOBILE_REQ_ADD_DISK_MAPPING, deviceName);
      HexDump.printBuffer(data, "[TpsShell ] sendCreateDevice() - " + deviceName);
      Log.d("RDP TPS channel", "[TpsShell ] sendCreateDevice() - "+deviceName);
      // createCommandMsg returns null when the buffer could not be allocated, for example for a
      // null name, and then nothing is sent.
      if (data != null) send_packet(data);

    } catch (Exception e) {
      if (Log.LEVEL <= android.util.Log.DEBUG) {
        e.printStackTrace();
      }
    }
  }

  /**
   * send remove Device Command Message
   */
  public void sendRemoveDevice(String deviceName) {
    try {
      // Same framing as sendCreateDevice, but with the remove-mapping request number.
      RdpPacket_Localised  data = createCommandMsg(TS_MOBILE_REQ_REMOVE_DISK_MAPPING, deviceName);
      HexDump.printBuffer(data, "[TpsShell ] sendRemoveDevice() - " + deviceName);
      Log.d("RDP TPS channel", "[TpsShell ] sendRemoveDevice() - " + deviceName);
      if (data != null) send_packet(data);

    } catch (Exception e) {
      if (Log.LEVEL <= android.util.Log.DEBUG) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds a command packet from a command number and command data
   */
  private RdpPacket_Localised createCommandMsg(int cmdNumVal, String cmdDataVal) {

    // Stays null if reading the command data or allocating the buffer throws; callers test for
    // null before sending.
    RdpPacket_Localised buffer = null;

    try {
      // The capacity holds the getBytes() bytes plus 2, and only those bytes are written. For
      // "E" the capacity is 7 and markEnd sets the end at 5.
      buffer = new RdpPacket_Localised((CMD_LENGTH +  cmdDataVal.getBytes().length) + 2);
      // Writes the 4-byte command number first; the name bytes go at the advanced position, and
      // incrementPosition moves past them so markEnd closes the packet after the last name byte.
      buffer.setLittleEndian32(cmdNumVal);

      // Uses the same default-charset encoding as the capacity calculation, so the copied length
      // fits the allocated buffer.
      byte[] cmdVal = cmdDataVal.getBytes();
      buffer.copyFromByteArray(cmdVal, 0 , buffer.getPosition(), cmdVal.length);
      buffer.incrementPosition(cmdVal.length);

      Log.d("RDP TPS channel", "[TPS] createCommandMsg : cmd = " + cmdNumVal + ", data = " + cmdDataVal);

      buffer.markEnd();
    } catch (Exception e) {
      if (Log.LEVEL <= android.util.Log.DEBUG) {
        e.printStackTrace();
      }
    }

    return (buffer);
  }

  public void reconnect(){
    RdpPacket_Localised  buffer = null;

    try {
      Log.d("RDP TPS channel", "[TpsShell ] reconnect()");
      // Six bytes are allocated, but only the 4-byte TS_SESSION_RECONNECTED number is written, so
      // markEnd ends the packet after it with no command data.
      buffer = new RdpPacket_Localised(6);
      buffer.setLittleEndian32(TS_SESSION_RECONNECTED);
      buffer.markEnd();
    } catch(Exception e){
      if (Log.LEVEL <= android.util.Log.DEBUG) {
        e.printStackTrace();
      }
    }finally {
      // Sending happens in finally, so a buffer that was allocated is sent even if a later step
      // threw; send failures are silently ignored.
      if(buffer != null){
        try {
          send_packet(buffer);
        } catch(Exception e){}
      }
    }
  }

}
