/*
 * Stand-in for the device's media provider (MediaStore), which Robolectric does not have. A
 * Robolectric shadow of ContentResolver, compiled for tests only and turned on for every test and
 * for the start command by src/test/resources/robolectric.properties ("shadows=").
 * Queries on content://media/<volume>/{images,video,audio}/media[/<id>] and .../file are answered
 * with the matching files found in the device's external storage (Environment
 * .getExternalStorageDirectory()): the files are put in a temporary SQLite table, so the caller's
 * projection, selection, arguments and sort order apply as they would on a device. Durations of
 * audio and video come from ffprobe (beside the ffmpeg that the "ffmpeg.path" property names).
 * Other authorities go to Robolectric's own ContentResolver shadow.
 */
package mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(ContentResolver.class)
public class ShadowMediaStoreResolver extends ShadowContentResolver {

    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "_size",
            "date_added", "date_modified", "datetaken", "duration", "bucket_id", "bucket_display_name",
            "relative_path", "volume_name", "media_type", "artist", "album", "is_music"};

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"media".equals(uri.getAuthority())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return queryMedia(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                           CancellationSignal cancellationSignal) {
        if (!"media".equals(uri.getAuthority())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        }
        // The cancellation signal is ignored in this stub, whereas a ContentResolver query on a
        // device can be cancelled through it.
        return queryMedia(uri, projection, selection, selectionArgs, sortOrder);
    }

    private static Cursor queryMedia(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // {volume, kind, "media", id?} or {volume, "file", id?}
        String kind = segments.size() > 1 ? segments.get(1) : "";
        String id = segments.size() > 3 ? segments.get(3) : segments.size() == 3 && "file".equals(kind) ? segments.get(2) : null;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            StringBuilder table = new StringBuilder("CREATE TABLE files (_id INTEGER PRIMARY KEY");
            for (int i = 1; i < COLUMNS.length; i++) {
                table.append(", ").append(COLUMNS[i]);
            }
            db.execSQL(table.append(")").toString());
            // Only volume names that begin with "external" get rows in this stub, so the internal
            // volume gives an empty cursor; on a device the internal volume lists its own media.
            if (segments.size() > 0 && segments.get(0).startsWith("external")) {
                ArrayList<File> files = new ArrayList<>();
                collect(Environment.getExternalStorageDirectory(), files);
                for (File file : files) {
                    String mime = mimeType(file.getName());
                    String type = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
                    if (mime == null || !("file".equals(kind) || kind.equals(type.equals("image") ? "images" : type))) {
                        continue;
                    }
                    db.insert("files", null, row(file, mime, type));
                }
            }
            String where = id == null ? selection
                    : "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
            Cursor rows = db.query("files", projection, where, selectionArgs, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] values = new Object[rows.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    int fieldType = rows.getType(i);
                    values[i] = fieldType == Cursor.FIELD_TYPE_NULL ? null
                            : fieldType == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                result.addRow(values);
            }
            rows.close();
            return result;
        } finally {
            db.close();
        }
    }

    private static ContentValues row(File file, String mime, String type) {
        File parent = file.getParentFile();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String relative = parent.getAbsolutePath().length() > root.length()
                ? parent.getAbsolutePath().substring(root.length() + 1) + "/" : "";
        String name = file.getName();
        ContentValues values = new ContentValues();
        // The id is the absolute path's hash code with the sign bit cleared, so it comes from the
        // path and stays the same across queries; a device's MediaStore assigns row ids itself.
        values.put("_id", file.getAbsolutePath().hashCode() & 0x7fffffffL);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("relative_path", relative);
        values.put("volume_name", "external_primary");
        values.put("media_type", type.equals("image") ? 1 : type.equals("audio") ? 2 : 3);
        if (!type.equals("image")) {
            values.put("duration", durationMs(file));
        }
        if (type.equals("audio")) {
            values.put("artist", "<unknown>");
            values.put("album", parent.getName());
            values.put("is_music", 1);
        }
        return values;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "mov": return "video/quicktime";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/mp4";
            case "wav": return "audio/x-wav";
            case "ogg": return "audio/ogg";
            case "flac": return "audio/flac";
            case "amr": return "audio/amr";
            default: return null;
        }
    }

    /** The media's length in milliseconds as ffprobe reads it, 0 if it cannot. */
    private static long durationMs(File file) {
        String ffmpeg = System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
        String ffprobe = new File(new File(ffmpeg).getParentFile(), "ffprobe").getPath();
        try {
            Process process = new ProcessBuilder(ffprobe, "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            process.waitFor();
            return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
