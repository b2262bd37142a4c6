/*
 * Fills the install page from the opening intent's extras: the picture bytes are decoded into the
 * icon, and DisplayName, Description and Version fill the text views. On Install, the downloadurl
 * extra is handed to a new InstallAPK task together with a non-cancelable progress dialog built
 * here.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Install page of a tool box app that is not installed: its icon, name, description and version,
 * and an Install button that downloads and opens the package through InstallAPK.
 */
public class NPTToolDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npt_tool_detail);

		final Intent intent = getIntent();
		// The picture extra is required, because its length is read directly to decode the whole
		// array.
		byte[] picture = intent.getByteArrayExtra("picture");
		((ImageView) findViewById(R.id.img_tool)).setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
		((TextView) findViewById(R.id.tv_tool_name)).setText(intent.getStringExtra("DisplayName"));
		((TextView) findViewById(R.id.tv_tool_description)).setText(intent.getStringExtra("Description"));
		((TextView) findViewById(R.id.tv_tool_version)).setText("Version : " + intent.getStringExtra("Version"));

		Button installButton = (Button) findViewById(R.id.btn_install);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog and a new task are made on every tap. The dialog is only configured
				// here and is not shown; it is handed to InstallAPK.
				ProgressDialog progressDialog = new ProgressDialog(NPTToolDetailActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Installing Please wait...");
				InstallAPK installApk = new InstallAPK();
				installApk.setContext(getApplicationContext(), progressDialog);
				installApk.execute(intent.getStringExtra("downloadurl"));
			}
		});
	}
}
