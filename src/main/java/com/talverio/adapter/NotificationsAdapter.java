/*
 * Shows notifications as title and message rows and opens a screen chosen from the title when a
 * row is tapped: titles mentioning an order open the order history, and the exact title "News
 * Update" opens the news feed. Rows matching neither do nothing on tap.
 */
package com.talverio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.UserOrdersHistory;
import com.talverio.helpers.NewsfeedCall;
import com.talverio.model.NotificationsModel;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    public static final String TAG = "DataViewHolder";
    Context context;
    ArrayList<NotificationsModel> notificationsModelList;


    public NotificationsAdapter(Context context, ArrayList<NotificationsModel> notificationsModelList) {
        this.context = context;
        this.notificationsModelList = notificationsModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.modelnotification, parent, false);
        Log.d(TAG, "onCreateViewHolder: ");
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Kept out of the recycled pool, so each holder is bound only to its own notification.
        holder.setIsRecyclable(false);
        NotificationsModel notificationsModel = notificationsModelList.get(position);
        holder.title_news.setText(notificationsModel.getTitle());
        holder.notif_message.setText(notificationsModel.getMessage());
        // The lambda captures this position's model, so the tap tests the title of the row that
        // was touched.
        holder.itemView.setOnClickListener(v -> {

            // A case-insensitive substring test, so "Order Shipped" and "your order" both match;
            // "News Update" contains no "order", so at most one branch fires.
            if (notificationsModel.getTitle().toLowerCase().contains("order")) {
                Intent intent = new Intent(context, UserOrdersHistory.class);
                // NEW_TASK lets the start succeed from a context that is not an Activity, and
                // REORDER_TO_FRONT brings a running order history forward instead of stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
            if(notificationsModel.getTitle().equals("News Update")){
                Intent intent = new Intent(context, NewsfeedCall.class);
                context.startActivity(intent);
            }


        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (notificationsModelList == null) ? 0 : notificationsModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_news, notif_message;

        public ViewHolder(View itemView) {
            super(itemView);
            title_news = itemView.findViewById(R.id.title_news);
            notif_message = itemView.findViewById(R.id.notif_message);
        }
    }
}
