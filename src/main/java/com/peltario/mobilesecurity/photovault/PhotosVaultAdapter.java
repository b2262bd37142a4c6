/*
 * Grid adapter over a list of ImageFile items that can put a camera tile at position 0, shifting
 * every photo one place down. Binding loads each thumbnail with Glide and shows the item's stored
 * selection. Tapping a check box flips the item's selected flag, updates a count held under the
 * maximum and hands the whole list to the hosting VaultActivity. Tapping the camera tile registers
 * a new DCIM image in MediaStore and starts a capture app for result, so the context must be an
 * Activity, and a VaultActivity for selection.
 */
package com.peltario.mobilesecurity.photovault;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.peltario.mobilesecurity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhotosVaultAdapter extends BaseAdapter<ImageFile, PhotosVaultAdapter.MyViewHolder>
{
    private Context mContext;
    private ArrayList<ImageFile> mList;
    private boolean isNeedCamera;

    /**
     * Counts selections made through the check boxes; compared with mMaxNumber to block further
     * selections.
     */
    private int mCurrentNumber = 0;
    private int mMaxNumber;

    /**
     * Set by openCamera to the MediaStore entry and file path the capture app is asked to write
     * to.
     */
    private Uri mImageUri;
    private String mImagePath;

    @Override
    public int getItemCount() {
        if (mList != null) {
            // The extra slot is the camera tile, e.g. 5 photos give 6 items.
            return isNeedCamera ? mList.size() + 1 : mList.size();
        } else {
            return 0;
        }
    }

    public PhotosVaultAdapter(Context context, ArrayList<ImageFile> list, boolean isNeedCamera, int maxNumber) {
        super(context, list);
        this.mContext = context;
        this.mList = list;
        this.isNeedCamera = isNeedCamera;
        this.mMaxNumber = maxNumber;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvCamera;
        private ImageView mIvThumbnail;
        private ImageView mCbx;
        private View mShadow;

        private MyViewHolder(View view) {
            super(view);
            mIvCamera = view.findViewById(R.id.i_view_camera);
            mIvThumbnail = view.findViewById(R.id.i_view_thumbnail);
            mShadow = view.findViewById(R.id.view_shadow);
            mCbx = view.findViewById(R.id.i_view_cbx);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Every visibility is set in both branches because a recycled holder may last have shown
        // the other kind of cell.
        if (isNeedCamera && position == 0) {
            holder.mIvCamera.setVisibility(View.VISIBLE);
            holder.mIvThumbnail.setVisibility(View.INVISIBLE);
            holder.mCbx.setVisibility(View.INVISIBLE);
            holder.mShadow.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener((v) -> openCamera(v));
        } else {
            holder.mIvCamera.setVisibility(View.INVISIBLE);
            holder.mIvThumbnail.setVisibility(View.VISIBLE);
            holder.mCbx.setVisibility(View.VISIBLE);
            // With the camera tile, adapter position 3 maps to list index 2.
            final ImageFile file = isNeedCamera ? mList.get(position - 1): mList.get(position);
            RequestOptions options = new RequestOptions();
            Glide.with(mContext).load(file.getPath()).apply(options.centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mIvThumbnail);

            if (file.isSelected()) {
                holder.mCbx.setSelected(true);
                holder.mShadow.setVisibility(View.VISIBLE);
            } else {
                holder.mCbx.setSelected(false);
                holder.mShadow.setVisibility(View.INVISIBLE);
            }

            holder.mCbx.setOnClickListener((v) -> toggleSelection(holder, v));
        }
    }

    private void openCamera(View v) {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file name carries the time the capture was started, down to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(dir.getAbsolutePath() + "/" + imageFileName);
        mImagePath = file.getAbsolutePath();
        ContentValues values = new ContentValues(1);
        values.put("_data", mImagePath);
        // The row inserted with the _data column yields a content URI, which is passed as the
        // output extra for the capture app to write into.
        mImageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra("output", mImageUri);
        // Request code 257 is what the activity's result callback receives; when no app can handle
        // the intent, a toast is shown instead.
        if (Util.detectIntent(mContext, cameraIntent)) {
            ((Activity) mContext).startActivityForResult(cameraIntent, 257);
        } else {
            ToastUtil.getInstance(mContext).showToast(mContext.getString(R.string.vw_no_photo_app));
        }
    }

    private void toggleSelection(MyViewHolder holder, View view) {
        // Only new selections are blocked at the limit, and deselecting always proceeds; with a
        // maximum of 3 and 3 selected, a fourth tap only shows the toast.
        if (!view.isSelected() && isUpToMax()) {
            ToastUtil.getInstance(mContext).showToast(R.string.vw_up_to_max);
            return;
        }

        // The holder's adapter position is read at click time, then shifted past the camera tile
        // when it is shown.
        int itemPosition = isNeedCamera ? holder.getAdapterPosition() - 1: holder.getAdapterPosition();
        if (view.isSelected()) {
            holder.mShadow.setVisibility(View.INVISIBLE);
            holder.mCbx.setSelected(false);
            mCurrentNumber--;
            mList.get(itemPosition).setSelected(false);
        } else {
            holder.mShadow.setVisibility(View.VISIBLE);
            holder.mCbx.setSelected(true);
            mCurrentNumber++;
            mList.get(itemPosition).setSelected(true);
        }
        ((VaultActivity)mContext).selectedPhotosList(mList);
    }

    private boolean isUpToMax() {
        return mCurrentNumber >= mMaxNumber;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.vault_items_row, parent,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // Row height is set to a third of the display width, e.g. 1080 px gives 360 px.
            int width = (((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3);
            layoutParams.height = width;
        }
        return new MyViewHolder(view);
    }
}
