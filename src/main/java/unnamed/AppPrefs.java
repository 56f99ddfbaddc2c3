/*
 * Static get/set helpers for three values in the default SharedPreferences: a long under
 * promo_app_ttl and ints under key_rewarded_bonus and key_inapp_review. Each getter returns the
 * caller's default when the context is null or the key is absent. Each setter does nothing for a
 * null context.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPrefs
{
	public static long getPromoAppTtl(Context aContext, long aDefault) {
		if (aContext != null)
			return PreferenceManager.getDefaultSharedPreferences(aContext).getLong("promo_app_ttl", aDefault);
		return aDefault;
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so
	 * no result or error is reported to the caller.
	 */
	public static void setPromoAppTtl(Context aContext, long aValue) {
		if (aContext != null)
			PreferenceManager.getDefaultSharedPreferences(aContext).edit().putLong("promo_app_ttl", aValue).apply();
	}

	public static int getRewardedBonus(Context aContext, int aDefault) {
		if (aContext != null)
			return PreferenceManager.getDefaultSharedPreferences(aContext).getInt("key_rewarded_bonus", aDefault);
		return aDefault;
	}

	public static void setRewardedBonus(Context aContext, int aValue) {
		if (aContext != null)
			PreferenceManager.getDefaultSharedPreferences(aContext).edit().putInt("key_rewarded_bonus", aValue).apply();
	}

	public static int getInAppReview(Context aContext, int aDefault) {
		if (aContext != null)
			return PreferenceManager.getDefaultSharedPreferences(aContext).getInt("key_inapp_review", aDefault);
		return aDefault;
	}

	public static void setInAppReview(Context aContext, int aValue) {
		if (aContext != null)
			PreferenceManager.getDefaultSharedPreferences(aContext).edit().putInt("key_inapp_review", aValue).apply();
	}
}
