/*
 * Tests the share-or-delete screen and the My Work gallery against a fake media provider. Media
 * stores each inserted _data path as a row whose id is its list index, and answers queries by that
 * path. When called, it records the content URIs it was asked to delete and hands back a
 * PendingIntent under "result". approve then plays the user's consent: it deletes those files and
 * sends result 102 back to the activity. setUp registers Media and creates the app's picture
 * folder, saved writes small JPEGs with chosen modification times, and share, myWork, row and box
 * build screens and reach into them.
 */
package best.entphoto.jewelleryphotoditor;

import static best.entphoto.jewelleryphotoditor.EditorSaveTest.click;
import static best.entphoto.jewelleryphotoditor.EditorSaveTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareAndMyWorkTest {
    /** Stands in for the system's media provider: rows by _data, and the delete request. */
    public static class Media extends ContentProvider {
        /**
         * Row ids are list indexes: insert returns rows.size() - 1 and query reports indexOf, so
         * the first inserted path gets id 0. A duplicate path resolves to its first index.
         */
        final List<String> rows = new ArrayList<>();
        /**
         * Holds the URIs named in a delete request's clip data, in clip order. It stays empty when
         * no request is made.
         */
        final List<Uri> asked = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The selection string is ignored and only args[0] is used, as the file path, so args must
         * hold at least one value. A cursor with no rows means the path is unknown.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (rows.contains(args[0])) c.addRow(new Object[]{rows.indexOf(args[0])});
            return c;
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            rows.add(v.getAsString("_data"));
            return ContentUris.withAppendedId(u, rows.size() - 1);
        }
        /**
         * The method name is not checked, so every call is treated as a delete request. extras
         * must carry a ClipData under "clip_data".
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            ClipData clip = extras.getParcelable("clip_data");
            for (int i = 0; i < clip.getItemCount(); i++) asked.add(clip.getItemAt(i).getUri());
            Bundle b = new Bundle();
            // The PendingIntent wraps an Intent whose action is the method name. Recent Android
            // versions require a mutability flag when creating a PendingIntent, hence
            // FLAG_IMMUTABLE.
            b.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        /** The user approves the system's delete request: the files go, request 102 gets OK. */
        void approve(Activity a) {
            // Confirms the activity actually launched the request with code 102 before consent is
            // faked.
            assertEquals(102, shadowOf(a).getLastIntentSenderRequest().requestCode);
            // Maps each asked URI back to its file through the id at its end; for example, id 0
            // maps to rows.get(0). The files are deleted as the system would delete them on
            // approval.
            for (Uri u : asked) new File(rows.get((int) ContentUris.parseId(u))).delete();
            shadowOf(a).callOnActivityResult(102, Activity.RESULT_OK, null);
        }
    }

    Media media;
    File dir;

    @Before
    public void setUp() {
        // A fresh provider is registered for each test, so rows and asked start empty.
        media = Robolectric.setupContentProvider(Media.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Jewellery Photo Editor");
        // The folder must exist before saved can write into it.
        dir.mkdirs();
    }

    File saved(String name, long modified) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The chosen modification time lets a test fix the gallery's order regardless of the order
        // the files were written.
        f.setLastModified(modified);
        return f;
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    Activity share(File f) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Best_Photo_ShareDeleteImageActivity.class);
        return Robolectric.buildActivity(Best_Photo_ShareDeleteImageActivity.class, i.putExtra("ImagePath", f.getAbsolutePath())).setup().get();
    }

    @Test
    public void shareStartsChooserAndBackReturnsToMyWork() throws Exception {
        File f = saved("a.jpg", 1000);
        Activity a = share(f);
        click(a, R.id.btnShare);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The send intent must come wrapped in a chooser, carrying a file URI as its stream and
        // text that names the app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Jewellery Photo Editor"));

        click(a, R.id.btnBack);
        // One second of looper time lets a delayed move to My Work run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Best_Photo_AppMy_WorkActivity.class.getName(), next(a));
        assertTrue(a.isFinishing() && f.exists());
    }

    @Test
    public void deleteAfterConfirmRemovesImageAndReturnsToMyWork() throws Exception {
        File f = saved("a.jpg", 1000);
        Activity a = share(f);
        click(a, R.id.img_delete);
        yes("Are you sure you want delete this image?");
        // approve works only after the confirm, because it checks that the confirm launched
        // request 102.
        media.approve(a);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(f.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Best_Photo_AppMy_WorkActivity.class.getName(), next(a));
    }

    @Test
    public void deleteOfAnImageAlreadyGoneReturnsToMyWork() throws Exception {
        File f = saved("a.jpg", 1000);
        Activity a = share(f);
        click(a, R.id.img_delete);
        // Deleting the file between the tap and the confirm covers an image that is already gone.
        // No delete request is made, so asked stays empty, yet the screen still shows "Deleted"
        // and returns to My Work.
        f.delete();
        yes("Are you sure you want delete this image?");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(media.asked.isEmpty());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Best_Photo_AppMy_WorkActivity.class.getName(), next(a));
    }

    Activity myWork() {
        Activity a = Robolectric.buildActivity(Best_Photo_AppMy_WorkActivity.class).setup().get();
        // The extra idle flushes work posted after setup, so the rows exist before row() reads
        // them.
        ShadowLooper.idleMainLooper();
        return a;
    }

    static View row(Activity a, int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // row works only for rows on screen.
        return ((RecyclerView) a.findViewById(R.id.lvImageList)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** A row's checkbox (the adapter gives it the row's position as its id). */
    static CheckBox box(Activity a, int i) {
        return (CheckBox) ((ViewGroup) row(a, i).findViewById(R.id.chklinparent)).getChildAt(0);
    }

    @Test
    public void myWorkListsNewestFirstAndTapOpensShare() throws Exception {
        // The files are written out of order. Their times of 2000000, 3000000 and 1000000 ms put
        // newest first as b.jpg, a.jpg, c.jpg.
        File mid = saved("a.jpg", 2000000), newest = saved("b.jpg", 3000000), old = saved("c.jpg", 1000000);
        Activity a = myWork();
        assertEquals(View.GONE, a.findViewById(R.id.txnoimg).getVisibility());
        File[] order = {newest, mid, old};
        for (int n = 0; n < 3; n++) {
            row(a, n).performClick();
            // 100 ms covers the tap delay before the share screen starts.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Best_Photo_ShareDeleteImageActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(order[n].getAbsolutePath(), i.getStringExtra("ImagePath"));
        }
    }

    @Test
    public void selectAllDeletesSelectedAfterConfirm() throws Exception {
        File one = saved("a.jpg", 1000000), two = saved("b.jpg", 2000000);
        Activity a = myWork();
        // Select mode is what makes the row checkboxes visible.
        click(a, R.id.selectsavedimg);
        assertEquals(View.VISIBLE, box(a, 0).getVisibility());
        click(a, R.id.deleteselectimg);
        // Deleting with nothing selected only shows a toast.
        assertEquals("Image is not selected", ShadowToast.getTextOfLatestToast());

        click(a, R.id.selectallimg);
        // Idles so the rows are rebound with their new checked states.
        ShadowLooper.idleMainLooper();
        assertTrue(box(a, 0).isChecked() && box(a, 1).isChecked());
        click(a, R.id.deleteselectimg);
        yes("Do you want to delete selected images?");
        media.approve(a);
        // After approval, both files are gone.
        assertFalse(one.exists() || two.exists());
        assertEquals(Best_Photo_AppMy_WorkActivity.class.getName(), next(a));
    }

    @Test
    public void emptyMyWorkShowsNoImageText() {
        Activity a = myWork();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txnoimg).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lvImageList).getVisibility());
    }
}
