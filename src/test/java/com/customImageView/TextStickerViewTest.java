/*
 * Drives the image editor under Robolectric to check text stickers: adding, selecting,
 * recolouring, changing the font, editing and deleting. Before each test, the editor is built
 * around a blank 300x400 bitmap. addText then plays the Add Text round trip: it clicks the button,
 * takes the request that was started and feeds back a result bundle. touch and tap send events
 * through the window's decor view, so they reach whichever view the real hit testing picks. Each
 * sticker comes back 200 wide, which is why the taps at fixed offsets land on its centre or
 * corners.
 */
package com.customImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import best.entphoto.jewelleryphotoditor.Best_Photo_AddTextActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_AppStartActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_Image_EditorActivity;
import best.entphoto.jewelleryphotoditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextStickerViewTest {
    Best_Photo_Image_EditorActivity editor;
    ViewGroup frame;
    /**
     * Font names from the fonts array; the tests use entries 1 and 2, so the array must hold at
     * least three.
     */
    String[] fonts;

    /** Opened as the start screen does after the crop: the photo in sharedBitmap. */
    @Before
    public void openEditor() {
        // This is a static field, so it has to be set before the editor is built for setup to find
        // the photo.
        Best_Photo_AppStartActivity.sharedBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Best_Photo_Image_EditorActivity.class);
        editor = Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class, intent).setup().get();
        frame = editor.findViewById(R.id.flEditor);
        fonts = editor.getResources().getStringArray(R.array.fonts_array);
        idle();
    }

    static void idle() {
        // Advances the main looper two seconds and runs what falls due, so delayed posts fire as
        // well as immediate ones.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The add-text button, then the Add Text screen's answer to request 502. */
    TextStickerView addText(String text, int color, int colorPos, int y) {
        editor.findViewById(R.id.btnaddtext).performClick();
        idle();
        // Each call consumes the recorded start, so every addText needs its own button click to
        // have a request to answer.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Best_Photo_AddTextActivity.class.getName(), request.getComponent().getClassName());
        Bundle b = new Bundle();
        b.putString("text", text);
        b.putString("fontName", fonts[1]);
        b.putInt("tColor", color);
        b.putInt("tColorpos", colorPos);
        // Y sets the sticker's top and wi its width; the tests assert 120 and 200 back from these.
        b.putInt("Y", y);
        b.putInt("wi", 200);
        b.putInt("he", 100);
        // The result is matched to the started intent, so the editor's result handler sees its own
        // request code.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(b));
        idle();
        // Assumes the new sticker is added as the last child of the frame.
        return (TextStickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** A touch at (x, y) of the view, dispatched through the activity's window. */
    void touch(int action, View v, float x, float y) {
        int[] loc = new int[2];
        // The event is dispatched at the decor view, so view-local offsets must be shifted into
        // window coordinates.
        v.getLocationInWindow(loc);
        long t = SystemClock.uptimeMillis();
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, loc[0] + x, loc[1] + y, 0));
    }

    /** A finger put down and lifted at (x, y) of the view. */
    void tap(View v, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, v, x, y);
        touch(MotionEvent.ACTION_UP, v, x, y);
        idle();
    }

    static TextView text(TextStickerView v) {
        return v.findViewById(R.id.textsticker_text);
    }

    int stickerCount() {
        int n = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Only TextStickerView children count; the frame holds other children as well.
            n += frame.getChildAt(i) instanceof TextStickerView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void returnedTextAppearsOnThePhoto() {
        TextStickerView v = addText("Gold", Color.parseColor("#FFEB3B"), 3, 120);
        assertEquals(1, stickerCount());
        assertEquals("Gold", text(v).getText().toString());
        assertEquals(Color.parseColor("#FFEB3B"), text(v).getCurrentTextColor());
        assertEquals(fonts[1], v.getCurrentTextFont());
        assertEquals(120f, v.getY(), 0f);
        assertEquals(200, v.getWidth());
        // It arrives selected, its controls showing, and the colour bar on its palette entry.
        assertTrue(v.getBorderVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.textsticker_delete).getVisibility());
        // The colour bar shows the palette position that came in as tColorpos, here 3.
        assertEquals(3, ((Best_Photo_ColorSeek) editor.findViewById(R.id.textcolorseek)).getProgress());
    }

    @Test
    public void colourBarRecoloursOnlyTheSelectedText() {
        // A position of -1 sets a colour with no matching palette entry.
        TextStickerView first = addText("One", Color.RED, -1, 0);
        TextStickerView second = addText("Two", Color.BLUE, -1, 150);
        // (100, 50) is the middle of the 200x100 sticker, away from its corner controls.
        tap(first, 100, 50);
        assertTrue(first.getBorderVisibility());
        assertFalse(second.getBorderVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.textsticker_edit).getVisibility());

        // Dragged to its right end: the last palette entry.
        Best_Photo_ColorSeek bar = editor.findViewById(R.id.textcolorseek);
        float y = bar.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, bar, bar.getWidth() / 2f, y);
        // The move stops at width - 1 so the touch stays inside the bar.
        touch(MotionEvent.ACTION_MOVE, bar, bar.getWidth() - 1, y);
        touch(MotionEvent.ACTION_UP, bar, bar.getWidth() - 1, y);
        int last = Best_Photo_Image_EditorActivity.colorHexes.length - 1;
        assertEquals(last, bar.getProgress());
        assertEquals(Color.parseColor("#8D6E63"), text(first).getCurrentTextColor());
        assertEquals(last, first.getTextColorPos());
        assertEquals(Color.BLUE, text(second).getCurrentTextColor());
    }

    @Test
    public void fontTappedInTheListChangesTheSelectedText() {
        TextStickerView v = addText("Gold", Color.RED, -1, 0);
        tap(v, 100, 50);
        Typeface before = text(v).getTypeface();
        RecyclerView list = editor.findViewById(R.id.fontlistview);
        // Position 2 is the same entry as fonts[2]; this returns null unless the list has laid out
        // at least three rows.
        View item = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sellin);
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);
        assertEquals(fonts[2], v.getCurrentTextFont());
        assertNotSame(before, text(v).getTypeface());
    }

    @Test
    public void jewelPanelTakesTouchesAfterAText() throws Exception {
        File bindi = new File(editor.getFilesDir(), "jeweldata/best_photo_crowns/Bindi");
        bindi.mkdirs();
        // An empty file named 1.png is enough for the Bindi category to list one piece; the test
        // counts items and never decodes the image.
        new File(bindi, "1.png").createNewFile();
        // Touched, the text shows the text helper; the crown panel opens above it.
        tap(addText("Gold", Color.RED, -1, 0), 100, 50);
        View crown = editor.findViewById(R.id.btnCrown);
        tap(crown, crown.getWidth() / 2f, crown.getHeight() / 2f);
        // The first laid-out category row, which is Bindi, the only folder created.
        View bindiItem = ((RecyclerView) editor.findViewById(R.id.crowncatsrecylist)).getChildAt(0);
        tap(bindiItem, bindiItem.getWidth() / 2f, bindiItem.getHeight() / 2f);
        RecyclerView pieces = editor.findViewById(R.id.crownsrecylist);
        assertEquals(View.VISIBLE, pieces.getVisibility());
        assertEquals(1, pieces.getAdapter().getItemCount());
    }

    @Test
    public void editGoesThroughAddTextAndChangesTheTextInPlace() {
        TextStickerView v = addText("Gold", Color.RED, -1, 40);
        // (195, 5) is the top-right corner of the 200-wide sticker, and the test expects this tap
        // to start an edit.
        tap(v, 195, 5);
        assertTrue(Best_Photo_Image_EditorActivity.editingText);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("no", request.getStringExtra("isnew"));

        // The Add Text screen is built from the editor's own request, so it starts with the extras
        // the editor sent.
        Best_Photo_AddTextActivity screen = Robolectric.buildActivity(Best_Photo_AddTextActivity.class, request).setup().get();
        idle();
        EditText field = screen.findViewById(R.id.auto_fit_edit_text);
        assertEquals("Gold", field.getText().toString());
        field.setText("Silver");
        screen.findViewById(R.id.btn_ok).performClick();
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();

        assertEquals(1, stickerCount());
        // assertSame shows that the existing sticker was changed in place and not replaced by a
        // new one.
        assertSame(v, frame.getChildAt(frame.getChildCount() - 1));
        assertEquals("Silver", text(v).getText().toString());
        assertEquals(40f, v.getY(), 0f);
        assertEquals(200, v.getWidth());
        assertFalse(Best_Photo_Image_EditorActivity.editingText);
    }

    @Test
    public void deleteRemovesTheText() {
        TextStickerView v = addText("Gold", Color.RED, -1, 0);
        tap(v, 100, 50);
        View helper = editor.findViewById(R.id.texthelper);
        assertEquals(View.VISIBLE, helper.getVisibility());
        // (5, 5) is the top-left corner; this tap removes the sticker and hides the text helper.
        tap(v, 5, 5);
        assertEquals(0, stickerCount());
        assertEquals(View.GONE, helper.getVisibility());
    }
}
