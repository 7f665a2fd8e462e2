/*
 * Lists the files in the app's internal "jeweldata/stickers" folder, sorts their full paths and
 * shows them in a three-column grid through Universal Image Loader. Tapping a cell decodes that
 * file into the static selectedSticker, sets RESULT_OK and closes the screen. Back closes it
 * without setting a result. A banner ad sits above the grid.
 */
package best.entphoto.jewelleryphotoditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Best_Photo_StickerGridActivity extends AppCompatActivity {
    /**
     * Written only by a sticker tap, just before RESULT_OK is set and the screen finishes. As a
     * static field, it keeps the bitmap after the activity is gone.
     */
    public static Bitmap selectedSticker;
    private FrameLayout adContainer;
    private AdView bannerAd;
    ImageLoader imageLoader;
    ImageView backButton;
    RecyclerView stickerRecycler;
    /**
     * Absolute paths filled once in onCreate; adapter positions index straight into this list.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();

    /**
     * Reads stickerPaths live from the activity, so the list must be filled before the adapter
     * first binds.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private final LayoutInflater inflater;

        StickerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout container;

            StickerViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.imageViewCategory);
                this.container = view.findViewById(R.id.relparent);
            }
        }

        /**
         * Decodes the full-size file at the tapped position. If anything throws, the error is
         * logged and the screen stays open without setting a result.
         */
        private void selectSticker(int position)
        {
            try
            {
                Best_Photo_StickerGridActivity.selectedSticker = BitmapFactory.decodeFile(Best_Photo_StickerGridActivity.this.stickerPaths.get(position));
                Best_Photo_StickerGridActivity.this.setResult(RESULT_OK);
                Best_Photo_StickerGridActivity.this.finish();
            }
            catch (Exception e)
            {
                Log.e("err", e.getMessage() + "-");
            }
        }

        @Override
        public int getItemCount() {
            return Best_Photo_StickerGridActivity.this.stickerPaths.size();
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            String uri = Uri.decode(Uri.fromFile(new File(Best_Photo_StickerGridActivity.this.stickerPaths.get(position))).toString());
            Best_Photo_StickerGridActivity.this.imageLoader.displayImage(uri, holder.imageView);
            // The listener captures the position at bind time; selectSticker reads the path with
            // that index.
            holder.container.setOnClickListener(view -> onItemClick(position, view));
        }

        private void onItemClick(int position, View view)
        {
            // Defers the selection by 50 ms on the main thread.
            new Handler().postDelayed(() -> selectSticker(position), 50L);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new StickerViewHolder(this.inflater.inflate(R.layout.best_photo_customstickergridtem, viewGroup, false));
        }
    }

    private AdSize createBannerSize()
    {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * A missing or unreadable folder makes list return null, which leaves an empty grid. The sort
     * compares full path strings, so "s10.png" sorts before "s2.png".
     */
    private void loadStickerPaths()
    {
        File file = new File(getFilesDir() + "/jeweldata/stickers");
        String[] list = file.list();
        if (list != null)
        {
            for (String name : list)
            {
                stickerPaths.add(file.getAbsolutePath() + "/" + name);
            }
        }
        Collections.sort(this.stickerPaths);
    }

    /**
     * Caches on disk and in memory, with a weak memory cache. Bitmaps are decoded as RGB_565,
     * which takes two bytes per pixel instead of four, and fade in over 400 ms. The loader is a
     * process-wide singleton configured here.
     */
    private void initImageLoader()
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void onBackClick(View view)
    {
        new Handler().postDelayed(this::onBackPressed, 100L);
    }

    private void loadBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createBannerSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Finishes without calling setResult, so the result is RESULT_CANCELED and selectedSticker is
     * not changed.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.best_photo_activity_add_sticker);


        MobileAds.initialize( this, initializationStatus -> {

        });
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner));
        adContainer.addView(bannerAd);
        loadBannerAd();
        stickerRecycler = findViewById(R.id.stckRecyclerView1);
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        backButton = findViewById(R.id.btnBack);
        // Must run before the adapter is attached, because onBindViewHolder uses the initialised
        // loader.
        initImageLoader();
        loadStickerPaths();
        StickerAdapter stickerAdapter = new StickerAdapter(this);
        stickerRecycler.setAdapter(stickerAdapter);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Select Sticker");
        backButton.setOnClickListener(view -> onBackClick(view));
    }
}
