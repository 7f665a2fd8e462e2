package com.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import best.entphoto.jewelleryphotoditor.Best_Photo_Image_EditorActivity;
import best.entphoto.jewelleryphotoditor.R;

/**
 * One sticker on the photo. The view covers the editor; only its image and controls take touches,
 * so a touch anywhere else reaches the views below it. One finger drags the image, the push
 * control at its lower right corner rotates and scales it about its centre, and the delete
 * control at its upper left corner takes it off the photo.
 */
public class Best_Photo_SingleFingerView extends FrameLayout {
    ImageView image;
    ImageView deleteControl;
    ImageView pushControl;
    // The opacity bar value last given through setAlphaValue; the bar moves back to it on select.
    int alphaValue = 100;
    // Set once the image has been scaled to its starting size.
    boolean fitted;
    float lastX;
    float lastY;
    float startAngle;
    float startDist;
    float startScale;
    float startRotation;

    public Best_Photo_SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.image = findViewById(R.id.sticker_image);
        this.deleteControl = findViewById(R.id.sticker_delete);
        this.pushControl = findViewById(R.id.sticker_push);
        this.image.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return Best_Photo_SingleFingerView.this.onImageTouch(event);
            }
        });
        this.pushControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return Best_Photo_SingleFingerView.this.onPushTouch(event);
            }
        });
        this.deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Best_Photo_SingleFingerView.this.removeSticker();
            }
        });
    }

    public void setDrawable(Drawable drawable) {
        this.image.setImageDrawable(drawable);
    }

    // 0.0 is fully transparent, 1.0 fully opaque. The bar value follows, so select() keeps it.
    public void setStickerAlpha(float alpha) {
        this.image.setAlpha(alpha);
        this.alphaValue = Math.round(alpha * 100);
    }

    public void setAlphaValue(int value) {
        this.alphaValue = value;
    }

    // Hidden controls stay INVISIBLE rather than GONE, so they keep their size and take no touches.
    public void showControls() {
        this.deleteControl.setVisibility(View.VISIBLE);
        this.pushControl.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        this.deleteControl.setVisibility(View.INVISIBLE);
        this.pushControl.setVisibility(View.INVISIBLE);
    }

    public int getControlsVisibility() {
        return this.pushControl.getVisibility();
    }

    // On the first layout the image is scaled so its longer side is half the shorter side of the
    // editor; the image sits in the middle (layout_gravity center).
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.fitted && this.image.getWidth() > 0) {
            float scale = Math.min(getWidth(), getHeight()) / 2.0f / Math.max(this.image.getWidth(), this.image.getHeight());
            this.image.setScaleX(scale);
            this.image.setScaleY(scale);
            this.fitted = true;
        }
        placeControls();
    }

    // Selecting shows this sticker's controls alone and points the opacity bar at it.
    private void select() {
        for (Best_Photo_SingleFingerView sticker : Best_Photo_Image_EditorActivity.stickers) {
            sticker.hideControls();
        }
        showControls();
        Best_Photo_Image_EditorActivity.lastSticker = this;
        Best_Photo_Image_EditorActivity.opacitySeekBar.setProgress(this.alphaValue);
    }

    private void removeSticker() {
        ((ViewGroup) getParent()).removeView(this);
        Best_Photo_Image_EditorActivity.stickers.remove(this);
        if (Best_Photo_Image_EditorActivity.lastSticker == this) {
            Best_Photo_Image_EditorActivity.lastSticker = null;
        }
    }

    // Raw (screen) positions are used, as the touched views move during the gesture.
    private boolean onImageTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            select();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            this.image.setTranslationX(this.image.getTranslationX() + event.getRawX() - this.lastX);
            this.image.setTranslationY(this.image.getTranslationY() + event.getRawY() - this.lastY);
            placeControls();
        }
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        return true;
    }

    // The finger's angle and distance from the image centre, against those at touch down, give
    // the rotation and the scale.
    private boolean onPushTouch(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float dx = event.getRawX() - location[0] - centerX();
        float dy = event.getRawY() - location[1] - centerY();
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float dist = (float) Math.hypot(dx, dy);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.startAngle = angle;
            this.startDist = dist;
            this.startScale = this.image.getScaleX();
            this.startRotation = this.image.getRotation();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            this.image.setRotation(this.startRotation + angle - this.startAngle);
            this.image.setScaleX(this.startScale * dist / this.startDist);
            this.image.setScaleY(this.startScale * dist / this.startDist);
            placeControls();
        }
        return true;
    }

    private float centerX() {
        return this.image.getLeft() + this.image.getWidth() / 2.0f + this.image.getTranslationX();
    }

    private float centerY() {
        return this.image.getTop() + this.image.getHeight() / 2.0f + this.image.getTranslationY();
    }

    // Puts the controls' centres on the image's rotated upper left and lower right corners.
    private void placeControls() {
        float halfW = this.image.getWidth() * this.image.getScaleX() / 2.0f;
        float halfH = this.image.getHeight() * this.image.getScaleY() / 2.0f;
        double rad = Math.toRadians(this.image.getRotation());
        float dx = (float) (halfW * Math.cos(rad) - halfH * Math.sin(rad));
        float dy = (float) (halfW * Math.sin(rad) + halfH * Math.cos(rad));
        this.deleteControl.setX(centerX() - dx - this.deleteControl.getWidth() / 2.0f);
        this.deleteControl.setY(centerY() - dy - this.deleteControl.getHeight() / 2.0f);
        this.pushControl.setX(centerX() + dx - this.pushControl.getWidth() / 2.0f);
        this.pushControl.setY(centerY() + dy - this.pushControl.getHeight() / 2.0f);
    }
}
