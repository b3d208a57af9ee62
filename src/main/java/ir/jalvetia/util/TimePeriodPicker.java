/*
 * Activity that lets the user pick a duration as hours, minutes and seconds, each shown as a
 * two-digit field starting at 00. Plus and minus buttons attach a Listener per field that steps
 * the typed value by one within 0 to 60 and rewrites it zero-padded. Confirm parses the three
 * fields and checks each against the same inclusive range. When all pass, it finishes with
 * RESULT_OK and the values as int extras; cancel finishes with RESULT_CANCELED.
 */
package ir.jalvetia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;

import java.text.DecimalFormat;

public class TimePeriodPicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_period_picker);

        ((TextView)findViewById(R.id.title)).setText(getString(R.string.choose_time));

        final EditText hours = (EditText) findViewById(R.id.hours);
        hours.setText("00");
        final EditText minutes = (EditText) findViewById(R.id.minutes);
        minutes.setText("00");
        final EditText seconds = (EditText) findViewById(R.id.seconds);
        seconds.setText("00");

        // Every field, hours included, is bounded to 0 through 60, matching the confirm check
        // below.
        findViewById(R.id.inc_hour).setOnClickListener(new Listener(hours, 0, 60, Listener.Increase));
        findViewById(R.id.dec_hour).setOnClickListener(new Listener(hours, 0, 60, Listener.Decrease));
        findViewById(R.id.inc_minute).setOnClickListener(new Listener(minutes, 0, 60, Listener.Increase));
        findViewById(R.id.dec_minute).setOnClickListener(new Listener(minutes, 0, 60, Listener.Decrease));
        findViewById(R.id.inc_second).setOnClickListener(new Listener(seconds, 0, 60, Listener.Increase));
        findViewById(R.id.dec_second).setOnClickListener(new Listener(seconds, 0, 60, Listener.Decrease));

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel result carries an intent with no extras.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank field becomes -1, which the range check then rejects with that field's
                // message.
                String c = hours.getText().toString();
                int h ;
                if (c.equals(""))
                    h = -1;
                else
                    h = Integer.parseInt(hours.getText().toString());

                c = minutes.getText().toString();
                int m ;
                if(c.equals(""))
                    m = -1;
                else
                    m = Integer.parseInt(minutes.getText().toString());

                c = seconds.getText().toString();
                int s ;
                if (c.equals(""))
                    s = -1;
                else
                    s = Integer.parseInt(seconds.getText().toString());

                // Checks go hours, minutes, seconds, so only the first bad field is reported;
                // bounds are inclusive, so 60 is accepted.
                if (h >= 0 && h <= 60) {
                    if (m >= 0 && m <= 60) {
                        if (s >= 0 && s <= 60) {
                            Intent returnIntent = new Intent();
                            // The caller reads these int extras under the keys hours, minutes and
                            // seconds.
                            returnIntent.putExtra("hours", h);
                            returnIntent.putExtra("minutes", m);
                            returnIntent.putExtra("seconds", s);
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        } else {
                            Tools.makeToast(TimePeriodPicker.this, getString(R.string.wrong_value_for_seconds), Toast.LENGTH_SHORT, -1);
                        }
                    } else {
                        Tools.makeToast(TimePeriodPicker.this, getString(R.string.wrong_value_for_minutes), Toast.LENGTH_SHORT, -1);
                    }
                } else {
                    Tools.makeToast(TimePeriodPicker.this, getString(R.string.wrong_value_for_hour), Toast.LENGTH_SHORT, -1);
                }

            }
        });


    }

    /**
     * Click handler bound to one field and one direction: it reads the current value, steps it by
     * one, clamps it to min and max, and writes it back as two digits.
     */
    public class Listener implements View.OnClickListener {
        static final int Increase = 0;
        static final int Decrease = 1;
        EditText num;
        int min, max, type;
        DecimalFormat numberFormat = new DecimalFormat("#.00");

        public Listener(EditText num, int min, int max, int type) {
            this.num = num;
            this.min = min;
            this.max = max;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            String c = num.getText().toString();
            int x;
            // A blank field counts as min, so the first click starts from the lower bound.
            if (c.equals(""))
                x = min;
            else
                x = Integer.parseInt(num.getText().toString());

            // Values are shown as two digits: formatting x / 100 as "#.00" and keeping the last two characters zero-pads them
            switch (this.type) {
                case Increase:
                    // At or above max the value is set to max, so increasing 60 leaves 60.
                    if (x < max)
                        x++;
                    else x = max;
                    // For example, 7 formats as .07 and keeps 07, while 60 formats as .60 and
                    // keeps 60.
                    if (x > 0)
                        c = numberFormat.format(x / 100.0);
                    else
                        c = "00";
                    num.setText(c.substring(c.length() - 2));
                    break;
                case Decrease:
                    // At or below min the value is set to min, so decreasing 00 leaves 00.
                    if (x > min)
                        x--;
                    else x = min;
                    if (x > 0)
                        c = numberFormat.format(x / 100.0);
                    else
                        c = "00";
                    num.setText(c.substring(c.length() - 2));
                    break;

            }

        }
    }
}
