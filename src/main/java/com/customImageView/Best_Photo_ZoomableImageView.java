package com.customImageView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view R.id.ZoomableImageView of the editor's layout. The editor only looks it up.
 */
public class Best_Photo_ZoomableImageView extends AppCompatImageView {

    public Best_Photo_ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
