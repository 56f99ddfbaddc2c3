package unnamed;

import android.content.Context;
import android.net.Uri;

import com.fenlevan.videomaker.R;

/**
 * The server address for one request code (1001 home config, 1005 themes, 1006 music, 1007
 * transitions, 1010 referrer report). The base URL is the "server_url" setting, else the string
 * resource; the result ends with a query so callers may append "&name=value".
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String build(Context context, int code) {
        String base = PrefsHelper.getString(context, "server_url", context.getString(R.string.server_url));
        return base + "?code=" + code
                + "&package=" + Uri.encode(context.getPackageName())
                + "&version=11";
    }
}
