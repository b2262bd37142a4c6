/*
 * Shows installed-app entries, each with name, package, size and icon, in a RecyclerView and lets
 * the user uninstall any of them. Tapping an uninstall icon records its position and starts the
 * system uninstall screen from the host activity with request code 12. When the host passes the
 * result to onActivityresult and it is RESULT_OK, removeItem drops the entry from this adapter's
 * list and from the host VulnerableApp's appDetailsList. updateList swaps in a new list and
 * redraws every row.
 */
package com.peltario.mobilesecurity.vulnerableapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

public class Adapter_AppDetails extends RecyclerView.Adapter<Adapter_AppDetails.ViewHolder> {
    ArrayList<Pojo_AppsDetail> items;
    Activity activity;
    /**
     * Position of the most recently tapped uninstall icon, read back when the uninstall result
     * arrives; only the latest tap is remembered.
     */
    int selectedPosition;

    public Adapter_AppDetails(ArrayList<Pojo_AppsDetail> items, VulnerableApp vulnerableApp) {
        this.items=items;
        this.activity=vulnerableApp;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be called by the host activity from its own onActivityResult, because the uninstall
     * screen is started from the activity. Other request codes, and a cancelled or failed
     * uninstall, leave the list unchanged.
     */
    public void onActivityresult(int requestCode,int resultCode,Intent data) {
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                removeItem(selectedPosition);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,final  int position) {
        holder.textView.setText(items.get(position).getName());
        holder.txt_package.setText(items.get(position).getPackageName());
        holder.txt_size.setText(items.get(position).getSize());

        // Glide loads the entry's Drawable icon into the row's image view.
        Glide.with(activity).load(items.get(position).getIcon()).into(holder.imageView);
        holder.imgv_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound; removeItem rebinds later
                // rows so their captured positions stay current.
                selectedPosition=position;
               Uri packageUri = Uri.parse("package:" + items.get(position).getPackageName());
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                // A null resolve result means no activity handles the uninstall intent, so a toast
                // is shown instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    intent.putExtra("pos",String.valueOf(position));
                    // EXTRA_RETURN_RESULT asks the uninstaller to report success or failure
                    // through the result code checked in onActivityresult.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    activity.startActivityForResult(intent, 12);
                }else {
                    Toast.makeText(v.getContext(), "Application Not Found!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The entry removed from items is also removed from the activity's appDetailsList, so both
     * lists must hold the same instance. Example: removing position 2 of 5 leaves 4 items, and the
     * range change rebinds rows from position 2 on so their captured positions shift down by one.
     */
    public void removeItem(int position) {
        ((VulnerableApp) activity).appDetailsList.remove(items.remove(position));
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void updateList(ArrayList<Pojo_AppsDetail> detailArrayList) {
        this.items=detailArrayList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView,imgv_uninstall;
        public TextView textView,txt_package,txt_size;
        Typeface regularFont,mediumFont;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            txt_package=(TextView)itemView.findViewById(R.id.txt_package);
            txt_size=(TextView)itemView.findViewById(R.id.txt_size);
            imgv_uninstall=(ImageView)itemView.findViewById(R.id.imgv_uninstall);

            // Each holder loads its own copies of the regular and medium fonts from the activity's
            // assets.
            regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
            mediumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            textView.setTypeface(regularFont);
            txt_package.setTypeface(mediumFont);
            txt_size.setTypeface(mediumFont);
        }
    }
}
