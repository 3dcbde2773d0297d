/*
 * Lists ListItems rows, each with its icon and name, and saves a tapped row as a new app in
 * AppHandler. onBindViewHolder copies the row's package name into the holder. The holder's onClick
 * inserts the displayed name with that package, then finishes and restarts the hosting activity
 * from its own intent so the screen is rebuilt. The Context passed in must be an Activity, because
 * onClick casts it to one.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvanex.controlcenter.R;

import java.util.List;

public class AppAdapter2 extends RecyclerView.Adapter<AppAdapter2.ListRowViewHolder> {


    private Context mContext;
    private List<ListItems> listItemsList;
    private ListItems listItems;
    /**
     * Not reassigned in this class, so only the row at position 0 is marked selected.
     */
    private int focusedItem = 0;
    private String packname;
    private AppHandler db;


    public AppAdapter2(Context context, List<ListItems> listItemsArrayList) {

        this.listItemsList = listItemsArrayList;
        this.mContext = context;
    }

    @Override
    public ListRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, null);
        AppAdapter2.ListRowViewHolder mh = new AppAdapter2.ListRowViewHolder(view, mContext);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ListRowViewHolder listRowViewHolder, int i) {
        ListItems listItems2 = listItemsList.get(i);

        // Mark the item as selected if it is the focused one
        listRowViewHolder.itemView.setSelected(focusedItem == i);
        listRowViewHolder.getLayoutPosition();
        listRowViewHolder.thumbnail.setImageDrawable(listItems2.getProfilePic());
        // Kept on the holder because onClick reads it for whichever row the view currently shows.
        listRowViewHolder.packname = listItems2.getPackname();
        listRowViewHolder.title.setText(listItems2.getName());
        listRowViewHolder.title.setTextColor(Color.BLACK);


    }


    /**
     * Clears the list that was passed to the constructor, so the caller's list empties as well.
     */
    public void clearAdapter() {
        listItemsList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != listItemsList ? listItemsList.size() : 0);
    }


    public class ListRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        protected ImageView thumbnail;
        protected TextView title;

        protected LayoutInflater inflater;
        protected String packname;
        protected ImageView ulock;
        protected RelativeLayout recLayout;

        public ListRowViewHolder(View view, Context context) {
            super(view);


            inflater = LayoutInflater.from(mContext);
            this.thumbnail = view.findViewById(R.id.applogo);
            this.title = view.findViewById(R.id.name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            db = new AppHandler(mContext);
            // Ten rows matches the ten slots ApA shows; at that count a toast is shown and nothing
            // is saved.
            if (db.getContactsCount() == 10) {
                Toast.makeText(mContext, "Only 10 Apps can be added", Toast.LENGTH_LONG).show();

            } else {

                // The name saved is the text currently on screen, paired with the package bound to
                // this row.
                listItems = new ListItems(title.getText().toString(), null, packname);
                db.addContact(listItems);
                // Restart the current activity without animation so the new app shows up
                Intent intent = ((android.app.Activity) mContext).getIntent();
                ((android.app.Activity) mContext).overridePendingTransition(0, 0);
                // The activity is finished and then started again from its own intent, with
                // transitions set to none on both sides, so it is recreated without a visible
                // animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                ((android.app.Activity) mContext).finish();

                ((android.app.Activity) mContext).overridePendingTransition(0, 0);
                mContext.startActivity(intent);

            }


        }
    }

}
