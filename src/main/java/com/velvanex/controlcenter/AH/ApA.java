/*
 * Shows the apps saved in AppHandler as up to ten icon slots and launches the one that is tapped.
 * onCreate reads the row count and all row ids into contactIds, then starts AsyncCaller.
 * AsyncCaller loads each saved app's icon off the main thread into the iconBitmap fields, then
 * back on the main thread puts the loaded ones into the slots and hides the loading label.
 * pendingLoads and contactIds must both be set before the task runs, because doInBackground reads
 * them. Each slot's click handler looks its row up again by id and starts that package's launcher
 * intent.
 */
package com.velvanex.controlcenter.AH;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to ten saved apps in the fixed icon slots i1 to i10, loads their icons off the main
 * thread, and launches an app when its slot is tapped. Slot n reads the row id at
 * contactIds[n - 1], and a tap on it does nothing while fewer than n apps are saved.
 */
public class ApA extends AppCompatActivity {

    /**
     * Opened in onCreate; both the icon task and the slot click handlers read rows through it.
     */
    private AppHandler db;
    /**
     * Row last fetched by a slot click; the icon task keeps its own field of the same name, so the
     * two never share a value.
     */
    private ListItems listItems;
    /**
     * Slots i1 to i10; slot n shows and launches the row whose id is contactIds[n - 1].
     */
    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;
    private ImageView appIcon4;
    private ImageView appIcon5;
    private ImageView appIcon6;
    private ImageView appIcon7;
    private ImageView appIcon8;
    private ImageView appIcon9;
    private ImageView appIcon10;
    private LinearLayout relativeLayout;
    private ImageButton edit;
    /**
     * Filled by doInBackground and read by onPostExecute; a slot whose icon failed to load keeps
     * null here and is left as the layout drew it.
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
    /**
     * Row ids in the order getAllContacts returns them, sized by getContactsCount; its length is
     * the saved-app count that each click handler checks against.
     */
    private int[] contactIds;
    /**
     * Counter the icon task runs down to zero; it starts at the saved-app count, so it is spent
     * after one run of the task.
     */
    private int pendingLoads;
    /**
     * View pw, shown only while the icons load.
     */
    private TextView loadingLabel;

    /**
     * Draws an app icon into a bitmap of its own size. Icons are not always BitmapDrawables (an
     * adaptive icon is not), so no cast is made.
     */
    static Bitmap toBitmap(Drawable icon) {
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no intrinsic
        // size, and createBitmap rejects sizes under 1, so such an icon is drawn into a 1 by 1
        // bitmap instead of throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap, so the drawable is scaled to fill all of it.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }


    /**
     * Loads icons in the background so the PackageManager lookups and drawing stay off the main
     * thread; it writes fields of the activity, and onPostExecute reads them only after
     * doInBackground has returned.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {

        /**
         * Holds only the first slot's drawable; the other branches use locals.
         */
        private Drawable icon;
        // The task's own row, so a slot tapped while icons load does not read the wrong one.
        private ListItems listItems;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the label is up before any lookup
            // starts.
            loadingLabel.setVisibility(View.VISIBLE);
        }


        @Override


        protected Void doInBackground(Void... voids) {

            // Load the icon of each saved app, counting down from the last one
            while (pendingLoads > 0) {
                // A pendingLoads value of n reads contactIds[n - 1] into iconBitmap n, so with 3
                // saved apps the loop fills slots 3, 2, then 1. A count above 10 matches no branch
                // for its top values, so rows past the tenth are only counted down.
                if (pendingLoads == 1) {
                    listItems = db.getContact(contactIds[0]);
                    icon = null;
                    try {
                        // getApplicationIcon throws NameNotFoundException when the package is not
                        // installed; the catch then leaves that slot's bitmap null.
                        icon = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap1 = toBitmap(icon);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 2) {
                    listItems = db.getContact(contactIds[1]);
                    try {
                        Drawable icon2 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap2 = toBitmap(icon2);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 3) {
                    listItems = db.getContact(contactIds[2]);
                    try {
                        Drawable icon3 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap3 = toBitmap(icon3);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 4) {
                    listItems = db.getContact(contactIds[3]);
                    try {
                        Drawable icon4 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap4 = toBitmap(icon4);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 5) {
                    listItems = db.getContact(contactIds[4]);
                    try {
                        Drawable icon5 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap5 = toBitmap(icon5);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 6) {
                    listItems = db.getContact(contactIds[5]);
                    try {
                        Drawable icon6 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap6 = toBitmap(icon6);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 7) {
                    listItems = db.getContact(contactIds[6]);
                    try {
                        Drawable icon7 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap7 = toBitmap(icon7);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 8) {
                    listItems = db.getContact(contactIds[7]);
                    try {
                        Drawable icon8 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap8 = toBitmap(icon8);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 9) {
                    listItems = db.getContact(contactIds[8]);
                    try {
                        Drawable icon9 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap9 = toBitmap(icon9);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (pendingLoads == 10) {
                    listItems = db.getContact(contactIds[9]);
                    try {
                        Drawable icon10 = getPackageManager().getApplicationIcon(listItems.getPackname());
                        iconBitmap10 = toBitmap(icon10);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Decremented on every pass, whether a branch matched or not, so the loop always
                // ends.
                pendingLoads--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread once all loads are done.
            loadingLabel.setVisibility(View.GONE);
            // Only a loaded icon replaces a slot's image and gets the round background; the other
            // slots stay as the layout set them.
            if(iconBitmap1!=null) {
                appIcon1.setImageBitmap(iconBitmap1);
                appIcon1.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap2!=null) {
                appIcon2.setImageBitmap(iconBitmap2);
                appIcon2.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap3!=null) {
                appIcon3.setImageBitmap(iconBitmap3);

                appIcon3.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap4!=null) {
                appIcon4.setImageBitmap(iconBitmap4);
                appIcon4.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap5!=null) {
                appIcon5.setImageBitmap(iconBitmap5);
                appIcon5.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap6!=null) {
                appIcon6.setImageBitmap(iconBitmap6);
                appIcon6.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap7!=null) {
                appIcon7.setImageBitmap(iconBitmap7);
                appIcon7.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap8!=null) {
                appIcon8.setImageBitmap(iconBitmap8);
                appIcon8.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap9!=null) {
                appIcon9.setImageBitmap(iconBitmap9);

                appIcon9.setBackground((getResources().getDrawable(R.drawable.round)));
            }
            if(iconBitmap10!=null) {
                appIcon10.setImageBitmap(iconBitmap10);

                appIcon10.setBackground((getResources().getDrawable(R.drawable.round)));
            }

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ap);

        db = new AppHandler(this);
        appIcon1 = (ImageView) findViewById(R.id.i1);
        appIcon2 = (ImageView) findViewById(R.id.i2);
        appIcon3 = (ImageView) findViewById(R.id.i3);
        appIcon4 = (ImageView) findViewById(R.id.i4);
        appIcon5 = (ImageView) findViewById(R.id.i5);
        appIcon6 = (ImageView) findViewById(R.id.i6);
        appIcon7 = (ImageView) findViewById(R.id.i7);
        appIcon8 = (ImageView) findViewById(R.id.i8);
        appIcon9 = (ImageView) findViewById(R.id.i9);
        appIcon10 = (ImageView) findViewById(R.id.i10);

        loadingLabel = (TextView) findViewById(R.id.pw);
        // Count and ids are read before the task starts; doInBackground counts pendingLoads down
        // from this value.
        pendingLoads = db.getContactsCount();
        // With no saved apps the array is empty, and every slot's click returns at its length
        // check.
        contactIds = new int[pendingLoads];

        int index = 0;

        List<ListItems> contactList = new ArrayList<ListItems>();

        // The empty list made above is replaced by the query result.
        contactList = db.getAllContacts();
        // Fills contactIds in query order, so the first row returned becomes slot 1.
        for (ListItems cn : contactList) {
            contactIds[index] = cn.getID();
            index++;
        }

        edit = (ImageButton) findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity here is a class of this package, since android.app.Activity is not
                // imported.
                startActivity(new Intent(ApA.this, Activity.class));
            }
        });

        // Started after contactIds and pendingLoads are set; the slot listeners below are attached
        // while it may still be running.
        new AsyncCaller().execute();

        appIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot n needs at least n saved ids; with 0 apps, 0 <= 0 returns before
                // contactIds[0] is read.
                if (contactIds.length <= 0) return;
                // The row is fetched fresh by id on each tap rather than taken from the icon task.
                listItems = db.getContact(contactIds[0]);

                // getLaunchIntentForPackage returns the package's main launcher intent, or null
                // when it is no longer installed or has none; the tap then does nothing.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With one saved app, 1 <= 1 returns, so slot 2 does nothing.
                if (contactIds.length <= 1) return;
                listItems = db.getContact(contactIds[1]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 2) return;
                listItems = db.getContact(contactIds[2]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 3) return;
                listItems = db.getContact(contactIds[3]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 4) return;
                listItems = db.getContact(contactIds[4]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 5) return;
                listItems = db.getContact(contactIds[5]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 6) return;
                listItems = db.getContact(contactIds[6]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 7) return;
                listItems = db.getContact(contactIds[7]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactIds.length <= 8) return;
                listItems = db.getContact(contactIds[8]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });
        appIcon10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 10 is the last one, so a row past the tenth has no slot and cannot be
                // launched from this screen.
                if (contactIds.length <= 9) return;
                listItems = db.getContact(contactIds[9]);

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listItems.getPackname());
                if (LaunchIntent == null) return;
                startActivity(LaunchIntent);
            }
        });


    }




    }
