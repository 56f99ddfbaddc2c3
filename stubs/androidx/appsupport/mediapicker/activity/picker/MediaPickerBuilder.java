/*
 * Stand-in for the maker's media picker builder (androidx.appsupport.mediapicker), which no
 * registry serves. It opens the option screen (or the picker) with the choices made here; the
 * picker returns the chosen paths as "output", either to a started target activity or as the
 * result of the request.
 */
package androidx.appsupport.mediapicker.activity.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.appsupport.mediapicker.activity.MediaPickerActivity;

public class MediaPickerBuilder {
    public static final String EXTRA_MAX_COUNT = "picker_max_count";
    public static final String EXTRA_MULTI_SELECT = "picker_multi_select";
    public static final String EXTRA_MEDIA_TYPE = "picker_media_type";
    public static final String EXTRA_PICKER = "picker_activity";
    public static final String EXTRA_TARGET = "picker_target";

    /** What the picker lists: "video", "audio", or both photos and videos ("media"). */
    protected String mediaType = "media";
    private int maxCount = 1;
    private boolean multiSelect;
    private Class<? extends Activity> optionActivity;
    private Class<? extends Activity> pickerActivity = MediaPickerActivity.class;

    public MediaPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public MediaPickerBuilder setVideoOnly(boolean videoOnly) {
        mediaType = videoOnly ? "video" : "media";
        return this;
    }

    public MediaPickerBuilder setOptionActivity(Class<? extends Activity> optionActivity) {
        this.optionActivity = optionActivity;
        return this;
    }

    public MediaPickerBuilder setPickerActivity(Class<? extends Activity> pickerActivity) {
        this.pickerActivity = pickerActivity;
        return this;
    }

    /** The picker starts target with the chosen paths as "output". */
    public void start(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(intent(activity).putExtra(EXTRA_TARGET, target.getName()));
    }

    /** The chosen paths come back as "output" in onActivityResult(requestCode, RESULT_OK, data). */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    private Intent intent(Activity activity) {
        return new Intent(activity, optionActivity != null ? optionActivity : pickerActivity)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_MULTI_SELECT, multiSelect)
                .putExtra(EXTRA_MEDIA_TYPE, mediaType)
                .putExtra(EXTRA_PICKER, pickerActivity.getName());
    }
}
