/*
 * Feeds an AdapterView with installed-application entries, one inflated row each showing label,
 * package name, icon and size on disk. The size comes from opening the APK at the entry's
 * sourceDir and reading its length in bytes, which is then passed in kilobytes to
 * KBAllCounts.getVarioussize for display. The constructor hands the list to ArrayAdapter as well,
 * and the count and item overrides read it directly and treat a null list as empty.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.helper.KBAllCounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class KBApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

    Typeface robotoTypeface;

    private Context context;
    private List<ApplicationInfo> appsList = null;
    private PackageManager packageManager;

    public KBApplicationAdapter(Context context, int textViewResourceId,
                                List<ApplicationInfo> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow its entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The font assets are loaded again on every getView call, and only the regular Roboto face
        // is applied below.
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface RobotoBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface RobotoRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");


        // Reuses the recycled row when one is given and otherwise inflates a new one with no
        // parent.
        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.listapp_single, null);
        }

        ApplicationInfo data = appsList.get(position);
        // For a null entry the row is returned unfilled, and a recycled row keeps the previous
        // entry's values.
        if (null != data) {
            TextView appName = (TextView) view.findViewById(R.id.app_name);
            appName.setTypeface(robotoTypeface);

            TextView appPackage = (TextView) view.findViewById(R.id.app_paackage);
            appPackage.setTypeface(robotoTypeface);

            ImageView iconview = (ImageView) view.findViewById(R.id.app_icon);
            TextView sizetext = (TextView) view.findViewById(R.id.App_Size);
            sizetext.setTypeface(robotoTypeface);

            appName.setText(data.loadLabel(packageManager));
            appPackage.setText(data.packageName);
            iconview.setImageDrawable(data.loadIcon(packageManager));

            //Load application sizes
            PackageStats stats = new PackageStats(data.packageName);
            // Stays 0 if the APK cannot be opened or sized, so the row then shows the formatted
            // zero.
            long appSize = 0;
            File f = new File(data.sourceDir);
            try (FileInputStream stream = new FileInputStream(f)) {
                FileChannel channel = stream.getChannel();
                // FileChannel.size gives the file length in bytes, so for example 3,145,728 bytes
                // becomes 3072.0 kilobytes below.
                appSize = channel.size();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("Appp size issssssssss", String.valueOf(appSize));
            sizetext.setText(KBAllCounts.getVarioussize(appSize / 1024.0));


        }
        return view;
    }

}
