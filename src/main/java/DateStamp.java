/*
 * Captures the current calendar date and checks whether the date held in the last eight characters
 * of a string (year, month, day) falls on or after it. today() builds the stamp from the default
 * Calendar, and isNotBefore compares year, then month, then day.
 */
import java.util.Calendar;
import java.util.Date;

public final class DateStamp {

    public int year;
    public int month;
    public int day;

    private DateStamp(int year, int mon, int day) {
        this.year = year;
        month = mon;
        this.day = day;
    }

    public static DateStamp today() {
        long t = System.currentTimeMillis();
        Date d = new Date(t);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from zero,
        // hence the +1.
        return new DateStamp(c.get(1), c.get(2) + 1, c.get(5));
    }

    public final boolean isNotBefore(String day) {
        boolean earlier = false;
        if (day == null) {
            return false;
        }
        if (day.length() < 8) {
            return false;
        }
        int i = day.length();
        int idx = 0;
        // Only the trailing eight characters are parsed, so "x12345678" gives year 1234, month 56,
        // day 78; non-digits there throw NumberFormatException.
        int yd = Integer.parseInt(day.substring(i - 8, i - 4));
        int mod = Integer.parseInt(day.substring(i - 4, i - 2));
        int d1 = Integer.parseInt(day.substring(i - 2, i - 0));
        if (yd > year) {
            earlier = true;
        } else if (yd < year) {
            earlier = false;
        } else if (mod > month) {
            earlier = true;
        } else if (mod < month) {
            earlier = false;
        } else if (d1 > this.day) {
            earlier = true;
        } else if (d1 < this.day) {
            earlier = false;
        } else {
            // Equal dates also count as not before.
            earlier = true;
        }
        return earlier;

    }
}
