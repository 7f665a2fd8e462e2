package best.entphoto.jewelleryphotoditor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, drawn in the app's own font from assets.
 */
public class Best_Photo_CustomTextView extends AppCompatTextView {

    public Best_Photo_CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(createTypeface(context));
    }

    // Loads the font on every call; the editor calls it once per category item.
    public static Typeface createTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font18.ttf");
    }
}
