/*
 * Runs a camera preview on a SurfaceView with the DrawOnTop overlay stacked above it. The camera
 * opens when the surface is created and is released when the surface is destroyed. Each preview
 * frame replaces the kept NV21 buffer, and getSnapImage decodes the newest one, stretches it to
 * the screen and draws the overlay's image over it. saveSnapImage writes a PNG and reports
 * TOOK_A_PHOTO to the caller, and the menu cycles through the device's cameras.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with the chosen template laid over it by DrawOnTop. The latest preview frame is
 * kept, so that a touch on the overlay can snap it and save it as a PNG in SAVE_FOLDER.
 */
public class TakeAPhoto extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Saved shots go here, and so does the voice recording (SoundRecorder.OUTPUTFILE).
	 */
	public static final String SAVE_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/slim_camera/";

	private Camera camera = null;
	/**
	 * Index passed to Camera.open; the menu advances it modulo the camera count.
	 */
	private int cameraId = 0;
	private SurfaceHolder holder = null;
	private DrawOnTop drawOnTop = null;
	/**
	 * Cleared in stopCamera, so a frame from a released camera is never decoded with another
	 * camera's preview size.
	 */
	private byte[] previewFrame = null;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		// Before Android 3.0 the camera can only draw on a push-buffer surface.
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The preview is set first and the overlay added after it, so the overlay sits on top and
		// receives touches first.
		setContentView(preview);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		drawOnTop = new DrawOnTop(this);
		drawOnTop.setScreenWH(screenWidth, screenHeight);
		addContentView(drawOnTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		stopCamera();
	}

	/**
	 * setPreviewDisplay needs the holder stored in surfaceCreated; a failure there is only logged,
	 * and the preview starts anyway.
	 */
	private void startCamera() {
		camera = Camera.open(cameraId);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("camera", "no preview display", e);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	private void stopCamera() {
		// The callback is removed before the preview stops, so no frame arrives after release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		previewFrame = null;
	}

	public void onPreviewFrame(byte[] data, Camera cam) {
		previewFrame = data;
	}

	public void doAutoFocus() {
		camera.autoFocus(null);
	}

	/**
	 * The latest preview frame stretched to the screen, with the overlay drawn over it. Before the
	 * first frame only the overlay shows.
	 */
	public Bitmap getSnapImage() {
		Bitmap snap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(snap);
		if (previewFrame != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			Bitmap frame = Bitmap.createBitmap(decodeNV21(previewFrame, size.width, size.height),
					size.width, size.height, Bitmap.Config.ARGB_8888);
			// A null source rect takes the whole frame and scales it to the screen without keeping
			// the aspect ratio, so a 640x480 frame on a 480x800 screen is stretched.
			canvas.drawBitmap(frame, null, new Rect(0, 0, screenWidth, screenHeight), null);
		}
		canvas.drawBitmap(drawOnTop.getDisplayImage(), 0, 0, null);
		return snap;
	}

	/**
	 * NV21, the preview's default format: a full-size luma plane, then V and U interleaved, one
	 * pair for each 2x2 block of pixels.
	 */
	private static int[] decodeNV21(byte[] nv21, int width, int height) {
		// The buffer must hold width*height*3/2 bytes, which is 460800 for 640x480.
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = nv21[y * width + x] & 0xff;
				// Chroma data starts after the luma plane. Each chroma row serves two pixel rows,
				// and x & ~1 rounds x down to even so both pixels of a pair read the same V and U.
				// For pixel (5,3) at 640x480 this gives 307200 + 640 + 4 = 307844.
				int chroma = width * height + (y / 2) * width + (x & ~1);
				int v = (nv21[chroma] & 0xff) - 128;
				int u = (nv21[chroma + 1] & 0xff) - 128;
				// These are the full-range BT.601 coefficients. In an all-zero frame v and u are
				// -128, giving r 0, g 135 and b 0 after clamping.
				int r = clamp(luma + (int) (1.402f * v));
				int g = clamp(luma - (int) (0.344f * u + 0.714f * v));
				int b = clamp(luma + (int) (1.772f * u));
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	/**
	 * Keeps each channel within 0..255, so the shift and OR that pack the pixel cannot spill into
	 * a neighbouring channel.
	 */
	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * Writes the bitmap as SAVE_FOLDER + name, making the folder when missing. Runs on DrawOnTop's
	 * worker thread.
	 */
	public void saveSnapImage(Bitmap bitmap, String name) {
		new File(SAVE_FOLDER).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(SAVE_FOLDER + name);
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The result is set only after the write succeeds; a failed save only logs.
			setResult(ChooseTemplate.TOOK_A_PHOTO);
		} catch (IOException e) {
			Log.e("camera", "cannot save " + name, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.camera_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.switch_cam:
			// Switching needs at least two cameras. The current camera is released before the next
			// one opens, so with two cameras the id goes 0, 1, 0.
			if (Camera.getNumberOfCameras() > 1) {
				stopCamera();
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				startCamera();
			} else {
				Toast.makeText(this, getText(R.string.camera_alert), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
