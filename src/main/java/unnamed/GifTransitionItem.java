/*
 * parseList turns a JSON array into groups kept in array order, each with a title and the items
 * that carry a path. The constructor and getters only hold and return those values, and getItems
 * returns the stored list itself.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tab of downloadable transitions: a title and its items, as gif_transition.json lists them.
 */
public class GifTransitionItem {

    private final String title;
    private final ArrayList<TransitionItem> items;

    public GifTransitionItem(String title, ArrayList<TransitionItem> items) {
        this.title = title;
        this.items = items;
    }

    public static ArrayList<GifTransitionItem> parseList(JSONArray array) {
        ArrayList<GifTransitionItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            // An element that is not an object, or has no "items" array, is skipped, so it adds no
            // group.
            JSONArray entries = group != null ? group.optJSONArray("items") : null;
            if (entries == null) {
                continue;
            }
            ArrayList<TransitionItem> items = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject o = entries.optJSONObject(j);
                // An entry is kept only when its path is present and non-empty. Missing lockType,
                // locked or highlighted read as 0 or false.
                if (o != null && o.optString("path").length() > 0) {
                    items.add(new TransitionItem(o.optInt("lockType"), o.optBoolean("locked"), o.optString("name"),
                            o.optString("thumbnail"), o.optString("path"), o.optBoolean("highlighted")));
                }
            }
            // The group is added even when none of its entries were kept.
            list.add(new GifTransitionItem(group.optString("title"), items));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<TransitionItem> getItems() {
        return items;
    }
}
