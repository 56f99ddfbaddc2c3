/*
 * Copies six string fields out of a JSON object when constructed. optString gives an empty string
 * for missing keys, so no getter returns null. The constructor is protected and needs a non-null
 * object; PromoApp.from checks for null before calling it.
 */
package unnamed;

import org.json.JSONObject;

/**
 * An app the maker promotes: its package, store or web link, texts and pictures.
 */
public class PromoItem {
    private String packageName;
    private String url;
    private String title;
    private String body;
    private String coverUrl;
    private String adImageUrl;

    protected PromoItem(JSONObject o) {
        packageName = o.optString("package");
        url = o.optString("url");
        title = o.optString("title");
        body = o.optString("body");
        coverUrl = o.optString("cover");
        adImageUrl = o.optString("ad_image");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }
}
