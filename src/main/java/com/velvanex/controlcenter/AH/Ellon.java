/*
 * Keeps a small system-alert window on screen and, when it is tapped or swiped upward, adds a
 * full-screen control panel whose views bindControls() wires up. onCreate chooses one of two
 * trigger modes from the "onoff" preferences: a floating button that hides while the panel is
 * open, or a strip that stays visible. The panel toggles Wi-Fi, Bluetooth, ringer mode, rotation,
 * brightness and the torch. It also launches apps saved in four preference files, lists entries
 * dated today and stored notifications, and plays the device's music. Background tasks fill the
 * song and album-art arrays that the player reads through songIndex, and a null myView2 marks the
 * panel as closed or closing.
 */
package com.velvanex.controlcenter.AH;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvanex.controlcenter.R;
import com.velvanex.controlcenter.WizardPagerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service is also the listener for three things: the music progress bar that bindControls
 * registers, the MediaPlayer completion callback that moves to the next track, and the
 * DataTransferInterface whose setValues rebuilds the notification list.
 */
public class Ellon extends Service implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, DataTransferInterface {
    /**
     * Four preference files, one per launch slot. The gallery button reads slot 1, camera slot 2,
     * calculator slot 3 and clock slot 4. Each file is read for an int "id", where 1 means a
     * package was chosen, and for a string "name" holding that package.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final String MY_PREFS_NAME2 = "MyPrefsFile2";
    public static final String MY_PREFS_NAME3 = "MyPrefsFile3";
    public static final String MY_PREFS_NAME4 = "MyPrefsFile4";

    /**
     * Preference file read in onCreate for the boolean "bool". It defaults to true, which builds
     * the floating button, and false builds the swipe strip instead.
     */
    public static final String ONOFF = "onoff";
    /**
     * Preference file whose int "y" becomes the horizontal offset of the button window in button
     * mode.
     */
    public static final String ICON = "icon";
    /**
     * Preference file for strip mode, read for "y" as the horizontal offset, plus "width" and
     * "height" of the strip window.
     */
    public static final String NOIC = "noic";
    /**
     * Preference file whose "bool" records whether the night button last started Myservice2 (true)
     * or stopped it (false).
     */
    public static final String PREEJ = "preej";
    /**
     * Minimum horizontal travel, in pixels, that two of the four handle touch listeners require
     * before they act on a release.
     */
    static final int MIN_DISTANCE = 10;
    /**
     * Static, so the single self-reposting tick runnable can be reached from onDestroy through the
     * field and removed from its handler.
     */
    public static Runnable runnable = null;
    public Handler handler = null;
    /**
     * Start id passed to onStart, kept as the last value seen.
     */
    public int c = 0;
    public int ba = 0;
    WindowManager.LayoutParams overlayParams;
    WindowManager.LayoutParams nightParams;
    WindowManager.LayoutParams params;
    WindowManager windowManager;
    WindowManager overlayWindowManager;
    WindowManager nightWindowManager;
    /**
     * Created along with the service on the main thread, so mUpdateTimeTask runs there and may
     * update views directly. onStartTrackingTouch and onDestroy remove its pending posts.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced by a fresh instance at every ad trigger. showInterstitial reads whichever instance
     * is current when its load finishes.
     */
    InterstitialAd mInterstitialAd;
    private DatabaseHandler database;
    /**
     * Root view of the trigger window, added in onCreate for either mode and removed and nulled in
     * onDestroy.
     */
    private View myView;
    /**
     * Root of the panel content for the current open. It is set on every open and nulled as a
     * close begins, so the close paths and onDestroy use a null value to mean there is nothing
     * left to remove.
     */
    private View myView2;
    /**
     * Full-screen container that holds myView2 and is the view actually added to and removed from
     * the window manager. Each open replaces it with a new instance.
     */
    private RelativeLayout overlayLayout;
    private RelativeLayout full;
    private LinearLayout frameLayout;
    /**
     * The sliding part of the panel (R.id.control). Every slide-in and slide-out animation runs on
     * it, and dragging the panel background moves it vertically.
     */
    private LinearLayout relativeLayout;
    private RelativeLayout contentLayout;
    /**
     * Assigned only in button mode. In strip mode it stays null, which is why the app-launch and
     * rate buttons check it before showing it.
     */
    private ImageButton triggerButton;
    private ImageView handleImage;
    private RecAdapter2 adapter;
    private RecyclerView recyclerView;
    private RecyclerView notificationView;
    private TextView emptyText;
    /**
     * Held between turnOnFlashLight and turnOffFlashLight. A non-null value means the torch is lit
     * and this service has claimed the camera.
     */
    @SuppressWarnings("deprecation")
    Camera camera = null;
    private BluetoothAdapter mBluetoothAdapter;
    private ImageButton wifiButton;
    private ImageButton bluetoothButton;
    private ImageButton soundButton;
    private ImageButton dndButton;
    private ImageButton rotateButton;
    private ImageButton rateButton;
    private ImageButton autoBrightnessButton;
    private Button galleryButton;
    private Button appsButton;
    private Button button;
    private TextView allname;
    private ImageButton torchButton;
    private ImageButton clockButton;
    private ImageButton calculatorButton;
    private ImageButton cameraButton;
    private String galleryPackage;
    private String cameraPackage;
    private String calculatorPackage;
    private String clockPackage;
    /**
     * Each flag is true when its slot's "id" is not 1. bindControls sets them again on every open,
     * and a true flag makes the matching launch button do nothing.
     */
    private Boolean galleryMissing = false;
    private Boolean cameraMissing = false;
    private Boolean calculatorMissing = false;
    private Boolean clockMissing = false;
    private ContentResolver cResolver;
    private SeekBar brightbar;
    /**
     * Brightness picked on the bar. onProgressChanged keeps it within 20 to 255, and it is written
     * to the system setting when a drag ends.
     */
    private int brightness;
    /**
     * System brightness mode read by getBrightMode: 0 is manual, 1 is automatic. It keeps its
     * previous value when the read throws, or, on M and later, when the write grant is missing.
     */
    private int brightnessmode;
    private TextView name_song;
    private TextView songTitleText;
    private SharedPreferences onOffPrefs;
    private SharedPreferences iconPrefs;
    private SharedPreferences offPrefs;
    private int width;
    private int heigth;
    private String[] strings;
    private ImageButton play;
    private ImageButton next;
    private ImageButton prev;
    private Toast toast;
    /**
     * Shared index into songTitles, songPaths and albumUris. It starts at 0 and survives panel
     * reopens, so a new panel shows the last chosen track.
     */
    private int songIndex;
    /**
     * Replaced as whole arrays from a background thread. volatile lets the main thread see the new
     * reference without locking. Starting empty lets length checks return early before loading
     * ends.
     */
    private volatile String[] songPaths = new String[0];
    private volatile String[] songTitles = new String[0];
    private int _yDelta;
    private ImageButton imagec;
    private SeekBar seekBar;
    private Utilities utils;
    private Boolean manualBrightness = false;
    /**
     * Counts panel closes over the whole service life, across all opens. Each close path loads an
     * ad when the count reaches a multiple of 9, or of 4 in some paths. For example, with the 9
     * rule the 9th and 18th counted closes each load one.
     */
    private int backp = 0;
    private MediaPlayer mediaPlayer;
    private String clockText;
    private TextView dateText;
    private TextView amPmText;
    private TextView timeText;
    private String newDateStr;
    /**
     * True once a track has been handed to the player through the list, next, prev or play. From
     * then on, play resumes the player instead of loading the first track.
     */
    private Boolean trackLoaded = false;
    /**
     * Album-art URIs in the same query order as songPaths, filled by AlbumArtLoader and read with
     * the same index.
     */
    private volatile Uri[] albumUris = new Uri[0];
    private ImageView roundimage;
    private Bitmap imageb;
    private ContentResolver contentresolver;

    //////////////////////////////////////////////////////////////////////////////////////////////
    List<listItem> listItemsList = new ArrayList<>();
    /**
     * listItemsList above is given to the entries adapter and gains one listItem per entry dated
     * today on each open. This list holds every stored row that bindControls reads from
     * DatabaseHandler.
     */
    List<Contact2> listItemsList2 = new ArrayList<>();
    private listItem currentItem;
    //////////////////////////////////////////////////////////////////////////////////////////////

    int index;
    /**
     * The service itself. Anonymous listeners use it wherever a Context is needed inside nested
     * classes.
     */
    public Context context = this;

    //////////////////////////////////////////////////////////////////////////////////////////////
    private int _xDelta;

    //////////////////////////////////////////////////////////////////////////////////////////////
    private ExecutorService executorService;


    //////////////////////////////////////////////////////////////////////////////////////////////
    float dX;
    float dY;

    //////////////////////////////////////////////////////////////////////////////////////////////
    private float downX;
    private float downY;
    private float upX;
    private float upY;


    //////////////////////////////////////////////////////////////////////////////////////////////
    String[] songs;


    //////////////////////////////////////////////////////////////////////////////////////////////

    // incremented by the repeating runnable started in onCreate
    int tickCount = 0;
    /**
     * True while the torch is off, so the next tap turns it on. It outlives the panel, so a
     * reopened panel shows the right torch icon.
     */
    private boolean clickOn = true;
    private int length;
    private Window window;
    private Bitmap icon;

    /**
     * Called from onAdLoaded, so the ad appears as soon as it arrives. The isLoaded check skips
     * showing an instance that is not ready.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * Opens the camera and holds it in the camera field until turnOffFlashLight releases it. While
     * it is held, other apps cannot open the camera. Failures, such as the camera being in use, are
     * printed, and a camera opened is released, so the field stays null.
     */
    @SuppressWarnings("deprecation")
    public void turnOnFlashLight() {


        try {
            // Devices without a flash skip the open entirely, so camera stays null.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // Camera.open() opens the first back-facing camera and returns null when there is
                // none. getParameters on null then throws, and the catch leaves camera null.
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Must follow a successful turnOnFlashLight. If camera is null, the call throws, and the
     * exception is caught and printed.
     */
    @SuppressWarnings("deprecation")
    public void turnOffFlashLight() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // Preview is stopped before release, and camera is nulled, so the next turn-on
                // opens a fresh camera.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int AID_APP = 10000;
    public static final int AID_USER = 100000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses any bindService
        // call.
        return null;
    }

    /**
     * START_STICKY: if the system kills the service, it recreates it and calls this again with a
     * null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is not read, so a restart with a null intent adds nothing. All setup happens
        // in onCreate.
        return START_STICKY;
    }


    /**
     * Builds the trigger window, starts the two media queries and installs the open handlers. Each
     * open rebuilds the whole panel through bindControls().
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate() {

        // Fallback cover shown whenever a track's album art cannot be decoded. It is decoded once
        // here and reused by every track change.
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.colorfull);

        // The two queries run off the main thread and fill albumUris, songTitles and songPaths.
        // bindControls() reads those arrays when the panel opens. Until they are filled they stay
        // empty, and the panel then lists no songs.
        AlbumArtLoader albumArtLoader = new AlbumArtLoader();
        albumArtLoader.execute();
        SongLoader songLoader = new SongLoader();
        songLoader.execute();

        onOffPrefs = getSharedPreferences(ONOFF, Context.MODE_PRIVATE);
        // Defaults to true, so with no saved choice the button mode is built.
        Boolean showButton = onOffPrefs.getBoolean("bool", true);

        if (showButton) {
            iconPrefs = getSharedPreferences(ICON, Context.MODE_PRIVATE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            executorService = Executors.newSingleThreadExecutor();
            //////////////////////////////////////////////////////////////////////////////////////////////

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            // The flags above keep the small window from taking key focus, and they let touches
            // outside it reach the windows behind. The button's width comes from the screen
            // height, and its height from the width. On a 1080 by 1920 portrait screen this gives
            // width 0.2 × 1920 = 384 and height 0.04 × 1080 = 43.2, cut to 43.
            double xW = (0.2 * h);
            int mW = (int) xW;

            double yH = (0.04 * w);
            int my = (int) yH;
            params.width = mW;
            params.height = my;
            ////////////////////////////////////////
            params.x = iconPrefs.getInt("y", 0);

            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            myView = inflater.inflate(R.layout.test, null);
            // triggerButton is looked up only here, so strip mode never assigns it.
            triggerButton = (ImageButton) myView.findViewById(R.id.vvv);
            /////////////////////////////////////////

        } else {
            offPrefs = getSharedPreferences(NOIC, Context.MODE_PRIVATE);


            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int width = w;
            int h = dm.heightPixels;
            /////////////////////////////////////////////////////
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


            // The stored "y" becomes the horizontal offset. On a 1080 by 1920 screen the defaults
            // are offset 540, width 540 and height 480.
            int y = offPrefs.getInt("y", (w / 2));
            int x = offPrefs.getInt("width", (width / 2));
            int height = offPrefs.getInt("height", (h / 4));
            params.height = height;
            params.width = x;
            params.dimAmount = 0.3f;
            params.format = PixelFormat.TRANSLUCENT;
            params.x = y;
            // With RIGHT gravity, x is measured from the right edge. The defaults therefore place
            // the 540-wide strip over the left half, with its right edge 540 pixels from the right
            // side.
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.windowAnimations = android.R.style.Animation_Toast;
            ////////////////////////////////////////
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            myView = inflater.inflate(R.layout.detector_layout, null);
        }
        utils = new Utilities();
        // Both modes add myView with the params built above, and onDestroy removes it.
        windowManager.addView(myView, params);
        // One player serves the whole service life. onCompletion moves through the library with
        // it, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Only the button mode has triggerButton. The else branch works on the strip inside myView
        // instead.
        if (showButton) {
            // Only onBottomToTopSwipe is overridden. Each swipe builds a whole new panel from
            // scratch rather than reusing the last one.
            triggerButton.setOnTouchListener(new SwipeTouchListner() {
                @Override
                public void onBottomToTopSwipe() {
                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(50);
                    // The button stays hidden while the panel is open, and the panel's close
                    // handlers show it again.
                    triggerButton.setVisibility(View.GONE);
                    executorService = Executors.newSingleThreadExecutor();
                    ///////////////////////////////////////////////////////////////////////////
                    overlayParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                        overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    ////////////////////////////////////////////////////////////////////////////////////
                    overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    //////////////////////////////////////////////////////////////////////////////////
                    LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Unlike the trigger window, the panel window lacks FLAG_NOT_FOCUSABLE, so it
                    // can take focus and receive the back key in this override. Only ACTION_DOWN
                    // is handled, so one press counts once rather than on both its down and up
                    // events.
                    overlayLayout = new RelativeLayout(Ellon.this) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {

                                // Counting happens before the close check, so a back press during
                                // a slide-out still counts toward the ad threshold.
                                backp++;
                                if (backp % 9 == 0) {

                                    mInterstitialAd = new InterstitialAd(Ellon.this);
                                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mInterstitialAd.loadAd(adRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            showInterstitial();
                                        }
                                    });

                                }
                                // A non-null myView2 means the panel is attached and not yet
                                // closing. It is set to null when a close begins, so a second
                                // close during the slide-out removes nothing.
                                if (myView2 != null) {
                                    // The panel is captured in a final local because overlayLayout
                                    // is replaced if the user opens a new panel within the 500 ms
                                    // delay. Removing the captured view removes the closing panel,
                                    // not the new one.
                                    final View panel = overlayLayout;
                                    myView2 = null;
                                    // The slide-out runs on the sliding part while the whole
                                    // window stays attached. Removal waits 500 ms so the animation
                                    // can play before the window disappears.
                                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                    relativeLayout.startAnimation(myAnimSlideIn);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                            wm.removeView(panel);
                                        }
                                    }, 500);

                                }
                                // Shown on every back press, whether or not a close began.
                                triggerButton.setVisibility(View.VISIBLE);

                                // Returning true consumes the press, so it reaches no other
                                // handler.
                                return true;
                            }
                            // Other keys, and the back key's up event, take the normal dispatch
                            // path.
                            return super.dispatchKeyEvent(e);
                        }
                    };
                    // Inflated without a parent and then added to the container. Setting myView2
                    // here marks the panel as open for every close check.
                    myView2 = inflater.inflate(R.layout.ellaond, null);
                    overlayLayout.addView(myView2);
                    handleImage = (ImageView) myView2.findViewById(R.id.halfasasa);
                    relativeLayout = (LinearLayout) myView2.findViewById(R.id.control);
                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_in);
                    relativeLayout.startAnimation(myAnimSlideIn);
                    full = (RelativeLayout) myView2.findViewById(R.id.pppp);
                    // The panel background works as both a drag handle and a closer. Pressing
                    // vibrates and records an offset, moving drags the sliding part vertically,
                    // and any release closes the panel.
                    full.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(50);
                                    // dY keeps the finger's offset from the panel's top. Example:
                                    // panel at y 300 and finger at raw y 900 give dY -600. Moving
                                    // the finger to 950 then puts the panel at 350, so it follows
                                    // without jumping.
                                    dX = relativeLayout.getX() - event.getRawX();
                                    dY = relativeLayout.getY() - event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // A duration of 0 applies each move at once, so the panel
                                    // tracks the finger directly instead of gliding.
                                    relativeLayout.animate().y(event.getRawY() + dY).setDuration(0).start();
                                    break;
                                // Any release closes the panel, whether it ends a drag or a plain
                                // tap.
                                case MotionEvent.ACTION_UP:
                                    if (myView2 != null) {
                                        final View panel = overlayLayout;
                                        myView2 = null;
                                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                        relativeLayout.startAnimation(myAnimSlideIn);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                                wm.removeView(panel);
                                            }
                                        }, 500);

                                    }
                                    backp++;
                                    if (backp % 9 == 0) {

                                        mInterstitialAd = new InterstitialAd(Ellon.this);
                                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mInterstitialAd.loadAd(adRequest);
                                        mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                showInterstitial();
                                            }
                                        });

                                    }

                                    triggerButton.setVisibility(View.VISIBLE);

                                    break;
                                // Other actions, such as cancel, are not consumed.
                                default:
                                    return false;
                            }
                            // Consuming DOWN is what keeps MOVE and UP of the same gesture coming
                            // to this listener.
                            return true;
                        }
                    });

                    // The pager opens on index 1, its second page.
                    WizardPagerAdapter adapter = new WizardPagerAdapter();
                    ViewPager pager = (ViewPager) myView2.findViewById(R.id.pager);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(1);

                    // A tap on the handle closes the panel the same way the back key does.
                    handleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (myView2 != null) {
                                final View panel = overlayLayout;
                                myView2 = null;
                                Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                relativeLayout.startAnimation(myAnimSlideIn);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(panel);
                                    }
                                }, 500);

                            }
                            backp++;
                            if (backp % 9 == 0) {

                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mInterstitialAd.loadAd(adRequest);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        showInterstitial();
                                    }
                                });

                            }

                            triggerButton.setVisibility(View.VISIBLE);
                        }
                    });
                    ////////////////////////////////////////////////////////////////
                    handleImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();

                                }
                                // falls through
                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    // deltaY is positive when the finger moved up. Example: down
                                    // at y 80 and up at y 30 give 50, and the release is consumed
                                    // so no click closes the panel.
                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    // The horizontal test passes for any travel, so only deltaY
                                    // decides in this copy.
                                    if (Math.abs(deltaX) >= 0) {

                                        if (deltaY > 0) {

                                            return true;
                                        }
                                        triggerButton.setVisibility(View.VISIBLE);
                                        // A downward release (deltaY < 0) advances backp and is
                                        // consumed.
                                        if (deltaY < 0) {

                                            backp++;
                                            // This copy loads an ad on every fourth count rather
                                            // than every ninth.
                                            if (backp % 4 == 0) {

                                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                mInterstitialAd.loadAd(adRequest);
                                                mInterstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        showInterstitial();
                                                    }
                                                });

                                            }

                                            return true;
                                        }
                                    }


                                }
                            }
                            // A release with no vertical movement returns false, so the view still
                            // treats it as a click.
                            return false;
                        }
                    });


                    ///////////////////////////////////////////////////////////////////
                    bindControls();
                    ///////////////////////////////////////////////////////////////////////////////
                    windowManager.addView(overlayLayout, overlayParams);
                }
            });


            // A tap hides the button as the swipe does, so the close paths can show it again.
            triggerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Vibrator v2 = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                    v2.vibrate(50);
                    // Hidden as in the swipe path. Back, a background release and a handle click
                    // show it again.
                    triggerButton.setVisibility(View.GONE);
                    ///////////////////////////////////////////////////////////////////////////
                    executorService = Executors.newSingleThreadExecutor();
                    ///////////////////////////////////////////////////////////////////////////
                    overlayParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                        overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    ////////////////////////////////////////////////////////////////////////////////////
                    overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    //////////////////////////////////////////////////////////////////////////////////
                    LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    overlayLayout = new RelativeLayout(Ellon.this) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
                                // This copy closes first, then shows the trigger and counts toward
                                // the ad.
                                if (myView2 != null) {
                                    final View panel = overlayLayout;
                                    myView2 = null;
                                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                    relativeLayout.startAnimation(myAnimSlideIn);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                            wm.removeView(panel);
                                        }
                                    }, 500);

                                }
                                triggerButton.setVisibility(View.VISIBLE);
                                backp++;
                                if (backp % 9 == 0) {

                                    mInterstitialAd = new InterstitialAd(Ellon.this);
                                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mInterstitialAd.loadAd(adRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            showInterstitial();
                                        }
                                    });

                                }
                                return true;
                            }
                            return super.dispatchKeyEvent(e);
                        }
                    };
                    // Rebuilt from scratch as in the swipe path, so no views from an earlier panel
                    // are reused.
                    myView2 = inflater.inflate(R.layout.ellaond, null);
                    overlayLayout.addView(myView2);
                    handleImage = (ImageView) myView2.findViewById(R.id.halfasasa);
                    relativeLayout = (LinearLayout) myView2.findViewById(R.id.control);
                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_in);
                    relativeLayout.startAnimation(myAnimSlideIn);

                    full = (RelativeLayout) myView2.findViewById(R.id.pppp);
                    full.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(50);
                                    dX = relativeLayout.getX() - event.getRawX();
                                    dY = relativeLayout.getY() - event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    relativeLayout.animate().y(event.getRawY() + dY).setDuration(0).start();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (myView2 != null) {
                                        final View panel = overlayLayout;
                                        myView2 = null;
                                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                        relativeLayout.startAnimation(myAnimSlideIn);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                                wm.removeView(panel);
                                            }
                                        }, 500);
                                    }
                                    backp++;
                                    if (backp % 9 == 0) {

                                        mInterstitialAd = new InterstitialAd(Ellon.this);
                                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mInterstitialAd.loadAd(adRequest);
                                        mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                showInterstitial();
                                            }
                                        });

                                    }

                                    triggerButton.setVisibility(View.VISIBLE);

                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });

                    WizardPagerAdapter adapter = new WizardPagerAdapter();
                    ViewPager pager = (ViewPager) myView2.findViewById(R.id.pager);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(1);
                    handleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (myView2 != null) {
                                final View panel = overlayLayout;
                                myView2 = null;
                                Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                relativeLayout.startAnimation(myAnimSlideIn);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(panel);
                                    }
                                }, 500);
                            }
                            backp++;
                            if (backp % 9 == 0) {

                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mInterstitialAd.loadAd(adRequest);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        showInterstitial();
                                    }
                                });

                            }

                            triggerButton.setVisibility(View.VISIBLE);
                        }
                    });
                    ////////////////////////////////////////////////////////////////
                    handleImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();

                                }
                                // falls through
                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    // Unlike the swipe copy, a release acts only after at least
                                    // MIN_DISTANCE pixels of horizontal travel. Example: down at x
                                    // 100 and up at x 105 give 5, which is below 10, so the press
                                    // reaches the final false and stays a click.
                                    if (Math.abs(deltaX) >= MIN_DISTANCE) {

                                        if (deltaY > 0) {

                                            return true;
                                        }
                                        triggerButton.setVisibility(View.VISIBLE);
                                        if (deltaY < 0) {

                                            backp++;
                                            // In this copy the ad threshold is every ninth count.
                                            if (backp % 9 == 0) {

                                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                mInterstitialAd.loadAd(adRequest);
                                                mInterstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        showInterstitial();
                                                    }
                                                });

                                            }

                                            return true;
                                        }
                                    }


                                }
                            }
                            return false;
                        }
                    });


                    ///////////////////////////////////////////////////////////////////
                    bindControls();
                    ///////////////////////////////////////////////////////////////////////////////
                    windowManager.addView(overlayLayout, overlayParams);
                }
            });
        } else {
            // In strip mode the listeners sit on R.id.swipe_detector inside myView, which stays
            // visible while the panel is open. None of the close paths here touch triggerButton,
            // which is null in this mode.
            myView.findViewById(R.id.swipe_detector).setOnTouchListener(new SwipeTouchListner() {
                @Override
                public void onBottomToTopSwipe() {
                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(50);

                    executorService = Executors.newSingleThreadExecutor();
                    ///////////////////////////////////////////////////////////////////////////
                    overlayParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                        overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    ////////////////////////////////////////////////////////////////////////////////////
                    overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    //////////////////////////////////////////////////////////////////////////////////
                    LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    overlayLayout = new RelativeLayout(Ellon.this) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
                                // Here the back key counts before closing, and every close path in
                                // this swipe-opened strip panel uses the ninth-count threshold.
                                backp++;
                                if (backp % 9 == 0) {

                                    mInterstitialAd = new InterstitialAd(Ellon.this);
                                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mInterstitialAd.loadAd(adRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            showInterstitial();
                                        }
                                    });

                                }
                                if (myView2 != null) {
                                    final View panel = overlayLayout;
                                    myView2 = null;
                                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                    relativeLayout.startAnimation(myAnimSlideIn);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                            wm.removeView(panel);
                                        }
                                    }, 500);
                                }
                                return true;
                            }
                            return super.dispatchKeyEvent(e);
                        }
                    };
                    myView2 = inflater.inflate(R.layout.ellaond, null);
                    overlayLayout.addView(myView2);
                    handleImage = (ImageView) myView2.findViewById(R.id.halfasasa);
                    relativeLayout = (LinearLayout) myView2.findViewById(R.id.control);
                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_in);
                    relativeLayout.startAnimation(myAnimSlideIn);

                    full = (RelativeLayout) myView2.findViewById(R.id.pppp);
                    full.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(50);
                                    dX = relativeLayout.getX() - event.getRawX();
                                    dY = relativeLayout.getY() - event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    relativeLayout.animate().y(event.getRawY() + dY).setDuration(0).start();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (myView2 != null) {
                                        final View panel = overlayLayout;
                                        myView2 = null;
                                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                        relativeLayout.startAnimation(myAnimSlideIn);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                                wm.removeView(panel);
                                            }
                                        }, 500);

                                    }
                                    backp++;
                                    if (backp % 9 == 0) {

                                        mInterstitialAd = new InterstitialAd(Ellon.this);
                                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mInterstitialAd.loadAd(adRequest);
                                        mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                showInterstitial();
                                            }
                                        });

                                    }

                                    // The strip stays on screen, so a release here only closes the
                                    // panel and counts.
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });

                    WizardPagerAdapter adapter = new WizardPagerAdapter();
                    ViewPager pager = (ViewPager) myView2.findViewById(R.id.pager);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(1);
                    handleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (myView2 != null) {
                                final View panel = overlayLayout;
                                myView2 = null;
                                Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                relativeLayout.startAnimation(myAnimSlideIn);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(panel);
                                    }
                                }, 500);
                            }
                            backp++;
                            if (backp % 9 == 0) {

                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mInterstitialAd.loadAd(adRequest);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        showInterstitial();
                                    }
                                });

                            }

                        }
                    });
                    ////////////////////////////////////////////////////////////////
                    handleImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();

                                }
                                // falls through
                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    // This copy applies no horizontal threshold, so a release is
                                    // judged on vertical movement alone.
                                    if (Math.abs(deltaX) >= 0) {

                                        if (deltaY > 0) {

                                            return true;
                                        }
                                        if (deltaY < 0) {

                                            backp++;
                                            if (backp % 9 == 0) {

                                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                mInterstitialAd.loadAd(adRequest);
                                                mInterstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        showInterstitial();
                                                    }
                                                });

                                            }

                                            return true;
                                        }
                                    }


                                }
                            }
                            return false;
                        }
                    });


                    ///////////////////////////////////////////////////////////////////
                    bindControls();
                    ///////////////////////////////////////////////////////////////////////////////
                    windowManager.addView(overlayLayout, overlayParams);
                }
            });
            // A tap on the strip opens the panel and, like the swipe, leaves the strip in place.
            myView.findViewById(R.id.swipe_detector).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Vibrator v2 = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                    v2.vibrate(50);
                    executorService = Executors.newSingleThreadExecutor();
                    ///////////////////////////////////////////////////////////////////////////
                    overlayParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                        overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    ////////////////////////////////////////////////////////////////////////////////////
                    overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    //////////////////////////////////////////////////////////////////////////////////
                    LayoutInflater inflater = (LayoutInflater) Ellon.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    overlayLayout = new RelativeLayout(Ellon.this) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
                                if (myView2 != null) {
                                    final View panel = overlayLayout;
                                    myView2 = null;
                                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                    relativeLayout.startAnimation(myAnimSlideIn);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                            wm.removeView(panel);
                                        }
                                    }, 500);
                                }
                                // In the tap-opened strip panel, every close path uses the
                                // fourth-count threshold.
                                backp++;
                                if (backp % 4 == 0) {

                                    mInterstitialAd = new InterstitialAd(Ellon.this);
                                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mInterstitialAd.loadAd(adRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            showInterstitial();
                                        }
                                    });

                                }
                                return true;
                            }
                            return super.dispatchKeyEvent(e);
                        }
                    };
                    myView2 = inflater.inflate(R.layout.ellaond, null);
                    overlayLayout.addView(myView2);
                    handleImage = (ImageView) myView2.findViewById(R.id.halfasasa);
                    relativeLayout = (LinearLayout) myView2.findViewById(R.id.control);
                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_in);
                    relativeLayout.startAnimation(myAnimSlideIn);

                    full = (RelativeLayout) myView2.findViewById(R.id.pppp);
                    full.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Vibrator v = (Vibrator) Ellon.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(50);
                                    dX = relativeLayout.getX() - event.getRawX();
                                    dY = relativeLayout.getY() - event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    relativeLayout.animate().y(event.getRawY() + dY).setDuration(0).start();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (myView2 != null) {
                                        final View panel = overlayLayout;
                                        myView2 = null;
                                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                        relativeLayout.startAnimation(myAnimSlideIn);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                                wm.removeView(panel);
                                            }
                                        }, 500);

                                    }
                                    backp++;
                                    if (backp % 4 == 0) {

                                        mInterstitialAd = new InterstitialAd(Ellon.this);
                                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mInterstitialAd.loadAd(adRequest);
                                        mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                showInterstitial();
                                            }
                                        });

                                    }


                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });

                    WizardPagerAdapter adapter = new WizardPagerAdapter();
                    ViewPager pager = (ViewPager) myView2.findViewById(R.id.pager);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(1);
                    handleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (myView2 != null) {
                                final View panel = overlayLayout;
                                myView2 = null;
                                Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                                relativeLayout.startAnimation(myAnimSlideIn);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(panel);
                                    }
                                }, 500);
                            }
                            backp++;
                            if (backp % 4 == 0) {

                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mInterstitialAd.loadAd(adRequest);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        showInterstitial();
                                    }
                                });

                            }

                        }
                    });
                    ////////////////////////////////////////////////////////////////
                    handleImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();

                                }
                                // falls through
                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    if (Math.abs(deltaX) >= MIN_DISTANCE) {

                                        if (deltaY > 0) {

                                            return true;
                                        }
                                        if (deltaY < 0) {

                                            backp++;
                                            if (backp % 4 == 0) {

                                                mInterstitialAd = new InterstitialAd(Ellon.this);
                                                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                mInterstitialAd.loadAd(adRequest);
                                                mInterstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        showInterstitial();
                                                    }
                                                });

                                            }

                                            return true;
                                        }
                                    }


                                }
                            }
                            return false;
                        }
                    });


                    ///////////////////////////////////////////////////////////////////
                    bindControls();
                    ///////////////////////////////////////////////////////////////////////////////

                    windowManager.addView(overlayLayout, overlayParams);
                }
            });

        }


        // Repeating tick. tickCount grows by one per run.
        handler = new Handler();
        // Each run schedules the next one 5 ms later, so the loop keeps going until onDestroy
        // calls removeCallbacks.
        runnable = new Runnable() {
            public void run() {

                tickCount++;
                handler.postDelayed(runnable, 5);
            }
        };
        handler.postDelayed(runnable, 5);
    }

    public boolean onTouchEvent(MotionEvent event) {
        Toast.makeText(this, "onTouchEvent", Toast.LENGTH_LONG).show();
        return true;
    }


    @Override
    public void onDestroy() {
        // The trigger window is removed at once, and nulling myView keeps it from being removed
        // twice.
        if (myView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(myView);
            myView = null;

        }
        // An open panel still slides out. Its removal is posted 510 ms ahead on a new Handler and
        // runs after this method has returned.
        if (myView2 != null) {
            final View panel = overlayLayout;
            myView2 = null;
            Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
            relativeLayout.startAnimation(myAnimSlideIn);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    wm.removeView(panel);
                }
            }, 510);

        }
        // Stops the repeating tick and the progress updater, and releases the player and the torch.
        handler.removeCallbacks(runnable);
        // removeCallbacks drops every pending post of the task, so any stacked updater loops all
        // stop together.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.release();
        // Only a held camera is released, because turnOffFlashLight needs a non-null camera to do
        // anything.
        if (camera != null) turnOffFlashLight();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        c = startid;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not move the thumb under the finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only while playing. A drag while paused moves the bar but not the
        // player.
        if (mediaPlayer.isPlaying()) {

            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = mediaPlayer.getDuration();
            // The bar runs 0 to 100, as set in bindControls. utils.progressToTimer combines that
            // progress with the duration into the position passed to seekTo.
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Example with 5 tracks: index 4 becomes 5, which wraps to 0.
        songIndex++;
        int g = songPaths.length;
        if (songIndex >= g) {
            songIndex = 0;
        }
        // reset returns the player to its idle state, where setDataSource is allowed. Calling
        // setDataSource on a used player without a reset throws IllegalStateException.
        mediaPlayer.stop();
        mediaPlayer.reset();
        try {
            // The title is set before loading, so it changes even when the file fails to load.
            songTitleText.setText(songTitles[songIndex]);
            mediaPlayer.setDataSource(songPaths[songIndex]);
            ////////////////////////////////////////////////
            imageb = uriToBitmap(albumUris[songIndex]);
            if (imageb != null) {
                roundimage.setImageBitmap(imageb);
            } else {
                roundimage.setImageBitmap(icon);
            }
            ////////////////////////////////////////////////
            mediaPlayer.prepare();
            // Starts only a prepared track; a failed load is printed and leaves it stopped.
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setValues(Boolean b) {
        if (b) {
            // A new adapter is built from a fresh read every time. This service is passed as the
            // callback so RecAdapter can ask for the refresh. false leaves the list as it is.
            notificationView.setAdapter(new RecAdapter(this, new NotificationHandler(this).getAllContacts(), this));
        }
    }

    /**
     * Wires every control of the panel just inflated into myView2, and sets each one's icon from
     * the current system state. It runs once per open, so listeners go onto the fresh views while
     * the previous panel's views are only removed.
     */
    @SuppressWarnings("deprecation")
    public void bindControls() {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        database = new DatabaseHandler(this);
        recyclerView = (RecyclerView) myView2.findViewById(R.id.rec23);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given the shared listItemsList field, and the loop below appends today's
        // entries to it.
        adapter = new RecAdapter2(this, listItemsList);
        adapter.clearAdapter();
        recyclerView.setAdapter(adapter);
        int count = database.getContactsCount();
        emptyText = (TextView) myView2.findViewById(R.id.norec);
        // Shown first and hidden once any entry matches today, so it stays visible only when none
        // does.
        emptyText.setVisibility(View.VISIBLE);
        // The stored notifications are listed below today's events; setValues(true) lists them
        // again after RecAdapter deletes one.
        notificationView = (RecyclerView) myView2.findViewById(R.id.recnoty);
        notificationView.setLayoutManager(new LinearLayoutManager(this));
        setValues(true);
//////////////////////////////////////////////////////////////////////////
        Calendar c = Calendar.getInstance();
        // Entries are matched on their phone-number field, which holds a date in this
        // "dd-MMM-yyyy" form, in US English as CustomDialogClass writes it. Only today's entries
        // are listed.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The format gives a two-digit day, a three-letter English month and a four-digit year,
        // joined by hyphens.
        newDateStr = df.format(c.getTime());
        listItemsList2 = database.getAllContacts();
        // Each contact name is stored as "name@colour" and is split at the last '@', as the name may
        // hold one. A name without '@' makes lastIndexOf return -1, and substring(0, -1) throws.
        for (Contact2 cnt : listItemsList2) {
            String values = cnt.getName();
            // Example: "a@b@red" gives name "a@b" and colour "red".
            String name = values.substring(0, values.lastIndexOf("@"));
            String colour = values.substring(values.lastIndexOf("@") + (1));
            if (newDateStr.equals(cnt.getPhoneNumber())) {
                emptyText.setVisibility(View.GONE);
                currentItem = new listItem(name, cnt.getPhoneNumber(), cnt.getTotal(), colour, cnt.getID());
                listItemsList.add(currentItem);
            }
        }

        allname = (TextView) myView2.findViewById(R.id.ssss);

        dateText = (TextView) myView2.findViewById(R.id.dateer);
        amPmText = (TextView) myView2.findViewById(R.id.when);
        timeText = (TextView) myView2.findViewById(R.id.timeer);

        /** Initialise calendar */
        Calendar calendar = Calendar.getInstance();
        int second = calendar.get(Calendar.SECOND);
        // Calendar.HOUR is the 12-hour field, 0 to 11, so 0 stands for twelve o'clock. Example:
        // 13:05 gives HOUR 1 and minute 5, shown as "1 : 05". 00:30 gives HOUR 0, shown as "12 :
        // 30".
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        } else if (hour > 12) {
            hour = hour % 12;
        }
        int minute = calendar.get(Calendar.MINUTE);
        String time = "";
        // Minutes below 10 get a leading zero, while hours never do.
        if (minute < 10) {
            time = hour + " : 0" + minute;
        } else {
            time = hour + " : " + minute;
        }


        // Set once when the panel opens, so the time does not update while the panel stays open.
        timeText.setText(time);
        /** Set AM and PM */
        if (hour > 12) {
            amPmText.setVisibility(View.GONE);
        } else {
            // AM_PM is 0 for AM and 1 for PM.
            int amPm = calendar.get(Calendar.AM_PM);
            if (amPm == 0) {
                amPmText.setText("AM");
            } else {
                amPmText.setText("PM");
            }
        }
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1. No part is zero-padded, so the seventh day
        // of March shows as "7-3-" followed by the year.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String day = date + "-" + month + "-" + year;
        dateText.setText(day);
        ////////////////////////////////////////////////////////////////////////////////////////////////

        Button nightButton = (Button) myView2.findViewById(R.id.night);
        nightParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

        nightWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        nightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                SharedPreferences prefs2 = getSharedPreferences(PREEJ, MODE_PRIVATE);
                // A missing key reads as false, so the first tap starts Myservice2.
                Boolean restoredText2 = prefs2.getBoolean("bool", false);

                if (restoredText2) {
                    stopService(new Intent(Ellon.this, Myservice2.class));
                    SharedPreferences.Editor editor2 = getSharedPreferences(PREEJ, MODE_PRIVATE).edit();
                    editor2.putBoolean("bool", false);
                    // commit writes synchronously, so the flag is stored before the listener
                    // returns.
                    editor2.commit();

                } else {
                    startService(new Intent(Ellon.this, Myservice2.class));
                    SharedPreferences.Editor editor2 = getSharedPreferences(PREEJ, MODE_PRIVATE).edit();
                    editor2.putBoolean("bool", true);
                    editor2.commit();
                }


            }
        });


        ////////////////////////////////////////////////////////////////////////////////////////////////


        wifiButton = (ImageButton) myView2.findViewById(R.id.wifi);
        bluetoothButton = (ImageButton) myView2.findViewById(R.id.bluetooth);
        soundButton = (ImageButton) myView2.findViewById(R.id.sound);
        dndButton = (ImageButton) myView2.findViewById(R.id.dd);
        rotateButton = (ImageButton) myView2.findViewById(R.id.lock);
        rateButton = (ImageButton) myView2.findViewById(R.id.rate);
        autoBrightnessButton = (ImageButton) myView2.findViewById(R.id.auto);
        galleryButton = (Button) myView2.findViewById(R.id.galery);
        appsButton = (Button) myView2.findViewById(R.id.apps);

        torchButton = (ImageButton) myView2.findViewById(R.id.torch);
        clockButton = (ImageButton) myView2.findViewById(R.id.clock);
        calculatorButton = (ImageButton) myView2.findViewById(R.id.calculator);
        cameraButton = (ImageButton) myView2.findViewById(R.id.camera);


        appsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                {
                    // Each tap starts BackgroundSoundService.
                    startService(new Intent(Ellon.this, BackgroundSoundService.class));


                }


            }
        });

        brightbar = (SeekBar) myView2.findViewById(R.id.brightbar2);

        cResolver = getContentResolver();


        // 255 matches the system brightness range of 0 to 255, so progress maps directly onto the
        // setting.
        brightbar.setMax(255);


        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        int idName = prefs.getInt("id", 0);
        if (idName == 1) {
            // The default name applies only when "id" is 1 but no name was saved.
            // getLaunchIntentForPackage then finds no app, and nothing starts.
            galleryPackage = prefs.getString("name", "No name defined");
            galleryMissing = false;
        } else {
            galleryMissing = true;
        }

/////////////////////////////////////////
        SharedPreferences prefs2 = getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
        int idName2 = prefs2.getInt("id", 0);
        if (idName2 == 1) {
            cameraPackage = prefs2.getString("name", "No name defined");
            cameraMissing = false;
        } else {
            cameraMissing = true;
        }
/////////////////////////////////////////
        SharedPreferences prefs3 = getSharedPreferences(MY_PREFS_NAME3, MODE_PRIVATE);
        int idName3 = prefs3.getInt("id", 0);
        if (idName3 == 1) {
            calculatorPackage = prefs3.getString("name", "No name defined");
            calculatorMissing = false;
        } else {
            calculatorMissing = true;
        }
/////////////////////////////////////////
        SharedPreferences prefs4 = getSharedPreferences(MY_PREFS_NAME4, MODE_PRIVATE);
        // Here the default id is 12 rather than 0. Either default differs from 1, so an unset
        // clock slot counts as missing.
        int idName4 = prefs4.getInt("id", 12);
        if (idName4 == 1) {
            clockPackage = prefs4.getString("name", "No name defined");
            clockMissing = false;
        } else {
            clockMissing = true;
        }
        ////////////////////////////////////////
        torchButton.setImageDrawable(getResources().getDrawable(clickOn ? R.drawable.icontorch : R.drawable.icontorch2));

        torchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The icon and label change only once the torch is on.
                    if (clickOn) {
                        turnOnFlashLight();
                        // A null camera means turnOnFlashLight failed or the device has no flash.
                        // clickOn stays true, so the next tap tries again.
                        if (camera == null) {
                            return;
                        }
                        clickOn = false;
                        torchButton.setImageDrawable(getResources().getDrawable(R.drawable.icontorch2));
                        allname.setText("Torch : on");
                        // The status label is cleared after 500 ms, and each tap posts its own
                        // clear.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);

                    } else {
                        // The off branch flips the state and icon before turning off. A release
                        // that throws inside turnOffFlashLight is caught there, so the icon still
                        // reads off.
                        clickOn = true;
                        torchButton.setImageDrawable(getResources().getDrawable(R.drawable.icontorch));
                        turnOffFlashLight();
                        allname.setText("Torch : off");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }
            }
        });


        ////////////////////////////////////////


        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The gallery button launches slot 1 (galleryPackage). The buttons below use slot 4
                // for clock, slot 3 for calculator and slot 2 for camera.
                if (!galleryMissing) {
                    // The panel slides out and is removed 510 ms later, while the app launch goes
                    // ahead at once.
                    if (myView2 != null) {
                        final View panel = overlayLayout;
                        myView2 = null;
                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                        relativeLayout.startAnimation(myAnimSlideIn);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                wm.removeView(panel);
                            }
                        }, 510);

                    }
                    // Null in strip mode, where there is no button to show.
                    if (triggerButton != null) triggerButton.setVisibility(View.VISIBLE);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(galleryPackage);
                    // Every launch loads an interstitial, with no counter involved.
                    mInterstitialAd = new InterstitialAd(Ellon.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity. The panel has closed anyway, and nothing starts.
                    if (intent != null) {
                        startActivity(intent);


                    }
                }

            }
        });

//////////////////////////////////////////////////////////////


        clockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!clockMissing) {
                    if (myView2 != null) {
                        final View panel = overlayLayout;
                        myView2 = null;
                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                        relativeLayout.startAnimation(myAnimSlideIn);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                wm.removeView(panel);
                            }
                        }, 510);

                    }
                    if (triggerButton != null) triggerButton.setVisibility(View.VISIBLE);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(clockPackage);
                    mInterstitialAd = new InterstitialAd(Ellon.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                    if (intent != null) {
                        startActivity(intent);


                    }
                }

            }
        });
//////////////////////////////////////////////////////////////////////////////////////////

        calculatorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!calculatorMissing) {
                    if (myView2 != null) {
                        final View panel = overlayLayout;
                        myView2 = null;
                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                        relativeLayout.startAnimation(myAnimSlideIn);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                wm.removeView(panel);
                            }
                        }, 510);

                    }
                    if (triggerButton != null) triggerButton.setVisibility(View.VISIBLE);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(calculatorPackage);
                    mInterstitialAd = new InterstitialAd(Ellon.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                    if (intent != null) {
                        startActivity(intent);


                    }
                }

            }
        });

///////////////////////////////////////////////////////////////////////////////////////////////

        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same flow as the gallery button, using slot 2. Here the ad load starts before
                // the launch intent is fetched.
                if (!cameraMissing) {

                    if (myView2 != null) {
                        final View panel = overlayLayout;
                        myView2 = null;
                        Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                        relativeLayout.startAnimation(myAnimSlideIn);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                wm.removeView(panel);
                            }
                        }, 510);

                    }
                    if (triggerButton != null) triggerButton.setVisibility(View.VISIBLE);
                    mInterstitialAd = new InterstitialAd(Ellon.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                    Intent intent = getPackageManager().getLaunchIntentForPackage(cameraPackage);
                    if (intent != null) {
                        startActivity(intent);


                    }
                }

            }
        });


        // Arrow keys move the bar one unit at a time.
        brightbar.setKeyProgressIncrement(1);


        try {
            // Reads the current system value so the bar opens where the brightness already is. If
            // the setting is missing, brightness keeps its last value.
            brightness = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        brightbar.setProgress(brightness);


        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                // The system setting is written only when the drag ends, not on every step. On M
                // and later it needs the write grant, as the auto-brightness button does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(Ellon.this)) {
                    // The stored value is the clamped brightness from onProgressChanged, not the
                    // raw progress.
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS,
                            brightness);
                }

                // Converted to the 0 to 1 fraction that the window parameter takes. Example: 128 /
                // 255 is about 0.502.
                overlayParams.screenBrightness = brightness / (float) 255;

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Values of 20 or less become 20. Progress 5 gives 20, and progress 200 stays 200.
                if (progress <= 20)
                    brightness = 20;
                else
                    brightness = progress;

                float perc = (brightness / (float) 255) * 100;


            }
        });


        final WifiManager wifi2 = (WifiManager) Ellon.this.getSystemService(Context.WIFI_SERVICE);

        // The icon shows the Wi-Fi state at the moment the panel opens.
        if (wifi2.isWifiEnabled()) {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));

        } else {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));

        }
        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap reads the live state instead of a saved flag, so changes made elsewhere
                // are respected.
                if (wifi2.isWifiEnabled()) {
                    // wifi is enabled
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                    wifi2.setWifiEnabled(false);
                    allname.setText("Wifi : off");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);


                } else {
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));
                    wifi2.setWifiEnabled(true);
                    allname.setText("Wifi : on");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });


        try {


            // BluetoothManager is a platform class added at a later API level. Where it is
            // missing, the NoClassDefFoundError is swallowed below and the button is left unwired.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // getDefaultAdapter returns null on devices without Bluetooth. The button then keeps
            // its layout icon, and taps do nothing.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue));

                } else {
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue2));

                }


            }


            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mBluetoothAdapter != null) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue2));
                            // enable and disable start the change and return. The icon and label
                            // switch at once, ahead of the adapter's actual state.
                            mBluetoothAdapter.enable();
                            allname.setText("Bluetooth : on");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        } else {
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue));
                            mBluetoothAdapter.disable();
                            allname.setText("Bluetooth : off");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        }
                    }

                }
            });
        } catch (java.lang.NoClassDefFoundError e) {

        }


        final AudioManager am2 = (AudioManager) getSystemService(AUDIO_SERVICE);


        // A normal ringer shows iconsound2, while vibrate and silent share iconsound.
        if (am2.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
        } else if (((am2.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) || ((am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT))) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));

        }


        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A cycle of two: normal goes to vibrate, and vibrate or silent goes to normal.
                // Silent is reached only through the do-not-disturb button, and leaving it needs
                // ControlService.maySilence(); the do-not-disturb icon follows.
                if (am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT && !ControlService.maySilence(Ellon.this)) {
                    return;
                }
                if (am2.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
                    am2.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    allname.setText("Sound Mode : Vibrate");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                } else if (((am2.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) || ((am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT))) {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
                    am2.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Leaving vibrate or silent also resets the do-not-disturb icon, since normal
                    // mode means silence is off.
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
                    allname.setText("Sound Mode : Normal");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });


        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Do-not-disturb shows as on (icondd2) only when the ringer is silent.
        if ((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) || (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));

        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));
        }


        dndButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Silent is entered from either normal or vibrate. Leaving it always goes to
                // normal, so an earlier vibrate mode is not restored. Without
                // ControlService.maySilence() a tap does nothing.
                if (!ControlService.maySilence(Ellon.this)) {
                    return;
                }
                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    // Entering silent also gives the sound button its non-normal icon, so the two
                    // buttons stay consistent.
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
                    allname.setText("Don't Distrub : on");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                } else if (am.getRingerMode() == (AudioManager.RINGER_MODE_SILENT)) {
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
                    allname.setText("Don't Disturb : off");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }


            }

        });

        // ACCELEROMETER_ROTATION is 0 when auto-rotate is off and 1 when it is on. A missing
        // setting reads as 0.
        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) { //auto rotate is off
            rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));

        } else { //auto rotate is on
            rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes the system setting, 1 to turn auto-rotate on and 0 to turn it off. On M
                // and later nothing happens without the write grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(Ellon.this)) {
                    return;
                }
                if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) { //auto rotate is on
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));

                    allname.setText("Portrait");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);

                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
                    allname.setText("Auto-rotate");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });


        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        //auto brightness setting////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        contentresolver = context.getContentResolver();
        // Loads brightnessmode before the icon is chosen.
        getBrightMode(context);

        {
            // Mode 1 is automatic. A value other than 0 or 1 leaves the layout's own icon.
            if (brightnessmode == 1) {
                manualBrightness = false;
                autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.iconao));
            }
            if (brightnessmode == 0) {
                manualBrightness = true;
                autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.iconaof));
            }
        }

        // Both ifs test brightnessmode, which is not changed inside them. So only one runs per
        // tap, even though the first one changes the system mode.
        autoBrightnessButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and later, without the write grant, a tap does nothing.
                    if (Settings.System.canWrite(context)) {

                        getBrightMode(context);

                        if (brightnessmode == 1) {
                            manualBrightness = true;
                            autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                                    R.drawable.iconaof));

                            Settings.System.putInt(contentresolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            allname.setText("Auto-brightness : off");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        }
                        if (brightnessmode == 0) {
                            manualBrightness = false;
                            autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                                    R.drawable.iconao));

                            Settings.System.putInt(contentresolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            allname.setText("Auto-brightness : on");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        }
                    }
                } else {
                    // Below M, the setting is written without any grant check.
                    getBrightMode(context);

                    if (brightnessmode == 1) {
                        manualBrightness = true;
                        autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.iconaof));
                        allname.setText("Auto-brightness : off");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);

                        Settings.System.putInt(contentresolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    if (brightnessmode == 0) {
                        manualBrightness = false;
                        autoBrightnessButton.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.iconao));

                        Settings.System.putInt(contentresolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        allname.setText("Auto-brightness : on");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);
                    }
                }


            }
        });
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        //rate app////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////////


        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes the panel as the app buttons do, then opens the app's store page.
                if (myView2 != null) {
                    final View panel = overlayLayout;
                    myView2 = null;
                    Animation myAnimSlideIn = AnimationUtils.loadAnimation(Ellon.this, R.anim.slide_bye);
                    relativeLayout.startAnimation(myAnimSlideIn);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                            wm.removeView(panel);
                        }
                    }, 510);

                }
                if (triggerButton != null) triggerButton.setVisibility(View.VISIBLE);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvanex.controlcenter"));
                // A Service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);

            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////////
        songTitleText = (TextView) myView2.findViewById(R.id.name);
        // A TextView scrolls a marquee only while selected, so this lets a long title scroll if
        // the layout asks for marquee.
        songTitleText.setSelected(true);
        next = (ImageButton) myView2.findViewById(R.id.next);
        roundimage = (ImageView) myView2.findViewById(R.id.imagec);
        prev = (ImageButton) myView2.findViewById(R.id.pre);
        ///////////////////////////////////////////////
        next.setImageDrawable(getResources().getDrawable(R.drawable.next));
        prev.setImageDrawable(getResources().getDrawable(R.drawable.previous));


        seekBar = (SeekBar) myView2.findViewById(R.id.brightbar);

        assert seekBar != null;
        // The bar runs 0 to 100, the range that onStopTrackingTouch maps back to a track position.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        play = (ImageButton) myView2.findViewById(R.id.btnPlay);

        // Both branches index songTitles and albumUris with songIndex. An empty library, or one
        // whose queries have not finished, skips both and keeps the layout's play icon.
        if (mediaPlayer.isPlaying()) {
            play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            songTitleText.setText(songTitles[songIndex]);
            /////////////////////////////////////////
            imageb = uriToBitmap(albumUris[songIndex]);
            if (imageb != null) {
                roundimage.setImageBitmap(imageb);
            } else {
                roundimage.setImageBitmap(icon);
            }

        } else if (songTitles.length > 0) {
            play.setImageDrawable(getResources().getDrawable(R.drawable.play));
            songTitleText.setText(songTitles[songIndex]);
            imageb = uriToBitmap(albumUris[songIndex]);
            if (imageb != null) {
                roundimage.setImageBitmap(imageb);
            } else {
                roundimage.setImageBitmap(icon);
            }
        }

        final ListView lv = (ListView) myView2.findViewById(R.id.list);

        final List<String> your_array_list = new ArrayList<String>();

        your_array_list.add("ad");


        // The adapter wraps the songTitles array present at this moment. If SongLoader finishes
        // later, the list shows the new titles only on the next open.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.playlist_item, R.id.songTitle, songTitles);

        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The row position is used as the index into songTitles, songPaths and albumUris
                // alike.
                songIndex = position;

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    updateProgressBar();

                    mediaPlayer.reset();
                    try {
                        songTitleText.setText(songTitles[position]);
                        mediaPlayer.setDataSource(songPaths[position]);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        /////////////////////////////////////////////
                        imageb = uriToBitmap(albumUris[position]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        ////////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // trackLoaded is set after loading, so play later resumes this track.
                    trackLoaded = true;

                } else {
                    try {
                        mediaPlayer.reset();
                        // The pause icon and trackLoaded are set before loading, so they show
                        // playing even if loading fails.
                        play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        trackLoaded = true;
                        mediaPlayer.setDataSource(songPaths[position]);
                        songTitleText.setText(songTitles[position]);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        /////////////////////////////////////////////
                        imageb = uriToBitmap(albumUris[position]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Advances and wraps to 0. Example with 3 songs: 2 goes to 0. Without songs it does
                // nothing.
                if (songPaths.length == 0) return;
                songIndex++;
                int g = songPaths.length;
                if (songIndex >= g) {
                    songIndex = 0;
                }
                // trackLoaded is set before loading, so play resumes the new track even if it was
                // loaded while paused.
                trackLoaded = true;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    updateProgressBar();

                    mediaPlayer.reset();
                    try {
                        songTitleText.setText(songTitles[songIndex]);
                        mediaPlayer.setDataSource(songPaths[songIndex]);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        /////////////////////
                        imageb = uriToBitmap(albumUris[songIndex]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        ///////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // While paused, the new track is prepared but not started. Play then starts
                    // it, because trackLoaded is true.
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(songPaths[songIndex]);
                        songTitleText.setText(songTitles[songIndex]);
                        mediaPlayer.prepare();
                        ////////////

                        imageb = uriToBitmap(albumUris[songIndex]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        ////////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Example with 3 tracks: index 0 becomes -1, which wraps to 2.
                if (songPaths.length == 0) return;
                songIndex--;
                int g = songPaths.length;
                if (songIndex < 0) {
                    songIndex = g - 1;
                }
                trackLoaded = true;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    updateProgressBar();
                    try {
                        songTitleText.setText(songTitles[songIndex]);
                        mediaPlayer.setDataSource(songPaths[songIndex]);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        ///////////
                        imageb = uriToBitmap(albumUris[songIndex]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        //////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(songPaths[songIndex]);
                        songTitleText.setText(songTitles[songIndex]);
                        mediaPlayer.prepare();
                        ///////////////////
                        imageb = uriToBitmap(albumUris[songIndex]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        //////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing keeps the position, so the next tap resumes where playback stopped.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                } else if (trackLoaded) {
                    play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    // Restarts the progress updater, which onStartTrackingTouch may have removed.
                    updateProgressBar();
                    mediaPlayer.start();
                } else if (songPaths.length > 0) {
                    // Nothing has been loaded yet, so the first track in the list is loaded and
                    // started. Without songs play does nothing.
                    play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    trackLoaded = true;
                    mediaPlayer.reset();
                    try {
                        songTitleText.setText(songTitles[0]);
                        mediaPlayer.setDataSource(songPaths[0]);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        ////////////////
                        imageb = uriToBitmap(albumUris[0]);
                        if (imageb != null) {
                            roundimage.setImageBitmap(imageb);
                        } else {
                            roundimage.setImageBitmap(icon);
                        }
                        //////////
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    updateProgressBar();
                }
            }
        });


    }
///////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////
    private Uri[] getAlbumArtUris() {
        // Returns one album-art URI per music row, in the same query order as getAudioColumn, so
        // the indexes line up.
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME
        };

        // IS_MUSIC=1 excludes ringtones and other non-music audio. The same filter is used in
        // getAudioColumn.
        final String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor mCursor = getContentResolver().query(
                uri, cursor_cols, where, null, null);
        // The arrays are sized from the row count, and i advances once per row, so each slot is
        // written once.
        int count = mCursor.getCount();
        String songs[] = new String[count];
        String[] names = new String[count];
        Uri[] artUri = new Uri[count];
        Bitmap[] arts = new Bitmap[count];
        int i = 0;

        if (mCursor.moveToFirst()) {
            do {


                ///////////////////////
                String albumID = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // The album ID becomes the last path segment of the album-art URI, so album ID 42
                // gives a URI ending in /42. The URI is stored even when the album has no art, and
                // uriToBitmap then returns null for it.
                Long albumIDLong = Long.parseLong(albumID);
                // AlbumArt for song
                Uri uri1 = ContentUris.withAppendedId(sArtworkUri, albumIDLong);
                artUri[i] = uri1;
                ///////////////////////
                i++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return artUri;
    }

    /**
     * Decodes the image behind a content URI, or returns null. A missing file leaves the stream
     * null, decodeStream then yields null, and callers show the fallback icon instead.
     */
    public Bitmap uriToBitmap(Uri uri) {
        ContentResolver res = this.getContentResolver();
        InputStream in = null;
        try {
            in = res.openInputStream(uri);
        } catch (FileNotFoundException e) {
        }
        Bitmap image = BitmapFactory.decodeStream(in);
        try {
            // The stream is closed after decoding, and a failure to close is ignored.
            if (in != null) in.close();
        } catch (IOException e) {
        }
        return image;
    }

    ///////////////////////////////////////////////////////////////
    // status 0 returns song titles, 1 artists, anything else file paths
    private String[] getAudioColumn(int status) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        final String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor mCursor = getContentResolver().query(
                uri, cursor_cols, where, null, null);
        // Each call runs its own query, and SongLoader calls it twice. The indexes line up because
        // both calls use the same columns, filter and default order.
        int count = mCursor.getCount();
        String songs[] = new String[count];
        String mAudioPath[] = new String[count];
        String path[] = new String[count];
        String[] artUri = new String[count];
        int i = 0;
        if (mCursor.moveToFirst()) {
            do {

                String filename = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String[] filenamearray = filename.split("\\.");

                // DISPLAY_NAME is the file name, so the titles shown come from file names, not
                // from the TITLE tag.
                songs[i] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // Strips the extension from the last dot on. Example: "track.flac" becomes "track",
                // and a name without a dot stays whole.
                songs[i] = songs[i].replaceFirst("\\.[^.]*$", "");
                // The ARTIST column fills this array, which is returned for status 1.
                mAudioPath[i] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // DATA holds the file path that setDataSource loads.
                path[i] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                i++;
            } while (mCursor.moveToNext());
        }
        // status 0 and 2 are the values used by SongLoader, for titles and paths.
        if (status == 0) {
            mCursor.close();
            return songs;
        } else if (status == 1) {
            mCursor.close();
            return mAudioPath;
        } else {
            mCursor.close();
            return path;
        }

    }
    ///////////////////////////////////////////////////////////////


    public void updateProgressBar() {
        // Starts the update loop 100 ms from now. mUpdateTimeTask reposts itself, so one call
        // keeps it running until removeCallbacks.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    ///////////////////////////////////////////////////////////////
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {


            // getDuration and getCurrentPosition are in milliseconds. utils.getProgressPercentage
            // turns them into the value set on the 0 to 100 bar.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            // Running this thread after 100 milliseconds
            seekBar.setProgress(progress);
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Reads SCREEN_BRIGHTNESS_MODE into brightnessmode and refreshes contentresolver. On M and
     * later it reads only when this app may write system settings. Otherwise, and whenever the
     * read throws, brightnessmode keeps its last value.
     */
    protected void getBrightMode(Context context) {
        contentresolver = context.getContentResolver();
        // Note :  Android M using this methode

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                try {
                    brightnessmode = Settings.System.getInt(contentresolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Exception e) {
                    Log.d("tag", e.toString());
                }
            }
        }
        // Note : Android Below M using this methode
        else {

            try {
                brightnessmode = Settings.System.getInt(contentresolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
                Log.d("tag", e.toString());
            }
        }

    }

    ///////////////////////////////////////////////////////////////
    class HUDView extends ViewGroup {
        private Paint mLoadPaint;

        public HUDView(Context context) {
            super(context);
            Toast.makeText(getContext(), "HUDView", Toast.LENGTH_LONG).show();
            mLoadPaint = new Paint();
            mLoadPaint.setAntiAlias(true);
            mLoadPaint.setTextSize(10);
            mLoadPaint.setARGB(255, 255, 0, 0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawText("Hello World", 5, 15, mLoadPaint);


        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Toast.makeText(getContext(), "onTouchEvent", Toast.LENGTH_LONG).show();
            return true;
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

        }
    }

    /**
     * Runs the two column queries on the AsyncTask background thread. It publishes each result by
     * assigning its volatile field, titles first and paths second.
     */
    private class SongLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            songTitles = getAudioColumn(0);
            songPaths = getAudioColumn(2);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fills albumUris off the main thread, independently of SongLoader.
     */
    private class AlbumArtLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // It is assigned only after the whole query finishes, so readers see either the empty
            // or the full array.
            albumUris = getAlbumArtUris();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
