/*
 * Builds the rows of the process list from TKListItem objects. Each row is a horizontal container
 * holding a checkbox, an icon and a two-line text; it is created once and then rebound on every
 * call. Checkbox clicks go to a TKCheckBoxListener that shares the adapter's preferences, and the
 * row's own tag is set to the item's process name.
 */
package com.peltario.mobilesecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TKListArrayAdapter extends ArrayAdapter<TKListItem> {
	private List<TKListItem> items;
	private SharedPreferences pref;
	TextView textView; 
	public TKListArrayAdapter(Context context, List<TKListItem> objects, SharedPreferences pref) {
		// The layout resource id is unused because getView builds every row itself.
		super(context, -1, objects);
		items = objects;
		this.pref = pref;
	}
	// Maps a process importance level to a short description
	private String kind(int importance) {
		// Values other than the six listed give an empty string; for example 300 gives "service"
		// and 250 gives "".
		String out = "activity";
		if (importance == 100) {
			out = "foreground";
		} else if (importance == 130) {
			out = "activity";
		} else if (importance == 200) {
			out = "activity"; // visible activity
		} else if (importance == 300) {
			out = "service";
		} else if (importance == 400) {
			out = "background";
		} else if (importance == 500) {
			out = "empty";
		} else {
			out = "";
		}
		return out;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		TKListItem item = items.get(position);
		
		View output = convertView;
		// Children are created only for a fresh row; recycled rows already hold them and are found
		// again by their tags.
		if (output == null) {
			LinearLayout container = new LinearLayout(context);
			output = container;
			container.setPadding(0, 5, 0, 5);
			container.setGravity(Gravity.CENTER_VERTICAL);
			CheckBox c = new CheckBox(context);
			c.setTag("check");
			c.setFocusable(false);
			container.addView(c);
			ImageView imageView = new ImageView(context);
			imageView.setTag("icon");
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(60);
			imageView.setMaxWidth(60);
			container.addView(imageView);
			textView = new TextView(context);
			textView.setTag("text");
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(16);
			container.addView(textView);
		}
		ImageView imageView = (ImageView) output.findViewWithTag("icon");
		imageView.setImageDrawable(item.icon);
		TextView text = (TextView) output.findViewWithTag("text");
		// Memory is divided by 1024 with integer division, so 204800 shows as 200 and 1500 as 1.
		text.setText(item.label + "\n" + (item.memory / 1024L) + "MB, " + item.cpu
				+ "%, " + kind(item.importance));
		CheckBox checkBox = (CheckBox) output.findViewWithTag("check");
		checkBox.setChecked(item.status);
		// A new listener is attached on each bind so that a recycled checkbox acts on the item now
		// shown.
		checkBox.setOnClickListener(new TKCheckBoxListener(pref, item));
		output.setTag(item.processName);
		return output;
	}

}
