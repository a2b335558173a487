/*
 * Robolectric tests of the check and done screens against the stubs/ server, with SmsManager
 * replaced by a shadow that records every text. Each test starts from saved contacts and a cleared
 * warning; the tests cover the send path with its sponsor data, the history path with its server
 * notices, a send that fails, and DoneActivity's choice between a warning, the sponsor link and
 * Home.
 */
package kr.dormelor.angel_taxi;

import static kr.dormelor.AppTestSupport.register;
import static kr.dormelor.AppTestSupport.startServer;
import static kr.dormelor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import kr.dormelor.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInfoActivityTest.RecordingSmsManager.class)
public class CheckInfoActivityTest {

  /**
   * Raw info for a taxi the stubs/ server sponsors; the send test checks its parsed company and
   * the text built from it.
   */
  private static final String HANBIT = "한빛운수|02-555-0101|서울32사1234|DormeLor|중구 태평로1가|";

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    startServer();
    register(context);
    // The record and the warning are static, so without these resets they would carry over from
    // earlier tests.
    RecordingSmsManager.sent.clear();
    CommonOptions.info3GDataWarning = null;
  }

  @Test
  public void sendSmsTextsBothContactsAndOpensDoneWithTheSponsor() throws Exception {
    CheckInfoActivity check = start(HANBIT, "send_sms");
    TextView sponsor = check.findViewById(R.id.sponsor_info);
    // The sponsor name changes only in onPostExecute, so waiting on it means the server's answer,
    // warning included, has been applied.
    waitFor(() -> "한빛카센터".equals(sponsor.getText().toString()));
    assertEquals(context.getString(R.string.company_head) + " : 한빛운수",
        ((TextView) check.findViewById(R.id.company_info)).getText().toString());
    assertEquals("모바일 데이터로 접속하면 요금이 나올 수 있습니다.", CommonOptions.info3GDataWarning);

    check.findViewById(R.id.button_send_sms).performClick();
    String message = "업체:한빛운수\n번호:02-555-0101\n차량:서울32사1234\n위치:중구 태평로1가";
    // Contact 1 then contact 2, the numbers register saved, each with the same message.
    assertEquals(List.of("010-1111-2222:" + message, "010-3333-4444:" + message), RecordingSmsManager.sent);
    Intent done = shadowOf(check).getNextStartedActivity();
    assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
    assertEquals("http://sponsor.example/hanbit", done.getStringExtra("sponsorLink"));
    assertEquals("한빛카센터 보러 가기", done.getStringExtra("sponsorLinkMsg"));
  }

  @Test
  public void historyEntryOfAStolenTaxiWarnsAndSendsNothing() throws Exception {
    // A type other than send_sms takes the history path.
    CheckInfoActivity check = start("새나래택시|02-555-0102|서울33아5678|DormeLor|중구|", "OK");
    // The stub's answer for this taxi opens two dialogs; waiting for both means onPostExecute has
    // run.
    waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
    List<String> messages = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
    }
    assertTrue(messages.contains("도난 신고된 택시입니다. 주의하세요."));

    // On this path the button only finishes.
    check.findViewById(R.id.button_send_sms).performClick();
    assertTrue(RecordingSmsManager.sent.isEmpty());
    assertTrue(check.isFinishing());
  }

  @Test
  public void aSendThatFailsSaysSoAndStays() {
    // Blanking contact 1 makes the first send throw, so the failure toast shows and no screen
    // opens.
    context.getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, Context.MODE_PRIVATE).edit()
        .putString(PreferencesKeys.KEY_CONTACT_NUM_1, "").commit();
    CheckInfoActivity check = start(HANBIT, "send_sms");
    check.findViewById(R.id.button_send_sms).performClick();

    assertEquals(context.getString(R.string.send_sms_failed), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(check).getNextStartedActivity());
  }

  @Test
  public void doneOpensTheSponsorLinkWarningOnMobileDataOrReturnsHome() {
    // With a stored warning and mobile data connected, DoneActivity asks before opening the link.
    CommonOptions.info3GDataWarning = "warning";
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    setMobile(connectivity, NetworkInfo.DetailedState.CONNECTED);
    DoneActivity onMobile = done("http://sponsor.example/hanbit");
    onMobile.findViewById(R.id.button_ok).performClick();
    // Nothing opens until the warning is confirmed.
    assertNull(shadowOf(onMobile).getNextStartedActivity());
    AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("warning", shadowOf(warning).getMessage().toString());
    warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper lets the positive button's handling run before the started activity
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://sponsor.example/hanbit", shadowOf(onMobile).getNextStartedActivity().getDataString());

    setMobile(connectivity, NetworkInfo.DetailedState.DISCONNECTED);
    DoneActivity offMobile = done("http://sponsor.example/hanbit");
    offMobile.findViewById(R.id.button_ok).performClick();
    // Off mobile data the link opens straight away.
    assertEquals(Intent.ACTION_VIEW, shadowOf(offMobile).getNextStartedActivity().getAction());

    // With no sponsor link the button returns to Home.
    DoneActivity noSponsor = done(null);
    noSponsor.findViewById(R.id.button_ok).performClick();
    assertEquals(Home.class.getName(), shadowOf(noSponsor).getNextStartedActivity().getComponent().getClassName());
  }

  private static void setMobile(ConnectivityManager connectivity, NetworkInfo.DetailedState state) {
    // The arguments are state, network type, subtype 0, available, and connected only for
    // CONNECTED.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        state, ConnectivityManager.TYPE_MOBILE, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
  }

  private CheckInfoActivity start(String info, String type) {
    // No address extra is given, so the screen's address field stays null.
    Intent intent = new Intent(context, CheckInfoActivity.class)
        .putExtra("info", info).putExtra("date", "PM 01:07").putExtra("type", type);
    // setup runs create through resume, so onCreate has started the sponsorship task when this
    // returns.
    return Robolectric.buildActivity(CheckInfoActivity.class, intent).setup().get();
  }

  private DoneActivity done(String sponsorLink) {
    Intent intent = new Intent(context, DoneActivity.class).putExtra("info", HANBIT)
        .putExtra("date", "PM 01:07").putExtra("sponsorLink", sponsorLink);
    return Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
  }

  /** Keeps every text sent, where Robolectric keeps the last alone. */
  @Implements(SmsManager.class)
  public static class RecordingSmsManager extends ShadowSmsManager {
    /**
     * Cleared in setUp, so each test sees only its own sends.
     */
    static final List<String> sent = new ArrayList<>();

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String scAddress, String text,
        android.app.PendingIntent sentIntent, android.app.PendingIntent deliveryIntent) {
      // Calling super keeps Robolectric's own last-message record as well.
      super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
      sent.add(destination + ":" + text);
    }
  }
}
