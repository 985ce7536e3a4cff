/*
 * Checks the daily alarm from end to end. The More button opens the settings screen, and a chosen
 * time schedules a repeating wake-up alarm. Firing that alarm relaunches the Home screen, which
 * plays the mantra. Robolectric's shadow AlarmManager exposes the scheduled alarm, so its pending
 * intent can be sent directly.
 */
package ishan.bhairav.ashtakam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void dailyAlarmOpensTheAppAndPlaysTheMantra() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click only records the intended start, so the test builds MoreActivity itself from
        // that recorded intent.
        home.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        TimePicker timePicker = activity.findViewById(R.id.timePicker);
        timePicker.setHour(6);
        timePicker.setMinute(30);
        activity.findViewById(R.id.btn_set_alarm).performClick();

        ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Together with the 06:30 checks, these bounds mean the trigger is 06:30 later today if
        // that is still ahead, and otherwise 06:30 tomorrow.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("06:30"));

        // Sending the pending intent delivers the broadcast. Idling the looper runs AlarmReceiver,
        // which stores isAlarmSet and starts HomeActivity as a new task from the application
        // context.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        Intent woken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), woken.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(HomeActivity.class, woken).setup().get().findViewById(R.id.pager);
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
        // The receiver stored true, so false here shows the relaunched screen reset the flag.
        // Moving to page 4 and back to Home must leave the mantra playing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAlarmSet", true));
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(2, false);
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
    }
}
