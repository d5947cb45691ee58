/*
 * Drives one RDP session over the Secure layer: connect opens the lower layers, works out the user
 * channel and sends the logon info, and mainLoop then receives packets and splits each slow-path
 * one into share control PDUs. A demand-active PDU stores the share id and colour depth, then is
 * answered with confirm-active and the synchronize, control, input and font-list data PDUs, each
 * built by initData and finished by sendData. Data PDUs carry updates (orders to Orders, bitmaps
 * and palettes to the surface, which is then repainted) and error info. The connected flag is
 * shared by mainLoop, sendInput and disconnect; clearing it ends the loop before its next receive.
 */
package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;
import com.ralbenia.elcloud.rdp.rdp5.VChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The RDP layer: logon info, the capability exchange, the slow-path PDUs and their updates
 * (bitmaps, palettes, orders), input, and the disconnect and error paths.
 */
public class Rdp {
	private static final String TAG = "RDP";
	/* share control PDU types */
	static final int PDUTYPE_DEMANDACTIVEPDU = 1;
	static final int PDUTYPE_CONFIRMACTIVEPDU = 3;
	static final int PDUTYPE_DEACTIVATEALLPDU = 6;
	static final int PDUTYPE_DATAPDU = 7;
	/* data PDU types */
	static final int PDUTYPE2_UPDATE = 2;
	static final int PDUTYPE2_CONTROL = 20;
	static final int PDUTYPE2_POINTER = 27;
	static final int PDUTYPE2_INPUT = 28;
	static final int PDUTYPE2_SYNCHRONIZE = 31;
	static final int PDUTYPE2_SAVE_SESSION_INFO = 38;
	static final int PDUTYPE2_FONTLIST = 39;
	static final int PDUTYPE2_SET_ERROR_INFO_PDU = 47;
	/* update types */
	static final int UPDATETYPE_ORDERS = 0;
	static final int UPDATETYPE_BITMAP = 1;
	static final int UPDATETYPE_PALETTE = 2;
	/* info flags */
	static final int INFO_MOUSE = 0x1, INFO_DISABLECTRLALTDEL = 0x2, INFO_AUTOLOGON = 0x8, INFO_UNICODE = 0x10,
			INFO_MAXIMIZESHELL = 0x20, INFO_LOGONNOTIFY = 0x40, INFO_ENABLEWINDOWSKEY = 0x100;
	/** The orders this client draws, by TS_NEG_*_INDEX. */
	static final int[] ORDERS_DRAWN = Orders.SUPPORTED;

	protected Secure secure;
	protected final SessionView surface;
	/**
	 * The same Cache is handed to Orders in the constructor, so both use one set of cached
	 * entries.
	 */
	protected final Cache cache = new Cache();
	protected final Orders orders;
	protected final List<VChannel> channels = new ArrayList<VChannel>();
	/**
	 * Set by each demand-active PDU and written into every confirm-active and data PDU sent after
	 * it.
	 */
	private int shareId;
	/**
	 * The MCS user id plus MCS_USERCHANNEL_BASE; it goes out as the source of each outgoing PDU.
	 */
	private int userChannel;
	/** The last error info the server gave, 0 when none. */
	public int errorInfo = 0;
	/**
	 * Read by mainLoop and sendInput and cleared by disconnect; volatile so a change made on one
	 * thread is seen on the others.
	 */
	private volatile boolean connected = false;

	public Rdp(SessionView surface) {
		this.surface = surface;
		this.orders = new Orders(surface, cache);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Connects all layers and sends the logon info. */
	public void connect(InetAddress server, int port) throws IOException, RdesktopException, CryptoException {
		secure = new Secure(new ISO_Localised());
		Common.secure = secure;
		secure.connect(server, port, channels);
		connected = true;
		// The user id is known only after the MCS layer has attached, so this must come after
		// secure.connect and before any PDU is sent.
		userChannel = secure.getMcs().getUserID() + MCS.MCS_USERCHANNEL_BASE;
		sendLogonInfo();
	}

	/**
	 * A null string becomes empty, so an unset option goes out as a zero-length field.
	 */
	private static byte[] unicode(String s) {
		return (s == null ? "" : s).getBytes(StandardCharsets.UTF_16LE);
	}

	private void sendLogonInfo() throws RdesktopException, IOException, CryptoException {
		int flags = INFO_MOUSE | INFO_DISABLECTRLALTDEL | INFO_UNICODE | INFO_MAXIMIZESHELL
				| INFO_LOGONNOTIFY | INFO_ENABLEWINDOWSKEY;
		// Automatic logon is asked for only when both username and password are non-empty.
		if (Options.username.length() > 0 && Options.password.length() > 0)
			flags |= INFO_AUTOLOGON;
		byte[] domain = unicode(Options.domain), user = unicode(Options.username),
				password = unicode(Options.password), shell = unicode(Options.command),
				dir = unicode(""), address = unicode("127.0.0.1"),
				clientDir = unicode("C:\\WINDOWS\\System32\\mstscax.dll");
		// 18 covers code page, flags and the five 16-bit lengths; 10 is the five 2-byte string
		// terminators; then address family and length 4, address and terminator, client dir
		// length, string and terminator, time zone 172, session id and performance flags 8, cookie
		// length 2. With all five strings empty this gives 300 bytes.
		int length = 18 + domain.length + user.length + password.length + shell.length + dir.length + 10
				+ 4 + address.length + 2 + 2 + clientDir.length + 2 + 172 + 8 + 2;
		RdpPacket_Localised p = secure.init(Secure.SEC_INFO_PKT | Secure.SEC_ENCRYPT, length);
		p.setLittleEndian32(0);                     // code page
		p.setLittleEndian32(flags);
		p.setLittleEndian16(domain.length);
		p.setLittleEndian16(user.length);
		p.setLittleEndian16(password.length);
		p.setLittleEndian16(shell.length);
		p.setLittleEndian16(dir.length);
		// The lengths written above exclude terminators, so 2 bytes are skipped after each string
		// for its terminator.
		for (byte[] b : new byte[][] { domain, user, password, shell, dir }) {
			p.putBytes(b);
			p.incrementPosition(2);
		}
		p.setLittleEndian16(2);                     // AF_INET
		// Unlike the five lengths above, this length and the client dir length include the 2-byte
		// terminator.
		p.setLittleEndian16(address.length + 2);
		p.putBytes(address);
		p.incrementPosition(2);
		p.setLittleEndian16(clientDir.length + 2);
		p.putBytes(clientDir);
		p.incrementPosition(2);
		p.incrementPosition(172);                   // time zone
		p.setLittleEndian32(0);                     // session id
		p.setLittleEndian32(0);                     // performance flags
		p.setLittleEndian16(0);                     // no auto-reconnect cookie
		p.markEnd();
		secure.send(p, Secure.SEC_INFO_PKT | Secure.SEC_ENCRYPT);
	}

	/** Receives and handles PDUs until the session ends. */
	public void mainLoop() throws IOException, RdesktopException, CryptoException {
		while (connected) {
			RdpPacket_Localised p = secure.receive();
			// A fast-path packet is handed whole to processFastPath; a slow-path packet may hold
			// several share control PDUs back to back.
			if (secure.getMcs().isFastPath()) {
				processFastPath(p);
				continue;
			}
			while (p.getPosition() < p.getEnd()) {
				int next = processPdu(p);
				// A PDU whose declared length does not move past what was already read, such as
				// length 0 giving next equal to its start, would repeat forever, so the rest of
				// the packet is dropped.
				if (next <= p.getPosition())
					break;
				p.setPosition(next);
			}
		}
	}

	/** Fast-path output; Rdp5 handles it. */
	protected void processFastPath(RdpPacket_Localised p) throws RdesktopException {
	}

	/** One PDU of a share control stream; returns where the next one begins. */
	private int processPdu(RdpPacket_Localised p) throws IOException, RdesktopException, CryptoException {
		int start = p.getPosition();
		int length = p.getLittleEndian16();
		// A length of 0x8000 marks a flow control PDU, which is taken as 8 bytes and passed over
		// without reading a type.
		if (length == 0x8000)                       // flow control PDU
			return start + 8;
		// Only the low four bits hold the PDU type; the version bits, 0x10 in the PDUs this class
		// sends, are dropped.
		int type = p.getLittleEndian16() & 0xf;
		p.getLittleEndian16();                      // source
		// The next offset comes from the declared length, so a handler that reads fewer bytes than
		// the PDU holds still leaves the next PDU at the right place.
		int next = start + length;
		switch (type) {
		case PDUTYPE_DEMANDACTIVEPDU:
			processDemandActive(p);
			break;
		case PDUTYPE_DEACTIVATEALLPDU:
			break;
		case PDUTYPE_DATAPDU:
			processData(p);
			break;
		default:
			Log.d(TAG, "PDU type " + type);
		}
		return next;
	}

	private void processDemandActive(RdpPacket_Localised p) throws IOException, RdesktopException, CryptoException {
		shareId = p.getLittleEndian32();
		// The source descriptor length, then the combined capabilities length, which is not needed
		// because each capability carries its own length.
		int sourceLength = p.getLittleEndian16();
		p.getLittleEndian16();
		p.incrementPosition(sourceLength);
		int count = p.getLittleEndian16();
		p.incrementPosition(2);
		for (int i = 0; i < count; i++) {
			int capStart = p.getPosition();
			int capType = p.getLittleEndian16();
			int capLength = p.getLittleEndian16();
			// Only the bitmap capability is read; a depth other than 8, 15, 16 or 24 leaves
			// Options.server_bpp as it was.
			if (capType == 2) {                     // bitmap: the session's colour depth
				int bpp = p.getLittleEndian16();
				if (bpp == 8 || bpp == 15 || bpp == 16 || bpp == 24)
					Options.server_bpp = bpp;
			}
			// Each capability is stepped over by its own length, so unread fields and unknown
			// types are skipped.
			p.setPosition(capStart + capLength);
		}
		// Bytes per pixel rounds up: 15 bpp gives 22 / 8 = 2, 24 bpp gives 3, 8 bpp gives 1.
		Options.Bpp = (Options.server_bpp + 7) / 8;
		// Bpp must be set first because the bitmap cache sizes in the confirm-active depend on it;
		// the data PDUs then follow in this order.
		sendConfirmActive();
		sendSynchronize();
		sendControl(4);                             // cooperate
		sendControl(1);                             // request control
		sendInput(0, 0, 0, 0, 0);                   // synchronize: no toggle keys on
		sendFontList();
		surface.resetClip();
	}

	/**
	 * Reserves the 18-byte share data header and records its start as RDP_HEADER, so sendData can
	 * fill it once the body length is known.
	 */
	private RdpPacket_Localised initData(int length) throws RdesktopException {
		RdpPacket_Localised p = secure.init(Secure.SEC_ENCRYPT, length + 18);
		p.setHeader(RdpPacket.RDP_HEADER);
		p.incrementPosition(18);
		return p;
	}

	private void sendData(RdpPacket_Localised p, int type) throws RdesktopException, IOException, CryptoException {
		p.markEnd();
		// The header holds the 6-byte share control header (length, data PDU type with version
		// 0x10, user channel), then share id, pad, stream, uncompressed length, data type and
		// compression fields. A 16-byte input body gives length 34 and uncompressed length 20.
		int start = p.getHeader(RdpPacket.RDP_HEADER);
		int length = p.getEnd() - start;
		p.setPosition(start);
		p.setLittleEndian16(length);
		p.setLittleEndian16(PDUTYPE_DATAPDU | 0x10);
		p.setLittleEndian16(userChannel);
		p.setLittleEndian32(shareId);
		p.set8(0);
		p.set8(1);                                  // stream low
		p.setLittleEndian16(length - 14);
		p.set8(type);
		p.set8(0);
		p.setLittleEndian16(0);
		// Puts the position back at the end mark after the header has been filled in.
		p.setPosition(p.getEnd());
		secure.send(p, Secure.SEC_ENCRYPT);
	}

	private void sendSynchronize() throws RdesktopException, IOException, CryptoException {
		RdpPacket_Localised p = initData(4);
		p.setLittleEndian16(1);
		p.setLittleEndian16(MCS.MCS_GLOBAL_CHANNEL);
		sendData(p, PDUTYPE2_SYNCHRONIZE);
	}

	private void sendControl(int action) throws RdesktopException, IOException, CryptoException {
		RdpPacket_Localised p = initData(8);
		p.setLittleEndian16(action);
		p.setLittleEndian16(0);
		p.setLittleEndian32(0);
		sendData(p, PDUTYPE2_CONTROL);
	}

	private void sendFontList() throws RdesktopException, IOException, CryptoException {
		RdpPacket_Localised p = initData(8);
		p.setLittleEndian16(0);
		p.setLittleEndian16(0);
		p.setLittleEndian16(3);                     // first and last
		p.setLittleEndian16(0x32);
		sendData(p, PDUTYPE2_FONTLIST);
	}

	private void sendConfirmActive() throws RdesktopException, IOException, CryptoException {
		// Capabilities are built in a separate buffer first because their total length and count
		// go before them in the PDU; each block starts with its type and length, and n counts the
		// blocks.
		RdpPacket_Localised caps = new RdpPacket_Localised(1024);
		int n = 0;
		// general
		caps.setLittleEndian16(1); caps.setLittleEndian16(24);
		caps.setLittleEndian16(1); caps.setLittleEndian16(3);
		caps.setLittleEndian16(0x200); caps.setLittleEndian16(0); caps.setLittleEndian16(0);
		caps.setLittleEndian16(0x0001 | 0x0004 | 0x0400);  // fast-path output, long credentials, no bitmap header
		caps.setLittleEndian16(0); caps.setLittleEndian16(0); caps.setLittleEndian16(0);
		caps.set8(0); caps.set8(0); n++;
		// bitmap
		caps.setLittleEndian16(2); caps.setLittleEndian16(28);
		// Echoes the depth taken from the demand-active PDU, and the desktop size from the run
		// parameters below.
		caps.setLittleEndian16(Options.server_bpp);
		caps.setLittleEndian16(1); caps.setLittleEndian16(1); caps.setLittleEndian16(1);
		caps.setLittleEndian16(Options.width); caps.setLittleEndian16(Options.height);
		caps.setLittleEndian16(0); caps.setLittleEndian16(0);
		caps.setLittleEndian16(1);                  // bitmap compression
		caps.set8(0); caps.set8(0);
		caps.setLittleEndian16(1); caps.setLittleEndian16(0); n++;
		// order
		caps.setLittleEndian16(3); caps.setLittleEndian16(88);
		caps.incrementPosition(20);
		caps.setLittleEndian16(1); caps.setLittleEndian16(20); caps.setLittleEndian16(0);
		caps.setLittleEndian16(1); caps.setLittleEndian16(0);
		caps.setLittleEndian16(0x2 | 0x8 | 0x20);   // negotiate, zero bounds deltas, colour index
		// The order support array is 32 bytes, one per order index; set8 with an absolute offset
		// marks each drawn order without moving the position, which then jumps past all 32.
		int orderAt = caps.getPosition();
		for (int index : ORDERS_DRAWN)
			caps.set8(orderAt + index, 1);
		caps.incrementPosition(32);
		caps.setLittleEndian16(0x06a1); caps.setLittleEndian16(0); caps.setLittleEndian32(0);
		caps.setLittleEndian32(Orders.DESKTOP_SAVE_SIZE);
		caps.setLittleEndian32(0); caps.setLittleEndian16(0); caps.setLittleEndian16(0); n++;
		// bitmap cache
		caps.setLittleEndian16(4); caps.setLittleEndian16(40);
		caps.incrementPosition(24);
		// Cell sizes scale with Bpp: at 16 bpp (Bpp 2) the three caches get 600 cells of 512
		// bytes, 300 of 2048 and 262 of 8192.
		caps.setLittleEndian16(600); caps.setLittleEndian16(256 * Options.Bpp);
		caps.setLittleEndian16(300); caps.setLittleEndian16(1024 * Options.Bpp);
		caps.setLittleEndian16(262); caps.setLittleEndian16(4096 * Options.Bpp); n++;
		// colour cache
		caps.setLittleEndian16(10); caps.setLittleEndian16(8);
		caps.setLittleEndian16(6); caps.setLittleEndian16(0); n++;
		// activation
		caps.setLittleEndian16(7); caps.setLittleEndian16(12);
		caps.incrementPosition(8); n++;
		// control
		caps.setLittleEndian16(5); caps.setLittleEndian16(12);
		caps.setLittleEndian16(0); caps.setLittleEndian16(0); caps.setLittleEndian16(2); caps.setLittleEndian16(2); n++;
		// pointer
		caps.setLittleEndian16(8); caps.setLittleEndian16(10);
		caps.setLittleEndian16(1); caps.setLittleEndian16(20); caps.setLittleEndian16(20); n++;
		// share
		caps.setLittleEndian16(9); caps.setLittleEndian16(8);
		caps.setLittleEndian32(0); n++;
		// input: scancodes, unicode
		caps.setLittleEndian16(13); caps.setLittleEndian16(88);
		caps.setLittleEndian16(0x0001 | 0x0010); caps.setLittleEndian16(0);
		caps.setLittleEndian32(Options.keylayout); caps.setLittleEndian32(4); caps.setLittleEndian32(0);
		caps.setLittleEndian32(12); caps.incrementPosition(64); n++;
		// font
		caps.setLittleEndian16(14); caps.setLittleEndian16(8);
		caps.setLittleEndian16(1); caps.setLittleEndian16(0); n++;
		// brush: 8x8 colour brushes
		caps.setLittleEndian16(15); caps.setLittleEndian16(8);
		caps.setLittleEndian32(1); n++;
		// glyph cache
		caps.setLittleEndian16(16); caps.setLittleEndian16(52);
		// Ten glyph caches given as entries and cell size, followed by the fragment cache.
		int[][] glyphCaches = { { 254, 4 }, { 254, 4 }, { 254, 8 }, { 254, 8 }, { 254, 16 }, { 254, 32 },
				{ 254, 64 }, { 254, 128 }, { 254, 256 }, { 64, 2048 } };
		for (int[] g : glyphCaches) {
			caps.setLittleEndian16(g[0]);
			caps.setLittleEndian16(g[1]);
		}
		caps.setLittleEndian16(256); caps.setLittleEndian16(256);
		caps.setLittleEndian16(Orders.GLYPH_SUPPORT); caps.setLittleEndian16(0); n++;
		caps.markEnd();

		byte[] source = "MSTSC\0".getBytes(StandardCharsets.US_ASCII);
		// capsLength adds 4 for the block count and pad written before the blocks.
		int capsLength = caps.getEnd() + 4;
		// Share control header 6, share id 4, then three 16-bit fields, the source descriptor and
		// the capabilities.
		int length = 6 + 4 + 2 + 2 + 2 + source.length + capsLength;
		RdpPacket_Localised p = secure.init(Secure.SEC_ENCRYPT, length);
		p.setLittleEndian16(length);
		p.setLittleEndian16(PDUTYPE_CONFIRMACTIVEPDU | 0x10);
		p.setLittleEndian16(userChannel);
		p.setLittleEndian32(shareId);
		p.setLittleEndian16(0x3ea);
		p.setLittleEndian16(source.length);
		p.setLittleEndian16(capsLength);
		p.putBytes(source);
		p.setLittleEndian16(n);
		p.setLittleEndian16(0);
		// copyFromPacket works on absolute offsets and leaves the position alone, so the next line
		// moves past the copied blocks.
		p.copyFromPacket(caps, 0, p.getPosition(), caps.getEnd());
		p.incrementPosition(caps.getEnd());
		p.markEnd();
		secure.send(p, Secure.SEC_ENCRYPT);
	}

	private void processData(RdpPacket_Localised p) throws RdesktopException {
		p.incrementPosition(6);                     // share id, pad, stream
		p.getLittleEndian16();                      // uncompressed length
		int type = p.get8();
		p.incrementPosition(3);                     // compression
		switch (type) {
		case PDUTYPE2_UPDATE:
			// The update type is read here and handed on, as Rdp5 does for fast-path updates.
			processUpdate(p, p.getLittleEndian16());
			break;
		case PDUTYPE2_SET_ERROR_INFO_PDU:
			// Kept in errorInfo, replacing any earlier value.
			errorInfo = p.getLittleEndian32();
			Log.d(TAG, "error info 0x" + Integer.toHexString(errorInfo));
			break;
		case PDUTYPE2_SAVE_SESSION_INFO:
			Log.d(TAG, "logon");
			break;
		case PDUTYPE2_POINTER:                      // no cursor sink: read and passed over
		default:
			break;
		}
	}

	/** An update (slow-path, or fast-path from Rdp5), then the screen is repainted. */
	protected void processUpdate(RdpPacket_Localised p, int type) throws RdesktopException {
		switch (type) {
		case UPDATETYPE_ORDERS:
			// Orders update: 2 pad bytes, the order count, then 2 more pad bytes before the
			// orders.
			p.incrementPosition(2);
			int count = p.getLittleEndian16();
			p.incrementPosition(2);
			orders.processOrders(p, count);
			break;
		case UPDATETYPE_BITMAP:
			processBitmapUpdate(p);
			break;
		case UPDATETYPE_PALETTE:
			processPalette(p);
			break;
		default:
			return;
		}
		surface.repaint();
	}

	private void processBitmapUpdate(RdpPacket_Localised p) throws RdesktopException {
		int count = p.getLittleEndian16();
		for (int i = 0; i < count; i++) {
			int left = p.getLittleEndian16(), top = p.getLittleEndian16();
			int right = p.getLittleEndian16(), bottom = p.getLittleEndian16();
			int width = p.getLittleEndian16(), height = p.getLittleEndian16();
			int bpp = p.getLittleEndian16();
			int flags = p.getLittleEndian16();
			int size = p.getLittleEndian16();
			// Flag bit 0x1 marks compressed data and a clear 0x400 means a compression header is
			// present; the bitmap is always read, keeping the position right even when it is not
			// drawn.
			Bitmap b = Bitmap.read(p, (flags & 1) != 0, (flags & 0x400) == 0, width, height, bpp, size);
			// Right and bottom are inclusive, and the rectangle is clipped to the desktop: left
			// 1000, right 1100 on a 1024-wide desktop gives cx = min(101, 24) = 24.
			int cx = Math.min(right - left + 1, Options.width - left);
			int cy = Math.min(bottom - top + 1, Options.height - top);
			// A rectangle lying wholly past the right or bottom edge gives cx or cy of zero or
			// less and is not drawn.
			if (cx > 0 && cy > 0)
				surface.displayImage(b.getBitmapData(), width, height, left, top, cx, cy);
		}
	}

	static void processPalette(RdpPacket_Localised p) {
		p.incrementPosition(2);
		int n = p.getLittleEndian32();
		int[] colours = new int[256];
		// At most 256 entries are read; slots past the count stay 0.
		for (int i = 0; i < n && i < 256; i++)
			colours[i] = 0xff000000 | p.get8() << 16 | p.get8() << 8 | p.get8();
		Bitmap.setPalette(colours);
	}

	/**
	 * Sends one input event: type 0 synchronize, 4 scancode (codes of 0x80 and up go as extended
	 * keys), 5 unicode, 0x8001 mouse (a wheel rotation goes without the down flag).
	 */
	public void sendInput(int time, int type, int flags, int param1, int param2) {
		// Before connect or after disconnect the event is silently dropped; send errors are
		// logged, not thrown.
		if (!connected || secure == null)
			return;
		try {
			// A scancode such as 0x9d goes out as 0x1d with the 0x100 extended flag.
			if (type == SessionView.RDP_INPUT_SCANCODE && param1 >= 0x80) {
				param1 &= 0x7f;
				flags |= 0x100;
			}
			if (type == SessionView.RDP_INPUT_MOUSE && (flags & SessionView.MOUSE_FLAG_WHEEL) != 0)
				flags &= ~SessionView.MOUSE_FLAG_DOWN; // a wheel event has no button state

			// Body of 16 bytes: an event count of 1 and 2 pad bytes, then one 12-byte event of
			// time, type, flags and two parameters.
			RdpPacket_Localised p = initData(16);
			p.setLittleEndian16(1);
			p.setLittleEndian16(0);
			p.setLittleEndian32(time);
			p.setLittleEndian16(type);
			p.setLittleEndian16(flags);
			p.setLittleEndian16(param1);
			p.setLittleEndian16(param2);
			sendData(p, PDUTYPE2_INPUT);
		} catch (Exception e) {
			Log.w(TAG, "input not sent: " + e);
		}
	}

	public void disconnect() {
		// Cleared before the MCS layer is closed, so mainLoop stops and sendInput drops events
		// instead of writing to a closing connection.
		connected = false;
		if (secure != null)
			secure.getMcs().disconnect();
	}
}
