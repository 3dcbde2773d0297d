/*
 * Shows the favourite apps stored through AppHandler as icons in ten fixed slots, each with a
 * button that deletes its entry, and lists the launcher apps that are not yet stored in a
 * three-column grid. onCreate reads the stored entries first, because their ids drive the slots
 * and buttons and their names filter the grid. A delete click removes the row and restarts this
 * activity with its own intent and no animation, so the slots and the grid are rebuilt from the
 * database. The grid shows listItemsList through AppAdapter2, and the list is filled only after
 * the adapter is attached.
 */
package com.velvanex.controlcenter.AH;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velvanex.controlcenter.R;

import java.util.ArrayList;
import java.util.List;

public class Activity extends AppCompatActivity {
    /**
     * app1 to app5 show stored entries 0 to 4, and app12 to app52 show entries 5 to 9.
     */
    private ImageView app1, app2,app3,app4,app5,app12, app22,app32,app42,app52;
    /**
     * Each button belongs to the image slot with the same suffix. This code only ever makes a
     * button visible, and a click deletes the stored entry at that slot's index.
     */
    private ImageButton c1, c2,c3,c4,c5,c12, c22,c32,c42,c52;
    /**
     * Per-app match flag for the grid filter below. It must be false whenever a new launcher app
     * is checked.
     */
    private Boolean alreadyStored=false;
    private RecyclerView recyclerView,recyclerView1;
    private AppAdapter2 adapter,adapter2;
    /**
     * Backs the grid adapter and gets only launcher apps whose label matches no stored name.
     */
    List<ListItems> listItemsList=new ArrayList<>();
    List<ListItems> listItemsList1=new ArrayList<>();
    /**
     * Kept as a field, so a failed lookup in the loop leaves the previous app's info in place.
     */
    private ApplicationInfo applicationInfo;
    /**
     * Like applicationInfo, a failed icon lookup leaves the previous app's icon here, and that
     * icon is then paired with the current app.
     */
    private Drawable drawable;
    private ListItems listItems,listItems1;
    private Toolbar toolbar;
    /**
     * Source of the stored favourites. It must exist before the count and reads below.
     */
    private AppHandler db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_);

        // Created before any read, since the slot setup, the listeners and the grid filter all
        // depend on it.
        db = new AppHandler(this);


        toolbar=findViewById(R.id.toolapp);
        toolbar.setTitle("Select fav Apps");

        // The ten image slots, in the order that the index mapping below assumes.
        app1=findViewById(R.id.app1);
        app2=findViewById(R.id.app2);
        app3=findViewById(R.id.app3);
        app4=findViewById(R.id.app4);
        app5=findViewById(R.id.app5);

        app12=findViewById(R.id.app12);
        app22=findViewById(R.id.app22);
        app32=findViewById(R.id.app32);
        app42=findViewById(R.id.app42);
        app52=findViewById(R.id.app52);

        // Delete buttons matching the image slots one to one.
        c1=findViewById(R.id.checkBox1);
        c2=findViewById(R.id.checkBox2);
        c3=findViewById(R.id.checkBox3);
        c4=findViewById(R.id.checkBox4);
        c5=findViewById(R.id.checkBox5);

        c12=findViewById(R.id.checkBox12);
        c22=findViewById(R.id.checkBox22);
        c32=findViewById(R.id.checkBox32);
        c42=findViewById(R.id.checkBox42);
        c52=findViewById(R.id.checkBox52);

        // ids and names keep the order returned by getAllContacts, so slot N on screen always maps
        // to index N-1. storedCount ends equal to the number of stored entries, and later code uses
        // it as the length of names.
        int count=db.getContactsCount();
        List<ListItems> contacts = db.getAllContacts();
        // Both arrays are sized from the count that db reports.
        final int[] ids=new int[count];
        final String[] names=new String[count];
        int storedCount=0;
        for(ListItems lt:contacts){
            ids[storedCount]=lt.getID();
            names[storedCount]=lt.getName();
            storedCount++;
        }

        // Counts down from count to 1, and each value of i fills exactly one slot, so slots 1 to
        // count all end up filled whatever the order. For example, count 3 fills app3, then app2,
        // then app1. With count 0 the body never runs, and values above 10 match no branch.
        for(int i=count;i!=0;i--) {
            if(i==1)
            {
                c1.setVisibility(View.VISIBLE);
                // The entry is fetched again by id because the names array holds labels, not the
                // package name needed for the icon.
                ListItems listItems = db.getContact(ids[0]);
                Drawable dd = null;
                // If the package is no longer installed, dd stays null, the slot's image is
                // cleared, and its delete button still shows.
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app1.setImageDrawable(dd);

            }
            if(i==2) {
                c2.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[1]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app2.setImageDrawable(dd);
            }
            if(i==3){
                c3.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[2]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app3.setImageDrawable(dd);
            }

            if(i==4) {
                c4.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[3]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app4.setImageDrawable(dd);
            }
            if(i==5){
                c5.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[4]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app5.setImageDrawable(dd);
                }
            // From the sixth entry on, the second set of slots, suffixed 2, is used.
            if(i==6)
            {
                c12.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[5]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app12.setImageDrawable(dd);
            }
            if(i==7) {
                c22.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[6]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app22.setImageDrawable(dd);
            }
            if(i==8){
                c32.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[7]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app32.setImageDrawable(dd);
            }

            if(i==9) {
                c42.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[8]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app42.setImageDrawable(dd);
            }
            if(i==10){
                c52.setVisibility(View.VISIBLE);
                ListItems listItems = db.getContact(ids[9]);
                Drawable dd = null;
                try {
                    dd = getPackageManager().getApplicationIcon(listItems.getPackname());
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app52.setImageDrawable(dd);
            }

        }

        // The listener reads ids[0] when clicked. That index belongs to this button for the whole
        // life of the activity.
        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db.deleteContact(ids[0]);
                Intent intent = getIntent();
                // Zero transitions around finish, plus the no-animation flag on the relaunch
                // intent, make the restart look like an in-place refresh.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The current instance finishes before the same intent starts a new one, and the
                // new onCreate re-reads the shrunken table.
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        // Same delete-and-restart as the first button, for entry index 1.
        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyStored=true;
                if(db.getContactsCount()>2)
                {

                }
                db.deleteContact(ids[1]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        // The buttons from here on repeat the same pattern, each for the index matching its slot.
        c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[2]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[3]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[4]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });
        c12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[5]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });
        c22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[6]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        c32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[7]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        c42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[8]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });
        c52.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteContact(ids[9]);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

            }
        });

        final PackageManager pm = getPackageManager();
        recyclerView=findViewById(R.id.rview);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // Three columns. The grid is the only layout manager attached to the view.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        // The list is still empty here and is filled by the loop below.
        adapter=new AppAdapter2(this,listItemsList);
        recyclerView.setAdapter(adapter);
        // MAIN with LAUNCHER matches every activity that appears in the launcher. An app with
        // several such activities yields several results, so it can be listed more than once.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);


        List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, pm.GET_META_DATA);
        PackageManager pm2=getPackageManager();
        for(ResolveInfo ri:availableActivities){
            try {
                // Both lookups use the package of the resolved activity's application, giving an
                // app-level label and icon rather than an activity-level one.
                applicationInfo = pm2.getApplicationInfo(ri.activityInfo.applicationInfo.packageName,
                        0);
                drawable=getPackageManager().getApplicationIcon(ri.activityInfo.applicationInfo.packageName);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // applicationInfo is null only until the first successful lookup. Before that, the
            // label falls back to an empty string. getApplicationLabel returns a CharSequence,
            // which may be styled text, so it is turned into a String here.
            final String title = (applicationInfo != null) ? pm2.getApplicationLabel(applicationInfo).toString() : "";
            // With nothing stored, every launcher app goes into the grid list unfiltered.
            if (storedCount == 0) {
                listItems = new ListItems(title, drawable, ri.activityInfo.applicationInfo.packageName);
                listItemsList.add(listItems);
            } else
            {
                // Matching is by label, not by package, so any app whose label equals a stored
                // name is left out. For example, with stored names ["Camera"], a launcher app
                // titled "Camera" is skipped even if it belongs to another package.
                for(int p=0;p<storedCount;p++)
                {
                    if(names[p].equals(title))
                    {
                        // alreadyStored is the flag for the current app. It must be false when
                        // this check starts. The field starts false, and the
                        // else branch below resets it after each match.
                        alreadyStored=true;
                    }
                }
                // An unmatched app is added with the icon and package from this iteration.
                if (!alreadyStored) {

                    listItems = new ListItems(title, drawable,ri.activityInfo.applicationInfo.packageName);
                    listItemsList.add(listItems);
                } else {
                    alreadyStored = false;
                }
            }

            }

        }

    }
