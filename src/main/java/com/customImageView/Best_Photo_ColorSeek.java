package com.customImageView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import best.entphoto.jewelleryphotoditor.Best_Photo_Image_EditorActivity;

/**
 * The editor's text color bar. Its progress is an index into the editor's colorHexes palette, so
 * the maximum must be the last index; each change reports that palette color.
 */
public class Best_Photo_ColorSeek extends AppCompatSeekBar {
    OnColorChangeListener colorChangeListener;

    public interface OnColorChangeListener {
        void onColorChanged(Best_Photo_ColorSeek seek, int color, boolean fromUser);

        void onStartTrackingTouch(Best_Photo_ColorSeek seek);

        void onStopTrackingTouch(Best_Photo_ColorSeek seek);
    }

    public Best_Photo_ColorSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track shows the palette from left to right, in the order of the progress values.
        String[] hexes = Best_Photo_Image_EditorActivity.colorHexes;
        int[] colors = new int[hexes.length];
        for (int i = 0; i < hexes.length; i++) {
            colors[i] = Color.parseColor(hexes[i]);
        }
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setMax reports the progress too, before the editor has set its listener.
                if (Best_Photo_ColorSeek.this.colorChangeListener != null) {
                    Best_Photo_ColorSeek.this.colorChangeListener.onColorChanged(Best_Photo_ColorSeek.this, colors[progress], fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Best_Photo_ColorSeek.this.colorChangeListener.onStartTrackingTouch(Best_Photo_ColorSeek.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Best_Photo_ColorSeek.this.colorChangeListener.onStopTrackingTouch(Best_Photo_ColorSeek.this);
            }
        });
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }
}
