/*
 * Configures the shared list activity with list type 0 and the kill-selected title; its onCreate
 * only defers to the parent.
 */
package com.peltario.mobilesecurity;

import android.os.Bundle;

public class TKList extends TKActivity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getListType() {
		return 0;
	}
	
	@Override
	protected String getListTitle() {
		return "Kill Selected Processes";
	}
}
