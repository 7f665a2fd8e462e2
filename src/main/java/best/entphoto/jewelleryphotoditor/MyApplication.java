/*
 * Runs once when the app process starts: it begins Mobile Ads initialization with an empty
 * completion listener. It then creates an AppOpenManager from this application without waiting for
 * that initialization to finish.
 */
package best.entphoto.jewelleryphotoditor;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    public void onCreate()
    {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        new AppOpenManager(this);
    }




}
