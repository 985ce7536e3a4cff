/*
 * Drives an animated devotional screen: the fragment inflates its layout, wires buttons that play
 * bundled bell and conch sounds, and starts java.util.Timer tasks that hand UI work to
 * runOnUiThread to blink a string of 40 lights and cycle five pictures. While the fragment is
 * resumed, three broadcast receivers listen for package-prefixed actions. One changes the picture
 * interval from shared preferences, one toggles four timed falling-leaf drops, and one starts or
 * stops a circling lamp whose flame cycles through frames. Timers, animations, media players and
 * toggle flags are fields shared by onCreateView, the receivers and onDestroyView, which cancels
 * the timers and releases the players. setImageSwitching must run before the leaf receiver fires,
 * because it loads the falling animations that receiver starts.
 */
package ishan.bhairav.ashtakam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps its state in fields because the anonymous timer tasks, click listeners and inner receiver
 * classes all read and replace them; the inner classes are non-static so they can reach these
 * fields and getActivity().
 */
public class PhotoFragment extends Fragment{
    public static final String TAG = "PhotoFragment";

    /**
     * Takes no arguments; everything is built later in onCreateView, so a fresh instance carries
     * no view state yet.
     */
    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    /**
     * Blinks the lights every 200 ms; created in onCreateView and cancelled in onDestroyView.
     */
    public Timer timerLights;
    /**
     * One timer per leaf image; each start of the leaves replaces them with new Timer objects,
     * because a cancelled Timer rejects new tasks with IllegalStateException.
     */
    Timer timerFallingLeaves1;
    Timer timerFallingLeaves2;
    Timer timerFallingLeaves3;
    Timer timerFallingLeaves4;
    /**
     * Exists only after an aarti start broadcast, which is why onDestroyView checks it for null.
     */
    Timer timerPictures_flame;
   /**
    * Replaced on every call to setImageSwitching; the previous one must be cancelled first, or two
    * timers would advance the same picture index.
    */
   public Timer timerPictures;
    /**
     * Picture period in milliseconds; starts at 1000 and is overwritten from the "Timer"
     * preference by MyReceiverSwitchImage.
     */
    public int timeInterval = 1000;

    private Animation malaAnimation;
    private Animation animationButtons;
    private Animation animationBell;
    private Animation fallingAnimation1;
    private Animation fallingAnimation2;
    private Animation fallingAnimation3;
    private Animation fallingAnimation4;
    private Animation animationSecondBell;
    private Animation animationMiddleBell;

    private ImageView iv_pictures;

    /**
     * Kept as fields so the stop branch of MyReceiverStartStopAarti can cancel the animations an
     * earlier start broadcast created.
     */
    Animation anim_lamp;
    Animation anim_flame;

    /**
     * Forty light views; each field iv_light_n is bound to layout id iv_light_(n+1), e.g.
     * iv_light_0 to iv_light_1, and they are gathered in index order into iv_array_lights.
     */
    private ImageView iv_light_0,iv_light_1,iv_light_2,iv_light_3,iv_light_4,iv_light_5,iv_light_6,iv_light_7
            ,iv_light_8,iv_light_9,iv_light_10,iv_light_11,iv_light_12,iv_light_13,iv_light_14,iv_light_15,iv_light_16
            ,iv_light_17,iv_light_18,iv_light_19,iv_light_20,iv_light_21,iv_light_22,iv_light_23,iv_light_24,iv_light_25
            ,iv_light_26,iv_light_27,iv_light_28,iv_light_29,iv_light_30,iv_light_31,iv_light_32
            ,iv_light_33,iv_light_34,iv_light_35,iv_light_36,iv_light_37,iv_light_38,iv_light_39;

    private ImageView iv_falling_leaves_1,iv_falling_leaves_2,iv_falling_leaves_3,iv_falling_leaves_4;
    private ImageView iv_mala;
    ImageView iv_lamp_aarti;
    ImageView iv_lamp_flame;

    /**
     * One player per sound button, so a tap releases and recreates only its own player and leaves
     * sounds from the other buttons playing.
     */
    private MediaPlayer mp1;
    private MediaPlayer mp2;
    private MediaPlayer mp3;
    private MediaPlayer mp4;

    private Button  btn_bell_first;
    public Button btn_bell_second;
    public Button btn_middle_bell;
    private Button btn_sankh;
    private Button btn_flower;

    /**
     * Static, so the flame frame position is shared by every instance of this fragment and carries
     * over to a new one; the modulo step keeps it within 0..4.
     */
    public static int countpictures;
    /**
     * Index of the next picture; a modulo keeps it in 0..4, and it is not reset when the timer
     * restarts, so a new interval continues from the current picture.
     */
    private int intCountpictures = 0;
    /**
     * True means the next leaf broadcast starts the drops; false means it stops them.
     */
    boolean flower_Status = true;

    private int[] intArrayPictures =
            {R.drawable.a,R.drawable.b,R.drawable.c,R.drawable.d,R.drawable.e};


    /**
     * Blink phase: 1 paints even indexes red, 0 paints odd indexes red; it flips after each tick.
     */
    private int intKeyvalueLights = 1;
    /**
     * 0 while the garland is hidden, 1 while it is shown; the flower button flips it.
     */
    private int intKeyvalueMala = 0;

    /**
     * Created once per fragment so that onPause unregisters the same objects onResume registered.
     */
    BroadcastReceiver myReceiverSwitchImage = new MyReceiverSwitchImage();
    BroadcastReceiver myReceiverStartStopAarti = new MyReceiverStartStopAarti();
    BroadcastReceiver myReceiverStopStartFlower = new MyReceiverStopStartFlower();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the view and starts what runs for the whole view lifetime: the light timer, the sound
     * buttons, the garland toggle and, through setImageSwitching, the picture timer.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here so onDestroyView can cancel them even if no leaf broadcast ever arrives;
        // these first timers receive no tasks.
        timerFallingLeaves1 = new Timer();
        timerFallingLeaves2 = new Timer();
        timerFallingLeaves3 = new Timer();
        timerFallingLeaves4 = new Timer();
        // These two views are looked up in the activity's layout, not in the inflated fragment
        // view, so the lamp lives outside this fragment's hierarchy.
        iv_lamp_flame=(ImageView) getActivity().findViewById(R.id.iv_flame_aarti);
        iv_lamp_aarti = (ImageView)getActivity().findViewById(R.id.iv_lamp_aarti);

        View view = inflater.inflate(R.layout.photo_fragment, container, false);

        // Fades from opaque to fully transparent over 2000 ms at constant speed; the conch and
        // flower buttons share it.
        animationButtons = new AlphaAnimation(1.0f, 0.0f);
        animationButtons.setDuration(2000);
        animationButtons.setInterpolator(new LinearInterpolator());
        animationButtons.setRepeatMode(Animation.REVERSE);

        // Three separate instances of the same rotate resource, so each bell swings on its own
        // timing without restarting another bell's animation.
        animationBell = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        animationSecondBell = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        animationMiddleBell = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

        // Created empty here, which lets the first tap release a player and lets onDestroyView
        // release all four even if no button was tapped.
        mp1 = new MediaPlayer();
        mp2 = new MediaPlayer();
        mp3 = new MediaPlayer();
        mp4 = new MediaPlayer();

        btn_bell_first= (Button) view.findViewById(R.id.btn_bell_first);
        btn_bell_second= (Button) view.findViewById(R.id.btn_bell_second);
        btn_middle_bell= (Button) view.findViewById(R.id.btn_middle_bell);
        btn_sankh= (Button) view.findViewById(R.id.btn_sankh);
        btn_flower = (Button)view.findViewById(R.id.btn_flower);

        iv_light_0=(ImageView) view.findViewById(R.id.iv_light_1);
        iv_light_1=(ImageView) view.findViewById(R.id.iv_light_2);
        iv_light_2=(ImageView) view.findViewById(R.id.iv_light_3);
        iv_light_3=(ImageView) view.findViewById(R.id.iv_light_4);
        iv_light_4=(ImageView) view.findViewById(R.id.iv_light_5);
        iv_light_5=(ImageView) view.findViewById(R.id.iv_light_6);
        iv_light_6=(ImageView) view.findViewById(R.id.iv_light_7);
        iv_light_7=(ImageView) view.findViewById(R.id.iv_light_8);
        iv_light_8=(ImageView) view.findViewById(R.id.iv_light_9);
        iv_light_9=(ImageView) view.findViewById(R.id.iv_light_10);
        // The 20–29 group is bound before 10–19; the order does not matter, because each field is
        // placed by name in the array below.
        iv_light_20=(ImageView) view.findViewById(R.id.iv_light_21);
        iv_light_21=(ImageView) view.findViewById(R.id.iv_light_22);
        iv_light_22=(ImageView) view.findViewById(R.id.iv_light_23);
        iv_light_23=(ImageView) view.findViewById(R.id.iv_light_24);
        iv_light_24=(ImageView) view.findViewById(R.id.iv_light_25);
        iv_light_25=(ImageView) view.findViewById(R.id.iv_light_26);
        iv_light_26=(ImageView) view.findViewById(R.id.iv_light_27);
        iv_light_27=(ImageView) view.findViewById(R.id.iv_light_28);
        iv_light_28=(ImageView) view.findViewById(R.id.iv_light_29);
        iv_light_29=(ImageView) view.findViewById(R.id.iv_light_30);

        iv_light_10=(ImageView) view.findViewById(R.id.iv_light_11);
        iv_light_11=(ImageView) view.findViewById(R.id.iv_light_12);
        iv_light_12=(ImageView) view.findViewById(R.id.iv_light_13);
        iv_light_13=(ImageView) view.findViewById(R.id.iv_light_14);
        iv_light_14=(ImageView) view.findViewById(R.id.iv_light_15);
        iv_light_15=(ImageView) view.findViewById(R.id.iv_light_16);
        iv_light_16=(ImageView) view.findViewById(R.id.iv_light_17);
        iv_light_17=(ImageView) view.findViewById(R.id.iv_light_18);
        iv_light_18=(ImageView) view.findViewById(R.id.iv_light_19);
        iv_light_19=(ImageView) view.findViewById(R.id.iv_light_20);

        iv_light_30=(ImageView) view.findViewById(R.id.iv_light_31);
        iv_light_31=(ImageView) view.findViewById(R.id.iv_light_32);
        iv_light_32=(ImageView) view.findViewById(R.id.iv_light_33);
        iv_light_33=(ImageView) view.findViewById(R.id.iv_light_34);
        iv_light_34=(ImageView) view.findViewById(R.id.iv_light_35);
        iv_light_35=(ImageView) view.findViewById(R.id.iv_light_36);
        iv_light_36=(ImageView) view.findViewById(R.id.iv_light_37);
        iv_light_37=(ImageView) view.findViewById(R.id.iv_light_38);
        iv_light_38=(ImageView) view.findViewById(R.id.iv_light_39);
        iv_light_39=(ImageView) view.findViewById(R.id.iv_light_40);

        // The order here defines the blink pattern: neighbours in this array alternate colours.
        final ImageView[] iv_array_lights =
                {iv_light_0,iv_light_1,iv_light_2,iv_light_3,iv_light_4,iv_light_5,iv_light_6,iv_light_7
                        ,iv_light_8,iv_light_9,iv_light_10,iv_light_11,iv_light_12,iv_light_13,iv_light_14,iv_light_15,iv_light_16
                        ,iv_light_17,iv_light_18,iv_light_19,iv_light_20,iv_light_21,iv_light_22,iv_light_23,iv_light_24,iv_light_25
                        ,iv_light_26,iv_light_27,iv_light_28,iv_light_29,iv_light_30,iv_light_31,iv_light_32,iv_light_33,iv_light_34
                , iv_light_35,iv_light_36,iv_light_37,iv_light_38,iv_light_39};

        iv_falling_leaves_1 = (ImageView) view.findViewById(R.id.iv_falling_leaves_1);
        iv_falling_leaves_2 = (ImageView) view.findViewById(R.id.iv_falling_leaves_2);
        iv_falling_leaves_3 = (ImageView) view.findViewById(R.id.iv_falling_leaves_3);
        iv_falling_leaves_4 = (ImageView) view.findViewById(R.id.iv_falling_leaves_4);

        // Each leaf view starts with the placeholder drawable; a leaf drawable is set only while
        // its drop animation runs.
        iv_falling_leaves_1.setImageResource(R.drawable.gone_picture);
        iv_falling_leaves_2.setImageResource(R.drawable.gone_picture);
        iv_falling_leaves_3.setImageResource(R.drawable.gone_picture);
        iv_falling_leaves_4.setImageResource(R.drawable.gone_picture);

        timerLights = new Timer();

        try {
            // Runs with no initial delay and then every 200 ms on the timer's background thread,
            // and passes the view changes to the UI thread, since views may only be touched there;
            // while the fragment is detached, getActivity() is null and the tick is skipped.
            timerLights.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                // Example: in phase 1, index 0 turns red and 1 green; next tick,
                                // phase 0 sets all 40 green and then the odd ones red, so 0 is
                                // green and 1 is red. One full red-green cycle takes 400 ms.
                                if (intKeyvalueLights == 1) {
                                    for (int i = 0; i <= 39; i = i + 2)
                                        iv_array_lights[i].setImageResource(R.drawable.light_red_picture);

                                    for (int i = 1; i <= 39; i = i + 2)
                                        iv_array_lights[i].setImageResource(R.drawable.light_green_picture);

                                } else {
                                    for (int i = 0; i <= 39; i++)
                                        iv_array_lights[i].setImageResource(R.drawable.light_green_picture);

                                    for (int i = 1; i <= 39; i = i + 2)
                                        iv_array_lights[i].setImageResource(R.drawable.light_red_picture);
                                }

                                if (intKeyvalueLights == 1) {
                                    intKeyvalueLights =0;
                                } else {
                                    intKeyvalueLights = 1;
                                }
                            }
                        });
                }
            }, 0, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_bell_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Releasing the previous player stops a bell still sounding from this button
                // before a new player is built, so repeated taps restart the sound instead of
                // layering it.
                mp1.release();
                mp1 = new MediaPlayer();

                try {
                    // The asset is opened by descriptor with its start offset and length because a
                    // bundled asset sits inside the package file; prepare() then loads it
                    // synchronously on the UI thread.
                    AssetFileDescriptor descriptor
                            = getActivity().getAssets().openFd("bell_sound.mp3");
                    mp1.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());
                    mp1.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mp1.start();
                btn_bell_first.startAnimation(animationBell);

            }
        });

        // Same flow as the first bell, with its own player mp4 and its own rotate animation.
        btn_middle_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mp4.release();
                mp4 = new MediaPlayer();

                try {
                    AssetFileDescriptor descriptor
                            = getActivity().getAssets().openFd("bell_sound.mp3");
                    mp4.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());
                    mp4.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mp4.start();
                btn_middle_bell.startAnimation(animationMiddleBell);
            }
        });

        // Same flow again, with player mp2.
        btn_bell_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mp2.release();
                mp2 = new MediaPlayer();

                try {
                    AssetFileDescriptor descriptor
                            = getActivity().getAssets().openFd("bell_sound.mp3");
                    mp2.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());
                    mp2.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp2.start();
                btn_bell_second.startAnimation(animationSecondBell);

            }
        });

        // Plays the conch asset through mp3 and fades the button once.
        btn_sankh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp3.release();
                mp3 = new MediaPlayer();

                try {
                    AssetFileDescriptor descriptor
                            = getActivity().getAssets().openFd("sankh_sound.mp3");
                    mp3.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());
                    mp3.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mp3.start();
                btn_sankh.startAnimation(animationButtons);

            }
        });

        // Loaded once and reused each time the garland is shown.
        malaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

        iv_mala =  (ImageView)view.findViewById(R.id.iv_mala);
        // The garland starts hidden, matching intKeyvalueMala = 0.
        iv_mala.setVisibility(View.GONE);

        btn_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the garland at 460 pixels tall and slides it in. The other branch swaps in
                // the placeholder drawable and sets the height to 0 rather than using GONE, so
                // showing it again needs only the visible branch.
                if(intKeyvalueMala == 0) {
                    iv_mala.setImageResource(R.drawable.mala_picture);
                    ViewGroup.LayoutParams layoutParams = iv_mala.getLayoutParams();
                    layoutParams.height = 460;
                    iv_mala.setVisibility(View.VISIBLE);
                    iv_mala.startAnimation(malaAnimation);
                    intKeyvalueMala = 1;
                    btn_flower.startAnimation(animationButtons);
                }
                else {
                    iv_mala.setImageResource(R.drawable.gone_picture);
                    ViewGroup.LayoutParams layoutParams = iv_mala.getLayoutParams();
                    layoutParams.height = 0;
                    intKeyvalueMala = 0;
                }
            }
        });

        iv_pictures = (ImageView)view.findViewById(R.id.iv_pictures);

        // Starts the picture timer with the default 1000 ms and also loads the falling animations
        // the leaf receiver needs.
        setImageSwitching(timeInterval);

        return view;
    }

    /**
     * Creates and schedules a fresh picture timer with a 1000 ms first delay and the given period,
     * then loads four falling-leaf animations. Callers must cancel the previous timerPictures
     * first, as MyReceiverSwitchImage does. A non-positive interval makes scheduleAtFixedRate
     * throw; the exception is caught and printed, and no picture timer runs.
     */
    void setImageSwitching(int interval){
        timerPictures = new Timer();
        try {
            timerPictures.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With five pictures the index runs 0, 1, 2, 3, 4, 0; the guard
                                // holds on every tick because the modulo keeps the index below the
                                // length.
                                if (intCountpictures < intArrayPictures.length) {
                                    iv_pictures.setImageResource(intArrayPictures[intCountpictures]);
                                    intCountpictures = (intCountpictures + 1) % intArrayPictures.length;
                                }
                            }
                        });
                }
            }, 1000, interval);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One animation per leaf view, because an Animation object keeps its own timing and
        // listener; MyReceiverStopStartFlower attaches the listeners later.
        fallingAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_leaves);
        fallingAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_leaves);
        fallingAnimation3 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_leaves);
        fallingAnimation4 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_leaves);
    }

    /**
     * Cancels every timer so no task posts to views that are gone, clears the shared aarti flag in
     * TabbedFragment, and releases all four players. timerPictures_flame is the only timer that
     * can be null here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerLights.cancel();
        timerPictures.cancel();
        timerFallingLeaves1.cancel();
        timerFallingLeaves2.cancel();
        timerFallingLeaves3.cancel();
        timerFallingLeaves4.cancel();
        if (timerPictures_flame != null)
            timerPictures_flame.cancel();
        TabbedFragment.isAartiGoingOn=false;
        mp1.release();
        mp2.release();
        mp3.release();
        mp4.release();
    }

    /**
     * Receivers are registered only while the fragment is resumed; each action is the package name
     * plus a suffix, so senders must use the same prefix.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(myReceiverSwitchImage,
                new IntentFilter(getActivity().getPackageName()+".SWITCH_IMAGE"));
        getActivity().registerReceiver(myReceiverStartStopAarti,
                new IntentFilter(getActivity().getPackageName()+".START_STOP_AARTI"));
        getActivity().registerReceiver(myReceiverStopStartFlower,
                new IntentFilter(getActivity().getPackageName()+".STOPANDSTART_FALLING_FLOWER"));
    }

    /**
     * Unregisters exactly the objects onResume registered, keeping the two calls paired;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(myReceiverSwitchImage);
        getActivity().unregisterReceiver(myReceiverStartStopAarti);
        getActivity().unregisterReceiver(myReceiverStopStartFlower);
    }

    /**
     * Reads the new picture period from default shared preferences under "Timer" (1000 if absent),
     * cancels the running picture timer and starts a new one. The picture index is kept, so after
     * a 1000 ms pause the slideshow continues from where it was.
     */
    public class MyReceiverSwitchImage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferencesPic
                    = PreferenceManager.getDefaultSharedPreferences(getActivity());

            timeInterval = sharedPreferencesPic.getInt("Timer", 1000);

            // Cancelling before rescheduling leaves a single timer advancing intCountpictures.
            timerPictures.cancel();

            setImageSwitching(timeInterval);
        }
    }

    /**
     * Toggles the falling leaves on each broadcast, deciding by flower_Status. Starting builds
     * four new timers, each with a 9000 ms period and first delays of 8000, 2000, 6000 and 4000
     * ms. In each nine-second cycle leaf 2 drops at 2 s, leaf 4 at 4 s, leaf 3 at 6 s and leaf 1
     * at 8 s; leaf 1 next drops at 17 s. Stopping cancels the four timers.
     */
    public class MyReceiverStopStartFlower extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(flower_Status) {
                timerFallingLeaves1 = new Timer();
                timerFallingLeaves2 = new Timer();
                timerFallingLeaves3 = new Timer();
                timerFallingLeaves4 = new Timer();

                try {
                    timerFallingLeaves1.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The leaf image is set just before the drop, and the
                                        // listener below puts the placeholder back when the drop
                                        // ends, so the leaf is visible only while falling.
                                        iv_falling_leaves_1.setImageResource(R.drawable.falling_leaves_1);
                                        iv_falling_leaves_1.startAnimation(fallingAnimation1);
                                    }
                                });
                        }
                    }, 8000, 9000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Attaching the listener after scheduling still comes before the first drop, which
                // is 8000 ms away.
                fallingAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_falling_leaves_1.setImageResource(R.drawable.gone_picture);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                    try {
                        timerFallingLeaves2.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_falling_leaves_2.setImageResource(R.drawable.falling_leaves_2);
                                            iv_falling_leaves_2.startAnimation(fallingAnimation2);
                                        }
                                    });
                            }
                        }, 2000, 9000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fallingAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_falling_leaves_2.setImageResource(R.drawable.gone_picture);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                try {
                    timerFallingLeaves3.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_falling_leaves_3.setImageResource(R.drawable.falling_leaves_3);
                                        iv_falling_leaves_3.startAnimation(fallingAnimation3);
                                    }
                                });
                        }
                    }, 6000, 9000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fallingAnimation3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_falling_leaves_3.setImageResource(R.drawable.gone_picture);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                    try {
                        timerFallingLeaves4.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_falling_leaves_4.setImageResource(R.drawable.falling_leaves_4);
                                            iv_falling_leaves_4.startAnimation(fallingAnimation4);
                                        }
                                    });
                            }
                        }, 4000, 9000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fallingAnimation4.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_falling_leaves_4.setImageResource(R.drawable.gone_picture);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Set only after all four timers are scheduled, so the next broadcast takes
                    // the cancel branch.
                    flower_Status = false;
            }
            else{
                // Cancelling stops future drops; a leaf already falling finishes, and its listener
                // still hides it.
                timerFallingLeaves1.cancel();
                timerFallingLeaves2.cancel();
                timerFallingLeaves3.cancel();
                timerFallingLeaves4.cancel();
                flower_Status = true;
            }
        }
    }

    /**
     * Starts or stops the aarti lamp from the boolean extra "aarti" (false if absent). Starting
     * shows the lamp and flame views and moves both along the same 130-pixel circle for 6000 ms
     * forward, then in reverse, with no end. It also flips the flame through five frames every 50
     * ms. Stopping cancels both animations and the flame timer and clears the two drawables.
     */
    public class MyReceiverStartStopAarti extends BroadcastReceiver {

        /**
         * Five flame frames; at one frame per 50 ms the whole set cycles every 250 ms.
         */
        public int[] arrayFlame_aarti = {R.drawable.flame_aarti1,R.drawable.flame_aarti2,
                R.drawable.flame_aarti3, R.drawable.flame_aarti4, R.drawable.flame_aarti5};

        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up again on each broadcast from the activity layout, so the activity's
            // current views are used.
            iv_lamp_flame = (ImageView) getActivity().findViewById(R.id.iv_flame_aarti);
            iv_lamp_aarti = (ImageView)getActivity().findViewById(R.id.iv_lamp_aarti);

            boolean aartiStatus = intent.getBooleanExtra("aarti",false);

            if(aartiStatus) {

                iv_lamp_aarti.setVisibility(View.VISIBLE);
                iv_lamp_aarti.setBackgroundResource(R.drawable.lamp1);
                iv_lamp_flame.setVisibility(View.VISIBLE);

                // Both views get the same radius and duration, so lamp and flame stay aligned
                // while circling.
                float r = 130.0f;
                anim_lamp = new MyAnimation(iv_lamp_aarti, r);
                anim_lamp.setDuration(6000);
                anim_lamp.setRepeatMode(Animation.REVERSE);
                anim_lamp.setRepeatCount(Animation.INFINITE);
                iv_lamp_aarti.startAnimation(anim_lamp);

                anim_flame = new MyAnimation(iv_lamp_flame, r);
                anim_flame.setDuration(6000);
                anim_flame.setRepeatMode(Animation.REVERSE);
                anim_flame.setRepeatCount(Animation.INFINITE);
                iv_lamp_flame.startAnimation(anim_flame);

                // A new Timer on each start; because countpictures is static, the frame sequence
                // continues from the last frame shown rather than restarting at 0.
                timerPictures_flame = new Timer();
                try {
                    timerPictures_flame.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (countpictures < arrayFlame_aarti.length) {
                                            iv_lamp_flame.setImageResource(arrayFlame_aarti[countpictures]);
                                            countpictures = (countpictures + 1) % arrayFlame_aarti.length;
                                        }
                                    }
                                });
                        }
                    }, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {

                // Cancelling leaves the views visible; clearing the background and the image
                // removes the lamp and flame drawings.
                anim_lamp.cancel();
                anim_flame.cancel();
                timerPictures_flame.cancel();
                iv_lamp_aarti.setBackgroundDrawable(null);
                iv_lamp_flame.setImageDrawable(null);
            }
        }
    }

    // Moves the view step by step along a circle of radius r.
    public class MyAnimation extends Animation {
        /**
         * cx and cy hold the circle centre, and prevX and prevY the last point reached, so each
         * frame can compute its step from there.
         */
        private float r, cx, cy, prevY, prevX;
        private View v;


        public MyAnimation(View v, float r) {
            this.v = v;
            this.r = r;
        }

        /**
         * Sets the centre to the view's left plus its width and its top plus its height, and
         * starts the previous point at that centre.
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            cx = v.getLeft() + width;
            cy = v.getTop() + height;
            prevX = cx;
            prevY = cy;
        }

        /**
         * Each frame turns progress into an angle, finds the point on the circle and translates by
         * the previous point minus the new point: the step just taken, not the offset from the
         * centre. Example with r = 130: a first nonzero frame at progress 0.25 gives 90°, point
         * (cx, cy + 130), and since prev starts at the centre the translation is (0, -130).
         * Progress 0 returns early and leaves prevX and prevY unchanged.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (interpolatedTime == 0) return;
            // Adding 360 and taking % 360 keeps the angle within 0 to 360 degrees; progress 1 maps
            // to 0 degrees.
            float angle = (float) Math.toRadians(((interpolatedTime * 360) + 360) % 360);
            float x = (float) (cx + (Math.cos(angle) * r));
            float y = (float) (cy + (Math.sin(angle) * r));
            float diffx = prevX - x;
            float diffy = prevY - y;
            prevX = x;
            prevY = y;
            t.getMatrix().setTranslate(diffx, diffy);
        }

        /**
         * Reports that this animation changes the view's bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
