/*
 * Exercises the timer activity (Chronometer) with its TimePeriodPicker and its
 * hide-to-notification and alarm path, plus the AboutUs screen, through helpers inherited from
 * AppJobs. Timer tests pass a duration in seconds and a recipe name, then check the countdown
 * text, the time-is-up dialog, the scheduled alarms and the notifications. Picker results and
 * alarms are delivered by hand through Robolectric shadows.
 */
package ir.jalvetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.about_us.AboutUs;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

public class ToolJobsTest extends AppJobs {

    /** ScreenWidth as the first start stores it; the timer's clock icons drift forever, so frames run only when until() moves the clock. */
    @Before
    public void screenWidthAndPausedFrames() {
        new MySharedPreferences(app()).saveToPreferences("ScreenWidth", "800");
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Each poll first advances the main looper clock by 20 ms, so countdown ticks and posted
     * callbacks move forward between checks of the condition.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /**
     * The duration extra is in seconds, so 600 shows as "10:00".
     */
    private static Chronometer timer(int seconds) {
        return start(Chronometer.class, new Intent().putExtra("duration", seconds).putExtra("recipe_name", "Soup"));
    }

    /**
     * Clicks a view in the latest shown dialog, then idles so the click's effects are in place for
     * the next assertion.
     */
    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
    }

    @Test
    public void t1_setStartPauseResetAndTimeIsUp() throws Exception {
        final Chronometer c = timer(600);
        assertEquals("10:00", text(c, R.id.timer));
        click(c, R.id.set_timer);
        Intent pick = nextScreen();
        TimePeriodPicker picker = start(TimePeriodPicker.class, pick);
        // Two taps on inc_second give a two-second period, so once the result is handed back the
        // set-timer label reads "--:--:02" and the countdown reads "00:02".
        click(picker, R.id.inc_second);
        click(picker, R.id.inc_second);
        click(picker, R.id.confirm);
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("--:--:02", text(c, R.id.set_timer_text));
        assertEquals("00:02", text(c, R.id.timer));

        click(c, R.id.alarm);
        assertEquals(View.VISIBLE, c.findViewById(R.id.alarm_disabled).getVisibility());
        click(c, R.id.start);
        // Pauses after one second has counted down. Pause must bring back start, and reset must
        // restore the full "00:02".
        until(() -> text(c, R.id.timer).equals("00:01"));
        click(c, R.id.pause);
        assertEquals(View.VISIBLE, c.findViewById(R.id.start).getVisibility());
        click(c, R.id.reset);
        assertEquals("00:02", text(c, R.id.timer));

        click(c, R.id.start);
        // The second run is left to reach zero. The time-is-up dialog is found by its
        // alert_content view and must name the recipe and give the period as "00:00:02".
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null);
        Dialog up = ShadowDialog.getLatestDialog();
        assertEquals(String.format(c.getString(R.string.time_is_up_message), "Soup", "00:00:02"),
                ((TextView) up.findViewById(R.id.alert_content)).getText().toString());
        up.findViewById(R.id.close_btn).performClick();
        assertFalse(up.isShowing());
    }

    @Test
    public void t1_hideNotifiesAndResumes() throws Exception {
        Chronometer c = timer(600);
        click(c, R.id.start);
        // Hiding a running timer is expected to finish the activity, schedule an alarm and post a
        // notification whose text is the recipe name.
        dialogButton(R.id.hide);
        assertTrue(c.isFinishing());
        assertNotNull(alarms().peekNextScheduledAlarm());
        Notification n = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Soup", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MySharedPreferences sp = new MySharedPreferences(app());
        // Moves the stored hideTime back by 120000 ms, so the reopened timer should show 600 - 120
        // = 480 seconds, less the real time that passed. The check accepts 471 to 480.
        sp.editor.putLong("hideTime", sp.sharedPreferences.getLong("hideTime", 0) - 120000).commit();
        // Reopens with the intent saved in the notification's PendingIntent. The alarm must then
        // be cancelled and the countdown still running, which the visible pause button shows.
        final Chronometer r = start(Chronometer.class, shadowOf(n.contentIntent).getSavedIntent());
        assertNull(alarms().peekNextScheduledAlarm());
        String[] left = text(r, R.id.timer).split(":");
        int seconds = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
        assertTrue(seconds + " left", seconds > 470 && seconds <= 480);
        assertEquals(View.VISIBLE, r.findViewById(R.id.pause).getVisibility());
        // Back on a running timer is expected to raise a dialog whose stop button finishes the
        // activity.
        r.onBackPressed();
        dialogButton(R.id.stop);
        assertTrue(r.isFinishing());
    }

    @Test
    public void issue16_timerWithoutRecipeNotifiesItsAlarm() throws Exception {
        // Without recipe_name, the notification text must fall back to the
        // chronometer_alarm_activated string.
        Chronometer c = start(Chronometer.class, new Intent().putExtra("duration", 600));
        click(c, R.id.start);
        dialogButton(R.id.hide);
        Notification n = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(c.getString(R.string.chronometer_alarm_activated), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void t2_timePeriodPicker() {
        TimePeriodPicker p = start(TimePeriodPicker.class);
        // dec_hour at zero stays "00", and 61 minutes is refused with a toast while the picker
        // stays open. Typing 60 hours and then pressing inc_hour still returns 60 hours, as the
        // result "60 30 1" shows.
        click(p, R.id.dec_hour);
        assertEquals("00", text(p, R.id.hours));
        type(p, R.id.minutes, "61");
        click(p, R.id.confirm);
        assertEquals(p.getString(R.string.wrong_value_for_minutes), toast());
        assertFalse(p.isFinishing());
        type(p, R.id.hours, "60");
        click(p, R.id.inc_hour);
        type(p, R.id.minutes, "30");
        click(p, R.id.inc_second);
        click(p, R.id.confirm);
        Intent result = shadowOf(p).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("60 30 1", result.getIntExtra("hours", -1) + " " + result.getIntExtra("minutes", -1) + " "
                + result.getIntExtra("seconds", -1));
    }

    @Test
    public void t3_alarmWakesTimer() throws Exception {
        Chronometer c = timer(60);
        click(c, R.id.start);
        dialogButton(R.id.hide);
        // Fires the scheduled alarm directly, then runs 100 ms of looper time so that what its
        // PendingIntent triggers can start the next screen, which must carry play_alarm=true.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent wake = nextScreen();
        assertTrue(wake.getBooleanExtra("play_alarm", false));
        Chronometer w = start(Chronometer.class, wake);
        // The woken timer is expected to leave main_container empty, clear all notifications, and
        // show the time-is-up dialog with an empty recipe name and the full "00:01:00".
        assertEquals(0, ((ViewGroup) w.findViewById(R.id.main_container)).getChildCount());
        assertTrue(shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(String.format(w.getString(R.string.time_is_up_message), "", "00:01:00"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());
        dialogButton(R.id.close_btn);
        assertTrue(w.isFinishing());
    }

    @Test
    public void t5_aboutUsMembers() {
        // Each avatar view must have a drawable, and tapping an avatar must show that member's
        // name and specialty in the shared member_name and member_specialty views.
        AboutUs a = start(AboutUs.class);
        assertNotNull(((ImageView) a.findViewById(R.id.avatar_8)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.avatar_04)).getDrawable());
        click(a, R.id.avatar_3);
        assertEquals("Member 3 Designer", text(a, R.id.member_name) + " " + text(a, R.id.member_specialty));
        click(a, R.id.avatar_02);
        assertEquals("Manager 2 Product manager", text(a, R.id.member_name) + " " + text(a, R.id.member_specialty));
    }
}
