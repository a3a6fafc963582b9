/*
 * Copies a Bitmap's ARGB pixels into an int array and builds ZXing's RGBLuminanceSource from them.
 * This subclass only forwards rows and the full matrix to that source, so a decoder can be handed
 * a Bitmap directly.
 */
package altezo.com.codewatch.helpers;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A bitmap's pixels as a ZXing LuminanceSource, through ZXing's own RGBLuminanceSource.
 */
public class RGBLuminanceSource extends LuminanceSource {
	private final LuminanceSource source;

	public RGBLuminanceSource(Bitmap bitmap) {
		// Going through this(...) lets the inner source be built first, because super has to get
		// its width and height before any field is set.
		this(new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), getPixels(bitmap)));
	}

	private RGBLuminanceSource(LuminanceSource source) {
		super(source.getWidth(), source.getHeight());
		this.source = source;
	}

	private static int[] getPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
