/*
 * Abstract base for an RDP virtual channel: subclasses supply the channel name, its option flags
 * and the handler for inbound data, while the base keeps the MCS channel id and frames outgoing
 * data. Callers get a buffer from init, fill it, and pass it to send_packet. send_packet cuts the
 * data into chunks of at most 1600 bytes and sends each one through Common.secure to the stored
 * mcs_id. That id is 0 until set_mcs_id is called. The integer constants are request,
 * notification, response and result codes for subclasses to use.
 */
package com.ralbenia.elcloud.rdp.rdp5;

import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Constants;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.RdpPacket;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;

import java.io.IOException;

/**
 * <p>RDP Virtual Channel.</p>
 */
public abstract class VChannel {

    public final static int SUCCESS = 0;
    public final static int FAILURE = -1;
    public final static int MAX_PATH = 260;
	public final static int PATHSIZE = 512;
	
	public static final String ENCODE_EUC_KR = "EUC-KR";
	public static final String ENCODE_UTF_8 = "UTF-8";
	public static final String ENCODE_ISO_8859_1 = "ISO-8859-1";

	public final static int HSCROLL_RIGHT = 0;
	public final static int HSCROLL_LEFT  = 1;
	
	/**
	 * Mobile request codes run from 951 to 971, notifications use 900 and 901, and responses run
	 * from 1000 to 1018; where a trailing comment is present, it gives the value in hex.
	 */
	public final static int TS_MOBILE_REQ_OPEN_REQUESTPAGE = 967; //0x03C7
	public final static int TS_MOBILE_REQ_ACTIVE_WINDOW = 960; //0x03C0
	public final static int TS_MOBILE_REQ_LOGOUT = 951; //0x03B7
	public final static int TS_MOBILE_REQ_CLOSE_WINDOW = 961; //0x03C1
	public final static int TS_MOBILE_REQ_CLOSE_SPECIFIC_WINDOW = 969; //0x03C9
	public final static int TS_MOBILE_REQ_RUNNING_IE_EXIST = 966; //0x03C6
	public final static int TS_MOBILE_REQ_CURRENT_IE_URL = 962; //0x03C2
	public final static int TS_MOBILE_REQ_RUNNING_APP = 959; //0x03BF
	public final static int TS_MOBILE_REQ_DEL_TEMP = 957; //0x03BD
	public final static int TS_MOBILE_REQ_DEL_COOKIE = 958; //0x03BE
	public final static int TS_MOBILE_REQ_ADD_DISK_MAPPING = 952; //0x3B8
	public final static int TS_MOBILE_REQ_CHECK_VC = 968; //0x03C8
	public final static int TS_MOBILE_REQ_HIDE_LOCAL_KBD = 964; //0x03C4
	public final static int TS_MOBILE_REQ_SHOW_LOCAL_KBD = 963; //0x03C3
	public final static int TS_MOBILE_REQ_KBD_INPUT = 965;	//0x03C5
	public final static int TS_MOBILE_NOTI_LOGON_COMPLETE = 900; //0x0384
	public final static int TS_MOBILE_NOTI_SESSION_ALIVE = 901; //0x0385
	public final static int TS_SESSION_RECONNECTED = 1100;
	public final static int TS_MOBILE_REQ_REMOVE_DISK_MAPPING = 953; //0x3B9
	public final static int TS_MOBILE_REQ_RUN_APP = 954; //0x3BA
	public final static int TS_MOBILE_REQ_RUN_STATION = 955; //0x03BB
	public final static int TS_MOBILE_REQ_RUN_FAVORITE_URL = 956; // 0x03BC
	public final static int TS_MOBILE_REQ_RUNNING_APP_EX = 970; // 0x03CA
	public final static int TS_MOBILE_REQ_HSCROLL = 971; // 0x03CB
	public final static int TS_MOBILE_RES_OPEN_REQUESTPAGE = 1014;
	public final static int TS_MOBILE_RES_ACTIVE_WINDOW = 1009;
	public final static int TS_MOBILE_RES_LOGOUT = 1000;
	public final static int TS_MOBILE_RES_CLOSE_WINDOW = 1010;
	public final static int TS_MOBILE_RES_CLOSE_SPECIFIC_WINDOW = 1016;
	public final static int TS_MOBILE_RES_RUNNING_IE_EXIST = 1013;
	public final static int TS_MOBILE_RES_CURRENT_IE_URL = 1011;
	public final static int TS_MOBILE_RES_RUNNING_APP = 1008;
	public final static int TS_MOBILE_RES_DEL_TEMP = 1006;
	public final static int TS_MOBILE_RES_DEL_COOKIE = 1007;
	public final static int TS_MOBILE_RES_ADD_DISK_MAPPING = 1001;
	public final static int TS_MOBILE_RES_CHECK_VC = 1015;
	public final static int TS_MOBILE_XXX = 1099;
	public final static int TS_MOBILE_RES_REMOVE_DISK_MAPPING = 1002;
	public final static int TS_MOBILE_RES_RUN_APP = 1003;
	public final static int TS_MOBILE_RES_RUN_STATION = 1004;
	public final static int TS_MOBILE_RES_RUN_FAVORITE_URL = 1005;
	public final static int TS_MOBILE_RES_KBD_INPUT = 1012;
	public final static int TS_MOBILE_RES_RUNNING_APP_EX = 1017;
	public final static int TS_MOBILE_RES_HSCROLL = 1018;
	
	/**
	 * Aliases of SUCCESS and FAILURE, so RESULT_OK is 0 and RESULT_FAIL is -1.
	 */
	public final static int RESULT_OK = SUCCESS;
	public final static int RESULT_FAIL = FAILURE;
	
    /**
     * send_packet reads flags() on every chunk and checks the 0x200000 bit.
     */
    public abstract String name();
    public abstract int flags();
    public abstract void process(RdpPacket data)
            throws RdesktopException, IOException, CryptoException;
	public final static int MAX_APP_COUNT = 50;// MAX 파일 개수 설정.
    /**
     * Destination channel for every chunk sent by send_packet.
     */
    private int mcs_id = 0;
    public int mcs_id() {
        return mcs_id;
    }
    public void set_mcs_id(int mcs_id) {
        this.mcs_id = mcs_id;
    }

    /*
     * Initialise a Virtual Channel packet, reserving room for the channel header.
     */
    public RdpPacket_Localised init(int length) throws RdesktopException {
        // Allocates 8 bytes beyond the requested length for the channel header, which holds two
        // 32-bit words; the first argument is 8 when Options.encryption is set, otherwise 0.
        RdpPacket_Localised s = Common.secure.init(Options.encryption ? 8
                : 0, length + 8);
        // Records header index 4 and then moves the write position past the 8 header bytes, so
        // callers write their payload after them.
        s.setHeader(4);
        s.incrementPosition(8);
        return s;
    }

    /*
     * Send Data to MCS, split into chunks of at most 1600 bytes
     */
    public void send_packet(RdpPacket_Localised data) throws RdesktopException,
            IOException, CryptoException {

        // With no secure layer, nothing is sent and no error is raised.
        if(Common.secure != null){

        // Every chunk's header carries this total size, not the chunk's own length.
        int length = data.size();
        int num_packets = length / 1600 + (length - (length / 1600) * 1600);
        int offset = 0;
        int packets_sent = 0;
        // Example: 4000 bytes gives chunks of 1600, 1600 and 800 at offsets 0, 1600 and 3200; a
        // packet of size 0 sends nothing.
        while (offset < length){
           int thisLength = Math.min(1600, length - offset);
           RdpPacket_Localised s;

           // Each chunk gets a fresh buffer of its length plus 8 bytes for the total-length and
           // flag words written next.
           s = Common.secure.init(Constants.encryption ? 8
                : 0, thisLength + 8);

           s.setLittleEndian32(length);
           // 1 = first chunk, 2 = last chunk, 16 = set when the channel has flag 0x200000
           int flags = 0;
           // A single 500-byte chunk is both first and last, so flags is 3; the middle chunk of
           // the 4000-byte example gets 0, plus 16 if the channel flag is set.
           if (offset == 0)
                flags = flags | 1;
            if (offset + thisLength >= length)
                flags = flags | 2;
            if ((flags() & 0x200000) != 0)
                flags = flags | 16;

            s.setLittleEndian32(flags);

           // Copies thisLength bytes of data, starting at offset, to just after the two header
           // words, then advances past them.
           s.copyFromPacket(data, offset, s.getPosition(), thisLength);
           s.incrementPosition(thisLength);

           // Ends the packet after the header and chunk bytes.
           s.markEnd();
           offset += thisLength;

           // Uses the same 8-or-0 choice as the allocation above, read from Constants.encryption.
           if(Common.secure != null)
                Common.secure.send_to_channel(s,
                        Constants.encryption ? 8
                                : 0, this.mcs_id());

            packets_sent++;
        }

        }

    }
}
