package unnamed;

import com.google.android.gms.ads.AdRequest;

/**
 * Requests for the DFP (Ad Manager) units.
 */
public final class DfpRequests {

    private DfpRequests() {
    }

    public static AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }
}
