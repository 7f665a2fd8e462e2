/*
 * A TextView whose onDraw may draw its text up to three times. It draws once with a drop shadow if
 * shadowColor is non-zero, and once with a vertical gradient if gradientStartColor is non-zero,
 * re-applying the shadow when one is set. It draws once more if drawNow is true. With both colors
 * 0 and drawNow false, no text is drawn at all. The setters do not invalidate, so changes show on
 * the next redraw.
 */
package best.entphoto.jewelleryphotoditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Best_Photo_TextHelper extends AppCompatTextView {
    int shadowColor = 0; int shadowRadius= 0; int gradientStartColor = 0; int gradientEndColor = 0;
    boolean drawNow = false;

    public Best_Photo_TextHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
    }

    public void setShadowConfig(int color, int radius) {
        this.shadowColor = color;
        this.shadowRadius = radius;
    }

    /**
     * Shadow offset and blur both use shadowRadius; a radius of 5 shifts the shadow 5 px right and
     * 5 px down. The gradient runs from y 0 to one line height and repeats on each line. Paint
     * settings carry over between passes, so the drawNow pass uses whatever shader and shadow the
     * earlier passes left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.shadowColor != 0) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            getPaint().setShadowLayer(this.shadowRadius, this.shadowRadius, this.shadowRadius, this.shadowColor);
            getPaint().setShader(null);
            super.onDraw(canvas);
        }
        if (this.gradientStartColor != 0) {
            if (this.shadowColor == 0) {
                getPaint().clearShadowLayer();
            } else {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                getPaint().setShader(null);
                getPaint().setShadowLayer(this.shadowRadius, this.shadowRadius, this.shadowRadius, this.shadowColor);
            }
            getPaint().setShader(new LinearGradient(0.0f, 0.0f, 0.0f, getLineHeight(), this.gradientStartColor, this.gradientEndColor, Shader.TileMode.REPEAT));
            super.onDraw(canvas);
        }
        if (drawNow)
        {
            super.onDraw(canvas);
        }
    }

    public void setDrawNow(boolean drawNow)
    {
        this.drawNow = drawNow;
    }
}
