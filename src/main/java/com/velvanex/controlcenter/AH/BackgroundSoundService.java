/*
 * Runs two features from one started service: playback of device audio files driven by intents
 * from cm, and a full-screen overlay of up to ten saved apps. onStartCommand routes each start: an
 * intent with "jj" loads or controls the MediaPlayer and keeps a one-second Handler loop that
 * broadcasts position, duration and track name inside the app; an intent without it calls
 * showOverlay, which adds the window, copies the stored row IDs into contactIds and starts
 * AsyncCaller to fetch the app icons off the main thread. myView is set while the overlay is
 * attached and cleared when it is removed, and the player, loop and call listener live from the
 * first audio request until onDestroy, which tears down both features. A slot, edit or back action
 * that goes ahead stops this service and so ends playback as well.
 */
package com.velvanex.controlcenter.AH;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvanex.controlcenter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundSoundService extends Service {
    private static final String TAG = null;
    public static final String MY_PREFS_NAME = "MyPrefsFile13";
    /**
     * The player for the loaded file; null before the first "jj" request and after onDestroy. It
     * is replaced only once a new file has prepared, so while non-null it never points at an
     * unprepared player.
     */
    private MediaPlayer mediaPlayer;
    MediaPlayer player;
    private LinearLayout relativeLayout;
    private String[] mMusicList;
    private ImageButton edit;
    private View myView;
    private View myView2;
    private ImageView slotImage1;
    private ImageView slotImage2;
    private ImageView slotImage3;
    private ImageView slotImage4;
    private ImageView slotImage5;
    private ImageView slotImage6;
    private ImageView slotImage7;
    private ImageView slotImage8;
    private ImageView slotImage9;
    private ImageView slotImage10;
    private TextView loadingText;
    /**
     * Created by showOverlay; the slot handlers and AsyncCaller read rows through it, so neither
     * can run before the overlay is shown.
     */
    private AppHandler database;
    /**
     * Row read by the most recent slot tap; AsyncCaller keeps its own field instead.
     */
    private ListItems listItems;
    private int[] contactIds;
    /**
     * Starts as the stored row count in showOverlay; AsyncCaller counts it down to zero on its
     * background thread, so after loading it no longer holds the count.
     */
    private int remainingCount;
    private int displayMode;
    /**
     * Icons for slots 1 to 10, written on AsyncCaller's background thread and applied in
     * onPostExecute; one left null (no such row, or the package is gone) leaves that slot's image
     * from the layout.
     */
    private Bitmap iconBitmap1;
    private Bitmap iconBitmap2;
    private Bitmap iconBitmap3;
    private Bitmap iconBitmap4;
    private Bitmap iconBitmap5;
    private Bitmap iconBitmap6;
    private Bitmap iconBitmap7;
    private Bitmap iconBitmap8;
    private Bitmap iconBitmap9;
    private Bitmap iconBitmap10;
    private Boolean appsLoaded = false;
    /**
     * The progress loop. Being static it belongs to the class, and onStartCommand builds it only
     * while handler is still null.
     */
    public static Runnable runnable = null;
    /**
     * The last "mm" flag; read only in the same request that sets it.
     */
    private Boolean play = false;
    /**
     * Created on the first audio request and reused after that; null means no progress loop has
     * been made yet.
     */
    public Handler handler = null;
    /**
     * Display name of the loaded file, sent with each progress message; null until a file loads.
     */
    String trackName;
    /**
     * The window root the overlay is attached through; it carries the back-key override.
     */
    RelativeLayout overlayLayout;
    WindowManager windowManager,overlayWindowManager;
    WindowManager.LayoutParams params,overlayParams;
    /**
     * List index of the loaded file as cm numbers it; it also serves as the default for a missing
     * "in", so such a request keeps the file.
     */
    private int currentIndex = 0;
    /**
     * Display names from the last file load, in cm's order.
     */
    String[] fileNames;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered; the service only runs through startService.
        return null;
    }

    /**
     * Adds the favourite-apps overlay. onStartCommand calls it for a start without "jj", as from
     * Ellon's apps button, while the overlay is not shown.
     */
    private void showOverlay() {
        // Full-screen translucent system alert window, which needs the draw-over-other-apps
        // permission. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach what is behind
        // it, FLAG_WATCH_OUTSIDE_TOUCH reports them as ACTION_OUTSIDE, and leaving out
        // FLAG_NOT_FOCUSABLE lets the window take key focus, so the back key reaches
        // dispatchKeyEvent below.
        overlayParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        overlayWindowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        myView = inflater.inflate(R.layout.activity_ap, null);
        // The anonymous subclass catches the back key for the whole overlay, since key events
        // reach the window through its root view.
        overlayLayout = new RelativeLayout(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the down event acts, so one press runs once; the matching up event falls
                // through to super.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The null check and the clearing of myView keep the window from being removed
                    // twice: onDestroy, run after the stopService below, sees null and skips its
                    // own removal.
                    if (myView != null) {
                        WindowManager conWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        conWindowManager.removeView(overlayLayout);
                        myView = null;
                    }

                    // Stopping this service also runs onDestroy, which releases any loaded file,
                    // so the back key ends playback too; Ellon is then started again.
                    stopService(new Intent(BackgroundSoundService.this, BackgroundSoundService.class));
                    Intent i = new Intent(BackgroundSoundService.this, Ellon.class);
                    startService(i);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };

        // myView is wrapped in overlayLayout so the key override applies, and fills it, as
        // inflating without a parent drops the layout's own size. overlayLayout, not myView, is
        // the view the window manager holds and the one removed later.
        overlayLayout.addView(myView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayWindowManager.addView(overlayLayout, overlayParams);

        // A new AppHandler is made each time the overlay is shown.
        database = new AppHandler(this);
        slotImage1 = (ImageView) myView.findViewById(R.id.i1);
        slotImage2 = (ImageView) myView.findViewById(R.id.i2);
        slotImage3 = (ImageView) myView.findViewById(R.id.i3);
        slotImage4 = (ImageView) myView.findViewById(R.id.i4);
        slotImage5 = (ImageView) myView.findViewById(R.id.i5);
        slotImage6 = (ImageView) myView.findViewById(R.id.i6);
        slotImage7 = (ImageView) myView.findViewById(R.id.i7);
        slotImage8 = (ImageView) myView.findViewById(R.id.i8);
        slotImage9 = (ImageView) myView.findViewById(R.id.i9);
        slotImage10 = (ImageView) myView.findViewById(R.id.i10);
        // Each slot gets its own loaded animation instance, so all ten zoom in together.
        slotImage1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage5.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage6.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage7.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage8.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage9.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        slotImage10.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        // Made visible by AsyncCaller while icons load and hidden once they are set.
        loadingText = (TextView) myView.findViewById(R.id.pw);

        // contactIds keeps the stored IDs in the order getAllContacts returns them, and position i
        // belongs to slot i + 1. Slot n reads contactIds[n-1], so a tap on it does nothing while
        // fewer than n entries are stored.
        remainingCount = database.getContactsCount();
        // The array size comes from getContactsCount while the loop below fills it from
        // getAllContacts, so both must report the same number of rows.
        contactIds = new int[remainingCount];
        int index = 0;
        List<ListItems> tempList = new ArrayList<>();
        tempList = database.getAllContacts();
        for (ListItems listItems : tempList) {
            contactIds[index] = listItems.getID();
            index++;
        }

        edit = (ImageButton) myView.findViewById(R.id.edit);
        // Same order as a slot tap (stop this service, restart Ellon, request an interstitial),
        // but it opens Activity instead of another app and runs with no checks first.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(BackgroundSoundService.this, Activity.class);
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, as
                // there is no calling task to join.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Stopping this service first leads onDestroy to remove the overlay, since myView
                // is still set at this point.
                stopService(new Intent(BackgroundSoundService.this, BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                // A fresh ad object per tap. loadAd is asynchronous, so the ad shows later from
                // onAdLoaded, if at all, while startActivity below runs at once.
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest1 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest1);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(i);

            }
        });
        // Started only after contactIds, remainingCount and the slot views are set, since the task
        // reads all three.
        new AsyncCaller().execute();
        // Each slot handler keeps the same order as the edit button. It looks up the stored
        // package for its position, closes this overlay, restarts Ellon, requests an interstitial,
        // and then launches that package's start activity. A package with no start activity (no
        // longer installed) leaves the overlay as it is.
        slotImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored rows contactIds has length 0 and position 0 does not exist, so
                // the tap returns.
                if (contactIds.length <= 0) return;
                listItems = database.getContact(contactIds[0]);
                // getLaunchIntentForPackage gives null when the package has no launchable activity
                // or is not installed; the check below stops before the service is stopped.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                // Stopping first removes the overlay through onDestroy and ends playback; the
                // launch intent is already built, so it stays usable.
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });

        slotImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 reads position 1, so at least two rows are needed; e.g. with one stored,
                // length 1 is <= 1 and the tap returns.
                if (contactIds.length <= 1) return;
                listItems = database.getContact(contactIds[1]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);


            }
        });

        slotImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 3 needs three rows, reading position 2.
                if (contactIds.length <= 2) return;
                listItems = database.getContact(contactIds[2]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);


            }
        });

        slotImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 4 needs four rows, reading position 3.
                if (contactIds.length <= 3) return;
                listItems = database.getContact(contactIds[3]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);


            }
        });


        slotImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 5 needs five rows, reading position 4.
                if (contactIds.length <= 4) return;
                listItems = database.getContact(contactIds[4]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });


        slotImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 6 needs six rows, reading position 5.
                if (contactIds.length <= 5) return;
                listItems = database.getContact(contactIds[5]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });

        slotImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 7 needs seven rows, reading position 6.
                if (contactIds.length <= 6) return;
                listItems = database.getContact(contactIds[6]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });

        slotImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 8 needs eight rows, reading position 7.
                if (contactIds.length <= 7) return;
                listItems = database.getContact(contactIds[7]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });

        slotImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 9 needs nine rows, reading position 8.
                if (contactIds.length <= 8) return;
                listItems = database.getContact(contactIds[8]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });

        slotImage10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 10 reads the last position any slot uses; rows past the tenth get no slot.
                if (contactIds.length <= 9) return;
                listItems = database.getContact(contactIds[9]);
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                stopService(new Intent(com.velvanex.controlcenter.AH.BackgroundSoundService.this, com.velvanex.controlcenter.AH.BackgroundSoundService.class));
                stopService(new Intent(BackgroundSoundService.this, Ellon.class));
                Intent intent=new Intent(BackgroundSoundService.this,Ellon.class);
                startService(intent);
                mInterstitialAd = new InterstitialAd(BackgroundSoundService.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(LaunchIntent);
            }
        });



    }
    /** Set when a call paused a playing player, so that only such a pause is undone. */
    private boolean pausedByCall;
    /**
     * Pauses playback while a call rings or is in progress, and resumes it when the line is idle
     * again if the call paused it.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // |= keeps an earlier true, so ringing then answering still resumes: while
                // playing, RINGING sets true and pauses; OFFHOOK finds the player paused but the
                // flag stays true; IDLE then starts it and clears the flag.
                pausedByCall |= mediaPlayer.isPlaying();
                mediaPlayer.pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (pausedByCall) {
                    // Resumes only a pause made by a call; a track that was already paused stays
                    // paused.
                    mediaPlayer.start();
                }
                // Cleared on every idle report, including the first one sent on registration.
                pausedByCall = false;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Answering or placing a call pauses too; an outgoing call comes straight here
                // without ringing.
                pausedByCall |= mediaPlayer.isPlaying();
                mediaPlayer.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * Replaced on each tap of a slot or the edit button; showInterstitial acts on the latest one.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Called from onAdLoaded, so the check normally holds; it also covers the case where the field
     * has since been replaced by a newer ad that has not loaded.
     */
    private void showInterstitial() {// Show the ad if it's ready
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }



    /**
     * cm sends "jj" (file path), "mm" (play flag), "check" (0 plays or pauses as "mm" says, above 0
     * seeks to that position in ms) and "in" (list index). The first request, or one with another
     * index, loads that file; a seek carries no "in" and stays on the current one. A start without
     * "jj", as from Ellon's apps button, only shows the overlay, unless it is shown already.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when a killed service is restarted, matches neither branch and only
        // reaches the return.
        if (intent != null && intent.getStringExtra("jj") != null) {
            Bundle extras = intent.getExtras();
            String path = extras.getString("jj");
            play = extras.getBoolean("mm");
            int check = extras.getInt("check");
            // The default makes a missing "in" equal currentIndex, so the condition below is false
            // and the current file stays.
            int in = extras.getInt("in", currentIndex);
            // Example: the first request has no player and loads even at index 0; a later request
            // with "in" 3 while index 2 is loaded loads file 3.
            if (mediaPlayer == null || in != currentIndex) {
                // The old player keeps playing when the new file cannot be opened.
                MediaPlayer newPlayer = new MediaPlayer();
                try {
                    newPlayer.setDataSource(path);
                    // prepare is synchronous, so the file is ready for start, pause or seekTo
                    // below; the calling thread waits while the file is opened.
                    newPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    newPlayer.release();
                    // Returns before currentIndex, trackName or the loop change, so nothing refers
                    // to the failed file.
                    return super.onStartCommand(intent, flags, startId);
                }
                if (mediaPlayer != null) {
                    // The old player is released only after the new one is ready, and is not used
                    // again.
                    mediaPlayer.release();
                }
                mediaPlayer = newPlayer;
                currentIndex = in;
                // getAudioList2 gives the display names in cm's order, so "in" picks this file's.
                fileNames = getAudioList2();
                // "in" must be below the number of rows the query returns, or this index is out of
                // range.
                trackName = fileNames[currentIndex];
                // The listener pauses and resumes mediaPlayer, so it is registered once there is
                // one. On registration it reports the current state, idle, which starts nothing.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // A positive check only seeks and leaves the play state as it was; e.g. 45000 moves to
            // 45 s. Position 0 cannot be sought this way, since 0 selects play or pause.
            if (check > 0) {
                mediaPlayer.seekTo(check);
            } else if (play) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            // Sends position, duration and name now and then every second while the service holds
            // a player, so cm's seek bar also follows a seek made while paused.
            if (handler == null) {
                // Handler() binds to the looper of the thread calling onStartCommand, the main
                // thread, so the runnable reads mediaPlayer on that thread.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reads mediaPlayer and trackName on each tick, so after a file change it
                        // reports the new file without being rebuilt.
                        sendMessageToActivity(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), trackName);
                        handler.postDelayed(this, 1000);
                    }
                };
            }
            // Removing pending posts first keeps a single chain; without it every request would
            // add another once-a-second loop and the messages would multiply.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        } else if (intent != null && myView == null) {
            // Runs only when myView is null, so a repeat start does not add a second window.
            showOverlay();
        }
        // The default result asks the system to restart the service after it is killed, possibly
        // with a null intent, which the checks above allow for.
        return super.onStartCommand(intent, flags, startId);
    }

    public void onStop() {

    }

    public void onPause() {
    }


    /**
     * Stops the progress messages, stops listening for calls and releases the player. Then removes
     * the overlay window so it does not stay on screen after the service stops; this is skipped
     * when it was not shown or the back key has already removed it.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            // Stops the loop; a pending post would otherwise read a released player.
            handler.removeCallbacks(runnable);
        }
        if (mediaPlayer != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Unregistered only when a player exists, matching the registration made when the
            // first file loaded.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (myView != null) {
            WindowManager conWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            conWindowManager.removeView(overlayLayout);
            myView = null;
        }
    }

    @Override
    public void onLowMemory() {

    }
    /**
     * Number of rows the last getAudioList or getAudioList2 call read.
     */
    int audioIndex;
    /**
     * Queries external audio sorted by lowercased title, so case does not affect order (e.g.
     * "apple" comes before "Banana"), and returns the paths from the DATA column, one per row in
     * that order; no rows give an empty array.
     */
    private String[] getAudioList() {
        Cursor  mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA }, null,
                null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        int count = mCursor.getCount();

        String[] songs = new String[count];
        String[] mAudioPath = new String[count];

        audioIndex = 0;

        // moveToFirst is false on an empty cursor, which skips the loop.
        if (mCursor.moveToFirst()) {
            do {
                String abc=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String ex  = abc;
                String[] ex2=ex.split("\\.");
                if(ex2[1].equals("m4a")){
                    songs[audioIndex] = ex2[0]+"\\.mp3";
                }
                songs[audioIndex] =mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // To get the path of the audio files.
                mAudioPath[audioIndex] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                songs[audioIndex]=mAudioPath[audioIndex]  + "/" + songs[audioIndex];
                audioIndex = audioIndex + 1;
            } while (mCursor.moveToNext());

        }
        // Closed before returning so the cursor's resources are freed.
        mCursor.close();
        return mAudioPath;
    }
    /**
     * Same query, sort and row order as getAudioList but returns DISPLAY_NAME, the file name with
     * its extension; position i of both arrays describes the same row.
     */
    private String[] getAudioList2() {
        Cursor   mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA }, null,
                null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        int count = mCursor.getCount();

        String[] songs = new String[count];
        String[] mAudioPath = new String[count];

        audioIndex = 0;

        if (mCursor.moveToFirst()) {
            do {
                String abc=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String ex  = abc;
                String[] ex2=ex.split("\\.");
                songs[audioIndex] =mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // To get the path of the audio files.
                mAudioPath[audioIndex] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                audioIndex = audioIndex + 1;
            } while (mCursor.moveToNext());

        }
        // Closed before returning, as in getAudioList.
        mCursor.close();
        return songs;
    }

    /**
     * Broadcasts progress inside this app through LocalBroadcastManager under the action
     * "GPSLocationUpdates": "Status" is the position and "dur" the duration, both in ms as
     * MediaPlayer reports them, and "name" the track name. Only receivers registered with
     * LocalBroadcastManager for that action get it.
     */
    private void sendMessageToActivity(int cur,int tot,String name) {
        Intent intent = new Intent("GPSLocationUpdates");
        // You can also include some extra data.
        Bundle b = new Bundle();
        b.putInt("Status", cur);
        b.putInt("dur", tot);
        b.putString("name", name);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Reads each stored package's icon on a background thread and sets the slot images on the main
     * thread once all are read, so the overlay appears at once and the icons fill in afterwards.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {
        private Drawable icon;
        // The task's own row, so a slot tapped while icons load does not read the wrong one.
        private ListItems listItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the work starts, so the text is visible
            // while icons load.
            loadingText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts remainingCount down from the row count; each value n loads slot n from
            // contactIds[n-1], so slots fill from last to first. Example: three rows load slot 3,
            // then 2, then 1. Values above 10 match no branch and only count down, so rows past
            // the tenth get no icon.
            while (remainingCount > 0) {
                if (remainingCount == 1) {
                    listItems = database.getContact(contactIds[0]);
                    icon = null;
                    try {
                        // A package that is no longer installed throws NameNotFoundException; its
                        // bitmap stays null and the slot keeps its layout image.
                        icon = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap1 = ApA.toBitmap(icon);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 2) {
                    listItems = database.getContact(contactIds[1]);
                    try {
                        Drawable icon2 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap2 = ApA.toBitmap(icon2);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 3) {
                    listItems = database.getContact(contactIds[2]);
                    try {
                        Drawable icon3 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap3 = ApA.toBitmap(icon3);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 4) {
                    listItems = database.getContact(contactIds[3]);
                    try {
                        Drawable icon4 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap4 = ApA.toBitmap(icon4);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 5) {
                    listItems = database.getContact(contactIds[4]);
                    try {
                        Drawable icon5 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap5 = ApA.toBitmap(icon5);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 6) {
                    listItems = database.getContact(contactIds[5]);
                    try {
                        Drawable icon6 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap6 = ApA.toBitmap(icon6);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 7) {
                    listItems = database.getContact(contactIds[6]);
                    try {
                        Drawable icon7 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap7 = ApA.toBitmap(icon7);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 8) {
                    listItems = database.getContact(contactIds[7]);
                    try {
                        Drawable icon8 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap8 = ApA.toBitmap(icon8);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 9) {
                    listItems = database.getContact(contactIds[8]);
                    try {
                        Drawable icon9 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap9 = ApA.toBitmap(icon9);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (remainingCount == 10) {
                    listItems = database.getContact(contactIds[9]);
                    try {
                        Drawable icon10 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap10 = ApA.toBitmap(icon10);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Decrements on every pass, including failed lookups, so the loop ends after as
                // many passes as there were rows.
                remainingCount--;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after doInBackground returns, so the bitmaps
            // written there are visible here and the views may be changed.
            loadingText.setVisibility(View.GONE);
            // Only non-null bitmaps are set; a slot without one keeps its layout image.
            if (iconBitmap1 != null)
                slotImage1.setImageBitmap(iconBitmap1);
            if (iconBitmap2 != null)
                slotImage2.setImageBitmap(iconBitmap2);
            if (iconBitmap3 != null)
                slotImage3.setImageBitmap(iconBitmap3);
            if (iconBitmap4 != null)
                slotImage4.setImageBitmap(iconBitmap4);
            if (iconBitmap5 != null)
                slotImage5.setImageBitmap(iconBitmap5);
            if (iconBitmap6 != null)
                slotImage6.setImageBitmap(iconBitmap6);
            if (iconBitmap7 != null)
                slotImage7.setImageBitmap(iconBitmap7);
            if (iconBitmap8 != null)
                slotImage8.setImageBitmap(iconBitmap8);
            if (iconBitmap9 != null)
                slotImage9.setImageBitmap(iconBitmap9);
            if (iconBitmap10 != null)
                slotImage10.setImageBitmap(iconBitmap10);
        }
    }

}
