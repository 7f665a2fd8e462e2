// Stand-in for the mobile ads SDK, which is not served here: no network, no real ads. See README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner of the set size. */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
