package org.project.trunks.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtilities {

	/** Blur radius, in pixels. */
	protected static final int BLUR_RADIUS = 10;

	/**
	 * Returns a blurred copy of the bitmap (a box blur, horizontal then vertical).
	 */
	public static Bitmap blurImage(Context context, Bitmap image) {
		// The pixel array holds w * h entries, so a bitmap whose area passes the int range cannot
		// be blurred this way.
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The first pass blurs each row of pixels into tmp (pixels 1 apart, rows w apart). The
		// second pass blurs each column of tmp back into pixels (pixels w apart, columns 1 apart),
		// so a pass never reads the array it writes.
		boxBlur(pixels, tmp, w, h, 1, w, BLUR_RADIUS);
		boxBlur(tmp, pixels, h, w, w, 1, BLUR_RADIUS);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one direction: lines of length
	 * len, pixels step apart, lines lineStep apart.
	 */
	protected static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends of the line, so edge pixels average fewer
				// values. With radius 10, pixel 0 averages 11 values and a middle pixel averages
				// 21.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = in[base + k * step];
					// The unsigned shift keeps alpha in 0..255; the colour channels are masked
					// instead.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
