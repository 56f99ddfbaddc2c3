package unnamed;

import android.view.ViewGroup;

/**
 * Told when a native ad load into a container ends; container is NONE when nothing filled it.
 */
public interface AdListener {
    void onAdResult(ViewContainer container, ViewGroup adContainer, String location);
}
