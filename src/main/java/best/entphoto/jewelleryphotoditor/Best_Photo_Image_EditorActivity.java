/*
 * Runs a jewellery photo editing screen. The photo sits in a frame layout, and the user adds
 * draggable stickers, jewellery images read from per-category folders in internal storage, and
 * text views on top of it; the frame is then rendered, trimmed of white margins and saved as a
 * JPEG. Child screens for sticker picking, text entry, camera, gallery and cropping all report
 * back through onActivityResult, which branches on the request code and adds or updates views in
 * editorLayout. Selection state lives in public static fields and in ImageState, so other screens
 * and the listeners here read the same values. Most button actions run after a short Handler
 * delay, and the add-text, add-sticker and successful-save paths show an interstitial ad, which is
 * requested again on every resume.
 */
package best.entphoto.jewelleryphotoditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.croplib.Best_Photo_CropPhotoActivity;
import com.customImageView.Best_Photo_ColorSeek;
import com.customImageView.PhotoTouchListener;
import com.customImageView.TextInfo;
import com.customImageView.TextStickerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.stickers.Best_Photo_SingleFingerView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own click listener for the bottom and panel buttons, and the touch-callback
 * target of each text view it creates.
 */
@SuppressLint({"RecyclerView,StaticFieldLeak,NotifyDataSetChanged,IntentReset"})
public class Best_Photo_Image_EditorActivity extends AppCompatActivity implements View.OnClickListener, TextStickerView.TouchCallbacks {
    // Holds the photo and every added sticker and text view. Its drawing is what gets saved, and
    // the touch callbacks, adapters and result handler all scan its children. It is static and
    // assigned in setupViews, so that must run before any of them.
    public static FrameLayout editorLayout;
    public static SeekBar opacitySeekBar;
    // Text tools panel holding the font list and the color bar. It is shown when a text view is
    // touched and hidden once no text view shows its border.
    public static LinearLayout textHelperLayout;
    public static LinearLayout bottomLayout;
    // Opacity panel with the seek bar. Its visibility is checked first by onBackPressed and is
    // toggled by the opacity button.
    public static LinearLayout opacityLayout;
    // Index in stickers of the newest sticker, set to size minus one after each add.
    public static int selectedStickerIndex;
    // The most recently added sticker from a sticker or crown pick. The opacity button's check
    // needs it to be non-null.
    public static Best_Photo_SingleFingerView currentSticker;
    // The sticker the opacity bar acts on, set to each newly added sticker. While it is null,
    // moving the bar changes nothing.
    public static Best_Photo_SingleFingerView lastSticker;
    // Carries the rendered editor from SaveImageTask.onPreExecute to doInBackground, where the
    // trimmed version replaces it.
    public static Bitmap savedBitmap;
    // Every sticker added, in order. Each sticker's tag is its index here. The list is static, so
    // it is shared across instances of this activity and is not cleared anywhere in this class.
    public static ArrayList<Best_Photo_SingleFingerView> stickers = new ArrayList<>();
    // When this is true as a text result (request 502) arrives, the handler updates the text views
    // that show a border instead of adding a new one, then sets it back to false.
    public static boolean editingText = false;
    ImageView addTextButton;
    ImageView addStickerButton;
    ImageView crownButton;
    ImageView opacityButton;
    ImageView galleryButton;
    ImageView closeCrownButton;
    // Width and height of the image loaded for request code 98.
    int bitmapWidth;
    int bitmapHeight;
    // Position of the last tapped crown item, recorded on each click.
    int selectedCrownIndex;
    int selectedCategoryIndex;
    Animation menuAnimation;
    // Must be true for OK to save. The crown, gallery, opacity, add-text and add-sticker actions
    // set it, and this class never clears it.
    boolean hasEdits;
    RecyclerView fontList;
    FontAdapter fontAdapter;
    Best_Photo_ColorSeek textColorSeek;
    RelativeLayout crownsLayout;
    RelativeLayout seekbarCloseLayout;
    RecyclerView crownCategoryList;
    RecyclerView crownList;
    private ImageLoader loader;
    private InterstitialAd interstitialAd;
    String savedPath;
    File savedFile;
    // Millisecond time that names the camera's temp file. onActivityResult rebuilds the same path
    // from it, so it must still hold the value when the camera and crop results arrive.
    String tempTimestamp;
    DisplayImageOptions loaderOptions;
    String appName;
    DisplayMetrics displayMetrics;
    int screenHeight;
    Uri imageUri;
    Bitmap bitmap;
    Bitmap workingBitmap;
    ImageView backButton;
    ImageView okButton;
    ImageView photoImage;
    // Index into fonts_array of the highlighted font; -1 means no font is highlighted.
    int selectedFontIndex = -1;
    // Palette index shown on the color bar; -1 until a color is chosen or matched.
    int selectedColorIndex = -1;
    // Text color palette. A position on textColorSeek is an index into this array, and colors
    // returned by text entry are matched against it to place the bar.
    public static String[] colorHexes = {"#E64A19", "#FF7043", "#FF6F00", "#FFEB3B", "#FFF59D", "#AEEA00", "#C6FF00", "#00C853", "#69F0AE", "#9E9D24", "#D4E157", "#1B5E20", "#4CAF50", "#A5D6A7", "#00695C", "#00897B", "#4DB6AC", "#00838F", "#00BCD4", "#4DD0E1", "#1565C0", "#2196F3", "#BBDEFB", "#1A237E", "#3F51B5", "#7986CB", "#4527A0", "#673AB7", "#B39DDB", "#4A148C", "#8E24AA", "#BA68C8", "#AD1457", "#E91E63", "#F06292", "#D50000", "#F44336", "#212121", "#616161", "#9E9E9E", "#FFFFFF", "#3E2723", "#6D4C41", "#8D6E63"};
    // Absolute paths of the files in the open crown category, sorted, backing CrownAdapter.
    ArrayList<String> crownPaths = new ArrayList<>();
    // Each name serves both as the row label in CategoryAdapter and as the folder name read by
    // loadCrownCategory.
    String[] crownCategories = {"Bindi", "Necklace", "Earring", "Piercing", "Crown"};
    // Log tag for ad load results.
    String adTag = "Full_ads";
    Best_Photo_ColorSeek.OnColorChangeListener colorSeekListener = new Best_Photo_ColorSeek.OnColorChangeListener() {
        @Override
        public void onColorChanged(Best_Photo_ColorSeek seek, int color, boolean fromUser) {
            // Only user drags recolor text. The new color and the bar position go to every text
            // view showing its border, which is the one being edited, so touching it later puts
            // the bar back at that position.
            if (fromUser) {
                try {
                    Best_Photo_Image_EditorActivity.this.selectedColorIndex = seek.getProgress();
                    int count = Best_Photo_Image_EditorActivity.editorLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = Best_Photo_Image_EditorActivity.editorLayout.getChildAt(i);
                        if ((v instanceof TextStickerView) && ((TextStickerView) v).getBorderVisibility()) {
                            ((TextStickerView) v).applyTextColor(color);
                            ((TextStickerView) v).setTextColorPos(Best_Photo_Image_EditorActivity.this.selectedColorIndex);
                            v.invalidate();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(Best_Photo_ColorSeek seek) {
        }

        @Override
        public void onStopTrackingTouch(Best_Photo_ColorSeek seek) {
        }
    };

    // Runs after the one-second "Showing ads..." wait: closes that dialog, marks the image edited,
    // opens text entry under request code 502, then shows the ad over it if one has loaded.
    private void openAddTextAfterAd(ProgressDialog pd) {
        pd.dismiss();
        this.hasEdits = true;
        startActivityForResult(new Intent(this, Best_Photo_AddTextActivity.class), 502);
        showInterstitialAd();
    }

    // Gallery button path: closes the opacity panel without animation and opens the camera or
    // gallery chooser.
    private void hideOpacityLayout() {
        opacityLayout.setVisibility(View.GONE);
        showPhotoChooser();
    }

    // Close button of the opacity panel. It animates the panel shut only if the panel is open, and
    // in every case brings back the bottom bar that the opacity button hid.
    private void hideTextSeekBar() {
        if (opacityLayout.getVisibility() == View.VISIBLE) {
            opacityLayout.setVisibility(View.GONE);
            this.menuAnimation = AnimationUtils.loadAnimation(this, R.anim.close_menu);
            this.menuAnimation.setDuration(200L);
            opacityLayout.startAnimation(this.menuAnimation);
        }
        bottomLayout.setVisibility(View.VISIBLE);
    }

    // Backs out of the crown panel one level. From the category list it hides the whole panel;
    // from an item list it returns to the categories. With neither list visible, nothing changes.
    private void hideCrownPanel() {
        if (crownCategoryList.getVisibility() == View.VISIBLE) {
            crownCategoryList.setVisibility(View.GONE);
            crownsLayout.setVisibility(View.GONE);
        } else if (crownList.getVisibility() == View.VISIBLE) {
            crownList.setVisibility(View.GONE);
            crownCategoryList.setVisibility(View.VISIBLE);
        }
    }

    // Text action callback; this screen takes no action on it.
    @Override
    public void onTextAction(View v, String s) {
    }

    // Requests an interstitial without blocking. The field ends up holding the loaded ad, or null
    // after a failure, and showInterstitialAd checks for null, so no action waits on loading.
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(Best_Photo_Image_EditorActivity.this.adTag, loadAdError.getMessage());
                Best_Photo_Image_EditorActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                Best_Photo_Image_EditorActivity.this.interstitialAd = ad;
                Log.i(Best_Photo_Image_EditorActivity.this.adTag, "onAdLoaded");
            }
        });
    }

    // Registers the saved JPEG in two ways: a MediaStore row carrying its path and MIME type, and
    // a media scanner broadcast for its file URI.
    private void scanSavedFile(File savedFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, this.savedPath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(savedFile));
        sendBroadcast(mediaScanIntent);
    }

    // Does nothing while no ad has loaded or after a load failure set the field to null.
    private void showInterstitialAd() {
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.show(this);
        }
    }

    // Binds editorLayout, the photo, the header buttons and the opacity panel. onCreate calls it
    // last. The photo starts from the bitmap held in Best_Photo_AppStartActivity.sharedBitmap.
    private void setupViews() {
        editorLayout = findViewById(R.id.flEditor);
        this.photoImage = findViewById(R.id.ivPhotoImage);
        this.photoImage.setImageBitmap(Best_Photo_AppStartActivity.sharedBitmap);
        // PhotoTouchListener handles gestures on the base photo itself, separate from the
        // stickers.
        this.photoImage.setOnTouchListener(new PhotoTouchListener());
        this.okButton = findViewById(R.id.btnOk);
        // OK and back go through their own handlers, each of which waits 100 ms before acting.
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Best_Photo_Image_EditorActivity.this.onOkClicked(view);
            }
        });
        this.backButton = findViewById(R.id.imageViewBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Best_Photo_Image_EditorActivity.this.onBackClicked(view);
            }
        });
        this.crownButton = findViewById(R.id.btnCrown);
        this.opacityButton = findViewById(R.id.btnOpacity);
        this.galleryButton = findViewById(R.id.btnGallery);
        this.closeCrownButton = findViewById(R.id.closecrownmenu);
        // These four buttons, plus the seek bar close button below, are dispatched by the
        // activity's onClick.
        this.crownButton.setOnClickListener(this);
        this.opacityButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        this.closeCrownButton.setOnClickListener(this);
        this.seekbarCloseLayout = findViewById(R.id.ib_seekbar_Close);
        this.seekbarCloseLayout.setOnClickListener(this);
        opacityLayout = findViewById(R.id.Include_opacitySliderview);
        opacitySeekBar = findViewById(R.id.slider_view_seek_bar);
        // Starts fully opaque, matching a sticker that has not been faded.
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setMax(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for programmatic changes alike. For example, progress 45
                // gives a sticker alpha of 0.45, while the raw 45 is stored on the sticker and in
                // ImageState.opacityProgress.
                Best_Photo_SingleFingerView sticker = Best_Photo_Image_EditorActivity.lastSticker;
                if (sticker != null) {
                    sticker.setStickerAlpha(progress / 100.0f);
                    Best_Photo_Image_EditorActivity.lastSticker.setAlphaValue(progress);
                    ImageState.opacityProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // Only GONE counts as closed, so any other state, INVISIBLE included, gets closed by this
    // call. Both directions animate for 200 ms.
    private void toggleOpacityLayout() {
        int animRes;
        if (opacityLayout.getVisibility() == View.GONE) {
            opacityLayout.setVisibility(View.VISIBLE);
            animRes = R.anim.open_menu;
        } else {
            opacityLayout.setVisibility(View.GONE);
            animRes = R.anim.close_menu;
        }
        this.menuAnimation = AnimationUtils.loadAnimation(this, animRes);
        this.menuAnimation.setDuration(200L);
        opacityLayout.startAnimation(this.menuAnimation);
    }

    // Trims the rows and columns at the edges that hold only opaque white pixels.
    public static Bitmap cropTransparentBorders(Bitmap bmp) {
        // Reads pixels one at a time with getPixel, so the cost grows with width times height; an
        // all-white image is scanned in full four times.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = -1;
        // The scan stops once smallX is set (-1 until then), so a hit in column 0 counts. smallY
        // works the same way; the scans from the far edges stop at their first hit, and each bound
        // stays at its start value when nothing but white is found.
        for (int x = 0; x < imgWidth && smallX == -1; x++) {
            for (int y = 0; y < imgHeight; y++) {
                // Any other value counts as content, fully transparent pixels (0) included.
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    smallX = x;
                    break;
                }
            }
        }
        int largeX = 0;
        for (int x = imgWidth - 1; x >= 0 && largeX == 0; x--) {
            for (int y = 0; y < imgHeight; y++) {
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    largeX = x;
                    break;
                }
            }
        }
        int smallY = -1;
        for (int y = 0; y < imgHeight && smallY == -1; y++) {
            for (int x = 0; x < imgWidth; x++) {
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    smallY = y;
                    break;
                }
            }
        }
        int largeY = 0;
        for (int y = imgHeight - 1; y >= 0 && largeY == 0; y--) {
            for (int x = 0; x < imgWidth; x++) {
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    largeY = y;
                    break;
                }
            }
        }
        // Width and height count both end columns and rows: content in columns 10 to 90 gives
        // x = 10 and width 81. An all-white bitmap leaves smallX at -1, and Bitmap.createBitmap
        // rejects the negative x with an IllegalArgumentException, which SaveImageTask catches as
        // a failed save.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    // requestWindowFeature must come before setContentView. Each option
    // swaps its icon to the pressed image, then back before the dialog closes.
    private void showPhotoChooser() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.best_photo_choose_photo_popup);
        ImageView btnClose = dialog.findViewById(R.id.close_popup);
        final ImageView btnCameraOption = dialog.findViewById(R.id.btnCamera);
        final ImageView btnGalleryOption = dialog.findViewById(R.id.btnGallery);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser stays on screen 100 ms after the close tap before it is dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 100L);
            }
        });
        btnCameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both options switch to their pressed icon at once and act 100 ms later, through
                // onCameraOptionClicked and onGalleryOptionClicked.
                Best_Photo_Image_EditorActivity.this.onCameraOptionClicked(btnCameraOption, dialog, view);
            }
        });
        btnGalleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Best_Photo_Image_EditorActivity.this.onGalleryOptionClicked(btnGalleryOption, dialog, view);
            }
        });
        dialog.show();
    }

    // Configures the shared ImageLoader singleton that CrownAdapter uses for thumbnails. onCreate
    // calls this before it stores ImageLoader.getInstance() in loader.
    private void initImageLoader() {
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        displayOptions.cacheInMemory(true);
        displayOptions.imageScaleType(ImageScaleType.NONE);
        displayOptions.delayBeforeLoading(0);
        displayOptions.bitmapConfig(Bitmap.Config.ARGB_4444);
        // These defaults apply to every displayImage call here: memory caching, EXACTLY scaling
        // and ARGB_4444, which uses half the bytes per pixel of ARGB_8888.
        DisplayImageOptions.Builder displayOptions2 = new DisplayImageOptions.Builder();
        displayOptions2.cacheInMemory(true);
        displayOptions2.imageScaleType(ImageScaleType.EXACTLY);
        displayOptions2.bitmapConfig(Bitmap.Config.ARGB_4444);
        this.loaderOptions = displayOptions2.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(this.loaderOptions);
        // A weak-reference cache lets the garbage collector reclaim thumbnail bitmaps under memory
        // pressure.
        config.memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration loaderConfig = config.build();
        ImageLoader.getInstance().init(loaderConfig);
    }

    // Disables OK at once, so repeated taps start only one save. Every path that ends without
    // leaving the screen turns it back on: no edits, an exception, or a failed save.
    private void onOkClicked(View view) {
        this.okButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Best_Photo_Image_EditorActivity.this.saveEditedImage();
            }
        }, 100L);
    }

    // Goes through onBackPressed, so the back arrow closes open panels in the same order as the
    // system back key.
    private void onBackClicked(View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Best_Photo_Image_EditorActivity.this.onBackPressed();
            }
        }, 100L);
    }

    private void onCameraOptionClicked(final ImageView icon, final Dialog dialog, View view) {
        icon.setImageResource(R.drawable.camera_presed);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Best_Photo_Image_EditorActivity.this.captureFromCamera(icon, dialog);
            }
        }, 100L);
    }

    private void onGalleryOptionClicked(final ImageView icon, final Dialog dialog, View view) {
        icon.setImageResource(R.drawable.gallery_presed);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Best_Photo_Image_EditorActivity.this.pickFromGallery(icon, dialog);
            }
        }, 100L);
    }

    // Without edits it only shows a toast. Otherwise it first hides every sticker's controls and
    // every text view's border, so the capture in SaveImageTask.onPreExecute shows none of the
    // editing handles.
    private void saveEditedImage() {
        try {
            if (this.hasEdits) {
                if (stickers.size() > 0) {
                    for (int i = 0; i < stickers.size(); i++) {
                        stickers.get(i).hideControls();
                        currentSticker.hideControls();
                    }
                }
                try {
                    int count = editorLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = editorLayout.getChildAt(i);
                        if (v instanceof TextStickerView) {
                            ((TextStickerView) v).setBorderVisibility(false);
                        }
                    }
                } catch (Exception e) {
                }
                // execute runs onPreExecute at once on this UI thread, before the background write
                // begins.
                new SaveImageTask().execute();
                return;
            }
            Toast.makeText(this, "Edit image to save", Toast.LENGTH_SHORT).show();
            this.okButton.setEnabled(true);
        } catch (Exception e2) {
            this.okButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
            Log.e("err", e2.getMessage() + "-");
        }
    }

    // Resets the icon, closes the chooser and asks for an image; the choice comes back as request
    // code 2.
    private void pickFromGallery(ImageView icon, Dialog dialog) {
        icon.setImageResource(R.drawable.gallery_unpresed);
        dialog.dismiss();
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    // Creates an empty file in the public Pictures folder, named from the current time, and passes
    // its FileProvider URI to the camera as the output. The result comes back as request code 1.
    // If createNewFile fails, the error is only printed and the intent still goes out.
    private void captureFromCamera(ImageView icon, Dialog dialog) {
        icon.setImageResource(R.drawable.camera_unpresed);
        dialog.dismiss();
        this.tempTimestamp = String.valueOf(System.currentTimeMillis());
        File filenew = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + this.tempTimestamp + ".jpg");
        try {
            filenew.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent imageCaptureInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider", which must match the provider
        // declared for this app.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", filenew);
        // The receiving camera app is granted read access to the file.
        imageCaptureInt.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        imageCaptureInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(imageCaptureInt, 1);
    }

    // Positive button of the leave-without-saving dialog; it ends the activity and drops the
    // edits.
    private void closeWithoutSaving(DialogInterface arg0, int arg1) {
        finish();
    }

    // Same sequence as openAddTextAfterAd, but it opens the sticker grid under request code 501.
    private void openStickerAfterAd(ProgressDialog pd) {
        pd.dismiss();
        this.hasEdits = true;
        startActivityForResult(new Intent(this, Best_Photo_StickerGridActivity.class), 501);
        showInterstitialAd();
    }

    // Lists the fonts_array entries, each drawn in its own asset typeface. The entry at
    // selectedFontIndex is highlighted, and a tap applies that font to the text view being edited.
    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        Context context;
        String[] fontNames;

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            LinearLayout container;

            public FontViewHolder(View itemView) {
                super(itemView);
                this.text = itemView.findViewById(R.id.grid_text);
                this.container = itemView.findViewById(R.id.sellin);
            }
        }

        public FontAdapter(Context context) {
            this.context = context;
            // Each entry is used both as the label's typeface source and as the asset path passed
            // to applyTextFont.
            this.fontNames = Best_Photo_Image_EditorActivity.this.getResources().getStringArray(R.array.fonts_array);
        }

        /**
         * Only text views showing their border, meaning the one being edited, get the font. Any
         * exception stops the loop silently.
         */
        private void applyFontToSelectedText(final int position) {
            try {
                int count = Best_Photo_Image_EditorActivity.editorLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = Best_Photo_Image_EditorActivity.editorLayout.getChildAt(i);
                    if ((v instanceof TextStickerView) && ((TextStickerView) v).getBorderVisibility()) {
                        ((TextStickerView) v).applyTextFont(this.fontNames[position]);
                        v.invalidate();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Redraws the list at once to move the highlight, then applies the font 100 ms later.
         */
        private void onFontItemClicked(final int position, View view) {
            Best_Photo_Image_EditorActivity.this.selectedFontIndex = position;
            notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FontAdapter.this.applyFontToSelectedText(position);
                }
            }, 100L);
        }

        @Override
        public int getItemCount() {
            return this.fontNames.length;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            // The selected font gets the pressed background and black text. All others get white
            // text.
            if (Best_Photo_Image_EditorActivity.this.selectedFontIndex == position) {
                holder.container.setBackgroundResource(R.drawable.fontitempress);
                holder.text.setTextColor(Color.BLACK);
            } else {
                holder.container.setBackgroundResource(R.drawable.fontitem);
                holder.text.setTextColor(Color.WHITE);
            }
            // A Typeface is built from assets on every bind; createFromAsset throws if an entry
            // does not name an existing asset.
            Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), this.fontNames[position]);
            holder.text.setTypeface(typeface);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontAdapter.this.onFontItemClicked(position, view);
                }
            });
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.best_photo_fontitem, parent, false);
            return new FontViewHolder(view);
        }
    }

    // Shows crownCategories as text rows in the horizontal category list; a tap swaps in the item
    // list for that category.
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private final LayoutInflater inflater;

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            RelativeLayout parent;

            CategoryViewHolder(View itemView) {
                super(itemView);
                this.name = itemView.findViewById(R.id.categoryname);
                this.parent = itemView.findViewById(R.id.relparent);
                // Every row label uses the typeface from Best_Photo_CustomTextView.createTypeface.
                this.name.setTypeface(Best_Photo_CustomTextView.createTypeface(Best_Photo_Image_EditorActivity.this));
            }
        }

        CategoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Loads that category's files into a new CrownAdapter, then swaps which list is visible,
         * which is the state hideCrownPanel and onBackPressed walk back from.
         */
        private void openCategory(int position) {
            Best_Photo_Image_EditorActivity.this.loadCrownCategory(Best_Photo_Image_EditorActivity.this.crownCategories[position]);
            Best_Photo_Image_EditorActivity.this.crownCategoryList.setVisibility(View.GONE);
            Best_Photo_Image_EditorActivity.this.crownList.setVisibility(View.VISIBLE);
        }

        /**
         * Records the index and redraws, then opens the category 50 ms later.
         */
        private void onCategoryClicked(final int position, View view) {
            Best_Photo_Image_EditorActivity.this.selectedCategoryIndex = position;
            notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CategoryAdapter.this.openCategory(position);
                }
            }, 50L);
        }

        @Override
        public int getItemCount() {
            return Best_Photo_Image_EditorActivity.this.crownCategories.length;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, final int position) {
            // Every row gets the same background and white text, so selectedCategoryIndex does not
            // change how a row looks.
            holder.parent.setBackgroundResource(R.drawable.crownrect);
            holder.name.setTextColor(Color.WHITE);
            holder.name.setText(Best_Photo_Image_EditorActivity.this.crownCategories[position]);
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryAdapter.this.onCategoryClicked(position, view);
                }
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(R.layout.best_photo_catitem, parent, false);
            return new CategoryViewHolder(itemView);
        }
    }

    // Saves in three steps: onPreExecute renders the editor on the UI thread, doInBackground trims
    // and writes it, and onPostExecute reports the result and moves on or lets the user retry.
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        boolean saved;

        /**
         * Sends the absolute path as the "ImagePath" extra to the share screen, shows the ad if
         * one is loaded, and finishes this activity, so backing out of the share screen does not
         * return to the editor.
         */
        private void openShareAfterAd(ProgressDialog pd) {
            pd.dismiss();
            Intent i = new Intent(Best_Photo_Image_EditorActivity.this.getApplicationContext(), Best_Photo_ShareDeleteImageActivity.class);
            i.putExtra("ImagePath", Best_Photo_Image_EditorActivity.this.savedFile.getAbsolutePath());
            Best_Photo_Image_EditorActivity.this.startActivity(i);
            Best_Photo_Image_EditorActivity.this.showInterstitialAd();
            Best_Photo_Image_EditorActivity.this.finish();
        }

        /**
         * Order: choose the path, trim white margins from the layout captured in onPreExecute,
         * open the file, write a JPEG at quality 100, then add it to the media store. Any
         * exception marks the save as failed.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // Each save gets a new millisecond-stamped path, so a repeated save writes a new file
            // instead of overwriting.
            Best_Photo_Image_EditorActivity.this.savedPath = Best_Photo_Image_EditorActivity.this.newImageFilePath();
            Best_Photo_Image_EditorActivity.this.savedFile = new File(Best_Photo_Image_EditorActivity.this.savedPath);
            try {
                Best_Photo_Image_EditorActivity.savedBitmap = Best_Photo_Image_EditorActivity.cropTransparentBorders(Best_Photo_Image_EditorActivity.savedBitmap);
                FileOutputStream fos = new FileOutputStream(Best_Photo_Image_EditorActivity.this.savedFile);
                // Quality 100 is the highest JPEG setting. JPEG keeps no alpha channel.
                Best_Photo_Image_EditorActivity.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Best_Photo_Image_EditorActivity.this.scanSavedFile(Best_Photo_Image_EditorActivity.this.savedFile);
                this.saved = true;
            } catch (Exception e) {
                this.saved = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The saving dialog is closed before either outcome is shown.
            this.progressDialog.dismiss();
            if (this.saved) {
                Toast.makeText(Best_Photo_Image_EditorActivity.this.getApplicationContext(), "Photo Saved Successfully", Toast.LENGTH_SHORT).show();
                final ProgressDialog adDialog = new ProgressDialog(Best_Photo_Image_EditorActivity.this);
                adDialog.setMessage("Showing ads...");
                adDialog.setCancelable(false);
                adDialog.show();
                // A second non-cancelable dialog stays up for one second before the share screen
                // opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SaveImageTask.this.openShareAfterAd(adDialog);
                    }
                }, 1000L);
                return;
            }
            // Failure keeps the editor open with its views and re-enables OK for another try.
            Best_Photo_Image_EditorActivity.this.okButton.setEnabled(true);
            Toast.makeText(Best_Photo_Image_EditorActivity.this.getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the dialog while the file is being written.
            ProgressDialog progressDialog = new ProgressDialog(Best_Photo_Image_EditorActivity.this);
            this.progressDialog = progressDialog;
            progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Saving image...");
            this.progressDialog.show();
            // The layout is drawn here, on the UI thread; doInBackground trims and writes it.
            Best_Photo_Image_EditorActivity.savedBitmap = Best_Photo_Image_EditorActivity.this.captureEditorBitmap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_image_editor_activity);
        // An empty builder installs a VM policy with no detections set, which replaces any VM
        // checks in force before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // onStop and onDestroy clear the flag, and onResume sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // Screen height in pixels, passed as the size limit when the image for request code 98 is
        // loaded.
        this.screenHeight = this.displayMetrics.heightPixels;
        initImageLoader();
        this.loader = ImageLoader.getInstance();
        this.addTextButton = findViewById(R.id.btnaddtext);
        this.addStickerButton = findViewById(R.id.btnaddsticker);
        this.addTextButton.setOnClickListener(this);
        this.addStickerButton.setOnClickListener(this);
        this.appName = getResources().getString(R.string.app_name);
        bottomLayout = findViewById(R.id.ll_bottom);
        this.crownsLayout = findViewById(R.id.crownsrel);
        this.crownCategoryList = findViewById(R.id.crowncatsrecylist);
        this.crownList = findViewById(R.id.crownsrecylist);
        // The category list and the item list share one horizontal strip, and only one of them is
        // visible at a time.
        this.crownCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CategoryAdapter categoryAdapter = new CategoryAdapter(this);
        this.crownCategoryList.setAdapter(categoryAdapter);
        this.crownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.textColorSeek = findViewById(R.id.textcolorseek);
        // colorHexes holds 44 entries, indices 0 to 43, and the maximum is set to 43, so the bar
        // ends at the last palette index. The progress value itself is what gets
        // stored as selectedColorIndex and as each text view's color position.
        this.textColorSeek.setMax(this.colorHexes.length - 1);
        this.textColorSeek.setOnColorChangeListener(this.colorSeekListener);
        textHelperLayout = findViewById(R.id.texthelper);
        // Font list scrolls horizontally; onTouchDown and the text result scroll it to the matched
        // font.
        this.fontList = findViewById(R.id.fontlistview);
        this.fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.fontAdapter = new FontAdapter(this);
        this.fontList.setAdapter(this.fontAdapter);
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery branch uses tempDir, as the path handed to the crop screen. It is built
        // from tempTimestamp in the same way captureFromCamera names its file.
        String tempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp" + this.tempTimestamp + ".jpg";
        // A cancelled child activity is ignored for every request code, so
        // backing out of the sticker or text screen adds nothing.
        if (resultCode == RESULT_OK) {
            // Request codes: 1 camera, 2 gallery, 98 image at ImageState.outputUri, 505 cropped
            // image path, 501 sticker pick, 502 text entry.
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode != 98) {
                        if (requestCode != 505) {
                            if (requestCode != 501) {
                                if (requestCode == 502) {
                                    try {
                                        // Every key has a default. A result with only "text" gets
                                        // position 0,0, a size of defaultStickerSize on each side,
                                        // font18.ttf, alpha 100, background alpha 255 and corner
                                        // value 20.
                                        Bundle textInfo = data.getExtras();
                                        TextInfo textInfoModel = new TextInfo();
                                        textInfoModel.setXPos(textInfo.getInt("X", 0));
                                        textInfoModel.setYPos(textInfo.getInt("Y", 0));
                                        textInfoModel.setWidth(textInfo.getInt("wi", defaultStickerSize(this)));
                                        textInfoModel.setHeight(textInfo.getInt("he", defaultStickerSize(this)));
                                        textInfoModel.setText(textInfo.getString("text", ""));
                                        textInfoModel.setFontName(textInfo.getString("fontName", "font18.ttf"));
                                        textInfoModel.setTextColor(textInfo.getInt("tColor", Color.parseColor("#4149b6")));
                                        textInfoModel.setTextColorPos(textInfo.getInt("tColorpos", -1));
                                        textInfoModel.setTextAlpha(textInfo.getInt("tAlpha", 100));
                                        textInfoModel.setShadowColor(textInfo.getInt("shadowColor", 0));
                                        textInfoModel.setShadowProg(textInfo.getInt("shadowProg", 3));
                                        textInfoModel.setBgColor(textInfo.getInt("bgColor", 0));
                                        textInfoModel.setBgDrawable(textInfo.getString("bgDrawable", "0"));
                                        textInfoModel.setBgAlpha(textInfo.getInt("bgAlpha", 255));
                                        textInfoModel.setRotation(textInfo.getFloat("rotation", 0.0f));
                                        textInfoModel.setBgCornerProg(textInfo.getInt("bkgcornorprog", 20));
                                        textInfoModel.setGradientPos(textInfo.getInt("grdpos", -1));
                                        try {
                                            // Picks the palette index whose color equals the
                                            // returned color; the last match wins. With no match,
                                            // selectedColorIndex keeps its previous value, and
                                            // that is what the bar is set to.
                                            int color = textInfo.getInt("tColor", Color.parseColor("#4149b6"));
                                            for (int i = 0; i < colorHexes.length; i++) {
                                                if (Color.parseColor(colorHexes[i]) == color) {
                                                    this.selectedColorIndex = i;
                                                }
                                            }
                                            this.textColorSeek.setProgress(this.selectedColorIndex);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            // Matches the returned font name against fonts_array
                                            // ignoring case; the last match wins. The list is
                                            // redrawn and scrolled only when some index, old or
                                            // new, is at least 0.
                                            String[] fontList = getResources().getStringArray(R.array.fonts_array);
                                            String curFont = textInfo.getString("fontName", "font18.ttf");
                                            for (int i = 0; i < fontList.length; i++) {
                                                if (curFont.equalsIgnoreCase(fontList[i])) {
                                                    this.selectedFontIndex = i;
                                                }
                                            }
                                            if (this.selectedFontIndex >= 0) {
                                                this.fontAdapter.notifyDataSetChanged();
                                                this.fontList.scrollToPosition(this.selectedFontIndex);
                                            }
                                        } catch (Exception e2) {
                                        }
                                        if (editingText) {
                                            // The info goes to every text view showing its border.
                                            // The outer loop repeats that scan once per child of
                                            // editorLayout.
                                            for (int pass = 0; pass < editorLayout.getChildCount(); pass++) {
                                                try {
                                                    int count = editorLayout.getChildCount();
                                                    for (int i = 0; i < count; i++) {
                                                        View v = editorLayout.getChildAt(i);
                                                        if ((v instanceof TextStickerView) && ((TextStickerView) v).getBorderVisibility()) {
                                                            ((TextStickerView) v).setEditedTextInfo(textInfoModel);
                                                        }
                                                    }
                                                } catch (Exception e3) {
                                                }
                                            }
                                            editingText = false;
                                        } else {
                                            // A new text view is added first, then filled, and
                                            // shown with its border, so it is the selected text
                                            // view for the color bar and font list.
                                            TextStickerView singleTextView = new TextStickerView(this);
                                            editorLayout.addView(singleTextView);
                                            singleTextView.setTextInfo(textInfoModel);
                                            singleTextView.setTouchCallbacks(this);
                                            singleTextView.setBorderVisibility(true);
                                        }
                                        try {
                                            // Raises editorLayout above its siblings so the new or
                                            // changed views draw on top.
                                            editorLayout.bringToFront();
                                        } catch (Exception e4) {
                                        }
                                    } catch (Exception e5) {
                                        Log.e("err", e5.getMessage() + "-");
                                    }
                                }
                            } else {
                                // Inflating with a root attaches the sticker to editorLayout and
                                // returns editorLayout itself, so its last child is the sticker
                                // that was just added.
                                FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.best_photo_image_sticker, editorLayout);
                                currentSticker = (Best_Photo_SingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
                                // The tag is the sticker's index in stickers; for example, the
                                // third sticker gets tag 2.
                                currentSticker.setTag(stickers.size());
                                stickers.add(currentSticker);
                                selectedStickerIndex = stickers.size() - 1;
                                currentSticker.setDrawable(new BitmapDrawable(Best_Photo_StickerGridActivity.selectedSticker));
                                // Hides every sticker's controls, then shows only the new one's,
                                // so exactly one sticker looks selected and the opacity bar
                                // targets it.
                                for (int i = 0; i < stickers.size(); i++) {
                                    stickers.get(i).hideControls();
                                }
                                if (currentSticker != null) {
                                    currentSticker.hideControls();
                                }
                                currentSticker.showControls();
                                lastSticker = currentSticker;
                            }
                        } else {
                            // The crop screen returns a file path. The decoded bitmap becomes both
                            // the shared startup bitmap and the photo shown here; a missing path
                            // leaves both as they were.
                            String path = data.getStringExtra("image-path");
                            if (path != null) {
                                Bitmap decoded = Best_Photo_AppStartActivity.sharedBitmap = BitmapFactory.decodeFile(path);
                                this.photoImage.setImageBitmap(decoded);
                            }
                        }
                    } else {
                        // Loads the image at ImageState.outputUri limited by screen height, makes
                        // a mutable ARGB_8888 copy at the same size and shows it. Any failure is
                        // ignored and the old photo stays.
                        this.imageUri = ImageState.outputUri;
                        try {
                            this.workingBitmap = BitmapLoader.loadBitmap(getApplicationContext(), this.imageUri, this.screenHeight);
                            this.bitmapWidth = this.workingBitmap.getWidth();
                            int height = this.workingBitmap.getHeight();
                            this.bitmapHeight = height;
                            Bitmap bitmapcopy = Bitmap.createScaledBitmap(this.workingBitmap, this.bitmapWidth, height, false);
                            this.workingBitmap = bitmapcopy.copy(Bitmap.Config.ARGB_8888, true);
                            this.bitmap = this.workingBitmap;
                            this.photoImage.setImageBitmap(null);
                            this.photoImage.setImageBitmap(this.bitmap);
                        } catch (Exception e6) {
                        }
                    }
                } else {
                    // Stores the picked URI in both ImageState fields, then opens the crop screen
                    // with a 3:4 aspect and the isFromMain2 flag, whose result returns as request
                    // code 505.
                    this.imageUri = data.getData();
                    ImageState.outputUri = this.imageUri;
                    ImageState.imageUri = this.imageUri;
                    Intent cropApi = new Intent(getApplicationContext(), Best_Photo_CropPhotoActivity.class);
                    cropApi.putExtra("image-path", tempDir);
                    cropApi.putExtra("aspectX", 3);
                    cropApi.putExtra("aspectY", 4);
                    cropApi.putExtra("isFromMain2", true);
                    startActivityForResult(cropApi, 505);
                }
            } else {
                // Camera path: clears ImageState.imageUri and hands the crop screen the temp file
                // the camera wrote, with a 3:4 aspect and the isFromMain flag, also under request
                // code 505.
                File croppedImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + this.tempTimestamp + ".jpg");
                ImageState.imageUri = null;
                Intent cropApi2 = new Intent(this, Best_Photo_CropPhotoActivity.class);
                cropApi2.putExtra("image-path", croppedImage.getAbsolutePath());
                cropApi2.putExtra("aspectX", 3);
                cropApi2.putExtra("aspectY", 4);
                cropApi2.putExtra("isFromMain", true);
                startActivityForResult(cropApi2, 505);
            }
        }
    }

    // One hundred density-independent pixels in pixels, from the system display density. Density
    // 2.0 gives 200, and 2.625 gives 262.5, truncated to 262.
    int defaultStickerSize(Context context) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (metrics.density * 100.0f);
    }

    // Replaces crownPaths with the files of one category folder under the app's files directory,
    // then sets a new adapter on the item list.
    void loadCrownCategory(String category) {
        try {
            this.crownPaths.clear();
        } catch (Exception e) {
        }
        this.crownPaths = new ArrayList<>();
        File folder = new File(getFilesDir() + "/jeweldata/best_photo_crowns/" + category);
        for (String fileName : folder.list()) {
            this.crownPaths.add(folder.getAbsolutePath() + "/" + fileName);
        }
        // The sort is by string, so "10.png" comes before "2.png".
        Collections.sort(this.crownPaths);
        CrownAdapter adapter = new CrownAdapter(this);
        this.crownList.setAdapter(adapter);
    }

    // Renders editorLayout at its current size through the drawing cache. It touches views, so it
    // runs on the UI thread, from SaveImageTask.onPreExecute.
    public Bitmap captureEditorBitmap() {
        editorLayout.postInvalidate();
        editorLayout.setDrawingCacheEnabled(true);
        editorLayout.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(editorLayout.getDrawingCache());
        // The cache is destroyed after the bitmap is made, so it does not stay held between saves.
        editorLayout.destroyDrawingCache();
        return b;
    }

    // Returns a path of the form external storage, then Pictures, then the app name, then
    // Jewellery_Photo_Editor_ plus the current milliseconds and .jpg. The folder is created on the
    // first save.
    public String newImageFilePath() {
        String imageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + this.appName;
        File rootDir = new File(imageRoot);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return imageRoot + "/Jewellery_Photo_Editor_" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadInterstitialAd();
        super.onResume();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (opacityLayout.getVisibility() == View.VISIBLE) {
            opacityLayout.setVisibility(View.GONE);
            this.menuAnimation = AnimationUtils.loadAnimation(this, R.anim.close_menu);
            this.menuAnimation.setDuration(200L);
            opacityLayout.startAnimation(this.menuAnimation);
        } else if (textHelperLayout.getVisibility() == View.VISIBLE) {
            textHelperLayout.setVisibility(View.GONE);
        } else if (this.crownList.getVisibility() == View.VISIBLE) {
            this.crownList.setVisibility(View.GONE);
            this.crownCategoryList.setVisibility(View.VISIBLE);
            return;
        } else if (this.crownCategoryList.getVisibility() == View.VISIBLE) {
            // performClick goes through onClick, so the crown panel closes after the same 100 ms
            // delay as a tap on its close button.
            this.closeCrownButton.performClick();
            return;
        } else {
            // Cannot be dismissed by tapping outside; "No" just closes the dialog, and "Yes"
            // finishes without saving.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to go back without saving this image?");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Best_Photo_Image_EditorActivity.this.closeWithoutSaving(dialogInterface, i);
                }
            });
            alertDialogBuilder.setNegativeButton("No", null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }
        // Reached only after the opacity panel or the text helper was closed; it restores the
        // bottom bar.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    // Shows the current category's images as thumbnails; a tap adds that image to the editor as a
    // new sticker.
    class CrownAdapter extends RecyclerView.Adapter<CrownAdapter.CrownViewHolder> {
        private final LayoutInflater inflater;

        public class CrownViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            RelativeLayout parent;

            CrownViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.imageViewCategory);
                this.parent = itemView.findViewById(R.id.relparent);
            }
        }

        CrownAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Decodes the full-size file for the sticker itself, while the thumbnail comes from
         * ImageLoader.
         */
        private void applyCrownSticker(int position) {
            Bitmap sticker = BitmapFactory.decodeFile(Best_Photo_Image_EditorActivity.this.crownPaths.get(position));
            // The same inflate-into-editorLayout step as the sticker result, so the last child is
            // the new sticker.
            FrameLayout layout = (FrameLayout) LayoutInflater.from(Best_Photo_Image_EditorActivity.this).inflate(R.layout.best_photo_image_sticker, Best_Photo_Image_EditorActivity.editorLayout);
            Best_Photo_Image_EditorActivity.currentSticker = (Best_Photo_SingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
            Best_Photo_Image_EditorActivity.currentSticker.setTag(Best_Photo_Image_EditorActivity.stickers.size());
            Best_Photo_Image_EditorActivity.stickers.add(Best_Photo_Image_EditorActivity.currentSticker);
            Best_Photo_Image_EditorActivity.selectedStickerIndex = Best_Photo_Image_EditorActivity.stickers.size() - 1;
            Best_Photo_Image_EditorActivity.currentSticker.setDrawable(new BitmapDrawable(sticker));
            // A new crown starts at ImageState.crownAlpha, not at the opacity bar's value.
            Best_Photo_Image_EditorActivity.currentSticker.setStickerAlpha(ImageState.crownAlpha);
            for (int i = 0; i < Best_Photo_Image_EditorActivity.stickers.size(); i++) {
                Best_Photo_Image_EditorActivity.stickers.get(i).hideControls();
            }
            Best_Photo_SingleFingerView added = Best_Photo_Image_EditorActivity.currentSticker;
            if (added != null) {
                added.hideControls();
            }
            Best_Photo_Image_EditorActivity.currentSticker.showControls();
            Best_Photo_Image_EditorActivity.lastSticker = Best_Photo_Image_EditorActivity.currentSticker;
        }

        /**
         * Records the index and redraws, then adds the sticker 50 ms later.
         */
        private void onCrownItemClicked(final int position, View view) {
            Best_Photo_Image_EditorActivity.this.selectedCrownIndex = position;
            notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CrownAdapter.this.applyCrownSticker(position);
                }
            }, 50L);
        }

        @Override
        public int getItemCount() {
            return Best_Photo_Image_EditorActivity.this.crownPaths.size();
        }

        @Override
        public void onBindViewHolder(CrownViewHolder holder, final int position) {
            holder.parent.setBackgroundResource(R.drawable.crownrect);
            // The file path is turned into a file URI and then decoded, so the loader gets a URI
            // string with no percent escapes.
            Best_Photo_Image_EditorActivity.this.loader.displayImage(Uri.decode(Uri.fromFile(new File(Best_Photo_Image_EditorActivity.this.crownPaths.get(position))).toString()), holder.image);
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrownAdapter.this.onCrownItemClicked(position, view);
                }
            });
        }

        @Override
        public CrownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(R.layout.best_photo_crownitem, parent, false);
            return new CrownViewHolder(itemView);
        }
    }

    @Override
    public void onTextDeselected() {
        try {
            int count = editorLayout.getChildCount();
            boolean flag = false;
            for (int i = 0; i < count; i++) {
                View v = editorLayout.getChildAt(i);
                if ((v instanceof TextStickerView) && ((TextStickerView) v).getBorderVisibility()) {
                    flag = true;
                }
            }
            if (!flag) {
                textHelperLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAction() {
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        Handler handler;
        Runnable runnable;
        switch (v.getId()) {
            case R.id.btnCrown:
                // Opens the crown panel at the category level, closing the opacity panel first.
                this.hasEdits = true;
                opacityLayout.setVisibility(View.GONE);
                this.crownsLayout.setVisibility(View.VISIBLE);
                this.crownCategoryList.setVisibility(View.VISIBLE);
                this.crownList.setVisibility(View.GONE);
                return;
            case R.id.btnGallery:
                // Marks the image edited, then after 100 ms closes the opacity panel and opens the
                // photo chooser.
                this.hasEdits = true;
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_Image_EditorActivity.this.hideOpacityLayout();
                    }
                };
                handler.postDelayed(runnable, 100L);
                return;
            // The opacity panel opens only when some sticker's controls are visible. The
            // bottom bar is hidden while the panel is open.
            case R.id.btnOpacity: {
                this.hasEdits = true;
                boolean hasStickerSelected = false;
                try {
                    // Counts a sticker as selected when any sticker in the list shows its
                    // controls.
                    if (currentSticker != null && stickers.size() > 0) {
                        for (int i = 0; i < stickers.size(); i++) {
                            if (stickers.get(i).getControlsVisibility() == View.VISIBLE) {
                                hasStickerSelected = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (hasStickerSelected) {
                    bottomLayout.setVisibility(View.GONE);
                    toggleOpacityLayout();
                    return;
                }
                Toast.makeText(this, "Select sticker to apply opacity", Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.btnaddsticker: {
                // Not cancelable, so the user must wait the full second before the sticker grid
                // opens.
                final ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Showing ads...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_Image_EditorActivity.this.openStickerAfterAd(loadingDialog);
                    }
                };
                handler.postDelayed(runnable, 1000L);
                return;
            }
            case R.id.btnaddtext: {
                final ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Showing ads...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_Image_EditorActivity.this.openAddTextAfterAd(loadingDialog);
                    }
                };
                handler.postDelayed(runnable, 1000L);
                return;
            }
            case R.id.closecrownmenu:
                // The panel steps back one level per tap, through hideCrownPanel.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_Image_EditorActivity.this.hideCrownPanel();
                    }
                };
                handler.postDelayed(runnable, 100L);
                return;
            case R.id.ib_seekbar_Close:
                // Despite the id, this closes the opacity panel through hideTextSeekBar.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Best_Photo_Image_EditorActivity.this.hideTextSeekBar();
                    }
                };
                handler.postDelayed(runnable, 100L);
                return;
            default:
                return;
        }
    }

    @Override
    public void onTouchDown(View v) {
        try {
            int count = editorLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v2 = editorLayout.getChildAt(i);
                if (v2 instanceof TextStickerView) {
                    ((TextStickerView) v2).setBorderVisibility(false);
                }
            }
        } catch (Exception e) {
        }
        // If the touched view is not a TextStickerView, the cast fails and is ignored, so all text
        // borders are left cleared.
        try {
            ((TextStickerView) v).setBorderVisibility(true);
        } catch (Exception e2) {
        }
        opacityLayout.setVisibility(View.GONE);
        this.crownsLayout.setVisibility(View.GONE);
        textHelperLayout.setVisibility(View.VISIBLE);
        try {
            if (currentSticker != null && stickers.size() > 0) {
                for (int i = 0; i < stickers.size(); i++) {
                    stickers.get(i).hideControls();
                    currentSticker.hideControls();
                }
            }
        } catch (Exception e3) {
        }
        try {
            // A position of -1 means the text color did not come from the palette, so the bar goes
            // to 0.
            this.selectedColorIndex = ((TextStickerView) v).getTextColorPos();
            if (this.selectedColorIndex > -1) {
                this.textColorSeek.setProgress(this.selectedColorIndex);
            } else {
                this.textColorSeek.setProgress(0);
            }
        } catch (Exception e4) {
        }
        try {
            int count2 = editorLayout.getChildCount();
            String[] fontList = getResources().getStringArray(R.array.fonts_array);
            for (int i = 0; i < count2; i++) {
                View v3 = editorLayout.getChildAt(i);
                // Syncs the font list to the first text view showing its border. An unknown font
                // sets -1 so nothing is highlighted, and the list scrolls to position 0.
                if ((v3 instanceof TextStickerView) && ((TextStickerView) v3).getBorderVisibility()) {
                    boolean fontFound = false;
                    String curFont = ((TextStickerView) v3).getCurrentTextFont();
                    for (int j = 0; j < fontList.length; j++) {
                        if (curFont.equalsIgnoreCase(fontList[j])) {
                            this.selectedFontIndex = j;
                            fontFound = true;
                        }
                    }
                    if (!fontFound) {
                        this.selectedFontIndex = -1;
                    }
                    this.fontAdapter.notifyDataSetChanged();
                    this.fontList.scrollToPosition(Math.max(this.selectedFontIndex, 0));
                    return;
                }
            }
        } catch (Exception e5) {
        }
    }

    @Override
    public void onTouchUp(View v) {
    }
}
