/*
 * Shows the main layout and sends the clicks of its four buttons to a single listener. That
 * listener starts the template chooser, the photo gallery or the alarm settings, or closes this
 * screen.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen: take a photo with a template, look at the saved photos, set the alarm, or exit.
 */
public class SlimClockMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.takephoto_button).setOnClickListener(this);
        findViewById(R.id.gallery_button).setOnClickListener(this);
        findViewById(R.id.setting_button).setOnClickListener(this);
        findViewById(R.id.exit_button).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The three screens start without asking for a
		// result, so this screen stays below them, and exit finishes only this activity.
		switch(v.getId()) {
		  case R.id.takephoto_button:
			  startActivity(new Intent(this, ChooseTemplate.class));
			  break;
		  case R.id.gallery_button:
			  startActivity(new Intent(this, PlayWithPhoto.class));
			  break;
		  case R.id.setting_button:
			  startActivity(new Intent(this, Setting.class));
			  break;
		  case R.id.exit_button:
			  finish();
			  break;
		}
	}
}
