package unnamed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL: its reply as text, as a JSON object or into a stream. Call off the main thread.
 */
public final class JsonRequester {

    private JsonRequester() {
    }

    /** The reply's text, or null on any error or a status other than 200. */
    public static String fetch(String url) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return fetch(url, out) ? out.toString("UTF-8") : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Writes the reply into out; false on any error or a status other than 200. */
    public static boolean fetch(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static JSONObject request(String url) {
        try {
            String text = fetch(url);
            return text != null ? new JSONObject(text) : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
