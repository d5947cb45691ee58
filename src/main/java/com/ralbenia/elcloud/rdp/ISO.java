package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.common.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The transport: TPKT (RFC 1006) framing with X.224 class 0 over TCP, and the fast-path frames
 * that share the connection with it.
 */
public abstract class ISO {
	private static final String TAG = "RDP ISO";
	/* X.224 TPDU codes */
	static final int CONNECTION_REQUEST = 0xE0;
	static final int CONNECTION_CONFIRM = 0xD0;
	static final int DATA_TRANSFER = 0xF0;
	static final int EOT = 0x80;
	/** TPKT header (4) + X.224 data header (3). */
	static final int HEADER_LENGTH = 7;

	protected Socket rdpsock = null;
	private DataInputStream in = null;
	private OutputStream out = null;
	/** Set by receive(): the last packet came as a fast-path frame; its first byte is kept here. */
	public int fastPathHeader = -1;

	protected ISO() {
	}

	protected abstract void doSocketConnect(InetAddress host, int port) throws IOException;

	/** Connects the socket and makes the X.224 connection, asking for Standard RDP Security. */
	public void connect(InetAddress host, int port, String cookie) throws IOException, RdesktopException {
		doSocketConnect(host, port);
		rdpsock.setTcpNoDelay(true);
		in = new DataInputStream(rdpsock.getInputStream());
		out = rdpsock.getOutputStream();

		String c = "Cookie: mstshash=" + cookie + "\r\n";
		int length = 4 + 7 + c.length() + 8;
		RdpPacket_Localised p = new RdpPacket_Localised(length);
		p.set8(3); p.set8(0); p.setBigEndian16(length);
		p.set8(length - 5);             // length indicator
		p.set8(CONNECTION_REQUEST);
		p.setBigEndian16(0);            // dst ref
		p.setBigEndian16(0);            // src ref
		p.set8(0);                      // class 0
		p.out_uint8p(c, c.length());
		p.set8(1); p.set8(0);           // RDP_NEG_REQ, flags
		p.setLittleEndian16(8);
		p.setLittleEndian32(0);         // PROTOCOL_RDP
		p.markEnd();
		sendRaw(p);

		RdpPacket_Localised r = readTpkt();
		r.incrementPosition(1);        // length indicator
		if (r.get8() != CONNECTION_CONFIRM)
			throw new RdesktopException("Expected X.224 connection confirm");
		r.incrementPosition(5);
		if (r.getPosition() + 8 <= r.getEnd() && r.get8() == 3) {  // RDP_NEG_FAILURE
			r.incrementPosition(3);
			throw new RdesktopException("The server refused Standard RDP Security (code " + r.getLittleEndian32() + ")");
		}
	}

	/** A packet with room for the transport headers, positioned after them. */
	public RdpPacket_Localised init(int length) {
		RdpPacket_Localised p = new RdpPacket_Localised(length + HEADER_LENGTH);
		p.incrementPosition(HEADER_LENGTH);
		p.setStart(HEADER_LENGTH);
		return p;
	}

	/** Writes the TPKT and X.224 data headers in front of the packet and sends it. */
	public void send(RdpPacket_Localised p) throws IOException {
		int length = p.getEnd();
		p.setPosition(0);
		p.set8(3); p.set8(0); p.setBigEndian16(length);
		p.set8(2); p.set8(DATA_TRANSFER); p.set8(EOT);
		sendRaw(p);
	}

	void sendRaw(RdpPacket_Localised p) throws IOException {
		if (out == null)
			return;
		synchronized (out) {
			out.write(p.bb, 0, p.getEnd());
			out.flush();
		}
	}

	/**
	 * The next packet: for a slow-path one positioned after the X.224 header (fastPathHeader -1),
	 * for a fast-path one after its length (fastPathHeader = its first byte).
	 */
	public RdpPacket_Localised receive() throws IOException, RdesktopException {
		int first = in.readUnsignedByte();
		if (first == 3) {
			fastPathHeader = -1;
			in.readUnsignedByte();
			int length = in.readUnsignedShort();
			RdpPacket_Localised p = readBody(length - 4);
			p.incrementPosition(1);
			if (p.get8() != DATA_TRANSFER)
				throw new RdesktopException("Expected X.224 data");
			p.incrementPosition(1);
			return p;
		}
		fastPathHeader = first;
		int length = in.readUnsignedByte();
		int header = 2;
		if ((length & 0x80) != 0) {
			length = ((length & 0x7f) << 8) | in.readUnsignedByte();
			header = 3;
		}
		return readBody(length - header);
	}

	private RdpPacket_Localised readTpkt() throws IOException, RdesktopException {
		if (in.readUnsignedByte() != 3)
			throw new RdesktopException("Bad TPKT header");
		in.readUnsignedByte();
		return readBody(in.readUnsignedShort() - 4);
	}

	private RdpPacket_Localised readBody(int length) throws IOException {
		byte[] b = new byte[Math.max(0, length)];
		in.readFully(b);
		return new RdpPacket_Localised(b, b.length);
	}

	public void disconnect() {
		try {
			if (rdpsock != null)
				rdpsock.close();
		} catch (IOException e) {
			Log.d(TAG, "close: " + e.getMessage());
		}
		rdpsock = null;
	}
}
