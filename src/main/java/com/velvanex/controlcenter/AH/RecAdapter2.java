/*
 * Binds a list of listItem objects to rows inflated from list2, filling each row with the title,
 * date and total text. The icon background colour is set from a numeric code. The list passed to
 * the constructor is kept by reference, so clearAdapter also empties the caller's list.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.util.List;

/**
 * Read-only list of listItem rows, where getColour() picks the icon background colour.
 */
public class RecAdapter2 extends RecyclerView.Adapter<RecAdapter2.MyViewHolder> {

    private List<listItem> events;
    private Context mContext;

    public RecAdapter2(Context context, List<listItem> listItemsList) {
        this.events = listItemsList;
        this.mContext=context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The date is shown in the view with id appnoty.
         */
        public TextView title, description, date;
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.appname);
            date = view.findViewById(R.id.appnoty);
            imageView = view.findViewById(R.id.appicon);
            description=view.findViewById(R.id.appdesc);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        listItem event = events.get(position);
        holder.title.setText(event.getTitle());
        holder.date.setText(event.getDate());
        String colour=event.getColour();
        // getColour() must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException for anything else, including null.
        int colourIndex=Integer.parseInt(colour);
        // Codes 1 to 5 each select a fixed colour resource. For example, "3" gives
        // colorPrimaryDark, while "0", "7" or "-1" fall through to DarkBlue.
        if (colourIndex==1){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        }else if (colourIndex==2){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.dot_dark_screen4));
        }
        else if (colourIndex==3){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }
        else if (colourIndex==4){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.dot_light_screen1));
        }
        else if (colourIndex==5){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.inactive));
        }
        else {
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.DarkBlue));
        }
        holder.description.setText(event.getTotal());
    }

    /**
     * Empties the shared list and redraws every row; an empty list gives getItemCount 0.
     */
    public void clearAdapter() {
        events.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
