/*
 * Checks the splash screen at launch. It stores today's date in the "notifipref" preferences and
 * schedules a daily 9:00 alarm aimed at AppReminder. It removes temp123.jpg from the Pictures
 * folder while leaving other files there, and after three seconds it opens the start screen and
 * finishes. Other tests shift the default time zone to check that a late launch schedules the next
 * day, step the clock in 16 ms frames to watch the spinner turn and stop, and set shouldExit so
 * the splash hands over at once. reset runs before each test because shouldExit and the paused
 * choreographer are static state shared across tests.
 */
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
import android.view.View;
import android.view.ViewGroup;

import com.customImageView.AppReminder;
import com.raldatra.loadingviewlib.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void reset() {
        // shouldExit is static, so a value set by one test would otherwise leak into the next.
        Best_Photo_AppStartActivity.shouldExit = false;
        // The spinner animates forever: frames must not move the host's clock on their own.
        ShadowChoreographer.setPaused(true);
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
        Best_Photo_SplashActivity splash = Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup().get();

        // The date uses the dd-MM-yyyy pattern in the host's default time zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                app.getSharedPreferences("notifipref", 0).getString("appdate", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every INTERVAL_DAY, and its first trigger falls at 9:00 local time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppReminder.class.getName(), reminder.getComponent().getClassName());

        // Polls up to 50 times at 100 ms, five seconds in all, because the deletion may finish
        // after setup returns. The loop ends as soon as the file is gone.
        for (int i = 0; i < 50 && temp.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(temp.exists());
        assertTrue(saved.exists());

        // Nothing has started two seconds in, and the start screen has started by three seconds,
        // so the delay lies between 2 and 3 seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Best_Photo_AppStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchAfterNineSchedulesTomorrowsReminder() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about noon, so today's 9:00 has passed.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset (12 - hour + 36) % 24 - 12 stays within -12..+11 and makes local time about
        // noon. For UTC hour 3: 45 % 24 = 21, and 21 - 12 gives GMT+9. For UTC hour 20: 28 % 24 =
        // 4, and 4 - 12 gives GMT-8. %+d always writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (12 - hour + 36) % 24 - 12)));
        try {
            Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup();
            Context app = RuntimeEnvironment.getApplication();
            long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
            long now = System.currentTimeMillis();
            // A trigger in the future but less than a day away means tomorrow's 9:00.
            assertTrue(at > now && at - now < AlarmManager.INTERVAL_DAY);
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Lets time pass a frame at a time, as a screen does. */
    private static void frames(int ms) {
        // Moves the clock in 16 ms steps, so frames(400) is 25 steps. With the choreographer
        // paused, only these steps advance the animation.
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void spinnerTurnsOnThroughLayoutsAndStopsWhenTheSplashCloses() {
        ActivityController<Best_Photo_SplashActivity> splash = Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup();
        // The splash layout: the app's name, then the spinner.
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        // The spinner is the second child of the layout root inside the content view.
        View spinner = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertTrue(spinner instanceof LoadingView);
        frames(400);
        float turned = spinner.getRotation();
        assertTrue(turned > 45);
        // A new layout pass does not start the turn over.
        spinner.requestLayout();
        frames(100);
        assertTrue(spinner.getRotation() > turned);

        // After destroy, the rotation must stay exactly the same (delta 0) over another 100 ms.
        splash.pause().stop().destroy();
        float last = spinner.getRotation();
        frames(100);
        assertEquals(last, spinner.getRotation(), 0f);
    }

    @Test
    public void shouldExitOpensStartAtOnce() {
        Best_Photo_AppStartActivity.shouldExit = true;
        Best_Photo_SplashActivity splash = Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup().get();
        // No idling is needed here: the start screen is started during setup itself.
        assertEquals(Best_Photo_AppStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
