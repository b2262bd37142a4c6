/*
 * Shows a list of apps, each as a name and an icon, and launches the chosen app when its row is
 * tapped. Either of the two shown activities supplies the list and serves as the context for image
 * loading, the package manager and font assets. updateList swaps the whole list and redraws it.
 */
package com.peltario.mobilesecurity.securepayment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

public class Adapter_SecureApp extends RecyclerView.Adapter<Adapter_SecureApp.ViewHolder>{
    ArrayList<Pojo_Secure>items;
    Activity activity;

    /**
     * Both constructors do the same work. The overloads only limit which activities may create the
     * adapter, and each is stored as a plain Activity.
     */
    public Adapter_SecureApp(ArrayList<Pojo_Secure> items,MainActivitySecurePay activity) {
        this.items = items;
        this.activity=activity;
    }
    public Adapter_SecureApp(ArrayList<Pojo_Secure> items, SecureAppList_Activity activity) {
        this.items = items;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textView.setText(items.get(position).getName());
        // Glide loads the Drawable held by the item and ties the request to the activity's
        // lifecycle.
        Glide.with(activity).load(items.get(position).getIcon()).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getLaunchIntentForPackage returns null for a package with no launcher entry, so
                // tapping such a row does nothing.
                Intent intent=activity.getPackageManager().
                        getLaunchIntentForPackage(items.get(position).getPackageName());
                if (intent != null) {
                    activity.startActivity(intent);
                }

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_secure_pay,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list reference rather than copying into it, and notifyDataSetChanged rebinds
     * every visible row because no per-item change is known.
     */
    public void updateList(ArrayList<Pojo_Secure>list){
        items=list;
        notifyDataSetChanged();
    }

    /**
     * This class is inner, not static, so its constructor can reach the outer activity and load
     * the font from assets each time a holder is created.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_package,txt_size;
        public ImageView imgv_uninstall;
        public ImageView imageView;
        public TextView textView;
        Typeface typeface;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.imageView);
            textView=(TextView)itemView.findViewById(R.id.textView);
            typeface=Typeface.createFromAsset(activity.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            Typeface.createFromAsset(activity.getAssets(),
                    "fonts/Roboto-Medium.ttf");
            textView.setTypeface(typeface);

        }
    }

}
