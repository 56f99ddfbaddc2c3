/*
 * Builds plain AdMob requests with no extras and turns AdMob load error codes into log text.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

/**
 * AdMob requests and the words for their load errors.
 */
public final class AdMobRequests {

    private AdMobRequests() {
    }

    public static AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Each of the four known AdRequest codes gets its own words with the code appended; any other
     * code, such as 99, gives "Unknown error, errorCode= 99".
     */
    public static String errorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network error, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill, errorCode= " + errorCode;
            default:
                return "Unknown error, errorCode= " + errorCode;
        }
    }
}
