/*
 * Shows a filterable list of installed-app records in a RecyclerView. Each row shows name,
 * package, size, icon and install date, opens the app when tapped, and has a popup to view or
 * share its store page or ask for an uninstall. The constructor stores the given list both in
 * appList, the full source, and in the static sharedAppList, which getItemCount, binding and every
 * click handler read. getFilter builds prefix matches from appList on a worker thread, and its
 * publish step swaps them into sharedAppList before a full refresh.
 */
package com.peltario.mobilesecurity.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.AppDataModelManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class KBAppRecyclerAdapter extends RecyclerView.Adapter<KBAppRecyclerAdapter.MyViewHolder> implements Filterable {
    /**
     * Used for the package manager, for starting the launch, store and share activities, and for
     * building the popup menu.
     */
    Context context;
    private int previousPosition = 0;
    /**
     * Static, so every instance of this adapter reads whichever list the most recent constructor
     * call or published filter result stored here.
     */
    static List<AppDataModelManager> sharedAppList;
    static KBAppRecyclerAdapter instance;
    /**
     * Assigned in onCreateViewHolder just before each holder is built, and null until the first
     * holder is created.
     */
    Typeface typeface;
    private KbAppRecycleadapterListener listener;
    /**
     * The full, unfiltered list: every filter pass reads from it and none modifies it.
     */
    private List<AppDataModelManager> appList;

    public KBAppRecyclerAdapter(Context context, List<AppDataModelManager> appList, KbAppRecycleadapterListener listener) {
        this.context = context;
        sharedAppList = appList;
        instance = instance;
        this.listener = listener;
        this.appList = appList;
    }

    /**
     * Returns true when the package manager finds package info for the name, and false when the
     * lookup throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Treats the input as kilobytes and picks the largest unit whose value is strictly above 1,
     * with at most two decimals. For example 1536 gives "1.5 MB", while exactly 1024 gives mb
     * equal to 1, fails the strict check and comes out as "1024 KB".
     */
    private String getappsize(Double file) {
        DecimalFormat df = new DecimalFormat("#.##");
        Double file_size = file;
        Double mb = file_size / 1024;
        Double gb = (file_size / 1024) / 1024;
        Double tb = ((file_size / 1024) / 1024) / 1024;
        String sizewithfolder = "";
        if (tb > 1) {
            String tbsize = String.valueOf(df.format(tb));
            sizewithfolder = tbsize + " TB";
        } else if (gb > 1) {
            String gbsize = String.valueOf(df.format(gb));
            sizewithfolder = gbsize + " GB";
        } else if (mb > 1) {
            String mbsize = String.valueOf(df.format(mb));
            sizewithfolder = mbsize + " MB";
        } else {
            String ksize = String.valueOf(df.format(file_size));
            sizewithfolder = ksize + " KB";
        }
        return sizewithfolder;
    }

    /**
     * The position must index sharedAppList as it is currently shown, because only that one row is
     * animated out.
     */
    private void remove(int adapterPosition) {
        sharedAppList.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Lower-cases the query and keeps names whose lower-cased form starts with it, so "ca"
            // matches "Calculator" but not "Pocket Calendar".
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AppDataModelManager> filteredList = new ArrayList<AppDataModelManager>();

                if (sharedAppList == null) {
                    sharedAppList = new ArrayList(sharedAppList);
                }

                // An empty or null query publishes the full list given to the constructor, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = appList.size();
                    results.values = appList;
                } else {

                    constraint = constraint.toString().toLowerCase();
                    // Each match is copied into a new model with this value as its last argument,
                    // so filtered rows are separate objects from those in appList.
                    double installDateVal = 0.0d;

                    for (int i = 0; i < appList.size(); i++) {
                        if (appList.get(i).getAppName().toLowerCase().startsWith(constraint.toString())) {

                            filteredList.add(new AppDataModelManager(
                                    appList.get(i).getImagename(),
                                    appList.get(i).getPackageName(),
                                    appList.get(i).getAppName(),
                                    appList.get(i).getAppSize(),
                                    appList.get(i).getInstallDate(),
                                    appList.get(i).getDataSize(),
                                    installDateVal));
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                }

                return results;

            }

            // Runs on the UI thread. After a filter, the positions passed to the click handlers
            // and to the uninstall callback refer to the published list, not to appList.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {

                // The shared list is replaced by the result. Filtering always starts from the
                // full list kept in appList.
                sharedAppList = (ArrayList<AppDataModelManager>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {

        // Counts the shared list, so the count follows the latest filter result rather than
        // appList.
        return sharedAppList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.appName.setText(sharedAppList.get(holder.getAdapterPosition()).getAppName());
        holder.appName.setTypeface(typeface);
        holder.appPackage.setText(sharedAppList.get(holder.getAdapterPosition()).getPackageName());
        holder.appPackage.setTypeface(typeface);
        holder.appSize.setText(sharedAppList.get(holder.getAdapterPosition()).getAppSize());
        holder.appSize.setTypeface(typeface);
        holder.appIcon.setImageDrawable(sharedAppList.get(holder.getAdapterPosition()).getImagename());
        previousPosition = holder.getAdapterPosition();

        // Listeners are set again on every bind, so a recycled holder does not keep the handler of
        // its previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getLaunchIntentForPackage returns null for packages with no launcher activity,
                // so the intent is started only when it is non-null.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(sharedAppList.get(holder.getAdapterPosition()).getPackageName());
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }

            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu is anchored to this row's delete icon.
                final PopupMenu popup = new PopupMenu(context, holder.deleteIcon);
                popup.inflate(R.menu.popup_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Tries the web store page first. If no activity can handle it, it
                            // retries with the market scheme. An exception from the second attempt
                            // is not caught here.
                            case R.id.item_open:
                                try {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + sharedAppList.get(holder.getAdapterPosition()).getPackageName());
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(myAppLinkToMarket);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Uri uri = Uri.parse("market://details?id=" + sharedAppList.get(holder.getAdapterPosition()).getPackageName());
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(myAppLinkToMarket);
                                }
                                break;
                            // Sends a plain-text message with the store link through a chooser.
                            // Any exception while building or starting it is caught and ignored,
                            // so a failed share shows nothing.
                            case R.id.item_share:
                                Intent sendIntent = null;
                                try {
                                    sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                                    String shareMessage = "\nLet me recommend you this App, kindly install.\n\n";
                                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + sharedAppList.get(holder.getAdapterPosition()).getPackageName() + "\n\n";
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    context.startActivity(Intent.createChooser(sendIntent, "choose one"));
                                } catch (Exception e) {
                                }
                                break;
                            // Only reports the package name and current position to the listener.
                            // This handler leaves the list as it is.
                            case R.id.item_uninstall:
                                listener.onDeleteAppClick(sharedAppList.get(holder.getAdapterPosition()).getPackageName(), holder.getAdapterPosition());
                                break;
                        }
                        // Returning false tells PopupMenu the click was not consumed.
                        return false;
                    }
                });
                popup.show();

            }
        });

        AppDataModelManager manager = sharedAppList.get(holder.getAdapterPosition());
        String installDate = sharedAppList.get(holder.getAdapterPosition()).getInstallDate();
        holder.installDate.setText(installDate);

        String dataSize = sharedAppList.get(holder.getAdapterPosition()).getDataSize();
        holder.dataSize.setText(dataSize);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself, while the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_app_manager, parent, false);
        // This must come before the holder is built, because MyViewHolder's constructor applies
        // this typeface to its text views.
        typeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        return new MyViewHolder(itemView);
    }

    /**
     * Receives the uninstall choice: the package name and the row's adapter position at the moment
     * of the click.
     */
    public interface KbAppRecycleadapterListener {
        void onDeleteAppClick(String uninstallpackage, int adapterPosition);
    }

    /**
     * Inner (non-static) class, so its constructor reads the adapter's current typeface field.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView appName, appPackage, appSize, installType, dataSize, dataSizeLabel, appSizeLabel, installDateLabel, installDate;
        ImageView appIcon, deleteIcon;

        MyViewHolder(View view) {
            super(view);
            appName = (TextView) view.findViewById(R.id.textViewAppName);
            appName.setTypeface(typeface);
            appSize = (TextView) view.findViewById(R.id.textViewAppSize);
            appSize.setTypeface(typeface);
            appPackage = (TextView) view.findViewById(R.id.textViewAppPackage);
            appPackage.setTypeface(typeface);
            appIcon = (ImageView) view.findViewById(R.id.imageViewApp);
            deleteIcon = (ImageView) view.findViewById(R.id.imageViewDeleteapp);
            installType = (TextView) view.findViewById(R.id.tv_installType);
            installType.setTypeface(typeface);
            dataSizeLabel = (TextView) view.findViewById(R.id.tv_DataSize);
            dataSizeLabel.setTypeface(typeface);
            // The data-size label and value are INVISIBLE, so they keep their layout space.
            // onBindViewHolder still sets the value text, but it stays hidden.
            dataSizeLabel.setVisibility(View.INVISIBLE);
            dataSize = (TextView) view.findViewById(R.id.textViewDataSize);
            dataSize.setTypeface(typeface);
            dataSize.setVisibility(View.INVISIBLE);
            appSizeLabel = (TextView) view.findViewById(R.id.tv_AppSize);
            appSizeLabel.setTypeface(typeface);
            installDateLabel = (TextView) view.findViewById(R.id.tv_installDate);
            installDateLabel.setTypeface(typeface);
            installDate = (TextView) view.findViewById(R.id.textViewInstallDate);
            installDate.setTypeface(typeface);

        }
    }
}
