package com.peltario.mobilesecurity;

/**
 * State of the task killer that outlives its screens.
 */
public class TKRunApp {
	/** 1 when the process list also shows system apps. */
	public static int iShowSystemApps = 0;
}
