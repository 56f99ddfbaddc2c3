package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A track of a music list: its title, its address (a file path for the device's music, a URL for
 * the server's), its length in milliseconds, and the local file once there is one.
 */
public class MusicItem {
    private final String title;
    private final String url;
    private final int duration;
    private String localPath;

    public MusicItem(String title, String url, int duration) {
        this.title = title;
        this.url = url;
        this.duration = duration;
    }

    /** The server's list: [{"title", "url", "duration"}, ...]. */
    public static ArrayList<MusicItem> parseList(JSONArray array) {
        ArrayList<MusicItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString("url").length() > 0) {
                list.add(new MusicItem(o.optString("title"), o.optString("url"), o.optInt("duration")));
            }
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
