/*
 * Launch screen that builds the shrine and tab fragments and keeps one shared MediaPlayer for the
 * mantra in a static field.
 */
package ishan.bhairav.ashtakam;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

// The launcher: the shrine (PhotoFragment) above, the tabs (TabbedFragment) below.
public class HomeActivity extends FragmentActivity {
    public static MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Releases the player an earlier instance left before making a new one, so recreating the
        // screen ends the old player.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.m);

        // Restored state already holds both fragments, so they are added only on a fresh start and
        // not duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.photo_container, PhotoFragment.newInstance(), PhotoFragment.TAG)
                    .add(R.id.tabbed_container, TabbedFragment.newInstance(), TabbedFragment.TAG)
                    .commit();
        }
    }
}
