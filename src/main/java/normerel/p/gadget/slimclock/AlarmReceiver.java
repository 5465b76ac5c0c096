/*
 * Opens the ShowMuscle screen when a broadcast arrives, but only while the SETTING_UP preference
 * is false. It stores that preference as true before launching, so while it stays true, later
 * broadcasts launch nothing.
 */
package normerel.p.gadget.slimclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmReceiver extends BroadcastReceiver {
   /**
    * The value is read again from preferences on each receive, so its previous value never affects
    * the decision.
    */
   static boolean settingUp = false;
   @Override
    public void onReceive(Context context, Intent intent) { 

	   settingUp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Setting.SETTING_UP, false);
	   if (false == settingUp) {
		   settingUp = true;
		   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		   SharedPreferences.Editor editor = settings.edit();		        
	        editor.putBoolean(Setting.SETTING_UP, settingUp);        
	        // commit writes synchronously, so the flag is already stored before the activity is
	        // started.
	        editor.commit();
	        
	       // started from a receiver, so the activity needs a new task
	   		Intent muscleintent = new Intent(context, ShowMuscle.class);
	   		muscleintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		context.startActivity(muscleintent);
	   	  
	   }
	   
	     return;
    }
}
