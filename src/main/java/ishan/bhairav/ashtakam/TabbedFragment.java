/*
 * Builds the app's main swipeable screen: a ViewPager of five pages that opens on the middle one.
 * Each page is a TabbedContentFragment whose layout and behavior are picked by its "position"
 * argument. Image-switch intervals ("Timer") and mantra repeat counts ("RepeatTime") are saved to
 * default SharedPreferences. Changes to image switching, aarti and falling flowers are announced
 * through broadcasts whose actions start with the package name. Playback drives the shared player
 * held in HomeActivity.mediaPlayer, restarting it on each completion until the stored repeat count
 * is reached, while toggles and counters that must outlive a single page view live in static
 * fields.
 */
package ishan.bhairav.ashtakam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A {@link Fragment} hosting a ViewPager with five tabbed sections.
 */
public class TabbedFragment extends Fragment{
    /**
     * Log tag used by the repeat-count page's logging loop.
     */
    public static final String TAG = "TabbedFragment";
    /**
     * Created anew in each onCreateView and attached to mViewPager; supplies one
     * TabbedContentFragment per page.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Static, so the aarti on/off state outlives any single page view; btn_aarti toggles it and
     * sends it as the "aarti" extra.
     */
    static boolean isAartiGoingOn=false;
    /**
     * Rotation animation shared by the preset buttons on pages 0 and 1; each of those pages
     * reloads it when it builds its view, so the last one loaded is the one in use.
     */
    static Animation animRotate;
    /**
     * Mirrors the "isAlarmSet" preference; the outer onCreateView sets it, and the home page reads
     * it and clears it when it starts playback.
     */
    static boolean isAlarmSet=false;

    /**
     * Number of plays targeted by mpplay; refreshed from the "RepeatTime" preference on each
     * mpplay call, with 11 as the default in both places.
     */
    static int repeation_Time=11;
    /**
     * Counts completion-driven restarts in the current playback run; the stop button and the
     * end-of-run reset both return it to 0. Static, so it persists across page instances.
     */
    static int player_RepeatCount=0;
    /**
     * Falling-flower toggle; it starts false by Java default, so the first tap shows the
     * btn_flower_n image and sets it true.
     */
    static boolean flower_Status;
    /**
     * Index of the next flame frame in arrayFlame; static, so every home page view that runs its
     * timer advances the same counter.
     */
    private static int countpictures;

    /**
     * Empty constructor the framework needs to re-create the fragment.
     */
    public TabbedFragment() {
    }


    /**
     * Factory that takes no arguments; the fragment reads nothing from a bundle.
     */
    public static TabbedFragment newInstance() {
        return new TabbedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);
        // Read before the adapter is created, so the flag is in place before any page runs its
        // onCreateView.
        isAlarmSet=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isAlarmSet", false);
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        Log.i("inside isAlarmSet tabbed fragment",String.valueOf(isAlarmSet));
        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than in the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Opens on index 2, the home page with the player and lamp, so pages 0–1 sit to its left
        // and 3–4 to its right.
        mViewPager.setCurrentItem(2);

        return rootView;
    }



    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager and calls getItem only when
     * no page exists yet for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Holds only the latest arguments bundle; each getItem replaces it, and nothing reads it
         * after the call.
         */
        Bundle bundle;

        @Override
        public Fragment getItem(int position) {

            // Every position gets the same class; the "position" int in its arguments decides
            // which layout it inflates.
            Fragment fragment = new TabbedContentFragment();
            bundle = new Bundle();
            fragment.setArguments(bundle);
            // The fragment holds this same Bundle instance, so the value added after setArguments
            // is still there when the page calls getArguments().
            bundle.putInt("position", position);
            return fragment;

        }

        /**
         * Must match the positions handled in getPageTitle and in
         * TabbedContentFragment.onCreateView, which are 0 to 4.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources; any position outside 0–4 falls through to null.
            switch (position) {
                case 0:
                    return getString(R.string.title_section1);

                case 1:
                    return getString(R.string.title_section2);

                case 2:
                    return getString(R.string.title_section3);
                case 3:
                    return getString(R.string.title_section4);
                case 4:
                    return getString(R.string.title_section5);
            }
            return null;
        }
    }

    /**
     * One page of the pager. It is static and nested, so it holds no hidden reference to the outer
     * fragment and the framework can re-create it through its no-arg constructor.
     */
    public static class TabbedContentFragment extends Fragment {
        /**
         * Home page controls plus the lyrics-page buttons; each is assigned only by the page
         * layout that contains it and stays null on the others.
         */
        Button button_play, button_more, button_stop, button_english_lyrics, button_hindi_lyrics;
        /**
         * Set only by pages 3 and 4.
         */
        Context context;


        /**
         * Interval preset buttons, assigned only when page 0 builds its view.
         */
        Button btn_imageSwitching_no1, btn_imageSwitching_no3, btn_imageSwitching_no5, btn_imageSwitching_no10;


        Button btn_aarti, btn_start_fallingflower;


        /**
         * Repeat-count preset buttons, assigned only when page 1 builds its view.
         */
        Button btn_repeatMantra_no11, btn_repeatMantra_no21, btn_repeatMantra_no51, btn_repeatMantra_no108, btn_repeatMantra_no1001;


        /**
         * Empty public constructor the framework uses to re-create the page; all setup comes from
         * its arguments.
         */
        public TabbedContentFragment() {
        }




        /**
         * Drawable ids for the five flame frames that the home page cycles through.
         */
        int[] arrayFlame;
        /**
         * A java.util.Timer can't be reused once cancelled, so onCreateView makes a new one each
         * time and onDestroyView cancels it.
         */
        Timer timerPictures_flame;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Final so the click listeners below can capture it.
            final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Created for every position, though only the home page schedules work on it;
            // onDestroyView cancels it either way.
            timerPictures_flame = new Timer();

            // Page 0: image-switch interval presets, stored in milliseconds under "Timer".
            if (getArguments().getInt("position") == 0) {
                View rootView1 = inflater.inflate(R.layout.imageswitching_fragment, container, false);


                btn_imageSwitching_no1= (Button)rootView1.findViewById(R.id.btn_imageSwitching_no1);
                btn_imageSwitching_no3=(Button)rootView1.findViewById(R.id.btn_imageSwitching_no3);
                btn_imageSwitching_no5=(Button)rootView1.findViewById(R.id.btn_imageSwitching_no5);
                btn_imageSwitching_no10=(Button)rootView1.findViewById(R.id.btn_imageSwitching_no10);
                animRotate= AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_btn);

                // Highlights in red the button for the stored interval: 1000, 2000, 4000 and 8000
                // map to no1, no3, no5 and no10, and any other value leaves every button at its
                // layout color. The default of 1000 highlights no1 when nothing is stored.
                if(sharedPreferences.getInt("Timer",1000)==1000){
                    btn_imageSwitching_no1.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("Timer",1000)==2000){
                    btn_imageSwitching_no3.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("Timer",1000)==4000){
                    btn_imageSwitching_no5.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("Timer",1000)==8000){
                    btn_imageSwitching_no10.setTextColor(Color.parseColor("#ff0000"));
                }

                btn_imageSwitching_no1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Each of the four preset listeners follows the same steps: spin the
                        // tapped button, make only it red, store its interval, then broadcast
                        // SWITCH_IMAGE.
                        btn_imageSwitching_no1.startAnimation(animRotate);

                        btn_imageSwitching_no1.setTextColor(Color.parseColor("#ff0000"));
                        btn_imageSwitching_no3.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no5.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no10.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("Timer",1000);
                        // commit writes synchronously, so the new interval is stored before the
                        // broadcast below is sent.
                        editor.commit();

                        Intent intent = new Intent();
                        // The action is the app's package name plus a fixed suffix, so any
                        // receiver must build the same string to match it.
                        intent.setAction(getActivity().getPackageName()+".SWITCH_IMAGE");
                        getActivity().sendBroadcast(intent);
                    }
                });

                btn_imageSwitching_no3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_imageSwitching_no3.startAnimation(animRotate);

                        btn_imageSwitching_no1.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no3.setTextColor(Color.parseColor("#ff0000"));
                        btn_imageSwitching_no5.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no10.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        // Same steps as the first preset, storing 2000 ms.
                        editor.putInt("Timer",2000);
                        editor.commit();



                        Intent intent = new Intent();
                        intent.setAction(getActivity().getPackageName()+".SWITCH_IMAGE");
                        getActivity().sendBroadcast(intent);

                    }
                });

                btn_imageSwitching_no5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_imageSwitching_no5.startAnimation(animRotate);

                        btn_imageSwitching_no1.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no3.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no5.setTextColor(Color.parseColor("#ff0000"));
                        btn_imageSwitching_no10.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        // Same steps, storing 4000 ms.
                        editor.putInt("Timer",4000);
                        editor.commit();


                        Intent intent = new Intent();
                        intent.setAction(getActivity().getPackageName()+".SWITCH_IMAGE");
                        getActivity().sendBroadcast(intent);


                    }
                });

                btn_imageSwitching_no10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_imageSwitching_no10.startAnimation(animRotate);

                        btn_imageSwitching_no1.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no3.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no5.setTextColor(Color.parseColor("#000000"));
                        btn_imageSwitching_no10.setTextColor(Color.parseColor("#ff0000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        // Same steps, storing 8000 ms.
                        editor.putInt("Timer",8000);
                        editor.commit();



                        Intent intent = new Intent();
                        intent.setAction(getActivity().getPackageName()+".SWITCH_IMAGE");
                        getActivity().sendBroadcast(intent);



                    }
                });



                return rootView1;
            }


            // Page 1: mantra repeat presets 11, 21, 51, 108 and 1001, stored under "RepeatTime"
            // and read by mpplay when playback starts.
            if (getArguments().getInt("position") == 1) {
                View rootView2 = inflater.inflate(R.layout.repeatmantra_fragment, container, false);

                btn_repeatMantra_no11= (Button)rootView2.findViewById(R.id.btn_repeatMantra_no11);
                btn_repeatMantra_no21=(Button)rootView2.findViewById(R.id.btn_repeatMantra_no21);
                btn_repeatMantra_no51=(Button)rootView2.findViewById(R.id.btn_repeatMantra_no51);
                btn_repeatMantra_no108=(Button)rootView2.findViewById(R.id.btn_repeatMantra_no108);
                btn_repeatMantra_no1001=(Button)rootView2.findViewById(R.id.btn_repeatMantra_no1001);


                // Same highlight rule as page 0: only an exact match to one of the five presets
                // turns a button red; the default is 11.
                if(sharedPreferences.getInt("RepeatTime",11)==11){
                    btn_repeatMantra_no11.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("RepeatTime",11)==21){
                    btn_repeatMantra_no21.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("RepeatTime",11)==51) {
                    btn_repeatMantra_no51.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("RepeatTime",11)==108){
                    btn_repeatMantra_no108.setTextColor(Color.parseColor("#ff0000"));
                }else if(sharedPreferences.getInt("RepeatTime",11)==1001){
                    btn_repeatMantra_no1001.setTextColor(Color.parseColor("#ff0000"));
                }

                // Loaded after the highlight step because only the tap listeners use it.
                animRotate= AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_btn);
                btn_repeatMantra_no11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_repeatMantra_no11.startAnimation(animRotate);

                        btn_repeatMantra_no11.setTextColor(Color.parseColor("#ff0000"));
                        btn_repeatMantra_no21.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no51.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no108.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no1001.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("RepeatTime",11);
                        // Only the preference changes here. A run already playing keeps the
                        // repeation_Time read when mpplay was called, because mpplay reads the
                        // preference only at that point.
                        editor.commit();


                    }
                });
                btn_repeatMantra_no21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_repeatMantra_no21.startAnimation(animRotate);

                        btn_repeatMantra_no11.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no21.setTextColor(Color.parseColor("#ff0000"));
                        btn_repeatMantra_no51.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no108.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no1001.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("RepeatTime",21);
                        // Same steps as the 11 preset, storing 21.
                        editor.commit();

                    }
                });
                btn_repeatMantra_no51.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_repeatMantra_no51.startAnimation(animRotate);

                        btn_repeatMantra_no11.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no21.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no51.setTextColor(Color.parseColor("#ff0000"));
                        btn_repeatMantra_no108.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no1001.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("RepeatTime",51);
                        // Same steps, storing 51.
                        editor.commit();

                    }
                });
                btn_repeatMantra_no108.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btn_repeatMantra_no108.startAnimation(animRotate);

                        btn_repeatMantra_no11.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no21.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no51.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no108.setTextColor(Color.parseColor("#ff0000"));
                        btn_repeatMantra_no1001.setTextColor(Color.parseColor("#000000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("RepeatTime",108);
                        // Same steps, storing 108.
                        editor.commit();

                    }
                });
                btn_repeatMantra_no1001.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        btn_repeatMantra_no1001.startAnimation(animRotate);

                        btn_repeatMantra_no11.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no21.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no51.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no108.setTextColor(Color.parseColor("#000000"));
                        btn_repeatMantra_no1001.setTextColor(Color.parseColor("#ff0000"));

                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putInt("RepeatTime",1001);
                        // Same steps, storing 1001.
                        editor.commit();
                    }
                });



                // Logs each value from 0 through repeation_Time inclusive, for example 12 entries
                // (0 to 11) with the initial 11. The value is whatever the last mpplay call left,
                // or the initial 11.
                for(int i=0; i<=repeation_Time; i++){
                    Log.i(TAG,String.valueOf(i));
                }



                return rootView2;
            }

            // Page 2, the home page: play, pause and stop of the shared player, the "more" screen,
            // the animated lamp flame, and the aarti and falling-flower toggles.
            if (getArguments().getInt("position") == 2) {
                View rootView3 = inflater.inflate(R.layout.home_fragment, container, false);
                arrayFlame=new int[]{R.drawable.flame1,R.drawable.flame2,R.drawable.flame3,
                        R.drawable.flame4,R.drawable.flame5};

                button_play = (Button) rootView3.findViewById(R.id.btn_play);
                button_play.setBackgroundResource(R.drawable.btn_play);
                button_more = (Button) rootView3.findViewById(R.id.btn_more);
                button_stop = (Button) rootView3.findViewById(R.id.btn_stop);

                // Stop stays hidden until playback is started by the alarm path or the play
                // button.
                button_stop.setVisibility(View.INVISIBLE);


                // When the alarm flag is set, this page starts playback by itself as soon as its
                // view is built.
                if(isAlarmSet==true){
                    button_stop.setVisibility(View.VISIBLE);
                    button_play.setBackgroundResource(R.drawable.btn_pause);
                    // If the player is already playing, the alarm path pauses it and shows the
                    // play icon instead of starting a second run.
                    if (HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying()) {
                        HomeActivity.mediaPlayer.pause();
                        button_play.setBackgroundResource(R.drawable.btn_play);

                    } else {
                        // Otherwise it starts playback and clears the flag in memory and in
                        // preferences, so later view builds and app starts won't auto-play again.
                        mpplay();
                        isAlarmSet=false;
                        SharedPreferences.Editor editor= sharedPreferences.edit();
                        editor.putBoolean("isAlarmSet",false);
                        editor.commit();
                    }
                }


                // Shows stop and the pause icon first, then either pauses a playing player
                // (reverting to the play icon) or starts it through mpplay. Because start is
                // called on the same instance, a paused player resumes where it stopped.
                button_play.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        button_stop.setVisibility(View.VISIBLE);
                        button_play.setBackgroundResource(R.drawable.btn_pause);
                        if (HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying()) {
                            HomeActivity.mediaPlayer.pause();
                            button_play.setBackgroundResource(R.drawable.btn_play);

                        } else {
                            mpplay();

                        }


                    }
                });


                button_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Acts only when a player exists.
                        if (HomeActivity.mediaPlayer != null) {
                            // Resets the counter so the next run counts from zero.
                            player_RepeatCount=0;
                            HomeActivity.mediaPlayer.stop();
                            // A released MediaPlayer can't be used again, so a new one is created
                            // from R.raw.m; MediaPlayer.create returns it prepared for the next
                            // start in mpplay.
                            HomeActivity.mediaPlayer.release();
                            HomeActivity.mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m);
                            button_play.setVisibility(View.VISIBLE);
                            button_stop.setVisibility(View.INVISIBLE);
                            button_play.setBackgroundResource(R.drawable.btn_play);

                        }

                    }
                });
                button_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(getActivity(), MoreActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MoreActivity in the task
                        // forward and closes activities above it, instead of stacking another
                        // copy.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                    }
                });



                // Final so the timer task and the aarti listener can capture it.
                final ImageView iv_flame = (ImageView) rootView3.findViewById(R.id.iv_flame);
                // Cycles through the flame frames to animate the lamp
                timerPictures_flame.scheduleAtFixedRate(new TimerTask() {
                    // The task first runs after a 1000 ms delay and then every 50 ms at a fixed
                    // rate, so one five-frame cycle takes 250 ms.
                    @Override
                    public void run() {

                        // The TimerTask runs on the timer's background thread, and getActivity()
                        // returns null once the fragment is detached. The catch prints that
                        // exception, so it doesn't end the timer thread.
                        try {
                            // Views may only be changed on the UI thread, so each frame change is
                            // posted there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // The guard and the modulo keep the index within 0–4: at 4 it
                                    // shows flame5, then (4 + 1) % 5 wraps to 0 for flame1.
                                    if (countpictures < arrayFlame.length) {
                                        iv_flame.setImageResource(arrayFlame[countpictures]);

                                        countpictures = ( countpictures +1) % arrayFlame.length;

                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 1000, 50);

                // The aarti button flips static isAartiGoingOn and broadcasts START_STOP_AARTI
                // with the new state in the "aarti" extra.
                btn_aarti = (Button) rootView3.findViewById(R.id.btn_aarti);
                btn_aarti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setAction(getActivity().getPackageName()+".START_STOP_AARTI");

                        // Turning aarti on swaps in the lamp11 image and hides the animated flame;
                        // turning it off restores lamp1 and shows the flame. The frame timer keeps
                        // running while the flame is hidden.
                        if (isAartiGoingOn==false) {
                            isAartiGoingOn=true;
                            btn_aarti.setBackgroundResource(R.drawable.lamp11);
                            iv_flame.setVisibility(View.GONE);


                            intent.putExtra("aarti",isAartiGoingOn);

                        } else {
                            isAartiGoingOn=false;
                            btn_aarti.setBackgroundResource(R.drawable.lamp1);
                            iv_flame.setVisibility(View.VISIBLE);

                            intent.putExtra("aarti",isAartiGoingOn);
                        }



                        // Sent from both branches, so receivers get the new state on every tap.
                        getActivity().sendBroadcast(intent);
                    }
                });


                // The same STOPANDSTART_FALLING_FLOWER action is sent on every tap with no extra,
                // so flower_Status here only chooses the button image and a receiver has to track
                // on/off by itself.
                btn_start_fallingflower = (Button) rootView3.findViewById(R.id.btn_start_fallingflower);
                btn_start_fallingflower.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // When true it shows btn_flower_f and sets false; when false it shows
                        // btn_flower_n and sets true.
                        if (flower_Status==true) {
                            btn_start_fallingflower.setBackgroundResource(R.drawable.btn_flower_f);
                            Intent intent = new Intent();
                            intent.setAction(getActivity().getPackageName()+".STOPANDSTART_FALLING_FLOWER");
                            getActivity().sendBroadcast(intent);
                            flower_Status = false;

                        } else {
                            btn_start_fallingflower.setBackgroundResource(R.drawable.btn_flower_n);
                            Intent intent = new Intent();
                            intent.setAction(getActivity().getPackageName()+".STOPANDSTART_FALLING_FLOWER");
                            getActivity().sendBroadcast(intent);
                            flower_Status =true;
                        }
                    }
                });


                return rootView3;
            }
            // Pages 3 and 4 only inflate their lyrics layouts and keep the context and button
            // references; they attach no listeners.
            if (getArguments().getInt("position") == 3) {

                View rootView4 = inflater.inflate(R.layout.hindilyrics_fragment, container, false);
                context = rootView4.getContext();

                button_hindi_lyrics=(Button)rootView4.findViewById(R.id.btn_hindi_lyrics);



                return rootView4;
            }
            if (getArguments().getInt("position") == 4) {

                View rootView5 = inflater.inflate(R.layout.englishlyrics_fragment, container, false);
                context = rootView5.getContext();
                button_english_lyrics=(Button)rootView5.findViewById(R.id.btn_english_lyrics);



                return rootView5;
            }
            // Reached only for a position outside 0–4, which getCount never produces.
            return container;


        }

        /**
         * Runs when the pager drops this page's view. Cancelling stops the flame task from posting
         * frames to a view that no longer exists, and it is harmless on pages that never scheduled
         * anything.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            timerPictures_flame.cancel();
        }

        // Plays the mantra and replays it until the chosen repeat count is reached
        protected void mpplay() {

           // Needs HomeActivity.mediaPlayer to be non-null and startable, which the stop handler
           // and the end-of-run reset keep true. The repeat target is re-read on each call.
           repeation_Time= PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("RepeatTime",11);


            HomeActivity.mediaPlayer.start();
            // Setting the listener on each call replaces any earlier one on this player; a newly
            // created player has none until mpplay runs again.
            HomeActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {


                    // With repeation_Time 11: the first play comes from start() above, and each
                    // completion calls start() and increments the counter, 0 to 1 up to 10 to 11.
                    // The completion that raises it to 11 also stops, releases and recreates the
                    // player.
                    if(player_RepeatCount<=repeation_Time) {

                        HomeActivity.mediaPlayer.start();
                        player_RepeatCount=player_RepeatCount +1;
                        if(player_RepeatCount>=repeation_Time) {
                            // Mirrors the stop button: the counter returns to 0, a fresh prepared
                            // player comes from R.raw.m, play is shown and stop is hidden.
                            player_RepeatCount=0;
                            HomeActivity.mediaPlayer.stop();
                            HomeActivity.mediaPlayer.release();
                            HomeActivity.mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m);
                            // These are the buttons of the page instance that called mpplay, so
                            // only that view returns to the play state.
                            button_play.setVisibility(View.VISIBLE);
                            button_stop.setVisibility(View.INVISIBLE);
                            button_play.setBackgroundResource(R.drawable.btn_play);
                        }

                    }

                }
            });

        }




    }

}
