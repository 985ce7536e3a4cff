/*
 * Checks the shrine's tap effects: bell and conch sounds with their animations, the garland, the
 * aarti lamp with its changing flame frames, and falling flowers driven by timers. Each test
 * starts a fresh HomeActivity after giving every shadow player a 1000 ms clip. It reuses the
 * drawable and sleep helpers from HomeActivityTest.
 */
package ishan.bhairav.ashtakam;

import static android.os.Looper.getMainLooper;
import static ishan.bhairav.ashtakam.HomeActivityTest.drawableOf;
import static ishan.bhairav.ashtakam.HomeActivityTest.sleepThenIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShrineTest {
    HomeActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void bellsAndConchPlayTheirSoundsAndMove() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each shadow player as it is created, so the last entry is the player the latest
        // tap made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each asset's start offset becomes the suffix expected at the end of a player's
        // data-source name. That tells the bell file apart from the conch file.
        String bell = "" + activity.getAssets().openFd("bell_sound.mp3").getStartOffset();
        String conch = "" + activity.getAssets().openFd("sankh_sound.mp3").getStartOffset();

        for (int id : new int[]{R.id.btn_bell_first, R.id.btn_middle_bell, R.id.btn_bell_second, R.id.btn_sankh}) {
            View button = activity.findViewById(id);
            button.performClick();
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(State.STARTED, player.getState());
            // Robolectric names a descriptor's source by the descriptor and its start offset.
            String source = ReflectionHelpers.getField(player.getDataSource(), "dataSource");
            // The conch must play its own asset and fade (AlphaAnimation), while the three bells
            // share one asset and swing (RotateAnimation).
            assertTrue(source.endsWith(id == R.id.btn_sankh ? conch : bell));
            assertEquals(id == R.id.btn_sankh ? AlphaAnimation.class : RotateAnimation.class,
                    shadowOf(button).getAnimations().get(0).getClass());
        }
        // After four sounds, tapping a bell again must find the first player created already in
        // END.
        activity.findViewById(R.id.btn_bell_first).performClick();
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void garlandSlidesDownThenHides() {
        ImageView mala = activity.findViewById(R.id.iv_mala);
        // The first tap shows the garland 460 px tall with one slide animation. The second tap
        // swaps in the empty drawable and collapses the height to 0.
        activity.findViewById(R.id.btn_flower).performClick();
        assertEquals(View.VISIBLE, mala.getVisibility());
        assertEquals(R.drawable.mala_picture, drawableOf(mala));
        assertEquals(460, mala.getLayoutParams().height);
        assertEquals(1, shadowOf(mala).getAnimations().size());

        activity.findViewById(R.id.btn_flower).performClick();
        assertEquals(R.drawable.gone_picture, drawableOf(mala));
        assertEquals(0, mala.getLayoutParams().height);
    }

    @Test
    public void aartiCirclesTheLampAndStopsClean() throws Exception {
        // The aarti flag is static and outlives each activity, so it is reset here to make the
        // first tap start the aarti.
        TabbedFragment.isAartiGoingOn = false;
        ImageView lamp = activity.findViewById(R.id.iv_lamp_aarti);
        ImageView flame = activity.findViewById(R.id.iv_flame_aarti);

        activity.findViewById(R.id.btn_aarti).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_flame).getVisibility());
        // The small flame hides at once, but the lamp appears only after the main looper runs the
        // posted start.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, lamp.getVisibility());
        assertEquals(R.drawable.lamp1, shadowOf(lamp.getBackground()).getCreatedFromResId());
        assertTrue(lamp.getAnimation() instanceof PhotoFragment.MyAnimation);
        assertTrue(flame.getAnimation() instanceof PhotoFragment.MyAnimation);
        // About 200 ms of real time lets the flame timer post a frame. The range check treats
        // flame_aarti1 to flame_aarti5 as consecutive ids.
        sleepThenIdle(200);
        int frame = drawableOf(flame);
        assertTrue(frame >= R.drawable.flame_aarti1 && frame <= R.drawable.flame_aarti5);

        Animation circling = lamp.getAnimation();
        activity.findViewById(R.id.btn_aarti).performClick();
        // Runs the looper up to the stop only: a frame the timer posted just before it may follow.
        for (int i = 0; i < 100 && lamp.getBackground() != null; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertNull(lamp.getBackground());
        assertNull(flame.getDrawable());
        assertTrue(circling.hasEnded());
    }

    @Test
    public void flowersFallOnTheirTimersUntilStopped() throws Exception {
        ImageView leaf2 = activity.findViewById(R.id.iv_falling_leaves_2);
        ImageView leaf4 = activity.findViewById(R.id.iv_falling_leaves_4);

        // After 2.5 s leaf 2 has one animation but leaf 4 has none, so the leaves start on
        // staggered timers.
        activity.findViewById(R.id.btn_start_fallingflower).performClick();
        shadowOf(getMainLooper()).idle();
        sleepThenIdle(2500);
        assertEquals(1, shadowOf(leaf2).getAnimations().size());
        assertTrue(shadowOf(leaf4).getAnimations().isEmpty());

        // The second tap stops the fall, and leaf 4 must still have no animation two seconds
        // later.
        activity.findViewById(R.id.btn_start_fallingflower).performClick();
        shadowOf(getMainLooper()).idle();
        sleepThenIdle(2000);
        assertTrue(shadowOf(leaf4).getAnimations().isEmpty());
    }
}
