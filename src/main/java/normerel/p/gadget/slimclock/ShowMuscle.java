/*
 * Alarm screen that can show over the lock screen and turn the screen on. It shows the photo
 * chosen in PlayWithPhoto and, when SETTING_UP is true, starts one background thread. That thread
 * raises the music stream to its maximum, loops the chosen sound, vibrates up to 20 times one
 * second apart while alarmSet stays true, and then restores the earlier volume. The stop button or
 * the back key clears alarmSet, which ends that loop, and stores SET_ALARM and SETTING_UP as
 * false.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

public class ShowMuscle extends Activity implements View.OnClickListener {

	/**
	 * Static, so a stop tapped in any instance of this activity is seen by a sound thread that an
	 * earlier instance started.
	 */
	static int  alarmHour = 0;
	static int    alarmMinute = 0;
	static boolean alarmSet = false;
	static int soundIndex = 0;	
	
	/**
	 * Keeps a second sound thread from starting when the activity is created again while one is
	 * running. Only the stop button and the back key reset it; the thread does not reset it when
	 * it ends.
	 */
	static boolean playsoundFlag = false;
	
	private AdView adView;	
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.showalarm);
    	getWindow().addFlags(  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);    
    	
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
        
        layout.addView(adView);
        adView.loadAd(new AdRequest());           	
    	
    	// With no readable file, the image from the layout stays in place.
    	String file = PreferenceManager.getDefaultSharedPreferences(ShowMuscle.this).getString(PlayWithPhoto.SELECTED_FILE,"");
    	
    	Bitmap src = BitmapFactory.decodeFile(file);
    	
    	if ( src != null ){
    		ImageView imgv = (ImageView) findViewById(R.id.muscle_showimageView);
    		imgv.setImageBitmap(src);    		
    	}
    	
        // If SET_ALARM is already false, the vibration loop is skipped and the sound stops right
        // after it starts.
        alarmSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Setting.SET_ALARM,false);
        soundIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(Setting.SOUND_ALARM_INDEX,0);        
    	
        boolean settingUp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Setting.SETTING_UP,false);        
    	
    	if ( settingUp == true ){    	
    		if ( playsoundFlag != true ){
    			playsoundFlag = true;
    			Thread playSound = new Thread( new Runnable(){
					public void run() {
				    	AudioManager   audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		                // Saved so that the user's volume is restored afterwards, both after
		                // normal playback and in the catch block.
		                int 	current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	                
		    	    	int 	alarm_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	    	    	

		    	    	// set stream music to its loudest, as loud as an alarm
		    	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarm_volume, 0);
		    	    	
		    	    	Vibrator vb = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);					    	    					    	    		    	    	

		    			final int durationTime = 200;		    	    	
		    	    	try{
		    	    	// Created up front so case 3 can load the recording. Cases 0 to 2 release
		    	    	// it and replace it with a player from create().
		    	    	MediaPlayer mp = new MediaPlayer();	  		    	    		
		    	    	// Indexes 0 to 2 are the bundled sounds, and 3 is the file written by
		    	    	// SoundRecorder, as offered in Setting's sound dialog.
		    	    	switch (soundIndex){
		    	    		case 0:
		    	    			mp.release();
		    	    			mp = MediaPlayer.create(ShowMuscle.this, R.raw.y1);
		    	    			break;
		    	    		case 1:
		    	    			mp.release();
		    	    			mp = MediaPlayer.create(ShowMuscle.this, R.raw.kisses);
		    	    			break;
		    	    		case 2:
		    	    			mp.release();
		    	    			mp = MediaPlayer.create(ShowMuscle.this, R.raw.magic);
		    	    			break;
		    	    		case 3:	    	    			
		    	    			// Without a readable recording the alarm still vibrates.
		    	    			try {
		    	    				mp.setDataSource(SoundRecorder.OUTPUTFILE);
		    	    				mp.prepare();
		    	    			} catch (IOException e) {
		    	    				mp.release();
		    	    				mp = null;
		    	    			}
		    	    			break;
		    	    	}
	                	if ( mp != null ){
	                		mp.setVolume(alarm_volume, alarm_volume);
	                		mp.setLooping(true);
	                		mp.start();
	                	}		    	    	
	                	
	                	// The loop runs at most 20 times with a 200 ms vibration and a 1000 ms
	                	// sleep each, so the alarm lasts about 20 seconds unless alarmSet is
	                	// cleared first.
	                	int loop = 20;
	                	while ( alarmSet == true && loop>0 ){
			    	    	vb.vibrate(durationTime);	                		
	                		loop--;
	                		Thread.sleep(1000);
	                	}
	                	
	                	if ( mp != null ){
	                		mp.stop(); // stop after 20 times
	                		mp.release();
	                	}
	                	
		    	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, 0);		    	    	
		    	    	}catch (Exception e){
		    	    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, 0);
		    	    	}	
					}
    			});
    			playSound.start();
    		}
    	}

		findViewById(R.id.stopalarmbutton).setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Clearing the static alarmSet ends the sound thread's loop within about one second, and
		// the stored flags keep the next ShowMuscle from playing sound.
		case R.id.stopalarmbutton:
			alarmSet = false;
			playsoundFlag = false;
			Setting.CancelNotification(ShowMuscle.this,Setting.NOTIFY_ID);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShowMuscle.this).edit();
	        editor.putBoolean(Setting.SET_ALARM, alarmSet);
	        editor.commit();
	        editor.putBoolean(Setting.SETTING_UP,false);
	        editor.commit();			
			
			finish();
			break;
		}
	}	
	
	@Override
	public void onBackPressed(){
		// Same as the stop button except that the notification is not cancelled.
		alarmSet = false;
		playsoundFlag = false;		
	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShowMuscle.this).edit();
	    editor.putBoolean(Setting.SET_ALARM, alarmSet);
	    editor.commit();
	    editor.putBoolean(Setting.SETTING_UP,false);
	    editor.commit();				
		finish();
	}    
	
    @Override
    public void onDestroy() {
    	if ( adView != null )
            adView.destroy();	
    	super.onDestroy();
    }     
}
