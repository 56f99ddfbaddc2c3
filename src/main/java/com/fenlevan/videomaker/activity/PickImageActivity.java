/*
 * Lets the user pick images from device storage and returns their absolute paths to the caller as
 * a RESULT_OK intent under "KEY_DATA_RESULT". The user can pick one image, with an option to take
 * a camera photo, or up to maxImage images. Once permissions are granted, a background thread
 * queries MediaStore for one image per folder to fill the album list. Tapping an album lists that
 * folder's image files on another thread and switches to the photo grid. selectedPaths holds the
 * ordered picks shown in the horizontal strip, and selectionCounts maps each path to how many
 * times it was picked; the same map is shared with PhotoAdapter. With several picks and no
 * preselection, the list passes through SortPhotoActivity (request 2002) before it is returned.
 */
package com.fenlevan.videomaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.glide.GlideApp;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdItemMarker;
import unnamed.ActivityStateChecker;
import unnamed.AdListener;
import unnamed.AdViewBinder;
import unnamed.AlbumAdapter;
import unnamed.BaseRecyclerAdapter;
import unnamed.GlideOptions;
import unnamed.ImageItem;
import unnamed.ObjectUtils;
import unnamed.PhotoAdapter;
import unnamed.PickerConstants;
import unnamed.PremiumStore;
import unnamed.RecyclerAdapterBase;
import unnamed.SelectionCounter;
import unnamed.ToastHelper;
import unnamed.ViewContainer;

public class PickImageActivity extends PermissionActivity implements View.OnClickListener, RecyclerAdapterBase.OnItemClickListener {

    /**
     * Folder under the app files dir where the camera capture is written as image.jpg; created in
     * onCreate, exposed through FileProvider in openCamera and read back for request 2001.
     */
    private File tempDir;
    private int maxImage;
    /**
     * True when the caller passed at least one path in "KEY_FILE_PATH"; the pick action then
     * returns directly and skips the sort screen.
     */
    private boolean hasSelection;
    /**
     * Pick count per path, and the same instance handed to PhotoAdapter, so grid cells read the
     * changes made here; a path picked twice maps to a count of 2.
     */
    private Map<String, SelectionCounter> selectionCounts = new ConcurrentHashMap<>();
    /**
     * Ordered picks; adding never checks for presence, so one path can appear more than once.
     * SelectedImageAdapter reads this field directly, and it is the list returned.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private RecyclerView albumRecyclerView, photoRecyclerView;
    private ActionBar actionBar;
    private View progressBar;

    private SelectedImageAdapter selectedAdapter;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private RecyclerView selectedRecyclerView;
    private TextView hintView, badgeView;

    /**
     * Sends the toolbar arrow through onBackPressed, so the arrow first leaves the photo grid
     * instead of finishing the screen.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Builds the toolbar and the three lists and reads the extras, then starts the permission
     * check. clickedViewId is still 0 at that point, so a grant leads to loadAlbums.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_pick_image);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(backClickListener);
        albumRecyclerView = findViewById(R.id.recycler_view_album);
        photoRecyclerView = findViewById(R.id.recycler_view_photo);
        progressBar = findViewById(R.id.progress_bar);

        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnItemClickListener(this);
        albumRecyclerView.setHasFixedSize(true);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        albumRecyclerView.setAdapter(albumAdapter);

        selectedRecyclerView = findViewById(R.id.recycler_view_selected);
        selectedRecyclerView.setHasFixedSize(true);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedImageAdapter(this);
        selectedRecyclerView.setAdapter(selectedAdapter);

        final Intent intent = getIntent();
        // A value of 1 is single-pick mode: the right view is hidden, the camera action shown, and
        // the first photo tap returns at once.
        maxImage = intent != null ? intent.getIntExtra("KEY_MAX_IMAGE", PickerConstants.DEFAULT_MAX_IMAGE) : PickerConstants.DEFAULT_MAX_IMAGE;
        findViewById(R.id.right_view).setVisibility(maxImage == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.action_camera).setVisibility(maxImage == 1 ? View.VISIBLE : View.GONE);

        // Only seeds selectionCounts, so the caller's paths show as marked in the grid;
        // selectedPaths stays empty and the badge starts at 0.
        recordSelections(intent != null ? intent.getStringArrayListExtra("KEY_FILE_PATH") : null);

        // Three-column grid; the span lookup reads photoAdapter when it runs, hence the null
        // check, since the adapter is created after the lookup.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows span the whole grid width.
                if (photoAdapter != null && photoAdapter.getItem(position) instanceof AdItem) {
                    return 3;
                }
                return 1;
            }
        });
        // The adapter receives the live selectionCounts map, not a copy made here.
        photoAdapter = new PhotoAdapter(this, selectionCounts);
        photoAdapter.setOnItemClickListener(this);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(layoutManager);
        photoRecyclerView.setAdapter(photoAdapter);

        hintView = findViewById(R.id.txt_select_hint);
        badgeView = findViewById(R.id.badge);
        findViewById(R.id.action_pick).setOnClickListener(this);
        findViewById(R.id.action_camera).setOnClickListener(this);
        // The screen starts on the album list; only loadPhotos switches to the photo grid.
        albumRecyclerView.setVisibility(View.VISIBLE);
        photoRecyclerView.setVisibility(View.GONE);

        // Any error from formatting the texts or creating the temp folder is swallowed, and
        // tempDir keeps its value either way.
        try {
            hintView.setText(getString(R.string.toast_min_photo, maxImage));
            // Badge format is "picked/max", for example "0/10" when maxImage is 10.
            badgeView.setText("0" + "/" + maxImage);
            tempDir = new File(getFilesDir(), "temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        } catch (Throwable e) {
        }

        checkPermissions();
    }

    /**
     * Counts each non-null path in the caller's list; ["a","a","b"] gives a→2 and b→1.
     * hasSelection becomes true when at least one path was counted.
     */
    private void recordSelections(final ArrayList<String> selectedPaths) {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }
        for (String it : selectedPaths) {
            try {
                if (it != null) {
                    // A null result means this is the first time the path is seen, so a new
                    // counter starting at 1 is stored.
                    SelectionCounter count = selectionCounts.containsKey(it) ? selectionCounts.get(it) : null;
                    if (count == null) {
                        selectionCounts.put(it, new SelectionCounter(1));
                    } else {
                        count.setCount(count.getCount() + 1);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        hasSelection = selectionCounts.size() > 0;
    }

    @Override
    protected void onDestroy() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        if (selectionCounts != null) {
            selectionCounts.clear();
        }
        super.onDestroy();
    }

    /**
     * Back has two levels: from the photo grid it returns to the album list and resets the title;
     * from the album list the activity finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (photoRecyclerView.getVisibility() == View.VISIBLE) {
            albumRecyclerView.setVisibility(View.VISIBLE);
            photoRecyclerView.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.navigation_text_pick_image);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request 2001 (camera) replaces the selection with the captured file and returns with
     * fromCamera true, but only if that file exists. Request 2002 (sort) returns in every case.
     * Results other than OK leave the screen open.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2001) {
                File file = new File(tempDir, "image.jpg");
                if (file.exists()) {
                    selectedPaths.clear();
                    selectedPaths.add(file.getAbsolutePath());
                    finishWithResult(true);
                }
            } else if (requestCode == 2002) {
                ArrayList<String> selectedPhotos = data == null ? null : data.getStringArrayListExtra("KEY_DATA_RESULT");
                // The sorted list is accepted only when its size matches the current picks;
                // otherwise the existing order is returned.
                if (selectedPhotos != null && selectedPhotos.size() == selectedPaths.size()) {
                    selectedPaths.clear();
                    // Swapping the reference is enough, because SelectedImageAdapter reads the
                    // field on every call.
                    selectedPaths = selectedPhotos;
                }
                finishWithResult(false);
            }
        }
    }

    /**
     * Shared by both adapters; whether the album list is visible decides which adapter was tapped.
     */
    @Override
    public void onItemClick(View view, final int position) {
        if (albumRecyclerView.getVisibility() == View.VISIBLE) {
            // An album item is built in loadAlbums with its folder as the third argument, and
            // loadPhotos expects that folder as a directory.
            final ImageItem item = (ImageItem) albumAdapter.getItem(position);
            if (item != null && item.getSourcePath() != null) {
                if (actionBar != null) {
                    actionBar.setTitle(item.getName());
                }
                loadPhotos(item.getSourcePath());
            }
        } else {
            //single image.
            if (maxImage == 1) {
                // In single-pick mode, one tap replaces anything picked before and returns at
                // once.
                final ImageItem item = ((ImageItem) photoAdapter.getItem(position));
                if (item != null) {
                    selectedPaths.clear();
                    selectedPaths.add(item.getPath());
                    finishWithResult(false);
                }
            } else {
                final ImageItem item = ((ImageItem) photoAdapter.getItem(position));
                if (item != null) {
                    // The limit is checked before adding: with maxImage 5 and five picks, a sixth
                    // tap only shows the toast.
                    if (selectedPaths.size() >= maxImage) {
                        ToastHelper.show(this, getString(R.string.toast_max_photo, maxImage));
                        return;
                    }
                    // The same path may be added again; its counter goes up so the grid cell can
                    // show the repeat.
                    selectedPaths.add(item.getPath());
                    String path = item.getPath();
                    if (path != null) {
                        SelectionCounter count = selectionCounts.containsKey(path) ? selectionCounts.get(path) : null;
                        if (count == null) {
                            selectionCounts.put(path, new SelectionCounter(1));
                        } else {
                            count.setCount(count.getCount() + 1);
                        }
                        // Only the tapped cell is redrawn so it reflects the new count.
                        photoAdapter.refreshItem(position);
                    }
                    hintView.setVisibility(View.GONE);
                    // The new path sits at the last index of selectedPaths, so the strip refreshes
                    // and scrolls to that index.
                    selectedAdapter.refreshItem(selectedPaths.size() - 1);
                    selectedRecyclerView.scrollToPosition(selectedPaths.size() - 1);
                    badgeView.setText(selectedPaths.size() + "/" + maxImage);
                }
            }
        }
    }

    /**
     * Last clicked view id, read by getRequiredPermissions, getPermissionMessage and
     * onPermissionsGranted to tell a camera request from an album load; 0 before any click.
     */
    private int clickedViewId;

    /**
     * The camera action goes through the permission flow, which ends in openCamera. The pick
     * action shows a toast when nothing is picked, returns at once when the caller preselected or
     * exactly one path is picked, and otherwise opens SortPhotoActivity.
     */
    @Override
    public void onClick(View v) {
        clickedViewId = v != null ? v.getId() : 0;
        switch (clickedViewId) {
            case R.id.action_camera:
                checkPermissions();
                break;

            case R.id.action_pick:
                if (selectedPaths.size() == 0) {
                    ToastHelper.show(this, getString(R.string.toast_min_photo, maxImage));
                } else if (hasSelection || selectedPaths.size() == 1) {
                    finishWithResult(false);
                } else {
                    Intent intent = new Intent(this, SortPhotoActivity.class);
                    intent.putStringArrayListExtra("KEY_FILE_PATH", selectedPaths);
                    startActivityForResult(intent, 2002);
                }
                break;
        }

    }

    @Override
    protected String[] getRequiredPermissions() {
        // The camera in single-pick mode adds CAMERA to both storage permissions; every other case
        // uses the parent's set.
        if (maxImage == 1 && clickedViewId == R.id.action_camera) {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        return super.getRequiredPermissions();
    }

    @Override
    protected String getPermissionMessage() {
        if (maxImage == 1 && clickedViewId == R.id.action_camera) {
            return getString(R.string.dialog_message_camera_permission);
        } else {
            return super.getPermissionMessage();
        }

    }

    @Override
    protected void onPermissionsGranted(boolean granted) {
        // A refusal does nothing here.
        if (!granted) {
            return;
        }
        // Uses the same condition as the permission getters, so the permissions requested match
        // the action taken.
        if (maxImage == 1 && clickedViewId == R.id.action_camera) {
            openCamera();
        } else {
            loadAlbums();
        }
    }

    /**
     * Needs both the camera feature and an app that handles ACTION_IMAGE_CAPTURE; otherwise a
     * toast is shown. The capture is written to tempDir/image.jpg through the FileProvider URI
     * with read/write grants, and the result comes back as request 2001. Exceptions are only
     * printed.
     */
    private void openCamera() {
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                final Uri uri = FileProvider.getUriForFile(this, "com.fenlevan.videomaker.provider", new File(tempDir, "image.jpg"));
                final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 2001);
                } else {
                    ToastHelper.show(this, "Camera not support this device.");
                }
            } else {
                ToastHelper.show(this, "Camera not support this device.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fromCamera is true only on the request 2001 path; every other exit passes false.
     */
    private void finishWithResult(final boolean fromCamera) {
        final Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("KEY_DATA_RESULT", selectedPaths);
        resultIntent.putExtra("KEY_IMAGE_FROM_CAMERA", fromCamera);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Plain suffix match, lowercase or uppercase only: ".jpg" and ".JPG" pass but ".Jpg" does not.
     * path must be non-null.
     */
    public static boolean isImageFile(String path) {
        return path.endsWith(".png") || path.endsWith(".PNG") ||
                path.endsWith(".jpg") || path.endsWith(".JPG") ||
                path.endsWith(".jpeg") || path.endsWith(".JPEG") ||
                path.endsWith(".gif") || path.endsWith(".GIF");
    }

    /**
     * Sorts in place, newest first, by the lastModified of each item's source path. With times 100
     * and 200, i2.compareTo(i1) puts 200 first. A missing file reports 0 and goes last. Any
     * exception is swallowed.
     */
    public static void sortByDate(ArrayList<ImageItem> paths) {
        try {
            Collections.sort(paths, new Comparator() {

                public int compareByDate(ImageItem o1, ImageItem o2) {
                    File file1 = new File(o1.getSourcePath());
                    File file2 = new File(o2.getSourcePath());
                    Long i1 = file1.lastModified();
                    Long i2 = file2.lastModified();
                    return i2.compareTo(i1);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDate((ImageItem) o1, (ImageItem) o2);
                }
            });
        } catch (Throwable ignored) {

        }

    }

    private void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            try {
                progressBar.setVisibility(visibility);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * One ad item is reused on every album load, so its adLoaded flag persists across reloads.
     */
    private final AdItem adItem = new AdItem();

    /**
     * Runs the MediaStore query on a worker thread and keeps the first existing image met in each
     * folder as that album's entry. It then hands the Runnable's own list to the UI thread.
     */
    private void loadAlbums() {
        setProgressVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            ArrayList<ImageItem> items = new ArrayList<>();

            @Override
            public void run() {
                try {
                    final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    final String[] projection = new String[]{MediaStore.Images.Media.DATA};
                    final String selectionArgs[] = {"image/jpeg", "image/png", "image/jpg"};
                    final String selection = "mime_type=? or mime_type=? or mime_type=? ";
                    // Rows are ordered by DATA descending, so each folder is represented by the
                    // path that is greatest as a string.
                    final Cursor cursor = getContentResolver().query(imageUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATA + " DESC");
                    if (cursor != null && cursor.getCount() > 0) {
                        final ArrayList<String> addedDir = new ArrayList<>();
                        final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex != -1) {
                            try {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(columnIndex);
                                    File file = new File(path);
                                    // The folder check comes before adding, so a folder yields at
                                    // most one album item.
                                    if (file.exists() && !isDuplicateParent(file.getParent(), addedDir) && isValidFile(file)) {
                                        addedDir.add(file.getParent());
                                        // Arguments are the folder name, this image's path, and
                                        // the folder path, which becomes the album's source path.
                                        items.add(new ImageItem(file.getParentFile().getName(), path, file.getParent()));
                                    }
                                }
                            } catch (Throwable ignored) {
                                ignored.printStackTrace();
                            }
                        }
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    if (!items.isEmpty()) {
                        sortByDate(items);

                        // Non-premium users get an ad row after the first album.
                        if (items.size() >= 1 && !PremiumStore.isPremium(PickImageActivity.this)) {
                            items.add(1, adItem);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The progress bar is hidden in every case; the album list is left untouched when
                // nothing was found or the activity is going away.
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisibility(View.GONE);
                        if (ActivityStateChecker.isFinishingOrDestroyed(PickImageActivity.this) || items.isEmpty() || albumAdapter == null) {
                            return;
                        }
                        try {
                            albumAdapter.clearItems();
                            albumAdapter.addItems(items);
                            albumAdapter.refreshAll();
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }

            private boolean isDuplicateParent(String parent, ArrayList<String> parents) {
                return !parents.isEmpty() && parents.contains(parent);
            }

            private boolean isValidFile(File file) {
                return file != null && file.exists();
            }
        }).start();
    }

    /**
     * Lists the image files directly inside folderPath, without recursing, on a worker thread;
     * items are sorted newest first, and the UI thread then fills the grid and switches to it.
     */
    private void loadPhotos(final String folderPath) {
        // Copied on the calling thread so the worker never reads selectedPaths while taps change
        // it.
        final ArrayList<String> selected = new ArrayList<>(selectedPaths);
        new Thread(new Runnable() {
            final ArrayList<ImageItem> items = new ArrayList<>();

            @Override
            public void run() {
                try {
                    File file = new File(folderPath);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return PickImageActivity.isImageFile(name);
                            }
                        });
                        if (files != null) {
                            for (File item : files) {
                                String path = item.getAbsolutePath();
                                // Here the source path is the file itself, so sortByDate orders
                                // photos by file time. The last argument marks photos that were in
                                // selectedPaths when the folder was opened.
                                items.add(new ImageItem(item.getName(), path, path, selected.contains(path)));
                            }
                            if (!items.isEmpty()) {
                                sortByDate(items);
                            }
                        }
                    }
                } catch (Throwable e) {
                }

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!ActivityStateChecker.isFinishingOrDestroyed(PickImageActivity.this) && !items.isEmpty() && photoAdapter != null) {
                                photoAdapter.clearItems();
                                photoAdapter.addItems(items);
                                photoAdapter.refreshAll();
                            }
                            if (albumRecyclerView != null) {
                                albumRecyclerView.setVisibility(View.GONE);
                            }
                            if (photoRecyclerView != null) {
                                photoRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } catch (Throwable ignored) {

                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemLongClick(View view, final int position) {
    }

    /**
     * Placeholder row in the album list that inflates a native banner layout into its container.
     */
    private class AdItem extends ImageItem implements AdItemMarker {

        private boolean adLoaded;

        @Override
        public void bindAd(ViewGroup adContainer, int itemCount) {
            if (ActivityStateChecker.isFinishingOrDestroyed(PickImageActivity.this)) {
                return;
            }
            // adLoaded and the empty-container check together limit inflation to once per AdItem
            // instance.
            if (!adLoaded && adContainer != null && adContainer.getChildCount() == 0) {
                adLoaded = true;
                try {
                    View view = View.inflate(PickImageActivity.this, R.layout.layout_adv_native_banner_view, null);
                    FrameAdLayout adLayout = view.findViewById(R.id.parent_ad_view);
                    if (shouldShowAds()) {
                        adLayout.startShimmer();
                    } else {
                        adLayout.setDefaultShimmerTimeout();
                    }
                    AdViewBinder.bind(PickImageActivity.this, adLayout.getTemplateView(), true);
                    loadAd(adLayout.getMonetizeView(), null, adListener);
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                } catch (Throwable ignored) {
                    // If inflating or binding fails, the ad is loaded straight into the given
                    // container instead.
                    loadAd(adContainer, null, adListener);
                }
            }
        }

        private AdListener adListener = new AdListener() {
            @Override
            public void onAdResult(ViewContainer monetizeView, ViewGroup adContainer, String location) {
                //Do nothing.
            }
        };
    }

    static class SelectedViewHolder extends RecyclerAdapterBase.ViewHolder {
        private ImageView thumbView, closeView;

         SelectedViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
            closeView = itemView.findViewById(R.id.image_close);
        }
    }

    /**
     * Backed directly by the activity's selectedPaths field, so the count and items always reflect
     * that list as it is now.
     */
    class SelectedImageAdapter extends BaseRecyclerAdapter {


        SelectedImageAdapter(Context appCtx) {
            super(appCtx);
        }

        @Override
        public Object removeItem(int position) {
            return removePath(position);
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        @Override
        public int getItemCount() {
            return selectedPaths.size();
        }

        @Override
        public RecyclerAdapterBase.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_selected_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final String filePath = getPath(position);
            if (filePath != null && holder instanceof SelectedViewHolder) {
                SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
                GlideApp.with(getContext()).asBitmap()
                        .thumbnail(0.1f)
                        .load(filePath)
                        .apply(GlideOptions.defaultOptions())
                        .apply(GlideOptions.thumbnailOptions())
                        .into(viewHolder.thumbView);
                // The position is read when the button is clicked, not the bound one, because
                // earlier removals shift the indices.
                viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePath(holder.getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Bounds-checked; any index outside the list gives null.
         */
        public String getPath(final int position) {
            if (selectedPaths != null && position > -1 && position < selectedPaths.size()) {
                return selectedPaths.get(position);
            }
            return null;
        }

        /**
         * Removes the path at the index and updates the strip, hint and badge. It then decrements
         * that path's counter and redraws the first grid cell holding the path. For ["a","b","a"],
         * removing index 2 leaves ["a","b"], a's count goes from 2 to 1, and the badge reads
         * "2/max". A counter that reaches 0 stays in the map. Returns the removed path, or null
         * when the index is out of range or an error occurs.
         */
        public String removePath(final int position) {
            try {
                String removePath = null;
                if (selectedPaths != null && position > -1 && position < selectedPaths.size()) {
                    removePath = selectedPaths.get(position);
                    selectedPaths.remove(position);
                    selectedPaths.trimToSize();
                    notifyRemoved(position);
                    if (hintView != null) {
                        hintView.setVisibility(selectedPaths.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    if (badgeView != null) {
                        badgeView.setText(selectedPaths.size() + "/" + maxImage);
                    }
                    if (photoAdapter != null) {
                        if (removePath != null) {
                            SelectionCounter count = selectionCounts.containsKey(removePath) ? selectionCounts.get(removePath) : null;
                            if (count != null) {
                                count.setCount(count.getCount() - 1);
                            }
                        }
                        // Stops at the first match, since one folder listing holds each file path
                        // only once.
                        int loop = 0;
                        int itemCount = photoAdapter.getItemCount();
                        while (loop < itemCount) {
                            ImageItem item = (ImageItem) photoAdapter.getItem(loop);
                            if (item != null && ObjectUtils.equals(item.getPath(), removePath)) {
                                photoAdapter.refreshItem(loop);
                                break;
                            }
                            loop++;
                        }
                    }
                }
                return removePath;
            } catch (Throwable ignored) {
                //Ignored.
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }
}
