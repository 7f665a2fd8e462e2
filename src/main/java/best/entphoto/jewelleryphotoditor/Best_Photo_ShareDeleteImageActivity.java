/*
 * Shows the image whose path arrives in the "ImagePath" extra, and lets the user share it through
 * a chooser or delete it. Above API 29, deletion goes through a system delete request for the
 * image's MediaStore Uri, and the answer arrives in onActivityResult. At lower levels the file and
 * its MediaStore row are removed directly. Back, a direct delete and an approved system delete all
 * end in onBackPressed. From there a one-second progress dialog leads to the My Work screen and an
 * interstitial if one has loaded. A banner ad sits in the layout, and each resume clears temporary
 * files from the public pictures folder.
 */
package best.entphoto.jewelleryphotoditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Best_Photo_ShareDeleteImageActivity extends AppCompatActivity
{
    private FrameLayout adContainer;
    private AdView adView;
    String adTag = "Full_ads";
    /**
     * Set by loadInterstitialAd's callback: the loaded ad on success, null on failure. Only
     * showInterstitialAd reads it.
     */
    private InterstitialAd interstitialAd;
    ImageView backButton;
    /**
     * Mutable copy of the decoded image that imageView displays.
     */
    Bitmap bitmap;
    ImageView deleteButton;
    /**
     * Read from the launch intent in onCreate; sharing, deleting and the MediaStore lookup all
     * build their File from this path.
     */
    String imagePath;
    ImageView imageView;
    ImageView shareButton;

    /**
     * Deletes the MediaStore Files rows whose _data column equals the file's path; the file itself
     * is left untouched. The canonical path (symlinks, "." and ".." resolved) is tried first, and
     * the absolute path is used instead if resolving throws. When no row matched and the absolute
     * path differs from the canonical one, a second delete tries the absolute form, since a row
     * may have been stored under either spelling.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file)
    {
        String path;
        try
        {
            path = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            path = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(contentUri, "_data=?", new String[]{path}) == 0)
        {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(path))
            {
                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Sizes the banner to the full screen width in dp: widthPixels divided by density, truncated
     * to an int. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize createBannerSize()
    {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Back, delete and share clicks all defer their action by 100 ms through a Handler bound to
     * the calling thread, which for a click is the main thread.
     */
    private void onShareClick(View view)
    {
        new Handler().postDelayed(() -> shareImage(), 100L);
    }

    /**
     * Above API 29 the file cannot simply be deleted, so a MediaStore content Uri is needed. The
     * result arrives in onActivityResult with request code 102. An image with neither a file nor
     * a MediaStore row is already gone, so it ends as a plain delete does.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        if (Build.VERSION.SDK_INT  > 29) {
            List<Uri> imageUrisToDelete = new ArrayList<>();
            Uri imageUri = getImageContentUri(Best_Photo_ShareDeleteImageActivity.this, new File(imagePath));
            if (imageUri == null) {
                deleteCurrentImage();
                return;
            }
            imageUrisToDelete.add(imageUri);
            requestDeletePermission(imageUrisToDelete);
        }
        else{
            deleteCurrentImage();
        }
    }


    /**
     * Only "Yes" continues to onDeleteConfirmed; "No" just closes the dialog.
     */
    private void showDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want delete this image?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i));
        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void shareImage()
    {
        String shareText = "I edited my image by using " + getResources().getString(R.string.app_name) + " app.\nClick the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * An existing My Work screen is reused rather than stacked. The interstitial is shown only if
     * one has already loaded.
     */
    private void openWorkAndFinish(ProgressDialog progressDialog)
    {
        // The dialog is dismissed before finish so it is not left attached to an activity that is
        // closing.
        progressDialog.dismiss();
        Intent intent = new Intent(this, Best_Photo_AppMy_WorkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        showInterstitialAd();
        finish();
    }

    private void onBackClick(View view)
    {
        new Handler().postDelayed(this::onBackPressed, 100L);
    }

    private void onDeleteClick(View view)
    {
        new Handler().postDelayed(() -> showDeleteDialog(), 100L);
    }

    /**
     * The size must be set on the AdView before loadAd is called. createBannerSize reads the
     * window's display, so this runs from onCreate after setContentView.
     */
    private void loadBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createBannerSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Requests an interstitial for the R.string.full ad unit. The result arrives asynchronously,
     * so showInterstitialAd sees null until onAdLoaded has run, and again after a failure.
     */
    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                Log.i(adTag, adError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {


                Best_Photo_ShareDeleteImageActivity.this.interstitialAd = interstitialAd;
                Log.i(adTag, "onAdLoaded");

            }
        });
    }

    /**
     * Asks the user, through a system dialog, to approve deleting the given MediaStore Uris; the
     * answer returns to onActivityResult with request code 102. Below API 30 it does nothing, but
     * its only caller already checks for a level above 29.
     */
    private void requestDeletePermission(List<Uri> uriList) {
        if (Build.VERSION.SDK_INT >= 30) {
            PendingIntent deleteRequest = MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                startIntentSenderForResult(deleteRequest.getIntentSender(), 102, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    /**
     * Shows the stored interstitial only if one has loaded; otherwise the caller simply carries
     * on.
     */
    private void showInterstitialAd() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(this);
        }
    }

    /**
     * Direct delete, used at API 29 and below and when no MediaStore Uri exists. The file and its
     * MediaStore row are removed only if the file exists. The "Deleted" toast and the exit through
     * onBackPressed happen either way.
     */
    public void deleteCurrentImage()
    {
        File file = new File(imagePath);
        if (file.exists())
        {
            file.delete();
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            deleteFileFromMediaStore(contentResolver, file);
        }
        Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Only the image view and the share button are wired here; back and delete are wired in
     * onCreate once an image path is known.
     */
    void initViews()
    {
        imageView = findViewById(R.id.iv_image);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(view -> onShareClick(view));
    }

    /**
     * Looks up the image's MediaStore row by matching its absolute path in the DATA column, then
     * appends that row's _ID to EXTERNAL_CONTENT_URI; for example, id 42 gives that Uri plus
     * "/42". If no row matches but the file exists, it inserts a row holding just that path and
     * returns the new Uri. If neither exists it returns null, which onDeleteConfirmed treats as
     * already deleted.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // _ID is in the projection, so getColumnIndex finds it; the annotation only silences
            // lint's warning about a possible -1 index.
            @SuppressLint("Range") int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Code 102 with RESULT_OK means the user approved the system delete request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user declining, leaves both the screen and the image
        // unchanged.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Replaces the default back behaviour and never calls super. A progress dialog that cannot be
     * cancelled is shown, and one second later openWorkAndFinish dismisses it and leaves for My
     * Work.
     */
    @Override
    public void onBackPressed()
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Showing ads...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(() -> openWorkAndFinish(progressDialog), 1000L);

    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Keeps the screen on; the flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.best_photo_activity_share);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Started early so the ad has time to load before openWorkAndFinish tries to show it.
        loadInterstitialAd();
        MobileAds.initialize( this, initializationStatus -> {

        });
        adContainer = findViewById(R.id.ad_view_container);
        // The banner view is created in code and added to the container before loadBannerAd sets
        // its size and requests an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadBannerAd();
        initViews();
        imagePath = getIntent().getStringExtra("ImagePath");
        // Back and delete get listeners only when a path was passed in.
        if (imagePath != null)
        {
            bitmap = BitmapFactory.decodeFile(imagePath);
            // Without options, decodeFile returns an immutable bitmap, so it is replaced with a
            // mutable ARGB_8888 copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.setImageBitmap(bitmap);
            backButton = findViewById(R.id.btnBack);
            deleteButton = findViewById(R.id.img_delete);
            backButton.setOnClickListener(view -> onBackClick(view));
            deleteButton.setOnClickListener(view -> onDeleteClick(view));
        }
    }

    @Override
    protected void onDestroy()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onResume()
    {
        super.onResume();
        // Removes leftover temporary images from the pictures folder
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    File[] listFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES).listFiles();
                    // listFiles returns null when the folder is missing or unreadable, and the
                    // task then ends at once.
                    if (listFiles == null) {
                        return null;
                    }
                    for (File file : listFiles) {
                        // Matches "temp" anywhere in the file name, not only as a prefix. This
                        // runs on a background thread at every resume, and any exception is
                        // swallowed.
                        if (file.exists() && file.getName().contains("temp")) {
                            try {
                                file.delete();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return null;
                } catch (Exception ignored) {
                }
                return null;
            }
        }.execute();
    }

}
