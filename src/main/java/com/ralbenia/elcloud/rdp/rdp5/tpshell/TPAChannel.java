/*
 * Carries a request and reply protocol over an RDP virtual channel between this Android client and
 * a server-side agent. Incoming packets reach process, which checks the little-endian length
 * prefix against the bytes left and reads a command number. Replies to earlier requests are mostly
 * just logged, while logon, reconnect-check and logout messages drive the session view, shared
 * Options flags and the reconnect thread. The outgoing methods build packets that start with the
 * same length and command fields, followed by fixed-size or counted UTF-16 payloads, and pass them
 * to send_packet. Replies come later, so results such as the current browser URL appear in
 * currentURL only after a later process call.
 */
package com.ralbenia.elcloud.rdp.rdp5.tpshell;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Constants;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.RdpPacket;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;
import com.ralbenia.elcloud.rdp.rdp5.VChannel;
import com.ralbenia.elcloud.xml.AppGroup;
import com.ralbenia.elcloud.xml.AppInfo;
import com.ralbenia.elcloud.xml.UserInfoResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Packets built and parsed here start with a 4-byte little-endian total length and a 4-byte
 * command number. The constants below give those sizes and the limits on the payload.
 */
public class TPAChannel extends VChannel {
	public static final int CMD_LENGTH = 4;
	/**
	 * Size of a packet holding only length, command and one 32-bit value. sendCmdOnly writes it as
	 * the length field, and process reads that value only when the length field equals it.
	 */
	public static final int CMD_ONLY_LENGTH = 12;
	/**
	 * Length field plus command field. process drops anything shorter before reading either field.
	 */
	public static final int HEADER_LENGTH = 8;
	public static final int MSG_LENGTH = 4;
	/**
	 * Largest number of UTF-16 units sendMessage puts into one packet. Longer text is split into
	 * chunks of this size.
	 */
	public static final int MSG_MAX_SIZE = 255;
	
	/**
	 * responseCurrentIeUrl fills this with two entries, name first and then URL, replacing any
	 * earlier pair. It stays empty until the first such reply has been processed.
	 */
	public ArrayList<String> currentURL = new ArrayList<String>();

	@Override
	public int flags() {
		return 0x80800000;
	}

	@Override
	public String name() {
		return "android";
	}

	@Override
	public void process(RdpPacket data) throws RdesktopException, IOException, CryptoException {
		Log.d("RDP TP Android channel", "[TPAChannel] process");
		if (data == null) {
			Log.d("RDP TP Android channel", "[TPAChannel] data is null");
		} else {
			RdpPacket_Localised inData = (RdpPacket_Localised) data;
			// pkt_len counts the bytes from the read position to the end, so the length field read
			// next must be the total size including itself. A command-only packet gives 12 for
			// both.
			int pkt_len = inData.getEnd() - inData.getPosition();
			if (pkt_len < HEADER_LENGTH) {
				Log.d("RDP TP Android channel", "[TPAChannel] unexpectedly packet length = " + pkt_len);
				return;
			}
			int dataLength = inData.getLittleEndian32();
			// Any mismatch, trailing padding included, drops the whole packet before the command
			// is read.
			if (dataLength != pkt_len) {
				Log.d("RDP TP Android channel", "[TPA] packet length is not match : pkt_len = " + pkt_len + ", dataLength = " + dataLength);
				return;
			}
			int cmdNumVal = inData.getLittleEndian32();
			Log.d("RDP TP Android channel", "[TPA] Command Number = " + cmdNumVal);

			int cmdOnlyData;
			switch (cmdNumVal) {
			case TS_MOBILE_RES_LOGOUT : 
				// A command-only message is 12 bytes: length 4, command 4, result 4. Cases that
				// skip this check, such as 1008 and 1011, read their payload without comparing it
				// to dataLength.
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_LOGOUT : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_RUN_APP :
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUN_APP : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_RUN_STATION : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUN_STATION : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_RUN_FAVORITE_URL : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUN_FAVORITE_URL : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_DEL_TEMP : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_DEL_TEMP : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_DEL_COOKIE : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
		
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_DEL_COOKIE : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_RUNNING_APP : 
				responseRunningAppList(inData);
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUNNING_APP");
				break;
			case TS_MOBILE_RES_ACTIVE_WINDOW :
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_ACTIVE_WINDOW : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_CLOSE_WINDOW : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_CLOSE_WINDOW : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_CURRENT_IE_URL :
				responseCurrentIeUrl(inData);
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_CURRENT_IE_URL competed");
				break;
			case TS_MOBILE_RES_KBD_INPUT : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_KBD_INPUT : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_RUNNING_IE_EXIST : 
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					// Only 0 and 1 are stored in Options.isRunningIE. Any other value is logged
					// and leaves the earlier state in place.
					if (cmdOnlyData == 1 || cmdOnlyData == 0) {
						Options.isRunningIE = cmdOnlyData;
					}
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUNNING_IE_EXIST : result = " + cmdOnlyData);
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_RES_OPEN_REQUESTPAGE :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_OPEN_REQUESTPAGE");
				break;
			case TS_MOBILE_RES_CHECK_VC :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_CHECK_VC");
				break;
			
			case TS_MOBILE_NOTI_LOGON_COMPLETE : 
				// The logon-complete work runs only for a 12-byte packet. Any other length skips
				// the startup launch, the device request and the progress dismissal.
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_NOTI_LOGON_COMPLETE : result = " + cmdOnlyData);
					// In this mode the progress text is set before the startup app is launched. A
					// failure to show the text is caught, so it does not stop the launch.
					if (Options.isFbMode) {
						try {
							Common.sessionView.setMsgProgress(Common.sessionView.getContext().getResources().getString(R.string.fb_progres_running_program));
						} catch (Exception e) {
							e.printStackTrace();
						}
						runStartupProgram();
					}
					// A PRODUCT_TYPE of 0 or 1 picks one of the two home constants. Any other
					// value sends no device request, but logon is still marked complete below.
					if (Options.PRODUCT_TYPE == 0) {
						Common.tpsChannel.sendCreateDevice(Constants.AS_HOME);
					} else if (Options.PRODUCT_TYPE == 1) {
						Common.tpsChannel.sendCreateDevice(Constants.EL_HOME);
					}
					
					// Sets bit 2 of TP_FLAG to mark logon as complete. The progress overlay is
					// cleared after the device request is sent.
					Options.TP_FLAG |= 2;
					Options.loginProcessHide = false;
					Common.sessionView.repaint();
					Common.sessionView.dismissProgress();
					
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not");
				}
				
				break;
			case TS_MOBILE_NOTI_SESSION_ALIVE :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_NOTI_SESSION_ALIVE");
				break;
			case TS_MOBILE_REQ_CHECK_VC :
				// Replies at once with RES_CHECK_VC and result 0. recv_recon_msg is set before
				// reconnTh is interrupted, so the flag is already true when that thread is woken.
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_CHECK_VC");
					sendCmdOnly(TS_MOBILE_RES_CHECK_VC, 0);
					Options.recv_recon_msg = true;
					Common.reconnTh.interrupt();
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_REQ_LOGOUT:
				if (dataLength == CMD_ONLY_LENGTH) {
					cmdOnlyData = inData.getLittleEndian32();
					// Only a zero result closes the session. Any other value is logged and the
					// view stays open.
					if (cmdOnlyData == 0) {
						Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_LOGOUT");
						Options.loginProcessHide = true;
						try {
							Common.sessionView.disConnectProgress();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// This sits in finally so the view closes even when disConnectProgress
							// throws.
							Common.sessionView.finishSessionView();
						}
					} else {
						Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_LOGOUT : result not OK");
					}
				} else {
					Log.d("RDP TP Android channel", "[TPA] command Only data length is not ");
				}
				break;
			case TS_MOBILE_REQ_RUN_STATION:
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_RUN_STATION");
				break;
			case TS_MOBILE_REQ_RUN_APP : 
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_RUN_APP");
				break;
			case TS_MOBILE_REQ_RUN_FAVORITE_URL :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_RUN_FAVORITE_URL");
				break;
				
			case TS_MOBILE_REQ_DEL_TEMP : 
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_DEL_TEMP");
				break;
			case TS_MOBILE_REQ_DEL_COOKIE :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_DEL_COOKIE");
				break;
			case TS_MOBILE_REQ_RUNNING_APP :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_RUNNING_APP");
				break;
			case TS_MOBILE_REQ_ACTIVE_WINDOW : 
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_ACTIVE_WINDOW");
				
				break;
			case TS_MOBILE_REQ_CLOSE_WINDOW : 
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_CLOSE_WINDOW");

				break;
			case TS_MOBILE_REQ_CURRENT_IE_URL :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_CURRENT_IE_URL");
				break;
			case TS_MOBILE_REQ_SHOW_LOCAL_KBD : 
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_SHOW_LOCAL_KBD");
				break;
			case TS_MOBILE_REQ_HIDE_LOCAL_KBD :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_HIDE_LOCAL_KBD");
				break;
			case TS_MOBILE_REQ_KBD_INPUT :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_KBD_INPUT");
				break;
			case TS_MOBILE_REQ_RUNNING_IE_EXIST :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_RUNNING_IE_EXIST");
				break;
			case TS_MOBILE_REQ_OPEN_REQUESTPAGE :
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_REQ_OPEN_REQUESTPAGE");
				break;
			case TS_MOBILE_RES_RUNNING_APP_EX:
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_RUNNING_APP_EX");
				break;
			case TS_MOBILE_RES_CLOSE_SPECIFIC_WINDOW:
				Log.d("RDP TP Android channel", "[TPA] CMD : TS_MOBILE_RES_CLOSE_SPECIFIC_WINDOW");
				break;
			default : 
				Log.d("RDP TP Android channel", "[TPAChannel] unknown command number = " + cmdNumVal);
			}
		}
	}
	
	private void responseCurrentIeUrl(RdpPacket_Localised inData) {
		Log.d("RDP TP Android channel", "[TPA] responseCurrentIeUrl");
		try {
			// The reply holds two fixed fields of 125 UTF-16 units each, URL first and then name,
			// 500 bytes in all. trim strips NUL padding and whitespace from both ends.
			char[] tmpChar = new char[125];
			for (int i = 0; i < tmpChar.length; i++) {
				tmpChar[i] = (char) inData.getLittleEndian16();
			}
			String url = new String(tmpChar);
			url = url.trim();
			
			tmpChar = new char[125];
			for (int i = 0; i < tmpChar.length; i++) {
				tmpChar[i] = (char) inData.getLittleEndian16();
			}
			String name = new String(tmpChar);
			name = name.trim();
			
			Log.d("RDP TP Android channel", "[TPA] responseCurrentIeUrl name = " + name);
			Log.d("RDP TP Android channel", "[TPA] responseCurrentIeUrl url = " + url);
			
			// The list is cleared only after both fields are read. If a read throws, the earlier
			// pair stays intact.
			currentURL.clear();
			currentURL.add(name);
			currentURL.add(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void responseRunningAppList(RdpPacket_Localised inData) {
		// Only the app count is read. The bytes after it are not parsed.
		int appCount = inData.getLittleEndian32();
		Log.d("RDP TP Android channel", "[TPA] responseRunningAppList : app count = " + appCount);

	}

	public void sendLogout() {
		sendCmdOnly(TS_MOBILE_REQ_LOGOUT, 0);
	}

	/**
	 * Builds a 12-byte packet: length 12, the command, then result, which activateWindow uses to
	 * pass an argument. The buffer has room for 14 bytes, but markEnd follows the 12 written.
	 * Exceptions are printed and not rethrown, so callers cannot tell that a send failed.
	 */
	public void sendCmdOnly(int cmd, int result) {
		try {
			RdpPacket_Localised buffer = new RdpPacket_Localised(14);
			buffer.setLittleEndian32(CMD_ONLY_LENGTH);
			buffer.setLittleEndian32(cmd);
			buffer.setLittleEndian32(result);
			buffer.markEnd();
			send_packet(buffer);
			Log.d("RDP TP Android channel", "[TPA] sendCmdOnly : cmd number = " + cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendMessage(String msg) {
		try {
			char[] msgCharArray = msg.toCharArray();

			if (msgCharArray.length <= MSG_MAX_SIZE) {
				// data Size Limit is MSG_MAX_SIZE!
				int sendMsgLen = (msgCharArray.length * 2) + 2 + HEADER_LENGTH;
				RdpPacket_Localised buffer = new RdpPacket_Localised(sendMsgLen);
				buffer.setLittleEndian32((msgCharArray.length * 2) + 8); // length
				buffer.setLittleEndian32(TS_MOBILE_REQ_KBD_INPUT); // command number

				for (int j = 0; j < msgCharArray.length; j++) {
					buffer.setLittleEndian16((short) msgCharArray[j]);
				}
				buffer.setLittleEndian16(0);
				buffer.markEnd();

				send_packet(buffer);
			} else {
				// Example for 600 chars: count 2 and mod 90 give two packets of 255 units, each
				// with a length field of 518, then one packet of 90 units with a length field of
				// 188.
				int count = msgCharArray.length / MSG_MAX_SIZE;
				int mod = msgCharArray.length % MSG_MAX_SIZE;
				
				// tempChar is reused for every chunk. The remainder builds its String from only
				// the first mod entries, so leftovers from the previous chunk are not sent.
				char[] tempChar = new char[MSG_MAX_SIZE];
				for (int i = 0; i < count; i++) {
					System.arraycopy(msgCharArray, i * MSG_MAX_SIZE, tempChar, 0, MSG_MAX_SIZE);
					
					String chunk = new String(tempChar);
					
					int sendMsgLen = (chunk.length() * 2) + 2 + HEADER_LENGTH;
					RdpPacket_Localised buffer = new RdpPacket_Localised(sendMsgLen);
					buffer.setLittleEndian32((chunk.length() * 2) + 8);
					buffer.setLittleEndian32(TS_MOBILE_REQ_KBD_INPUT);
					
					// Chunks go through outUnicodeString, and no zero terminator is added here,
					// unlike in the short path above.
					buffer.outUnicodeString(chunk, chunk.length() * 2);
					buffer.markEnd();
					
					send_packet(buffer);
					
				}
				if (mod > 0) {
					System.arraycopy(msgCharArray, count * MSG_MAX_SIZE, tempChar, 0, mod);
					
					String chunk = new String(tempChar, 0, mod);
					
					int sendMsgLen = (chunk.length() * 2) + 2 + HEADER_LENGTH;
					RdpPacket_Localised buffer = new RdpPacket_Localised(sendMsgLen);
					buffer.setLittleEndian32((chunk.length() * 2) + 8);
					buffer.setLittleEndian32(TS_MOBILE_REQ_KBD_INPUT);
					
					buffer.outUnicodeString(chunk, chunk.length() * 2);
					buffer.markEnd();
					
					send_packet(buffer);
				}
			}
			Log.d("RDP TP Android channel", "[TPA] sendMessage message length : " + msg.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void sendMessageByChar(String msg) {
		try {
			char[] msgCharArray = msg.toCharArray();
			// Sends one packet per UTF-16 unit. The length field of 10 counts the header plus the
			// character, and a 2-byte zero follows within the 12-byte buffer. A character outside
			// the Basic Multilingual Plane goes out as two packets, one for each surrogate.
			for (int i = 0; i < msgCharArray.length; i++) {
				int sendMsgLen = 12;
				RdpPacket_Localised buffer = new RdpPacket_Localised(sendMsgLen);
				buffer.setLittleEndian32(10);
				buffer.setLittleEndian32(TS_MOBILE_REQ_KBD_INPUT);
				buffer.setLittleEndian16((short) msgCharArray[i]);
				buffer.setLittleEndian16(0);
				buffer.markEnd();
				send_packet(buffer);
			}
			Log.d("RDP TP Android channel", "[TPA] sendMessageByChar message length : " + msg.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runApp(int appCode, String programPath, String param, String workDir) {
		String str = null;
		try {
			// Only the program path has backslashes turned into forward slashes. param and workDir
			// are sent as given.
			str = programPath.replace('\\', '/');

			// Each string is copied into a zero-filled 512-unit array. A string longer than 512
			// units makes arraycopy throw, and a null argument throws too. Either case is caught
			// below, so nothing is sent.
			char[] c_programPath = new char[512];
			char[] temp = str.toCharArray();
			System.arraycopy(temp, 0, c_programPath, 0, temp.length);

			char[] c_param = new char[512];
			temp = param.toCharArray();
			System.arraycopy(temp, 0, c_param, 0, temp.length);

			char[] c_workDir = new char[512];
			temp = workDir.toCharArray();
			System.arraycopy(temp, 0, c_workDir, 0, temp.length);

			int pktLength = 4622;
			RdpPacket_Localised buffer = new RdpPacket_Localised(pktLength);
			// 3084 is 12 bytes for length, command and appCode, plus 3 × 1024 bytes for path,
			// param and workDir. The buffer itself is allocated with 4622 bytes.
			buffer.setLittleEndian32(3084);
			buffer.setLittleEndian32(TS_MOBILE_REQ_RUN_APP);
			buffer.setLittleEndian32(appCode);

			for (int i = 0; i < 512; i++) {
				buffer.setLittleEndian16((short) c_programPath[i]);
			}
			for (int i = 0; i < 512; i++) {
				buffer.setLittleEndian16((short) c_param[i]);
			}
			for (int i = 0; i < 512; i++) {
				buffer.setLittleEndian16((short) c_workDir[i]);
			}

			buffer.markEnd();
			send_packet(buffer);
			Log.d("RDP TP Android channel", "[TPA] runApp execute");
			Log.d("RDP TP Android channel", "[TPA] appCode = " + appCode);
			Log.d("RDP TP Android channel", "[TPA] runApp program Path = " + str);
			Log.d("RDP TP Android channel", "[TPA] runApp param = " + param);
			Log.d("RDP TP Android channel", "[TPA] runApp work directory = " + workDir);
		} catch (Exception e) {
			Log.d("RDP TP Android channel", "[TPA] runApp error");
			e.printStackTrace();
		}

	}

	public void runStation() {
		try {
			sendCmdOnly(TS_MOBILE_REQ_RUN_STATION, 0);
			Log.d("RDP TP Android channel", "[TPA] runStation");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runFavoriteUrl(String name, String url) {
		try {
			// name and url are each padded to 125 units. A longer string throws in arraycopy, and
			// nothing is sent.
			char[] c_name = new char[125];
			char[] temp = name.toCharArray();
			System.arraycopy(temp, 0, c_name, 0, temp.length);

			char[] c_url = new char[125];
			temp = url.toCharArray();
			System.arraycopy(temp, 0, c_url, 0, temp.length);

			int pktLength = 510;
			RdpPacket_Localised buffer = new RdpPacket_Localised(pktLength);
			// 508 is the 8 header bytes plus 2 × 250 bytes. The url field goes first and name
			// second, the same order responseCurrentIeUrl reads in its reply.
			buffer.setLittleEndian32(508);
			buffer.setLittleEndian32(TS_MOBILE_REQ_RUN_FAVORITE_URL);

			for (int i = 0; i < c_url.length; i++) {
				buffer.setLittleEndian16((short) c_url[i]);
			}
			for (int i = 0; i < c_name.length; i++) {
				buffer.setLittleEndian16((short) c_name[i]);
			}

			buffer.markEnd();
			send_packet(buffer);

			Log.d("RDP TP Android channel", "[TPA] runFavoriteUrl " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runningAppList() {
		try {
			Log.d("RDP TP Android channel", "[TPA] runningAppList ");
			// Asks for the EX variant. process only logs that reply, so no app list is kept.
			sendCmdOnly(TS_MOBILE_REQ_RUNNING_APP_EX, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void activateWindow(int hWind) {
		try {
			// The window handle travels in the result slot of a command-only packet.
			sendCmdOnly(TS_MOBILE_REQ_ACTIVE_WINDOW, hWind);
			Log.d("RDP TP Android channel", "[TPA] activateWindow");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeTopWindow() {
		try {
			sendCmdOnly(TS_MOBILE_REQ_CLOSE_WINDOW, 0);
			Log.d("RDP TP Android channel", "[TPA] send Message : closeTopWindow");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCurrentIeUrl() {
		try {
			// The URL is not returned here. It appears in currentURL once process handles the
			// RES_CURRENT_IE_URL reply.
			sendCmdOnly(TS_MOBILE_REQ_CURRENT_IE_URL, 0);
			Log.d("RDP TP Android channel", "[TPA] currentIeUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runningIeExist() {
		try {
			// The reply, handled in process, sets Options.isRunningIE to 0 or 1.
			sendCmdOnly(TS_MOBILE_REQ_RUNNING_IE_EXIST, 0);
			Log.d("RDP TP Android channel", "[TPA] runningIeExist");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runStartupProgram() {
		try {
			UserInfoResult result = Options.userInfoData;
			AppGroup[] groups = result.getAppGroups();
			AppInfo runApp = null;
			int isExecutable = 0;
			// Scans the groups in order, and each group's children in order, stopping at the first
			// app whose ExecuteAble attribute is 1. The inner break only leaves the child loop, so
			// the same test is repeated to stop the group loop.
			for (int i = 0; i < groups.length; i++) {
				for (int j = 0; j < groups[i].getChildNumber(); j++ ) {
					runApp = groups[i].getChild(j);
					isExecutable = runApp.getAttributeInt("ExecuteAble");
					if (isExecutable == 1) {
						Log.d("TEST", "isExecutable is loop 1");
						break;
					}
				}
				if (isExecutable == 1) {
					Log.d("TEST", "isExecutable is lopp 2");
					break;
				}
			}
			// runApp still points at the last child checked even when none matched, so this test
			// decides whether to launch. With no groups or no children, nothing is sent. A null
			// userInfoData or group array throws into the catch below.
			if (isExecutable == 1) {
				int code =  runApp.getAttributeInt("Code");
				String path = runApp.getAttributeValue("Path");
				String param = runApp.getAttributeValue("Parameter"); 
				String workdir = runApp.getAttributeValue("WorkDir");
				runApp(code, path, param, workdir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void moveHorizonScroll(int direction, int pos) {
		try {
			RdpPacket_Localised buffer = new RdpPacket_Localised(18);
			// 16 is 8 header bytes plus 4 for direction and 4 for pos. The buffer is allocated
			// with 18 bytes.
			buffer.setLittleEndian32(8 + 4 + 4);
			buffer.setLittleEndian32(TS_MOBILE_REQ_HSCROLL);
			buffer.setLittleEndian32(direction);
			buffer.setLittleEndian32(pos);
			buffer.markEnd();
			send_packet(buffer);
			Log.d("RDP TP Android channel", "[TPA] moveScroll : direction = " + direction);
			Log.d("RDP TP Android channel", "[TPA] moveScroll : pos = " + pos);
		} catch (Exception e) {
			// Unlike the other senders, this prints the stack trace only when Log.LEVEL is at or
			// below Android's DEBUG level.
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
	}
}
