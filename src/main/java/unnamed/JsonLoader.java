package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Loads a JSON file from the server, keeping a copy under its name in the cache folder. A copy
 * younger than an hour is used without asking the server unless forceUpdate; when the server
 * fails, any copy is used. The text is parsed by the file's name. Call off the main thread.
 */
public class JsonLoader {
    private static final long MAX_AGE_MS = 3600000L;
    private final Context context;
    private final String name;

    public JsonLoader(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    public Object load(String url) {
        return load(url, false);
    }

    public Object load(String url, boolean forceUpdate) {
        File cache = new File(context.getCacheDir(), name);
        String text = null;
        if (!forceUpdate && cache.exists() && System.currentTimeMillis() - cache.lastModified() < MAX_AGE_MS) {
            text = read(cache);
        }
        if (text == null) {
            text = JsonRequester.fetch(url);
            if (text != null) {
                write(cache, text);
            } else if (cache.exists()) {
                text = read(cache);
            }
        }
        try {
            return text != null ? parse(text) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    protected Object parse(String text) throws Exception {
        if ("home.json".equals(name)) {
            return new ConfigHolder(new JSONObject(text));
        }
        if ("theme.json".equals(name)) {
            return ThemeGroup.parseList(new JSONArray(text));
        }
        if ("gif_transition.json".equals(name)) {
            return GifTransitionItem.parseList(new JSONArray(text));
        }
        if ("background_music.json".equals(name)) {
            return MusicItem.parseList(new JSONArray(text));
        }
        return null;
    }

    private static String read(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
    }
}
