/*
 * Checks the editor's image stickers and its photo gestures under Robolectric. Setup writes one
 * solid-colour PNG into each jewel data folder, clears the editor's static sticker list, sets the
 * static photo and builds the editor. Clearing first matters because stickers, lastSticker and
 * opacitySeekBar are static fields, so they outlive a single activity. touch builds an event with
 * one pointer for each (x, y) pair, drag moves one finger in a single MOVE, and centre finds a
 * view's drawn centre. With these, the tests follow stickers as they are added, moved, turned,
 * scaled, faded, selected and deleted, and the photo as it is fitted, dragged and pinched.
 */
package com.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import best.entphoto.jewelleryphotoditor.Best_Photo_AppStartActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_Image_EditorActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_StickerGridActivity;
import best.entphoto.jewelleryphotoditor.R;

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
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    Best_Photo_Image_EditorActivity editor;
    FrameLayout fl;

    @Before
    public void openEditor() throws Exception {
        // The start screen copies jeweldata from assets; here one image a folder.
        Context app = RuntimeEnvironment.getApplication();
        png(new File(app.getFilesDir(), "jeweldata/best_photo_crowns/Bindi"), Color.RED, 80, 80);
        png(new File(app.getFilesDir(), "jeweldata/stickers"), Color.BLUE, 60, 90);
        // Without this, stickers from an earlier test's editor would remain in the static list.
        Best_Photo_Image_EditorActivity.stickers.clear();
        Best_Photo_AppStartActivity.sharedBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        editor = Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class,
                new Intent(app, Best_Photo_Image_EditorActivity.class)).setup().get();
        fl = editor.findViewById(R.id.flEditor);
    }

    static void png(File dir, int color, int w, int h) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The file is always named 1.png; PNG is lossless, so the quality argument of 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void tap(RecyclerView list) {
        // Clicks the first laid-out row directly instead of touching it.
        list.getChildAt(0).performClick();
        idle(100);
    }

    void click(int id, long ms) {
        editor.findViewById(id).performClick();
        idle(ms);
    }

    Best_Photo_SingleFingerView last() {
        return (Best_Photo_SingleFingerView) fl.getChildAt(fl.getChildCount() - 1);
    }

    // Crown button, the first category (Bindi), its first piece.
    Best_Photo_SingleFingerView addJewel() {
        click(R.id.btnCrown, 100);
        tap(editor.findViewById(R.id.crowncatsrecylist));
        tap(editor.findViewById(R.id.crownsrecylist));
        return last();
    }

    static ImageView img(View sticker) {
        return sticker.findViewById(R.id.sticker_image);
    }

    static int pixel(View sticker) {
        // The pixel at (5, 5) identifies which file was loaded: red for the crown piece and blue
        // for the sticker.
        return ((BitmapDrawable) img(sticker).getDrawable()).getBitmap().getPixel(5, 5);
    }

    // The centre of a view as drawn, in window coordinates.
    static PointF centre(View v) {
        int[] loc = new int[2];
        ((View) v.getParent()).getLocationInWindow(loc);
        return new PointF(loc[0] + v.getLeft() + v.getWidth() / 2f + v.getTranslationX(),
                loc[1] + v.getTop() + v.getHeight() / 2f + v.getTranslationY());
    }

    void touch(int action, float... xy) {
        // Coordinates come in x, y pairs, so six floats make three pointers; an odd trailing value
        // is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down and event time are both 0; metaState, buttonState, deviceId, edgeFlags, source and
        // flags are 0, and both precisions are 1.
        editor.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // One finger from a to (x, y).
    void drag(PointF a, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    @Test
    public void jewelPieceShowsInTheMiddleWithItsControlsAlone() {
        Best_Photo_SingleFingerView first = addJewel();
        Best_Photo_SingleFingerView piece = addJewel();
        // Three children: the two pieces plus one other child that was already in the frame.
        assertEquals(3, fl.getChildCount());
        assertEquals(Color.RED, pixel(piece));
        ImageView image = img(piece);
        PointF c = centre(image);
        PointF photo = centre(editor.findViewById(R.id.ivPhotoImage));
        assertEquals(photo.x, c.x, 1);
        assertEquals(photo.y, c.y, 1);
        // The drawn width, width times scaleX, is half the frame's shorter side; for example, a
        // 400x600 frame gives 200.
        assertEquals(Math.min(fl.getWidth(), fl.getHeight()) / 2f, image.getWidth() * image.getScaleX(), 1);
        assertEquals(View.VISIBLE, piece.getControlsVisibility());
        // Adding the second piece hides the first one's controls.
        assertEquals(View.INVISIBLE, first.getControlsVisibility());
    }

    @Test
    public void stickerPickedInTheGridIsAddedToThePhoto() {
        click(R.id.btnaddsticker, 1000);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Best_Photo_StickerGridActivity grid = Robolectric.buildActivity(Best_Photo_StickerGridActivity.class, intent).setup().get();
        idle(100);
        tap(grid.findViewById(R.id.stckRecyclerView1));
        shadowOf(editor).receiveResult(intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        idle(100);
        Best_Photo_SingleFingerView sticker = last();
        assertEquals(Color.BLUE, pixel(sticker));
        assertEquals(View.VISIBLE, sticker.getControlsVisibility());
        assertSame(sticker, Best_Photo_Image_EditorActivity.lastSticker);
    }

    @Test
    public void stickerMovesTurnsScalesTakesOpacitySelectsAndGoes() {
        click(R.id.btnOpacity, 100);
        // With no sticker yet, the opacity button only shows this toast.
        assertEquals("Select sticker to apply opacity", ShadowToast.getTextOfLatestToast());
        Best_Photo_SingleFingerView a = addJewel();
        click(R.id.btnOpacity, 100);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.Include_opacitySliderview).getVisibility());
        SeekBar bar = Best_Photo_Image_EditorActivity.opacitySeekBar;
        bar.setProgress(40);
        // Progress maps to alpha as progress / 100, so 40 gives 0.4.
        assertEquals(0.4f, img(a).getAlpha(), 0.001f);

        // One finger drags it to the upper left.
        PointF c = centre(img(a));
        float x = c.x - fl.getWidth() / 3f, y = c.y - fl.getHeight() / 3f;
        drag(c, x, y);
        assertEquals(x, centre(img(a)).x, 1);
        assertEquals(y, centre(img(a)).y, 1);

        // The corner control: a quarter turn clockwise at twice the distance.
        float scale = img(a).getScaleX();
        c = centre(img(a));
        PointF p = centre(a.findViewById(R.id.sticker_push));
        // With (dx, dy) the offset from the centre to the corner control, the target is c + 2 ×
        // (-dy, dx). On a screen whose y axis points down, that is a quarter turn clockwise at
        // twice the distance; for example, (50, 50) becomes (-100, 100). So the rotation should be
        // 90 and the scale should double.
        drag(p, c.x - 2 * (p.y - c.y), c.y + 2 * (p.x - c.x));
        assertEquals(90, img(a).getRotation(), 0.5f);
        assertEquals(2 * scale, img(a).getScaleX(), 0.01f);
        // Turning and scaling about the centre leave the centre where it was.
        assertEquals(c.x, centre(img(a)).x, 1);

        // A second sticker takes the selection; touching it keeps its starting alpha, and
        // touching the first selects it alone again.
        Best_Photo_SingleFingerView b = addJewel();
        PointF cb = centre(img(b));
        // A drag that ends where it started acts as a tap, which selects b through the touch path.
        drag(cb, cb.x, cb.y);
        // The new sticker starts at 0.9 even though the bar still reads 40 from a.
        assertEquals(0.9f, img(b).getAlpha(), 0.001f);
        bar.setProgress(70);
        // c is still a's centre, so this tap selects a again, and the bar returns to a's 40 while
        // b keeps 0.7.
        drag(c, c.x, c.y);
        assertEquals(View.VISIBLE, a.getControlsVisibility());
        assertEquals(View.INVISIBLE, b.getControlsVisibility());
        assertEquals(40, bar.getProgress());
        assertEquals(0.7f, img(b).getAlpha(), 0.001f);
        bar.setProgress(20);
        assertEquals(0.2f, img(a).getAlpha(), 0.001f);

        a.findViewById(R.id.sticker_delete).performClick();
        // Two children remain: b and the frame's other child.
        assertEquals(2, fl.getChildCount());
        assertSame(b, last());
        assertFalse(Best_Photo_Image_EditorActivity.stickers.contains(a));
    }

    @Test
    public void photoOpensFittedThenDragMovesItAndPinchZoomsIt() {
        ImageView photo = editor.findViewById(R.id.ivPhotoImage);
        // The 300x400 photo opens fitted and centred in its frame.
        float s = Math.min(photo.getWidth() / 300f, photo.getHeight() / 400f);
        float tx = (photo.getWidth() - 300 * s) / 2, ty = (photo.getHeight() - 400 * s) / 2;
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        assertEquals(s, m[Matrix.MSCALE_X], 0.001f);
        assertEquals(tx, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(ty, m[Matrix.MTRANS_Y], 0.01f);

        PointF c = centre(photo);
        // A one-finger drag of (30, 20) shifts the matrix translation by the same amount.
        drag(c, c.x + 30, c.y + 20);
        photo.getImageMatrix().getValues(m);
        assertEquals(tx + 30, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(ty + 20, m[Matrix.MTRANS_Y], 0.01f);

        touch(MotionEvent.ACTION_DOWN, c.x - 20, c.y);
        // The second finger's index, 1, is shifted into the action bits, as ACTION_POINTER_DOWN
        // requires.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c.x - 20, c.y, c.x + 20, c.y);
        // The fingers' spread goes from 40 to 80, so the scale doubles from s to 2s on both axes.
        touch(MotionEvent.ACTION_MOVE, c.x - 40, c.y, c.x + 40, c.y);
        photo.getImageMatrix().getValues(m);
        assertEquals(2 * s, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(2 * s, m[Matrix.MSCALE_Y], 0.01f);
    }
}
