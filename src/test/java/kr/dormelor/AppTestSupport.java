package kr.dormelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import kr.dormelor.angel_taxi.PreferencesKeys;
import stubs.TaxiServer;

/** Starts the stubs/ server the JVM reaches as its HTTP proxy, and waits on the app's tasks. */
public final class AppTestSupport {

  public static void startServer() throws Exception {
    TaxiServer.start(Integer.getInteger("http.proxyPort"), "stubs/taxi-data.txt");
  }

  /** Runs the main looper until the condition holds, while background tasks do their work. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    fail("condition not met in time");
  }

  /** The state after first-launch setup: two contacts saved, the flag cleared. */
  public static void register(Context context) {
    context.getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, false)
        .putString(PreferencesKeys.KEY_CONTACT_NUM_1, "010-1111-2222")
        .putString(PreferencesKeys.KEY_CONTACT_NUM_2, "010-3333-4444")
        .commit();
  }
}
