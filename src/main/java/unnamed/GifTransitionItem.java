package unnamed;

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

    public String getTitle() {
        return title;
    }

    public ArrayList<TransitionItem> getItems() {
        return items;
    }
}
