/*
 * Robolectric tests of the start screen's paths: a gallery pick or camera shot goes through the
 * crop screen into the editor, the editor's own gallery button replaces its photo, and the jewel
 * data is copied on start. photo writes a blank 400×300 JPEG to stand for the picked or captured
 * image. cropAndReturn takes the next started activity, checks that it is the crop screen with a
 * 3:4 aspect, runs it, taps done and feeds its result back to the caller. A 3:4 crop at the full
 * 300 height is 225 wide, so the 225×300 checks follow from the 400×300 source.
 */
package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.croplib.Best_Photo_CropPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    static Best_Photo_AppStartActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds the activity through create, start and resume with a plain launch Intent.
        return Robolectric.buildActivity(Best_Photo_AppStartActivity.class, new Intent(app, Best_Photo_AppStartActivity.class)).setup().get();
    }

    static void photo(File file) throws Exception {
        // Creates the parent folder, which the camera test's Pictures folder may not have yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    // Runs the crop screen the start screen or the editor asked for, taps done and hands its result back.
    static Intent cropAndReturn(Activity a) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next launch
        // in order; here it must be the crop request.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(Best_Photo_CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(4, crop.getIntExtra("aspectY", 0));
        Activity c = Robolectric.buildActivity(Best_Photo_CropPhotoActivity.class, crop).setup().get();
        c.findViewById(R.id.btnCropDone).performClick();
        // Robolectric matches the result to its request by this Intent, so it must be the exact
        // one the activity started.
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Returned so callers can check the extras that mark which path requested the crop.
        return crop;
    }

    @Test
    public void galleryPhotoGoesThroughTheCropScreenIntoTheEditor() throws Exception {
        Best_Photo_AppStartActivity a = start();
        a.findViewById(R.id.btnStartGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(a.getCacheDir(), "picked.jpg");
        photo(picked);
        // A file Uri stands for the gallery's answer; the activity must decode it and then ask for
        // a crop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The isFromMain2 extra marks a crop requested from a gallery pick.
        assertTrue(cropAndReturn(a).getBooleanExtra("isFromMain2", false));

        // The crop result makes the start screen launch the editor, which is built here from that
        // same Intent.
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(Best_Photo_Image_EditorActivity.class.getName(), editor.getComponent().getClassName());
        Activity e = Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class, editor).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap();
        assertEquals(225, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void editorGalleryReplacesThePhotoThroughTheCropScreen() throws Exception {
        // The editor is built with no Intent from the start screen, so a bitmap is put in the
        // shared field first.
        Best_Photo_AppStartActivity.sharedBitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        Activity e = Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class).setup().get();
        e.findViewById(R.id.btnGallery).performClick();
        // The first tap opens a chooser dialog, and its own gallery button starts the pick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(e.getCacheDir(), "replacement.jpg");
        photo(picked);
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropAndReturn(e).getBooleanExtra("isFromMain2", false));
        // The cropped 225×300 replacement is now shown instead of the 60×80 starting bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap();
        assertEquals(225, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void cameraPhotoReachesTheCropScreenFromItsTempFile() throws Exception {
        // The host's part: on a device Pictures lies in the external storage that the
        // FileProvider's external-path names; Robolectric keeps them apart, and FileProvider
        // caches its roots across tests.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_CACHE_DIR", pictures.getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Best_Photo_AppStartActivity a = start();
        a.findViewById(R.id.btnStartCamera).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The camera Intent carries the file's content Uri under "output", served by the app's
        // provider authority.
        Uri output = capture.getParcelableExtra("output");
        assertEquals(a.getPackageName() + ".provider", output.getAuthority());
        // The camera writes its photo into the temp file behind that Uri.
        File temp = new File(pictures, output.getLastPathSegment());
        // The temp file must already exist, named temp plus digits, before the camera writes into
        // it.
        assertTrue(temp.getName().matches("temp\\d+\\.jpg") && temp.exists());
        photo(temp);
        // No data Intent: the camera's photo is only in the temp file, so the activity must read
        // it from there.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = cropAndReturn(a);
        assertTrue(crop.getBooleanExtra("isFromMain", false));
        assertEquals(temp.getAbsolutePath(), crop.getStringExtra("image-path"));
        // The crop result leaves the 3:4 crop of the 300-high photo in the shared bitmap.
        assertEquals(300, Best_Photo_AppStartActivity.sharedBitmap.getHeight());
    }

    @Test
    public void copiesJewelDataOpensMyWorkAndBackSetsShouldExit() {
        Best_Photo_AppStartActivity a = start();
        for (String dir : new String[]{"Bindi", "Necklace", "Earring", "Piercing", "Crown"}) {
            // Every crown category folder must be non-empty once start has run.
            assertTrue(dir, new File(a.getFilesDir(), "jeweldata/best_photo_crowns/" + dir).list().length > 0);
        }
        assertTrue(new File(a.getFilesDir(), "jeweldata/stickers").list().length > 0);

        a.findViewById(R.id.btnStartMyWork).performClick();
        assertEquals(Best_Photo_AppMy_WorkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The flag is static and outlives a test, so it is cleared before back is checked.
        Best_Photo_AppStartActivity.shouldExit = false;
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(Best_Photo_AppStartActivity.shouldExit);
    }
}
