/*
 * Backs a GridView with icons. Each position decodes the byte array at that index into a bitmap
 * inside a square ImageView of columnWidth pixels, while getItem returns the file name at the same
 * index. The images and fileNames lists are index-parallel, and the count follows images.
 */
package com.peltario.mobilesecurity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter of the tool box: one square image per icon file, decoded from its bytes.
 */
public class NPTToolImageAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<byte[]> images;
	/**
	 * In the same order as images: position i names the icon images.get(i).
	 */
	private final ArrayList<String> fileNames;
	private final int columnWidth;

	public NPTToolImageAdapter(Context context, ArrayList<byte[]> images, ArrayList<String> fileNames, int columnWidth, boolean selectionEnabled) {
		this.context = context;
		this.images = images;
		this.fileNames = fileNames;
		this.columnWidth = columnWidth;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return fileNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, but scale type, size and bitmap are set again on each call so
		// a reused view never shows an earlier icon.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
		byte[] image = images.get(position);
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		return imageView;
	}
}
