/*
 * Exercises Home under Robolectric with the stub server and a shadowed LocationManager. The tests
 * cover the first start, a location fix choosing a spinner entry, location updates ending with the
 * screen, and the dialog shown when no provider is on. They also cover lookup by taxi number with
 * no, one or several matches, and the number row's layout on a dense screen. Setup zeroes the
 * static activation code and turns the network provider on, because CommonOptions is process-wide
 * static state that one test could otherwise leave behind for the next.
 */
package kr.dormelor.angel_taxi;

import static kr.dormelor.AppTestSupport.register;
import static kr.dormelor.AppTestSupport.startServer;
import static kr.dormelor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import kr.dormelor.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private ShadowLocationManager locations;

  @Before
  public void setUp() throws Exception {
    startServer();
    // With the code zeroed, only the server's answer can turn number lookup on, which the first
    // test checks.
    CommonOptions.activationCode = 0;
    locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    // With a provider on, Home has one to use; the dialog test turns both off to reach the other
    // case.
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
  }

  @Test
  public void firstStartShowsLocationsThenServerDataAndOpensFirstLaunch() throws Exception {
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    Spinner spinner = home.findViewById(R.id.spinner_location);
    View numberButton = home.findViewById(R.id.button_query_with_number);

    // Fresh preferences mean no registration, so the first activity started is
    // FirstLaunchActivity.
    assertEquals(FirstLaunchActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    // The server's list has a fifth location; its activation code allows lookup by number.
    waitFor(() -> spinner.getCount() == 5);
    assertEquals(View.VISIBLE, numberButton.getVisibility());
  }

  @Test
  public void locationFixSelectsTheConvertedLocation() throws Exception {
    Home home = startRegisteredHome();
    Spinner spinner = home.findViewById(R.id.spinner_location);

    // The fix comes from the network provider that setUp enabled; waitFor lets background work run
    // until the spinner's selection matches the expected entry.
    Location busan = new Location(LocationManager.NETWORK_PROVIDER);
    busan.setLatitude(35.18);
    busan.setLongitude(129.07);
    locations.simulateLocation(busan);

    waitFor(() -> "부산".equals(spinner.getSelectedItem()));
  }

  @Test
  public void closedHomeStopsLocationUpdates() throws Exception {
    // Registering first keeps Home off the first-launch path. The test waits until a listener
    // exists rather than expecting one right after setup, and destroy must leave none.
    register(context);
    ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
    waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
    controller.pause().stop().destroy();
    assertTrue(locations.getLocationUpdateListeners().isEmpty());
  }

  @Test
  public void bothProvidersOffAsksAndRejectTurnsLocationOff() {
    // With both providers off, Home asks the user. Pressing the negative button is the rejection,
    // and idle runs what the click posted before useLocationService is read.
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    Robolectric.buildActivity(Home.class).setup();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(context.getString(R.string.message_request_location_enabling),
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(CommonOptions.useLocationService);
  }

  @Test
  public void lookupByNumberHandlesNoneOneAndSeveralMatches() throws Exception {
    Home home = startRegisteredHome();
    home.findViewById(R.id.button_query_with_number).performClick();
    assertEquals(View.VISIBLE, home.findViewById(R.id.editText_number).getVisibility());

    // Three numbers cover three branches, as the assertions show for the stub data. 9999 matches
    // nothing and gets a dialog, 1234 matches one taxi and opens CheckInfoActivity directly, and
    // 5678 matches two and needs a choice.
    query(home, "9999");
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals(context.getString(R.string.not_registered_taxi),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    query(home, "1234");
    Intent one = waitForCheckInfo(home);
    assertEquals("한빛운수|02-555-0101|서울32사1234|DormeLor|null|", one.getStringExtra("info"));
    assertEquals("send_sms", one.getStringExtra("type"));

    // The reset clears the not-registered dialog still on record, so the wait below sees only the
    // new choice dialog.
    ShadowAlertDialog.reset();
    query(home, "5678");
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(2, choice.getItems().length);
    // Item 1 is the second match, so its info must begin with the second taxi's fields.
    choice.clickOnItem(1);
    assertTrue(waitForCheckInfo(home).getStringExtra("info").startsWith("푸른교통|02-555-0103|서울34바5678|"));
  }

  /**
   * At 360dp wide and xxhdpi, three pixels per dp, the screen is 1080 pixels across. The query
   * button must be laid out with some width and end within those pixels.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void numberRowFitsAHighDensityScreen() throws Exception {
    Home home = startRegisteredHome();
    home.findViewById(R.id.button_query_with_number).performClick();
    // Idling lets the layout pass run after the click shows the number row.
    shadowOf(Looper.getMainLooper()).idle();
    View query = home.findViewById(R.id.button_query);
    int[] at = new int[2];
    query.getLocationOnScreen(at);
    assertTrue(query.getWidth() > 0);
    assertTrue(at[0] + query.getWidth() <= home.getResources().getDisplayMetrics().widthPixels);
  }

  /** Home after first-launch setup, once the server's location list has arrived. */
  private Home startRegisteredHome() throws InterruptedException {
    register(context);
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    // The spinner reaches five entries only once the server's list has arrived, as the first test
    // shows.
    waitFor(() -> ((Spinner) home.findViewById(R.id.spinner_location)).getCount() == 5);
    return home;
  }

  private static void query(Home home, String number) {
    ((EditText) home.findViewById(R.id.editText_number)).setText(number);
    home.findViewById(R.id.button_query).performClick();
  }

  private static Intent waitForCheckInfo(Home home) throws InterruptedException {
    // A one-element array lets the lambda keep the intent it polls. getNextStartedActivity removes
    // what it returns, so the intent must be kept from the call that finds it.
    Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
    assertEquals(CheckInfoActivity.class.getName(), started[0].getComponent().getClassName());
    return started[0];
  }
}
