/*
 * Backs a grid of font samples from an array of asset font paths, setting each cell's label
 * typeface to its font. setSelectedPosition stores one position and redraws the list. The selected
 * cell is dark gray with white text; all others are white with black text. Recycled cells keep
 * their child views in a holder stored as the view's tag.
 */
package best.entphoto.jewelleryphotoditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FontAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectedPosition is called.
     */
    int selectedPosition = -1;
    private final String[] fontPaths;

    public FontAdapter(Context context, String[] fontPaths)
    {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    public static class FontViewHolder {
        TextView label;
        LinearLayout container;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.fontPaths.length;
    }

    public Object getItem(int position) {
        return this.fontPaths[position];
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        FontViewHolder fontViewHolder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.best_photo_libtext_grid_assets, null);
            fontViewHolder = new FontViewHolder();
            fontViewHolder.label = view.findViewById(R.id.grid_text);
            fontViewHolder.container = view.findViewById(R.id.sellin);
            view.setTag(fontViewHolder);
        } else {
            fontViewHolder = (FontViewHolder) view.getTag();
        }
        // Both branches set both colors, because a recycled view still carries the colors from its
        // previous position.
        if (this.selectedPosition == position) {
            fontViewHolder.container.setBackgroundColor(Color.DKGRAY);
            fontViewHolder.label.setTextColor(Color.WHITE);
        } else {
            fontViewHolder.container.setBackgroundColor(Color.WHITE);
            fontViewHolder.label.setTextColor(Color.BLACK);
        }
        // Builds a new Typeface from the asset path every time a cell is bound.
        fontViewHolder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontPaths[position]));
        return view;
    }
}
