/*
 * Exercises the alarm screens under Robolectric: Setting's time picker, its sound dialog and
 * recorder, the broadcast of the scheduled alarm, and the ShowMuscle alarm screen. The tests click
 * real views and read the outcome from shared preferences, from the shadow alarm and notification
 * managers, and from shadow media players, recorders and the vibrator. setUp registers every sound
 * the code may play so shadow players accept it, and collects each created player in order. Work
 * that may start off the main thread is awaited by polling in 10 ms steps, up to about three
 * seconds.
 */
package normerel.p.gadget.slimclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J5 alarm setting, J6 alarm sound, J7 voice recorder, J8 the alarm fires, J9 the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * The application context; the code under test reaches the same system services through it.
     */
    private Context app;
    private SharedPreferences prefs;
    /**
     * Every MediaPlayer created during a test, oldest first, so the last entry is the newest
     * preview or playback.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // As on a device, a path that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A shadow player needs media info for a data source before it can prepare it. The three
        // raw sounds are addressed by android.resource URI with the resource id as the path, and
        // the recording by its file path, each with 1000 ms length and no preparation delay.
        for (int sound : new int[] {R.raw.y1, R.raw.kisses, R.raw.magic})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SoundRecorder.OUTPUTFILE),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @Test
    public void setArmsTheAlarmWhoseBroadcastStartsTheAlarmScreenOnce() {
        // Hour and minute are stored as strings, and Setting fills the picker from them.
        prefs.edit().putString(Setting.SAVE_ALARM_HOUR, "6").putString(Setting.SAVE_ALARM_MINUTE, "45").commit();
        SlimClockMainActivity main = Robolectric.buildActivity(SlimClockMainActivity.class).setup().get();
        main.findViewById(R.id.setting_button).performClick();
        // The Setting is built from the exact intent that the settings button started.
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TimePicker picker = (TimePicker) setting.findViewById(R.id.timePicker1);
        assertEquals(6, (int) picker.getCurrentHour());
        assertEquals(45, (int) picker.getCurrentMinute());

        picker.setCurrentHour(7);
        picker.setCurrentMinute(0);
        setting.findViewById(R.id.setalarm_button).performClick();
        // The stored strings are unpadded, as in "0", while the toast pads the time to 07:00.
        assertEquals("7", prefs.getString(Setting.SAVE_ALARM_HOUR, ""));
        assertEquals("0", prefs.getString(Setting.SAVE_ALARM_MINUTE, ""));
        assertTrue(prefs.getBoolean(Setting.SET_ALARM, false));
        assertFalse(prefs.getBoolean(Setting.SETTING_UP, true));
        assertEquals(setting.getText(R.string.setting_setalarm_toast_txt) + " 07:00", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());

        Notification notification = notifications().getNotification(Setting.NOTIFY_ID);
        assertEquals(R.drawable.bigwhitealarm, notification.icon);
        assertEquals(SlimClockMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        // The first broadcast starts ShowMuscle and sets SETTING_UP. Sending the same operation
        // again starts no activity while that flag is set.
        fire(alarms.get(0).operation);
        assertEquals(ShowMuscle.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean(Setting.SETTING_UP, false));
        fire(alarms.get(0).operation);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alarmTimeIsTheNextOccurrenceOnTheMinute() {
        // Uses one time two hours back and one two hours ahead. At 10:30:15 the expected triggers
        // are 08:30:00 tomorrow and 12:30:00 today, once seconds and milliseconds are zeroed
        // below.
        for (int hoursFromNow : new int[] {-2, 2}) {
            Calendar wanted = Calendar.getInstance();
            wanted.add(Calendar.HOUR_OF_DAY, hoursFromNow);
            Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
            TimePicker picker = (TimePicker) setting.findViewById(R.id.timePicker1);
            picker.setCurrentHour(wanted.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(wanted.get(Calendar.MINUTE));
            setting.findViewById(R.id.setalarm_button).performClick();

            // A time already past today rings tomorrow; either way on the minute.
            wanted.set(Calendar.SECOND, 0);
            wanted.set(Calendar.MILLISECOND, 0);
            if (hoursFromNow < 0)
                wanted.add(Calendar.DAY_OF_YEAR, 1);
            // Reading get(0) in both rounds relies on the second set replacing the first alarm
            // rather than adding another.
            assertEquals(wanted.getTimeInMillis(), alarms().getScheduledAlarms().get(0).triggerAtTime);
        }
    }

    @Test
    public void cancelDisarmsRemovesTheNotificationAndClearsTheFlags() {
        // Arms an alarm with the picker's initial time, then sets SETTING_UP, so cancel has both
        // flags to clear.
        Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.setalarm_button).performClick();
        prefs.edit().putBoolean(Setting.SETTING_UP, true).commit();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.setalarm_cancel_button).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(notifications().getNotification(Setting.NOTIFY_ID));
        assertFalse(prefs.getBoolean(Setting.SET_ALARM, true));
        assertFalse(prefs.getBoolean(Setting.SETTING_UP, true));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void photoOpensMyPhotosAndShowsTheChoiceAlsoAfterARotation() throws Exception {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = controller.get();
        // The description of a bitmap decoded from a resource ends with its resource name, so this
        // checks for the default preview picture.
        assertTrue(shown(photo(setting)).endsWith("drawable/slimgirl_preview"));

        photo(setting).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(PlayWithPhoto.class.getName(), gallery.intent.getComponent().getClassName());
        String file = writePhoto();
        prefs.edit().putString(PlayWithPhoto.SELECTED_FILE, file).commit();
        // The gallery's answer is the result code REFRESH_IMAGEVIEW, after which the view shows
        // the path stored under SELECTED_FILE.
        shadowOf(setting).receiveResult(gallery.intent, Setting.REFRESH_IMAGEVIEW, null);
        assertTrue(shown(photo(setting)).startsWith("Bitmap for file:" + file));

        Configuration landscape = new Configuration(setting.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the orientation change, the same Setting object still shows the file, keeps the ad
        // view as the last child of mainLayout, and still opens the gallery when clicked.
        controller.configurationChange(landscape);
        assertTrue(shown(photo(setting)).startsWith("Bitmap for file:" + file));
        LinearLayout banner = (LinearLayout) setting.findViewById(R.id.mainLayout);
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
        photo(setting).performClick();
        assertNotNull(shadowOf(setting).getNextStartedActivityForResult());
    }

    @Test
    public void soundItemsPreviewAndOkStoresTheChoice() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ShadowAlertDialog dialog = openSoundDialog(setting);
        for (int i = 0; i < 4; i++)
            assertEquals(setting.getText(R.string.sfx0 + i), dialog.getItems()[i]);
        int[] previews = {R.raw.y1, R.raw.kisses, R.raw.magic};
        for (int i = 0; i < previews.length; i++) {
            // Each click on a sound item creates and starts a new player for that raw resource, so
            // the newest player is the one to check.
            dialog.clickOnItem(i);
            ShadowMediaPlayer preview = shadowOf(players.get(players.size() - 1));
            assertEquals(previews[i], preview.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        }
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers button clicks through a handler message, so the looper is idled
        // before the stored index is read. OK stores the last item clicked, which is 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt(Setting.SOUND_ALARM_INDEX, -1));
    }

    @Test
    public void noKeepsTheStoredSound() {
        // With 2 already stored, previewing item 0 and then pressing No must leave 2 in place.
        prefs.edit().putInt(Setting.SOUND_ALARM_INDEX, 2).commit();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        openSoundDialog(setting).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt(Setting.SOUND_ALARM_INDEX, -1));
    }

    @Test
    public void recorderRecordsToTheVoiceFileAndPlaysItBackEachLockingTheOther() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ShadowAlertDialog sounds = openSoundDialog(setting);
        sounds.clickOnItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button record = (Button) dialog.findViewById(R.id.recordbutton);
        Button play = (Button) dialog.findViewById(R.id.playbutton);
        // The record button's click listener is the SoundRecorder itself. Its private recorder
        // field is read by reflection to reach the shadow.
        SoundRecorder recorder = (SoundRecorder) shadowOf(record).getOnClickListener();

        // Recording goes to OUTPUTFILE, turns the button into Stop and disables play. A second
        // click releases the recorder and enables play again.
        record.performClick();
        ShadowMediaRecorder recording = shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(SoundRecorder.OUTPUTFILE, recording.getOutputPath());
        assertEquals(setting.getText(R.string.record_stop_txt), record.getText());
        assertFalse(play.isEnabled());
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        assertTrue(play.isEnabled());

        // Playback uses a new player on OUTPUTFILE and disables record. A second click releases
        // it, leaving it in END, and enables record.
        play.performClick();
        ShadowMediaPlayer playback = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(SoundRecorder.OUTPUTFILE), playback.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, playback.getState());
        assertFalse(record.isEnabled());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, playback.getState());
        assertTrue(record.isEnabled());

        // Exit stops what runs; here the playback.
        play.performClick();
        playback = shadowOf(players.get(players.size() - 1));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, playback.getState());

        // Without a readable recording, play shows the error and gives both buttons back.
        sounds.clickOnItem(3);
        // Picking item 3 again builds a new dialog with new buttons and a new SoundRecorder, so
        // the views are looked up again.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        record = (Button) dialog.findViewById(R.id.recordbutton);
        play = (Button) dialog.findViewById(R.id.playbutton);
        // From here on, setting the recording as a data source throws FileNotFoundException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SoundRecorder.OUTPUTFILE), new FileNotFoundException());
        play.performClick();
        assertEquals(setting.getText(R.string.record_playerror_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(setting.getText(R.string.record_play_txt), play.getText());
        assertTrue(record.isEnabled());

        // Back while recording releases the microphone.
        record.performClick();
        recording = shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(shadowOf(record).getOnClickListener(), "recorder"));
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
    }

    @Test
    public void alarmScreenShowsThePhotoLoopsTheRecordingAndVibratesUntilStop() throws Exception {
        // Sets up the state a fired alarm leaves: a real PNG in SAVE_FOLDER, sound index 3 for the
        // voice recording, both flags set, and the notification posted.
        String file = writePhoto();
        prefs.edit().putString(PlayWithPhoto.SELECTED_FILE, file).putInt(Setting.SOUND_ALARM_INDEX, 3)
                .putBoolean(Setting.SET_ALARM, true).putBoolean(Setting.SETTING_UP, true).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Setting.NOTIFY_ID, new Notification());
        ShowMuscle alarm = Robolectric.buildActivity(ShowMuscle.class).setup().get();
        ImageView image = (ImageView) alarm.findViewById(R.id.muscle_showimageView);
        assertTrue(shown(image).startsWith("Bitmap for file:" + file));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Polls up to 300 times 10 ms, since vibration and sound may start off the main thread.
        for (int i = 0; i < 300 && !shadowOf(vibrator).isVibrating(); i++)
            Thread.sleep(10);
        // The first player created is the alarm sound. It loops the recording, and the music
        // stream is raised to its maximum.
        ShadowMediaPlayer sound = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(SoundRecorder.OUTPUTFILE), sound.getDataSource());
        assertTrue(players.get(0).isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Stop clears both flags, removes the notification and finishes the screen. The sound then
        // leaves STARTED within the same polling limit.
        alarm.findViewById(R.id.stopalarmbutton).performClick();
        assertFalse(prefs.getBoolean(Setting.SET_ALARM, true));
        assertFalse(prefs.getBoolean(Setting.SETTING_UP, true));
        assertNull(notifications().getNotification(Setting.NOTIFY_ID));
        assertTrue(alarm.isFinishing());
        for (int i = 0; i < 300 && sound.getState() == ShadowMediaPlayer.State.STARTED; i++)
            Thread.sleep(10);
        assertTrue(sound.getState() != ShadowMediaPlayer.State.STARTED);

        // A second alarm screen closed with Back clears SET_ALARM but, unlike Stop, leaves the
        // notification posted.
        prefs.edit().putBoolean(Setting.SET_ALARM, true).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Setting.NOTIFY_ID, new Notification());
        ShowMuscle again = Robolectric.buildActivity(ShowMuscle.class).setup().get();
        again.onBackPressed();
        assertFalse(prefs.getBoolean(Setting.SET_ALARM, true));
        assertNotNull(notifications().getNotification(Setting.NOTIFY_ID));
        assertTrue(again.isFinishing());
    }

    @Test
    public void alarmWithoutARecordingStillVibratesAndGivesTheVolumeBack() throws Exception {
        // Setting the recording as the data source throws, so the first player ends in END while
        // the vibration still runs.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SoundRecorder.OUTPUTFILE), new FileNotFoundException());
        prefs.edit().putInt(Setting.SOUND_ALARM_INDEX, 3).putBoolean(Setting.SET_ALARM, true)
                .putBoolean(Setting.SETTING_UP, true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume before the alarm, which the screen must restore after Stop.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ShowMuscle alarm = Robolectric.buildActivity(ShowMuscle.class).setup().get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < 300 && !shadowOf(vibrator).isVibrating(); i++)
            Thread.sleep(10);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        alarm.findViewById(R.id.stopalarmbutton).performClick();
        for (int i = 0; i < 300 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != volume; i++)
            Thread.sleep(10);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Sends the alarm's PendingIntent and idles the main looper, so the broadcast it carries is
     * handled before the caller checks. A cancelled intent fails the test.
     */
    private static void fire(PendingIntent operation) {
        try {
            operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowAlertDialog openSoundDialog(Setting setting) {
        setting.findViewById(R.id.picksoundButton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static ImageView photo(Setting setting) {
        return (ImageView) setting.findViewById(R.id.selectedphotoview);
    }

    /** What the host says the shown bitmap was decoded from. */
    private static String shown(ImageView view) {
        // Robolectric's legacy bitmap shadow records where a bitmap came from, such as "Bitmap for
        // file:" followed by the path.
        return ((ShadowLegacyBitmap) shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap())).getDescription();
    }

    /**
     * Writes a 40x60 PNG to alarm.png in SAVE_FOLDER, creating the folder first, and returns the
     * path for SELECTED_FILE.
     */
    private static String writePhoto() throws Exception {
        new File(TakeAPhoto.SAVE_FOLDER).mkdirs();
        String file = TakeAPhoto.SAVE_FOLDER + "alarm.png";
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
