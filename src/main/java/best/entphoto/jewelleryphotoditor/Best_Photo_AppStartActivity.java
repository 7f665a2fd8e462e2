package best.entphoto.jewelleryphotoditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.croplib.Best_Photo_CropPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen: a photo from the gallery or the camera goes through the 3:4 crop screen into the
 * editor; My Work lists the saved pictures.
 */
public class Best_Photo_AppStartActivity extends AppCompatActivity {
    // Set when back leaves the app from here, so the next splash opens this screen at once.
    public static boolean shouldExit = false;
    // The cropped photo the editor shows when it is created.
    public static Bitmap sharedBitmap;
    // Names the camera's temp file, as in the editor; onActivityResult rebuilds the path from it.
    String tempTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_start);
        copyJewelData();
        // Writing the saved picture into the shared Pictures folder needs the storage permission
        // up to API 29; from API 30 the app writes its own images there without it.
        if (Build.VERSION.SDK_INT < 30 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
        findViewById(R.id.btnStartGallery).setOnClickListener(v -> pickFromGallery());
        findViewById(R.id.btnStartCamera).setOnClickListener(v -> captureFromCamera());
        findViewById(R.id.btnStartMyWork).setOnClickListener(v -> startActivity(new Intent(this, Best_Photo_AppMy_WorkActivity.class)));
    }

    // The editor's categories and the sticker grid read files/jeweldata, copied from the assets.
    private void copyJewelData() {
        File dataDir = new File(getFilesDir(), "jeweldata");
        if (dataDir.exists()) {
            return;
        }
        try {
            copyAsset("jeweldata", dataDir);
        } catch (IOException e) {
            Log.e("err", e.getMessage() + "-");
        }
    }

    // An asset path that lists nothing is a file. Folders are made per file, so a listing that
    // names nested files (as on the JVM host) copies the same tree.
    private void copyAsset(String path, File target) throws IOException {
        String[] names = getAssets().list(path);
        if (names == null || names.length == 0) {
            target.getParentFile().mkdirs();
            InputStream in = getAssets().open(path);
            FileOutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return;
        }
        for (String name : names) {
            copyAsset(path + "/" + name, new File(target, name));
        }
    }

    // Request code 2, as in the editor's chooser.
    private void pickFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    // Request code 1, as in the editor's chooser: the camera writes into Pictures/temp<millis>.jpg
    // through the FileProvider.
    private void captureFromCamera() {
        this.tempTimestamp = String.valueOf(System.currentTimeMillis());
        File filenew = tempFile();
        try {
            filenew.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent imageCaptureInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", filenew);
        imageCaptureInt.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        imageCaptureInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(imageCaptureInt, 1);
    }

    private File tempFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + this.tempTimestamp + ".jpg");
    }

    // Both sources go to the crop screen with the editor's extras and come back under 505. The
    // gallery's photo is cropped into a temp file of its own.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 505) {
            sharedBitmap = BitmapFactory.decodeFile(data.getStringExtra("image-path"));
            startActivity(new Intent(this, Best_Photo_Image_EditorActivity.class));
            return;
        }
        Intent cropApi = new Intent(this, Best_Photo_CropPhotoActivity.class);
        cropApi.putExtra("aspectX", 3);
        cropApi.putExtra("aspectY", 4);
        if (requestCode == 1) {
            ImageState.imageUri = null;
            cropApi.putExtra("isFromMain", true);
        } else if (requestCode == 2) {
            this.tempTimestamp = String.valueOf(System.currentTimeMillis());
            ImageState.outputUri = data.getData();
            ImageState.imageUri = data.getData();
            cropApi.putExtra("isFromMain2", true);
        } else {
            return;
        }
        cropApi.putExtra("image-path", tempFile().getAbsolutePath());
        startActivityForResult(cropApi, 505);
    }

    @Override
    public void onBackPressed() {
        shouldExit = true;
        finish();
    }
}
