// Stand-in for the maker's media picker screen (androidx.appsupport.mediapicker); the trim issue
// makes it list and return the media files.
package androidx.appsupport.mediapicker.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

public class MediaPickerActivity extends AppCompatActivity {

    /** Fills the picker's ad slot. */
    protected void a(FrameAdLayout adLayout) {
    }
}
