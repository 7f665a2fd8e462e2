package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.customImageView.AppReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void reset() {
        Best_Photo_AppStartActivity.shouldExit = false;
    }

    @Test
    public void launchSavesDateSchedulesReminderAndOpensStartAfterThreeSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File temp = new File(pictures, "temp123.jpg");
        File saved = new File(pictures, "kept.jpg");
        temp.createNewFile();
        saved.createNewFile();
        // The spinner animates forever: frames must not move the host's clock on their own.
        ShadowChoreographer.setPaused(true);
        Best_Photo_SplashActivity splash = Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup().get();

        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                app.getSharedPreferences("notifipref", 0).getString("appdate", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppReminder.class.getName(), reminder.getComponent().getClassName());

        for (int i = 0; i < 50 && temp.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(temp.exists());
        assertTrue(saved.exists());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Best_Photo_AppStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shouldExitOpensStartAtOnce() {
        Best_Photo_AppStartActivity.shouldExit = true;
        Best_Photo_SplashActivity splash = Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup().get();
        assertEquals(Best_Photo_AppStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
