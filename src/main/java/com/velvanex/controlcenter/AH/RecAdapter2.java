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
 * Read-only list of listItem rows, where getvv() picks the icon background colour.
 */
public class RecAdapter2 extends RecyclerView.Adapter<RecAdapter2.MyViewHolder> {

    private List<listItem> moviesList;
    private Context mContext;

    public RecAdapter2(Context context, List<listItem> listItemsList) {
        this.moviesList = listItemsList;
        this.mContext=context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, genre, year;
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.appname);
            year = (TextView) view.findViewById(R.id.appnoty);
            imageView = (ImageView) view.findViewById(R.id.appicon);
            genre=(TextView) view.findViewById(R.id.appdesc);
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
        listItem movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());
        holder.year.setText(movie.getAttendence());
        String k=movie.getvv();
        // getvv() must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException for anything else, including null.
        int shu=Integer.parseInt(k);
        // Codes 1 to 5 each map to their own colour. Any other number, such as 0 or 7, gets
        // DarkBlue.
        if (shu==1){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        }else if (shu==2){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.dot_dark_screen4));
        }
        else if (shu==3){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }
        else if (shu==4){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.dot_light_screen1));
        }
        else if (shu==5){
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.inactive));
        }
        else {
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.DarkBlue));
        }
        holder.genre.setText(movie.getTotal());
    }

    /**
     * Empties the list passed to the constructor, which is shared with the caller, then redraws
     * every row.
     */
    public void clearAdapter() {
        moviesList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
