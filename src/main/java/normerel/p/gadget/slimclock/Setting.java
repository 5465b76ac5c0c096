/*
 * Lets the user choose an alarm time, an alarm sound and a photo, keeps those choices in the
 * default SharedPreferences under keys that ShowMuscle also reads, and schedules or cancels the
 * alarm. onCreate reads the stored values into static fields and shows them, and onClick
 * dispatches each tapped view. Setting the alarm saves the time, cancels any alarm held in the
 * static AlarmManager fields, schedules a one-shot RTC_WAKEUP broadcast to AlarmReceiver at the
 * next matching time, and posts a notification. Cancelling undoes those steps and clears the
 * stored flags.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.millennial.MillennialAdapterExtras;

import java.util.Calendar;
import java.util.Date;

public class Setting extends Activity implements View.OnClickListener {

	// for notification
	public static final int NOTIFY_ID = 1;		
		
	// for alarm manager
	static AlarmManager    myAlarmManager;
	/**
	 * These are held statically so that a later Setting instance in the same process can cancel an
	 * alarm scheduled by an earlier one; SaveAlarmManager fills them and ClearAlarmManager empties
	 * only myAlarmManager.
	 */
	static PendingIntent   myPendingIntent;	
	
	/**
	 * Hour and minute are stored as strings (""+int in onClick) and parsed back with
	 * Integer.parseInt in onCreate; SET_ALARM and SETTING_UP are booleans, and SOUND_ALARM_INDEX
	 * is an int from 0 to 3.
	 */
	public static String SAVE_ALARM_HOUR = "save_alarm_hour";
	public static String SAVE_ALARM_MINUTE = "save_alarm_minute";
	public static String SET_ALARM = "set_alarm";
	public static String SETTING_UP = "setting_up";
	public static String SOUND_ALARM_INDEX = "sound_alarm_index";
	
	/**
	 * Used as the request code for PlayWithPhoto, but onActivityResult compares it with the result
	 * code, so the preview reloads only when PlayWithPhoto returns 555 as its result.
	 */
	public static int REFRESH_IMAGEVIEW = 555;
	
	TimePicker    timePicker1;
	/**
	 * Static, so the sound dialog's listeners and CreateAlarmManager read the same values that
	 * onCreate and onClick write.
	 */
	static int    alarmHour = 0;
	static int    alarmMinute = 0;
	static boolean alarmSet = false;	
	static int    soundIndex = 0;	
	
    private AdView adView;	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);            	
    	
        setContentView(R.layout.setting);
        
        initView();

        timePicker1 = (TimePicker) findViewById(R.id.timePicker1);                	        	
    	
        // The "0" defaults make a first launch show 00:00 and report no alarm set.
        alarmHour = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(SAVE_ALARM_HOUR, "0"));
        alarmMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(SAVE_ALARM_MINUTE,"0"));        
        alarmSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SET_ALARM,false);      
        
        soundIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(SOUND_ALARM_INDEX, 0);
        
        // The picker is filled from the stored time so that reopening the screen shows the last
        // alarm that was set.
        timePicker1.setCurrentHour(alarmHour);
        timePicker1.setCurrentMinute(alarmMinute);
        
        makeAds();
        
        loadSelectedImageView();              
    }    
       
    /**
     * Builds a banner and appends it to mainLayout; onConfigurationChanged runs it again after
     * rebuilding the layout.
     */
    private void makeAds(){
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
        AdRequest adRequest = new AdRequest();
        MillennialAdapterExtras adapterExtras = new MillennialAdapterExtras();
        adapterExtras.setIncomeInUsDollars(65000);
        adRequest.setNetworkExtras(adapterExtras);
        adRequest.setGender(AdRequest.Gender.FEMALE);
        layout.addView(adView);
        adView.loadAd(adRequest);
    }       
    
    @Override
    public void onDestroy() {
    	if ( adView != null )
            adView.destroy();	
    	super.onDestroy();
    }    
        
    /**
     * decodeFile returns null for an empty or unreadable path, so the bundled preview is used
     * instead; either way the bitmap is stretched to 100x130 without keeping its aspect ratio.
     */
    private void loadSelectedImageView(){

    	String file = PreferenceManager.getDefaultSharedPreferences(this).getString(PlayWithPhoto.SELECTED_FILE,"");
        Bitmap src = BitmapFactory.decodeFile(file);
        if (src==null){
        	src = BitmapFactory.decodeResource(getResources(), R.drawable.slimgirl_preview);
        }

        Bitmap resized = Bitmap.createScaledBitmap(src, 100, 130, false);       
        
        ImageView imageV = (ImageView) findViewById(R.id.selectedphotoview);
        imageV.setImageBitmap(resized);  
        
        // The click listener is set here rather than in initView, so every reload of the preview
        // wires it again.
        imageV.setOnClickListener(this);
    }
        
    /**
     * Has to run after every setContentView, because the new layout creates fresh buttons without
     * listeners.
     */
    private void initView() {
        findViewById(R.id.picksoundButton).setOnClickListener(this);
        findViewById(R.id.setalarm_button).setOnClickListener(this);
        findViewById(R.id.setalarm_cancel_button).setOnClickListener(this);
    }    

    static void SaveAlarmManager(AlarmManager tAlarmManager , PendingIntent tPendingIntent){
    	myAlarmManager = tAlarmManager;
    	myPendingIntent = tPendingIntent;    	
    }
    
    /**
     * Cancels through the saved PendingIntent and drops the manager, so a second call does nothing
     * until SaveAlarmManager runs again.
     */
    static void ClearAlarmManager(){
    	if ( myAlarmManager != null ) myAlarmManager.cancel(myPendingIntent);
    	myAlarmManager = null;
    }
    
    public void CreateAlarmManager(){

		Intent alarmIntent = new Intent(this, AlarmReceiver.class);		
		
		// Request code 0 and flags 0 give an equal PendingIntent on every call, so scheduling
		// again replaces the earlier alarm instead of adding another one.
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		
		Calendar calendar = Calendar.getInstance();


		// --- make the first time
		long time = System.currentTimeMillis();
		// The alarm time starts from now without its milliseconds, and its seconds are set to
		// zero below, so it rings on the minute.
		Date timenow   = new Date(time);
		Date alarmTime = new Date(time - time % 1000);
		
		// These deprecated Date setters work in the local time zone, so the hour and minute match
		// what the picker showed.
		alarmTime.setHours(alarmHour);
		alarmTime.setMinutes(alarmMinute);
		alarmTime.setSeconds(0);
		
		// --- if time now is more than alarm hour, add one day. 
		if ( alarmTime.before(timenow) ){
			// Example: at 22:15:30 with an alarm of 07:00, today's 07:00:00 is already past, so
			// the alarm moves 86,400,000 ms ahead to tomorrow at 07:00:00.
			alarmTime = new Date(alarmTime.getTime() + 24 * 60 * 60 * 1000L);
		}
		calendar.setTimeInMillis(alarmTime.getTime());
		
		AlarmManager	am = (AlarmManager) getSystemService(ALARM_SERVICE);		

		// A single alarm that wakes the device; nothing here schedules it to repeat, so it is
		// rescheduled only when the user sets it again.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);		
		
		// keep the alarm manager so the alarm can be cancelled later
		SaveAlarmManager(am,alarmPendingIntent);		
		
		Log.d("alarm", "set alarm manager");
    };    
    
    @Override
    public void onBackPressed(){
    	finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         
         // The picker values are read before setContentView, because the new layout has a fresh
         // TimePicker that would otherwise show its default time.
         timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
         int tempHour = timePicker1.getCurrentHour();
         int tempMinute = timePicker1.getCurrentMinute();
         
         setContentView(R.layout.setting);         
         initView();             
         
         timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
         timePicker1.setCurrentHour(tempHour);
         timePicker1.setCurrentMinute(tempMinute);
         // The old banner left with the old layout; onDestroy only reaches the new one.
         adView.destroy();
         makeAds();
         loadSelectedImageView();
     }          
    
    /**
     * Shared with ShowMuscle, which removes the same notification when the alarm is stopped.
     */
    public static void CancelNotification(Context ctx, int notifyId) {
    	NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	nMgr.cancel(notifyId);
    }    
 
    @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode==REFRESH_IMAGEVIEW){
    		loadSelectedImageView();
    	}    		
    }	    

	@Override
	public void onClick(View v) {
		// Four views lead here: the two alarm buttons and the sound button from initView, and the
		// photo preview from loadSelectedImageView.
		switch ( v.getId())
		{
		case R.id.setalarm_button:
	    	// The static fields have to be updated before CreateAlarmManager, which reads them to
	    	// work out the trigger time.
	    	alarmHour = timePicker1.getCurrentHour();		    	
	        alarmMinute = timePicker1.getCurrentMinute();
	        
	        // -- save alarm time
	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Setting.this).edit();
	        // The editor keeps its pending changes, and each commit writes synchronously what has
	        // been put so far.
	        editor.putString(SAVE_ALARM_HOUR, ""+alarmHour);
	        editor.commit();
	        editor.putString(SAVE_ALARM_MINUTE, ""+alarmMinute);
	        editor.commit();
	        
	        // --- set alarm flag
	        editor.putBoolean(SET_ALARM, true);
	        editor.commit();
	        
	        // ShowMuscle plays sound only while SETTING_UP is true; both alarm buttons here reset
	        // it to false.
	        editor.putBoolean(SETTING_UP,false);
	        editor.commit();
	        
	        Log.d("widget","alarm time:"+alarmHour+":"+alarmMinute+",sound:"+soundIndex);		        		        
	        
	        // %02d pads each part to two digits, so 7 and 5 are shown as 07:05.
	        Toast.makeText(Setting.this, getText(R.string.setting_setalarm_toast_txt)+" "+
	        						    String.format("%02d",alarmHour)+":"+
	        						    String.format("%02d",alarmMinute), Toast.LENGTH_LONG).show();
	        
	        // --- make a new AlarmManager
	        ClearAlarmManager();	        
			// Called after ClearAlarmManager, so an alarm scheduled earlier through the static
			// fields is cancelled before the new one is saved over it.
			CreateAlarmManager();			

			//make a notification for guide user 
	        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	        int icon = R.drawable.bigwhitealarm;
	        CharSequence tickerText = getText(R.string.setting_notification_ticker_txt);
	        long when = System.currentTimeMillis();

	        // Uses the legacy Notification constructor with setLatestEventInfo; tapping the
	        // notification opens SlimClockMainActivity.
	        Notification notification = new Notification(icon, tickerText, when);

	        Context context = getApplicationContext();
	        CharSequence contentTitle = getText(R.string.setting_notification_title_txt);
	        CharSequence contentText = getText(R.string.setting_notification_content_txt).toString()+
	            String.format(" %02d",alarmHour)+":"+String.format("%02d",alarmMinute);

	        Intent notificationIntent = new Intent(this,SlimClockMainActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

	        // Posting again under the same NOTIFY_ID replaces the earlier notification, so setting
	        // the alarm twice still leaves one.
	        mNotificationManager.notify(Setting.NOTIFY_ID, notification);			
	        
			
			finish();
			break;
		// Undoes a set alarm: cancels the scheduled broadcast, removes the notification and stores
		// SET_ALARM as false.
		case R.id.setalarm_cancel_button:
			Toast.makeText(Setting.this, getText(R.string.setting_clearalarm_toast_txt)+" ", Toast.LENGTH_LONG).show();
			ClearAlarmManager();
			CancelNotification(this,Setting.NOTIFY_ID);
			
			editor = PreferenceManager.getDefaultSharedPreferences(Setting.this).edit();
		    editor.putBoolean(SET_ALARM, false);
		    editor.commit();
		    
		    editor.putBoolean(SETTING_UP,false);
		    editor.commit();

			finish();
			break;
		case R.id.picksoundButton:
	            // The positions 0 to 3 are the soundIndex values that ShowMuscle switches on when
	            // the alarm rings.
	            final CharSequence[] items = {getText(R.string.sfx0), getText(R.string.sfx1), getText(R.string.sfx2),getText(R.string.sfx3)};

	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(getText(R.string.setting_selectsfx_txt));
	            // The item that starts checked is the current soundIndex. Tapping an item plays a
	            // preview and changes soundIndex in memory at once, but only the positive button
	            // writes it to the preferences.
	            builder.setSingleChoiceItems(items, soundIndex, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	MediaPlayer mp=null;
	                	switch (item){
	                	case 0:
	                		mp = MediaPlayer.create(Setting.this, R.raw.y1);
	                		soundIndex = 0;
	                		break;
	                	case 1:
	                		mp = MediaPlayer.create(Setting.this, R.raw.kisses);
	                		soundIndex = 1;
	                		break;
	                	case 2:
	                		mp = MediaPlayer.create(Setting.this, R.raw.magic);
	                		soundIndex = 2;
	                		break;
	                	case 3:
	                		// Choice 3 opens the recorder over the activity's content view instead
	                		// of playing a preview, so mp stays null.
	                		new SoundRecorder(Setting.this,Setting.this.getWindow().getDecorView().findViewById(android.R.id.content));
	                		soundIndex = 3;
	                		break;
	                	}
	                	if ( mp != null ){
	                		// Each preview player releases itself once playback ends, because
	                		// nothing else here holds a reference to it.
	                		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                			public void onCompletion(MediaPlayer player) {
	                				player.release();
	                			}
	                		});
	                		mp.start();
	                	}
	                }
	            });
	            builder.setPositiveButton(getText(R.string.setting_selectsfx_yesbutton_txt), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	    			    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Setting.this).edit();
	    			    editor.putInt(SOUND_ALARM_INDEX, soundIndex);
	    			    editor.commit();	                	
	                	dialog.cancel();
	                }
	            });            
	            builder.setNegativeButton(getText(R.string.setting_selectsfx_nobutton_txt), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });    
	            AlertDialog alertDialog = builder.create();
	            alertDialog.show();              
			break;
		case R.id.selectedphotoview:
			Intent intent = new Intent(this,PlayWithPhoto.class);
			// Started for a result so that onActivityResult can reload the preview when
			// PlayWithPhoto returns.
			this.startActivityForResult(intent, REFRESH_IMAGEVIEW);
			break;
		}
	}		
	
	
}
