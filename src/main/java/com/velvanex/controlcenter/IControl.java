package com.velvanex.controlcenter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.velvanex.controlcenter.AH.Contact;
import com.velvanex.controlcenter.AH.ControlService;
import com.velvanex.controlcenter.AH.Ellon;
import com.velvanex.controlcenter.AH.Events;
import com.velvanex.controlcenter.AH.Myservice2;
import com.velvanex.controlcenter.AH.NotificationHandler;

import java.util.List;

/**
 * Main screen: it toggles the control service, shows promotional links, records which installed
 * apps carry certain labels, and copies notification broadcasts into the NotificationHandler store.
 */
public  class IControl extends AppCompatActivity implements SwitchCompat.OnCheckedChangeListener {

    public static final int OVERLAY_PERMISSION_REQUEST =101;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final String MY_PREFS_NAME2 = "MyPrefsFile2";
    public static final String MY_PREFS_NAME3 = "MyPrefsFile3";
    public static final String MY_PREFS_NAME4 = "MyPrefsFile4";

    private NotificationHandler notificationHandler;
    private SwitchCompat switchCompat;
    private SwitchCompat switchCompat2;
    private Toolbar toolbar;
    private Button button;
    private ApplicationInfo applicationInfo;
    private Button eventsButton;
    private Boolean storagePermissionGranted = false;
    private static final int READ_STORAGE_PERMISSION_REQUEST = 1;

    /**
     * Returns 1 when READ_EXTERNAL_STORAGE is already granted and 0 when a request was just made;
     * the answer arrives later in onRequestPermissionsResult, where it sets
     * storagePermissionGranted.
     */
    public int getPermissionToReadStorage() {

        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // No explanation is shown; the request below is made either way.
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

            }

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                   READ_STORAGE_PERMISSION_REQUEST);
        }else
        {return 1;}
        return 0;
    }

    /**
     * On API 23 and above, opens the system overlay settings for this package when drawing over
     * other apps is not yet allowed. The user's return comes back through onActivityResult with
     * OVERLAY_PERMISSION_REQUEST. Below API 23 this does nothing.
     */
    public void checkDrawOverlayPermission() {

        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(IControl.this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);

            }
        }

    } // end fun


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == OVERLAY_PERMISSION_REQUEST) {



            // The overlay settings screen gives no meaningful result code, so the permission is
            // read again here and Ellon starts only if it is now granted. Before API 23 overlays
            // need no runtime grant, so the else branch starts Ellon without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(IControl.this)) {
                    Intent i=new Intent(IControl.this, Ellon.class);
                   startService(i);
                }
            }
            else
            {Intent i=new Intent(IControl.this, Ellon.class);
                startService(i);}
           }
    } // end method

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode==12&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {

        }

        if (requestCode == READ_STORAGE_PERMISSION_REQUEST) {
            // The length check covers the empty grantResults array delivered when the request is
            // interrupted, and that case counts as denied.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            } else {
                storagePermissionGranted = false;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so this screen opens without an enter animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Finds launcher apps whose label is exactly "Gallery", "Camera", "Calculator" or "Clock".
        // Each package name is stored with id 1 in its own preference file, MY_PREFS_NAME to
        // MY_PREFS_NAME4, before setContentView builds the ct fragment that reads them. The match
        // is case-sensitive and follows the device language. If several apps share a label, the
        // last one listed wins.
        List<ResolveInfo> apps;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        apps= pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo ri : apps) {
                SharedPreferences.Editor editor;
                String label;

                try {
                    applicationInfo = pm.getApplicationInfo(ri.activityInfo.applicationInfo.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The label is empty only while no ApplicationInfo has been found, and an empty
                // label matches none of the names below. A label may be styled text.
                label= (applicationInfo != null) ? pm.getApplicationLabel(applicationInfo).toString() : "";
                Log.v("l:  ",label);

                if (label.equals("Gallery")) {
                    editor= getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("name", ri.activityInfo.packageName);
                    editor.putInt("id", 1);
                    // commit() writes synchronously, so the stored package can be read as soon as
                    // this returns.
                    editor.commit();

                }
                if (label.equals("Camera")) {
                    editor = getSharedPreferences(MY_PREFS_NAME2, MODE_PRIVATE).edit();
                    editor.putString("name", ri.activityInfo.packageName);
                    editor.putInt("id", 1);
                    editor.commit();

                }
                if (label.equals("Calculator")) {
                    editor = getSharedPreferences(MY_PREFS_NAME3, MODE_PRIVATE).edit();
                    editor.putString("name", ri.activityInfo.packageName);
                    editor.putInt("id", 1);
                    editor.commit();


                }
                if (label.equals("Clock")) {
                    editor= getSharedPreferences(MY_PREFS_NAME4, MODE_PRIVATE).edit();
                    editor.putString("name", ri.activityInfo.packageName);
                    editor.putInt("id", 1);
                    editor.commit();


                }

        }
        setContentView(R.layout.activity_icontrol);
eventsButton=findViewById(R.id.em);
        button=findViewById(R.id.upgrade);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.controlcenterpro"));
                startActivity(browserIntent);
            }
        });
        // Notification events arrive as local broadcasts with action "Msg". See onNotice for the
        // extras it reads.
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("Msg"));
        switchCompat = findViewById(R.id.sqitchmain);
        switchCompat2 = findViewById(R.id.sqitchmain2);
        if (switchCompat2 != null) {
            switchCompat2.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking at once means this switch never stays on. It only serves to open
                    // the dialog below.
                    switchCompat2.setChecked(false);


                    AlertDialog.Builder dialog = new AlertDialog.Builder(IControl.this);
                    dialog.setTitle("Download it for FREE in Play Store");

                    dialog.setMessage("iOS 10 Assistive Touch\n" +
                            "Features\n" +
                            "1.You can add your favorite apps so that you can switch between the application easily.\n" +
                            "2.It has various toggles ranging from altering your screen brightness to switching on the flashlight.\n" +
                            "3.You can control sound profile of the device easily\n");
                    dialog.setNegativeButton(R.string.NN, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {

                            arg0.dismiss();

                        } });

                    dialog.setPositiveButton(R.string.GET2, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {

                           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.assistive"));
                            startActivity(browserIntent);
                        } });


                    dialog.create().show();
                }
            });

                }
        // The initial state is set before the listener is attached, so restoring it does not start
        // or stop any service.
        if (isMyServiceRunning(ControlService.class)) {
            // service is currently running
switchCompat.setChecked(true);
        }
        else
        {
            // service is not currently running

            switchCompat.setChecked(false);
        }
        if (switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(IControl.this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDrawOverlayPermission();
        }
        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(IControl.this,Events.class);


                startActivity(intent);
            }
        });
        getPermissionToReadStorage();

        toolbar = findViewById(R.id.tooledge);
        toolbar.setTitle("IOS 10 Control Center");








    }
    /**
     * Keeps at most one stored entry per package. It reads the extras "package", "title", "text"
     * and "status". "package" and "status" must be present, since both are dereferenced.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            notificationHandler=new NotificationHandler(IControl.this);
            String packageName= intent.getStringExtra("package");
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            String status = intent.getStringExtra("status");
            // Becomes true once any stored row already has this package as its name.
            Boolean stored=false;
            Log.d(packageName,text);
            // For now we add only one instance of any package in our database for simplicity.

            for(Contact notification:notificationHandler.getAllContacts()){
                if(packageName.equals(notification.getName()))
                {
                    stored=true;

                }
            }
            if(status.equals("add")&&!stored) {
                // This block will get invoked only when we get a new notification to add.

                if(!packageName.equals("com.android.providers.downloads")&&!packageName.equals("com.android.vending"))
                {
                // Notifications from com.android.providers.downloads and com.android.vending never
                // reach this point, so they are never stored.
                notificationHandler.addContact(new Contact(packageName, title, text));
                Log.d(packageName, title+"    "+text);
                }
            }
            else{
                // This block will get invoked only when we get a new notification to remove, or when we have a notification for which
                // we have added an entry before. A new notification for a package already added is treated as cancellation of previous one.

                for(Contact notification:notificationHandler.getAllContacts()){
                    if(packageName.equals(notification.getName()))
                    {
                        // Every row with this package is deleted, so earlier duplicates are
                        // cleared as well.
                        notificationHandler.deleteContact(notification.getID());
                    }
                }
            }


        }
    };

    @Override
    protected void onDestroy() {
        // onCreate registers onNotice again on each opening, so each closing unregisters it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        super.onDestroy();
    }

    /**
     * Compares the fully qualified class name against every running service and returns true on
     * the first match. From API 26 the system lists only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // From API 23, changing system settings needs a separate grant. Without it, the settings
        // screen opens and no service is started or stopped, even though the switch has already
        // moved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                if (isChecked) {
                 Intent serviceIntent = new Intent(this, ControlService.class);
                    startService(serviceIntent);

                }
                else
                {
                    if(isMyServiceRunning(Myservice2.class)) {
                        Intent serviceIntent = new Intent(this, ControlService.class);
                        stopService(serviceIntent);
                    }
                    // ControlService is stopped whether or not it is running; stopService just
                    // returns false when nothing is running.
                    Intent serviceIntent2 = new Intent(this, ControlService.class);
                    stopService(serviceIntent2);
                }

            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

        }
        else
        {
            if (isChecked) {
                Intent serviceIntent = new Intent(this, ControlService.class);
                startService(serviceIntent);
            }
            else
            {


                if(isMyServiceRunning(Myservice2.class)) {
                    Intent serviceIntent = new Intent(this, ControlService.class);
                    stopService(serviceIntent);
                }
                Intent serviceIntent2 = new Intent(this, ControlService.class);
                stopService(serviceIntent2);
            }
        }

    }

    /**
     * super is not called, so Back never closes the screen by itself. Only the Exit button
     * finishes it, and dismissing the dialog leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("LIKED IT!!")
                .setMessage("Please support developement by rating 5 stars in play store ")
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();
                    }


                })
                .setPositiveButton(R.string.GET, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.controlcenter"));
                        startActivity(browserIntent);



                    }
                }).create();

        dialog.show();



    }


}
