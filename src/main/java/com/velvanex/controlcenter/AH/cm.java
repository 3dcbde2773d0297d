/*
 * Drives a small music control panel: it lists device audio from MediaStore, keeps the selected
 * track index and a playing flag in SharedPreferences, and turns play, next, previous and seek
 * gestures into Intents for BackgroundSoundService. Those Intents carry the path ("jj"), the
 * playing flag ("mm"), the index ("in") and a start position ("check"). The fragment hears back
 * only through local "GPSLocationUpdates" broadcasts, whose values a 100 ms Handler loop copies
 * into the seek bar and title. onCreateView must run first: it loads the song lists, reads the
 * stored state and wires the listeners, and onDestroyView stops the loop and the receiver.
 */
package com.velvanex.controlcenter.AH;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvanex.controlcenter.R;

import static android.content.Context.MODE_PRIVATE;

/**
 * Implements the seek bar listener itself so that drag start and drag end can cancel and restart
 * the refresh loop.
 */
@SuppressWarnings("ALL")
public class cm extends Fragment implements SeekBar.OnSeekBarChangeListener  {

    private ProgressDialog progressDialog;
    private ImageButton play;
    private SeekBar seekBar;
    private ImageButton next;
    /**
     * Playback position from the latest broadcast's "Status" extra; 0 until one arrives.
     */
    long status;
    /**
     * Track length from the "dur" extra; onStopTrackingTouch casts it back to int, which holds
     * because it came from getInt.
     */
    long duration;
    private TextView name;
    private ImageButton prev;
    /**
     * Scratch copy of the stored index; each handler reads prefs into it and then into songIndex.
     */
    private int pos;
    private Boolean paused;
    /**
     * Position in songs and mMusicList; it is valid only when below songCount, which each handler
     * that indexes those arrays checks first.
     */
    private int songIndex = 0;
    private ImageButton imagec;
    private Utilities utils;
    private String trackName;
    private MediaPlayer mediaPlayer;
    /**
     * Display names, parallel to mMusicList by index and sized to the cursor count.
     */
    private String[] songs;
    /**
     * Holds "id", the persisted playing flag, and "jj", the path of the last started track.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile13";
    /**
     * Holds "index", the selected track, which survives view recreation and is re-read on each
     * tap.
     */
    public static final String MY_PREFS_NAME2 = "MyPrefs";
    private int unusedCounter;
    /**
     * File paths from the DATA column; null when storage permission is missing, in which case
     * songCount stays 0, so the index guards stop before any lookup.
     */
    private String[] mMusicList;
    /**
     * Created on the thread that builds the fragment, so posted ticks run on the main thread,
     * where the views may be touched.
     */
    @SuppressWarnings("CanBeFinal")
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {


            // mMessageReceiver, registered with the view, fills status, duration and trackName from
            // "GPSLocationUpdates" broadcasts; this tick only reads those fields.




            int playerPosition =
                    utils.getProgressPercentage(status,duration);
            // trackName is null until a broadcast brings a name; the shown name stays till then.
            if (trackName != null) name.setText(trackName);
            seekBar.setProgress(playerPosition);

            // Re-posts itself, so the loop keeps running until removeCallbacks in onDestroyView or
            // onStartTrackingTouch cancels it.
            mHandler.postDelayed(this, 100);
        }
    };



    /**
     * Number of filled entries in songs and mMusicList; next and previous wrap around this count.
     */
    private int songCount;
    /**
     * Mirror of the "id" pref; it is boxed, so it must be set here in onCreateView before the icon
     * choice or the play handler unboxes it.
     */
    private Boolean playing;
    private Boolean repeatFlag;
    private long totalDuration;
    private long currentDuration;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates the panel, restores state and loads the song list; only with read storage
     * permission does it wire the transport buttons, seek bar, receiver and refresh loop, and
     * without it those stay unwired and a toast is shown.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cm, container, false);
        // Needed by mUpdateTimeTask and onStopTrackingTouch, so it is set before the loop can
        // start.
        utils=new Utilities();
        name=v.findViewById(R.id.name);



        imagec = v.findViewById(R.id.imagec);

        // Tapping either the title or the image opens the playlist.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylist();
            }
        });

        imagec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlaylist();
            }
        });
        // Restores the playing flag; false when nothing was saved.
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        playing = prefs.getBoolean("id", false);
        SharedPreferences prefs3 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
        // Restores the selected track; 0 on first launch.
        pos =  prefs3.getInt("index",0);
        songIndex=pos;
        // Fills songs and songCount as a side effect and returns the matching paths.
        mMusicList= getAudioList();
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // split takes a regex: two slashes then any one character. parts[0] is the text before
            // the first match, or the whole display name when there is none. With no song at
            // songIndex, as in an empty library, the name is left as it is.
            if (songIndex < songCount) {
                String[] parts = songs[songIndex].split("//.");
                name.setText(parts[0]);
            }
            next = v.findViewById(R.id.next);
            prev = v.findViewById(R.id.pre);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores further taps for 3000 ms, because each accepted tap may stop and
                    // restart the service.
                    next.setEnabled(false); // Set disable
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next.setEnabled(true); // enable after 3 second
                        }
                    }, 3000);


                    // Starts from the persisted index, not the in-memory field.
                    SharedPreferences prefs5 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
                    pos =  prefs5.getInt("index",0);
                    songIndex=pos;
                    // With no song at the stored index, as in an empty library, taps do nothing.
                    if (songIndex >= songCount) return;
                    // Only a running service with playing set is restarted on the new track; in
                    // every other case just the index and the label move.
                    if (isMyServiceRunning(BackgroundSoundService.class)) {
                        if(playing){
                            // Stops the service, then starts it again with the next track's
                            // extras.
                            getActivity().stopService(new Intent(getActivity(), BackgroundSoundService.class));
                            Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
                            Bundle bundle = new Bundle();
                            songIndex++;
                            // Wraps past the end: with 5 songs, index 4 becomes 5 and then 0.
                            if (songIndex == songCount) {
                                songIndex = 0;
                            }
                            SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                            editor1.putInt("index",songIndex);
                            editor1.commit();
                            // The bundle carries path, flag and index; no "check" value is set on
                            // this path.
                            bundle.putString("jj", mMusicList[songIndex]);
                            bundle.putBoolean("mm", playing);
                            bundle.putInt("in", songIndex);
                            String[] parts = songs[songIndex].split("//.");
                            name.setText(parts[0]);
                            serviceIntent.putExtras(bundle);
                            // Also persists the flag and the new path in the first prefs file.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putBoolean("id", playing);
                            editor.putString("jj", mMusicList[songIndex]);
                            editor.commit();
                            getActivity().startService(serviceIntent);




                        }
                        else{
                            // Not playing: no service call is made, only the index and the label
                            // change.
                            songIndex++;
                            if (songIndex == songCount) {
                                songIndex = 0;
                            }
                            SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                            editor1.putInt("index",songIndex);
                            editor1.commit();
                            String[] parts = songs[songIndex].split("//.");
                            name.setText(parts[0]);
                        }
                    }
                    else{
                        // With no running service the tap only advances and persists the index;
                        // playback is not started.
                        songIndex++;
                        if (songIndex == songCount) {
                            songIndex = 0;
                        }
                        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                        editor1.putInt("index",songIndex);
                        editor1.commit();
                        String[] parts = songs[songIndex].split("//.");
                        name.setText(parts[0]);
                    }


                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same 3000 ms lockout as the next button.
                    prev.setEnabled(false); // Set disable
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prev.setEnabled(true); // enable after 3 second
                        }
                    }, 3000);
                    SharedPreferences prefs4 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
                    pos =  prefs4.getInt("index",0);
                    songIndex=pos;
                    if (songIndex >= songCount) return;


                    if (isMyServiceRunning(BackgroundSoundService.class)) {
                        if(playing){
                            getActivity().stopService(new Intent(getActivity(), BackgroundSoundService.class));
                            Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
                            Bundle bundle = new Bundle();
                            songIndex--;
                            // Wraps below zero: with 5 songs, index 0 becomes -1 and then 4.
                            if (songIndex < 0) {
                                songIndex = songCount - 1;
                            }
                            SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                            editor1.putInt("index",songIndex);
                            editor1.commit();
                            bundle.putString("jj", mMusicList[songIndex]);
                            bundle.putBoolean("mm", playing);
                            bundle.putInt("in", songIndex);
                            String[] parts = songs[songIndex].split("//.");
                            name.setText(parts[0]);
                            serviceIntent.putExtras(bundle);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putBoolean("id", playing);
                            editor.putString("jj", mMusicList[songIndex]);
                            editor.commit();
                            getActivity().startService(serviceIntent);

                        }
                        else{
                            songIndex--;
                            if (songIndex < 0) {
                                songIndex = songCount - 1;
                            }
                            String[] parts = songs[songIndex].split("//.");
                            name.setText(parts[0]);
                            SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                            editor1.putInt("index",songIndex);
                            editor1.commit();
                        }}
                    else{
                        songIndex--;
                        if (songIndex < 0) {
                            songIndex = songCount - 1;
                        }
                        String[] parts = songs[songIndex].split("//.");
                        name.setText(parts[0]);
                        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                        editor1.putInt("index",songIndex);
                        editor1.commit();
                    }
                }


            });
            // The bar runs from 0 to 100, and each tick writes the computed value straight into
            // it.
            seekBar=v.findViewById(R.id.brightbar);
            assert seekBar != null;
            seekBar.setProgress(0);
            seekBar.setMax(100);
            // Starts the 100 ms refresh loop; the first tick runs after 100 ms. onDestroyView stops
            // it and unregisters the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                    new IntentFilter("GPSLocationUpdates"));
            updateProgressBar();
            seekBar.setOnSeekBarChangeListener(this);
            play=v.findViewById(R.id.btnPlay);


            // The icon shows the action a tap would take: play when stopped, pause when playing.
            if(!playing){
                play.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }
            else{
                play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            }
            next.setImageDrawable(getResources().getDrawable(R.drawable.next));
            prev.setImageDrawable(getResources().getDrawable(R.drawable.previous));





            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Permission is checked again on each tap, since it can be revoked after the
                    // view was built.
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences prefs6 = getActivity().getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
                        pos = prefs6.getInt("index", 0);
                        songIndex = pos;
                        // With no track at the stored index, including when the list is null, the
                        // tap does nothing.
                        if (songIndex >= songCount) return;

                        if (isMyServiceRunning(BackgroundSoundService.class)) {
                            // A running service toggles: when playing it gets mm=false, otherwise
                            // mm=true, and both requests carry check 0.
                            if (playing) {

                                playing = false;
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putBoolean("id", playing);
                                editor.commit();
                                play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                                Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("jj", mMusicList[songIndex]);
                                bundle.putBoolean("mm", playing);
                                bundle.putInt("check", 0);
                                bundle.putInt("in", songIndex);
                                String[] parts = songs[songIndex].split("//.");
                                name.setText(parts[0]);
                                serviceIntent.putExtras(bundle);
                                getActivity().startService(serviceIntent);

                            } else {
                                playing = true;
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putBoolean("id", playing);
                                editor.commit();
                                play.setImageDrawable(getResources().getDrawable(R.drawable.pause));

                                Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("jj", mMusicList[songIndex]);
                                bundle.putInt("in", songIndex);
                                bundle.putBoolean("mm", playing);
                                bundle.putInt("check", 0);
                                serviceIntent.putExtras(bundle);
                                String[] parts = songs[songIndex].split("//.");
                                name.setText(parts[0]);
                                getActivity().startService(serviceIntent);
                            }

                        } else {
                            // With no service running, a tap always starts the stored track,
                            // whatever the saved flag said.
                            playing = true;
                            Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putBoolean("id", playing);
                            editor.putString("jj", mMusicList[songIndex]);
                            // This branch stores "index" in the first prefs file as well, besides
                            // the path and the flag.
                            editor.putInt("index", songIndex);
                            editor.commit();
                            play.setImageDrawable(getResources().getDrawable(R.drawable.pause));

                            Bundle bundle = new Bundle();
                            bundle.putString("jj", mMusicList[songIndex]);
                            bundle.putBoolean("mm", playing);
                            bundle.putInt("in", songIndex);
                            bundle.putInt("check", 0);
                            String[] parts = songs[songIndex].split("//.");
                            name.setText(parts[0]);
                            serviceIntent.putExtras(bundle);
                            getActivity().startService(serviceIntent);
                        }
                    }
                    else{
                        Toast.makeText(getActivity(), "Requires read storage permission", Toast.LENGTH_SHORT).show();
                    }
                }

                        });
        }
        else{
            Toast.makeText(getActivity(), "Requires read storage permission", Toast.LENGTH_SHORT).show();
        }


            return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop before the views it touches go away.
        mHandler.removeCallbacks(mUpdateTimeTask);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }



    /**
     * Compares the class name against each running service that the ActivityManager reports.
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries external audio sorted case-insensitively by title, returns the DATA paths, and
     * writes each DISPLAY_NAME to songs at the same index.
     */
    private String[] getAudioList() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final Cursor mCursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]
                            {
                                    MediaStore.Audio.Media.DISPLAY_NAME,
                                    MediaStore.Audio.Media.DATA
                            }, null,
                    null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
            // Both arrays take the cursor count; the do-while reads every row, so songCount ends
            // equal to it, and 0 for an empty cursor.
            songs = new String[mCursor.getCount()];
            String[] temp = new String[mCursor.getCount()];
            songCount = 0;

            if (mCursor.moveToFirst()) {
                do {
                    songs[songCount] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    temp[songCount] = (mCursor.getString(mCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Media.DATA)));
                    songCount++;
                } while (mCursor.moveToNext());
            }

            mCursor.close();
            return temp;
        }
        // Without permission nothing is queried, and songs and songCount are left as they were.
        return null;
    }
    /**
     * The first tick runs after 100 ms, and each tick then re-posts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }



    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears any pending tick before the loop is restarted below, so that only one chain of
        // ticks runs.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // With no song at songIndex, as in an empty library, there is nothing to seek in.
        if (songIndex >= songCount) {
            updateProgressBar();
            return;
        }
        // duration came from getInt, so the cast back to int loses nothing.
        int totalDuration = (int)duration;
        // Turns the 0 to 100 bar value and the track length into a position through Utilities.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // Play and pause requests send check 0, so a seek to the very start is sent as 1 to keep
        // it apart from them.
        if(currentPosition==0){
            currentPosition=1;
        }
        Intent serviceIntent = new Intent(getActivity(), BackgroundSoundService.class);
        Bundle bundle = new Bundle();
        bundle.putString("jj", mMusicList[songIndex]);
        bundle.putBoolean("mm", playing);
        // No "in" extra is added here; the seek request names the track only by its path.
        bundle.putInt("check", currentPosition);
        serviceIntent.putExtras(bundle);
        getActivity().startService(serviceIntent);
        updateProgressBar();



    }


    /**
     * Only writes fields, so the title and bar change on the next tick, up to 100 ms later.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing int extras read as 0, and a missing name reads as null.
            status = intent.getExtras().getInt("Status");
            duration = intent.getExtras().getInt("dur");
            trackName= intent.getExtras().getString("name");



        }
    };


    /**
     * Called from both the title tap and the image tap.
     */
    public void showPlaylist() {
        gg pd = new gg(getActivity());
        pd.show();
    }
}
