/*
 * Binds a list of PermissionAppDataModel entries to RecyclerView rows, each showing the entry's
 * name and drawable icon. It holds the given list directly and reads it by position on every bind.
 * Rows have no click handling.
 */
package com.peltario.mobilesecurity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

/**
 * Apps of one permission group, each with its icon and name.
 */
public class PermisssionAppCustomAdapter extends RecyclerView.Adapter<PermisssionAppCustomAdapter.MyViewHolder> {
    /**
     * This is the caller's list, not a copy, so the caller's edits show only after a notify call
     * on this adapter.
     */
    private final ArrayList<PermissionAppDataModel> apps;

    public PermisssionAppCustomAdapter(ArrayList<PermissionAppDataModel> apps) {
        this.apps = apps;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconImage;

        public MyViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.textViewAppName);
            iconImage = (ImageView) v.findViewById(R.id.imageViewApp);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout_app row as the permission group list, but only the name and icon
        // views are filled.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getAppName());
        // getImageneme returns a Drawable, which is set directly, whereas the group list sets its
        // icon by resource id.
        holder.iconImage.setImageDrawable(apps.get(position).getImageneme());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
