package unnamed;

import java.io.File;

/**
 * File name helpers for saved outputs.
 */
public class FileNames {

    /** The last path segment, "" for null. */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** The text after the last dot, "" when there is none. */
    public static String getExtension(String name) {
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * A file named name in dir that does not exist yet: clip.mp4, else clip_1.mp4, clip_2.mp4...
     * Null for an empty name.
     */
    public static File newOutputFile(File dir, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        final int dot = name.lastIndexOf('.');
        final String base = dot < 0 ? name : name.substring(0, dot);
        final String extension = dot < 0 ? "" : name.substring(dot);
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + extension);
        }
        return file;
    }
}
