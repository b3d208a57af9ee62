/*
 * Converts fixed Gregorian dates with SolarCalendar and compares year/month/date with the expected
 * solar dates at Nowruz, on the 30th of Esfand in a leap year, across the change from month 6 to
 * 7, and on a date decades back.
 */
package ir.jalvetia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SolarCalendarTest {

    private static String solar(int year, int month, int day) {
        // GregorianCalendar months are zero-based, hence month - 1, and the time is midnight in
        // the default zone.
        SolarCalendar sc = new SolarCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        return sc.year + "/" + sc.month + "/" + sc.date;
    }

    @Test
    public void nowruzStartsTheYear() {
        assertEquals("1402/12/29", solar(2024, 3, 19));
        assertEquals("1403/1/1", solar(2024, 3, 20));
    }

    @Test
    public void leapYearEndsOnEsfand30() {
        assertEquals("1403/12/30", solar(2025, 3, 20));
        assertEquals("1404/1/1", solar(2025, 3, 21));
    }

    @Test
    public void firstSixMonthsHave31Days() {
        assertEquals("1403/6/31", solar(2024, 9, 21));
        assertEquals("1403/7/1", solar(2024, 9, 22));
    }

    @Test
    public void datesDecadesBack() {
        assertEquals("1357/11/22", solar(1979, 2, 11));
    }
}
