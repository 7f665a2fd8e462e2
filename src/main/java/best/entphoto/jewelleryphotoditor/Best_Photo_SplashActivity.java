/*
 * Shows a splash screen while an interstitial loads, and records today's date in the "notifipref"
 * preferences. It also schedules a daily AppReminder broadcast at 9:00. After three seconds it
 * opens the start screen, shows the interstitial if it is ready and finishes; when
 * Best_Photo_AppStartActivity.shouldExit is set, this happens at once. onDestroy cancels a launch
 * that is still pending, and each resume clears temporary files from the public pictures folder.
 */
package best.entphoto.jewelleryphotoditor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;

import com.customImageView.AppReminder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("UnspecifiedImmutableFlag")
public class Best_Photo_SplashActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    /**
     * Created on the main thread, so the delayed launch runs there. It is kept as a field so
     * onDestroy can remove the pending callback.
     */
    private final Handler handler = new Handler();

    String adTag = "Full_ads";

    /**
     * Starts the start screen, shows the interstitial if it arrived during the three seconds, then
     * finishes so back does not return to the splash.
     */
    private void launchStartActivity()
    {
        startActivity(new Intent(this, Best_Photo_AppStartActivity.class));
        showInterstitialAd();
        finish();
    }

    /**
     * Loads asynchronously: interstitialAd stays null until onAdLoaded runs and is set back to
     * null on failure.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i(adTag, adError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                Best_Photo_SplashActivity.this.interstitialAd = interstitialAd;
                Log.i(adTag, "onAdLoaded");
            }
        });
    }

    /**
     * A missing ad is only logged; callers finish regardless.
     */
    private void showInterstitialAd() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.best_photo_activity_splash_screen);
        loadInterstitialAd();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        // Saves today's date under "appdate" as two-digit day, two-digit month and four-digit
        // year, separated by dashes; apply writes asynchronously.
        SharedPreferences.Editor edit = getSharedPreferences("notifipref", MODE_PRIVATE).edit();
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        edit.putString("appdate", simpleDateFormat.format(instance.getTime()));
        edit.apply();


        // Daily reminder at 9:00; once today's 9:00 has passed, the first one is tomorrow's.
        instance.set(Calendar.HOUR_OF_DAY, 9);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        // At 08:15 the first alarm stays at 09:00:00 today; at 10:30 it moves to 09:00:00
        // tomorrow.
        if (instance.before(Calendar.getInstance())) {
            instance.add(Calendar.DATE, 1);
        }

        // Every launch uses the same request code 0 and the same AppReminder intent, so
        // FLAG_UPDATE_CURRENT reuses one PendingIntent. The repeating alarm set with it replaces
        // the earlier one rather than adding another, and RTC_WAKEUP fires at wall-clock time even
        // while the device sleeps.
        PendingIntent broadcast;
        Intent intent = new Intent(this, AppReminder.class);
        int i = Build.VERSION.SDK_INT;
        // On API 31+ a mutability flag is required.
        if (i >= 31) {
            broadcast = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            broadcast = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);

        // When this static flag is set, the start screen opens immediately without the
        // three-second wait.
        if ( Best_Photo_AppStartActivity.shouldExit)
        {
            startActivity(new Intent(Best_Photo_SplashActivity.this, Best_Photo_AppStartActivity.class));
            showInterstitialAd();
            finish();
        }
        else{
            handler.postDelayed(this::launchStartActivity, 3000);
        }




    }

    /**
     * Leaving the splash before its 3 s are up cancels the pending start screen.
     */
    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message on this handler, which here means the
        // pending launchStartActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onResume()
    {
        super.onResume();
        // Removes leftover temporary images from the pictures folder
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    File[] listFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES).listFiles();
                    if (listFiles == null) {
                        return null;
                    }
                    for (File file : listFiles) {
                        // Deletes any file whose name contains "temp" anywhere; a failure on one
                        // file is ignored and the loop goes on.
                        if (file.exists() && file.getName().contains("temp")) {
                            try {
                                file.delete();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return null;
                } catch (Exception ignored) {
                }
                return null;
            }
        }.execute();
    }
}
