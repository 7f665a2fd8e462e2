package com.customImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that draws its image clipped to a rectangle with rounded corners.
 */
public class Best_Photo_RoundedImage extends AppCompatImageView {
    // The same radius as the frame the Add Text screen draws behind each thumbnail.
    float cornerRadius = 20.0f;
    Path clipPath = new Path();
    RectF bounds = new RectF();

    public Best_Photo_RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
    }
}
