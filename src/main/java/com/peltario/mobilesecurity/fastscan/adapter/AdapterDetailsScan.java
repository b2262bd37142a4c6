/*
 * Shows the threats found by a scan as a list, one row per Pojo_Malware_Types entry, and removes a
 * threat when its row's delete button is tapped. Each row gets an app icon and label, an optional
 * file path and the time the threat was found. A tap on a row whose getMalFile starts with "File"
 * deletes files on disk and then calls clearSqlite to drop the records and the row. Any other row
 * asks the uninstallListener to handle the package and drops the row only if the package is no
 * longer installed. When the list becomes empty, the handler clears extracted folders and malware
 * records, stores the flag "false" and starts MainActivity.
 */
package com.peltario.mobilesecurity.fastscan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.DetailScanInterface;
import com.peltario.mobilesecurity.fastscan.DetailedScanReportActivity;
import com.peltario.mobilesecurity.fastscan.SharedPref;
import com.peltario.mobilesecurity.fastscan.util.AppConstants;

import java.io.File;
import java.util.List;

/**
 * The adapter changes the list it was given, so the caller sees every removal.
 */
public class AdapterDetailsScan extends RecyclerView.Adapter<AdapterDetailsScan.ViewHolder> {


    /**
     * This is the same list object the constructor received, not a copy; getItemCount and every
     * click handler read its current size.
     */
    List<Pojo_Malware_Types> threats;
    Context context;
    /**
     * These views belong to the report screen; clearSqlite rewrites both after a file threat is
     * removed.
     */
    TextView threatCountView, scanCountView;
    private uninstallListener listener;

    SQLiteDb database;
    DetailScanInterface scanInterface;

    /**
     * The first argument serves as the Context, and clearSqlite casts it back to
     * DetailedScanReportActivity, so it must be that activity. SharedPref is initialised here,
     * before any click handler writes to it or clearSqlite reads from it.
     */
    public AdapterDetailsScan(DetailedScanReportActivity threats, List<Pojo_Malware_Types> myThreatList
            , uninstallListener uninstallListener, SQLiteDb database, TextView threatCountView,
                              TextView scanCountView, DetailScanInterface scanInterface) {

        this.threats = myThreatList;
        this.context = threats;
        this.listener = uninstallListener;
        this.database = database;
        this.threatCountView = threatCountView;
        this.scanCountView = scanCountView;
        this.scanInterface = scanInterface;
        SharedPref.init(threats);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView, packageView, scanTimeView;
        Button deleteButton;
        ImageView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appNameView = itemView.findViewById(R.id.txt_appname);
            packageView = itemView.findViewById(R.id.txt_apppackage);
            scanTimeView = itemView.findViewById(R.id.txt_appscantime);
            deleteButton = itemView.findViewById(R.id.imgv_delete);
            iconView = itemView.findViewById(R.id.imgv_icon);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; any other result means true.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Empties the tree depth-first, then deletes the folder itself. A null from listFiles skips
     * straight to that last delete, and failed deletes are not reported.
     */
    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }


    /**
     * Removes only the subdirectories. For example, with extract_zip/a/x.apk and
     * extract_zip/b.txt, folder a is deleted, while b.txt and extract_zip remain.
     */
    public static void deleteFolders(File folder) {
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteFolder(file);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Captured here so the click handler can check installation later.
        PackageManager packageManager = context.getPackageManager();

        // Rows for files have no installed package, so the icon lookup fails and the holder shows
        // the layout's default icon.
        try {

            Drawable icon = context.getPackageManager().getApplicationIcon(threats.get(position).getMalPackage());
            holder.iconView.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            holder.iconView.setImageResource(R.drawable.basic_version_logo);
            e.printStackTrace();
        }

        // getAppName falls back to "Malicious File" when no installed package matches.
        holder.appNameView.setText(getAppName(threats.get(position).getMalPackage()));
        if (threats.get(position) != null &&
                threats.get(position).getZipFilePath() != null) {
            holder.packageView.setText(threats.get(position).getZipFilePath());
            holder.packageView.setVisibility(View.VISIBLE);
        } else {
            // Hidden for rows without a path; the branch above makes it visible again.
            holder.packageView.setVisibility(View.GONE);
        }
        holder.scanTimeView.setText(threats.get(position).getMalFoundTime());

        // The handler keeps the position this row had when it was bound, and every lookup below
        // uses that index.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A "File" prefix marks a file threat; anything else is treated as an
                    // installed app.
                    if (threats.get(position).getMalFile().startsWith("File")) {
                        try {
                            // f1 is the stored zip path and f2 is the getMalTypeName value read as
                            // a path. Both are only candidates for deletion.
                            File f1 = new File(threats.get(position).getZipFilePath());
                            File f2 = new File(threats.get(position).getMalTypeName());
                            // Every branch below, including the failing ones, ends in clearSqlite,
                            // so the record and row are removed whether or not a file was actually
                            // deleted.
                            if (f1.exists()) {
                                try {
                                    File folder = f1.getParentFile();
                                    if (folder.exists()) {

                                        f1.delete();
                                        f2.delete();

                                    } else {
                                        f1.delete();
                                    }
                                    clearSqlite(position);
                                } catch (Exception e) {
                                    clearSqlite(position);
                                }
                            } else if (f2.exists()) {

                                try {

                                    File folder = f2.getParentFile();
                                    if (folder.exists()) {
                                        f1.delete();
                                        f2.delete();
                                        clearSqlite(position);
                                    } else {
                                        f1.delete();
                                        f2.delete();
                                        clearSqlite(position);
                                    }

                                } catch (Exception e) {
                                    clearSqlite(position);
                                }
                            } else {
                                clearSqlite(position);
                            }

                        } catch (Exception e) {
                            clearSqlite(position);
                            e.printStackTrace();
                        }

                    } else {

                        // The listener gets the package and index first. Records are removed only
                        // if the package is already absent when checked right after.
                        listener.onDeleteAppClick(threats.get(position).getMalPackage(), position);
                        if (!isPackageInstalled(threats.get(position).getMalPackage(), packageManager)) {
                            try {
                                // Records are deleted under both the package name and the zip
                                // path, because a row may be stored under either key.
                                database.deleteAppPackageRecord(threats.get(position).getMalPackage());
                                database.deleteAppPackageRecord(threats.get(position).getZipFilePath());
                                threats.remove(position);
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                // Ignored
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("Log", "Exception main : " + e.getMessage());
                }

                // This runs after either branch, so removing the last threat of any kind triggers
                // the cleanup.
                if (threats.size() == 0) {
                    try {
                        File exflodir = new File(Environment.getExternalStorageDirectory() + "/extract_zip");
                        deleteFolders(exflodir);
                    } catch (Exception e) {
                        Log.d("Log", "" + e.getMessage());
                    }
                    try {
                        // The flag is stored as the string "false", not a boolean, and
                        // MainActivity is then started from this adapter's context.
                        database.deleteAllMalwares();
                        SharedPref.write(AppConstants.ISMALWAREFOUND, "false");
                        Intent i = new Intent(context, MainActivity.class);
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.d("Log", "" + e.getMessage());
                    }
                }
                // The count is reported on every tap, even when nothing was removed.
                scanInterface.getSizeOfList(threats.size());


            }
        });
    }

    /**
     * Removes the file records under the package and zip-path keys, drops the row and refreshes
     * the list. Any exception is swallowed, so a failure before the removal leaves the row in
     * place.
     */
    private void clearSqlite(final int position) {
        try {
            database.deleteFileRecord(threats.get(position).getMalPackage());
            database.deleteFileRecord(threats.get(position).getZipFilePath());

            threats.remove(position);
            notifyDataSetChanged();
            notifyItemRemoved(position);
            ((DetailedScanReportActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With two rows left, this shows "2 Threats Detected". The scanned count comes
                    // from the AppCount preference, defaulting to "0".
                    threatCountView.setText(threats.size() + " Threats Detected");
                    String scannedappcount = SharedPref.read(AppConstants.AppCount, "0");
                    scanCountView.setText("App scanned " + scannedappcount);
                }
            });


        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached to the parent here, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_report, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Reads the label from the package's ApplicationInfo. Any exception returns the default
     * "Malicious File" instead.
     */
    private String getAppName(String packageName) {
        String applicationName = "Malicious File";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            // Ignore
            return applicationName;
        }
        return applicationName;
    }

    /**
     * Implemented by the caller to react when an app row's delete button is tapped.
     */
    public interface uninstallListener {
        void onDeleteAppClick(String packageName, int position);
    }


}
