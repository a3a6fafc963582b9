/*
 * Keeps the data, the format name and a square size from the constructor. encodeAsBitmap asks
 * ZXing's MultiFormatWriter for a BitMatrix and copies it module by module into an ARGB bitmap.
 */
package altezo.com.codewatch.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws data as a code of the named BarcodeFormat, black on white. An empty or unknown format
 * throws IllegalArgumentException.
 */
public class QRCodeEncoder {
	private String data;
	private String format;
	private int dimension;

	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.data = data;
		this.format = format;
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// dimension is only the requested size. The matrix can come back larger when the code
		// needs more room, so the bitmap takes the matrix's own width and height.
		BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.valueOf(format), dimension, dimension);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) sits at y * width + x, the layout setPixels reads
				// with stride width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
