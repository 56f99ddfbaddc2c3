/*
 * Lets the user reorder the photo paths passed in under KEY_FILE_PATH by dragging them in a
 * three-column grid. Dragging starts only from the adapter's touch listener and not by long press.
 * ItemTouchHelper then moves entries through the adapter's item list. The done action shows an ad
 * first. Once the ad result arrives, it returns filePaths under KEY_DATA_RESULT with RESULT_OK,
 * provided the screen is still alive. An empty or missing list ends the screen at once with
 * RESULT_OK and no data.
 */
package com.fenlevan.videomaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdCallback;
import unnamed.ActivityStateChecker;
import unnamed.MotionEventHelper;
import unnamed.SortPhotoAdapter;
import unnamed.ViewContainer;

public class SortPhotoActivity extends SuperActivity
        implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * The working list handed to the adapter and returned as the result; onDestroy clears it.
     */
    private ArrayList<String> filePaths;
    private ItemTouchHelper itemTouchHelper;
    private SortPhotoAdapter adapter;

    private final View.OnClickListener navigationClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            // Callers see RESULT_OK without data here too, so a null result intent has to be
            // handled.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        filePaths = intent.getStringArrayListExtra("KEY_FILE_PATH");
        if (filePaths == null || filePaths.isEmpty()) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // A copy: onDestroy clears the list, and a recreated screen reads the same intent.
        filePaths = new ArrayList<>(filePaths);
        setContentView(R.layout.activity_sort_photo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            try {
                // The title shows the number of photos; if formatting fails, it falls back to a
                // plain English string.
                final String title = getString(R.string.label_photo_selected,
                        String.valueOf(filePaths.size()));
                actionBar.setTitle(title);
            } catch (Throwable ignore) {
                actionBar.setTitle(filePaths.size() + " photo selected");
            }
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(navigationClickListener);

        recyclerView = findViewById(R.id.recycler_view_selected);

        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter = new SortPhotoAdapter(this, filePaths);
        // Drags start only from views reporting to dragTouchListener, since long-press dragging is
        // disabled below.
        adapter.setDragTouchListener(dragTouchListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        if (filePaths != null) {
            filePaths.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);

        final MenuItem doneItem = menu.findItem(R.id.menu_action_done);
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(doneItem);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_done) {
            showAdThen(new AdCallback() {
                @Override
                public void onAdResult(ViewContainer whichContainer) {
                    // The ad result may arrive after the screen has closed; then no result is set.
                    if (ActivityStateChecker.isFinishingOrDestroyed(SortPhotoActivity.this)) {
                        return;
                    }

                    Intent returnIntent = new Intent(SortPhotoActivity.this,
                            VideoMakerActivity.class);
                    returnIntent.putStringArrayListExtra("KEY_DATA_RESULT",
                            filePaths);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }, true);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On a down event inside an item, a drag starts and false is returned so the event continues.
     * Every other event, and a down outside a holder, returns true and is consumed.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEventHelper.getAction(event) == MotionEvent.ACTION_DOWN) {
                RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(v);
                if (vh != null) {
                    itemTouchHelper.startDrag(vh);
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Drag works in all four directions; swipe flags are 0, so onSwiped is never needed.
     */
    private ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {

        @Override
        public boolean onMove(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder sourceViewHolder,
                                    RecyclerView.ViewHolder targetViewHolder) {
            try {
                // Moves between holders whose view types differ are refused.
                if (sourceViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
                    return false;
                }
                int dragIndex = sourceViewHolder.getAdapterPosition();
                int targetIndex = targetViewHolder.getAdapterPosition();
                // Swapping with each neighbour in turn shifts the items in between. For example,
                // dragging 0 to 3 swaps (0,1), (1,2) and (2,3): the dragged item ends at 3 and the
                // old items 1 to 3 move back by one.
                if (dragIndex < targetIndex) {
                    for (int i = dragIndex; i < targetIndex; i++) {
                        Collections.swap(adapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = dragIndex; i > targetIndex; i--) {
                        Collections.swap(adapter.getItems(), i, i - 1);
                    }
                }
                // Tells the adapter about the move so rows animate without a full rebind.
                adapter.onItemMoved(dragIndex, targetIndex);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // This returns true even when the swap threw.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int actionState) {
        }

    };

}
