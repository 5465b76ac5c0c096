/*
 * Decodes a drawable resource or an image file through one shared set of BitmapFactory options
 * that keeps every second pixel in each direction.
 */
package normerel.p.gadget.slimclock;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images at half their width and height, a quarter of the memory, for the galleries.
 */
public class BitmapUtils {

	public static Bitmap decodeSampledBitmapFromResourceByTwo(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId, halfSize());
	}

	public static Bitmap decodeSampledBitmapFromFileByTwo(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath(), halfSize());
	}

	private static BitmapFactory.Options halfSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 keeps one pixel from each 2x2 block, so a 100x60 image decodes to
		// 50x30.
		options.inSampleSize = 2;
		return options;
	}
}
