/*
 * Formats the local calendar date that many days before now as yyyy-MM-dd; a negative count gives
 * a future date.
 */
package app.file.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    public static String getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, - days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
