/*
 * Shows the apps that can handle an intent as a list, one row per resolved activity with its label
 * and icon, and launches the tapped app for a result. The caller supplies the resolved activities
 * and the intent to launch. onCreateViewHolder inflates a row and onBindViewHolder fills it and
 * attaches a click handler. The context must be an Activity, because clicks cast it to start the
 * launch.
 */
package com.belbeto.mathanupipayment.ff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeto.mathanupipayment.R;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
    private Context mContext;
    /**
     * One intent shared by every row; each click retargets it before launching.
     */
    private Intent mIntent;
    private List<ResolveInfo> mList;

    public AppsAdapter(Context context, List<ResolveInfo> list, Intent intent) {
        this.mContext = context;
        this.mList = list;
        this.mIntent = intent;
    }

    /**
     * Looks up the icon and label views once per inflated row, so rebinding a recycled row skips
     * the view lookups.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.appIcon);
            this.name = view.findViewById(R.id.appName);
        }

        void bind(String label, Drawable drawable) {
            this.name.setText(label);
            this.icon.setImageDrawable(drawable);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent applies the row layout's params, while false leaves adding the row to
        // RecyclerView.
        return new AppViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_app, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        // Captured for the listener, so a recycled row launches the app it currently shows, since
        // each bind replaces the listener.
        final ResolveInfo info = this.mList.get(position);
        appViewHolder.bind(String.valueOf(info.loadLabel(this.mContext.getPackageManager())), info.loadIcon(this.mContext.getPackageManager()));
        appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Target the chosen app with the shared intent and wait for its result
                // This changes the shared intent itself, not a copy, so the package stays set
                // until the next click replaces it.
                mIntent.setPackage(info.activityInfo.packageName);
                ((Activity) mContext).startActivityForResult(mIntent, 4400);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }
}
