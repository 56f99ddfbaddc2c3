/*
 * Lets the user compose one styled line of text in a preview TextView and turns it into a bitmap
 * item for the scene. Style buttons change the preview's TextPaint directly and copy each setting
 * into fields, because rendering reads those fields along with the view's text and typeface. On
 * done, the text is drawn into a padded bitmap, and the style and bitmap are stored in an
 * AnimatedItem. That item is appended to the SceneRenderer's animated items before the activity
 * returns RESULT_OK. Color choices come back through ColorPickerDialogListener and are routed by
 * dialog id.
 */
package com.fenlevan.videomaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.ui.ClickUtils;
import com.fenlevan.videomaker.ui.TypefaceView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import unnamed.AdViewBinder;
import unnamed.AnimatedItem;
import unnamed.DisplayUnits;
import unnamed.SceneRenderer;

/**
 * Acts as the click listener for every editor control and as the listener for both color pickers,
 * telling them apart by view id and by dialog id.
 */
public class TextEditorActivity extends SuperActivity implements View.OnClickListener,
        ColorPickerDialogListener {

    /**
     * Raw pixel padding, not scaled by density. The bitmap is twice each value larger than the
     * text bounds (80 px wider, 40 px taller), and the baseline sits 20 px above the bottom.
     */
    public static final float DECOR_PADDING_LEFT = 40;
    public static final float DECOR_PADDING_BOTTOM = 20;

    /**
     * Passed as the color picker's dialog id so onColorSelected knows whether a choice is for the
     * shadow or the text.
     */
    public static final int DIALOG_ID_TEXT_COLOR = 9;
    public static final int DIALOG_ID_SHADOW_COLOR = 8;

    private ImageView shadowColorButton;
    private ImageView textColorButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private ImageView strikethroughButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    private TextView editorView;
    private TextView sizeLabel;

    /**
     * Tints for the toggle and alignment buttons: the primary color means on, and the fixed gray
     * means off.
     */
    private ColorStateList activeColor;
    private ColorStateList inactiveColor;

    private TypefaceView typefaceView;

    /**
     * The preview's own paint. Bold, italic, underline and strikethrough are flipped on it
     * directly and read back from it to decide the next toggle.
     */
    private TextPaint textPaint;

    private int textColor = Color.DKGRAY;
    /**
     * Transparent means no visible shadow until the user picks a color.
     */
    private int shadowColor = Color.TRANSPARENT;

    /**
     * In sp, as TextView.setTextSize(float) expects; it goes through DisplayUnits.spToPx before
     * drawing.
     */
    private float textSize = 25;
    /**
     * Screen density read in onCreate; the shadow radius is twice this value in both the preview
     * and the bitmap.
     */
    private float density = 1;
    /**
     * 0 for upright text and -0.25 when italic is on.
     */
    private float skewX;

    private boolean bold;
    private boolean underline;
    private boolean strikethrough;

    /**
     * Stays 0 until an alignment button is pressed. 0 matches neither START nor END, so the bitmap
     * uses the centered offset.
     */
    private int gravity;

    /**
     * One item per activity instance; it is filled and added to the scene only when done produces
     * a bitmap.
     */
    private AnimatedItem decor = new AnimatedItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_editor);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(navigationClickListener);

        ClickUtils.setOnClickListener(findViewById(R.id.font_size_out), this);
        ClickUtils.setOnClickListener(findViewById(R.id.font_size_in), this);
        ClickUtils.setOnClickListener(findViewById(R.id.text_font), this);
        // Each assignment inside the call stores the view in its field; editorView must be set
        // here, before its paint is taken below.
        ClickUtils.setOnClickListener(editorView = findViewById(R.id.text_editor), this);
        ClickUtils.setOnClickListener(sizeLabel = findViewById(R.id.text_size), this);
        ClickUtils.setOnClickListener(shadowColorButton = findViewById(R.id.shadow_color), this);
        ClickUtils.setOnClickListener(textColorButton = findViewById(R.id.text_color), this);
        ClickUtils.setOnClickListener(boldButton = findViewById(R.id.text_bold), this);
        ClickUtils.setOnClickListener(italicButton = findViewById(R.id.text_italic), this);
        ClickUtils.setOnClickListener(underlineButton = findViewById(R.id.text_underlined), this);
        ClickUtils.setOnClickListener(strikethroughButton = findViewById(R.id.text_strikethrough), this);
        ClickUtils.setOnClickListener(alignLeftButton = findViewById(R.id.alignment_left), this);
        ClickUtils.setOnClickListener(alignCenterButton = findViewById(R.id.alignment_center), this);
        ClickUtils.setOnClickListener(alignRightButton = findViewById(R.id.alignment_right), this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        activeColor = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        inactiveColor = ColorStateList.valueOf(Color.parseColor("#aaaaaa"));

        // Using the view's own paint lets style toggles act on the preview without rebuilding it.
        textPaint = editorView.getPaint();
        editorView.setTextSize(textSize);
        sizeLabel.setText(String.valueOf((int) textSize));

        FrameAdLayout frameAdLayout = findViewById(R.id.parent_ad_view);
        // The shimmer placeholder starts only when ads may show; otherwise the default shimmer
        // timeout is set instead.
        if (shouldShowAds()) {
            frameAdLayout.startShimmer();
        } else {
            frameAdLayout.setDefaultShimmerTimeout();
        }
        AdViewBinder.bind(this, frameAdLayout.getTemplateView(), true);
        loadNativeAd(frameAdLayout.getMonetizeView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        final MenuItem item = menu.findItem(R.id.menu_action_done);
        // The done item uses a custom action view, which takes the tap itself, so the tap is
        // forwarded to onOptionsItemSelected by hand.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_done) {
            Intent intent = new Intent();
            // Rendering happens first. Empty text or two failed renders give null; then no item is
            // added and the result lacks the "decor" extra, though RESULT_OK is still returned.
            Bitmap decorBitmap = renderDecorBitmap();
            if (decorBitmap != null) {
                // The item stores the size in pixels, the same value used to draw the bitmap.
                decor.setTextSize(DisplayUnits.spToPx(this, textSize));
                decor.setTextColor(textColor);
                decor.setShadowColor(shadowColor);
                decor.setBold(bold);
                decor.setStrikethrough(strikethrough);
                decor.setUnderline(underline);
                decor.setSkewX(skewX);
                decor.setGravity(gravity);
                decor.setText(editorView.getText().toString());
                decor.setTypeface(editorView.getTypeface());
                decor.setBitmap(decorBitmap);
                // Appended to the renderer's shared list, so the caller finds the new item there
                // rather than in the intent.
                SceneRenderer.getInstance().getAnimatedItems().add(decor);
                intent.putExtra("decor", true);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            // Each alignment case sets the preview gravity, tints its own button active and the
            // other two inactive, so exactly one appears selected.
            case R.id.alignment_left: {
                gravity = Gravity.START;
                editorView.setGravity(gravity);
                ImageViewCompat.setImageTintList(alignLeftButton, activeColor);
                ImageViewCompat.setImageTintList(alignCenterButton, inactiveColor);
                ImageViewCompat.setImageTintList(alignRightButton, inactiveColor);
                break;
            }
            case R.id.alignment_center: {
                gravity = Gravity.CENTER;
                editorView.setGravity(gravity);
                ImageViewCompat.setImageTintList(alignLeftButton, inactiveColor);
                ImageViewCompat.setImageTintList(alignCenterButton, activeColor);
                ImageViewCompat.setImageTintList(alignRightButton, inactiveColor);
                break;
            }
            case R.id.alignment_right: {
                gravity = Gravity.END;
                editorView.setGravity(gravity);
                ImageViewCompat.setImageTintList(alignLeftButton, inactiveColor);
                ImageViewCompat.setImageTintList(alignCenterButton, inactiveColor);
                ImageViewCompat.setImageTintList(alignRightButton, activeColor);
                break;
            }
            case R.id.font_size_in: {
                // Falls through into the "-" case, so the net step is +1. From 25, "+" makes 27,
                // and then the next case stores max(1, 26) = 26.
                textSize += 2;
            }
            case R.id.font_size_out: {
                // The size stays above zero, so "-" stops at 1.
                editorView.setTextSize(textSize = Math.max(1, textSize - 1));
                sizeLabel.setText(String.valueOf((int) textSize));
                break;
            }

            case R.id.text_size: {
                showSizeDialog();
                break;
            }

            case R.id.text_font: {
                showFontDialog();
                break;
            }

            case R.id.text_editor: {
                showTextEditDialog();
                break;
            }

            case R.id.text_color: {
                showColorPicker(textColor, false);
                break;
            }

            case R.id.shadow_color: {
                // A fully transparent shadow (the default) opens the picker at black instead of at
                // an invisible color.
                showColorPicker(Color.alpha(shadowColor) == 0 ? Color.BLACK : shadowColor, true);
                break;
            }

            case R.id.text_bold: {
                // Each toggle reads the current state from the paint, flips it, writes it back,
                // and mirrors it into a field for rendering.
                bold = !textPaint.isFakeBoldText();
                textPaint.setFakeBoldText(bold);
                ImageViewCompat.setImageTintList(boldButton, bold ? activeColor : inactiveColor);
                break;
            }

            case R.id.text_italic: {
                // Italic is simulated by a -0.25 horizontal skew; pressing again returns it to 0.
                skewX = (textPaint.getTextSkewX() == 0 ? -0.25f : 0);
                textPaint.setTextSkewX(skewX);
                ImageViewCompat.setImageTintList(italicButton, (skewX == 0) ? inactiveColor : activeColor);
                break;
            }

            case R.id.text_underlined: {
                underline = !textPaint.isUnderlineText();
                textPaint.setUnderlineText(underline);
                ImageViewCompat.setImageTintList(underlineButton, underline ? activeColor : inactiveColor);
                break;
            }

            case R.id.text_strikethrough: {
                strikethrough = !textPaint.isStrikeThruText();
                textPaint.setStrikeThruText(strikethrough);
                ImageViewCompat.setImageTintList(strikethroughButton, strikethrough ? activeColor : inactiveColor);
                break;
            }
        }
        // Runs after every case. Changes made directly on the TextPaint bypass the TextView
        // setters, so the preview is redrawn here.
        editorView.invalidate();
    }

    private void showColorPicker(int color, boolean shadow) {
        try {
            // The alpha slider allows transparent choices, which onColorSelected handles per
            // target; presets are off, so only the custom picker shows.
            ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setDialogId(shadow ? DIALOG_ID_SHADOW_COLOR : DIALOG_ID_TEXT_COLOR)
                    .setColor(color)
                    .setShowAlphaSlider(true)
                    .create();
            colorPickerDialog.setColorPickerDialogListener(this);
            colorPickerDialog.show(getSupportFragmentManager(), "color-picker-dialog");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showFontDialog() {
        try {
            // One TypefaceView is reused across dialogs. A view can have only one parent, so it is
            // detached from the previous dialog before being set again.
            if (typefaceView == null) {
                typefaceView = new TypefaceView(this);
            }
            if (typefaceView.getParent() != null) {
                ((ViewGroup) typefaceView.getParent()).removeView(typefaceView);
            }
            final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                    .setTitle(R.string.navigation_text_select_font)
                    .setView(typefaceView)
                    .create();
            typefaceView.setOnItemClick(new TypefaceView.OnItemClickListener() {
                @Override
                public void onItemClick(Typeface typeface) {
                    try {
                        WeakAlertDialog.dismiss(dialog);
                        // Only the preview's typeface changes; rendering and the item read it from
                        // editorView later.
                        editorView.setTypeface(typeface);
                    } catch (Exception e) {
                    }
                }
            });
            typefaceView.setSampleText(this, "Text Sample");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSizeDialog() {
        try {
            // Offers 50 choices from 12 to 61 sp. List position i maps to 12 + i, so position 0 is
            // 12 and position 49 is 61.
            final float[] sizes = new float[50];
            String[] values = new String[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                values[i] = String.valueOf(i + 12);
                sizes[i] = 12 + i;
            }
            new WeakAlertDialog.Builder(this)
                    .setTitle(R.string.navigation_label_size)
                    .setItems(values, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            textSize = sizes[position];
                            editorView.setTextSize(textSize);
                            sizeLabel.setText(String.valueOf((int) textSize));
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTextEditDialog() {
        try {
            View rootView = getLayoutInflater().inflate(R.layout.layout_edittext, null);
            final EditText input = rootView.findViewById(R.id.edit_text);
            input.setText(editorView.getText().toString());
            // The keyboard is requested 100 ms later, after show() below has already run.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(input);
                }
            }, 100);
            new WeakAlertDialog.Builder(this)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftInput(input);
                            // Input is trimmed, and text that is empty after trimming is ignored,
                            // so this dialog never blanks the preview.
                            String text = input.getText().toString().trim();
                            if (!TextUtils.isEmpty(text)) {
                                editorView.setText(text);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftInput(input);
                        }
                    })
                    .setTitle(R.string.hint_text)
                    .setView(rootView)
                    .show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case DIALOG_ID_SHADOW_COLOR: {
                // Any shadow color is kept, including transparent; for a transparent choice the
                // button is tinted gray so it stays visible.
                int buttonColor = Color.alpha(color) == 0 ? Color.GRAY : color;
                shadowColor = color;
                // Radius density*2 and offset (2, 2) match the paint used for the bitmap.
                editorView.setShadowLayer(density * 2, 2, 2, color);
                ImageViewCompat.setImageTintList(shadowColorButton, ColorStateList.valueOf(buttonColor));
                break;
            }
            case DIALOG_ID_TEXT_COLOR: {
                // A fully transparent text color is ignored, so the text can't be made invisible.
                if (Color.alpha(color) > 0) {
                    textColor = color;
                    editorView.setTextColor(color);
                    ImageViewCompat.setImageTintList(textColorButton, ColorStateList.valueOf(color));
                }
                break;
            }
        }
    }

    /**
     * Required by ColorPickerDialogListener; nothing needs doing on dismiss.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    public void showSoftInput(View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_FORCED keeps the keyboard open until it is closed explicitly, which is why
                // both buttons of the text dialog call hideSoftInput.
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        } catch (Throwable e) {
        }
    }

    public void hideSoftInput(View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Hides the keyboard by the given view's window token, so the view must still be
                // attached to a window.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Never throws: callers get null when the text is empty or when rendering fails twice.
     */
    private Bitmap renderDecorBitmap() {
        try {
            return renderTextBitmap();
        } catch (Throwable e) {
            // Retry once after asking for a garbage collection, e.g. on OutOfMemoryError
            try {
                System.gc();
                return renderTextBitmap();
            } catch (Throwable ignore) {

            }
        }
        return null;
    }

    private Bitmap renderTextBitmap() {
        // Empty text returns null, which the done handler treats as no item.
        String text = editorView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // The paint repeats every preview setting from the fields, so the bitmap matches what the
        // user saw.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(DisplayUnits.spToPx(this, textSize));
        paint.setColor(textColor);
        paint.setShadowLayer(density * 2, 2, 2, shadowColor);
        paint.setFakeBoldText(bold);
        paint.setStrikeThruText(strikethrough);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(underline);
        paint.setTypeface(editorView.getTypeface());

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The size is the text bounds plus padding: text bounds of 300 x 60 px give a bitmap of
        // 380 x 100.
        Bitmap bitmap = Bitmap.createBitmap(
                bounds.width() + (int) (DECOR_PADDING_LEFT * 2),
                bounds.height() + (int) DECOR_PADDING_BOTTOM * 2,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // Start places the text at x 0, end at x 80, and any other gravity (center, or the default
        // 0) at x 40, so alignment only shifts the text within the 80 px of horizontal padding.
        int horizontalOffset = Gravity.START == gravity ? 0 : (Gravity.END == gravity ? (int) (DECOR_PADDING_LEFT * 2) : (int) DECOR_PADDING_LEFT);
        // The baseline sits 20 px above the bottom; in the 380 x 100 example that is y 80.
        float verticalOffset = canvas.getHeight() - DECOR_PADDING_BOTTOM;
        canvas.drawText(text, horizontalOffset, verticalOffset, paint);
        return bitmap;
    }
}
