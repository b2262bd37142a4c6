package com.peltario.mobilesecurity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the tool box records that NPTToolActivity copies to files/androiddb.dat.
 */
public class NPTToolBoxUtils {
	private final Context context;

	public NPTToolBoxUtils(Context context) {
		this.context = context;
	}

	/**
	 * The records, each "displayName,description,package,latestVersion,downloadUrl,iconFileName"
	 * and ended by "$"; line breaks in the file are dropped.
	 */
	public String getFilePaths() {
		StringBuilder records = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("androiddb.dat")));
			String line;
			while ((line = reader.readLine()) != null) {
				records.append(line.trim());
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records.toString();
	}
}
