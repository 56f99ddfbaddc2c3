/*
 * Copies the update fields out of a JSON object once, at construction, and exposes them read-only.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The newest version the home config announces.
 */
public class UpdateInfo {
    private final int versionCode;
    private final String title;
    private final String message;
    private final String url;
    private final String packageName;
    private final boolean required;
    private final boolean dialogEnabled;

    public UpdateInfo(JSONObject o) {
        // Missing keys take the opt defaults: 0 for version_code, empty strings for the texts and
        // false for both flags, so {} gives version 0 with required and the dialog both off.
        versionCode = o.optInt("version_code");
        title = o.optString("title");
        message = o.optString("message");
        url = o.optString("url");
        packageName = o.optString("package");
        required = o.optBoolean("required");
        dialogEnabled = o.optBoolean("dialog");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getPackage() {
        return packageName;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDialogEnabled() {
        return dialogEnabled;
    }
}
