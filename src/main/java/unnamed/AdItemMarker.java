package unnamed;

import android.view.ViewGroup;

/**
 * A list entry that shows an ad row: the adapter hands it the row's container to fill.
 */
public interface AdItemMarker {

    void bindAd(ViewGroup adContainer, int itemCount);
}
