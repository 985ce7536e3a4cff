/*
 * Checks the settings tabs and the mantra controls. Picking a picture interval or a repeat count
 * turns that button red and saves the value to default shared preferences. The interval also
 * changes the shrine's rate. Play, pause and stop drive the shared MediaPlayer, and playback ends
 * after the chosen number of plays. Setup gives players a 1000 ms clip and resets the static
 * TabbedFragment.player_RepeatCount to 0, since static fields outlive each activity.
 */
package ishan.bhairav.ashtakam;

import static android.os.Looper.getMainLooper;
import static ishan.bhairav.ashtakam.HomeActivityTest.drawableOf;
import static ishan.bhairav.ashtakam.HomeActivityTest.sleepThenIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    HomeActivity activity;
    ViewPager pager;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        TabbedFragment.player_RepeatCount = 0;
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
    }

    int textColor(int id) {
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void pictureIntervalSetsTheShrineRate() throws Exception {
        pager.setCurrentItem(0);
        activity.findViewById(R.id.btn_imageSwitching_no3).performClick();
        assertEquals(Color.RED, textColor(R.id.btn_imageSwitching_no3));
        assertEquals(Color.BLACK, textColor(R.id.btn_imageSwitching_no1));
        assertEquals(2000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Timer", 0));
        shadowOf(getMainLooper()).idle();

        // With a 2000 ms interval, the picture read at 1.3 s must be unchanged at 2.35 s yet
        // differ by 3.35 s.
        ImageView pictures = activity.findViewById(R.id.iv_pictures);
        sleepThenIdle(1300);
        int picture = drawableOf(pictures);
        sleepThenIdle(1050);
        assertEquals(picture, drawableOf(pictures));
        sleepThenIdle(1000);
        assertNotEquals(picture, drawableOf(pictures));
    }

    @Test
    public void repeatCountIsSavedAndShownAgain() {
        pager.setCurrentItem(1);
        activity.findViewById(R.id.btn_repeatMantra_no51).performClick();
        assertEquals(Color.RED, textColor(R.id.btn_repeatMantra_no51));
        assertEquals(Color.BLACK, textColor(R.id.btn_repeatMantra_no11));
        assertEquals(51, PreferenceManager.getDefaultSharedPreferences(activity).getInt("RepeatTime", 0));

        // Leaving for page 4 and coming back must still show the chosen count highlighted.
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(1);
        assertEquals(Color.RED, textColor(R.id.btn_repeatMantra_no51));
    }

    @Test
    public void mantraPlaysPausesAndStops() {
        View play = activity.findViewById(R.id.btn_play);
        View stop = activity.findViewById(R.id.btn_stop);
        MediaPlayer player = HomeActivity.mediaPlayer;

        // Play toggles between start and pause and swaps its background between btn_pause and
        // btn_play. Stop shows once playback begins.
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(R.drawable.btn_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // Stop puts the player in END and stores a new one in HomeActivity.mediaPlayer. It also
        // hides itself and restores the play icon.
        stop.performClick();
        assertEquals(State.END, shadowOf(player).getState());
        assertNotEquals(player, HomeActivity.mediaPlayer);
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertEquals(R.drawable.btn_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void mantraRepeatsTheChosenCountThenResets() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("RepeatTime", 21).commit();
        activity.findViewById(R.id.btn_play).performClick();
        // Three 1 s plays run before stop. If stop did not reset the count, 3 + 20 would reach 21
        // and the second run would already have ended at 20 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btn_stop).performClick();
        MediaPlayer player = HomeActivity.mediaPlayer;
        activity.findViewById(R.id.btn_play).performClick();

        // With RepeatTime 21 and a 1000 ms clip, the run is still playing at 20 s and has reached
        // END by 21 s, with stop hidden again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void lyricsTabsOpen() {
        pager.setCurrentItem(3);
        assertNotNull(activity.findViewById(R.id.btn_hindi_lyrics));
        pager.setCurrentItem(4, false);
        assertNotNull(activity.findViewById(R.id.btn_english_lyrics));
    }
}
