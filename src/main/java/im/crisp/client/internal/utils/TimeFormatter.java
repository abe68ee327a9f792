// Stands in for the part of the Crisp chat SDK that is missing here: date and duration texts.
package im.crisp.client.internal.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String formatDate(Date date) {
        // Medium date style in the default locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** How long ago the date was, e.g. "5 minutes ago". */
    public static String format(Context context, Date date) {
        // A null date gives an empty text.
        if (date == null) return "";
        // Counted against the current time, in units of at least one minute.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A duration in milliseconds, e.g. "5 minutes". */
    public static String format(Context context, long durationMs) {
        // Rounded down to whole minutes with a floor of one, then formatted as elapsed seconds.
        // 150000 ms gives 2 minutes, which is 120 s and shows as "02:00". Anything under a minute
        // shows "01:00".
        long minutes = Math.max(1, durationMs / DateUtils.MINUTE_IN_MILLIS);
        return DateUtils.formatElapsedTime(minutes * 60);
    }
}
