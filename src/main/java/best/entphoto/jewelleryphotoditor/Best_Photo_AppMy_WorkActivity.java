/*
 * Shows the images saved in the app's own folder under Pictures as a two-column grid, newest
 * first, with a banner ad below. The user can open one image or select several and delete them.
 * onCreate loads the paths once, adds one false per path to selectedStates, and hands the same
 * list to ImageAdapter, which reads selectionMode and selectedStates on each bind. confirmDelete
 * gathers the checked paths and, after a dialog, deleteSelected removes them, either directly or
 * through a system delete request whose answer returns to onActivityResult. After a delete the
 * activity restarts itself to reload the grid.
 */
package best.entphoto.jewelleryphotoditor;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class Best_Photo_AppMy_WorkActivity extends AppCompatActivity {
    /**
     * One flag per entry of imagePaths, by index. Every reset rebuilds it at the same size, so
     * index lookups in the adapter stay in range.
     */
    ArrayList<Boolean> selectedStates = new ArrayList();
    boolean selectionMode = false;
    /**
     * Becomes the same list object as imagePathList once onCreate assigns the result of
     * loadImagePaths.
     */
    ArrayList<String> imagePaths;

    SharedPreferences prefs;
    RecyclerView recyclerView;
    /**
     * loadImagePaths appends to this list rather than replacing it.
     */
    ArrayList<String> imagePathList = new ArrayList<>();
    File[] files;

    ImageView backButton, deleteButton, selectSavedButton, selectAllButton;
    ImageAdapter adapter;
    TextView noImageText;
    private FrameLayout adContainer;
    private AdView adView;

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units for the adaptive
        // banner; e.g. 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public void onBackPressed() {

        // A visible delete button marks selection mode. In that mode back leaves the mode with
        // every flag cleared; otherwise it finishes the activity.
        if (deleteButton.getVisibility() == View.VISIBLE) {
            if (imagePaths.size() > 0) {
                selectedStates.clear();
                selectedStates = new ArrayList<Boolean>();
                for (int i = 0; i < imagePaths.size(); i++) {
                    selectedStates.add(false);
                }
            }


            selectionMode = false;
            // Rebinds every row so the checkboxes hide and show unchecked.
            adapter.notifyDataSetChanged();
            selectSavedButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);


        } else {
            finish();
        }
    }

    private void enterSelectionMode() {
        selectionMode = true;
        // A full rebind makes each row's checkbox visible; existing selections are kept.
        adapter.notifyDataSetChanged();
        selectSavedButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
    }

    private void selectAll() {
        // With no images nothing happens, since onCreate set no adapter.
        if (imagePaths.size() > 0) {

            selectedStates.clear();
            selectedStates = new ArrayList<Boolean>();
            for (int i = 0; i < imagePaths.size(); i++) {
                selectedStates.add(true);
            }
            selectionMode = true;
            adapter.notifyDataSetChanged();
            selectSavedButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDeleteClick(View view) {
        // Each header click runs its action 100 ms later through a Handler posting to the main
        // thread.
        new Handler().postDelayed(this::confirmDelete, 100L);
    }

    private void onSelectSavedClick(View view) {
        new Handler().postDelayed(this::enterSelectionMode, 100L);
    }

    private void onSelectAllClick(View view) {
        new Handler().postDelayed(this::selectAll, 100L);
    }

    private void onBackClick(View view) {
        new Handler().postDelayed(this::onBackPressed, 100L);
    }

    /**
     * Binds paths to grid rows; the visibility and checked state of each row's checkbox come from
     * the activity's selectionMode and selectedStates at bind time.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        ArrayList<String> paths;


        @Override
        public void onBindViewHolder(ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {


            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The view ids carry the row position, so onCheckboxClick can find its flag in
            // selectedStates.
            holder.checkBox.setId(position);
            holder.thumbnail.setId(position);

            // A tap on the checkbox area is forwarded as a click on the checkbox itself, so both
            // toggle the same flag.
            holder.checkParent.setOnClickListener(view -> holder.checkBox.performClick());
            holder.checkBox.setOnClickListener(this::onCheckboxClick);
            holder.rowParent.setOnClickListener(view -> onImageClick(position, view));

            try {
                // An exception while starting the Glide load is printed, and the row stays without
                // a thumbnail instead of stopping the bind.
                Glide.with(Best_Photo_AppMy_WorkActivity.this).load(paths.get(position)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setChecked does not fire the OnClickListener attached above, so binding never
            // toggles a flag.
            holder.checkBox.setChecked(selectedStates.get(position));
            holder.position = position;


        }

        private void onCheckboxClick(View view) {
            final int id = view.getId();
            // Flips the flag for this checkbox; the checkbox draws its own new state, so no rebind
            // is needed here.
            if (selectedStates.get(id)) {
                selectedStates.set(id, false);

            } else {
                selectedStates.set(id, true);
            }
        }

        public ImageAdapter(Context context, ArrayList<String> paths) {
            this.paths = paths;

        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        private void onImageClick(int position, View view) {
            new Handler().postDelayed(() -> onItemClick(position), 100L);

        }

        private void onItemClick(int position) {
            // Outside selection mode a tap opens Best_Photo_ShareDeleteImageActivity with the
            // image path and closes this grid; inside it, the tap toggles the row's flag.
            if (!selectionMode) {
                Intent intent = new Intent(getApplicationContext(), Best_Photo_ShareDeleteImageActivity.class);
                // imagePathList is the same list the adapter shows, so the position maps to the
                // tapped image.
                intent.putExtra("ImagePath", imagePathList.get(position));
                intent.putExtra("from", "adpt");
                startActivity(intent);
                finish();

            } else {
                if (selectedStates.get(position)) {
                    selectedStates.set(position, false);

                } else {
                    selectedStates.set(position, true);
                }
                // Rebinds so the checkbox shows the toggled flag.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.best_photo_row_image, parent, false);


            return new ImageViewHolder(view);


        }


        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            CheckBox checkBox;
            LinearLayout checkParent;
            RelativeLayout rowParent;

            int position;

            public ImageViewHolder(View itemView) {
                super(itemView);


                thumbnail = itemView.findViewById(R.id.savedimg);
                checkParent = itemView.findViewById(R.id.chklinparent);
                checkBox = itemView.findViewById(R.id.chkview);


                rowParent = itemView.findViewById(R.id.relparent);

            }

        }
    }

    private void loadBannerAd() {

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();


        AdSize adSize = getAdSize();
        // The size is set on the view before loadAd is called.
        adView.setAdSize(adSize);


        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_my_work);

        // The initialization result is ignored, and the banner request follows right after.
        MobileAds.initialize(this, initializationStatus -> {
        });
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(Best_Photo_AppMy_WorkActivity.this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);


        loadBannerAd();

        prefs = getSharedPreferences("rateusprf", MODE_PRIVATE);

        recyclerView = findViewById(R.id.lvImageList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        backButton = findViewById(R.id.imageViewBack);
        deleteButton = findViewById(R.id.deleteselectimg);
        noImageText = findViewById(R.id.txnoimg);
        selectSavedButton = findViewById(R.id.selectsavedimg);
        selectAllButton = findViewById(R.id.selectallimg);
        imagePaths = new ArrayList<>();


        imagePaths = loadImagePaths();
        // An empty folder shows only the no-image text, hides all selection buttons and leaves
        // adapter unset.
        if (imagePaths.size() > 0) {
            for (int i = 0; i < imagePaths.size(); i++) {
                // One false per image, matching imagePaths index for index.
                selectedStates.add(false);
            }
            adapter = new ImageAdapter(this, imagePaths);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            selectSavedButton.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            selectSavedButton.setVisibility(View.GONE);

            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            noImageText.setVisibility(View.VISIBLE);
        }


        deleteButton.setOnClickListener(this::onDeleteClick);
        selectSavedButton.setOnClickListener(this::onSelectSavedClick);

        selectAllButton.setOnClickListener(this::onSelectAllClick);

        backButton.setOnClickListener(this::onBackClick);

    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    public ArrayList<String> loadImagePaths() {


        // The folder is Pictures/<app name> on the primary external storage. It is created when
        // absent, so a first run finds it empty.
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetPath = externalStoragePath + "/" + Environment.DIRECTORY_PICTURES;

        File targetDirectory = new File(targetPath + "/" + getResources().getString(R.string.app_name));
        if (!targetDirectory.exists())
            targetDirectory.mkdirs();

        if (targetDirectory.isDirectory()) {
            // listFiles returns null when the folder cannot be listed, in which case no paths are
            // added.
            files = targetDirectory.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    imagePathList.add(files[i].getAbsolutePath());
                }
            }

        }
        if (imagePathList.size() > 0) {
            // Sorts newest first by modification time: a file stamped 2000 ms comes before one
            // stamped 1000 ms. Equal times return 0, and since Collections.sort is stable their
            // listed order holds.
            Collections.sort(imagePathList, (s1, s2) -> {
                File f1 = new File(s1);// The first file to compare
                File f2 = new File(s2);// The second file to compare
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return 1; // Older
                } else {
                    return 0; // Same
                }
            });
        }

        return imagePathList;

    }


    /**
     * On API 30 and up, files are not deleted directly. Each path is mapped to its MediaStore URI
     * and the system asks the user to confirm, with the outcome arriving in onActivityResult.
     * Below that, the files are deleted in place. A path with neither a file nor a MediaStore row
     * is already gone and is left out of the request.
     */
    private void deleteSelected(ArrayList selectList, DialogInterface dialog, int which) {
        // SDK_INT above 29 means API 30 and up, the branch that goes through
        // MediaStore.createDeleteRequest.
        if (Build.VERSION.SDK_INT > 29) {
            List<Uri> selectUriList = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                // Each path becomes a MediaStore URI through getMediaUri, which may insert a row
                // for a file the store lacks.
                Uri uri = getMediaUri(Best_Photo_AppMy_WorkActivity.this, new File(selectList.get(i).toString()));
                if (uri != null) {
                    selectUriList.add(uri);
                }
            }
            requestMediaDelete(selectUriList);
        } else {
            for (int i = 0; i < selectList.size(); i++) {
                File file = new File(selectList.get(i).toString());
                if (file.exists()) {
                    // The media scanner is then told about the path so the store catches up with
                    // the removed file.
                    file.delete();
                    MediaScannerConnection.scanFile(Best_Photo_AppMy_WorkActivity.this, new String[]{file.getAbsolutePath()}, null, (s, uri) -> {
                    });
                }
            }
            Toast.makeText(Best_Photo_AppMy_WorkActivity.this, "Photos are deleted", Toast.LENGTH_SHORT).show();

            // Finishing and restarting with the same intent, with transitions turned off, reloads
            // the grid from disk.
            Best_Photo_AppMy_WorkActivity.this.finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    private void confirmDelete() {

        ArrayList selectedImages = new ArrayList<>();
        boolean flag = false;

        // Walks selectedStates in index order, so selected paths keep grid order; flag records
        // whether any entry was checked.
        for (int i = 0; i < selectedStates.size(); i++) {
            if (selectedStates.get(i)) {
                selectedImages.add(imagePaths.get(i));
                flag = true;
            }
        }
        if (flag) {


            AlertDialog.Builder builder = new AlertDialog.Builder(Best_Photo_AppMy_WorkActivity.this);

            builder.setMessage("Do you want to delete selected images?");
            builder.setCancelable(false);
            // Deletion happens only on Yes. The dialog is not cancelable, so back and outside taps
            // do not close it, and No just dismisses it.
            builder.setPositiveButton("Yes", (dialog, which) -> deleteSelected(selectedImages, dialog, which));
            builder.setNegativeButton("No", null);


            builder.create().show();
        } else {
            Toast.makeText(Best_Photo_AppMy_WorkActivity.this, "Image is not selected", Toast.LENGTH_SHORT).show();

        }


    }


    private void requestMediaDelete(List<Uri> uriList) {
        // An empty list sends no request, so no result with code 102 arrives and the grid stays as
        // it was.
        if (Build.VERSION.SDK_INT >= 30 && !uriList.isEmpty()) {
            PendingIntent deleteRequest = MediaStore.createDeleteRequest(Best_Photo_AppMy_WorkActivity.this.getContentResolver(), uriList);
            try {
                // Request code 102 is the value onActivityResult checks to recognise the answer to
                // this request; a send failure is swallowed.
                startIntentSenderForResult(deleteRequest.getIntentSender(), 102, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException unused) {
            }
        }
    }

    public Uri getMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        // Looks the file up by its absolute path in the _data column of external images, reading
        // only the _ID.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{absolutePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            // Appends the row id to the images collection URI; e.g. id 42 gives that URI followed
            // by /42.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no matching row, an existing file gets a new row holding only its path, and that
        // row's URI is returned. A missing file yields null, which the caller skips.
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the user approved the delete request.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // The same reload by restart as the direct-delete branch.
            Toast.makeText(Best_Photo_AppMy_WorkActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
            Best_Photo_AppMy_WorkActivity.this.finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }
}
