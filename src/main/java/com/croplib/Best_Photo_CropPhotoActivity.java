package com.croplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import best.entphoto.jewelleryphotoditor.BitmapLoader;
import best.entphoto.jewelleryphotoditor.ImageState;
import best.entphoto.jewelleryphotoditor.R;

/**
 * Crop screen. Shows the photo with a frame of aspectX:aspectY that one finger moves, or resizes
 * from a corner. Done writes the framed part as a JPEG to image-path and returns that path.
 */
public class Best_Photo_CropPhotoActivity extends AppCompatActivity {
    CropView cropView;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_crop);
        Intent intent = getIntent();
        this.imagePath = intent.getStringExtra("image-path");
        // isFromMain2: the gallery's photo at ImageState.imageUri; otherwise (isFromMain) the
        // camera's photo in the file at image-path.
        Uri source = intent.getBooleanExtra("isFromMain2", false) ? ImageState.imageUri : Uri.fromFile(new File(this.imagePath));
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoader.loadBitmap(this, source, getResources().getDisplayMetrics().heightPixels);
        } catch (Exception e) {
        }
        // An unreadable photo (e.g. an empty camera file) closes the screen as cancelled.
        if (bitmap == null) {
            Toast.makeText(this, "Can't open this photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.cropView = new CropView(this, bitmap, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
        ((FrameLayout) findViewById(R.id.cropFrame)).addView(this.cropView);
        findViewById(R.id.btnCropBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnCropDone).setOnClickListener(v -> saveCrop());
    }

    private void saveCrop() {
        try {
            File file = new File(this.imagePath);
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            this.cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", this.imagePath));
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The photo fitted into the view with the crop frame over it. The frame is kept in the
     * bitmap's pixels as its top left corner and a unit, so it is always unit * aspectX by
     * unit * aspectY pixels and keeps the aspect exactly.
     */
    @SuppressLint("ViewConstructor")
    static class CropView extends View {
        final Bitmap bitmap;
        final int aspectX;
        final int aspectY;
        final int minUnit;
        final Paint shadePaint = new Paint();
        final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float left;
        float top;
        int unit;
        // Bitmap to view scale and the photo's offset in the view, set in onSizeChanged.
        float scale = 1f;
        float offsetX;
        float offsetY;
        // While resizing, the corner opposite the grabbed one stays put; dirX/dirY say which way
        // the grabbed corner lies from it. While moving, lastX/lastY is the finger's last point.
        boolean resizing;
        boolean moving;
        float anchorX;
        float anchorY;
        int dirX;
        int dirY;
        float lastX;
        float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            // The frame starts as the largest one, centred, and shrinks to a fifth of it at most.
            this.unit = Math.min(bitmap.getWidth() / aspectX, bitmap.getHeight() / aspectY);
            this.minUnit = Math.max(1, this.unit / 5);
            this.left = (bitmap.getWidth() - this.unit * aspectX) / 2f;
            this.top = (bitmap.getHeight() - this.unit * aspectY) / 2f;
            this.shadePaint.setColor(0x99000000);
            this.shadePaint.setStyle(Paint.Style.FILL);
            this.framePaint.setColor(Color.WHITE);
        }

        Bitmap getCroppedBitmap() {
            return Bitmap.createBitmap(this.bitmap, (int) this.left, (int) this.top, this.unit * this.aspectX, this.unit * this.aspectY);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.scale = Math.min(w / (float) this.bitmap.getWidth(), h / (float) this.bitmap.getHeight());
            this.offsetX = (w - this.bitmap.getWidth() * this.scale) / 2f;
            this.offsetY = (h - this.bitmap.getHeight() * this.scale) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float right = this.left + this.unit * this.aspectX;
            float bottom = this.top + this.unit * this.aspectY;
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            canvas.scale(this.scale, this.scale);
            canvas.drawBitmap(this.bitmap, 0f, 0f, null);
            // The photo outside the frame is shaded.
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0f, 0f, this.bitmap.getWidth(), this.bitmap.getHeight(), Path.Direction.CW);
            shade.addRect(this.left, this.top, right, bottom, Path.Direction.CW);
            canvas.drawPath(shade, this.shadePaint);
            float dp = getResources().getDisplayMetrics().density / this.scale;
            this.framePaint.setStyle(Paint.Style.STROKE);
            this.framePaint.setStrokeWidth(2f * dp);
            canvas.drawRect(this.left, this.top, right, bottom, this.framePaint);
            // Round handles mark the corners that resize it.
            this.framePaint.setStyle(Paint.Style.FILL);
            for (float x : new float[]{this.left, right}) {
                for (float y : new float[]{this.top, bottom}) {
                    canvas.drawCircle(x, y, 8f * dp, this.framePaint);
                }
            }
            canvas.restore();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The finger's point in the bitmap's pixels.
            float x = (event.getX() - this.offsetX) / this.scale;
            float y = (event.getY() - this.offsetY) / this.scale;
            float right = this.left + this.unit * this.aspectX;
            float bottom = this.top + this.unit * this.aspectY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A corner is grabbed within 24 dp of it; elsewhere inside the frame moves it.
                    float slop = 24f * getResources().getDisplayMetrics().density / this.scale;
                    boolean nearLeft = Math.abs(x - this.left) < slop;
                    boolean nearTop = Math.abs(y - this.top) < slop;
                    this.resizing = (nearLeft || Math.abs(x - right) < slop) && (nearTop || Math.abs(y - bottom) < slop);
                    this.moving = !this.resizing && x > this.left && x < right && y > this.top && y < bottom;
                    this.anchorX = nearLeft ? right : this.left;
                    this.anchorY = nearTop ? bottom : this.top;
                    this.dirX = nearLeft ? -1 : 1;
                    this.dirY = nearTop ? -1 : 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.resizing) {
                        // The largest unit that the finger spans on both axes, within the photo.
                        float maxW = this.dirX < 0 ? this.anchorX : this.bitmap.getWidth() - this.anchorX;
                        float maxH = this.dirY < 0 ? this.anchorY : this.bitmap.getHeight() - this.anchorY;
                        int maxUnit = (int) Math.min(maxW / this.aspectX, maxH / this.aspectY);
                        int u = (int) Math.min((x - this.anchorX) * this.dirX / this.aspectX, (y - this.anchorY) * this.dirY / this.aspectY);
                        this.unit = Math.min(Math.max(u, this.minUnit), maxUnit);
                        this.left = this.dirX < 0 ? this.anchorX - this.unit * this.aspectX : this.anchorX;
                        this.top = this.dirY < 0 ? this.anchorY - this.unit * this.aspectY : this.anchorY;
                    } else if (this.moving) {
                        this.left = Math.max(0f, Math.min(this.left + x - this.lastX, this.bitmap.getWidth() - this.unit * this.aspectX));
                        this.top = Math.max(0f, Math.min(this.top + y - this.lastY, this.bitmap.getHeight() - this.unit * this.aspectY));
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            this.lastX = x;
            this.lastY = y;
            return true;
        }
    }
}
