package unnamed;

import org.json.JSONObject;

/**
 * A promoted app as the home config lists it, with its publisher and icon.
 */
public class PromoApp extends PromoItem {
    private final String publisher;
    private final String iconUrl;

    public PromoApp(JSONObject o) {
        super(o);
        publisher = o.optString("publisher");
        iconUrl = o.optString("icon");
    }

    /** Null for a missing object. */
    public static PromoApp from(JSONObject o) {
        return o != null ? new PromoApp(o) : null;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
