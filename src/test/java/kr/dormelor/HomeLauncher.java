package kr.dormelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's launcher activity, as the manifest names it, under Robolectric against the
 * stubs/ server, and prints what the screen shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncher {

  @Test
  public void start() throws Exception {
    AppTestSupport.startServer();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kr.dormelor");
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
    Spinner spinner = home.findViewById(R.id.spinner_location);
    AppTestSupport.waitFor(() -> home.findViewById(R.id.button_query_with_number).getVisibility() == View.VISIBLE);

    System.out.println("Started " + launcher.getName());
    for (int i = 0; i < spinner.getCount(); i++) {
      System.out.println("  location: " + spinner.getItemAtPosition(i));
    }
    System.out.println("  number lookup button: shown");
    Intent next = shadowOf(home).getNextStartedActivity();
    System.out.println("  then opens: " + (next == null ? "nothing" : next.getComponent().getClassName()));
  }
}
