package com.ralbenia.elcloud.rdp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralbenia.elcloud.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** Drawing orders built per MS-RDPEGDI, parsed by Orders and drawn by SessionView (16 bpp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	static final int RED = 0xf800, GREEN = 0x07e0, BLUE = 0x001f, WHITE = 0xffff, YELLOW = 0xffe0;
	SessionView view;
	Orders orders;
	ByteArrayOutputStream o = new ByteArrayOutputStream();
	int count;

	@Before
	public void setUp() {
		Options.width = 64;
		Options.height = 40;
		Options.server_bpp = 16;
		Options.Bpp = 2;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		view = new SessionView(a, null);
		view.initialize(a);
		view.surfaceCreated(new Host.Holder(64, 40));
		orders = new Orders(view, new Cache());
		view.resetClip();
	}

	@After
	public void tearDown() {
		view.surfaceDestroyed(null);
	}

	OrdersTest b(int... bytes) {
		for (int x : bytes)
			o.write(x);
		return this;
	}

	OrdersTest w(int... words) {
		for (int x : words)
			b(x & 0xff, (x >> 8) & 0xff);
		return this;
	}

	OrdersTest c(int colour) {
		return b(colour & 0xff, (colour >> 8) & 0xff, colour >> 16);
	}

	/** A primary order with a type change and the given field flags. */
	OrdersTest primary(int type, int fieldBytes, int present) {
		count++;
		b(0x09, type);
		for (int i = 0; i < fieldBytes; i++)
			b((present >> (8 * i)) & 0xff);
		return this;
	}

	/** A secondary order around its data. */
	OrdersTest secondary(int type, int flags, byte[] data) {
		count++;
		b(0x03);
		w(data.length - 7, flags);
		b(type);
		o.write(data, 0, data.length);
		return this;
	}

	static byte[] data(int... bytes) {
		byte[] r = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			r[i] = (byte) bytes[i];
		return r;
	}

	void draw() throws RdesktopException {
		byte[] bytes = o.toByteArray();
		orders.processOrders(new RdpPacket_Localised(bytes, bytes.length), count);
		o.reset();
		count = 0;
	}

	int at(int x, int y) {
		return view.getBackBit().getPixel(x, y);
	}

	static int argb(int c16) {
		return Bitmap.convert(c16, 16);
	}

	@Test
	public void rectanglesBlitsAndLines() throws Exception {
		primary(0x0a, 1, 0x7f).w(2, 3, 4, 5).b(0x00, 0xf8, 0x00);       // OpaqueRect, red
		primary(0x00, 1, 0x1f).w(2, 3, 1, 1).b(0x55);                    // DstBlt, DSTINVERT
		primary(0x02, 1, 0x7f).w(10, 3, 4, 5).b(0xcc).w(2, 3);           // ScrBlt copy
		primary(0x01, 2, 0x7ff).w(40, 2, 5, 5).b(0xf0).c(0).c(BLUE).b(0, 0, 0, 0);   // PatBlt solid
		primary(0x09, 2, 0x3ff).w(1, 20, 20, 30, 20).c(0).b(13, 0, 1).c(GREEN);      // LineTo
		primary(0x16, 1, 0x7f).w(0, 30).b(13).w(0).c(YELLOW).b(1, 2, 0x40, 0x05);    // Polyline
		draw();
		assertEquals(argb(RED), at(5, 7));
		assertEquals(argb(RED ^ 0xffff), at(2, 3));
		assertEquals(argb(RED ^ 0xffff), at(10, 3));                     // copied with the inverted pel
		assertEquals(argb(RED), at(13, 7));
		assertEquals(argb(BLUE), at(44, 6));
		assertEquals(argb(GREEN), at(25, 20));
		assertEquals(argb(YELLOW), at(3, 30));
		assertEquals(0xff000000, at(25, 21));

		// bounds clip the next order: left 0, top 0, right 3, bottom 39, inclusive
		count++;
		b(0x05 | 0x08, 0x0a, 0x7f, 0x0f).w(0, 0, 3, 39).w(0, 35, 10, 2).b(0xe0, 0x07, 0);
		draw();
		assertEquals(argb(GREEN), at(3, 35));
		assertEquals(0xff000000, at(4, 35));
	}

	@Test
	public void cachedBitmapsBrushesAndDesktopSave() throws Exception {
		// 2x2 bitmap in cache 0 slot 3, bottom row white, top row green
		secondary(0x00, 0, data(0, 0, 2, 2, 16, 8, 0, 3, 0, 0xff, 0xff, 0xff, 0xff, 0xe0, 0x07, 0xe0, 0x07));
		primary(0x0d, 2, 0x1ff).w(0, 50, 10, 2, 2).b(0xcc).w(0, 0, 3);   // MemBlt
		// brush 2: 1 bpp, rows bottom up; a cached pattern brush with every bit set takes the background
		secondary(0x07, 0, data(2, 1, 8, 8, 0, 8, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff));
		primary(0x01, 2, 0x7ff).w(30, 30, 2, 2).b(0xf0).c(YELLOW).c(BLUE).b(0, 0, 0x83, 2);
		// Mem3Blt 0xC0 (source AND pattern): the bitmap ANDed with a solid blue brush
		primary(0x0e, 3, 0xbfff).w(0, 56, 10, 2, 2).b(0xc0).w(0, 0).c(0).c(BLUE).b(0, 0, 0, 0).w(3);
		draw();
		assertEquals(argb(GREEN), at(50, 10));
		assertEquals(argb(WHITE), at(51, 11));
		assertEquals(argb(YELLOW), at(31, 31));
		assertEquals(argb(BLUE), at(57, 11));
		assertEquals(0xff000000, at(56, 10));                          // green AND blue

		// desktop save of the bitmap's place, overwritten, then restored
		primary(0x0b, 1, 0x3f).b(0, 0, 0, 0).w(50, 10, 51, 11).b(0);
		primary(0x0a, 1, 0x7f).w(50, 10, 2, 2).b(0, 0, 0);
		primary(0x0b, 1, 0x20).b(1);
		draw();
		assertEquals(argb(GREEN), at(50, 10));
	}

	@Test
	public void textFromCachedGlyphsAndFastGlyphs() throws Exception {
		// font 1, glyph 5: 8x2, first row all set, second row the ends
		secondary(0x03, 0, data(1, 1, 5, 0, 0, 0, 0, 0, 8, 0, 2, 0, 0xff, 0x81, 0, 0));
		// GlyphIndex: font 1, text colour (BackColor) yellow, at 20,25, glyph 5 then 5 again 10 pels on
		primary(0x1b, 3, 0x38003f).b(1, 0, 0, 0).c(YELLOW).c(0).w(20, 25).b(4, 5, 0, 5, 10);
		// FastGlyph: font 2, glyph 7 defined inline: at offset 0,0, 3x1, bits 101
		primary(0x18, 2, 0x7007).b(2).w(0).c(WHITE).w(40, 35).b(6, 7, 0, 0, 3, 1, 0xa0);
		draw();
		assertEquals(argb(YELLOW), at(27, 25));
		assertEquals(argb(YELLOW), at(27, 26));
		assertEquals(0xff000000, at(26, 26));
		assertEquals(argb(YELLOW), at(30, 25));                         // the second glyph, 10 on
		assertEquals(argb(WHITE), at(42, 35));
		assertEquals(0xff000000, at(41, 35));

		// the glyph again at 20,5 with the clip's left edge at 22: its columns stay in place
		count++;
		b(0x0d, 0x1b, 0x3f, 0x00, 0x38, 0x0f).w(22, 0, 63, 39).b(1, 0, 0, 0).c(YELLOW).c(0).w(20, 5).b(2, 5, 0);
		draw();
		assertEquals(argb(YELLOW), at(27, 6));
		assertEquals(0xff000000, at(29, 6));
		assertEquals(0xff000000, at(20, 6));
	}
}
