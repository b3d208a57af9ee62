package ir.jalvetia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/*
 * The Persian solar (Jalali) date of a Gregorian date: year, month 1-12 and date (day of month),
 * counted in days from 1403/1/1 = 2024-03-20.
 */
public class SolarCalendar {
    public int year, month, date;

    public SolarCalendar(Date gregorian) {
        Calendar local = Calendar.getInstance();
        local.setTime(gregorian);
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // 19802 is the day number of 2024-03-20 counted from 1970-01-01.
        long n = utc.getTimeInMillis() / 86400000L - 19802;
        year = 1403;
        while (n < 0)
            n += length(--year);
        while (n >= length(year))
            n -= length(year++);
        int d = (int) n;
        month = d < 186 ? d / 31 + 1 : (d - 186) / 30 + 7;
        date = d < 186 ? d % 31 + 1 : (d - 186) % 30 + 1;
    }

    // The 33-year rule, which matches the observed calendar for the years 1210 to 1634.
    public static boolean isLeap(int year) {
        return (25 * year + 11) % 33 < 8;
    }

    private static int length(int year) {
        return isLeap(year) ? 366 : 365;
    }
}
