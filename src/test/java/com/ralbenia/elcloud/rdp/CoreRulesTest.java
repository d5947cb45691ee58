/*
 * Checks the protocol core without a network. It covers the packet buffer's cursor and absolute
 * copies, Rdesktop.runMain filling the static Options from an argument list, and Bitmap's
 * interleaved RLE decoder and bottom-up raw loader. It also covers colour conversion by depth and
 * palette, RasterOp's pixel combinations, and RC4 and RSA against fixed values. The tests share
 * static Options, so the colour test puts server_bpp back to 16 after switching it.
 */
package com.ralbenia.elcloud.rdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the session rests on: packets, run parameters, bitmaps, raster operations, crypto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreRulesTest {

	@Test
	public void packetsReadAndWriteAtThePositionAndCopyAtAbsoluteOffsets() {
		// A 40-byte buffer with its cursor at 0.
		RdpPacket_Localised p = new RdpPacket_Localised(40);
		p.setLittleEndian16(0x1234);
		p.setBigEndian32(0x01020304);
		p.setLittleEndian32(-2);
		p.out_uint8p("ab", 4);                      // zero padded to 4
		p.outUnicodeString("hi", 4);                // 4 bytes and a 16-bit NUL
		// The cursor moves by 2, 4, 4, 4 and then 6 (two 16-bit characters and the NUL), giving
		// 20.
		assertEquals(20, p.getPosition());
		assertEquals(40, p.size());                 // the capacity, not what was written
		// Copies two bytes to absolute offset 30, beyond what was written; the unchanged position
		// checked next shows that the copy bypasses the cursor.
		p.copyFromByteArray(new byte[] { 9, 8 }, 0, 30, 2);
		assertEquals(20, p.getPosition());
		// Records 20 as the end before rewinding; getEnd reports it at the end of the test.
		p.markEnd();
		p.setPosition(0);
		assertEquals(0x1234, p.getLittleEndian16());
		assertEquals(0x01020304, p.getBigEndian32());
		assertEquals(-2, p.getLittleEndian32());
		assertEquals('a', p.get8());
		// Skips 'b' and the two padding bytes, landing on the Unicode string at offset 14.
		p.incrementPosition(3);
		assertEquals("hi", p.getUnistr(p, 6));      // the trailing NUL is dropped
		byte[] out = new byte[2];
		p.copyToByteArray(out, 0, 30, 2);
		assertArrayEquals(new byte[] { 9, 8 }, out);
		assertEquals(20, p.getEnd());
	}

	@Test
	public void runParametersFillTheOptions() throws Exception {
		// The arguments are joined with Options.DELIMITER, so a value with spaces, such as the -s
		// command with its trailing space, survives the split as one element. -t3390 carries the
		// port in the same token, and the last element is the host.
		String[] argv = Utilities.split("-g^^800x600^^-h^^-l^^WARN^^--run_mobile=false^^-n^^A_bo^^-d^^corp^^-u^^Private_bo"
				+ "^^-p^^Ass@pw^^-s^^app.exe -u x ^^-t3390^^rdp.example", Options.DELIMITER);
		new Rdesktop().runMain(argv);
		assertEquals(800, Options.width);
		assertEquals(600, Options.height);
		assertEquals("Private_bo", Options.username);
		assertEquals("Ass@pw", Options.password);
		assertEquals("corp", Options.domain);
		assertEquals("app.exe -u x ", Options.command);
		assertEquals(3390, Options.port);
		assertEquals("rdp.example", Options.hostname);

		// After this run the user name set by the first run is empty.
		new Rdesktop().runMain(new String[] { "-t", "4000", "-g", "640x480", "host" });   // -t apart, no credentials
		assertEquals(4000, Options.port);
		assertEquals("", Options.username);
		// An unknown option and an empty argument list both throw.
		assertThrows(RdesktopException.class, () -> new Rdesktop().runMain(new String[] { "-x", "host" }));
		assertThrows(RdesktopException.class, () -> new Rdesktop().runMain(new String[0]));
		// An empty field between delimiters is kept, but a trailing delimiter adds no empty last
		// field: "a^^^^b^^" gives a, "", b.
		assertArrayEquals(new String[] { "a", "", "b" }, Utilities.split("a^^^^b^^", "^^"));
	}

	/**
	 * Narrows each int to a byte, so values above 0x7f such as 0xf8 become negative bytes.
	 */
	static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = (byte) b[i];
		return r;
	}

	@Test
	public void interleavedRleDecompressesItsOrdersAndRawBitmapsAreBottomUp() throws Exception {
		byte[] rle = bytes(0x82, 0x1f, 0x00, 0x00, 0xf8, // colour image: 001F F800
				0xf3, 0x02, 0x00, 0xe0, 0x07,                // mega colour run of 2: 07E0
				0x04,                                        // background run: the row below
				0x04,                                        // a second one starts with a foreground pel
				0x24,                                        // foreground run: below ^ white
				0xd0, 0x03, 0x21, 0x00, 0x05,                // set fg 0021, fg/bg image of 4, mask 0101
				0xe1, 0x11, 0x11, 0x22, 0x22,                // dithered run: one pair
				0xfd, 0xfe);                                 // white, black
		// Expected pixels, top row first. The stream fills from the bottom row up, so its first
		// pels, 001F F800 and then 07E0 twice, form rows[5].
		int[][] rows = { { 0x1111, 0x2222, 0xffff, 0 }, { 0x003e, 0x07ff, 0xf83e, 0xf81f },
				{ 0x001f, 0x07ff, 0xf81f, 0xf81f }, { 0xffe0, 0xf800, 0x07e0, 0x07e0 },
				{ 0x001f, 0xf800, 0x07e0, 0x07e0 }, { 0x001f, 0xf800, 0x07e0, 0x07e0 } };
		// Decodes the whole array as a 4x6 image at 16 bpp.
		int[] px = Bitmap.decompress(rle, 0, rle.length, 4, 6, 16).getBitmapData();
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 4; x++)
				assertEquals("pixel " + x + "," + y, Bitmap.convert(rows[y][x], 16), px[y * 4 + x]);
		// Only one byte follows a colour image header that promises two pels, and the decoder
		// throws instead of reading past the end.
		assertThrows(RdesktopException.class, () -> Bitmap.decompress(bytes(0x82, 0x1f), 0, 2, 4, 1, 16));

		// The raw 2x2 image stores its bottom row first. Blue and red (001F, F800) end up as the
		// second output row, and green and white (07E0, FFFF) as the first.
		int[] raw = Bitmap.fromRaw(bytes(0x1f, 0x00, 0x00, 0xf8, 0xe0, 0x07, 0xff, 0xff), 0, 2, 2, 16).getBitmapData();
		assertArrayEquals(new int[] { 0xff00ff00, 0xffffffff, 0xff0000ff, 0xffff0000 }, raw);
	}

	@Test
	public void coloursFollowTheSessionDepthAndThePalette() {
		// convertTo24 reads the static server_bpp; at 16 bpp, 0xf800 becomes opaque red.
		Options.server_bpp = 16;
		assertEquals(0xffff0000, Bitmap.convertTo24(0xf800));
		// At 8 bpp the value is an index into the palette set below.
		Options.server_bpp = 8;
		int[] palette = new int[256];
		palette[7] = 0xff123456;
		Bitmap.setPalette(palette);
		assertEquals(0xff123456, Bitmap.convertTo24(7));
		// Restores 16 bpp for the tests that share the static Options.
		Options.server_bpp = 16;
	}

	@Test
	public void rasterOperationsCombineAndScreenCopiesMayOverlap() {
		// An RGB_565 bitmap, so the test colours, each exact in 565, read back unchanged.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 1, android.graphics.Bitmap.Config.RGB_565);
		int[] start = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };
		b.setPixels(start, 0, 4, 0, 0, 4, 1);
		RasterOp rop = new RasterOp();
		// Copies three pels from x 0 to x 1 within the same bitmap. The result red, red, green,
		// blue shows the overlap is handled: a left-to-right copy would give four reds.
		rop.do_array(12, b, 4, 1, 0, 3, 1, null, 4, 0, 0);          // copy one to the right over itself
		int[] out = new int[4];
		b.getPixels(out, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] { 0xffff0000, 0xffff0000, 0xff00ff00, 0xff0000ff }, out);
		// Red XOR white gives 0xff00ffff and red XOR green gives 0xffffff00; opcode 5 then turns
		// the blue at x 3 into yellow.
		rop.do_array(6, b, 4, 0, 0, 2, 1, new int[] { 0xffffffff, 0xff00ff00 }, 2, 0, 0);   // XOR
		rop.do_array(5, b, 4, 3, 0, 1, 1, null, 0, 0, 0);           // Dn: the destination inverted
		b.getPixels(out, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] { 0xff00ffff, 0xffffff00, 0xff00ff00, 0xffffff00 }, out);
	}

	@Test
	public void rc4AndRsaFollowTheirDefinitions() {
		// RC4 of the 9 bytes of "Plaintext" under the key "Key".
		byte[] c = new Secure.RC4("Key".getBytes()).crypt("Plaintext".getBytes(), 0, 9);
		assertArrayEquals(bytes(0xbb, 0xf3, 0x16, 0xe8, 0xd9, 0x40, 0xaf, 0x0a, 0xd3), c);
		// little-endian numbers: 2^3 mod 257 = 8
		assertArrayEquals(bytes(8, 0), Secure.rsaEncrypt(bytes(2, 0), bytes(1, 1), bytes(3)));
	}
}
