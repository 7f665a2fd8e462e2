/*
 * Tests the sticker picker. With no jeweldata/stickers folder in the app's files directory, the
 * grid is empty. With two PNGs, the grid lists both sorted by name, the title reads "Select
 * Sticker" and an AdView sits in the banner container. A tap finishes the screen with RESULT_OK
 * and leaves the picked bitmap in the static selectedSticker field, the same field EditorSaveTest
 * sets before handing an OK result to the editor.
 */
package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StickerGridActivityTest {

    /**
     * Writes a blank square PNG with the given side length; the different sizes let the picked
     * sticker be told apart by its width.
     */
    private static void png(File dir, String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void noStickerFolderLeavesTheGridEmpty() {
        Best_Photo_StickerGridActivity a = Robolectric.buildActivity(Best_Photo_StickerGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Best_Photo_StickerGridActivity.class)).setup().get();
        // This test creates no sticker folder, so there is nothing to list.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.stckRecyclerView1)).getAdapter().getItemCount());
    }

    @Test
    public void listsTheStickerFilesAndHandsThePickedOneBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "jeweldata/stickers");
        dir.mkdirs();
        // The files are written in reverse name order, so the sort, not the write order, decides
        // their positions.
        png(dir, "2.png", 20);
        png(dir, "1.png", 10);

        // Opened as the editor's add-sticker button does: no extras.
        Best_Photo_StickerGridActivity a = Robolectric.buildActivity(Best_Photo_StickerGridActivity.class,
                new Intent(app, Best_Photo_StickerGridActivity.class)).setup().get();
        // One second lets the list load and lay out before the adapter is counted and a row is
        // tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Select Sticker", ((TextView) a.findViewById(R.id.textViewTitle)).getText().toString());
        RecyclerView grid = a.findViewById(R.id.stckRecyclerView1);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The banner the screen loads sits in its container below the grid.
        View banner = ((ViewGroup) a.findViewById(R.id.ad_view_container)).getChildAt(0);
        assertTrue(banner instanceof AdView);

        // Sorted by name, so position 1 is 2.png, the 20 px one.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A width of 20 confirms that position 1 held 2.png.
        assertEquals(20, Best_Photo_StickerGridActivity.selectedSticker.getWidth());
    }
}
