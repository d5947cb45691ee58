package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.rdp.rdp5.VChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * T.125 MCS over the transport: the connect exchange carrying the GCC conference data, the user
 * and channel joins, and the send-data requests and indications.
 */
public class MCS {
	public static final int MCS_GLOBAL_CHANNEL = 1003;
	static final int MCS_USERCHANNEL_BASE = 1001;
	static final int CONNECT_INITIAL = 0x7f65;
	static final int CONNECT_RESPONSE = 0x7f66;
	static final int EDRQ = 1;   // erect domain request
	static final int DPUM = 8;   // disconnect provider ultimatum
	static final int AURQ = 10;  // attach user request
	static final int AUCF = 11;  // attach user confirm
	static final int CJRQ = 14;  // channel join request
	static final int CJCF = 15;  // channel join confirm
	static final int SDRQ = 25;  // send data request
	static final int SDIN = 26;  // send data indication

	private final ISO iso;
	private final Secure secure;
	private int mcsUserID;
	/** Channel id of the last packet received. */
	public int lastChannel;

	public MCS(ISO iso, Secure secure) {
		this.iso = iso;
		this.secure = secure;
	}

	public int getUserID() {
		return mcsUserID;
	}

	/** The whole MCS connection: connect initial/response, erect domain, attach user, joins. */
	public void connect(InetAddress host, int port, String cookie, List<VChannel> channels)
			throws IOException, RdesktopException {
		iso.connect(host, port, cookie);
		sendConnectInitial(channels);
		receiveConnectResponse(channels);

		RdpPacket_Localised p = iso.init(5);
		p.set8(EDRQ << 2);
		p.setBigEndian16(1);   // subHeight
		p.setBigEndian16(1);   // subInterval
		p.markEnd();
		iso.send(p);

		p = iso.init(1);
		p.set8(AURQ << 2);
		p.markEnd();
		iso.send(p);
		RdpPacket_Localised r = iso.receive();
		int opcode = r.get8();
		if ((opcode >> 2) != AUCF)
			throw new RdesktopException("Expected MCS attach user confirm");
		if (r.get8() != 0)
			throw new RdesktopException("The server refused to attach the user");
		if ((opcode & 2) != 0)
			mcsUserID = r.getBigEndian16();

		join(mcsUserID + MCS_USERCHANNEL_BASE);
		join(MCS_GLOBAL_CHANNEL);
		for (VChannel c : channels)
			join(c.mcs_id());
	}

	private void join(int channel) throws IOException, RdesktopException {
		RdpPacket_Localised p = iso.init(5);
		p.set8(CJRQ << 2);
		p.setBigEndian16(mcsUserID);
		p.setBigEndian16(channel);
		p.markEnd();
		iso.send(p);
		RdpPacket_Localised r = iso.receive();
		if ((r.get8() >> 2) != CJCF)
			throw new RdesktopException("Expected MCS channel join confirm");
		if (r.get8() != 0)
			throw new RdesktopException("The server refused to join channel " + channel);
	}

	private void sendConnectInitial(List<VChannel> channels) throws IOException {
		RdpPacket_Localised data = new RdpPacket_Localised(512);
		int gccStart;
		// GCC Conference Create Request (T.124), PER encoded
		data.set8(0); data.set8(5); data.set8(0); data.set8(0x14); data.set8(0x7c); data.set8(0); data.set8(1);
		int lengthAt = data.getPosition();
		data.incrementPosition(2);
		gccStart = data.getPosition();
		data.set8(0); data.set8(8); data.set8(0); data.set8(0x10); data.set8(0); data.set8(1);
		data.set8(0xc0); data.set8(0); data.out_uint8p("Duca", 4);
		int udLengthAt = data.getPosition();
		data.incrementPosition(2);
		int udStart = data.getPosition();
		writeClientCore(data);
		data.setLittleEndian16(0xC002);      // CS_SECURITY
		data.setLittleEndian16(12);
		data.setLittleEndian32(Options.encryption ? 0x3 : 0);  // 40 and 128 bit
		data.setLittleEndian32(0);
		data.setLittleEndian16(0xC003);      // CS_NET
		data.setLittleEndian16(8 + 12 * channels.size());
		data.setLittleEndian32(channels.size());
		for (VChannel c : channels) {
			data.out_uint8p(c.name(), 8);
			data.setLittleEndian32(c.flags());
		}
		int end = data.getPosition();
		data.setPosition(lengthAt);
		data.setBigEndian16(0x8000 | (end - gccStart));
		data.setPosition(udLengthAt);
		data.setBigEndian16(0x8000 | (end - udStart));
		data.setPosition(end);
		data.markEnd();

		int userDataLength = data.getEnd();
		RdpPacket_Localised p = iso.init(userDataLength + 128);
		int start = p.getPosition();
		berHeader(p, CONNECT_INITIAL, 0);           // length patched below
		int bodyStart = p.getPosition();
		berOctets(p, new byte[] { 1 });             // calling domain selector
		berOctets(p, new byte[] { 1 });             // called domain selector
		p.set8(1); p.set8(1); p.set8(0xff);         // upward flag BOOLEAN TRUE
		domainParams(p, 34, 2, 0, 0xffff);
		domainParams(p, 1, 1, 1, 0x420);
		domainParams(p, 0xffff, 0xfc17, 0xffff, 0xffff);
		p.set8(4);
		berLength(p, userDataLength);
		p.copyFromPacket(data, 0, p.getPosition(), userDataLength);
		p.incrementPosition(userDataLength);
		int end2 = p.getPosition();
		// rewrite the outer header with the real length (3-byte length form keeps the size)
		p.setPosition(start);
		berHeader(p, CONNECT_INITIAL, end2 - bodyStart);
		p.setPosition(end2);
		p.markEnd();
		iso.send(p);
	}

	private void writeClientCore(RdpPacket_Localised d) {
		d.setLittleEndian16(0xC001);
		d.setLittleEndian16(216);
		d.setLittleEndian32(0x00080004);     // RDP 5 and later
		d.setLittleEndian16(Options.width);
		d.setLittleEndian16(Options.height);
		d.setLittleEndian16(0xCA01);         // 8 bpp; the high colour depth below counts
		d.setLittleEndian16(0xAA03);         // SAS sequence
		d.setLittleEndian32(Options.keylayout);
		d.setLittleEndian32(2600);           // client build
		String name = Options.clientName.length() > 15 ? Options.clientName.substring(0, 15) : Options.clientName;
		byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
		d.copyFromByteArray(n, 0, d.getPosition(), n.length);
		d.incrementPosition(32);
		d.setLittleEndian32(4);              // keyboard type: IBM enhanced
		d.setLittleEndian32(0);
		d.setLittleEndian32(12);             // function keys
		d.incrementPosition(64);             // IME file name
		d.setLittleEndian16(0xCA01);
		d.setLittleEndian16(1);              // client product id
		d.setLittleEndian32(0);              // serial number
		d.setLittleEndian16(Options.server_bpp);
		d.setLittleEndian16(0x0007);         // 24, 16 and 15 bpp supported
		d.setLittleEndian16(0x0001);         // supports the error info PDU
		d.incrementPosition(64);             // dig product id
		d.set8(0);                           // connection type
		d.set8(0);
		d.setLittleEndian32(0);              // selected protocol: standard RDP security
	}

	private void receiveConnectResponse(List<VChannel> channels) throws IOException, RdesktopException {
		RdpPacket_Localised r = iso.receive();
		if (((r.get8() << 8) | r.get8()) != CONNECT_RESPONSE)
			throw new RdesktopException("Expected MCS connect response");
		berLength(r);
		r.incrementPosition(1);                     // ENUMERATED
		berLength(r);
		int result = r.get8();
		if (result != 0)
			throw new RdesktopException("MCS connect failed: result " + result);
		r.incrementPosition(1);                     // called connect id
		r.incrementPosition(berLength(r));
		r.incrementPosition(1);                     // domain parameters
		r.incrementPosition(berLength(r));
		r.incrementPosition(1);                     // user data
		berLength(r);
		// GCC Conference Create Response: skip to the H.221 key "McDn", then the PER length
		while (r.getPosition() + 4 <= r.getEnd()) {
			if (r.bb[r.getPosition()] == 'M' && r.bb[r.getPosition() + 1] == 'c'
					&& r.bb[r.getPosition() + 2] == 'D' && r.bb[r.getPosition() + 3] == 'n')
				break;
			r.incrementPosition(1);
		}
		r.incrementPosition(4);
		int len = r.get8();
		if ((len & 0x80) != 0)
			len = ((len & 0x7f) << 8) | r.get8();
		int end = Math.min(r.getPosition() + len, r.getEnd());
		while (r.getPosition() + 4 <= end) {
			int type = r.getLittleEndian16();
			int length = r.getLittleEndian16();
			int next = r.getPosition() - 4 + length;
			if (length < 4)
				break;
			switch (type) {
			case 0x0C02:                            // SC_SECURITY
				secure.processSecurityData(r);
				break;
			case 0x0C03:                            // SC_NET
				r.getLittleEndian16();              // I/O channel
				int count = r.getLittleEndian16();
				for (int i = 0; i < count && i < channels.size(); i++)
					channels.get(i).set_mcs_id(r.getLittleEndian16());
				break;
			}
			r.setPosition(next);
		}
	}

	/** A packet for send(), positioned after the MCS header. */
	public RdpPacket_Localised init(int length) {
		RdpPacket_Localised p = iso.init(length + 8);
		p.setHeader(RdpPacket.MCS_HEADER);
		p.incrementPosition(8);
		p.setStart(p.getPosition());
		return p;
	}

	/** Sends a send-data request on the channel. */
	public void send_to_channel(RdpPacket_Localised p, int channel) throws IOException {
		p.setPosition(p.getHeader(RdpPacket.MCS_HEADER));
		int length = p.getEnd() - p.getHeader(RdpPacket.MCS_HEADER) - 8;
		p.set8(SDRQ << 2);
		p.setBigEndian16(mcsUserID);
		p.setBigEndian16(channel);
		p.set8(0x70);                               // high priority, whole segment
		p.setBigEndian16(0x8000 | length);          // the two-byte form keeps the header at 8 bytes
		iso.send(p);
	}

	public void send(RdpPacket_Localised p) throws IOException {
		send_to_channel(p, MCS_GLOBAL_CHANNEL);
	}

	/**
	 * The next data indication, positioned at its data, with lastChannel set; a fast-path frame
	 * (isFastPath() tells) is returned as ISO gives it.
	 */
	public RdpPacket_Localised receive() throws IOException, RdesktopException {
		RdpPacket_Localised r = iso.receive();
		if (iso.fastPathHeader >= 0)
			return r;
		int opcode = r.get8() >> 2;
		if (opcode == DPUM)
			throw new EndOfSession("The server ended the connection");
		if (opcode != SDIN)
			throw new RdesktopException("Expected MCS data, got " + opcode);
		r.incrementPosition(2);                     // initiator
		lastChannel = r.getBigEndian16();
		r.incrementPosition(1);                     // flags
		int length = r.get8();
		if ((length & 0x80) != 0)
			r.incrementPosition(1);
		return r;
	}

	public boolean isFastPath() {
		return iso.fastPathHeader >= 0;
	}

	public int fastPathHeader() {
		return iso.fastPathHeader;
	}

	public void disconnect() {
		iso.disconnect();
	}

	/** The server's disconnect ultimatum: the session has ended. */
	public static class EndOfSession extends RdesktopException {
		private static final long serialVersionUID = 1L;

		public EndOfSession(String s) {
			super(s);
		}
	}

	private static void berHeader(RdpPacket p, int tag, int length) {
		p.set8(tag >> 8);
		p.set8(tag);
		p.set8(0x82);
		p.setBigEndian16(length);
	}

	private static void berLength(RdpPacket p, int length) {
		if (length > 0x7f) {
			p.set8(0x82);
			p.setBigEndian16(length);
		} else
			p.set8(length);
	}

	private static int berLength(RdpPacket p) {
		int len = p.get8();
		if ((len & 0x80) != 0) {
			int n = len & 0x7f;
			len = 0;
			while (n-- > 0)
				len = (len << 8) | p.get8();
		}
		return len;
	}

	private static void berOctets(RdpPacket p, byte[] b) {
		p.set8(4);
		berLength(p, b.length);
		for (byte x : b)
			p.set8(x);
	}

	private static void berInteger(RdpPacket p, int value) {
		p.set8(2);
		if (value > 0xff) {
			p.set8(2);
			p.setBigEndian16(value);
		} else {
			p.set8(1);
			p.set8(value);
		}
	}

	private static void domainParams(RdpPacket p, int channels, int users, int tokens, int pdusize) {
		int start = p.getPosition();
		p.set8(0x30);
		p.set8(0);
		berInteger(p, channels);
		berInteger(p, users);
		berInteger(p, tokens);
		berInteger(p, 1);      // priorities
		berInteger(p, 0);      // throughput
		berInteger(p, 1);      // height
		berInteger(p, pdusize);
		berInteger(p, 2);      // protocol version
		int end = p.getPosition();
		p.set8(start + 1, end - start - 2);
	}
}
