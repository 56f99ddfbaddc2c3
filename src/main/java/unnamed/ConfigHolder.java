/*
 * Parses one JSON object in the constructor into final fields, which the getters return unchanged.
 * Missing "update" or "navigation" objects leave those fields null, missing numbers read as 0, and
 * the three single promos come from PromoApp.from with whatever the object holds under their keys.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home config: update, promo apps, promo frequency, picker limits and the editor's frames.
 */
public class ConfigHolder {
    private final UpdateInfo update;
    private final PromoApp exitPromo;
    private final PromoApp menuPromo;
    private final PromoApp laterPromo;
    private final List<PromoApp> promoApps = new ArrayList<>();
    private final int frequencyMs;
    private final int maxSide;
    private final int maxCount;
    private final NavigationConfig navigationConfig;

    public ConfigHolder(JSONObject o) {
        JSONObject u = o.optJSONObject("update");
        update = u != null ? new UpdateInfo(u) : null;
        exitPromo = PromoApp.from(o.optJSONObject("exit_promo"));
        menuPromo = PromoApp.from(o.optJSONObject("menu_promo"));
        laterPromo = PromoApp.from(o.optJSONObject("later_promo"));
        JSONArray apps = o.optJSONArray("promo_apps");
        // A missing promo_apps array gives an empty list, and entries that are not JSON objects
        // are skipped, so the list can be shorter than the array.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null) {
                promoApps.add(new PromoApp(app));
            }
        }
        // optInt gives 0 for an absent key or a value that cannot be read as a number, so these
        // fields are 0 when unset.
        frequencyMs = o.optInt("frequency_ms");
        maxSide = o.optInt("max_side");
        maxCount = o.optInt("max_count");
        JSONObject n = o.optJSONObject("navigation");
        // Without a navigation object this stays null; absent keys inside it become 0 and empty
        // strings.
        navigationConfig = n != null ? new NavigationConfig(n.optInt("count"), n.optString("title_format"),
                n.optString("thumbnail_format")) : null;
    }

    public UpdateInfo getUpdate() {
        return update;
    }

    public PromoApp getExitPromo() {
        return exitPromo;
    }

    public PromoApp getMenuPromo() {
        return menuPromo;
    }

    public PromoApp getLaterPromo() {
        return laterPromo;
    }

    public List<PromoApp> getPromoApps() {
        return promoApps;
    }

    public int getFrequencyMs() {
        return frequencyMs;
    }

    public int getMaxSide() {
        return maxSide;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public NavigationConfig getNavigationConfig() {
        return navigationConfig;
    }
}
