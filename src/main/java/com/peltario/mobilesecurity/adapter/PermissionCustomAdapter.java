/*
 * Binds a list of PermissionDataModel rows into RecyclerView rows, each showing a name, count text
 * and icon. Tapping a row starts PermissionDetailActivity with the row's name under
 * "permissionname" and its list under "appinfo". The adapter keeps the caller's list reference, so
 * changes to that list appear only after the caller notifies the adapter.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.PermissionDetailActivity;
import com.peltario.mobilesecurity.R;

import java.util.List;

/**
 * Permission groups with the number of apps using each; a row opens the group's app list.
 */
public class PermissionCustomAdapter extends RecyclerView.Adapter<PermissionCustomAdapter.MyViewHolder> {
    /**
     * Used only to start the detail activity from a row tap.
     */
    private final Context context;
    private final List<PermissionDataModel> permissions;

    public PermissionCustomAdapter(Context context, List<PermissionDataModel> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, countText;
        ImageView iconImage;

        public MyViewHolder(View v) {
            super(v);
            // These lookups run once per holder, and the views are reused for every row the holder
            // is bound to.
            nameText = (TextView) v.findViewById(R.id.textViewAppName);
            countText = (TextView) v.findViewById(R.id.textViewPermissionCount);
            iconImage = (ImageView) v.findViewById(R.id.imageViewApp);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares layout_app with the per-app list, but this adapter also fills that layout's
        // textViewPermissionCount view.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PermissionDataModel permission = permissions.get(position);
        holder.nameText.setText(permission.getPermissionName());
        // getAppCount is a String, so setText shows it as text; an int passed here would be read
        // as a string resource id.
        holder.countText.setText(permission.getAppCount());
        holder.iconImage.setImageResource(permission.getImageResource());
        // A new listener is set on each bind and captures this row's model, so a recycled holder
        // never opens the previous row's group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PermissionDetailActivity.class);
                intent.putExtra("permissionname", permission.getPermissionName());
                // The ArrayList goes into the intent as a Serializable extra, and the detail
                // screen must read it under the same key.
                intent.putExtra("appinfo", permission.getAppList());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }
}
