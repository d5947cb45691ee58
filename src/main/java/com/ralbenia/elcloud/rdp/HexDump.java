/*
 * Writes byte data to the log as hex dump lines, either from an array or from an
 * RdpPacket_Localised copied out while Options.debug_hexdump is set.
 */
package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.common.Log;

/**
 * Hexdump for raw RDP data
 */
public class HexDump
{
	public static void encode(byte[] data, String msg)
	{
		String line;
		int offset = 0;
		
		Log.d("RDP packet dump", msg);
		while(offset < data.length)
		{
			// The offset is left-padded to eight hex digits; for example, offset 32 gives "20" and
			// becomes "00000020". An offset needing more than eight digits stops the dump.
			line = Integer.toHexString(offset);
			switch(line.length())
			{
			case 1:
				line = "0000000".concat(line);
				break;
			case 2:
				line = "000000".concat(line);
				break;
			case 3:
				line = "00000".concat(line);
				break;
			case 4:
				line = "0000".concat(line);
				break;
			case 5:
				line = "000".concat(line);
				break;
			case 6:
				line = "00".concat(line);
				break;
			case 7:
				line = "0".concat(line);
				break;
			case 8:
				break;
			default:
				return;
			}
			line = line.concat(": ");

			// Each line holds up to 16 bytes, so line offsets run 0, 16, 32 and so on, and the
			// last line may be shorter.
			for(int alen = 0; alen < 16 && (offset < data.length); alen++, offset++)
			{
				// Masking with 0xff turns a signed byte such as -1 into 255, giving "ff" instead
				// of "ffffffff".
				String b = Integer.toHexString(data[offset]&0xff);
				switch(b.length())
				{
				case 1:
					b = "0".concat(b);
					break;
				case 2:
					break;
				default:
					Log.d("RDP packet dump", line);
					return;
				}
				line = line.concat(b).concat(" ");
			}
			Log.d("RDP packet dump", line);
		}
	}

	public static void printBuffer(RdpPacket_Localised rp, String msg){
		if(Options.debug_hexdump){
			byte[] buffer = new byte[rp.getBufferSize()];
			rp.copyToByteArray(buffer, 0, 0, buffer.length);
	
			HexDump.encode(buffer, msg);
		}
	}

	public static void printBufferByPosition(RdpPacket_Localised rp, int pos, String msg){
		if(Options.debug_hexdump){
			// Only the bytes before the packet's current position are dumped; pos is used only to
			// label the message.
			byte[] buffer = new byte[rp.getPosition()];
			rp.copyToByteArray(buffer, 0, 0, buffer.length);
	
			HexDump.encode(buffer, msg + "[position : " + pos + "]");
		}
	}
}
