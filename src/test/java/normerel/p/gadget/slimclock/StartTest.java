/*
 * Finds the app's launcher activity through the manifest and starts it under Robolectric. It
 * clicks the four main-screen buttons in order, checks that the first three start ChooseTemplate,
 * PlayWithPhoto and Setting, and checks that the last click, exit, finishes the activity.
 */
package normerel.p.gadget.slimclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher activity of the manifest and its four buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMainScreenWhoseButtonsDoTheirJobs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is used rather than a fixed class, so the test follows
        // whichever activity is declared as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        int[] buttons = {R.id.takephoto_button, R.id.gallery_button, R.id.setting_button, R.id.exit_button};
        // This array is one shorter than buttons: the exit button at index 3 opens nothing, so the
        // guard below skips it.
        Class<?>[] opens = {ChooseTemplate.class, PlayWithPhoto.class, Setting.class};
        StringBuilder screen = new StringBuilder("Main screen:");
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) main.findViewById(buttons[i]);
            screen.append(" [").append(button.getText()).append(']');
            button.performClick();
            // getNextStartedActivity takes each started intent off the queue, so every click is
            // matched only against the start it caused.
            if (i < opens.length)
                assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        System.out.println(screen);
        // Exit is clicked last, so finishing here comes from that click.
        assertTrue(main.isFinishing());
    }
}
