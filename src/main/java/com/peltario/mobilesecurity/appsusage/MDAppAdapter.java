/*
 * Binds a list of AppData to rows inflated from md_app_item. updateData replaces the whole list
 * and redraws every row. Each bind formats usage time, launch count and the time of the last
 * event, and looks up the app's icon in the package manager at that moment.
 */
package com.peltario.mobilesecurity.appsusage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the apps-usage list: icon, name, time used, launches and last use. */
public class MDAppAdapter extends RecyclerView.Adapter<MDAppAdapter.ViewHolder> {
    private final Context mContext;
    private final List<AppData> mData = new ArrayList<>();

    public MDAppAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later adds or removes on the caller's
     * list do not show until the next call.
     */
    public void updateData(List<AppData> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.md_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppData app = mData.get(position);
        holder.mName.setText(app.mName);
        // mUsageTime is in ms; dividing by 1000 gives the seconds formatElapsedTime wants, e.g.
        // 3725000 ms shows as 1:02:05.
        holder.mUsage.setText(DateUtils.formatElapsedTime(app.mUsageTime / 1000));
        // The launch count fills the format argument of the apps_usage_launches string.
        holder.mCount.setText(mContext.getString(R.string.apps_usage_launches, app.mCount));
        // Shows the last foreground or background time relative to now, such as a few minutes ago.
        holder.mLastUsed.setText(DateUtils.getRelativeTimeSpanString(app.mEventTime));
        try {
            // An app that is no longer installed has no icon to look up, so the catch falls back
            // to the launcher icon.
            holder.mIcon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(app.mPackageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.mIcon.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName, mUsage, mCount, mLastUsed;

        ViewHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.img_app_icon);
            mName = view.findViewById(R.id.tv_app_name);
            mUsage = view.findViewById(R.id.tv_usage_time);
            mCount = view.findViewById(R.id.tv_launch_count);
            mLastUsed = view.findViewById(R.id.tv_last_used);
        }
    }
}
