// Stand-in for the maker's media picker option screen (androidx.appsupport.mediapicker); the trim
// issue completes it.
package androidx.appsupport.mediapicker.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

public class OptionPickerActivity extends AppCompatActivity {

    /** Fills the option screen's ad slot. */
    protected void a(FrameAdLayout adLayout) {
    }

    protected boolean E() {
        return false;
    }
}
