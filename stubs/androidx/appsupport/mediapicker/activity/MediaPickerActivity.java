/*
 * Stand-in for the maker's media picker screen (androidx.appsupport.mediapicker): lists the
 * device's videos (or audio files, or photos and videos) from MediaStore, newest first. In single
 * mode a tap picks the file; in multi-select mode taps toggle up to the maximum and the button
 * ends the pick. The chosen paths go out in the order tapped, as "output": to the target activity
 * when one was named, else as this screen's result.
 */
package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.picker.MediaPickerBuilder;

import java.io.File;
import java.util.ArrayList;

public class MediaPickerActivity extends AppCompatActivity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        maxCount = intent.getIntExtra(MediaPickerBuilder.EXTRA_MAX_COUNT, 1);
        final boolean multi = intent.getBooleanExtra(MediaPickerBuilder.EXTRA_MULTI_SELECT, false);
        final String type = intent.getStringExtra(MediaPickerBuilder.EXTRA_MEDIA_TYPE);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameAdLayout adLayout = new FrameAdLayout(this);
        root.addView(adLayout);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        root.addView(done);
        setContentView(root);
        a(adLayout);

        // "MEDIA_TYPES" 3: audio, as the app's own option picker asks for it
        if ("audio".equals(type) || intent.getIntExtra("MEDIA_TYPES", 0) == 3) {
            load(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } else {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (!"video".equals(type)) {
                load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        }
        final ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    chosen.add(paths.get(position));
                    handOn();
                } else if (!listView.isItemChecked(position)) {
                    chosen.remove(paths.get(position));
                } else if (chosen.size() < maxCount) {
                    chosen.add(paths.get(position));
                } else {
                    listView.setItemChecked(position, false);
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handOn();
            }
        });
    }

    /** Shows the picker's ad in adLayout: the stand-in has no ad, the frame stays empty. */
    protected void a(FrameAdLayout adLayout) {
    }

    private void load(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
    }

    /** Hands on the chosen paths, in the order they were tapped. */
    private void handOn() {
        if (chosen.isEmpty()) {
            return;
        }
        final String target = getIntent().getStringExtra(MediaPickerBuilder.EXTRA_TARGET);
        if (target != null) {
            startActivity(new Intent().setClassName(this, target).putStringArrayListExtra("output", chosen));
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("output", chosen));
        }
        finish();
    }
}
