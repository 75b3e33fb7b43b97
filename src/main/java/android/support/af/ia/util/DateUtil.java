package android.support.af.ia.util;

import java.util.Calendar;

public class DateUtil {

    /**
     * Local day of the year, 1 to 366.
     */
    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
