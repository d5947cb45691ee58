package com.ralbenia.elcloud.rdp;

/**
 * An RDP bitmap: ARGB pixels, top row first, made from the server's data (raw or interleaved
 * RLE compressed, bottom row first) at 8, 15, 16 or 24 bpp. Colours of 8 bpp go through the
 * palette the server last sent.
 */
public class Bitmap {
	private static int[] palette = new int[256];

	private final int[] data;
	private final int width;
	private final int height;

	public Bitmap(int[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public int[] getBitmapData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public static void setPalette(int[] colours) {
		palette = colours;
	}

	/** An order colour in the session depth as 0xFFRRGGBB; 24 bpp values stay as they came. */
	public static int convertTo24(int colour) {
		return convert(colour, Options.server_bpp);
	}

	static int convert(int c, int bpp) {
		switch (bpp) {
		case 8:
			return palette[c & 0xff];
		case 15:
			return 0xff000000 | expand((c >> 10) & 0x1f, 5) << 16 | expand((c >> 5) & 0x1f, 5) << 8 | expand(c & 0x1f, 5);
		case 16:
			return 0xff000000 | expand((c >> 11) & 0x1f, 5) << 16 | expand((c >> 5) & 0x3f, 6) << 8 | expand(c & 0x1f, 5);
		default:
			return 0xff000000 | c;
		}
	}

	private static int expand(int v, int bits) {
		return (v << (8 - bits)) | (v >> (2 * bits - 8));
	}

	/** A pixel read from wire data in the order colour form (24 bpp as 0xBBGGRR). */
	private static int pixel(byte[] b, int i, int Bpp) {
		switch (Bpp) {
		case 1:
			return b[i] & 0xff;
		case 2:
			return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
		default:
			return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16;
		}
	}

	/** The ARGB colour of a wire pixel. */
	static int toArgb(int p, int bpp) {
		if (bpp == 24)
			return 0xff000000 | (p & 0xff) << 16 | (p & 0xff00) | (p >> 16) & 0xff;
		return convert(p, bpp);
	}

	/** Raw (uncompressed) pixels, bottom row first. */
	public static Bitmap fromRaw(byte[] src, int offset, int width, int height, int bpp) {
		int Bpp = (bpp + 7) / 8;
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			int s = offset + (height - 1 - y) * width * Bpp;
			for (int x = 0; x < width; x++, s += Bpp)
				out[y * width + x] = toArgb(pixel(src, s, Bpp), bpp);
		}
		return new Bitmap(out, width, height);
	}

	/**
	 * The bitmap data at p's position, raw or compressed (after its compressed data header when
	 * it has one); p moves past it.
	 */
	static Bitmap read(RdpPacket_Localised p, boolean compressed, boolean header, int width, int height, int bpp,
			int size) throws RdesktopException {
		if (compressed && header) {
			p.incrementPosition(2);
			size = p.getLittleEndian16();
			p.incrementPosition(4);
		}
		Bitmap b = compressed ? decompress(p.bb, p.getPosition(), size, width, height, bpp)
				: fromRaw(p.bb, p.getPosition(), width, height, bpp);
		p.incrementPosition(size);
		return b;
	}

	/** Interleaved RLE (MS-RDPBCGR 2.2.9.1.1.3.1.2.4), bottom row first. */
	public static Bitmap decompress(byte[] src, int offset, int size, int width, int height, int bpp)
			throws RdesktopException {
		int Bpp = (bpp + 7) / 8;
		int white = bpp == 8 ? 0xff : bpp == 15 ? 0x7fff : bpp == 16 ? 0xffff : 0xffffff;
		int[] px = new int[width * height];
		int n = px.length;
		int i = offset, end = offset + size, o = 0;
		int fg = white;
		boolean insertFg = false;
		try {
			while (i < end && o < n) {
				int header = src[i++] & 0xff;
				int code, len;
				if ((header >> 4) == 0xf) {
					code = header;
					len = 0;
					if (code < 0xf9) {
						len = (src[i] & 0xff) | (src[i + 1] & 0xff) << 8;
						i += 2;
					}
				} else if ((header >> 4) >= 0xc) {
					code = header >> 4;
					len = header & 0xf;
					if (code == 0xd)
						len = len == 0 ? (src[i++] & 0xff) + 1 : len * 8;
					else if (len == 0)
						len = (src[i++] & 0xff) + 16;
				} else {
					code = header >> 5;
					len = header & 0x1f;
					if (code == 2)
						len = len == 0 ? (src[i++] & 0xff) + 1 : len * 8;
					else if (len == 0)
						len = (src[i++] & 0xff) + 32;
				}
				boolean bgRun = code == 0 || code == 0xf0;
				switch (code) {
				case 0x0: case 0xf0:                       // background run
					if (insertFg && len > 0) {
						px[o] = o < width ? fg : px[o - width] ^ fg;
						o++;
						len--;
					}
					for (; len > 0 && o < n; len--, o++)
						px[o] = o < width ? 0 : px[o - width];
					break;
				case 0xc: case 0xf6:                       // set foreground, then run
					fg = pixel(src, i, Bpp);
					i += Bpp;
					// fall through
				case 0x1: case 0xf1:                       // foreground run
					for (; len > 0 && o < n; len--, o++)
						px[o] = o < width ? fg : px[o - width] ^ fg;
					break;
				case 0xd: case 0xf7:                       // set foreground, then image
					fg = pixel(src, i, Bpp);
					i += Bpp;
					// fall through
				case 0x2: case 0xf2:                       // foreground/background image
					while (len > 0 && o < n) {
						int mask = src[i++] & 0xff;
						for (int b = 0; b < 8 && len > 0 && o < n; b++, len--, o++)
							px[o] = fgbg(px, o, width, fg, (mask >> b & 1) != 0);
					}
					break;
				case 0x3: case 0xf3: {                     // colour run
					int c = pixel(src, i, Bpp);
					i += Bpp;
					for (; len > 0 && o < n; len--)
						px[o++] = c;
					break;
				}
				case 0x4: case 0xf4:                       // colour image
					for (; len > 0 && o < n; len--, i += Bpp)
						px[o++] = pixel(src, i, Bpp);
					break;
				case 0xe: case 0xf8: {                     // dithered run
					int a = pixel(src, i, Bpp), b = pixel(src, i + Bpp, Bpp);
					i += 2 * Bpp;
					for (; len > 0 && o + 1 < n; len--) {
						px[o++] = a;
						px[o++] = b;
					}
					break;
				}
				case 0xf9: case 0xfa: {                    // special foreground/background
					int mask = code == 0xf9 ? 0x03 : 0x05;
					for (int b = 0; b < 8 && o < n; b++, o++)
						px[o] = fgbg(px, o, width, fg, (mask >> b & 1) != 0);
					break;
				}
				case 0xfd:
					px[o++] = white;
					break;
				case 0xfe:
					px[o++] = 0;
					break;
				default:
					throw new RdesktopException("Bad bitmap compression order " + code);
				}
				insertFg = bgRun;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new RdesktopException("Bitmap data ends early");
		}
		int[] out = new int[n];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				out[y * width + x] = toArgb(px[(height - 1 - y) * width + x], bpp);
		return new Bitmap(out, width, height);
	}

	private static int fgbg(int[] px, int o, int width, int fg, boolean set) {
		int above = o < width ? 0 : px[o - width];
		return set ? above ^ fg : above;
	}
}
