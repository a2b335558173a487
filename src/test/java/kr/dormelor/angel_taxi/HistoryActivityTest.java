/*
 * Checks the history screen against entries written straight through HistoryManager, which the
 * activity then reads. The first test covers listing newest first, opening an entry and clearing;
 * the second covers the limit of fifty applied when the screen opens.
 */
package kr.dormelor.angel_taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dormelor.R;
import kr.dormelor.common.HistoryManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

  private final HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication());

  @Test
  public void listsNewestFirstOpensAnEntryAndClears() {
    // The second entry added is the newest, so it is the one shown and opened at position 0.
    history.addHistoryItem("한빛운수|02-555-0101|서울32사1234|DormeLor|중구|");
    history.addHistoryItem("푸른교통|02-555-0103|서울34바5678|DormeLor|중구|");
    HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.list_history);

    assertEquals(2, list.getCount());
    long time = history.getHistoryItems().get(0).getTimestamp();
    // A row shows only the entry's time in the default date-time format, not its text.
    assertEquals(DateFormat.getDateTimeInstance().format(new Date(time)), list.getItemAtPosition(0));
    shadowOf(list).performItemClick(0);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(CheckInfoActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("푸른교통|02-555-0103|서울34바5678|DormeLor|중구|", intent.getStringExtra("info"));
    // An entry opened from history carries type OK.
    assertEquals("OK", intent.getStringExtra("type"));

    activity.findViewById(R.id.button_clear).performClick();
    assertEquals(0, ((ListView) activity.findViewById(R.id.list_history)).getCount());
  }

  @Test
  public void openingTheHistoryTrimsItToTheNewestFifty() {
    for (int i = 1; i <= 55; i++) {
      history.addHistoryItem("taxi " + i);
    }
    HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();

    assertEquals(50, ((ListView) activity.findViewById(R.id.list_history)).getCount());
    // Of 55 entries the newest fifty stay: positions 0 to 49 hold taxi 55 down to taxi 6, so taxi
    // 1 to 5 are gone.
    assertEquals("taxi 55", history.getHistoryItems().get(0).getText());
    assertEquals("taxi 6", history.getHistoryItems().get(49).getText());
  }
}
