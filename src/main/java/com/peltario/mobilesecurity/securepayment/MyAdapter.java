/*
 * Renders scanned Wi-Fi networks held as Pojo_wifi objects, one row each, with the network name
 * and its security status. The status text picks a text color and an icon by matching the SECURE,
 * UNSECURE and OPEN_UNSECURE string resources. The font is loaded once in the constructor and
 * applied by each view holder.
 */
package com.peltario.mobilesecurity.securepayment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    ArrayList<Pojo_wifi> wifiList;
    Activity activity;
    Typeface typeface;

    /**
     * Only WifiListActivity can create this adapter. The typeface must be set here, before any
     * holder is built, because the ViewHolder constructor reads it.
     */
    public MyAdapter(WifiListActivity activity, ArrayList<Pojo_wifi> wifiList) {
        this.activity = activity;
        this.wifiList = wifiList;
        this.typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Regular.ttf");
        WifiManager wifiManager= (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Expects a non-null name; an empty name is shown as "Unknown".
        if (wifiList.get(position).getWifiName().isEmpty()){
            holder.txt_wifiname.setText("Unknown");
        }else {
            holder.txt_wifiname.setText(wifiList.get(position).getWifiName());
        }

        // Secure and unsecure networks share the password icon and differ only in color, green or
        // orange. Open networks get the open icon in dark orange. A status that matches none of
        // the three leaves the row's color and icon as they were.
        if(wifiList.get(position).getSecureStatus().equals(activity.getString(R.string.SECURE))){
            holder.txt_type.setTextColor(activity.getResources().getColor(R.color.green));
            holder.imgv_wifitype.setBackgroundResource(R.drawable.ic_wifi_password);
        }else if(wifiList.get(position).getSecureStatus().equals(activity.getString(R.string.UNSECURE))){
            holder.txt_type.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.imgv_wifitype.setBackgroundResource(R.drawable.ic_wifi_password);
        }
        else if(wifiList.get(position).getSecureStatus().equals(activity.getString(R.string.OPEN_UNSECURE))){
            holder.txt_type.setTextColor(activity.getResources().getColor(R.color.darkorange));
            holder.imgv_wifitype.setBackgroundResource(R.drawable.ic_wifi_open);
        }

        // The status string itself is shown as the label, whichever branch above matched.
        holder.txt_type.setText(wifiList.get(position).getSecureStatus());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.Q)
            public void onClick(View view) {

            }
        });

    }

    @NonNull
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from R.layout.row without attaching it to the parent, since
        // RecyclerView attaches rows itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row,parent,false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_wifiname,txt_type;
        public ImageView imgv_wifitype;
        public ViewHolder(View itemView) {
            super(itemView);
            txt_wifiname=(TextView)itemView.findViewById(R.id.txt_wifiname);
            txt_type=(TextView)itemView.findViewById(R.id.txt_type);
            imgv_wifitype=(ImageView)itemView.findViewById(R.id.imgv_wifitype);
            // typeface is loaded in the adapter constructor, so every holder gets the same font.
            txt_wifiname.setTypeface(typeface);
            txt_type.setTypeface(typeface);

        }
    }
}
