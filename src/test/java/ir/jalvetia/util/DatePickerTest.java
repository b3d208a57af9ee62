/*
 * Starts the DatePicker activity through Robolectric with a title and a year, month and day,
 * optionally sets its three NumberPickers, taps confirm, and reads the result intent back as
 * "year/month/day". The cases cover a picked date, a given date returned unchanged, and 0/0/0,
 * which is expected to open on today's solar date.
 */
package ir.jalvetia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import ir.jalvetia.R;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * set lists year, month and day in the order of ids, and null leaves the pickers as the
     * activity set them up. RESULT_OK is asserted here, so each test also checks that confirm
     * succeeded.
     */
    private static ShadowActivity pick(int year, int month, int day, int[] set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePicker.class).putExtra("title", "t")
                .putExtra("year", year).putExtra("month", month).putExtra("day", day);
        DatePicker activity = Robolectric.buildActivity(DatePicker.class, intent).setup().get();
        int[] ids = {R.id.year, R.id.month, R.id.day};
        for (int i = 0; set != null && i < 3; i++)
            ((NumberPicker) activity.findViewById(ids[i])).setValue(set[i]);
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity);
    }

    private static String result(ShadowActivity activity) {
        Intent data = activity.getResultIntent();
        // A missing extra reads as 0.
        return data.getIntExtra("year", 0) + "/" + data.getIntExtra("month", 0) + "/" + data.getIntExtra("day", 0);
    }

    @Test
    public void t4_returnsThePickedDate() {
        assertEquals("1365/7/30", result(pick(1370, 5, 12, new int[]{1365, 7, 30})));
    }

    @Test
    public void keepsTheGivenDate() {
        assertEquals("1370/5/12", result(pick(1370, 5, 12, null)));
    }

    @Test
    public void startsOnTodayWhenNoDateYet() {
        SolarCalendar today = new SolarCalendar(new Date());
        assertEquals(today.year + "/" + today.month + "/" + today.date, result(pick(0, 0, 0, null)));
    }
}
