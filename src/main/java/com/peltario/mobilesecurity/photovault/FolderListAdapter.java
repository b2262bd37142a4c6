/*
 * Shows a RecyclerView list of directories, one title row each, and reports taps to an optional
 * listener. The adapter's items list supplies both the title text and the Directory passed on a
 * click. onCreateViewHolder inflates a row and caches its title view. onBindViewHolder fills the
 * title and attaches the click handler. A listener can be set at any time, and taps before that
 * are ignored.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter<Directory, FolderListAdapter.FolderListViewHolder>{
    private FolderListListener mListener;
    public FolderListAdapter(Context context, ArrayList<Directory> items) {
        super(context, items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final FolderListViewHolder holder, int position) {
        holder.mTvTitle.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null) {
                    // Looks up the row's position when the tap happens instead of using the
                    // bind-time position, so the item is still correct after rows are inserted or
                    // removed without a rebind.
                    mListener.onFolderListClick(items.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public FolderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false inflates with the parent's layout params but leaves attaching the row to
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.vw_layout_item_folder_list, parent, false);
        return new FolderListViewHolder(view);
    }


    class FolderListViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;

        public FolderListViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_folder_title);
        }
    }

    public void setListener(FolderListListener listener) {
        this.mListener = listener;
    }

    public interface FolderListListener {
        void onFolderListClick(Directory folder);
    }
}
