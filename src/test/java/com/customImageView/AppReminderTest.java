/*
 * Checks the daily reminder under Robolectric by launching the splash activity and then firing the
 * alarm that the launch scheduled, twice. On the first send the stored date is still the launch's
 * own, and the test expects no notification. Before the second send, the "appdate" entry in the
 * "notifipref" preferences is overwritten with yesterday's date, and exactly one notification is
 * expected. Both sends use the same PendingIntent, so the order matters: the count of one can only
 * come from the second send.
 */
package com.customImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import best.entphoto.jewelleryphotoditor.Best_Photo_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppReminderTest {
    @Test
    public void alarmRemindsOnlyWhenTheAppWasNotOpenedToday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The launch writes today's date and schedules the alarm.
        Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup();
        // The alarm is taken from whatever the AlarmManager shadow holds next; this fails with a
        // null pointer if the launch scheduled nothing.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        alarm.send();
        // Work the broadcast posts to the main looper runs only when the looper is idled, so the
        // notification count is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        // commit() writes synchronously, so the older date is already stored when the alarm fires
        // again.
        app.getSharedPreferences("notifipref", 0).edit().putString("appdate", yesterday).commit();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification must name a channel that exists, since Android 8 and later drop
        // notifications posted without one.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(Best_Photo_SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
