package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Rewards earned today for each ad unit, kept in the preferences file "ad_track_info". The count
 * is handed out in AdTrackInfo's clicks; a count from an earlier day reads as none.
 */
public final class RewardCountStore {
    private static final RewardCountStore INSTANCE = new RewardCountStore();

    private RewardCountStore() {
    }

    public static RewardCountStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_track_info", Context.MODE_PRIVATE);
    }

    /** Today's count of the unit, or null when it has none. */
    public AdTrackInfo getTrackInfo(Context context, String unitId) {
        SharedPreferences prefs = prefs(context);
        long lastTime = prefs.getLong(unitId + "_time", 0L);
        if (lastTime <= 0L || !DateUtils.isToday(lastTime)) {
            return null;
        }
        AdTrackInfo info = new AdTrackInfo();
        info.clicks.count = prefs.getInt(unitId + "_count", 0);
        info.clicks.lastTime = lastTime;
        return info;
    }

    /** Today's count plus one; saveRewardCount stores it. */
    public int incrementRewardCount(Context context, String unitId) {
        AdTrackInfo info = getTrackInfo(context, unitId);
        return (info != null ? info.getClicks() : 0) + 1;
    }

    public void saveRewardCount(Context context, String unitId, int count) {
        prefs(context).edit()
                .putInt(unitId + "_count", count)
                .putLong(unitId + "_time", System.currentTimeMillis())
                .apply();
    }
}
