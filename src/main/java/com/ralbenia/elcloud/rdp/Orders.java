/*
 * Reads a run of drawing orders from an RDP update packet and turns each into a call on
 * SessionView or an entry in Cache. processOrders reads each control byte, hands secondary orders
 * to processSecondary, which fills the cache, and passes primary orders to processPrimary after
 * decoding their field-presence flags and optional clip bounds. Primary orders send only changed
 * fields, so one kept order object per type, the last order type, the bounds and the shared Text
 * state carry earlier values forward. Orders must therefore be parsed in packet order on one
 * Orders instance. Text orders end in drawText, which expands fragments and glyph indices through
 * the cache.
 */
package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.orders.BltOrder;
import com.ralbenia.elcloud.rdp.orders.BoundsOrder;
import com.ralbenia.elcloud.rdp.orders.Brush;
import com.ralbenia.elcloud.rdp.orders.DestBltOrder;
import com.ralbenia.elcloud.rdp.orders.LineOrder;
import com.ralbenia.elcloud.rdp.orders.MemBltOrder;
import com.ralbenia.elcloud.rdp.orders.PatBltOrder;
import com.ralbenia.elcloud.rdp.orders.PolyLineOrder;
import com.ralbenia.elcloud.rdp.orders.RectangleOrder;
import com.ralbenia.elcloud.rdp.orders.ScreenBltOrder;
import com.ralbenia.elcloud.rdp.orders.TriBltOrder;

/**
 * Parses drawing orders (MS-RDPEGDI): primary orders with their field encoding and bounds,
 * drawn through SessionView, and secondary orders, kept in the Cache.
 */
public class Orders {
	private static final String TAG = "RDP Orders";
	/* primary order types */
	static final int DESTBLT = 0x00, PATBLT = 0x01, SCREENBLT = 0x02, LINE = 0x09, RECT = 0x0a, DESKSAVE = 0x0b,
			MEMBLT = 0x0d, TRIBLT = 0x0e, FAST_INDEX = 0x13, POLYLINE = 0x16, FAST_GLYPH = 0x18, GLYPH_INDEX = 0x1b;
	/** The TS_NEG_*_INDEX entries of the orders drawn here. */
	static final int[] SUPPORTED = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x08, 0x0a, 0x0b, 0x13, 0x16, 0x18, 0x1b };
	static final int DESKTOP_SAVE_SIZE = 0x38400;
	static final int GLYPH_SUPPORT = 2;          // GLYPH_SUPPORT_FULL: revision 1 cache glyph orders
	/* control flags */
	static final int TS_STANDARD = 0x01, TS_SECONDARY = 0x02, TS_BOUNDS = 0x04, TS_TYPE_CHANGE = 0x08,
			TS_DELTA_COORDINATES = 0x10, TS_ZERO_BOUNDS_DELTAS = 0x20, TS_ZERO_FIELD_BYTE_BIT0 = 0x40,
			TS_ZERO_FIELD_BYTE_BIT1 = 0x80;

	private final SessionView surface;
	private final Cache cache;
	/**
	 * Kept across calls: a primary order without TS_TYPE_CHANGE reuses the type of the previous
	 * primary order.
	 */
	private int orderType = PATBLT;
	/**
	 * Kept across orders because bound edges may arrive as deltas, or be skipped entirely under
	 * TS_ZERO_BOUNDS_DELTAS.
	 */
	private final BoundsOrder bounds = new BoundsOrder();
	/**
	 * One object per order type is reused, so any field whose presence bit is clear keeps the
	 * value from the last order of that type.
	 */
	private final DestBltOrder destBlt = new DestBltOrder();
	private final PatBltOrder patBlt = new PatBltOrder();
	private final ScreenBltOrder screenBlt = new ScreenBltOrder();
	private final LineOrder line = new LineOrder();
	private final RectangleOrder rect = new RectangleOrder();
	private final MemBltOrder memBlt = new MemBltOrder();
	private final TriBltOrder triBlt = new TriBltOrder();
	private final PolyLineOrder polyLine = new PolyLineOrder();
	private final Text text = new Text();
	/**
	 * Desktop-save fields: 0 the cache offset, 1 to 4 left, top, right and bottom, and 5 the
	 * action.
	 */
	private final int[] deskSave = new int[6];

	public Orders(SessionView surface, Cache cache) {
		this.surface = surface;
		this.cache = cache;
		// The surface gets the cache before any order is drawn.
		surface.registerCache(cache);
	}

	/** Text state of GlyphIndex, FastIndex and FastGlyph orders. */
	static class Text {
		int font, flags, charInc, opaque, backColor, foreColor;
		int bkLeft, bkTop, bkRight, bkBottom, opLeft, opTop, opRight, opBottom, x, y;
		/**
		 * Starts empty, so a text order with no data field before any data has arrived draws no
		 * glyphs.
		 */
		byte[] data = new byte[0];
		final Brush brush = new Brush();
	}

	/**
	 * Stops after count orders or at the packet end, whichever comes first; a control byte without
	 * TS_STANDARD ends the call and leaves the rest of the packet unread.
	 */
	public void processOrders(RdpPacket_Localised p, int count) throws RdesktopException {
		for (int n = 0; n < count && p.getPosition() < p.getEnd(); n++) {
			int control = p.get8();
			if ((control & TS_STANDARD) == 0) {
				Log.w(TAG, "alternate secondary order " + (control >> 2));
				return;
			}
			if ((control & TS_SECONDARY) != 0) {
				processSecondary(p);
				continue;
			}
			if ((control & TS_TYPE_CHANGE) != 0)
				orderType = p.get8();
			// The presence field's byte count comes from the type, and each zero-field-byte bit
			// drops leading-zero bytes. GLYPH_INDEX has 3; with BIT0 it is 2, with BIT1 it is 1,
			// and with both it is 0. The guard on BIT1 keeps the count from going negative.
			int size = fieldBytes(orderType);
			if ((control & TS_ZERO_FIELD_BYTE_BIT0) != 0)
				size--;
			if ((control & TS_ZERO_FIELD_BYTE_BIT1) != 0)
				size = size < 2 ? 0 : size - 2;
			int present = 0;
			// Presence bytes are little-endian: bytes 0x05, 0x01 give 0x0105.
			for (int i = 0; i < size; i++)
				present |= p.get8() << (i * 8);
			if ((control & TS_BOUNDS) != 0) {
				// With TS_ZERO_BOUNDS_DELTAS the previous bounds are used unchanged.
				if ((control & TS_ZERO_BOUNDS_DELTAS) == 0)
					readBounds(p);
				surface.setClip(bounds);
			}
			boolean delta = (control & TS_DELTA_COORDINATES) != 0;
			// A RuntimeException while reading or drawing one order is logged, and the loop goes
			// on to the next order.
			try {
				processPrimary(p, present, delta);
			} catch (RuntimeException e) {
				Log.w(TAG, "order " + orderType + " not drawn: " + e);
			}
			if ((control & TS_BOUNDS) != 0)
				surface.resetClip();
		}
	}

	/**
	 * Number of presence-flag bytes for each primary type; PATBLT, LINE, MEMBLT, FAST_INDEX,
	 * FAST_GLYPH and any unlisted type get 2.
	 */
	static int fieldBytes(int type) {
		switch (type) {
		case DESTBLT: case SCREENBLT: case RECT: case DESKSAVE: case POLYLINE:
			return 1;
		case TRIBLT: case GLYPH_INDEX:
			return 3;
		default:
			return 2;
		}
	}

	/**
	 * The low nibble of the flag byte marks edges sent as absolute signed 16-bit values. The high
	 * nibble marks one-byte signed deltas added to the kept edge. If both bits are set the
	 * absolute value wins, and with neither the edge is unchanged. With left 100 and flag 0x10
	 * followed by 0xFE, left becomes 98.
	 */
	private void readBounds(RdpPacket_Localised p) {
		int present = p.get8();
		if ((present & 0x01) != 0) bounds.setLeft((short) p.getLittleEndian16());
		else if ((present & 0x10) != 0) bounds.setLeft(bounds.getLeft() + (byte) p.get8());
		if ((present & 0x02) != 0) bounds.setTop((short) p.getLittleEndian16());
		else if ((present & 0x20) != 0) bounds.setTop(bounds.getTop() + (byte) p.get8());
		if ((present & 0x04) != 0) bounds.setRight((short) p.getLittleEndian16());
		else if ((present & 0x40) != 0) bounds.setRight(bounds.getRight() + (byte) p.get8());
		if ((present & 0x08) != 0) bounds.setBottom((short) p.getLittleEndian16());
		else if ((present & 0x80) != 0) bounds.setBottom(bounds.getBottom() + (byte) p.get8());
	}

	/**
	 * In delta mode one signed byte is added to old; for example, old 50 with 0xF6 gives 40.
	 * Otherwise a signed 16-bit value replaces old, so 0xFFFF gives -1.
	 */
	private static int coord(RdpPacket_Localised p, boolean delta, int old) {
		return delta ? old + (byte) p.get8() : (short) p.getLittleEndian16();
	}

	/** The destination rectangle, four coordinate fields from bit on. */
	private static void readRect(RdpPacket_Localised p, int present, int bit, boolean delta, BltOrder o) {
		// x, y, cx and cy take bits bit to bit<<3: 0x01 to 0x08 when the rectangle leads, or 0x02
		// to 0x10 after MEMBLT's cache field.
		if ((present & bit) != 0) o.setX(coord(p, delta, o.getX()));
		if ((present & bit << 1) != 0) o.setY(coord(p, delta, o.getY()));
		if ((present & bit << 2) != 0) o.setCX(coord(p, delta, o.getCX()));
		if ((present & bit << 3) != 0) o.setCY(coord(p, delta, o.getCY()));
	}

	private static int colour(RdpPacket_Localised p) {
		// The first byte is the low byte: 0x10, 0x20, 0x30 give 0x302010.
		return p.get8() | p.get8() << 8 | p.get8() << 16;
	}

	/** The wire ROP3 as the 0-based ROP2 of a source (or destination) operation. */
	static int rop2S(int rop3) {
		// Keeps the low nibble: 0xCC gives 0xC.
		return rop3 & 0xf;
	}

	/** The wire ROP3 as the 0-based ROP2 of a pattern operation. */
	static int rop2P(int rop3) {
		// Joins bits 0-1 with bits 4-5 shifted down by two: 0xF0 gives 0xC, and 0x5A gives 2 | 4 =
		// 6.
		return (rop3 & 0x3) | ((rop3 & 0x30) >> 2);
	}

	private static int reverseBits(int b) {
		// Mirrors the low 8 bits: 0x01 becomes 0x80.
		return Integer.reverse(b & 0xff) >>> 24;
	}

	/** The wire rows (hatch, then extra) and style each brush last had. */
	private final java.util.IdentityHashMap<Brush, byte[]> wireRows = new java.util.IdentityHashMap<Brush, byte[]>();

	/**
	 * Brush fields from bit on: origin x, origin y, style, hatch, extra. The pattern is handed
	 * to SessionView with its rows top down and bit 0 the leftmost pixel.
	 */
	private void readBrush(RdpPacket_Localised p, int present, int bit, Brush brush) {
		// Rows are stored per brush object (by identity): index 8 holds the style, 0 the hatch and
		// 1 to 7 the extra bytes, so each order type's brush keeps its own last values.
		byte[] rows = wireRows.containsKey(brush) ? wireRows.get(brush) : new byte[9];
		if ((present & bit) != 0) brush.setXOrigin(p.get8());
		if ((present & bit << 1) != 0) brush.setYOrigin(p.get8());
		if ((present & bit << 2) != 0) rows[8] = (byte) p.get8();
		// Read after the optional style update, so an order that omits the style reuses the stored
		// one.
		int style = rows[8] & 0xff;
		if ((present & bit << 3) != 0) rows[0] = (byte) p.get8();
		if ((present & bit << 4) != 0)
			for (int i = 1; i < 8; i++)
				rows[i] = (byte) p.get8();
		wireRows.put(brush, rows);
		byte[] source = rows;
		if ((style & 0x80) != 0) {                  // cached brush: the hatch is its index
			// If the cache has no brush at that index, the wire rows themselves are used; either
			// way the style becomes 3.
			byte[] cached = cache.getBrush(rows[0]);
			if (cached != null)
				source = cached;
			style = 3;
		}
		brush.setStyle(style & 0x0f);
		// The view is a new array each call, with rows reversed and each byte mirrored: wire row 0
		// holding 0x80 becomes view[7] holding 0x01.
		byte[] view = new byte[8];
		for (int i = 0; i < 8; i++)
			view[7 - i] = (byte) reverseBits(source[i]);
		brush.setPattern(view);
	}

	/**
	 * Inside each case the field reads must follow presence-bit order, because each read consumes
	 * bytes. An unknown type throws RdesktopException, which processOrders does not catch.
	 */
	private void processPrimary(RdpPacket_Localised p, int present, boolean delta) throws RdesktopException {
		switch (orderType) {
		case DESTBLT: {
			DestBltOrder o = destBlt;
			readRect(p, present, 0x01, delta, o);
			if ((present & 0x10) != 0) o.setOpcode(rop2S(p.get8()));
			surface.drawDestBltOrder(o);
			break;
		}
		case PATBLT: {
			PatBltOrder o = patBlt;
			readRect(p, present, 0x01, delta, o);
			// The pattern operation's ROP goes through rop2P, the source ones through rop2S; LINE
			// and TRIBLT store the raw byte.
			if ((present & 0x10) != 0) o.setOpcode(rop2P(p.get8()));
			if ((present & 0x20) != 0) o.setBackgroundColor(colour(p));
			if ((present & 0x40) != 0) o.setForegroundColor(colour(p));
			// The brush takes bits 0x80 to 0x800.
			readBrush(p, present, 0x80, o.getBrush());
			surface.drawPatBltOrder(o);
			break;
		}
		case SCREENBLT: {
			ScreenBltOrder o = screenBlt;
			readRect(p, present, 0x01, delta, o);
			if ((present & 0x10) != 0) o.setOpcode(rop2S(p.get8()));
			if ((present & 0x20) != 0) o.setSrcX(coord(p, delta, o.getSrcX()));
			if ((present & 0x40) != 0) o.setSrcY(coord(p, delta, o.getSrcY()));
			surface.drawScreenBltOrder(o);
			break;
		}
		case LINE: {
			LineOrder o = line;
			if ((present & 0x001) != 0) o.setMixmode(p.getLittleEndian16());
			if ((present & 0x002) != 0) o.setStartX(coord(p, delta, o.getStartX()));
			if ((present & 0x004) != 0) o.setStartY(coord(p, delta, o.getStartY()));
			if ((present & 0x008) != 0) o.setEndX(coord(p, delta, o.getEndX()));
			if ((present & 0x010) != 0) o.setEndY(coord(p, delta, o.getEndY()));
			if ((present & 0x020) != 0) o.setBackgroundColor(colour(p));
			if ((present & 0x040) != 0) o.setOpcode(p.get8());
			if ((present & 0x080) != 0) o.getPen().setStyle(p.get8());
			if ((present & 0x100) != 0) o.getPen().setWidth(p.get8());
			if ((present & 0x200) != 0) o.getPen().setColor(colour(p));
			surface.drawLineOrder(o);
			break;
		}
		case RECT: {
			RectangleOrder o = rect;
			readRect(p, present, 0x01, delta, o);
			// Each colour byte replaces one byte of the kept colour: colour 0x112233 with bit 0x20
			// and byte 0x44 gives 0x114433.
			if ((present & 0x10) != 0) o.setColor((o.getColor() & 0xffff00) | p.get8());
			if ((present & 0x20) != 0) o.setColor((o.getColor() & 0xff00ff) | p.get8() << 8);
			if ((present & 0x40) != 0) o.setColor((o.getColor() & 0x00ffff) | p.get8() << 16);
			surface.drawRectangleOrder(o);
			break;
		}
		case DESKSAVE: {
			int[] d = deskSave;
			if ((present & 0x01) != 0) d[0] = p.getLittleEndian32();
			for (int i = 1; i <= 4; i++)
				if ((present & (1 << i)) != 0) d[i] = coord(p, delta, d[i]);
			if ((present & 0x20) != 0) d[5] = p.get8();
			// Edges are inclusive: left 10 and right 19 give cx 10. Action 0 saves that screen
			// area into the cache at offset d[0]; any other value puts it back.
			int cx = d[3] - d[1] + 1, cy = d[4] - d[2] + 1;
			if (d[5] == 0)
				cache.putDesktop(d[0], cx, cy, surface.getImage(d[1], d[2], cx, cy));
			else
				surface.putImage(d[1], d[2], cx, cy, cache.getDesktop(d[0], cx, cy));
			break;
		}
		case MEMBLT: {
			MemBltOrder o = memBlt;
			// The first field holds two bytes, so the rectangle starts at bit 0x02.
			if ((present & 0x001) != 0) { o.setCacheID(p.get8()); o.setColorTable(p.get8()); }
			readRect(p, present, 0x02, delta, o);
			if ((present & 0x020) != 0) o.setOpcode(rop2S(p.get8()));
			if ((present & 0x040) != 0) o.setSrcX(coord(p, delta, o.getSrcX()));
			if ((present & 0x080) != 0) o.setSrcY(coord(p, delta, o.getSrcY()));
			if ((present & 0x100) != 0) o.setCacheIDX(p.getLittleEndian16());
			surface.drawMemBltOrder(o);
			break;
		}
		case TRIBLT: {
			TriBltOrder o = triBlt;
			if ((present & 0x0001) != 0) { o.setCacheID(p.get8()); o.setColorTable(p.get8()); }
			readRect(p, present, 0x02, delta, o);
			if ((present & 0x0020) != 0) o.setOpcode(p.get8());
			if ((present & 0x0040) != 0) o.setSrcX(coord(p, delta, o.getSrcX()));
			if ((present & 0x0080) != 0) o.setSrcY(coord(p, delta, o.getSrcY()));
			if ((present & 0x0100) != 0) o.setBackgroundColor(colour(p));
			if ((present & 0x0200) != 0) o.setForegroundColor(colour(p));
			readBrush(p, present, 0x0400, o.getBrush());
			// The brush uses bits 0x400 to 0x4000, and the cache index comes after it.
			if ((present & 0x8000) != 0) o.setCacheIDX(p.getLittleEndian16());
			surface.drawTriBltOrder(o);
			break;
		}
		case POLYLINE: {
			PolyLineOrder o = polyLine;
			if ((present & 0x01) != 0) o.setX(coord(p, delta, o.getX()));
			if ((present & 0x02) != 0) o.setY(coord(p, delta, o.getY()));
			if ((present & 0x04) != 0) o.setOpcode(p.get8());
			// The brush cache entry is read and dropped, so the following fields start at the
			// right byte.
			if ((present & 0x08) != 0) p.getLittleEndian16();   // brush cache entry
			if ((present & 0x10) != 0) o.setForegroundColor(colour(p));
			if ((present & 0x20) != 0) o.setLines(p.get8());
			if ((present & 0x40) != 0) {
				// A length byte is followed by that many point bytes.
				byte[] data = p.getBytes(p.get8());
				o.setDataSize(data.length);
				o.setData(data);
			}
			surface.drawPolyLineOrder(o);
			break;
		}
		case GLYPH_INDEX:
			processGlyphIndex(p, present);
			break;
		case FAST_INDEX:
		case FAST_GLYPH:
			processFastText(p, present, delta);
			break;
		default:
			throw new RdesktopException("Unsupported order " + orderType);
		}
	}

	/**
	 * GLYPH_INDEX coordinates are always absolute 16-bit values, even when the order has
	 * TS_DELTA_COORDINATES. The brush takes bits 0x4000 to 0x40000.
	 */
	private void processGlyphIndex(RdpPacket_Localised p, int present) throws RdesktopException {
		Text t = text;
		if ((present & 0x000001) != 0) t.font = p.get8();
		if ((present & 0x000002) != 0) t.flags = p.get8();
		if ((present & 0x000004) != 0) t.charInc = p.get8();
		if ((present & 0x000008) != 0) t.opaque = p.get8();
		if ((present & 0x000010) != 0) t.backColor = colour(p);
		if ((present & 0x000020) != 0) t.foreColor = colour(p);
		if ((present & 0x000040) != 0) t.bkLeft = (short) p.getLittleEndian16();
		if ((present & 0x000080) != 0) t.bkTop = (short) p.getLittleEndian16();
		if ((present & 0x000100) != 0) t.bkRight = (short) p.getLittleEndian16();
		if ((present & 0x000200) != 0) t.bkBottom = (short) p.getLittleEndian16();
		if ((present & 0x000400) != 0) t.opLeft = (short) p.getLittleEndian16();
		if ((present & 0x000800) != 0) t.opTop = (short) p.getLittleEndian16();
		if ((present & 0x001000) != 0) t.opRight = (short) p.getLittleEndian16();
		if ((present & 0x002000) != 0) t.opBottom = (short) p.getLittleEndian16();
		readBrush(p, present, 0x004000, t.brush);
		if ((present & 0x080000) != 0) t.x = (short) p.getLittleEndian16();
		if ((present & 0x100000) != 0) t.y = (short) p.getLittleEndian16();
		// The data stays in the shared Text, where a later fast text order without a data field
		// will reuse it.
		if ((present & 0x200000) != 0) t.data = p.getBytes(p.get8());
		drawText(t);
	}

	/**
	 * The kept Text is updated from the fields, but drawing uses a fresh copy d. The substitutions
	 * below for the opaque rectangle and origin therefore never overwrite the kept values.
	 */
	private void processFastText(RdpPacket_Localised p, int present, boolean delta) throws RdesktopException {
		Text t = text;
		if ((present & 0x0001) != 0) t.font = p.get8();
		// Flags and character increment share one presence bit.
		if ((present & 0x0002) != 0) { t.flags = p.get8(); t.charInc = p.get8(); }
		if ((present & 0x0004) != 0) t.backColor = colour(p);
		if ((present & 0x0008) != 0) t.foreColor = colour(p);
		if ((present & 0x0010) != 0) t.bkLeft = coord(p, delta, t.bkLeft);
		if ((present & 0x0020) != 0) t.bkTop = coord(p, delta, t.bkTop);
		if ((present & 0x0040) != 0) t.bkRight = coord(p, delta, t.bkRight);
		if ((present & 0x0080) != 0) t.bkBottom = coord(p, delta, t.bkBottom);
		if ((present & 0x0100) != 0) t.opLeft = coord(p, delta, t.opLeft);
		if ((present & 0x0200) != 0) t.opTop = coord(p, delta, t.opTop);
		if ((present & 0x0400) != 0) t.opRight = coord(p, delta, t.opRight);
		if ((present & 0x0800) != 0) t.opBottom = coord(p, delta, t.opBottom);
		if ((present & 0x1000) != 0) t.x = coord(p, delta, t.x);
		if ((present & 0x2000) != 0) t.y = coord(p, delta, t.y);
		byte[] data = (present & 0x4000) != 0 ? p.getBytes(p.get8()) : t.data;
		int opLeft = t.opLeft, opTop = t.opTop, opRight = t.opRight, opBottom = t.opBottom;
		// Example: opTop 0x5 takes bkTop and bkBottom for top and bottom, and left and right stay
		// as sent; with opTop 0 both top and bottom become 0.
		if (opBottom == -32768) {                  // the opaque rectangle borrows the background's edges
			int f = opTop;
			opTop = (f & 0x4) != 0 ? t.bkTop : 0;
			opBottom = (f & 0x1) != 0 ? t.bkBottom : 0;
			opRight = (f & 0x2) != 0 ? t.bkRight : opRight;
			opLeft = (f & 0x8) != 0 ? t.bkLeft : opLeft;
		}
		Text d = new Text();
		// opaque is 0, so drawText fills only the opaque rectangle and never the background one.
		d.font = t.font; d.flags = t.flags; d.charInc = t.charInc; d.opaque = 0;
		d.backColor = t.backColor; d.foreColor = t.foreColor;
		d.opLeft = opLeft; d.opTop = opTop; d.opRight = opRight; d.opBottom = opBottom;
		// A coordinate of -32768 takes the background rectangle's left or top edge.
		d.x = t.x == -32768 ? t.bkLeft : t.x;
		d.y = t.y == -32768 ? t.bkTop : t.y;
		// FAST_GLYPH data longer than one byte carries a glyph inline: the index, signed offset
		// and baseline, unsigned width and height, then the bits. It is cached under the current
		// font, and the data is cut down to the index so drawText draws it from the cache.
		if (orderType == FAST_GLYPH && data.length > 1) {
			RdpPacket_Localised g = new RdpPacket_Localised(data, data.length);
			int index = g.get8();
			int gx = twoByteSigned(g), gy = twoByteSigned(g), cx = twoByteUnsigned(g), cy = twoByteUnsigned(g);
			// Rows are padded to whole bytes: cx 10 and cy 3 give 6 bytes. The copy stops at the
			// end of the data, leaving any remaining bytes zero.
			byte[] bits = new byte[(cx + 7) / 8 * cy];
			g.copyToByteArray(bits, 0, g.getPosition(), Math.min(bits.length, data.length - g.getPosition()));
			cache.putGlyph(t.font, index, new Cache.Glyph(gx, gy, cx, cy, bits));
			data = new byte[] { (byte) index };
		}
		// Storing the one-byte form lets a later order without a data field redraw the glyph from
		// the cache.
		t.data = data;
		d.data = data;
		drawText(d);
	}

	/**
	 * Bit 0x80 of the first byte pulls in a second byte as the low part, and bit 0x40 negates.
	 * 0xC1 0x02 gives -(0x0102) = -258, and 0x45 gives -5.
	 */
	static int twoByteSigned(RdpPacket_Localised p) {
		int b = p.get8();
		int v = b & 0x3f;
		if ((b & 0x80) != 0)
			v = (v << 8) | p.get8();
		return (b & 0x40) != 0 ? -v : v;
	}

	/**
	 * 0x81 0x00 gives 256; 0x7F gives 127.
	 */
	static int twoByteUnsigned(RdpPacket_Localised p) {
		int b = p.get8();
		return (b & 0x80) != 0 ? ((b & 0x7f) << 8) | p.get8() : b;
	}

	/** Fills the opaque rectangle, then lays the glyphs out as SessionView.drawGlyph calls. */
	private void drawText(Text t) throws RdesktopException {
		// An opaque rectangle more than one pixel wide is filled; otherwise the background
		// rectangle is filled when opaque is set. Both fills use foreColor.
		if (t.opRight - t.opLeft > 1)
			surface.fillRectangle(t.opLeft, t.opTop, t.opRight - t.opLeft, t.opBottom - t.opTop, t.foreColor);
		else if (t.opaque != 0)
			surface.fillRectangle(t.bkLeft, t.bkTop, t.bkRight - t.bkLeft, t.bkBottom - t.bkTop, t.foreColor);
		byte[] b = t.data;
		// Flag 0x20 advances by each glyph's width, and flag 0x04 moves the pen along y instead of
		// x.
		boolean implicit = (t.flags & 0x20) != 0, vertical = (t.flags & 0x04) != 0;
		// With no fixed increment and no implicit width, each glyph index is followed by its own
		// advance.
		boolean deltas = t.charInc == 0 && !implicit;
		int[] pos = { t.x, t.y };
		// Marks the first byte after the last fragment command, which is where an add-fragment
		// takes its bytes from.
		int runStart = 0;
		for (int i = 0; i < b.length;) {
			int c = b[i] & 0xff;
			if (c == 0xff) {                        // add fragment: the bytes since the last one
				// An add-fragment needs an id byte and a size byte after it; if either is cut off,
				// the loop ends.
				if (i + 2 >= b.length)
					break;
				int size = b[i + 2] & 0xff;
				// The length is the smaller of the size and the bytes since runStart: with
				// runStart 0, i 6 and size 10, b[0..5] are stored. Those glyphs were already drawn
				// as they were read.
				byte[] fragment = new byte[Math.min(size, i - runStart)];
				System.arraycopy(b, i - fragment.length, fragment, 0, fragment.length);
				cache.putText(b[i + 1], fragment);
				i += 3;
				runStart = i;
			} else if (c == 0xfe) {                 // use fragment
				// A use command with no id byte gets a null fragment and draws nothing, but i
				// still moves past it.
				byte[] fragment = i + 1 < b.length ? cache.getText(b[i + 1]) : null;
				i += 2;
				// In delta mode the use command carries its own advance, which is applied before
				// the fragment is drawn.
				if (deltas && i < b.length)
					i = advance(b, i, pos, vertical);
				if (fragment != null)
					for (int j = 0; j < fragment.length;)
						j = drawGlyphAt(t, fragment, j, pos, deltas, implicit, vertical);
				runStart = i;
			} else
				i = drawGlyphAt(t, b, i, pos, deltas, implicit, vertical);
		}
	}

	/**
	 * Reads an unsigned byte; 0x80 escapes to a signed little-endian 16-bit value, so 0x80 0x2C
	 * 0x01 moves 300. If fewer than two bytes follow the escape, the move is 128.
	 */
	private static int advance(byte[] b, int i, int[] pos, boolean vertical) {
		int d = b[i++] & 0xff;
		if (d == 0x80 && i + 1 < b.length) {
			d = (short) ((b[i] & 0xff) | (b[i + 1] & 0xff) << 8);
			i += 2;
		}
		pos[vertical ? 1 : 0] += d;
		return i;
	}

	private int drawGlyphAt(Text t, byte[] b, int i, int[] pos, boolean deltas, boolean implicit, boolean vertical)
			throws RdesktopException {
		// In delta mode the glyph's advance is applied before it is drawn; otherwise the pen moves
		// after drawing, by glyph width or charInc.
		int index = b[i++] & 0xff;
		if (deltas && i < b.length)
			i = advance(b, i, pos, vertical);
		Cache.Glyph g = cache.getGlyph(t.font, index);
		// Drawn at the pen position plus the glyph's cached offset and baseline.
		surface.drawGlyph(0, pos[0] + g.offset, pos[1] + g.baseline, g.width, g.height, g.data, t.foreColor, t.backColor);
		if (implicit)
			pos[vertical ? 1 : 0] += g.width;
		else if (t.charInc != 0)
			pos[vertical ? 1 : 0] += t.charInc;
		return i;
	}

	private void processSecondary(RdpPacket_Localised p) throws RdesktopException {
		int length = (short) p.getLittleEndian16();
		int flags = p.getLittleEndian16();
		int type = p.get8();
		// next is the position after the header plus length plus 7: a header ending at 100 with
		// length 20 gives 127. The finally always jumps there, so unknown types are skipped, and a
		// case that reads too little or throws still leaves the packet at the next order.
		int next = p.getPosition() + length + 7;
		try {
			switch (type) {
			case 0x00:                              // cache bitmap, uncompressed
			case 0x02: {                            // cache bitmap, compressed
				int id = p.get8();
				p.get8();
				int width = p.get8(), height = p.get8(), bpp = p.get8();
				int size = p.getLittleEndian16();
				int index = p.getLittleEndian16();
				// Type 2 marks compressed data, and flag 0x400 clear is passed as true.
				cache.putBitmap(id, index, Bitmap.read(p, type == 2, (flags & 0x400) == 0, width, height, bpp, size));
				break;
			}
			case 0x04:                              // cache bitmap revision 2
			case 0x05: {
				int id = flags & 0x7;
				// The cache id is in bits 0-2 and the depth index in bits 3-6: flags 0x20 give
				// index 4, which is 16 bpp.
				int bpp = new int[] { 0, 0, 0, 8, 16, 24, 32 }[(flags >> 3) & 0xf];
				if ((flags & 0x100) != 0)
					p.incrementPosition(8);         // persistent key
				int width = twoByteUnsigned(p);
				// Flag 0x80 means a square bitmap, so no height is sent.
				int height = (flags & 0x80) != 0 ? width : twoByteUnsigned(p);
				int size = fourByteUnsigned(p);
				int index = twoByteUnsigned(p);
				cache.putBitmap(id, index, Bitmap.read(p, type == 5, (flags & 0x800) == 0, width, height, bpp, size));
				break;
			}
			case 0x01: {                            // cache colour table
				int id = p.get8();
				int n = p.getLittleEndian16();
				int[] table = new int[256];
				// Entries arrive as blue, green, red and a pad byte and become opaque ARGB. At
				// most 256 are read; entries not sent stay 0, and any past 256 are passed over by
				// the jump to next.
				for (int i = 0; i < n && i < 256; i++) {
					int blue = p.get8(), green = p.get8(), red = p.get8();
					p.get8();
					table[i] = 0xff000000 | red << 16 | green << 8 | blue;
				}
				cache.putColourTable(id, table);
				break;
			}
			case 0x03: {                            // cache glyph
				int font = p.get8();
				int n = p.get8();
				for (int i = 0; i < n; i++) {
					int index = p.getLittleEndian16();
					int offset = (short) p.getLittleEndian16(), baseline = (short) p.getLittleEndian16();
					int width = p.getLittleEndian16(), height = p.getLittleEndian16();
					// Bits are padded to whole bytes per row and then to a multiple of 4: width 10
					// and height 3 give 6 bytes, rounded up to 8.
					int size = ((width + 7) / 8 * height + 3) & ~3;
					cache.putGlyph(font, index, new Cache.Glyph(offset, baseline, width, height, p.getBytes(size)));
				}
				break;
			}
			case 0x07: {                            // cache brush
				int index = p.get8();
				int format = p.get8();
				p.incrementPosition(3);             // cx, cy, style
				int size = p.get8();
				byte[] rows = new byte[8];
				if (format == 1) {                  // 1 bpp: rows bottom to top
					for (int i = 0; i < 8 && i < size; i++)
						rows[i] = (byte) p.get8();
				} else {                            // a colour brush: each pixel not 0 is set
					// A colour brush has size/64 bytes per pixel, for example 2 when size is 128.
					// Each pixel's bytes are ORed together, and any nonzero pixel sets its bit
					// with the left pixel at 0x80. Rows keep their wire order, so readBrush's flip
					// applies to both formats.
					int Bpp = Math.max(1, size / 64);
					for (int i = 0; i < 8; i++)
						for (int j = 0; j < 8; j++) {
							int v = 0;
							for (int k = 0; k < Bpp; k++)
								v |= p.get8();
							if (v != 0)
								rows[i] |= 0x80 >> j;
						}
				}
				cache.putBrush(index, rows);
				break;
			}
			default:
				Log.w(TAG, "secondary order " + type);
			}
		} finally {
			p.setPosition(next);
		}
	}

	/**
	 * The top two bits of the first byte count 0 to 3 further bytes: 0x41 0x00 gives 256, and 0xC0
	 * 0x01 0x02 0x03 gives 0x010203.
	 */
	static int fourByteUnsigned(RdpPacket_Localised p) {
		int b = p.get8();
		int v = b & 0x3f;
		for (int n = b >> 6; n > 0; n--)
			v = (v << 8) | p.get8();
		return v;
	}
}
