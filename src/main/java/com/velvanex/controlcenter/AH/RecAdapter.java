package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.util.List;

/**
 * Lists stored Contact rows by package name, showing each app's icon and label with a delete
 * button.
 */
public class RecAdapter extends RecyclerView.Adapter<RecAdapter.MyViewHolder> {

    private List<Contact> moviesList;
    private DataTransferInterface dataTransferInterface;
    private Context mContext;
    private NotificationHandler notificationHandler;


    /**
     * The list is kept by reference, not copied, so clearAdapter() also empties the caller's list.
     */
    public RecAdapter(Context context, List<Contact> listItemsList, DataTransferInterface datatransferinterface) {
        this.moviesList = listItemsList;
        this.mContext = context;
        this.dataTransferInterface = datatransferinterface;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, genre, year;
        private ImageView imageView;
        private ImageButton imageView2;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.appname);
            year = (TextView) view.findViewById(R.id.appnoty);
            imageView = (ImageView) view.findViewById(R.id.appicon);
            imageView2 = (ImageButton) view.findViewById(R.id.apcan);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Contact movie = moviesList.get(position);

        // A new NotificationHandler is made on each bind. The delete button uses whichever
        // instance the field holds when it is clicked.
        notificationHandler = new NotificationHandler(mContext);

        Drawable icon = null;
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        String applicationName;
        // getName() is used as a package name. If that package is not installed,
        // NameNotFoundException leaves the icon empty and the label falls back to "(unknown)".
        try {
            icon = mContext.getPackageManager().getApplicationIcon(movie.getName());
            ai = pm.getApplicationInfo(movie.getName(), 0);

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.imageView.setImageDrawable(icon);
        applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
        holder.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the database row is deleted here and moviesList is left unchanged.
                // setValues(true) tells the host that the data changed.
                notificationHandler.deleteContact(movie.getID());
                dataTransferInterface.setValues(true);
            }
        });
        holder.title.setText(applicationName);
        holder.year.setText(movie.getTotal());

    }

    public void clearAdapter() {
        moviesList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
