/*
 * Robolectric tests that drive the add-text screen the way a user would: typing, tapping the tabs,
 * picking swatches, sliding the bars and answering dialogs. They then read the extras of the
 * result Intent it finishes with. Every helper idles the main looper after acting, so posted work
 * such as dialogs, toasts and list layout has run before the next check. slide returns the
 * progress the bar actually took, so the checks compare against that value rather than a fixed
 * number. The last two tests cover the reset and discard dialogs and reopening a result for
 * editing.
 */
package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddTextActivityTest {

    /** Opened as the editor's add-text button does: no extras. */
    private Best_Photo_AddTextActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Best_Photo_AddTextActivity.class);
        Best_Photo_AddTextActivity a = Robolectric.buildActivity(Best_Photo_AddTextActivity.class, intent).setup().get();
        // Runs what setup posted, so the lists are laid out before a test looks up their view
        // holders.
        idle();
        return a;
    }

    private static void idle() {
        // Advances the main looper clock by a second and runs everything due by then, including
        // work delayed up to that long.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps the swatch at position p of a horizontal list. */
    private static void pick(Activity a, int listId, int p) {
        RecyclerView list = a.findViewById(listId);
        // Position p must already be laid out; otherwise the holder is null and this throws.
        list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.grid_image).performClick();
        idle();
    }

    /** A finger put down and lifted at the given fraction of the bar. */
    private static int slide(Activity a, int id, float f) {
        SeekBar bar = a.findViewById(id);
        // Maps the fraction onto the track between the paddings; for example, a 200-wide bar with
        // 16 padding on each side gives 16 + 0.5 × 168 = 100 for f = 0.5.
        float x = bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one time and point: down and move place the thumb, and up ends
        // the drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        return bar.getProgress();
    }

    private static void confirm(Dialog d) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void typedTextComesBackWithItsLook() {
        Best_Photo_AddTextActivity a = open();
        EditText edit = a.findViewById(R.id.auto_fit_edit_text);
        // The padding spaces and the line break check the clean-up: the result expects "Gold
        // ring", trimmed, with the break turned into a space.
        edit.setText(" Gold\nring ");
        String[] fonts = a.getResources().getStringArray(R.array.fonts_array);

        tap(a, R.id.lay_txtfont);
        GridView grid = a.findViewById(R.id.font_gridview);
        // Position 2 is clicked here, so the result must carry fonts[2] as the font name.
        grid.performItemClick(grid.getChildAt(2), 2, 0);

        tap(a, R.id.lay_txtcolor);
        assertEquals(View.VISIBLE, a.findViewById(R.id.color_rel).getVisibility());
        pick(a, R.id.color_listview1, 3);
        assertEquals(Color.parseColor("#FFEB3B"), edit.getCurrentTextColor());
        // Picking gradient 5 comes after the solid colour, which is why the result holds grdpos 5
        // and tColorpos -1.
        pick(a, R.id.gradientcolor_listview, 5);
        int textAlpha = slide(a, R.id.seekBar1, 0.5f);
        // The text opacity bar is read as a percentage, so progress 50 gives alpha 0.5.
        assertEquals(textAlpha / 100f, edit.getAlpha(), 0.01f);

        tap(a, R.id.lay_txtshadow);
        pick(a, R.id.color_listview2, 2);
        int radius = slide(a, R.id.seekBar2, 0.5f);
        // Only a radius above 3 is required, not an exact value, since the bar's range sets where
        // half-way lands.
        assertTrue(radius > 3);
        assertEquals(Color.parseColor("#FF6F00"), edit.getShadowColor());
        assertEquals(radius, edit.getShadowRadius(), 0f);

        tap(a, R.id.lay_txtbg);
        pick(a, R.id.listview, 4);
        View preview = a.findViewById(R.id.lay_back_txt);
        assertEquals(View.VISIBLE, preview.getVisibility());
        int bgAlpha = slide(a, R.id.seekBar3, 0.5f);
        // The background opacity bar runs on a 0–255 scale, unlike the text bar's 0–100.
        assertEquals(bgAlpha / 255f, preview.getAlpha(), 0.01f);
        int corner = slide(a, R.id.bgcornorseekBar, 0.3f);

        tap(a, R.id.btn_ok);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bundle b = shadowOf(a).getResultIntent().getExtras();
        assertEquals("Gold ring", b.getString("text"));
        assertEquals(fonts[2], b.getString("fontName"));
        // The gradient clears the palette choice but the last solid colour stays.
        assertEquals(Color.parseColor("#FFEB3B"), b.getInt("tColor"));
        assertEquals(-1, b.getInt("tColorpos"));
        assertEquals(5, b.getInt("grdpos"));
        assertEquals(textAlpha, b.getInt("tAlpha"));
        assertEquals(Color.parseColor("#FF6F00"), b.getInt("shadowColor"));
        assertEquals(radius, b.getInt("shadowProg"));
        // Texture 4 comes back by name, and bgColor stays 0 because no solid colour was chosen.
        assertEquals("textbg4", b.getString("bgDrawable"));
        assertEquals(0, b.getInt("bgColor"));
        assertEquals(bgAlpha, b.getInt("bgAlpha"));
        assertEquals(corner, b.getInt("bkgcornorprog"));
        // Opened with no extras, so nothing of an earlier text is passed back.
        assertFalse(b.containsKey("oldtext"));
    }

    @Test
    public void customColourThenBackgroundReset() {
        Best_Photo_AddTextActivity a = open();
        ((EditText) a.findViewById(R.id.auto_fit_edit_text)).setText("Hi");
        tap(a, R.id.lay_txtbg);
        // A texture is set first so the check below can show that the dialog colour takes its
        // place.
        pick(a, R.id.listview, 2);

        tap(a, R.id.color_picker3);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View preview = a.findViewById(R.id.lay_back_txt);
        // The dialog opens on the current colour (none: black) and its colour replaces the texture.
        assertEquals(Color.BLACK, ((GradientDrawable) preview.getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, preview.getVisibility());

        tap(a, R.id.txt_bg_none);
        // The none button only asks; the preview stays until the dialog is confirmed.
        assertEquals(View.VISIBLE, preview.getVisibility());
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals("Background reset", ShadowToast.getTextOfLatestToast());

        tap(a, R.id.btn_ok);
        Bundle b = shadowOf(a).getResultIntent().getExtras();
        assertEquals(0, b.getInt("bgColor"));
        // After the reset, the texture is the string "0" and the colour is 0.
        assertEquals("0", b.getString("bgDrawable"));
        // The untouched background opacity bar gives a fully opaque background.
        assertEquals(255, b.getInt("bgAlpha"));
    }

    @Test
    public void dialogColourReplacesGradientAndComesBackWhenEditedAgain() {
        Best_Photo_AddTextActivity a = open();
        EditText edit = a.findViewById(R.id.auto_fit_edit_text);
        edit.setText("Gold");
        tap(a, R.id.lay_txtcolor);
        pick(a, R.id.color_listview1, 3);
        pick(a, R.id.gradientcolor_listview, 5);
        tap(a, R.id.color_picker1);
        // The dialog opens on the last solid colour; its OK makes that a custom colour.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the shader gone, the gradient no longer paints the text.
        assertNull(edit.getPaint().getShader());

        tap(a, R.id.btn_ok);
        Bundle b = shadowOf(a).getResultIntent().getExtras();
        assertEquals(-1, b.getInt("grdpos"));
        assertEquals(-1, b.getInt("tColorpos"));
        assertEquals(Color.parseColor("#FFEB3B"), b.getInt("tColor"));

        // The returned extras plus isnew "no" reopen the screen in edit mode, which must restore
        // the custom colour onto the text.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), Best_Photo_AddTextActivity.class).putExtras(b).putExtra("isnew", "no");
        Best_Photo_AddTextActivity edited = Robolectric.buildActivity(Best_Photo_AddTextActivity.class, again).setup().get();
        assertEquals(Color.parseColor("#FFEB3B"), ((EditText) edited.findViewById(R.id.auto_fit_edit_text)).getCurrentTextColor());
    }

    @Test
    public void blankTextWarnsAndBackAsksBeforeDiscarding() {
        Best_Photo_AddTextActivity a = open();
        ((EditText) a.findViewById(R.id.auto_fit_edit_text)).setText("  ");
        // Text of spaces alone counts as blank: a warning toast shows and the screen stays open.
        tap(a, R.id.btn_ok);
        assertEquals(a.getString(R.string.textlib_warn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // With text typed, back asks first and only the confirmed dialog finishes with
        // RESULT_CANCELED.
        tap(a, R.id.btn_back);
        assertFalse(a.isFinishing());
        confirm(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        Best_Photo_AddTextActivity empty = open();
        // A fresh, empty screen finishes on back at once, with no dialog.
        tap(empty, R.id.btn_back);
        assertTrue(empty.isFinishing());
    }
}
