/*
 * Backs a RecyclerView picker grid of ImageFile items. Each row shows a center-cropped thumbnail
 * loaded with Glide, plus a check mark and a shadow that follow the item's selected flag. Tapping
 * a row flips that flag, keeps a running count of selected items capped at the limit given to the
 * constructor, redraws the row and tells the optional listener. The count lives in the adapter
 * rather than in the items, so only taps made through this adapter change it.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.peltario.mobilesecurity.R;

/** Grid of the picker; a tap selects or deselects a photo, up to maxNumber. */
public class ImagePickAdapter extends BaseAdapter<ImageFile, ImagePickAdapter.ImagePickViewHolder> {
    private final int mMaxNumber;
    /**
     * Number of items selected by taps so far; it starts at zero whatever the items' own flags are
     * when they arrive.
     */
    private int mCurrentNumber = 0;
    private OnSelectStateListener<ImageFile> mListener;

    public ImagePickAdapter(Context context, int maxNumber) {
        super(context, null);
        mMaxNumber = maxNumber;
    }

    @NonNull
    @Override
    public ImagePickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagePickViewHolder(LayoutInflater.from(context).inflate(R.layout.vault_items_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImagePickViewHolder holder, int position) {
        ImageFile file = items.get(position);
        Glide.with(context).load(file.getPath()).apply(new RequestOptions().centerCrop()).into(holder.mIvThumbnail);
        holder.mCbx.setSelected(file.isSelected());
        holder.mShadow.setVisibility(file.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Looks the item up again at tap time by the holder's current position, since the
            // position bound earlier can be stale once rows move.
            ImageFile f = items.get(holder.getAdapterPosition());
            // Only a new selection is refused at the cap, and deselecting is always allowed: with
            // a cap of 3 and 3 selected, a tap on a fourth row shows a toast and changes nothing.
            if (!f.isSelected() && mCurrentNumber >= mMaxNumber) {
                ToastUtil.getInstance(context).showToast(R.string.vw_up_to_max);
                return;
            }
            f.setSelected(!f.isSelected());
            // Keeps the count in step with the flag just flipped, adding 1 on select and
            // subtracting 1 on deselect.
            mCurrentNumber += f.isSelected() ? 1 : -1;
            // Rebinding the row redraws the check mark and the shadow from the new flag.
            notifyItemChanged(holder.getAdapterPosition());
            if (mListener != null) {
                mListener.OnSelectStateChanged(f.isSelected(), f);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnSelectStateListener(OnSelectStateListener<ImageFile> listener) {
        mListener = listener;
    }

    static class ImagePickViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvThumbnail;
        private final ImageView mCbx;
        private final View mShadow;

        ImagePickViewHolder(View view) {
            super(view);
            // The camera view in the row layout is hidden for every row of this grid.
            view.findViewById(R.id.i_view_camera).setVisibility(View.INVISIBLE);
            mIvThumbnail = view.findViewById(R.id.i_view_thumbnail);
            mCbx = view.findViewById(R.id.i_view_cbx);
            mShadow = view.findViewById(R.id.view_shadow);
        }
    }
}
