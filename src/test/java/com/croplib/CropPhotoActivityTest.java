/*
 * Tests the crop screen. photo writes a 400 x 300 JPEG split into red and blue halves, and start
 * builds the activity and flushes the looper. drag sends a down, move, up touch sequence,
 * converting bitmap pixels into view coordinates through the view's offset and scale. The main
 * test shrinks and moves a 3:4 frame, then saves. It checks that the result overwrites the input
 * path with a smaller 3:4 image taken from the blue half, and that back on a second instance
 * cancels.
 */
package com.croplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import best.entphoto.jewelleryphotoditor.R;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoActivityTest {

    // A 400 x 300 photo, red on its left half and blue on its right half.
    static File photo(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // setPixels copies a 200 x 300 block with stride 200 to x = 200, y = 0, which is exactly
        // the right half.
        int[] blue = new int[200 * 300];
        Arrays.fill(blue, Color.BLUE);
        b.setPixels(blue, 0, 200, 200, 0, 200, 300);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static Best_Photo_CropPhotoActivity start(Intent intent) {
        Best_Photo_CropPhotoActivity a = Robolectric.buildActivity(Best_Photo_CropPhotoActivity.class, intent).setup().get();
        // Flushing lets the crop view lay out, which the caller then checks with a width above 0.
        ShadowLooper.idleMainLooper();
        return a;
    }

    // A finger drag on the crop view, in bitmap pixels.
    static void drag(Best_Photo_CropPhotoActivity.CropView v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The up event repeats the end point, so the release does not move the frame any further.
        float[][] pts = {{x0, y0}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // View coordinate = offset + bitmap pixel * scale; with scale 2 and offsetX 10, bitmap
            // x 100 maps to 210. The fields are read directly, so drag must run after layout.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], v.offsetX + pts[i][0] * v.scale, v.offsetY + pts[i][1] * v.scale, 0));
        }
    }

    @Test
    public void resizedAndMovedFrameIsSavedAtTheAskedAspectAndBackCancels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = photo(new File(app.getExternalFilesDir(null), "temp1.jpg"));
        // As the camera branch of the editor starts it.
        Intent intent = new Intent(app, Best_Photo_CropPhotoActivity.class)
                .putExtra("image-path", file.getAbsolutePath())
                .putExtra("aspectX", 3).putExtra("aspectY", 4).putExtra("isFromMain", true);
        Best_Photo_CropPhotoActivity a = start(intent);
        Best_Photo_CropPhotoActivity.CropView v = a.cropView;
        assertTrue(v.getWidth() > 0);
        // The largest 3:4 frame, 225 x 300, centred; shrink it from its bottom right corner,
        // then drag it against the right edge, onto the blue half.
        assertEquals(75, v.unit);
        // Grabs the bottom-right corner at (left + 225, 300) and pulls it up and left to (left +
        // 120, 160), shrinking the frame.
        drag(v, v.left + 225, 300, v.left + 120, 160);
        // Starts inside the frame, 1.5 units right of and 2 units below its top-left corner, and
        // pulls to x = 400, the photo's right edge, to move the frame onto the blue half.
        drag(v, v.left + v.unit * 1.5f, v.top + v.unit * 2, 400, v.top + v.unit * 2);
        a.findViewById(R.id.btnCropDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("image-path");
        assertEquals(file.getAbsolutePath(), path);
        Bitmap out = BitmapFactory.decodeFile(path);
        assertTrue(out.getWidth() < 225);
        // Integer form of the 3:4 check, for example 150 x 200 gives 600 = 600.
        assertEquals(out.getWidth() * 4, out.getHeight() * 3);
        int px = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        // JPEG alters colours, so thresholds are used instead of exact values; the hex string
        // becomes the failure message.
        assertTrue(Integer.toHexString(px), Color.blue(px) > 200 && Color.red(px) < 60);

        // The second instance reuses the same intent, and its back press must finish with
        // RESULT_CANCELED.
        Best_Photo_CropPhotoActivity b = start(intent);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
