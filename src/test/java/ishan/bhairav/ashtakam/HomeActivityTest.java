/*
 * Robolectric checks on the launch screen: the shrine's changing picture and paired lights, the
 * tab pager opening on Home, and how timers and players are torn down when the activity is
 * recreated. The two static helpers are reused by the shrine and tab tests. One reads which
 * resource an ImageView's drawable came from. The other lets the app's real-time timers fire by
 * sleeping and then draining the paused main looper.
 */
package ishan.bhairav.ashtakam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Returns the resource id Robolectric recorded when the drawable was inflated, so tests
     * compare ids rather than drawable objects.
     */
    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // The app's timers run on real time and post to the paused main looper.
    static void sleepThenIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsShrineAboveAndTabsOnHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView pictures = activity.findViewById(R.id.iv_pictures);

        // The picture read at 1.1 s must differ from the one at 2.1 s, and both must be among the
        // five picture drawables.
        sleepThenIdle(1100);
        int picture = drawableOf(pictures);
        sleepThenIdle(1000);
        assertNotEquals(picture, drawableOf(pictures));
        assertTrue(Arrays.asList(R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e)
                .containsAll(Arrays.asList(picture, drawableOf(pictures))));

        // Lights come in pairs 1–2 through 39–40, and each pair's ids must sum to red plus green.
        // That checks each pair holds one of each without fixing which side is red.
        for (int i = 1; i < 40; i += 2) {
            int first = drawableOf((ImageView) activity.findViewById(activity.getResources()
                    .getIdentifier("iv_light_" + i, "id", activity.getPackageName())));
            int second = drawableOf((ImageView) activity.findViewById(activity.getResources()
                    .getIdentifier("iv_light_" + (i + 1), "id", activity.getPackageName())));
            assertEquals(R.drawable.light_red_picture + R.drawable.light_green_picture, first + second);
        }

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(2));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_flame)).getDrawable());
    }

    @Test
    public void recreatingStopsTheOldScreensTimersAndPlayer() {
        // Every data source gets a 1000 ms clip with no preparation delay, so the shadow players
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        PhotoFragment shrine = (PhotoFragment) activity.getSupportFragmentManager().findFragmentByTag(PhotoFragment.TAG);
        // The Home tab fragment is found by the tag the pager adapter gives its page at position
        // 2.
        TabbedFragment.TabbedContentFragment home = (TabbedFragment.TabbedContentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TabbedFragment.TAG).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        MediaPlayer player = HomeActivity.mediaPlayer;
        // Starting the mantra and the aarti leaves the old screen owning a playing player and
        // running timers before it is torn down.
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_aarti).performClick();
        shadowOf(getMainLooper()).idle();

        controller.recreate();
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals(State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(shrine, "mp1")).getState());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so each call
        // proves that timer was cancelled.
        for (Timer timer : new Timer[]{shrine.timerLights, shrine.timerPictures, home.timerPictures_flame}) {
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0));
        }
        // The recreated screen must still start the aarti, showing the lamp once the looper runs.
        controller.get().findViewById(R.id.btn_aarti).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_lamp_aarti).getVisibility());
    }
}
