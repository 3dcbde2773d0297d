/*
 * Runs a floating control panel from a service: onCreate builds the panel and an edge detector
 * view through ServiceViewFactory. A touch on the detector vibrates, attaches the panel, calls
 * bindControls() and forwards the gesture to the DragViewGroup that slides the panel.
 * bindControls() finds every control in the panel, loads current system state into icons, bars and
 * wheels, and installs listeners. Those listeners write Wi-Fi, Bluetooth, ringer, rotation and
 * brightness settings and launch apps named in four preference files. Fields carry state between
 * the listeners: brightness links the two brightness callbacks, clickOn and camera track the
 * torch, and allname is the status line the toggles write and then clear.
 */
package com.velvanex.controlcenter.AH;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.io.File;

/**
 * Overlay service hosting the control panel and its edge swipe detector. System toggles, sliders
 * and usage wheels are bound in bindControls().
 */
public class ControlService extends ViewService {

    /**
     * Status line shared by the toggles; each writes a short message here and clears it 500 ms
     * later. It is assigned in bindControls(), so it is null until that has run.
     */
    private TextView allname;
    /**
     * Its range is 0 to 255, the same as the SCREEN_BRIGHTNESS setting it is filled from.
     */
    private SeekBar brightbar;
    /**
     * Non-null after turnOnFlashLight succeeds. turnOffFlashLight releases it and sets it back to
     * null, and onDestroy checks it to tell whether the torch is still on.
     */
    private Camera camera;
    /**
     * The four files MY_PREFS_NAME to MY_PREFS_NAME4 each hold an int "id" and a string "name".
     * bindControls() reads them as the package for gallery, camera, calculator and clock, in that
     * order.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final String MY_PREFS_NAME2 = "MyPrefsFile2";
    public static final String MY_PREFS_NAME3 = "MyPrefsFile3";
    public static final String MY_PREFS_NAME4 = "MyPrefsFile4";
    /**
     * Preference file whose "bool" key, default true, chooses which detector child gets the touch
     * listener in onCreate.
     */
    public static final String ONOFF = "onoff";
    /**
     * Preference file with "vi", whether a detector touch vibrates (default true), and "va", the
     * vibration length in milliseconds (default 75).
     */
    public static final String VIB = "VIB";
    /**
     * Last SCREEN_BRIGHTNESS_MODE read by getBrightMode. It keeps its old value when the read is
     * skipped or fails.
     */
    private int brightnessmode;
    /**
     * Its maximum is the music stream's maximum volume, so a progress value is used as a volume
     * index with no scaling.
     */
    private SeekBar volumeSeekbar ;
    private int progressValue;
    private ContentResolver contentresolver;
    /**
     * Clamped brightness, 20 to 255 once the user drags. onProgressChanged sets it and
     * onStopTrackingTouch writes it to the system setting.
     */
    private int brightness;
    private BluetoothAdapter mBluetoothAdapter;
    private long usedMemory;
    /**
     * All three wheels take degrees from 0 to 360, not percentages; each caller converts before
     * setProgress.
     */
    private ProgressWheel batteryWheel,memoryWheel,storageWheel;
    /**
     * This value survives repeated bindControls() calls, so the torch icon chosen there follows
     * the last tap.
     */
    private boolean clickOn = true;

    /**
     * Each ...Missing flag is recomputed on every bindControls() call from the "id" in its
     * matching preference file.
     */
    private Boolean galleryMissing = false;
    private Boolean cameraMissing = false;
    private Boolean calculatorMissing = false;
    private Boolean clockMissing = false;
    private String galleryPackage,cameraPackage,calculatorPackage,clockPackage;
    private ImageButton soundButton;
    private ImageButton autoBrightnessButton;
    private ImageButton dndButton;
    private ImageButton rotateButton;
    private ImageButton rateButton;
    private ImageButton wifiButton;
    private ImageButton bluetoothButton;
    private ImageButton clockButton;
    private ImageButton calculatorButton;
    private ImageButton cameraButton;
    private ImageButton torchButton;
    private DragViewGroup mDragView;
    private boolean mShouldVibrate = true;
    private View mFakeDragView;
    private boolean mSwipeDetectorEnabled = true;
    private boolean mForceForeground = false;
    /**
     * Turns on torch mode. Callers learn the outcome only from camera, which is non-null on
     * success.
     */
    public void turnOnFlashLight()
    {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                // Camera.open takes the first back-facing camera and holds it in camera until
                // turnOffFlashLight releases it. Torch mode is applied with the preview running.
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();

            }
        }
        catch (Exception e) {
            // Failures such as the camera being busy are printed, and a camera opened is released,
            // so camera stays null, as it does without a flash.
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }}
    // Turning Off flash
    public void turnOffFlashLight() {
        try {
        // Expects camera to be set by a prior turnOnFlashLight; if it is null, the
        // NullPointerException is caught and only printed.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            // Steps run in reverse order to turnOnFlashLight. Clearing camera lets the torch
            // button and onDestroy see the torch as off.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Boolean manualBrightness = false;

    /**
     * Returns the used share of the data partition as wheel degrees, not as a size: used bytes
     * times 360, divided by total bytes. The division is done on longs, so the fraction is dropped
     * before the double is returned. With 64 GB total and 16 GB free, 48 GB is used, giving
     * 360*48/64 = 270.0.
     */
    public static double getAvailableInternalMemorySize() {
        // The same directory is read into two StatFs objects, one for available blocks and one for
        // the block count; both use the partition's block size.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        File rootDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(rootDir.getPath());
        long blockSize1 = statFs.getBlockSize();
        long totalMemory = statFs.getBlockCount() * blockSize1;
        long totalFreeMemory = (availableBlocks * blockSize);
        long usedP = totalMemory - totalFreeMemory;
        // The 360L makes the arithmetic long. Multiplying before dividing keeps whole degrees
        // instead of truncating the ratio to 0.
        double memoryP = 360L*usedP/totalMemory;
        return memoryP;
    }

    /**
     * bindControls() registers this for the sticky ACTION_BATTERY_CHANGED broadcast, so the wheel
     * gets the current level right after registering, without waiting for a change.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A missing level extra reads as 0, which empties the wheel.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Treats EXTRA_LEVEL as a percent and converts it to wheel degrees; 50 becomes 180.
            // Each delivery moves the wheel, so it follows the battery.
            batteryWheel.setProgress(level * 360 / 100);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Both flags are read only here, so a change to them takes effect only when the service is
        // created again.
        mForceForeground = GeneralResolver.isForceForegroundEnabled(ControlService.this);
        mSwipeDetectorEnabled = LaunchResolver.isSwipeDetectorEnabled(ControlService.this);
        // The factory supplies the panel and the detector views together with their window layout
        // params. These are handed to ViewService before any attach call.
        ServiceViewFactory mServiceViewFactory = new ServiceViewFactory(ControlService.this);

        initServiceView(mServiceViewFactory.getServiceView(), mServiceViewFactory.getServiceViewLayoutParams());
        initSecondaryView(mServiceViewFactory.getDetectorView(), mServiceViewFactory.getDetectorViewLayoutParams());

        // initDrag runs before any touch can arrive, because every detector touch is passed to
        // dispatchTouchEvent on this view.
        mDragView = (DragViewGroup) getServiceView().findViewById(R.id.panel_drag_handler);
        mDragView.initDrag();
        // A panel span other than 0 adds a second handle view that also drives the drag.
        if (GeneralResolver.getPanelSpan(this) != 0) {
            View v = getServiceView().findViewById(R.id.additional_drag_handler);

            mDragView.attachAdditionalDragView(v);
        }



       // When the detector is disabled, onCreate attaches nothing and installs no touch listener.
       if(mSwipeDetectorEnabled) {
           attachSecondaryView();


           // The "bool" value picks the detector child: vvv when it is true or unset,
           // swipe_detector when it is false. Both listeners do the same work.
           SharedPreferences prefs1 = getSharedPreferences(ONOFF, MODE_PRIVATE);
           boolean showButton = prefs1.getBoolean("bool", true);
               if(showButton){
           getSecondaryView().findViewById(R.id.vvv).setOnTouchListener(new View.OnTouchListener() {

               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   // Only ACTION_DOWN gets extra work; move and up events go straight to the drag
                   // view.
                   switch (event.getAction()) {

                       case MotionEvent.ACTION_DOWN:
                           SharedPreferences vibrationPrefs = getSharedPreferences(VIB, MODE_PRIVATE);

                           Boolean vibrate = vibrationPrefs.getBoolean("vi", true);
                           if (vibrate == true) {
                               Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                               // Duration in milliseconds from "va", or 75 when unset.
                               int duration = vibrationPrefs.getInt("va", 75);
                               vibrator.vibrate(duration);
                           }
                           ViewService service = ControlService.getInstance();
                           // The panel is attached only when it is not already on screen, and
                           // bindControls() then refreshes every control before the drag starts.
                           if (service != null && !isAttachedToWindow())
                               service.attachView();
                           bindControls();
                           break;

                   }
                   // Every event of the gesture, down included, is forwarded once the panel is
                   // attached. Returning true keeps the rest of the gesture on this view.
                   mDragView.dispatchTouchEvent(event);
                   return true;
               }
           });
       }
               else {
                   // Same handling as the vvv listener, installed on the other detector child.
                   getSecondaryView().findViewById(R.id.swipe_detector).setOnTouchListener(new View.OnTouchListener() {

                       @Override
                       public boolean onTouch(View v, MotionEvent event) {
                           switch (event.getAction()) {

                               case MotionEvent.ACTION_DOWN:
                                   SharedPreferences vibrationPrefs = getSharedPreferences(VIB, MODE_PRIVATE);

                                   Boolean vibrate = vibrationPrefs.getBoolean("vi", true);
                                   if (vibrate == true) {
                                       Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                       int duration = vibrationPrefs.getInt("va", 75);
                                       vibrator.vibrate(duration);
                                   }
                                   ViewService service = ControlService.getInstance();
                                   if (service != null && !isAttachedToWindow())
                                       service.attachView();
                                   bindControls();
                                   break;

                           }
                           mDragView.dispatchTouchEvent(event);
                           return true;
                       }
                   });
               }
       }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A torch left on is turned off, and the battery receiver that bindControls() registered is
        // dropped.
        if (camera != null) {
            turnOffFlashLight();
        }
        if (batteryWheel != null) {
            unregisterReceiver(mBatInfoReceiver);
        }
        super.onDestroy();
    }

    /**
     * From Android 7 on, entering or leaving silent mode switches do-not-disturb, which needs the
     * user's do-not-disturb access; without it setRingerMode throws.
     */
    static boolean maySilence(Context context) {
        // Below N any ringer change is allowed, so true is returned without asking
        // NotificationManager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || ((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }


    /**
     * Shuts the panel through the drag view. The rate button calls this before opening the store
     * page.
     */
    public void close() {
      mDragView.close();
    }

    /**
     * Counterpart to close(); the drag view handles the opening.
     */
    public void open() {
      mDragView.open();
    }

    @Override
    public void attachView() {
        VisibilityEventNotifier.getInstance().notifyShow();
        super.attachView();
    }

    @Override
    public void detachView() {
        VisibilityEventNotifier.getInstance().notifyHide();
        super.detachView();
    }

    /**
     * Stores the context's resolver in contentresolver, then reads SCREEN_BRIGHTNESS_MODE into
     * brightnessmode. On M and later the read happens only when the app may write system settings;
     * otherwise brightnessmode keeps what it held, initially 0. Errors are logged under the tag
     * "tag" and leave the value unchanged.
     */
    protected void getBrightMode (Context context){
        contentresolver = context
                .getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                try {
                    brightnessmode = android.provider.Settings.System
                            .getInt(contentresolver,
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Exception e) {
                    Log.d("tag", e.toString());
                }
            }
        }
        else {
            try {
                brightnessmode = android.provider.Settings.System
                        .getInt(contentresolver,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
                Log.d("tag", e.toString());
            }}
    }
    /**
     * Each ACTION_DOWN on the detector calls this. Every call finds the views again, reloads state
     * and sets new listeners that replace the earlier ones, so icons and bars show system state as
     * of the latest touch.
     */
    public void bindControls() {

        wifiButton = (ImageButton) getServiceView().findViewById(R.id.wifi);
        bluetoothButton = (ImageButton) getServiceView().findViewById(R.id.bluetooth);
        soundButton = (ImageButton) getServiceView().findViewById(R.id.sound);
        dndButton = (ImageButton) getServiceView().findViewById(R.id.dd);
        rotateButton = (ImageButton) getServiceView().findViewById(R.id.lock);
        rateButton = (ImageButton) getServiceView().findViewById(R.id.rate);
        autoBrightnessButton = (ImageButton)getServiceView().findViewById(R.id.auto);
        torchButton = (ImageButton) getServiceView().findViewById(R.id.torch);
        clockButton = (ImageButton) getServiceView().findViewById(R.id.clock);
        calculatorButton = (ImageButton) getServiceView().findViewById(R.id.calculator);
        cameraButton = (ImageButton) getServiceView().findViewById(R.id.camera);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // An id of 1 means a package name is stored in this file. galleryMissing is true when none
        // is stored, and galleryPackage then keeps its previous value.
        int idName = prefs.getInt("id", 0); //0 is the default value.
        if (idName == 1){
             galleryPackage = prefs.getString("name", "No name defined");//"No name defined" is the default value.
            galleryMissing= false;
        }
        else {
            galleryMissing= true;
        }

        SharedPreferences prefs2 = getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE);
        int idName2 = prefs2.getInt("id", 0); //0 is the default value.
        if (idName2 == 1) {
            cameraPackage = prefs2.getString("name", "No name defined");//"No name defined" is the default value.
            cameraMissing = false;
        }
        else {
            cameraMissing = true;
        }

        SharedPreferences prefs3 = getSharedPreferences(MY_PREFS_NAME3, MODE_PRIVATE);
        int idName3 = prefs3.getInt("id", 0); //0 is the default value.
        if (idName3 == 1) {
            calculatorPackage = prefs3.getString("name", "No name defined");//"No name defined" is the default value.
            calculatorMissing = false;
        }
        else {
            calculatorMissing = true;
        }

        SharedPreferences prefs4 = getSharedPreferences(MY_PREFS_NAME4, MODE_PRIVATE);
        // Unlike the other three files the default here is 12. Any value other than 1 counts as
        // missing, so the result is the same when nothing is stored.
        int idName4 = prefs4.getInt("id", 12); //12 is the default value.
        if (idName4 == 1){
             clockPackage = prefs4.getString("name", "No name defined");//"No name defined" is the default value.
            clockMissing= false;
        }
        else {
            clockMissing= true;
        }

        // The icon follows clickOn rather than the camera, so it shows the state left by the last
        // tap.
        torchButton.setImageDrawable(getResources().getDrawable(clickOn ? R.drawable.icontorch : R.drawable.icontorch2));

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // clickOn mirrors the torch locally and is not read back from the camera. True
                    // means the next tap turns the torch on; it flips only once the torch is on.
                    if (clickOn) {

                        turnOnFlashLight();
                        if (camera == null) {
                            return;
                        }
                        clickOn = false;
                        torchButton.setImageDrawable(getResources().getDrawable(R.drawable.icontorch2));
                        allname.setText("Torch : on");
                        // A click callback runs on the UI thread, so Handler() binds to the main
                        // looper and the delayed clear may touch allname. If a second tap comes
                        // within 500 ms, the first tap's runnable clears the second tap's message
                        // early.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);

                    } else {
                        // The flag and icon flip before turnOffFlashLight. That method catches its
                        // own exceptions, so this branch ends with the torch shown as off.
                        clickOn = true;
                        torchButton.setImageDrawable(getResources().getDrawable(R.drawable.icontorch));
                        turnOffFlashLight();
                        allname.setText("Torch : off");
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    Log.e("Error", e + "");
                }
            }
        });
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clock, calculator and camera launch the packages stored in prefs 4, 3 and 2. A
                // file with no package stored, or a package that is not installed, yields no
                // intent, and the tap does nothing.
                Intent launchIntent = clockMissing ? null : getPackageManager().getLaunchIntentForPackage(clockPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
            }
        });
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent launchIntent = calculatorMissing ? null : getPackageManager().getLaunchIntentForPackage(calculatorPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent launchIntent = cameraMissing ? null : getPackageManager().getLaunchIntentForPackage(cameraPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
            }
        });

        final AudioManager audioManager = (AudioManager) getSystemService(ControlService.AUDIO_SERVICE);

        volumeSeekbar = (SeekBar) getServiceView().findViewById(R.id.soundbar2);
        // The maximum is set before the progress so the current volume lands on the right scale;
        // with a maximum of 15, volume 7 puts the thumb a little under halfway.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after setProgress, so filling in the current volume does not
        // write it back.
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Flags of 0 mean no system volume UI appears. Each step is applied at once,
                // unlike brightness, which waits for the finger to lift.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, 0);
            }
        });

        allname = (TextView) getServiceView().findViewById(R.id.ssss);
        brightbar = (SeekBar)getServiceView().findViewById(R.id.brightbar2);
        // A key press moves the bar by one of the 255 steps.
        brightbar.setMax(255);
        brightbar.setKeyProgressIncrement(1);

        contentresolver = getContentResolver();
        batteryWheel = (ProgressWheel) getServiceView().findViewById(R.id.progressBarTwo);
        memoryWheel = (ProgressWheel) getServiceView().findViewById(R.id.progressBarTwo2);
        storageWheel = (ProgressWheel) getServiceView().findViewById(R.id.progressBarTwo3);


        // Registered here rather than in onCreate, so batteryWheel is set before the first
        // delivery. onDestroy treats a non-null batteryWheel as the sign that this registration
        // happened.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        final ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        // Both figures become whole MiB (1048576 bytes) first, and used memory is total minus
        // available. With 4000 MiB total and 1000 MiB available, 3000 MiB is used and the wheel
        // gets 3000/4000*360 = 270 degrees.
        long totalMemory = memInfo.totalMem /1048576L;
        long percentAvail = memInfo.availMem / 1048576L;

        usedMemory = totalMemory - percentAvail;
        float f1 = totalMemory;
        float f = (float) usedMemory;
        float f34 = f/f1*360;
        float f45 = f/f1*100;
        int startiMem = (int) f45;
        int minConv = (int) f34;
        memoryWheel.setProgress(minConv);
        // The value is already in degrees; intValue drops any fraction before the wheel takes it.
        Double internalMemory = getAvailableInternalMemorySize();
        int stuff = internalMemory.intValue();

        storageWheel.setProgress(stuff);
        try {
            // If the setting can't be read, brightness keeps its earlier value, 0 on the first
            // call, and the bar shows that.
            brightness = Settings.System.getInt(contentresolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }


        // The listener is attached afterwards, so this initial progress is neither clamped nor
        // written back.
        brightbar.setProgress(brightness);

        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // The setting is written only when the finger lifts, not on every progress step,
                // with the last clamped value from onProgressChanged. On M and later it needs the
                // write grant, as the auto-brightness button does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(ControlService.this)) {
                    Settings.System.putInt(contentresolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                }
                // The value becomes a 0 to 1 fraction in the panel window's layout params; for
                // example 128 gives about 0.50 and 255 gives 1.0.
                WindowManager.LayoutParams layoutParams = getServiceViewLayoutParams();
                layoutParams.screenBrightness = brightness / (float) 255;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Values from 0 to 20 are raised to 20, so a drag to 5 stores 20 while the bar
                // itself still shows 5.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                float perc = (brightness / (float) 255) * 100;

            }
        });

        /**
         * WiFi Control
         * */
        final WifiManager wifi2 = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The icon shows the Wi-Fi state at the time the panel opened. The click handler asks
        // again before toggling, so it acts on the real state rather than on the icon.
        if (wifi2.isWifiEnabled()) {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));
        } else {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        }
        wifiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (wifi2.isWifiEnabled()) {

                    // The icon changes before setWifiEnabled, so it shows the requested state
                    // straight away.
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                    wifi2.setWifiEnabled(false);
                   allname.setText("Wifi : off");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        } },500);
                } else {
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));

                    wifi2.setWifiEnabled(true);
                    allname.setText("Wifi : on");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });

        /**
         * Bluetooth Control
         * */
        try {
            // If the Bluetooth classes are missing at run time, NoClassDefFoundError is absorbed
            // by the catch below and the button gets no listener.
            final BluetoothManager systemService = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // With no adapter, the icon keeps its layout default and taps do nothing.
            if (mBluetoothAdapter != null) {

                if (!mBluetoothAdapter.isEnabled()) {

                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue));
                } else {

                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue2));
                }
            }

            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mBluetoothAdapter != null) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue2));

                            // enable() and disable() only start the change, so the icon and text
                            // show the target state before it is reached.
                            mBluetoothAdapter.enable();
                           allname.setText("Bluetooth : on");
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        } else {

                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue));
                            mBluetoothAdapter.disable();
                            allname.setText("Bluetooth : off");
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);
                        }
                    }
                }
            });
        } catch (NoClassDefFoundError ex) {
        }

        /**
         * Sound Control
         * */
        final AudioManager am2 = (AudioManager) getSystemService(ControlService.AUDIO_SERVICE);
        // Vibrate and silent share one icon. A tap moves normal to vibrate, and vibrate or silent
        // back to normal; leaving silent needs maySilence(), and the do-not-disturb icon follows.
        if (am2.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
        } else if (am2.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
        }
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only leaving silent is blocked without access; going from normal to vibrate
                // needs no check.
                if (am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT && !maySilence(ControlService.this)) {
                    return;
                }
                if (am2.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));

                    am2.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    allname.setText("Sound Mode : Vibrate");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                } else if (am2.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || am2.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {

                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));

                    am2.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Leaving vibrate or silent also resets the do-not-disturb icon, because that
                    // button treats any mode except silent as off.
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
                    allname.setText("Sound Mode : Normal");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });

        final AudioManager am = (AudioManager) getSystemService(ControlService.AUDIO_SERVICE);

        // Normal and vibrate both show do-not-disturb as off; only silent shows it as on.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));
        }
        dndButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Do-not-disturb maps to silent ringer mode. Leaving it always returns to normal,
                // not to a previous vibrate. The sound icon is updated too, so both buttons stay
                // in step. Without maySilence() a tap does nothing.
                if (!maySilence(ControlService.this)) {
                    return;
                }
                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));

                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
                    allname.setText("Don't Distrub : on");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);

                } else if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {

                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));

                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
                    allname.setText("Don't Disturb : off");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);

                }
            }

        });

        // ACCELEROMETER_ROTATION 0 means rotation lock and 1 means auto-rotate. A missing setting
        // reads as 0, which is locked.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {

            rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));
        } else {
            rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and later, nothing happens unless the app may write system settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(ControlService.this)) {
                    return;
                }
                // The setting is read again on each tap, so the toggle works from the real value.
                // A 1 becomes 0 with a "Portrait" message, and any other value becomes 1.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));
                    allname.setText("Portrait");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotateButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
                    allname.setText("Auto-rotate");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allname.setText("");
                        }
                    }, 500);
                }
            }
        });

        getBrightMode(this);
        // manualBrightness is true for manual mode. brightnessmode starts at 0, the manual constant,
        // so if the mode could not be read the button shows manual.
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            manualBrightness = false;
            autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconao));
        }
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            manualBrightness = true;
            autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconaof));
        }
        // Each tap reads the mode again first, so it toggles from the current system value, not
        // from the icon.
        autoBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(ControlService.this)) {
                        getBrightMode(ControlService.this);
                        // Both ifs test brightnessmode, which the write does not change. After the
                        // first branch switches to manual, the second does not switch back, so
                        // only one branch runs per tap.
                        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            manualBrightness = true;
                            autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconaof));
                            android.provider.Settings.System.putInt(
                                    contentresolver,
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            allname.setText("Auto-brightness : off");
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);

                        }

                        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                            manualBrightness = false;
                            autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconao));
                            android.provider.Settings.System.putInt(
                                    contentresolver,
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            allname.setText("Auto-brightness : on");
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    allname.setText("");
                                }
                            }, 500);

                        }
                    }
                } else {
                    // Below M the same toggle runs with no write check. Here the status text is
                    // set before the mode is written, with the same result.
                    getBrightMode(ControlService.this);
                    if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        manualBrightness = true;
                        autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconaof));
                        allname.setText("Auto-brightness : off");
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);
                        android.provider.Settings.System.putInt(
                                contentresolver,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        manualBrightness = false;
                        autoBrightnessButton.setImageDrawable(getResources().getDrawable(R.drawable.iconao));
                        android.provider.Settings.System.putInt(
                                contentresolver,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        allname.setText("Auto-brightness : on");
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allname.setText("");
                            }
                        }, 500);
                    }
                }

            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed before the store page is opened over it.
                close();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvanex.controlcenter"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service,
                // which has no task of its own.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);

            }
        });
    }
}
