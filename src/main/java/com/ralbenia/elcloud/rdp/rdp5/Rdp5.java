/*
 * Extends Rdp with the three static virtual channels it registers on construction and with
 * decoding of fast-path output. The constructor creates the two shell channels, stores them in
 * Common's static fields and adds rdpdr, tps and tpa to the inherited channel list in that order.
 * processFastPath walks the updates in one packet and reassembles fragmented updates in a single
 * buffer that is kept between calls. It passes orders to the order decoder and bitmaps and
 * palettes to processUpdate.
 */
package com.ralbenia.elcloud.rdp.rdp5;

import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Rdp;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.SessionView;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.RdpdrChannel;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.TPAChannel;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.TPSChannel;

/**
 * The RDP 5 session: its static virtual channels ("rdpdr", "accord", "android") and the
 * fast-path output.
 */
public class Rdp5 extends Rdp {
	static final int FASTPATH_UPDATETYPE_ORDERS = 0, FASTPATH_UPDATETYPE_BITMAP = 1,
			FASTPATH_UPDATETYPE_PALETTE = 2;
	static final int FASTPATH_FRAGMENT_SINGLE = 0, FASTPATH_FRAGMENT_LAST = 1, FASTPATH_FRAGMENT_FIRST = 2;

	private final RdpdrChannel rdpdrChannel = new RdpdrChannel();
	/**
	 * Holds a fragmented update between packets; null when no update is being assembled.
	 */
	private RdpPacket_Localised fragment = null;

	public Rdp5(SessionView surface) {
		super(surface);
		Common.tpsChannel = new TPSChannel();
		Common.tpaChannel = new TPAChannel();
		channels.add(rdpdrChannel);
		channels.add(Common.tpsChannel);
		channels.add(Common.tpaChannel);
	}

	public RdpdrChannel getRdpdrChannel() {
		return rdpdrChannel;
	}

	@Override
	protected void processFastPath(RdpPacket_Localised p) throws RdesktopException {
		// An update header needs at least 3 bytes (code byte and 16-bit size), so fewer trailing
		// bytes end the loop.
		while (p.getPosition() + 3 <= p.getEnd()) {
			int header = p.get8();
			int code = header & 0xf;
			// Bits 4–5 give the fragmentation; the top bit 0x80 means a compression byte follows.
			int fragmentation = (header >> 4) & 0x3;
			if (((header >> 6) & 0x2) != 0)
				p.get8();                           // compression flags: none was offered
			int size = p.getLittleEndian16();
			// Where the following update starts, computed before any body is read, so p can be
			// realigned afterwards.
			int next = p.getPosition() + size;
			RdpPacket_Localised update = p;
			if (fragmentation != FASTPATH_FRAGMENT_SINGLE) {
				if (fragmentation == FASTPATH_FRAGMENT_FIRST)
					fragment = new RdpPacket_Localised(Math.max(size * 8, 0x10000));
				if (fragment == null) {
					p.setPosition(next);
					continue;
				}
				// Grows to twice the needed size and keeps the bytes already copied; at position
				// 65000 a 1000-byte fragment gives 132000 bytes.
				if (fragment.getPosition() + size > fragment.size()) {
					RdpPacket_Localised bigger = new RdpPacket_Localised((fragment.getPosition() + size) * 2);
					bigger.copyFromPacket(fragment, 0, 0, fragment.getPosition());
					bigger.setPosition(fragment.getPosition());
					fragment = bigger;
				}
				fragment.copyFromPacket(p, p.getPosition(), fragment.getPosition(), size);
				fragment.incrementPosition(size);
				p.setPosition(next);
				if (fragmentation != FASTPATH_FRAGMENT_LAST)
					continue;
				update = fragment;
				update.markEnd();
				// The assembled update is read from its start, with its end at the last byte
				// copied.
				update.setPosition(0);
				fragment = null;
			}
			switch (code) {
			case FASTPATH_UPDATETYPE_ORDERS:
				orders.processOrders(update, update.getLittleEndian16());
				surface.repaint();
				break;
			case FASTPATH_UPDATETYPE_BITMAP:
			case FASTPATH_UPDATETYPE_PALETTE:
				processUpdate(update, update.getLittleEndian16());
				break;
			default:                                // synchronize and pointers: nothing to draw
				break;
			}
			// Only an update read from p itself needs p moved on; fragments have already set p to
			// next.
			if (update == p)
				p.setPosition(next);
		}
	}
}
