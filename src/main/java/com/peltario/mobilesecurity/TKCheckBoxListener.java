/*
 * Toggles a per-process ignore entry in shared preferences when a row's checkbox is clicked, keyed
 * by the row item's process name.
 */
package com.peltario.mobilesecurity;

import android.content.SharedPreferences;
import android.view.View;

public class TKCheckBoxListener implements View.OnClickListener {
	private SharedPreferences pref;
	private TKListItem item;
	private String tag;
	
	public TKCheckBoxListener(SharedPreferences pref, TKListItem item) {
		super();
		this.pref = pref;
		this.item = item;
	}
	
	private void addIgnore() {
		// Add or remove this application to the ignore list
		tag = item.processName;
		// A missing key reads as the empty string, so the first click stores "false" and the next
		// click removes it.
		String ignore = pref.getString(tag, "");
		SharedPreferences.Editor editor = pref.edit();
		if (ignore.equals("false")) {
			editor.remove(tag);
		} else {
			editor.putString(tag, "false");
		}
		editor.commit();
	}

	@Override
	public void onClick(View arg0) {
		addIgnore();
	}
}
