/*
 * Keeps one full-screen app-open ad loaded and tries to show it each time the whole app comes to
 * the foreground. The constructor registers the instance for activity callbacks and for process
 * lifecycle events. The activity callbacks keep currentActivity pointing at the latest started or
 * resumed activity. The process ON_START event calls showAdIfAvailable. A loaded ad is stored with
 * its load time and counts as available for four hours. After it is dismissed or fails to show, it
 * is dropped and loadAd fetches a replacement.
 */
package best.entphoto.jewelleryphotoditor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements   LifecycleObserver,
        Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance shares it. It is set when the ad reports it is on screen and
     * cleared on dismissal, which keeps showAdIfAvailable from showing over a visible ad.
     */
    private static boolean isShowingAd = false;
    /**
     * Replaced in the constructor by the app_open_id string resource before any load can use it.
     */
    private static String appOpenId = "abc";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private Activity currentActivity;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until onAdLoaded runs.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApplication myApplication){

        this.application = myApplication;
        appOpenId = myApplication.getString(R.string.app_open_id);
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }



    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Age check against loadTime. Before the first load loadTime is 0, so the age is huge and the
     * check fails.
     */
    private boolean wasLoadedWithinHours(long numHours) {
        long age = new Date().getTime() - loadTime;
        // Example: with numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3
        // hours ago passes and one loaded 5 hours ago does not.
        return age < numHours * DateUtils.HOUR_IN_MILLIS;
    }

    public void loadAd() {
        // No request is made while a fresh ad is held; a stale or missing ad lets a new load
        // start.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("AppOpenManager", "failed to load");
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Stores the ad and stamps the time that isAdAvailable measures freshness
                        // against.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        AdRequest adRequest = createAdRequest();
        AppOpenAd.load(
                this.application,appOpenId,
                adRequest,
                1,

                loadCallback);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs on every process ON_START, so each return of the app to the foreground tries to
        // show an ad; when the check fails, a load is started instead.
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithinHours(4);
    }


    public void showAdIfAvailable() {

        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    // Clears the used ad first, so isAdAvailable is false and loadAd below
                    // actually requests a new one.
                    AppOpenManager.this.appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that failed to show is dropped too, so a fresh one loads.
                    AppOpenManager.this.appOpenAd = null;
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown over the last started or resumed activity tracked by the callbacks below.
            appOpenAd.show(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Also reached when the ad was refused only because another is showing; loadAd then
            // returns at once while the held ad is fresh.
            loadAd();
        }
    }


    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, even if another is current, until the next start
        // or resume sets it again.
        currentActivity = null;
    }
}
