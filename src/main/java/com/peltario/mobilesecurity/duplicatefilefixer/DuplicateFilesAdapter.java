/*
 * Shows duplicate files in a RecyclerView and keeps selection state on the MyFile objects
 * themselves. Each checkbox change sets the row's flag, adds or subtracts its byte size from the
 * static Constant.FILE_TOTAL_SIZE, recounts selected rows and sends the three figures to
 * AnalyzeActivity, which must be the adapter's context. Taps and long presses go by adapter
 * position to an optional onClickListner, and setData swaps rows through DiffUtil.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

/**
 * Rows of the duplicates found: a checkbox, the type, name, path and size. Ticking a row changes
 * the selected total (Constant.FILE_TOTAL_SIZE) and the counts AnalyzeActivity shows.
 */
public class DuplicateFilesAdapter extends RecyclerView.Adapter<DuplicateFilesAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<MyFile> mList;
    private onClickListner mListener;

    public DuplicateFilesAdapter(Context context, ArrayList<MyFile> list) {
        mContext = context;
        // The given list is kept as is, so the caller and this adapter share one list and its
        // selection flags.
        mList = list;
    }

    /** The rows with their selection state, in the order shown. */
    public ArrayList<MyFile> getSelectedDuplicateFilesList() {
        // Returns that same shared list, selected and unselected rows alike; isSelected tells them
        // apart.
        return mList;
    }

    /** Shows the given rows instead, updating only the rows that changed. */
    public void setData(ArrayList<MyFile> newList) {
        // The new rows are copied first; if newList were the list already held, the clear below
        // would empty both.
        ArrayList<MyFile> rows = new ArrayList<>(newList);
        // The diff is computed before mList changes, because it must compare against the rows
        // still on screen.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtilCallBack(rows, mList));
        mList.clear();
        mList.addAll(rows);
        // Dispatching after the swap lets RecyclerView update or animate only the rows the diff
        // marked as changed.
        diff.dispatchUpdatesTo(this);
    }

    public void setOnItemClickListener(onClickListner listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.duplicate_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyFile file = mList.get(position);
        holder.name.setText(file.getFileName());
        holder.path.setText(file.getFilePath());
        holder.size.setText(file.getFileSize());
        String type = file.getFileType();
        // Any type other than image, audio or video, documents included, gets the docs icon.
        holder.icon.setImageResource(Constant.IMAGE.equals(type) ? R.drawable.ic_image
                : Constant.AUDIO.equals(type) ? R.drawable.ic_music
                : Constant.VIDEO.equals(type) ? R.drawable.ic_video : R.drawable.ic_docs);
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire it and alter the total.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(file.isSelected());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The position is read at tick time, not captured at bind, because rows can shift
            // after binding.
            MyFile f = mList.get(holder.getAdapterPosition());
            f.setSelected(isChecked);
            // Ticking a 2048000-byte file adds 2048000 and unticking it subtracts the same amount,
            // so the total follows the ticks.
            Constant.FILE_TOTAL_SIZE += isChecked ? f.getFileSize1() : -f.getFileSize1();
            // Counts by a full pass on every change, so the figure stays right after setData
            // replaces rows.
            int selected = 0;
            for (MyFile row : mList) {
                if (row.isSelected()) selected++;
            }
            ((AnalyzeActivity) mContext).updateData(String.valueOf(selected), String.valueOf(mList.size()),
                    UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE));
        });
        holder.itemView.setOnClickListener(v -> {
            // Without a listener, taps do nothing.
            if (mListener != null) mListener.onItemClick(holder.getAdapterPosition(), v);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mListener != null) mListener.onItemLongClick(holder.getAdapterPosition(), v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface onClickListner {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView icon;
        final TextView name, path, size;

        ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_select);
            icon = view.findViewById(R.id.img_file_type);
            name = view.findViewById(R.id.tv_file_name);
            path = view.findViewById(R.id.tv_file_path);
            size = view.findViewById(R.id.tv_file_size);
        }
    }
}
