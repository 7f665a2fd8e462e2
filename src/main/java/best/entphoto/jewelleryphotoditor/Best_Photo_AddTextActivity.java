/*
 * Lets the user type a text label and style it (font, text color or two-color gradient, alpha,
 * shadow color and radius, background color or tiled texture, corner radius), then hands every
 * chosen value back to the caller as result extras. onCreate binds the views and adapters, then
 * posts openEditor, which loads any earlier settings from the launching intent and opens the
 * keyboard tab. Each tab click goes through onClick, which swaps the tab icons with selectTab and,
 * 50 ms later, shows one option panel. The five list adapters and three color dialogs all write
 * the same activity fields; applyColor updates both the editable text and the preview. A global
 * layout listener hides the option panel while the soft keyboard is up and restores the remembered
 * tab once it closes.
 */
package best.entphoto.jewelleryphotoditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.customImageView.Best_Photo_RoundedImage;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements the click and seek bar callbacks so one onClick and one onProgressChanged serve every
 * tab, button and slider, each branching on the view id.
 */
@SuppressLint("RecyclerView,NotifyDataSetChanged")
public class Best_Photo_AddTextActivity extends AppCompatActivity implements OnClickListener, OnSeekBarChangeListener {
    private InputMethodManager inputMethodManager;
    /**
     * Starts true and becomes false only while the keyboard is seen open, so the layout listener
     * restores the last tab once per close rather than on every layout pass.
     */
    boolean keyboardHidden = true;
    RelativeLayout bottomLayout;

    ImageView textColorPicker, shadowColorPicker, bgColorPicker;
    ImageView backgroundPreview;



    EditText editText;
    GridView fontGrid;
    FontAdapter fontAdapter;
    TextureAdapter textureAdapter;
    ColorPaletteAdapter colorAdapter;
    ShadowColorAdapter shadowColorAdapter;
    TextColorAdapter textColorAdapter;
    GradientAdapter gradientAdapter;
    SeekBar alphaSeekBar, shadowSeekBar, bgAlphaSeekBar, cornerSeekBar;
    Best_Photo_TextHelper previewText;
    RecyclerView textureRecycler, bgColorRecycler, shadowColorRecycler, textColorRecycler, gradientRecycler;
    /**
     * Visual state that getExtras returns; bgColor 0 means no solid background color, and
     * shadowRadius and cornerRadius are kept equal to their slider progress when the user drags.
     */
    private int bgColor = 0, shadowColor = 0, shadowRadius = 3, cornerRadius = 20, textColor = Color.parseColor("#4149b6");
    /**
     * bgDrawable holds a texture resource name such as "textbg3", or "0" when no texture is used;
     * the hex strings are filled by applyColor, and an empty shadowColorHex makes the shadow
     * slider use white.
     */
    private String bgDrawable = "0", text = "",oldText=null, fontName = "font18.ttf", shadowColorHex = "", textColorHex = "";
    /**
     * Positions of the highlighted item in each list, or -1 when none is; each adapter draws a
     * black frame around the item whose position equals its index.
     */
    int textColorIndex = -1, gradientIndex = -1, shadowColorIndex = -1, textureIndex = -1, bgColorIndex = -1;
    /**
     * True while the keyboard tab owns focus; the first switch to another tab clears focus and
     * hides the keyboard, and the flag stops that from repeating until the keyboard tab is clicked
     * again.
     */
    private boolean editorFocused = true;
    /**
     * Holds the launching intent's bundle after restoreFromIntent, so getExtras writes the result
     * into that same bundle and any other incoming keys are returned with it.
     */
    private Bundle intentExtras;
    private RelativeLayout colorTabLayout,shadowTabLayout,backgroundTabLayout, colorLayout, shadowLayout, fontGridLayout, bgLayout, fontTabLayout,keyboardTabLayout;
    /**
     * The last option tab chosen; the keyboard listener clicks it again when the keyboard closes,
     * and it starts as the font tab.
     */
    View selectedTabView;
    /**
     * Written by every slider in onProgressChanged, and used once in bindViews as the starting
     * text alpha progress.
     */
    int defaultAlpha = 100;
    /**
     * Corner radius, in pixels, for the frame and swatch drawables of every list item.
     */
    float itemCornerRadius = 20;
    /**
     * Texture thumbnails in list order; applyTexture derives the saved name from the position, so
     * entry k must be textbg k.
     */
    int[] textureIds = {
            R.drawable.textbg0,
            R.drawable.textbg1,
            R.drawable.textbg2,
            R.drawable.textbg3,
            R.drawable.textbg4,
            R.drawable.textbg5,
            R.drawable.textbg6,
            R.drawable.textbg7,
            R.drawable.textbg8,
            R.drawable.textbg9,
            R.drawable.textbg10,
            R.drawable.textbg11,
            R.drawable.textbg12,
            R.drawable.textbg13,
            R.drawable.textbg14,
            R.drawable.textbg15,
            R.drawable.textbg16,
            R.drawable.textbg17,
            R.drawable.textbg18,
            R.drawable.textbg19,
            R.drawable.textbg20,
            R.drawable.textbg21,
            R.drawable.textbg22,
            R.drawable.textbg23,
            R.drawable.textbg24,
    };

    /**
     * First colors of the gradient swatches; entry i pairs with gradientEndColors[i], and
     * GradientAdapter takes its item count from this array, so both arrays need the same length.
     */
    public static String[] gradientStartColors = {
            "#ffafbd", "#2193b0", "#cc2b5e", "#42275a", "#bdc3c7", "#06beb6", "#eb3349", "#dd5e89", "#56ab2f", "#614385",
            "#eacda3", "#02aab0", "#d66d75", "#000428", "#ddd6f3", "#7b4397", "#43cea2", "#ba5370", "#ff512f", "#4568dc",
            "#ec6f66", "#ffd89b", "#3a1c71", "#4ca1af", "#ff5f6d", "#36d1dc", "#c33764", "#141e30", "#ff7e5f", "#ed4264",
            "#2b5876", "#ff9966", "#aa076b"
    };

    public static String[] gradientEndColors = {
            "#ffc3a0", "#6dd5ed", "#753a88", "#734b6d", "#2c3e50", "#48b1bf", "#f45c43", "#f7bb97", "#a8e063", "#516395",
            "#d6ae7b", "#00cdac", "#e29587", "#004e92", "#faaca8", "#dc2430", "#185a9d", "#f4e2d8", "#dd2476", "#b06ab3",
            "#f3a183", "#19547b", "#ffaf7b", "#c4e0e5", "#ffc371", "#5b86e5", "#1d2671", "#243b55", "#feb47b", "#ffedbc",
            "#4e4376", "#ff5e62", "#61045f"
    };
    /**
     * Shared by the background, shadow and text color lists; restoreFromIntent maps saved colors
     * back to positions by parsing each entry and comparing it with the stored int.
     */
    String[] colorPalette = {
            "#E64A19", "#FF7043", "#FF6F00", "#FFEB3B", "#FFF59D", "#AEEA00", "#C6FF00", "#00C853", "#69F0AE", "#9E9D24",
            "#D4E157", "#1B5E20", "#4CAF50", "#A5D6A7", "#00695C", "#00897B", "#4DB6AC", "#00838F", "#00BCD4", "#4DD0E1",
            "#1565C0", "#2196F3", "#BBDEFB", "#1A237E", "#3F51B5", "#7986CB", "#4527A0", "#673AB7", "#B39DDB", "#4A148C",
            "#8E24AA", "#BA68C8", "#AD1457", "#E91E63", "#F06292", "#D50000", "#F44336", "#212121", "#616161", "#9E9E9E",
            "#FFFFFF", "#3E2723", "#6D4C41", "#8D6E63"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_add_text);

        // Starts the Mobile Ads SDK; the completion callback is empty, and the banner request is
        // sent right away without waiting for it.
        com.google.android.gms.ads.MobileAds.initialize(Best_Photo_AddTextActivity.this, status -> {
        });

        // The banner view is built in code and added to the container before loadBannerAd sets its
        // adaptive size and loads a request.
        adContainer = findViewById(R.id.ad_view_container);
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadBannerAd();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        bindViews();
        setupFontGrid();

        // Posted so restoreFromIntent runs after the first layout; it reads editText's width and
        // height to size the texture bitmap, and both are 0 before layout.
        backgroundPreview.post(() -> Best_Photo_AddTextActivity.this.openEditor());

        // The listener fires on every layout change of the tree, which is how keyboard show and
        // hide are detected here.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());
    }

    /**
     * The grid starts with item 0 highlighted; restoreFromIntent moves the highlight to the saved
     * font once the intent is read.
     */
    private void setupFontGrid() {
        fontAdapter = new FontAdapter(Best_Photo_AddTextActivity.this, getResources().getStringArray(R.array.fonts_array));
        fontGrid = findViewById(R.id.font_gridview);
        fontGrid.setAdapter(fontAdapter);
        fontAdapter.setSelectedPosition(0);
        fontGrid.setOnItemClickListener((parent, view, position, id) ->
                onFontSelected(parent, view, position, id)
        );
    }

    /**
     * Treats the keyboard as open when the visible window frame ends more than 128 dp above the
     * root view's bottom, for example 800 px hidden against 384 px at density 3.
     */
    private boolean isKeyboardVisible(View root) {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int diff = root.getBottom() - r.bottom;
        return diff > (128 * root.getResources().getDisplayMetrics().density);
    }

    /**
     * The adapter item is an asset file name, loaded as a typeface for both the edit field and the
     * preview; the same Editable is then set back on both views before they are invalidated.
     */
    private void onFontSelected(AdapterView<?> parent, View view, int position, long id) {
        fontAdapter.setSelectedPosition(position);

        fontName = (String) fontAdapter.getItem(position);

        Editable txt = editText.getText();

        editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));

        editText.setText(txt);
        previewText.setText(txt);

        editText.invalidate();
        previewText.invalidate();
    }

    /**
     * Keyboard detection relies on isKeyboardVisible; selectedTabView must be a tab layout whose
     * onClick shows a panel, since performClick replays that tab's full click path.
     */
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass. While the keyboard is up, the option panel is hidden and
            // the keyboard tab is highlighted. Once the keyboard closes after having been seen
            // open, the last chosen tab is re-selected and clicked again, once, so its panel comes
            // back.
            if (isKeyboardVisible(editText.getRootView())) {
                bottomLayout.setVisibility(View.INVISIBLE);
                selectTab(R.id.laykeyboard);
                keyboardHidden = false;
            } else if (!keyboardHidden) {
                keyboardHidden = true;
                selectTab(selectedTabView.getId());
                selectedTabView.performClick();
            }
        }
    }

    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView adView;

    /**
     * The banner width comes from getAdSize, so the size must be set before loadAd is called.
     */
    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        com.google.android.gms.ads.AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each tab layout's first child must be its icon view. The selected tab gets the icon without
     * the trailing 1 and the others get their 1 variants; an id with no branch, such as the small
     * keyboard button, changes nothing.
     */
    public void selectTab(final int tabId) {
        RelativeLayout optionLayout1 = keyboardTabLayout;
        RelativeLayout optionLayout2 = fontTabLayout;
        RelativeLayout optionLayout3 = colorTabLayout;
        RelativeLayout optionLayout4 = shadowTabLayout;
        RelativeLayout optionLayout5 = backgroundTabLayout;
        if (tabId == R.id.laykeyboard) {
            editText.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);

            optionLayout1.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            optionLayout2.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            optionLayout3.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            optionLayout4.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            optionLayout5.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }

        if (tabId == R.id.lay_txtfont) {
            editText.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);

            optionLayout1.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            optionLayout2.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            optionLayout3.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            optionLayout4.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            optionLayout5.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if (tabId == R.id.lay_txtcolor) {
            editText.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);

            optionLayout1.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            optionLayout2.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            optionLayout3.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            optionLayout4.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            optionLayout5.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if (tabId == R.id.lay_txtshadow) {
            // Only the shadow tab swaps the edit field for the preview view, copying the current
            // text into it and calling setDrawNow(true) before the redraw.
            editText.setVisibility(View.GONE);
            previewText.setVisibility(View.VISIBLE);
            previewText.setText(editText.getText().toString());
            previewText.setDrawNow(true);
            previewText.invalidate();
            optionLayout1.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            optionLayout2.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            optionLayout3.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            optionLayout4.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            optionLayout5.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if (tabId == R.id.lay_txtbg) {
            editText.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);

            optionLayout1.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            optionLayout2.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            optionLayout3.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            optionLayout4.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            optionLayout5.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }
    }

    /**
     * Multiplies by the system display density and truncates, so 300 at density 2.75 gives 825;
     * the context argument is not used.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens a color dialog seeded with the current background color; Cancel leaves every field
     * unchanged.
     */
    class BackgroundColorPickerListener implements OnClickListener {
        class BackgroundColorPickedCallback implements AmbilWarnaDialog.OnAmbilWarnaListener {
            BackgroundColorPickedCallback() {
            }

            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {

                // A dialog color replaces any texture: bgDrawable goes back to "0" and the image
                // bitmap is cleared before the rounded rectangle is set as the background.
                Best_Photo_AddTextActivity.this.bgDrawable = "0";
                Best_Photo_AddTextActivity.this.bgColor = color;
                Best_Photo_AddTextActivity.this.backgroundPreview.setImageBitmap(null);
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColor(Best_Photo_AddTextActivity.this.bgColor);
                gd.setCornerRadius(cornerRadius);

                Best_Photo_AddTextActivity.this.backgroundPreview.setBackground(gd);
                Best_Photo_AddTextActivity.this.backgroundPreview.setVisibility(View.VISIBLE);

                // Both background lists lose their highlight, since the color came from the dialog
                // rather than from a list.
                textureIndex = -1;
                textureAdapter.notifyDataSetChanged();

                bgColorIndex = -1;
                colorAdapter.notifyDataSetChanged();

                // The picker button becomes a filled circle of the chosen color so the user can
                // see the custom pick; resetBackground and applyBgColor restore the palette icon.
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.OVAL);
                    dr.setColor(color);
                    Best_Photo_AddTextActivity.this.bgColorPicker.setImageDrawable(dr);
                } catch (Exception ignored) {

                }

            }
        }

        BackgroundColorPickerListener() {
        }

        public void onClick(View v) {
            new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, Best_Photo_AddTextActivity.this.bgColor, new BackgroundColorPickedCallback()).show();
        }
    }

    class ShadowColorPickerListener implements OnClickListener {
        class ShadowColorPickedCallback implements AmbilWarnaDialog.OnAmbilWarnaListener {
            ShadowColorPickedCallback() {
            }

            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                // Target 2 stores the color and draws the shadow with the current shadowRadius,
                // which may be 0 if the slider was never moved.
                applyColor(color, 2);
                shadowColorIndex = -1;
                shadowColorAdapter.notifyDataSetChanged();


                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.OVAL);
                    dr.setColor(color);
                    shadowColorPicker.setImageDrawable(dr);
                } catch (Exception ignored) {

                }
            }
        }

        ShadowColorPickerListener() {
        }

        public void onClick(View v) {
            // Seeded with shadowColor, which is 0 until a shadow color is chosen or restored.
            new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, Best_Photo_AddTextActivity.this.shadowColor, new ShadowColorPickedCallback()).show();
        }
    }

    class TextColorPickerListener implements OnClickListener {
        class TextColorPickedCallback implements AmbilWarnaDialog.OnAmbilWarnaListener {
            TextColorPickedCallback() {
            }

            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {


            }

            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {

                // 1 targets the text color. The palette and gradient selections are cleared
                // because this color came from the dialog.
                editText.getPaint().setShader(null);
                gradientIndex = -1;
                gradientAdapter.notifyDataSetChanged();
                applyColor(color, 1);
                textColorIndex = -1;
                textColorAdapter.notifyDataSetChanged();


                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.OVAL);
                    dr.setColor(color);
                    textColorPicker.setImageDrawable(dr);
                } catch (Exception ignored) {

                }

            }
        }

        TextColorPickerListener() {
        }

        public void onClick(View v) {
            // Seeded with the current textColor, so reopening the dialog starts from the last
            // solid color.
            new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, textColor, new TextColorPickedCallback()).show();
        }
    }

    /**
     * Clicking the keyboard tab runs the last branch of onClick, which restores focus and opens
     * the keyboard 50 ms later.
     */
    private void openEditor() {
        restoreFromIntent();
        keyboardTabLayout.performClick();
    }

    /**
     * target: 1 sets the text color, 2 sets the shadow color using the current
     * shadowRadius, and any other value does nothing. The shadow hex string saved here is what the
     * shadow slider reads later.
     */
    private void applyColor(int color, int target) {
        if (target == 1) {
            // The color goes through a hex string and back: 0xFF4149B6 becomes "ff4149b6", then
            // "#ff4149b6", which parses to the same int.
            textColor = color;
            textColorHex = Integer.toHexString(textColor);

            try {
                // Clearing the preview's shader and gradient colors drops any gradient applied
                // earlier, so the solid color shows.
                previewText.getPaint().setShader(null);
            } catch (Exception e) {
            }
            previewText.setDrawNow(true);
            previewText.setGradientColors(0, 0);
            previewText.invalidate();
            editText.setTextColor(Color.parseColor("#" + textColorHex));
            previewText.setTextColor(Color.parseColor("#" + textColorHex));

        } else if (target == 2) {
            shadowColor = color;
            shadowColorHex = Integer.toHexString(shadowColor);
            // Offsets of zero center the shadow under the glyphs, so the radius alone sets how far
            // it spreads.
            editText.setShadowLayer(shadowRadius, 0.0f, 0.0f, Color.parseColor("#" + shadowColorHex));

            previewText.setDrawNow(false);
            previewText.setShadowConfig(Color.parseColor("#" + shadowColorHex), shadowRadius);
            previewText.invalidate();
        }
    }

    /**
     * Converts the screen width to dp for the adaptive banner, for example 1080 px at density 2.75
     * gives 392 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The progress is set from code, so onProgressChanged sees fromUser false and returns early
     * for the shadow slider; the slider only moves to match shadowRadius.
     */
    private void showShadowPanel() {
        fontGridLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        shadowSeekBar.setProgress(shadowRadius);
        shadowLayout.setVisibility(View.VISIBLE);
        // bottomLayout must be made visible again because the keyboard listener hides it while the
        // keyboard is up.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showColorPanel() {
        shadowLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        fontGridLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showBackgroundPanel() {
        fontGridLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showFontPanel() {
        colorLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        fontGridLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once from onCreate before any listener can fire; every view field used later is
     * assigned here, so later methods assume these lookups succeeded.
     */
    private void bindViews() {
        fontGrid = findViewById(R.id.font_gridview);

        editText = findViewById(R.id.auto_fit_edit_text);
        previewText = findViewById(R.id.auto_fit_textview);


        // The default font asset is applied at once; a missing asset leaves the system typeface
        // and is ignored.
        try {
            editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        } catch (Exception e) {
        }

        backgroundPreview = findViewById(R.id.lay_back_txt);
        ImageView backButton = findViewById(R.id.btn_back);
        ImageView okButton = findViewById(R.id.btn_ok);

        bottomLayout = findViewById(R.id.lay_below);
        keyboardTabLayout = findViewById(R.id.laykeyboard);
        fontTabLayout = findViewById(R.id.lay_txtfont);
        colorTabLayout = findViewById(R.id.lay_txtcolor);
        shadowTabLayout = findViewById(R.id.lay_txtshadow);
        backgroundTabLayout = findViewById(R.id.lay_txtbg);
        fontGridLayout = findViewById(R.id.font_grid_rel);
        colorLayout = findViewById(R.id.color_rel);
        shadowLayout = findViewById(R.id.shadow_rel);
        bgLayout = findViewById(R.id.bg_rel);
        // Defaults the remembered tab to font, so closing the keyboard before picking any tab
        // opens the font panel.
        selectedTabView = fontTabLayout;

        ImageView keyboardButton = findViewById(R.id.ic_kb);

        keyboardButton.setOnClickListener(this);
        alphaSeekBar = findViewById(R.id.seekBar1);
        shadowSeekBar = findViewById(R.id.seekBar2);
        bgAlphaSeekBar = findViewById(R.id.seekBar3);
        cornerSeekBar = findViewById(R.id.bgcornorseekBar);
        // Set before the slider listeners are attached, so it changes no view alpha.
        alphaSeekBar.setProgress(defaultAlpha);
        findViewById(R.id.txt_bg_none).setOnClickListener(this);

        textureRecycler = findViewById(R.id.listview);
        textureRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textureAdapter = new TextureAdapter(this, textureIds);
        textureRecycler.setAdapter(textureAdapter);


        textColorPicker = findViewById(R.id.color_picker1);
        shadowColorPicker = findViewById(R.id.color_picker2);
        bgColorPicker = findViewById(R.id.color_picker3);
        bgColorPicker.setOnClickListener(new BackgroundColorPickerListener());
        shadowColorPicker.setOnClickListener(new ShadowColorPickerListener());
        textColorPicker.setOnClickListener(new TextColorPickerListener());

        bgColorRecycler = findViewById(R.id.color_listview3);
        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorPaletteAdapter(this, colorPalette);
        bgColorRecycler.setAdapter(colorAdapter);

        shadowColorRecycler = findViewById(R.id.color_listview2);
        shadowColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shadowColorAdapter = new ShadowColorAdapter(this, colorPalette);
        shadowColorRecycler.setAdapter(shadowColorAdapter);

        textColorRecycler = findViewById(R.id.color_listview1);
        gradientRecycler = findViewById(R.id.gradientcolor_listview);
        textColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gradientRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textColorAdapter = new TextColorAdapter(this, colorPalette);
        textColorRecycler.setAdapter(textColorAdapter);
        gradientAdapter = new GradientAdapter(this);
        gradientRecycler.setAdapter(gradientAdapter);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        keyboardTabLayout.setOnClickListener(this);
        fontTabLayout.setOnClickListener(this);
        colorTabLayout.setOnClickListener(this);
        shadowTabLayout.setOnClickListener(this);
        backgroundTabLayout.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        cornerSeekBar.setOnSeekBarChangeListener(this);
        // Fired from code after the listener is attached, so the shadow branch returns at once and
        // no shadow is drawn.
        shadowSeekBar.setProgress(0);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Requests the keyboard early; the posted openEditor call asks again through the keyboard
        // tab.
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
        // Every slider writes this field, so it ends up holding the last moved slider's progress.
        defaultAlpha = progress;
        int id = seekBarView.getId();
        if (id == R.id.seekBar1) {
            if (fromUser) {
                // Alpha is progress over the slider's max, for example 50 of 100 gives 0.5,
                // applied to both the edit field and the preview.
                editText.setAlpha((float) seekBarView.getProgress() / seekBarView.getMax());
                previewText.setAlpha((float) seekBarView.getProgress() / seekBarView.getMax());

                previewText.setDrawNow(true);
                previewText.invalidate();
            }
        } else if (id == R.id.seekBar2) {
            // Code-driven changes are ignored here so restoring the slider position does not
            // redraw the shadow.
            if (!fromUser) {
                return;
            }
            try {
                shadowRadius = progress;
                // An empty shadowColorHex means no shadow color was chosen yet, so the shadow is
                // drawn white; otherwise the stored hex is parsed again.
                if (shadowColorHex.equals("")) {
                    editText.setShadowLayer(progress, 0.0f, 0.0f, Color.parseColor("#FFFFFF"));
                    previewText.setDrawNow(false);
                    previewText.setShadowConfig(Color.parseColor("#FFFFFF"), progress);
                } else {
                    editText.setShadowLayer(progress, 0.0f, 0.0f, Color.parseColor("#" + shadowColorHex));
                    previewText.setDrawNow(false);
                    previewText.setShadowConfig(Color.parseColor("#" + shadowColorHex), progress);
                }
                previewText.invalidate();
            } catch (Exception e) {
            }

        } else if (id == R.id.seekBar3) {
            if (fromUser) {
                // Background alpha is progress over a fixed 255, so 128 gives about 0.50
                // regardless of the slider's max.
                backgroundPreview.setAlpha(progress / 255.0f);
            }
        } else if (id == R.id.bgcornorseekBar) {

            if (fromUser) {
                // Corner changes rebuild the background: a solid color is redrawn as a new rounded
                // rectangle, and a texture is tiled again and wrapped in a rounded bitmap
                // drawable.
                cornerRadius = progress;

                try {
                    if (bgColor != 0) {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setShape(GradientDrawable.RECTANGLE);
                        gd.setColor(Best_Photo_AddTextActivity.this.bgColor);
                        gd.setCornerRadius(cornerRadius);
                        Best_Photo_AddTextActivity.this.backgroundPreview.setBackground(gd);
                    }
                    if (!bgDrawable.equals("0")) {
                        int width = dpToPx(Best_Photo_AddTextActivity.this, editText.getWidth());
                        int height = dpToPx(Best_Photo_AddTextActivity.this, editText.getHeight());
                        // The texture is looked up by its saved name, so the background can be
                        // rebuilt from state alone without knowing the list position.
                        int resourceIdentifier = Best_Photo_AddTextActivity.this.getResources().getIdentifier(bgDrawable, "drawable", Best_Photo_AddTextActivity.this.getPackageName());
                        Bitmap bg = createTiledBitmap(Best_Photo_AddTextActivity.this, resourceIdentifier, width, height);
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Best_Photo_AddTextActivity.this.getResources(), bg);
                        roundedBitmapDrawable.setCornerRadius(cornerRadius);
                        Best_Photo_AddTextActivity.this.backgroundPreview.setBackground(roundedBitmapDrawable);

                    }
                } catch (Exception e) {
                }

            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_back) {
            // The back press is delayed 100 ms and then goes through onBackPressed, so the discard
            // prompt still applies.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              onBackPressed();
                                          }
                                      },
                    100);
        } else if (id == R.id.btn_ok) {
            // Text that is blank after trimming is refused with a toast; anything else hides the
            // keyboard and finishes with the result.
            if (editText.getText().toString().trim().length() > 0) {
                try {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } catch (Exception e) {

                }

                Intent intent = new Intent();
                Log.e("st", editText.getText().toString().trim().replace("\n", " ") + "-");

                // getExtras writes into the launching bundle, and "oldtext" is added only when
                // restoreFromIntent found an edit of existing text.
                intent.putExtras(getExtras());
                if(oldText!=null){
                    intent.putExtra("oldtext",oldText);
                }

                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.textlib_warn_text), Toast.LENGTH_SHORT).show();
            }
            Log.e("before", "sleep");
        } else if (id != R.id.laykeyboard && id != R.id.ic_kb) {
            if (id == R.id.lay_txtfont) {
                // Only the first switch away from the keyboard clears focus, makes the field
                // unfocusable and hides the keyboard; showKeyboard makes it focusable again.
                if (editorFocused) {
                    editorFocused = false;
                    try {
                        editText.clearFocus();
                        editText.setFocusable(false);
                    } catch (Exception e) {
                    }

                    try {
                        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    } catch (Exception e2) {
                    }
                }
                // The tab is remembered so the keyboard listener can restore it, and the panel
                // appears 50 ms later, after the keyboard has had a chance to close.
                selectTab(view.getId());

                this.selectedTabView = view;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFontPanel();
                    }
                }, 50);

            } else if (id == R.id.lay_txtcolor) {
                if (editorFocused) {
                    editorFocused = false;
                    try {
                        editText.clearFocus();
                        editText.setFocusable(false);
                    } catch (Exception e3) {
                    }
                    try {
                        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    } catch (Exception e4) {
                    }
                }
                selectTab(view.getId());
                this.selectedTabView = view;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showColorPanel();
                    }
                }, 50);

            } else if (id == R.id.lay_txtshadow) {
                if (editorFocused) {
                    editorFocused = false;
                    try {
                        editText.clearFocus();
                        editText.setFocusable(false);
                    } catch (Exception e5) {
                    }
                    try {
                        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    } catch (Exception e6) {
                    }
                }
                selectTab(view.getId());
                this.selectedTabView = view;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_AddTextActivity.this.showShadowPanel();
                    }
                }, 50);

            } else if (id == R.id.lay_txtbg) {
                if (editorFocused) {
                    editorFocused = false;
                    try {
                        editText.clearFocus();
                        editText.setFocusable(false);
                    } catch (Exception e7) {
                    }
                    try {
                        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    } catch (Exception e8) {
                    }
                }
                selectTab(view.getId());
                this.selectedTabView = view;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_AddTextActivity.this.showBackgroundPanel();
                    }
                }, 50);
            } else if (id == R.id.txt_bg_none) {
                // Clearing the background asks first; only Yes reaches resetBackground, and the
                // dialog cannot be dismissed without choosing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to reset background ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", (dialog, which) -> resetBackground(dialog,which));
                builder.setNegativeButton("No", null);
                builder.create().show();
            }
        } else {
            // Resetting keyboardHidden stops the layout listener from restoring a tab until the
            // keyboard has been seen open again.
            editorFocused = true;
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(imm);
                }
            }, 50);
            // For the small keyboard button the id matches no branch in selectTab, so the tab
            // icons switch only when the layout listener sees the keyboard open.
            selectTab(view.getId());
        }
    }

    /**
     * Hides the preview and zeroes both background sources, so getExtras returns bgDrawable "0"
     * and bgColor 0, and neither background list stays highlighted.
     */
    private void resetBackground(DialogInterface dialog, int which) {

        backgroundPreview.setVisibility(View.GONE);
        bgDrawable = "0";
        bgColor = 0;

        textureIndex = -1;
        textureAdapter.notifyDataSetChanged();

        bgColorIndex = -1;
        colorAdapter.notifyDataSetChanged();

        Toast.makeText(this, "Background reset", Toast.LENGTH_SHORT).show();

        try {
            bgColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
        } catch (Exception ignored) {

        }
    }

    /**
     * Result keys mirror those read by restoreFromIntent, so a returned bundle can be sent back in
     * to edit the same text.
     */
    private Bundle getExtras() {
        if (intentExtras == null) {
            intentExtras = new Bundle();
        }
        // The text is trimmed and its line breaks become spaces, so "  Hi\nthere " is returned as
        // "Hi there".
        text = editText.getText().toString().trim().replace("\n", " ");
        intentExtras.putString("text", text);
        intentExtras.putString("fontName", fontName);
        intentExtras.putInt("tColor", textColor);
        intentExtras.putInt("tColorpos", textColorIndex);
        // The alpha values are the sliders' raw progress, not the float alpha applied to the
        // views.
        intentExtras.putInt("tAlpha", alphaSeekBar.getProgress());
        intentExtras.putInt("shadowColor", shadowColor);
        intentExtras.putInt("shadowProg", shadowSeekBar.getProgress());
        intentExtras.putString("bgDrawable", bgDrawable);
        intentExtras.putInt("bgColor", bgColor);
        intentExtras.putInt("bgAlpha", bgAlphaSeekBar.getProgress());
        intentExtras.putInt("grdpos", gradientIndex);
        intentExtras.putInt("bkgcornorprog", cornerRadius);
        return intentExtras;
    }


    /**
     * Shows the texture thumbnails in a horizontal list and applies the tapped one as a tiled,
     * rounded background.
     */
    class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {

        int[] textureIds;

        public TextureAdapter(Context context, int[] textureIds) {
            this.textureIds = textureIds;
        }

        public class TextureViewHolder extends RecyclerView.ViewHolder {
            Best_Photo_RoundedImage textureImage;
            RelativeLayout itemLayout;

            public TextureViewHolder(View itemView) {
                super(itemView);
                textureImage = itemView.findViewById(R.id.grid_image);
                itemLayout = itemView.findViewById(R.id.parentrel);
            }
        }

        @Override
        public int getItemCount() {
            return textureIds.length;
        }

        @Override
        public void onBindViewHolder(TextureViewHolder holder, final int position) {
            try {
                // The highlighted item gets a black frame and all others a grey one, so a refresh
                // is enough to move the highlight.
                if (textureIndex == position) {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.BLACK);
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } else {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.parseColor("#b5b5b5"));
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                }
            } catch (Exception e) {
            }
            holder.textureImage.setImageResource(textureIds[position]);
            holder.textureImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Selecting a texture clears the color highlight, and both lists are refreshed
                    // before the texture is applied 100 ms later.
                    textureIndex = position;

                    bgColorIndex = -1;
                    colorAdapter.notifyDataSetChanged();


                    notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      applyTexture(position);
                                                  }
                                              },
                            100);

                }
            });
        }

        private void applyTexture(int position) {


            backgroundPreview.setVisibility(View.VISIBLE);

            // The name is built from the position, so textureIds[position] must be
            // R.drawable.textbg{position}.
            // If the array is reordered, one texture is shown while another's name is saved.
            String drawableName = "textbg" + position;
            int resourceIdentifier = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            bgDrawable = drawableName;
            // A texture replaces any solid color, so bgColor goes to 0 and the corner slider takes
            // the texture branch.
            bgColor = 0;
            // The bitmap size comes from the edit field, which must have been laid out;
            // createTiledBitmap needs both sizes above zero.
            int width = dpToPx(Best_Photo_AddTextActivity.this, editText.getWidth());
            int height = dpToPx(Best_Photo_AddTextActivity.this, editText.getHeight());
            Bitmap bg = createTiledBitmap(Best_Photo_AddTextActivity.this, resourceIdentifier, width, height);
            try {
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Best_Photo_AddTextActivity.this.getResources(), bg);
                roundedBitmapDrawable.setCornerRadius(cornerRadius);
                backgroundPreview.setBackground(roundedBitmapDrawable);
            } catch (Exception e) {
                Log.e("setBackgroundRadius", e.getMessage() + "-");
            }
        }

        @Override
        public TextureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_tx_bkg, viewGroup, false);
            return new TextureViewHolder(view);
        }
    }

    /**
     * Lists the shared palette as background swatches; a tap stores the parsed color and draws a
     * rounded rectangle behind the text.
     */
    class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {

        String[] colors;


        public ColorPaletteAdapter(Context context, String[] colors) {
            this.colors = colors;
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage;
            RelativeLayout itemLayout;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.grid_image);
                itemLayout = itemView.findViewById(R.id.parentrel);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {

            // The swatch's frame follows bgColorIndex; if the drawable cannot be built, a plain
            // black or white fill is used instead.
            if (bgColorIndex == position) {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.BLACK);
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackgroundDrawable(dr);
                } catch (Exception e) {
                    holder.itemLayout.setBackgroundColor(Color.BLACK);
                }

            } else {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.parseColor("#b5b5b5"));
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackgroundDrawable(dr);
                } catch (Exception e) {
                    holder.itemLayout.setBackgroundColor(Color.WHITE);
                }
            }


            try {
                GradientDrawable dr = new GradientDrawable();
                dr.setShape(GradientDrawable.RECTANGLE);
                dr.setCornerRadius(itemCornerRadius);

                dr.setColor(Color.parseColor(colors[position]));
                holder.colorImage.setBackgroundDrawable(dr);
            } catch (Exception e) {
                holder.colorImage.setBackgroundColor(Color.parseColor(colors[position]));
            }

            holder.colorImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {


                    // A palette color clears the texture highlight; the background itself changes
                    // 100 ms later in applyBgColor.
                    bgColorIndex = position;
                    textureIndex = -1;
                    textureAdapter.notifyDataSetChanged();


                    notifyDataSetChanged();


                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      applyBgColor(position);
                                                  }
                                              },
                            100);

                }
            });
        }

        private void applyBgColor(int finalPosition) {
            try {
                // The picker icon goes back to the palette image because the color now comes from
                // the list, not the dialog.
                bgColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
            } catch (Exception ignored) {

            }

            // A solid color drops any texture name and clears the image bitmap before setting the
            // rounded rectangle with the current corner radius.
            bgDrawable = "0";
            bgColor = Color.parseColor(colors[finalPosition]);
            backgroundPreview.setImageBitmap(null);

            backgroundPreview.setVisibility(View.VISIBLE);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Best_Photo_AddTextActivity.this.bgColor);
            gd.setCornerRadius(cornerRadius);
            Best_Photo_AddTextActivity.this.backgroundPreview.setBackground(gd);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_libtext_btxt_lst_item, viewGroup, false);
            return new ColorViewHolder(view);
        }
    }

    /**
     * Lists the shared palette as shadow swatches; a tap highlights the swatch and, 100 ms later,
     * draws the shadow in that color.
     */
    class ShadowColorAdapter extends RecyclerView.Adapter<ShadowColorAdapter.ShadowColorViewHolder> {

        String[] colors;


        public ShadowColorAdapter(Context context, String[] colors) {
            this.colors = colors;
        }

        public class ShadowColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage;
            RelativeLayout itemLayout;

            public ShadowColorViewHolder(View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.grid_image);
                itemLayout = itemView.findViewById(R.id.parentrel);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ShadowColorViewHolder holder, final int position) {
            if (shadowColorIndex == position) {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.BLACK);
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }

            } else {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.parseColor("#b5b5b5"));
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }
            }

            try {
                GradientDrawable dr = new GradientDrawable();
                dr.setShape(GradientDrawable.RECTANGLE);
                dr.setColor(Color.parseColor(colors[position]));
                dr.setCornerRadius(itemCornerRadius);
                holder.colorImage.setImageDrawable(dr);
            } catch (Exception e) {
            }

            holder.colorImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    // Only the shadow list is refreshed; the custom shadow picker icon is reset
                    // later in applyShadowColor.
                    shadowColorIndex = position;


                    notifyDataSetChanged();


                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      applyShadowColor(position);
                                                  }
                                              },
                            100);


                }
            });
        }

        private void applyShadowColor(int position) {
            try {
                shadowColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
            } catch (Exception ignored) {

            }
            // Raises the radius to at least 3 so a picked color is visible: 0 becomes 3, while 5
            // stays 5; the slider is not moved here.
            if (shadowRadius <= 3) {
                shadowRadius = 3;
            }
            applyColor(Color.parseColor(colors[position]), 2);
        }

        @Override
        public ShadowColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_libtext_btxt_lst_item, viewGroup, false);
            return new ShadowColorViewHolder(view);
        }
    }

    /**
     * Lists the shared palette as solid text colors; picking one clears any gradient and applies
     * the color through applyColor.
     */
    class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder> {

        String[] colors;


        public TextColorAdapter(Context context, String[] colors) {
            this.colors = colors;
        }

        public class TextColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage;
            RelativeLayout itemLayout;

            public TextColorViewHolder(View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.grid_image);
                itemLayout = itemView.findViewById(R.id.parentrel);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(TextColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (textColorIndex == position) {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.BLACK);
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }

            } else {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.parseColor("#b5b5b5"));
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }
            }

            try {
                GradientDrawable dr = new GradientDrawable();
                dr.setShape(GradientDrawable.RECTANGLE);
                dr.setColor(Color.parseColor(colors[position]));
                dr.setCornerRadius(itemCornerRadius);
                holder.colorImage.setImageDrawable(dr);
            } catch (Exception e) {
            }

            holder.colorImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    // The gradient highlight is cleared in applyTextColor, after the 100 ms delay,
                    // not at tap time.
                    textColorIndex = position;


                    notifyDataSetChanged();


                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      applyTextColor(position);
                                                  }
                                              },
                            100);


                }
            });
        }

        private void applyTextColor(int position) {
            try {
                textColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
            } catch (Exception ignored) {

            }
            try {
                // The edit field's gradient shader is removed first, otherwise it would still
                // paint over the new solid color.
                editText.getPaint().setShader(null);
            } catch (Exception ignored) {

            }
            gradientIndex = -1;
            gradientAdapter.notifyDataSetChanged();


            applyColor(Color.parseColor(colors[position]), 1);
        }

        @Override
        public TextColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_libtext_btxt_lst_item, viewGroup, false);
            return new TextColorViewHolder(view);
        }
    }

    /**
     * Lists two-color vertical gradients built from the paired static color arrays; a tap applies
     * the pair as a text shader.
     */
    class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {

        public GradientAdapter(Context context) {
        }

        public class GradientViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage;
            RelativeLayout itemLayout;

            public GradientViewHolder(View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.grid_image);
                itemLayout = itemView.findViewById(R.id.parentrel);
            }
        }

        @Override
        public int getItemCount() {
            return gradientStartColors.length;
        }

        @Override
        public void onBindViewHolder(GradientViewHolder holder, final int position) {
            if (gradientIndex == position) {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.BLACK);
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }

            } else {
                try {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    dr.setColor(Color.parseColor("#b5b5b5"));
                    dr.setCornerRadius(itemCornerRadius);
                    holder.itemLayout.setBackground(dr);
                } catch (Exception e) {
                }
            }
            // Each swatch is a top-to-bottom gradient from the start color to the end color at the
            // same index.
            int gradientColors[] = new int[2];
            gradientColors[0] = Color.parseColor(gradientStartColors[position]);
            gradientColors[1] = Color.parseColor(gradientEndColors[position]);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(itemCornerRadius);

            holder.colorImage.setBackground(gd);

            holder.colorImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // A gradient clears the solid text color highlight, since getExtras returns
                    // both indexes and only one should be set.
                    gradientIndex = position;
                    textColorIndex = -1;
                    textColorAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      applyGradient(position);
                                                  }
                                              },
                            100);

                }
            });
        }

        private void applyGradient(int position) {
            try {
                textColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
            } catch (Exception ignored) {

            }

            // The gradient spans one line height and repeats, so each line of text runs from the
            // start color to the end color again.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, editText.getLineHeight(), Color.parseColor(gradientStartColors[position]), Color.parseColor(gradientEndColors[position]), Shader.TileMode.REPEAT);
            // The edit field is moved to a software layer before the shader is installed on its
            // paint.
            editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            editText.getPaint().setShader(linearGradient);
            previewText.setDrawNow(false);
            previewText.setGradientColors(Color.parseColor(gradientStartColors[position]), Color.parseColor(gradientEndColors[position]));
            previewText.invalidate();
        }

        @Override
        public GradientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.best_photo_libtext_btxt_lst_item, viewGroup, false);
            return new GradientViewHolder(view);
        }
    }

    /**
     * Reads the launching extras; when there are none, every field keeps its initial value and
     * only the keyboard tab is opened.
     */
    private void restoreFromIntent() {
        Bundle extras = getIntent().getExtras();
        intentExtras = extras;
        if (extras != null) {
            text = extras.getString("text", "");

            try {
                // An "isnew" value of "no" marks an edit of existing text; oldText then holds the
                // incoming text and is returned as "oldtext".
                String isnew = intentExtras.getString("isnew",null);
                if(isnew!=null) {
                    if (isnew.equalsIgnoreCase("no")) {
                        oldText=text;
                    }
                }
            }catch (Exception ignored){

            }

            // The defaults match the field initial values, so a bundle without a key restores the
            // same look as a fresh editor.
            fontName = intentExtras.getString("fontName", "font18.ttf");
            textColor = intentExtras.getInt("tColor", Color.parseColor("#4149b6"));
            textColorIndex = intentExtras.getInt("tColorpos", -1);
            int textAlpha = intentExtras.getInt("tAlpha", 100);
            shadowColor = intentExtras.getInt("shadowColor", 0);
            shadowRadius = intentExtras.getInt("shadowProg", 3);
            cornerRadius = intentExtras.getInt("bkgcornorprog", 20);
            bgDrawable = intentExtras.getString("bgDrawable", "0");
            bgColor = intentExtras.getInt("bgColor", 0);
            int bgAlpha = intentExtras.getInt("bgAlpha", 255);
            gradientIndex = intentExtras.getInt("grdpos", -1);
            editText.setText(text);
            previewText.setText(text);
            cornerSeekBar.setProgress(cornerRadius);
            try {
                if (text != null) {
                    if (text.length() > 0) {
                        editText.setSelection(text.length());
                    }
                }
            } catch (Exception e) {

            }

            try {
                String[] fontsNames = getResources().getStringArray(R.array.fonts_array);
                int fontIndex = -1;
                // The case-insensitive search keeps the last matching entry; with no match the
                // grid keeps its first item highlighted.
                for (int i = 0; i < fontsNames.length; i++) {
                    if (fontName.equalsIgnoreCase(fontsNames[i])) {
                        fontIndex = i;
                    }
                }
                if (fontIndex >= 0) {
                    fontAdapter.setSelectedPosition(fontIndex);
                    fontGrid.smoothScrollToPosition(fontIndex);
                }
            } catch (Exception ignored) {

            }

            alphaSeekBar.setProgress(textAlpha);


            if (!bgDrawable.equals("0")) {
                int width = dpToPx(Best_Photo_AddTextActivity.this, editText.getWidth());
                int height = dpToPx(Best_Photo_AddTextActivity.this, editText.getHeight());
                int resourceIdentifier = getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
                Bitmap bg = createTiledBitmap(Best_Photo_AddTextActivity.this, resourceIdentifier, width, height);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Best_Photo_AddTextActivity.this.getResources(), bg);
                roundedBitmapDrawable.setCornerRadius(cornerRadius);
                backgroundPreview.setBackground(roundedBitmapDrawable);
                backgroundPreview.setVisibility(View.VISIBLE);
                backgroundPreview.postInvalidate();
                backgroundPreview.requestLayout();

                // The texture highlight comes from the resource id of the saved name, so it stays
                // right even if the name and position ever differ.
                for (int k = 0; k < textureIds.length; k++) {
                    if (resourceIdentifier == textureIds[k]) {
                        textureIndex = k;
                    }
                }

                try {
                    textureAdapter.notifyDataSetChanged();
                    textureRecycler.scrollToPosition(textureIndex);

                    bgColorIndex = -1;
                    colorAdapter.notifyDataSetChanged();
                    bgColorRecycler.scrollToPosition(0);

                }catch (Exception ignored){

                }

            }

            // A saved color is matched against the palette by parsed int; a color not in the
            // palette leaves bgColorIndex at -1 and is still drawn.
            if (bgColor != 0) {

                backgroundPreview.setVisibility(View.VISIBLE);

                for (int k = 0; k < colorPalette.length; k++) {
                    if (Color.parseColor(colorPalette[k]) == bgColor) {
                        bgColorIndex = k;
                    }
                }

                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColor(Best_Photo_AddTextActivity.this.bgColor);
                gd.setCornerRadius(cornerRadius);

                Best_Photo_AddTextActivity.this.backgroundPreview.setBackground(gd);

                try {
                    colorAdapter.notifyDataSetChanged();
                    bgColorRecycler.scrollToPosition(bgColorIndex);

                    textureIndex = -1;
                    textureAdapter.notifyDataSetChanged();
                    textureRecycler.scrollToPosition(0);

                }catch (Exception ignored){

                }
            }
            // Set from code, so onProgressChanged changes no alpha here.
            bgAlphaSeekBar.setProgress(bgAlpha);


            try {
                editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
                previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            } catch (Exception e) {

            }

            // For an edited text whose color came from the dialog, the text picker shows a circle
            // of that color.
            try {
                if (oldText != null) {
                    if (textColorIndex < 0) {
                        GradientDrawable dr = new GradientDrawable();
                        dr.setShape(GradientDrawable.OVAL);
                        dr.setColor(textColor);
                        textColorPicker.setImageDrawable(dr);
                    }
                }
            } catch (Exception e) {
            }

            try {
                // A saved gradient takes priority: it is reapplied, its list scrolled to, and the
                // solid color index cleared.
                if (gradientIndex >= 0) {
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, editText.getLineHeight(), Color.parseColor(gradientStartColors[gradientIndex]), Color.parseColor(gradientEndColors[gradientIndex]), Shader.TileMode.REPEAT);
                    editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    editText.getPaint().setShader(linearGradient);
                    previewText.setDrawNow(false);
                    previewText.setGradientColors(Color.parseColor(gradientStartColors[gradientIndex]), Color.parseColor(gradientEndColors[gradientIndex]));
                    previewText.invalidate();
                    try {
                        textColorPicker.setImageResource(R.drawable.textlib_tcolorplate);
                    } catch (Exception ignored) {

                    }
                    gradientAdapter.notifyDataSetChanged();
                    gradientRecycler.scrollToPosition(gradientIndex);


                    textColorIndex = -1;
                    textColorAdapter.notifyDataSetChanged();
                    textColorRecycler.scrollToPosition(0);
                }
            } catch (Exception e) {

            }

            try {
                // Palette text colors are re-applied from colorPalette by index, and a dialog
                // color (no palette index) from the saved tColor value.
                if (gradientIndex < 0 && textColorIndex >= 0) {
                    applyColor(Color.parseColor(colorPalette[textColorIndex]), 1);

                    textColorAdapter.notifyDataSetChanged();
                    textColorRecycler.scrollToPosition(this.textColorIndex);

                    gradientIndex = -1;
                    gradientAdapter.notifyDataSetChanged();
                    gradientRecycler.scrollToPosition(0);
                } else if (gradientIndex < 0) {
                    applyColor(textColor, 1);
                }
            } catch (Exception e) {

            }

            try {
                // Matches the saved shadow color against the palette to restore its highlight,
                // then reapplies it with the restored radius.
                if (shadowColor != 0) {
                    for (int k = 0; k < colorPalette.length; k++) {
                        int colorCode = Color.parseColor(colorPalette[k]);
                        if (colorCode == shadowColor) {
                            shadowColorIndex = k;
                            shadowColor = colorCode;
                        }
                    }
                }

                applyColor(shadowColor, 2);

                shadowColorAdapter.notifyDataSetChanged();
                shadowColorRecycler.scrollToPosition(shadowColorIndex);
            } catch (Exception e) {

            }


            try {
                if (oldText != null) {
                    if (shadowColorIndex < 0) {
                        if (shadowColor != 0) {
                            GradientDrawable dr = new GradientDrawable();
                            dr.setShape(GradientDrawable.OVAL);
                            dr.setColor(shadowColor);
                            shadowColorPicker.setImageDrawable(dr);
                        }
                    }
                }
            } catch (Exception e) {
            }


            try {
                // Moves the slider to the restored radius; since this is from code, no shadow is
                // redrawn by the listener.
                shadowSeekBar.setProgress(shadowRadius);

            } catch (Exception e) {
            }

            try {
                if (oldText != null) {
                    // Only an edited text whose background came from the dialog, matching neither
                    // list, gets a custom color circle on the picker.
                    if (bgColorIndex < 0 && textureIndex < 0) {
                        if (bgColor != 0) {
                            GradientDrawable dr = new GradientDrawable();
                            dr.setShape(GradientDrawable.OVAL);
                            dr.setColor(bgColor);
                            bgColorPicker.setImageDrawable(dr);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only non-empty text triggers the discard prompt; an empty field finishes at once with no
        // result set.
        if (Best_Photo_AddTextActivity.this.editText.getText().toString().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to discard all changes?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", (dialog, id) -> Best_Photo_AddTextActivity.this.onDiscardConfirmed(dialog, id));
            builder.setNegativeButton("No", null);
           AlertDialog alertDialog=builder.create();
           alertDialog.show();

        } else {
            finish();
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void showKeyboard(InputMethodManager imm) {


        // Undoes the setFocusable(false) from the tab branches, so the field can take focus before
        // the keyboard is requested.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        editText.requestFocus();

        editText.setCursorVisible(true);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Fills a w by h bitmap by repeating the decoded resource in both directions, so a 64 by 64
     * tile covers a 300 by 120 area about 4.7 by 1.9 times; Bitmap.createBitmap throws when w or h
     * is 0.
     */
    private Bitmap createTiledBitmap(Context ctx, int resId, int w, int h) {
        Rect rect = new Rect(0, 0, w, h);
        Bitmap tile = BitmapFactory.decodeResource(ctx.getResources(), resId, new BitmapFactory.Options());
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(rect, paint);
        return bitmap;
    }
}
