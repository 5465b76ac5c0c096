/*
 * Exercises the template chooser, the camera screen and the photo gallery under Robolectric. setUp
 * empties SAVE_FOLDER, so gallery counts start from the files each test writes, and registers two
 * raw sounds with the shadow player. The camera tests open TakeAPhoto, call surfaceCreated by
 * hand, feed one preview frame and touch the overlay. Saving and gallery loading finish off the
 * main thread, so the helpers alternate idling the main looper with 10 ms sleeps until the media
 * scanner holds a path or the gallery becomes visible.
 */
package normerel.p.gadget.slimclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J2 choose a template, J3 take a photo, J4 my photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // listFiles returns null while the folder does not exist yet, hence the null check.
        File[] old = new File(TakeAPhoto.SAVE_FOLDER).listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();
        for (int sound : new int[] {R.raw.sound80, R.raw.camera})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void chooseTemplateShowsTheSevenAtHalfSizeAndSelectOpensTheCamera() {
        ChooseTemplate chooser = Robolectric.buildActivity(ChooseTemplate.class).setup().get();
        Gallery gallery = waitForGallery(chooser, R.id.gallery2);
        // There are seven templates. Item 6 comes from slimgirl01 and, decoded at half size,
        // measures 40x80.
        assertEquals(7, gallery.getAdapter().getCount());
        Bitmap last = (Bitmap) gallery.getAdapter().getItem(6);
        assertEquals(R.drawable.slimgirl01, ((ShadowLegacyBitmap) shadowOf(last)).getCreatedFromResId());
        assertEquals(40, last.getWidth());
        assertEquals(80, last.getHeight());

        // Item 6 followed by the dialog's first entry stores the template's resource id as a
        // string and starts the camera for result TOOK_A_PHOTO.
        gallery.performItemClick(null, 6, 6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(String.valueOf(R.drawable.slimgirl01), prefs.getString(ChooseTemplate.SELECTED_TEMPLATE_FILE, ""));
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(TakeAPhoto.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(ChooseTemplate.TOOK_A_PHOTO, camera.requestCode);

        // Handing TOOK_A_PHOTO back as the result code finishes the chooser.
        shadowOf(chooser).receiveResult(camera.intent, ChooseTemplate.TOOK_A_PHOTO, null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void touchOnTheOverlaySavesTheShotThatMyPhotosThenLists() {
        TakeAPhoto activity = openCamera();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // One zero-filled NV21 frame of 640*480*3/2 = 460800 bytes, sized for a 640x480 preview.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        File saved = takePhoto(activity);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        int screenHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, png.getHeight());
        // The saved width follows an 80:160 ratio to the screen height, rounded down to an even
        // number. A height of 470 gives 470*80/160 = 235, then 235/2*2 = 234.
        assertEquals(screenHeight * 80 / 160 / 2 * 2, png.getWidth());
        assertEquals(ChooseTemplate.TOOK_A_PHOTO, shadowOf(activity).getResultCode());
        // The saved path is handed to the media scanner, which is also how takePhoto finds the
        // file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        PlayWithPhoto photos = Robolectric.buildActivity(PlayWithPhoto.class).setup().get();
        assertEquals(1, waitForGallery(photos, R.id.gallery1).getAdapter().getCount());
    }

    @Test
    public void theShotIsNamedWithTheHourOfTheDay() {
        TimeZone zone = TimeZone.getDefault();
        // Takes the current UTC hour from the epoch milliseconds. A default zone of GMT plus 14
        // minus that hour makes local time 14 o'clock, for example GMT+5 at 09 UTC or GMT-6 at 20
        // UTC. The offsets stay between -9 and +14.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
        try {
            // The file name holds eight date digits and then the two-digit hour.
            assertTrue(takePhoto(openCamera()).getName().matches("screencapture-\\d{8}-14-.*"));
        } finally {
            // The default time zone is process-wide, so it is restored even when the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void switchCamNoAndTheEndOfThePreviewLeadWhereTheCodeSays() {
        TakeAPhoto activity = openCamera();
        Camera first = ReflectionHelpers.getField(activity, "camera");
        // With no camera info added, the shadow reports fewer than two cameras, so switching only
        // shows the alert and keeps the first camera.
        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        assertEquals(activity.getText(R.string.camera_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(first).isReleased());

        // Two camera infos make getNumberOfCameras return 2, so switching releases camera 0 and
        // opens camera 1 with its preview running.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        shadowOf(activity).clickMenuItem(R.id.switch_cam);
        Camera second = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(second).isPreviewing());

        // An up touch with no down touch before it still opens the preview dialog. No keeps the
        // preview running, and after idling nothing has reached the media scanner.
        touch(activity, MotionEvent.ACTION_UP);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(second).isPreviewing());
        idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        SurfaceView preview = (SurfaceView) content(activity).getChildAt(0);
        // Calling surfaceDestroyed on the fake holder's callbacks releases the current camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceDestroyed(preview.getHolder());
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void myPhotosListsThePngsAndSharesDeletesCancelsAndSelects() throws Exception {
        List<File> files = writePhotos(4);
        // A non-PNG file in the folder is not listed.
        new File(TakeAPhoto.SAVE_FOLDER, "notes.txt").createNewFile();
        PlayWithPhoto photos = Robolectric.buildActivity(PlayWithPhoto.class).setup().get();
        Gallery gallery = waitForGallery(photos, R.id.gallery1);
        assertEquals(4, gallery.getAdapter().getCount());

        // Position 0 holds the last file in listing order, so the gallery runs in reverse, and
        // Share sends files.get(3) as a file URI.
        chooseAction(gallery, 0, 1);
        Intent share = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + files.get(3).getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete removes both the file and its gallery item. Position 0 then holds files.get(2),
        // which Select stores after Cancel has closed its dialog.
        chooseAction(gallery, 0, 2);
        assertFalse(files.get(3).exists());
        assertEquals(3, gallery.getAdapter().getCount());

        chooseAction(gallery, 0, 3);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        chooseAction(gallery, 0, 0);
        assertEquals(files.get(2).getPath(), prefs.getString(PlayWithPhoto.SELECTED_FILE, ""));
        assertEquals(Setting.REFRESH_IMAGEVIEW, shadowOf(photos).getResultCode());
        assertTrue(photos.isFinishing());
    }

    @Test
    public void afterADeleteTheLaterPositionsStillMapToTheirPhotos() throws Exception {
        List<File> files = writePhotos(4);
        PlayWithPhoto photos = Robolectric.buildActivity(PlayWithPhoto.class).setup().get();
        Gallery gallery = waitForGallery(photos, R.id.gallery1);
        // Deleting position 1 removes files.get(2). Positions 0 to 2 then hold files 3, 1 and 0,
        // so selecting position 2 stores files.get(0).
        chooseAction(gallery, 1, 2);
        chooseAction(gallery, 2, 0);
        assertEquals(files.get(0).getPath(), prefs.getString(PlayWithPhoto.SELECTED_FILE, ""));
    }

    @Test
    public void cancelItemAndCancelButtonsCloseWhatTheySay() {
        ChooseTemplate chooser = Robolectric.buildActivity(ChooseTemplate.class).setup().get();
        Gallery templates = waitForGallery(chooser, R.id.gallery2);
        templates.performItemClick(null, 0, 0);
        // Dialog item 1 closes only the dialog; the chooser stays open until its cancel button is
        // pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.Cancelbutton).performClick();
        assertTrue(chooser.isFinishing());

        PlayWithPhoto photos = Robolectric.buildActivity(PlayWithPhoto.class).setup().get();
        waitForGallery(photos, R.id.gallery1);
        photos.findViewById(R.id.PlaySlotCancelbutton).performClick();
        // PlayWithPhoto's cancel button also reports REFRESH_IMAGEVIEW.
        assertEquals(Setting.REFRESH_IMAGEVIEW, shadowOf(photos).getResultCode());
        assertTrue(photos.isFinishing());
    }

    private TakeAPhoto openCamera() {
        // Chooses slimgirl03 as the template, stored as a resource id string the way
        // ChooseTemplate stores it.
        prefs.edit().putString(ChooseTemplate.SELECTED_TEMPLATE_FILE, String.valueOf(R.drawable.slimgirl03)).commit();
        TakeAPhoto activity = Robolectric.buildActivity(TakeAPhoto.class).setup().get();
        SurfaceView preview = (SurfaceView) content(activity).getChildAt(0);
        // The fake holder does not create a surface on its own, so surfaceCreated is called here
        // to open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        return activity;
    }

    /**
     * Child 0 of the content frame is the preview and child 1 is the overlay, in the order
     * TakeAPhoto added them.
     */
    private static ViewGroup content(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static void touch(TakeAPhoto activity, int action) {
        // Sends a single event at (10, 10) with no earlier pointer history.
        content(activity).getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** Touch down and up on the overlay, then yes in the preview dialog; gives the saved file. */
    private static File takePhoto(TakeAPhoto activity) {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        touch(activity, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        touch(activity, MotionEvent.ACTION_UP);
        // The preview dialog's image has an intrinsic width of 450 px.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(450, ((ImageView) dialog.findViewById(R.id.customdialog_image)).getDrawable().getIntrinsicWidth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The PNG is written off the main thread, so up to 500 idle-and-sleep rounds wait for the
        // scanner to record its path.
        for (int i = 0; i < 500 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++)
            idle();
        return new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    }

    /** Writes the PNGs and gives them in the order the folder lists them, as PlayWithPhoto reads it. */
    private static List<File> writePhotos(int count) throws Exception {
        new File(TakeAPhoto.SAVE_FOLDER).mkdirs();
        for (int i = 0; i < count; i++) {
            FileOutputStream out = new FileOutputStream(TakeAPhoto.SAVE_FOLDER + "photo" + i + ".png");
            // Widths from 20 to 20+count-1 make each PNG different.
            Bitmap.createBitmap(20 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        List<File> files = new ArrayList<File>();
        // listFiles has no fixed order, so the list comes from it rather than from the order of
        // writing.
        for (File file : new File(TakeAPhoto.SAVE_FOLDER).listFiles())
            if (file.getName().endsWith(".png"))
                files.add(file);
        return files;
    }

    private static void chooseAction(Gallery gallery, int position, int item) {
        gallery.performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static Gallery waitForGallery(Activity activity, int id) {
        Gallery gallery = (Gallery) activity.findViewById(id);
        // Polls up to 500 rounds of about 10 ms until the gallery is made visible.
        for (int i = 0; i < 500 && gallery.getVisibility() != View.VISIBLE; i++)
            idle();
        return gallery;
    }

    private static void idle() {
        // Runs pending main-thread tasks, then sleeps so work on other threads can progress before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
