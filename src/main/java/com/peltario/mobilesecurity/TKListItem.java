package com.peltario.mobilesecurity;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One running process in the task killer list.
 */
public class TKListItem {
	public String processName;
	public String label;
	public Drawable icon;
	/** Memory in KB. */
	public long memory;
	/** CPU share in percent. */
	public int cpu;
	/** RunningAppProcessInfo importance. */
	public int importance;
	/** true when the process is selected to be killed. */
	public boolean status;
	/** The process's running services. */
	public List<TKClassListItem> classNames = new ArrayList<TKClassListItem>();
}
