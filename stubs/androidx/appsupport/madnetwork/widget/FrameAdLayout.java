// Stand-in for the maker's ad library view androidx.appsupport.madnetwork.widget.FrameAdLayout:
// an ad slot holding a template view (where a native ad's parts would be bound) and a monetize
// view (the container an ad loads into). No ad ever fills it: a started loading state collapses
// the slot after the default timeout.
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameAdLayout extends FrameLayout {
    public static final long DEFAULT_SHIMMER_TIMEOUT_MS = 3000;

    private final FrameLayout templateView;
    private final FrameLayout monetizeView;
    private final Runnable collapse = new Runnable() {
        @Override
        public void run() {
            if (monetizeView.getChildCount() == 0) {
                setVisibility(GONE);
            }
        }
    };

    public FrameAdLayout(Context context) {
        this(context, null);
    }

    public FrameAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        templateView = new FrameLayout(context);
        monetizeView = new FrameLayout(context);
        addView(templateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(monetizeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getTemplateView() {
        return templateView;
    }

    public ViewGroup getMonetizeView() {
        return monetizeView;
    }

    /** Shows the slot while an ad loads; with no fill it collapses after the default timeout. */
    public void startShimmer() {
        setVisibility(VISIBLE);
        setDefaultShimmerTimeout();
    }

    public void setDefaultShimmerTimeout() {
        removeCallbacks(collapse);
        postDelayed(collapse, DEFAULT_SHIMMER_TIMEOUT_MS);
    }
}
