/*
 * Shows a dialog without a title that lists the display names of audio files from the external
 * media store, sorted by title without regard to case. onCreate fills the list through
 * getAudioList once per dialog creation. Tapping a row stores its position as "index" with
 * "boolean" set to true in the MyPrefs file, stops BackgroundSoundService and closes the dialog;
 * as the toast says, the chosen song plays only after a later play press.
 */
package com.velvanex.controlcenter.AH;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velvanex.controlcenter.R;

import java.util.ArrayList;

public class gg extends Dialog {
    public Activity c;
    public static final String MY_PREFS_NAME2 = "MyPrefs";
    private int currentIndex;
    ArrayAdapter<String> adapter;
    public gg(Activity a){
        super(a);
        this.c=a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_list);

        ListView lv = findViewById(R.id.list);

        ArrayList<String> strings = new ArrayList<String>();
        strings.add("ad");

        // Each row's songTitle view gets one display name, so a row's position equals its index in
        // the returned array and in the cursor's order.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.playlist_item, R.id.songTitle, getAudioList());
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                // Store the chosen song index for the player service
                SharedPreferences.Editor editor = c.getSharedPreferences(MY_PREFS_NAME2, Context.MODE_PRIVATE).edit();
                editor.putInt("index",position);
                editor.putBoolean("boolean",true);
                // commit writes the values synchronously, so they are stored before the service is
                // stopped.
                editor.commit();

                c.stopService(new Intent(c,BackgroundSoundService.class));

                Toast.makeText(c, "Please press play/pause Button to play the song"+ position, Toast.LENGTH_SHORT).show();

                dismiss();
            }
        });

    }

    private String[] getAudioList() {
        Cursor mCursor = c.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {  MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA }, null, null,
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        // All three arrays are sized to the cursor's row count, so each index filled in the loop
        // fits; with no audio files they are empty and so is the list.
        int numOfSongs = mCursor.getCount();
        String tempName[] = new String[numOfSongs];
        String songs[] = new String[numOfSongs];
        String songsPath[] = new String[numOfSongs];
        String[] split = new String[2];
        currentIndex = 0;
        if (mCursor.moveToFirst()) {
            do {
                String afileName = mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                split = afileName.split("\\.");
                tempName[currentIndex] = mCursor
                        .getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                songsPath[currentIndex] = mCursor
                        .getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                currentIndex++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        // After the loop currentIndex equals the row count, so this copies every name into the
        // returned array.
        for(int j = 0; j < currentIndex; j++) {
            songs[j] = tempName[j];
        }
        return songs;
    }
}
