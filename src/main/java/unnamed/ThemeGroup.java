package unnamed;

import java.util.ArrayList;

/**
 * One tab of the theme panel: a title and its themes, as theme.json lists them.
 */
public class ThemeGroup {

    private final String title;
    private final ArrayList<ThemeItem> items;

    public ThemeGroup(String title, ArrayList<ThemeItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ThemeItem> getItems() {
        return items;
    }
}
