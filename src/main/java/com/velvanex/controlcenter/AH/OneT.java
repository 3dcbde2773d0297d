/*
 * A settings screen with four controls. The first checkbox shows and toggles whether
 * ControlService is running. The second checkbox and a seek bar store vibration on/off and a
 * length in the "VIB" preferences. The settings label loads an interstitial ad and opens OneSet,
 * and an optional switch shows a download dialog. Each control's initial state is set before its
 * listener is attached, so restoring state writes nothing and starts no service. Turning the
 * service box on or off while Ellon runs also stops Ellon, clears ThrreT's box through its static
 * uncheck(), and starts ControlService.
 */
package com.velvanex.controlcenter.AH;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvanex.controlcenter.OneSet;
import com.velvanex.controlcenter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class OneT extends Fragment {
    /**
     * Preferences file shared by the listeners below: key "va" holds the seek bar progress as an
     * int, and key "vi" holds whether vibration is on.
     */
    public static final String MY_PREFS_NAME = "VIB";
    /**
     * Null until the settings label is first tapped; each tap replaces it with a new ad object.
     */
    InterstitialAd mInterstitialAd;
    private TextView settings;
    private SeekBar seekBar;
    private SwitchCompat switchCompat;

    /**
     * Static so uncheck() can reach them without an instance. They point at the views from the most
     * recent onCreateView and stay null until it has run once, and again once those views are
     * destroyed.
     */
    private static CheckBox checkBox, checkBox2;

    /**
     * Reached only from onAdLoaded, so the ad exists by then; the isLoaded check still keeps
     * show() from running on an ad that is not ready.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Must not run before onCreateView has assigned checkBox, nor after its view is destroyed. If
     * the box was checked, its change listener fires with false, so this takes the same start/stop
     * path as a user tap.
     */
    public static void uncheck() {
        checkBox.setChecked(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_one, container, false);

        checkBox = v.findViewById(R.id.checkBox);
        settings = v.findViewById(R.id.setting);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // OneSet is started straight after loadAd without waiting, so the ad appears over
                // it only if the load completes and onAdLoaded calls showInterstitial.
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                startActivity(new Intent(getActivity(), OneSet.class));
            }
        });
        // Done before the listener below is attached, so this setChecked starts or stops nothing.
        if (isMyServiceRunning(ControlService.class)) {
            checkBox.setChecked(true);

        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // From API 23 the app needs the user's permission to write system settings before
                // it touches the service; below that the else branch runs the same logic without
                // the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getActivity())) {
                        // Whenever Ellon is running, a change of this box stops Ellon and starts
                        // ControlService, whatever isChecked is.
                        if (isMyServiceRunning(Ellon.class)) {
                            ThrreT.uncheck();
                            getActivity().stopService(new Intent(getActivity(), Ellon.class));
                            Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                            getActivity().startService(serviceIntent);
                        } else if (isChecked) {
                            Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                            getActivity().startService(serviceIntent);
                        } else {
                            Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                            getActivity().stopService(serviceIntent);
                        }

                    } else {
                        // Without permission the box keeps its new state while the service is left
                        // unchanged, and the user is sent to the system screen for this package.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    // Same three cases as above: Ellon running, box checked, or box unchecked.
                    if (isMyServiceRunning(Ellon.class)) {
                        ThrreT.uncheck();
                        getActivity().stopService(new Intent(getActivity(), Ellon.class));
                        Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                        getActivity().startService(serviceIntent);
                    } else if (isChecked) {
                        Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                        getActivity().startService(serviceIntent);
                    } else {
                        Intent serviceIntent = new Intent(getActivity(), ControlService.class);
                        getActivity().stopService(serviceIntent);
                    }
                }


            }
        });

        checkBox2 = v.findViewById(R.id.checkBox2);
        seekBar = v.findViewById(R.id.dsds);

        // Missing keys default to progress 0 and vibration on.
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, getActivity().MODE_PRIVATE);
        int vibrationLength = prefs.getInt("va", 0);
        // Set before the seek bar listener is attached, so restoring the value does not write it
        // back.
        seekBar.setProgress(vibrationLength);
        boolean vibrate = prefs.getBoolean("vi", true);
        // The seek bar is enabled only while vibration is on, here and in checkBox2's listener, so
        // the length can't be changed while vibration is off.
        if (vibrate) {
            checkBox2.setChecked(true);
            seekBar.setEnabled(true);
        } else {
            checkBox2.setChecked(false);
            seekBar.setEnabled(false);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step is written with commit(), which saves synchronously on the UI
                // thread. A drag from 0 to 50 can therefore cause many writes, and the last one
                // holds the final value.
                SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("va", progress);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference and the seek bar's enabled state change together, matching the
                // rule used when the screen is restored.
                SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (isChecked) {

                    editor.putBoolean("vi", true);
                    seekBar.setEnabled(true);
                } else {
                    editor.putBoolean("vi", false);
                    seekBar.setEnabled(false);
                }
                editor.commit();
            }
        });

        // findViewById returns null when the inflated layout has no view with this id, so the
        // switch is optional.
        switchCompat = v.findViewById(R.id.sqitchmain);
        if (switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The switch acts as a button: it is turned back off at once, and the dialog
                    // is the only result of touching it.
                    switchCompat.setChecked(false);

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Download it for FREE from Play Store")
                            .setMessage("iOS 10 Assistive Touch\n\n\nFeatures : -\n\n" +
                                    "* You can add your favorite apps so that you can switch between the application easily.\n" +
                                    "* It has various toggles ranging from altering your screen brightness to switching on the flashlight.\n" +
                                    "* You can control sound profile of the device easily.\n")
                            .setNegativeButton(R.string.NN, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.GET2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // ACTION_VIEW with a web URI lets the system pick an app that
                                    // can open the store listing.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.assistive"));
                                    startActivity(browserIntent);
                                }
                            }).create().show();

                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Lets go of this view's boxes, and so of its activity; a newer OneT's boxes are kept.
        if (checkBox == getView().findViewById(R.id.checkBox)) checkBox = null;
        if (checkBox2 == getView().findViewById(R.id.checkBox2)) checkBox2 = null;
        super.onDestroyView();
    }

    /**
     * Matches by fully qualified class name against the services the ActivityManager reports and
     * returns false when none match or the list is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
