/*
 * Supplies a RecyclerView with rows that show an app's name, icon and permission strings, and
 * filters those rows by name. allApps holds the full list given to the constructor, and
 * displayedApps holds what is shown. getItemCount and onBindViewHolder read displayedApps, and the
 * filter replaces it. Tapping a row opens the permission detail screen and passes that app's name,
 * permission name and permission array as extras.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.AppPermisDetailActivity;
import com.peltario.mobilesecurity.R;

import java.util.ArrayList;
import java.util.List;

public class AppCustomAdapter extends RecyclerView.Adapter<AppCustomAdapter.MyViewHolder> implements Filterable {
    /**
     * At first this is the same list object as allApps. The filter later points it at a new list,
     * or back at allApps when the query is empty.
     */
    List<AppDataModel> displayedApps;
    List<AppDataModel> allApps;
    Context context;
    Typeface regularTypeface;
    private int previousPosition = 0;

    /**
     * Both fields share the caller's list, so any change the caller makes to that list shows in
     * both until a filter result replaces displayedApps.
     */
    public AppCustomAdapter(List<AppDataModel> displayedApps, Context context) {
        this.displayedApps = displayedApps;
        this.context = context;
        this.allApps = displayedApps;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();

                List<AppDataModel> result;
                if (charString.isEmpty()) {
                    // performFiltering runs on a worker thread, so the result stays local
                    // until publishResults assigns displayedApps.
                    result = allApps;
                } else {

                    List<AppDataModel> filteredList = new ArrayList<AppDataModel>();

                    for (AppDataModel appDataModel : allApps) {

                        // Matching is a case-insensitive substring test on the app name. For
                        // example, the query "map" keeps an app named "Maps".
                        if (appDataModel.getAppName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(appDataModel);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs publishResults on the UI thread, so assigning displayedApps and
                // notifying the RecyclerView happen there and not on the filtering thread.
                displayedApps = (ArrayList<AppDataModel>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }


    @Override
    public int getItemCount() {
        return displayedApps.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * onBindViewHolder sets the typeface again on every bind, which replaces whatever the
     * constructor applied.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView appNameText, permissionCountText;
        ImageView appIcon;

        public MyViewHolder(View v) {
            super(v);
            CardView cardView = (CardView) v.findViewById(R.id.card_view);
            appNameText = (TextView) v.findViewById(R.id.textViewAppName);
            appNameText.setTypeface(regularTypeface);
            permissionCountText = (TextView) v.findViewById(R.id.textViewPermissionCount);
            permissionCountText.setTypeface(regularTypeface);
            appIcon = (ImageView) v.findViewById(R.id.imageViewApp);

        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Typeface font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        holder.appNameText.setText(displayedApps.get(position).getAppName());
        holder.appNameText.setTypeface(regularTypeface);
        String permList = "";
        // Joins every entry of the permission array, each followed by a space. For example,
        // {"CAMERA","SMS"} becomes "CAMERA SMS ". The array must not be null for this loop to run.
        for (int i = 0; i <= displayedApps.get(position).getPermissionList().length - 1; i++) {
            permList = permList.concat(displayedApps.get(position).getPermissionList()[i] + " ");
        }
        holder.permissionCountText.setText(permList);
        holder.permissionCountText.setTypeface(regularTypeface);
        holder.appIcon.setImageDrawable(displayedApps.get(position).getImageneme());
        previousPosition = position;
        // The listener keeps the position from bind time, but it reads the extras from
        // displayedApps when the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AppPermisDetailActivity.class);

                i.putExtra("appName", displayedApps.get(position).getAppName());
                // The "permissioncount" extra carries the permissionName string, and the
                // "permissionName" extra carries the permission array.
                i.putExtra("permissioncount", displayedApps.get(position).getPermissionName());
                i.putExtra("permissionName", displayedApps.get(position).getPermissionList());
                context.startActivity(i);
            }
        });
    }


    @Override
    public AppCustomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app, parent, false);
        return new AppCustomAdapter.MyViewHolder(itemView);

    }
}
