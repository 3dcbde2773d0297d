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

    private List<Contact> notifications;
    private DataTransferInterface dataTransferInterface;
    private Context mContext;
    private NotificationHandler notificationHandler;


    /**
     * The list is kept by reference, not copied, so clearAdapter() also empties the caller's list.
     */
    public RecAdapter(Context context, List<Contact> listItemsList, DataTransferInterface datatransferinterface) {
        this.notifications = listItemsList;
        this.mContext = context;
        this.dataTransferInterface = datatransferinterface;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, text;
        private ImageView imageView;
        private ImageButton deleteButton;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.appname);
            text = view.findViewById(R.id.appnoty);
            imageView = view.findViewById(R.id.appicon);
            deleteButton = view.findViewById(R.id.apcan);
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
        final Contact notification = notifications.get(position);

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
            icon = mContext.getPackageManager().getApplicationIcon(notification.getName());
            ai = pm.getApplicationInfo(notification.getName(), 0);

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.imageView.setImageDrawable(icon);
        applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the database row is deleted here; the notifications list is left unchanged.
                // setValues(true) tells the host that the data changed.
                notificationHandler.deleteContact(notification.getID());
                dataTransferInterface.setValues(true);
            }
        });
        holder.title.setText(applicationName);
        holder.text.setText(notification.getTotal());

    }

    public void clearAdapter() {
        notifications.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
