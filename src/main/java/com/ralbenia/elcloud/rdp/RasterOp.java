package com.ralbenia.elcloud.rdp;

/**
 * The sixteen binary raster operations (ROP2, 0-based) of a source or colour on the backing
 * bitmap; a null source means the destination itself, read before it is written.
 */
public class RasterOp {

	public RasterOp() {
	}

	static int rop(int op, int src, int dst) {
		switch (op & 0xf) {
		case 0x0: return 0;                     // 0
		case 0x1: return ~(src | dst);          // DPon
		case 0x2: return ~src & dst;            // DPna
		case 0x3: return ~src;                  // Pn
		case 0x4: return src & ~dst;            // PDna
		case 0x5: return ~dst;                  // Dn
		case 0x6: return src ^ dst;             // DPx
		case 0x7: return ~(src & dst);          // DPan
		case 0x8: return src & dst;             // DPa
		case 0x9: return ~(src ^ dst);          // DPxn
		case 0xa: return dst;                   // D
		case 0xb: return ~src | dst;            // DPno
		case 0xc: return src;                   // P
		case 0xd: return src | ~dst;            // PDno
		case 0xe: return src | dst;             // DPo
		default: return 0xffffff;               // 1
		}
	}

	public void do_array(int opcode, android.graphics.Bitmap dst, int dstWidth, int x, int y, int cx, int cy,
			int[] src, int srcWidth, int srcx, int srcy) {
		if (cx <= 0 || cy <= 0)
			return;
		int[] d = new int[cx * cy];
		dst.getPixels(d, 0, cx, x, y, cx, cy);
		int[] s;
		int stride;
		if (src == null && srcWidth == 0) {     // destination only
			s = d;
			stride = cx;
			srcx = srcy = 0;
		} else if (src == null) {               // screen to screen: read the source first
			s = new int[cx * cy];
			dst.getPixels(s, 0, cx, srcx, srcy, cx, cy);
			stride = cx;
			srcx = srcy = 0;
		} else {
			s = src;
			stride = srcWidth;
		}
		for (int j = 0; j < cy; j++)
			for (int i = 0; i < cx; i++) {
				int si = (srcy + j) * stride + srcx + i;
				int sv = si >= 0 && si < s.length ? s[si] : 0;
				d[j * cx + i] = 0xff000000 | rop(opcode, sv, d[j * cx + i]);
			}
		dst.setPixels(d, 0, cx, x, y, cx, cy);
	}

	public void do_pixel(int opcode, android.graphics.Bitmap dst, int x, int y, int colour) {
		dst.setPixel(x, y, 0xff000000 | rop(opcode, colour, dst.getPixel(x, y)));
	}
}
