/*
 * Drives the setup screens under Robolectric against the stub server: the first-launch chain from
 * Home through FirstLaunchActivity, ConfigureActivity and RegisteredActivity, and the refusal of a
 * form that is one number short. Robolectric records started activities instead of launching them,
 * so each screen is built by hand from the intent the screen before it started. Results travel
 * back only when the test passes them with receiveResult.
 */
package kr.dormelor.angel_taxi;

import static kr.dormelor.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kr.dormelor.R;
import kr.dormelor.common.android.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Each test starts the stub server first, so any request a screen makes through the JVM's HTTP
    // proxy gets an answer.
    startServer();
  }

  @Test
  public void firstLaunchFlowSavesNumbersAndLetsHomeOpenCapture() {
    // This test's preferences hold no registration, so Home is expected to start the first-launch
    // screen, and the intent it recorded is what builds that screen.
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    Intent firstLaunchIntent = shadowOf(home).getNextStartedActivity();
    FirstLaunchActivity firstLaunch =
        Robolectric.buildActivity(FirstLaunchActivity.class, firstLaunchIntent).setup().get();

    // A touch on the first-launch screen asks for configuration, and that request must carry type
    // first_configure.
    firstLaunch.onTouchEvent(touch());
    ShadowActivity.IntentForResult configureRequest = shadowOf(firstLaunch).getNextStartedActivityForResult();
    assertEquals("first_configure", configureRequest.intent.getStringExtra("type"));
    ConfigureActivity configure =
        Robolectric.buildActivity(ConfigureActivity.class, configureRequest.intent).setup().get();
    ((EditText) configure.findViewById(R.id.edit_contact1)).setText("010-1111-2222");
    ((EditText) configure.findViewById(R.id.edit_contact2)).setText("010-3333-4444");
    configure.findViewById(R.id.button_done).performClick();
    assertTrue(configure.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

    // Robolectric does not deliver results between activities, so RESULT_OK is handed back by
    // hand, after which FirstLaunchActivity is expected to start RegisteredActivity.
    shadowOf(firstLaunch).receiveResult(configureRequest.intent, Activity.RESULT_OK, null);
    ShadowActivity.IntentForResult registeredRequest = shadowOf(firstLaunch).getNextStartedActivityForResult();
    RegisteredActivity registered =
        Robolectric.buildActivity(RegisteredActivity.class, registeredRequest.intent).setup().get();
    registered.findViewById(R.id.button_use).performClick();
    // Whatever result code the use button set is passed on unchanged, and the first-launch screen
    // must then finish.
    shadowOf(firstLaunch).receiveResult(registeredRequest.intent, shadowOf(registered).getResultCode(), null);
    assertTrue(firstLaunch.isFinishing());

    // Reading contact 2 back shows the form was stored under the same keys AppTestSupport.register
    // uses. After that, a touch on Home opens the capture screen instead of first launch.
    SharedPreferences pref = context.getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, Context.MODE_PRIVATE);
    assertEquals("010-3333-4444", pref.getString(PreferencesKeys.KEY_CONTACT_NUM_2, null));
    home.onTouchEvent(touch());
    assertEquals(CaptureActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void emptyNumberIsRefusedAndNothingSaved() {
    // Type configure is the later settings case, not first setup. Only contact 1 is filled.
    Intent intent = new Intent(context, ConfigureActivity.class).putExtra("type", "configure");
    ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
    ((EditText) configure.findViewById(R.id.edit_contact1)).setText("010-1111-2222");
    configure.findViewById(R.id.button_done).performClick();

    // The refusal shows the not-enough-numbers toast, keeps the screen open and writes no key, not
    // even the contact that was filled.
    assertEquals(context.getString(R.string.not_enough_numbers), ShadowToast.getTextOfLatestToast());
    assertFalse(configure.isFinishing());
    assertFalse(context.getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, Context.MODE_PRIVATE)
        .contains(PreferencesKeys.KEY_CONTACT_NUM_1));
  }

  /**
   * Builds a single ACTION_DOWN at (10, 10) whose down time and event time are the same moment.
   */
  private static MotionEvent touch() {
    long now = SystemClock.uptimeMillis();
    return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
  }
}
