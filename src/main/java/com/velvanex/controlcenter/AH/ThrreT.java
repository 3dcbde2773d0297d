/*
 * A settings page with one check box that starts and stops the Ellon overlay service. The box is
 * set from whether Ellon is running when the view is made. Its listener handles the overlay grant
 * first, then the case where ControlService is running, and only then starts or stops Ellon. The
 * box sits in a static field so OneT's page can switch this one off, as this page does to OneT's.
 */
package com.velvanex.controlcenter.AH;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvanex.controlcenter.IControl;
import com.velvanex.controlcenter.R;

/**
 * Fragment holding the Ellon toggle, OneT's counterpart: only one of Ellon and ControlService runs
 * at a time.
 */
public class ThrreT extends Fragment {

    /**
     * Static so uncheck() can reach it without an instance. It points at the view from the most
     * recent onCreateView, and is null again once that view is destroyed.
     */
    private static CheckBox checkBox;

    /**
     * Unchecks the box; if it was checked, its change listener stops Ellon as a user tap would.
     */
    public static void uncheck() {
        checkBox.setChecked(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_thrre_t, container, false);
        // Each new view replaces the static box, so uncheck acts on the latest page.
        checkBox = v.findViewById(R.id.checkBox3);
        // Synced to the real service state before the listener is attached, so this restore does
        // not start or stop anything itself.
        checkBox.setChecked(isMyServiceRunning(Ellon.class));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ellon draws over other apps, so without that grant the overlay settings open
                // instead, as IControl asks for them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    // The request code comes back to the activity, not this fragment, because the
                    // activity starts the settings screen.
                    getActivity().startActivityForResult(intent, IControl.OVERLAY_PERMISSION_REQUEST);
                } else if (isMyServiceRunning(ControlService.class)) {
                    // A running ControlService is stopped and Ellon started, whichever way the box
                    // moved.
                    OneT.uncheck();
                    // ControlService is stopped before Ellon is started, so the two are never
                    // asked to run at once.
                    getActivity().stopService(new Intent(getActivity(), ControlService.class));
                    getActivity().startService(new Intent(getActivity(), Ellon.class));
                } else if (isChecked) {
                    getActivity().startService(new Intent(getActivity(), Ellon.class));
                } else {
                    getActivity().stopService(new Intent(getActivity(), Ellon.class));
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Lets go of this view's box, and so of its activity; a newer ThrreT's box is kept.
        if (checkBox == getView().findViewById(R.id.checkBox3)) checkBox = null;
        super.onDestroyView();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        // Compares full class names, so only this exact service class counts as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
