/*
 * Drives the photo editor screen on a simulated Android host. openEditor registers a fake media
 * provider and plants a photo in the start screen's shared field before building the editor. The
 * tests then tap buttons through click and answer dialogs through yes, checking toasts, started
 * activities and whether the editor finishes. The save test needs an edit first, so it opens the
 * sticker grid, sets the picked sticker field and delivers an OK result before tapping OK again.
 * The trim test calls the static border cropper directly, with no activity.
 */
package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {
    Best_Photo_Image_EditorActivity editor;
    ShareAndMyWorkTest.Media media;

    /**
     * Each test must call this before any tap. It registers the fake provider under the "media"
     * authority so a save's insert lands in media.rows. It also sets sharedBitmap before the
     * activity is built, so the photo is already in place when setup runs.
     */
    void openEditor() {
        media = Robolectric.setupContentProvider(ShareAndMyWorkTest.Media.class, "media");
        // The start screen hands the cropped photo over in sharedBitmap.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Best_Photo_AppStartActivity.sharedBitmap = photo;
        editor = Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Best_Photo_Image_EditorActivity.class)).setup().get();
    }

    /** Taps a button and waits out the app's 100 ms tap delay. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Checks the latest dialog's question and answers Yes. */
    static void yes(String message) {
        // Only the most recent dialog is read, so the dialog to answer must be the last one shown.
        // android.R.id.button1 is an alert dialog's positive button.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.findViewById(android.R.id.button1).performClick();
        // Flushes the tasks queued by the Yes click so their effects are visible to the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void okSavesJpegOnlyAfterAnEditAndOpensShare() {
        openEditor();
        // With no edit made, OK only shows a toast and starts nothing.
        click(editor, R.id.btnOk);
        assertEquals("Edit image to save", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Edit: a sticker picked in the sticker grid.
        click(editor, R.id.btnaddsticker);
        // Advances the main looper a full second so any delayed start of the grid has run before
        // the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent grid = shadowOf(editor).getNextStartedActivity();
        // The result carries no data. The picked sticker travels through the static
        // selectedSticker field, so it must be set before receiveResult delivers the OK.
        Best_Photo_StickerGridActivity.selectedSticker = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        shadowOf(editor).receiveResult(grid, Activity.RESULT_OK, null);

        // Host: the save task's background part runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(editor, R.id.btnOk);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Best_Photo_ShareDeleteImageActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        // The saved file must sit in the app's folder under Pictures on external storage, the same
        // folder ShareAndMyWorkTest creates.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Jewellery Photo Editor"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        // Exactly one media row, holding the file's path, shows the save registered the file once.
        assertEquals(List.of(saved.getPath()), media.rows);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingWithoutSaving() {
        openEditor();
        click(editor, R.id.imageViewBack);
        yes("Do you want to go back without saving this image?");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void trimKeepsContentTouchingTheLeftEdge() {
        // Worked case: on a 100 x 80 white bitmap, black at (0,10) and blue at (29,49) bound the
        // non-white area to columns 0..29 and rows 10..49. The result is therefore 30 x 40, with
        // black at its top left and blue at (29,39). The border here is opaque white, and the test
        // still expects it trimmed.
        Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 10, Color.BLACK);
        b.setPixel(29, 49, Color.BLUE);
        Bitmap out = Best_Photo_Image_EditorActivity.cropTransparentBorders(b);
        assertEquals(30, out.getWidth());
        assertEquals(40, out.getHeight());
        assertEquals(Color.BLACK, out.getPixel(0, 0));
        assertEquals(Color.BLUE, out.getPixel(29, 39));
        // An all-white picture throws, which SaveImageTask takes as a failed save.
        b.eraseColor(Color.WHITE);
        assertThrows(RuntimeException.class, () -> Best_Photo_Image_EditorActivity.cropTransparentBorders(b));
    }
}
