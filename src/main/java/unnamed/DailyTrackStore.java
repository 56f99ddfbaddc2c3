/*
 * Keeps a per-day count of rewarded events in the private SharedPreferences file "rewarded_track",
 * under the keys "num" and "last_time". getTodayCount trusts the stored count only while
 * "last_time" falls on today. addTodayCount builds on that value, so a count saved on an earlier
 * day is dropped, not carried over.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

public final class DailyTrackStore {
    private final String fileName;

    /**
     * Private, so create() is the only way to get an instance and the file name is always
     * "rewarded_track".
     */
    private DailyTrackStore(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("filename not null or empty");
        } else {
            this.fileName = fileName;
        }
    }

    public static DailyTrackStore create() {
        return new DailyTrackStore("rewarded_track");
    }

    /**
     * Returns 0 when nothing is stored, when the stored values are out of range, when the last
     * write was on another day, or when reading throws.
     */
    public int getTodayCount(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
            if (preferences == null) {
                return 0;
            }

            long lastTime = preferences.getLong("last_time", 0L);
            int todayCount = preferences.getInt("num", 0);
            // A missing "last_time" reads as 0 and a negative count is rejected, so both fall
            // through to 0. Example: num=3 saved yesterday gives 0, and the same value saved today
            // gives 3.
            if (lastTime > 0L && todayCount >= 0) {
                return DateUtils.isToday(lastTime) ? todayCount : 0;
            }
        } catch (Throwable e) {
        }

        return 0;
    }

    /** Counts one more rewarded ad today (a count from an earlier day starts again at 1). */
    public int addTodayCount(Context context) {
        int count = getTodayCount(context) + 1;
        // apply() writes asynchronously, but the returned count is already known, so callers need
        // not wait for the write.
        context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE).edit()
                .putInt("num", count)
                .putLong("last_time", System.currentTimeMillis())
                .apply();
        return count;
    }
}
