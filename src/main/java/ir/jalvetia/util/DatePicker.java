/*
 * Converts today to a solar date and fills three number pickers from the extras or from today. It
 * then keeps the day picker's maximum in step with the chosen month and year.
 */
package ir.jalvetia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Date;

import ir.jalvetia.R;

/*
 * Picks a solar date. Extras: title, and the int year, month and day, each 0 for today's. Returns
 * RESULT_OK with the int extras year, month and day.
 */
public class DatePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        SolarCalendar today = new SolarCalendar(new Date());
        // Years run from 1300 up to the current solar year, so later years cannot be picked.
        final NumberPicker year = picker(R.id.year, 1300, today.year, intent.getIntExtra("year", 0), today.year);
        final NumberPicker month = picker(R.id.month, 1, 12, intent.getIntExtra("month", 0), today.month);
        final NumberPicker day = picker(R.id.day, 1, 31, intent.getIntExtra("day", 0), today.date);

        // Months 1 to 6 have 31 days and months 7 to 11 have 30. Month 12 has 30 in a leap year
        // and 29 otherwise: for 1403, (25*1403+11)%33 is 7, below 8, so month 12 gets 30.
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) -> day.setMaxValue(
                month.getValue() <= 6 ? 31 : month.getValue() < 12 || SolarCalendar.isLeap(year.getValue()) ? 30 : 29);
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        // One call at start sets the day limit for the opening month; lowering the maximum also
        // pulls a larger day down to it.
        monthLength.onValueChange(month, 0, 0);

        findViewById(R.id.confirm).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("year", year.getValue())
                    .putExtra("month", month.getValue()).putExtra("day", day.getValue()));
            finish();
        });
    }

    private NumberPicker picker(int id, int min, int max, int value, int today) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value == 0 ? today : value);
        return picker;
    }
}
