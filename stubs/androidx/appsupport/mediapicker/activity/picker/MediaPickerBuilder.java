// Stand-in for the maker's media picker builder (androidx.appsupport.mediapicker): it starts the
// picker screen with the chosen options; the picker itself comes with the trim issue.
package androidx.appsupport.mediapicker.activity.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.appsupport.mediapicker.activity.MediaPickerActivity;

public class MediaPickerBuilder {
    private int maxCount = 1;
    private boolean multiSelect;
    private boolean videoOnly;
    private Class<?> optionActivity;
    private Class<?> pickerActivity = MediaPickerActivity.class;

    public MediaPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public MediaPickerBuilder setVideoOnly(boolean videoOnly) {
        this.videoOnly = videoOnly;
        return this;
    }

    public MediaPickerBuilder setOptionActivity(Class<?> optionActivity) {
        this.optionActivity = optionActivity;
        return this;
    }

    public MediaPickerBuilder setPickerActivity(Class<?> pickerActivity) {
        this.pickerActivity = pickerActivity;
        return this;
    }

    /** Opens the picker; the chosen paths go to target under "output". */
    public void start(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, pickerActivity)
                .putExtra("max_count", maxCount)
                .putExtra("multi_select", multiSelect)
                .putExtra("video_only", videoOnly)
                .putExtra("target", target.getName());
        if (optionActivity != null) {
            intent.putExtra("option_activity", optionActivity.getName());
        }
        activity.startActivity(intent);
    }
}
