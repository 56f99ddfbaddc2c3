/*
 * Parses theme groups from a JSON array and keeps each group's title and item list. Array entries
 * that are not objects or have no "items" array are skipped, and so are item entries that are not
 * objects, so the result can be shorter than the input. A group whose items array is empty is
 * still kept.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tab of the theme panel: a title and its themes, as theme.json lists them.
 */
public class ThemeGroup {

    private final String title;
    /**
     * Stored and returned as the same list, so edits made through getItems change the group.
     */
    private final ArrayList<ThemeItem> items;

    public ThemeGroup(String title, ArrayList<ThemeItem> items) {
        this.title = title;
        this.items = items;
    }

    /**
     * theme.json: [{"title", "items": [{"lockType", "locked", "name", "thumbnail", "path",
     * "highlighted"}, ...]}, ...].
     */
    public static ArrayList<ThemeGroup> parseList(JSONArray array) {
        ArrayList<ThemeGroup> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            JSONArray a = o != null ? o.optJSONArray("items") : null;
            if (a != null) {
                ArrayList<ThemeItem> items = new ArrayList<>();
                for (int j = 0; j < a.length(); j++) {
                    JSONObject t = a.optJSONObject(j);
                    if (t != null) {
                        // Absent fields default to 0, false or an empty string, so such an item is
                        // still added.
                        items.add(new ThemeItem(t.optInt("lockType"), t.optBoolean("locked"), t.optString("name"),
                                t.optString("thumbnail"), t.optString("path"), t.optBoolean("highlighted")));
                    }
                }
                list.add(new ThemeGroup(o.optString("title"), items));
            }
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ThemeItem> getItems() {
        return items;
    }
}
