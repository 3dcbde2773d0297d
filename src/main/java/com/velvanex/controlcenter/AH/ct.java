/*
 * Builds a quick-settings panel as a fragment: onCreateView inflates the layout, reads the current
 * system state to pick each button's icon, and binds a click listener that flips that state and
 * swaps the icon. Torch taps go through turnOnFlashLight and turnOffFlashLight, which share the
 * camera field with onDestroy, while clickOn records which of the two runs next. The gallery,
 * camera, calculator and clock buttons launch package names read from four preference files when
 * the view is created. The brightness bar, rotation toggle and ringer buttons write system
 * settings, and the sound and silent buttons update each other's icons because both follow one
 * ringer mode.
 */
package com.velvanex.controlcenter.AH;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velvanex.controlcenter.R;

public class ct extends Fragment{

    /**
     * Names of the four preference files read in onCreateView, for the gallery, camera, calculator
     * and clock buttons in that order.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final String MY_PREFS_NAME2 = "MyPrefsFile2";
    public static final String MY_PREFS_NAME3 = "MyPrefsFile3";
    public static final String MY_PREFS_NAME4 = "MyPrefsFile4";

    /**
     * True while the torch is off, so the next tap turns it on. It flips only once the torch has
     * come on, and before the call that turns it off.
     */
    private boolean clickOn = true;
    /**
     * Default adapter, or null on hardware without Bluetooth; the Bluetooth listener checks for
     * null on every tap.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private ImageButton calculatorButton;
    private ImageButton cameraButton;
    private ImageButton clockButton;
    private ImageButton torchButton;
    private Button appsButton;
    private Button galleryButton;
    private ImageButton wifiButton;
    private ImageButton bluetoothButton;
    private ImageButton soundButton;
    private ImageButton dndButton;
    private ImageButton rotationButton;
    private ImageButton rateButton;
    /**
     * Brightness chosen on the bar, from 20 to 255 once the bar has moved; before that it holds
     * the value read from the system setting, or 0 if that read failed on first creation.
     */
    private int brightness;
    private Window window;

    /**
     * Package names to launch, set only when the matching preference file holds id 1; otherwise
     * the name stays null and the matching Missing flag is set instead.
     */
    private String cameraPackage;
    private String calculatorPackage;
    private String galleryPackage;
    private String clockPackage;

    /**
     * Open camera while the torch is on, null otherwise; turnOnFlashLight leaves it non-null only
     * when every step succeeded, which the torch listener relies on.
     */
    Camera camera = null;

    /**
     * True when no package is stored for that button, so a tap shows a toast instead of trying to
     * launch anything.
     */
    private Boolean galleryMissing = false;
    private Boolean cameraMissing = false;
    private Boolean calculatorMissing = false;
    private Boolean clockMissing = false;

    private SeekBar brightbar;
    private ContentResolver cResolver;

    /**
     * Camera.open takes exclusive use of the camera, so a busy camera or a missing permission ends
     * in the catch and the toast, with any camera opened released. Nothing happens on devices that
     * report no flash. Either way camera stays null.
     */
    public void turnOnFlashLight() {
        try {
            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // setParameters applies torch mode to the opened camera before startPreview; a
                // throw at any of these steps lands in the catch below.
                camera=Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Toast.makeText(getActivity(), "Torch can't be turned on.Please check the camera permission for control center in settings", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Releasing the camera lets other apps open it, and clearing the field makes the next turn-on
     * open a fresh instance. If the torch was never opened, camera is null and the resulting
     * exception is caught and printed.
     */
    public void turnOffFlashLight() {
        try {
            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // With no flash feature nothing is stopped or released here, which matches
                // turnOnFlashLight never opening a camera on such devices.
                camera.stopPreview();
                camera.release();
                camera=null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A torch left on is turned off, so the camera is free for other apps.
        if (camera != null) {
            turnOffFlashLight();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_ct, container,
                false);

        wifiButton = (ImageButton) rootView.findViewById(R.id.wifi);
        bluetoothButton = (ImageButton) rootView.findViewById(R.id.bluetooth);
        soundButton = (ImageButton) rootView.findViewById(R.id.sound);
        dndButton = (ImageButton) rootView.findViewById(R.id.dd);
        rotationButton = (ImageButton) rootView.findViewById(R.id.lock);
        rateButton = (ImageButton) rootView.findViewById(R.id.rate);
        galleryButton = (Button) rootView.findViewById(R.id.galery);
        appsButton = (Button) rootView.findViewById(R.id.apps);
        torchButton = (ImageButton) rootView.findViewById(R.id.torch);
        clockButton = (ImageButton) rootView.findViewById(R.id.clock);
        calculatorButton = (ImageButton) rootView.findViewById(R.id.calculator);
        cameraButton = (ImageButton) rootView.findViewById(R.id.camera);

        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ApA inside this app; no result is expected back.
                startActivity(new Intent(getActivity(),ApA.class));
            }
        });

        brightbar = (SeekBar) rootView.findViewById(R.id.brightbar);
        cResolver = getActivity().getContentResolver();
        window = getActivity().getWindow();
        // A maximum of 255 matches the range of the SCREEN_BRIGHTNESS setting, so a progress value
        // can be written to the setting unchanged.
        brightbar.setMax(255);

        // Package names of the launchable apps are stored as "name" when "id" is 1
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        int id = prefs.getInt("id", 0);
        // Any id other than 1, including the default 0 when nothing was stored, marks the gallery
        // as missing.
        if (id==1) {
            // The default name is used only if id is 1 but no name was stored;
            // getLaunchIntentForPackage then finds no such package and returns null, so a tap does
            // nothing.
            galleryPackage = prefs.getString("name", "No name defined");
            galleryMissing=false;
        } else {
            galleryMissing=true;
        }


        SharedPreferences prefs2 = getActivity().getSharedPreferences(MY_PREFS_NAME2, Context.MODE_PRIVATE);
        int id2 = prefs2.getInt("id", 0);
        if (id2==1) {
            cameraPackage = prefs2.getString("name", "No name defined");
            cameraMissing=false;
        } else {
            cameraMissing=true;
        }


        SharedPreferences prefs3 = getActivity().getSharedPreferences(MY_PREFS_NAME3, Context.MODE_PRIVATE);
        int id3 = prefs3.getInt("id", 0);
        if (id3==1) {
            calculatorPackage = prefs3.getString("name", "No name defined");
            calculatorMissing=false;
        } else {
            calculatorMissing=true;
        }



        SharedPreferences prefs4 = getActivity().getSharedPreferences(MY_PREFS_NAME4, Context.MODE_PRIVATE);
        // This file's default id is 12 rather than 0; like every value except 1 it leaves the
        // clock marked missing.
        int id4 = prefs4.getInt("id", 12);
        if (id4==1) {
            clockPackage = prefs4.getString("name", "No name defined");
            clockMissing=false;
        } else {
            clockMissing=true;
        }


        // Starts with the off icon because clickOn starts true; the real torch state is not read
        // from the camera.
        torchButton.setImageDrawable(getResources().getDrawable(
                R.drawable.icontorch));
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (clickOn) {
                        // turnOnFlashLight catches its own failures, so a null camera afterwards
                        // is the only sign that it failed; returning keeps clickOn true and the
                        // off icon, so the next tap tries again.
                        turnOnFlashLight();
                        if (camera == null) {
                            return;
                        }
                        clickOn = false;
                        torchButton.setImageDrawable(getResources().getDrawable(
                                R.drawable.icontorch2));
                    } else {
                        clickOn = true;
                        torchButton.setImageDrawable(getResources().getDrawable(
                                R.drawable.icontorch));
                        turnOffFlashLight();
                    }
                } catch (Exception e) {
                    // Catches anything thrown by the drawable lookups and logs it under the tag
                    // Error.
                    Log.e("Error", "" + e);
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!galleryMissing) {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and the tap is then ignored without a message.
                    Intent newActivity = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(galleryPackage);
                    if (newActivity != null) {
                        startActivity(newActivity);
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Can't open Gallery", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Same launch pattern as the gallery button, using the clock's package and flag.
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!clockMissing) {
                    Intent newActivity = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(clockPackage);
                    if (newActivity != null) {
                        startActivity(newActivity);
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Can't open Clock", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same launch pattern as the gallery button, using the calculator's package and flag.
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!calculatorMissing) {
                    Intent newActivity = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(calculatorPackage);
                    if (newActivity != null) {
                        startActivity(newActivity);
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Can't open Calculator", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Same launch pattern as the gallery button, using the camera's package and flag.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!cameraMissing) {
                    Intent newActivity = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(cameraPackage);
                    if (newActivity != null) {
                        startActivity(newActivity);
                    }
                    }
                else{
                        Toast.makeText(getActivity(), "Can't open Camera", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Arrow keys move the bar by one unit, one step of the 0 to 255 brightness range.
        brightbar.setKeyProgressIncrement(1);
        try {
            // Seeds the bar with the current system value; if the setting is not found, brightness
            // keeps its earlier value, which is 0 the first time the view is created.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        // This runs before the listener is attached, so no callback fires and brightness keeps the
        // value just read, even one below 20.
        brightbar.setProgress(brightness);
        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The setting is written once, on release, not on every progress tick. This needs
                // the WRITE_SETTINGS grant requested below on API 23 and up. The window's own
                // brightness is set too, so the change shows at once here. Example: 128 gives
                // 128/255 ≈ 0.502. Without the grant only the window's brightness changes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity())) {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                }
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = brightness / (float)255;
                window.setAttributes(layoutpars);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to do
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                // Progress 0 to 20 all map to 20, so the bar never writes a fully dark screen:
                // progress 5 gives 20 and progress 150 gives 150.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                float perc = (brightness / (float)255) * 100;

            }
        });

        // The icon shows the Wi-Fi state only as of view creation; icon2 marks Wi-Fi on.
        final WifiManager wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));
        } else {
            wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        }
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The state is read again on each tap, so a change made outside this panel is
                // honoured; the icon is swapped before the request, and the request's result is
                // not checked.
                if (wifiManager.isWifiEnabled()) {
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon2));
                    wifiManager.setWifiEnabled(true);
                }
            }
        });



        // A NoClassDefFoundError thrown here is swallowed, and if it comes before
        // setOnClickListener the Bluetooth button gets no listener.
        try{
            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            // getDefaultAdapter returns null on hardware without Bluetooth; the icon then keeps
            // its layout default and taps do nothing.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter!=null){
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
                            // enable and disable only start an asynchronous state change; the icon
                            // is switched at once without waiting for the adapter to finish.
                            mBluetoothAdapter.enable();
                        } else {
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.iconblue));
                            mBluetoothAdapter.disable();
                        }
                    }
                }
            });
        }
        catch(NoClassDefFoundError e){

        }


        // Normal shows iconsound2, while vibrate and silent both show iconsound. A tap goes from
        // normal to vibrate, and from vibrate or silent to normal; leaving silent needs
        // ControlService.maySilence(), and the silent button's icon follows.
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
        }
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && !ControlService.maySilence(getActivity())) {
                    return;
                }
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else if (audioManager.getRingerMode()== AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode()== AudioManager.RINGER_MODE_SILENT) {
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Leaving vibrate or silent also resets the silent button to its off icon,
                    // because icondd stands for both normal and vibrate.
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
                }
            }
        });

        // Silent mode: normal or vibrate switches to silent, and silent switches to normal. The
        // sound button's icon is updated too, because both buttons reflect the same ringer mode.
        // Without ControlService.maySilence() a tap does nothing.
        final AudioManager dndAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if ((dndAudioManager.getRingerMode()== AudioManager.RINGER_MODE_NORMAL) || (dndAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
        } else if (dndAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));
        }
        dndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ControlService.maySilence(getActivity())) {
                    return;
                }
                if ((dndAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) || (dndAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd2));
                    dndAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound));
                } else if (dndAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    dndButton.setImageDrawable(getResources().getDrawable(R.drawable.icondd));
                    dndAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    soundButton.setImageDrawable(getResources().getDrawable(R.drawable.iconsound2));
                }
            }
        });


        // From API 23 a per-app grant is needed to write system settings; without it this opens
        // the system screen for that grant on every view creation, with NEW_TASK set. The
        // brightness and rotation listeners check the grant again when they run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        // The default of 0 makes a missing setting show auto-rotate as off.
        int value = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
        if (value==0){
            rotationButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));
        }
        else {
            rotationButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
        }
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The value is read again at tap time so that outside changes are honoured. Only 1
                // turns auto-rotate off, and any other value turns it on. Without the write grant a
                // tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
                    return;
                }
                int value = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
                if (value == 1){
                    Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
                    rotationButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate));
                }
                else {
                    Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,1);
                    rotationButton.setImageDrawable(getResources().getDrawable(R.drawable.iconrotate2));
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows a toast only; nothing else is opened.
                Toast.makeText(getActivity(), "Rate Us !!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        // Returned with every listener bound; the listeners capture the fields and managers set up
        // above.
        return rootView;

    }
}
