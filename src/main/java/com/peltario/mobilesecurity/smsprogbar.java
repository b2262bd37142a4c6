package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

/**
 * Shows a waiting screen that finishes once MainActivity.h reaches 2, and then resets the value to
 * 0.
 */
public class smsprogbar extends Activity {

	private final Handler uiHandler = new Handler();
	private LinearLayout linProgressBar;
	private boolean isUpdateRequired = false;

	/**
	 * The progress dialog is dismissed right after it is shown, so the waiting phase shows only
	 * this activity's layout.
	 */
	public void basicInitializations() {
		final ProgressDialog dialog = ProgressDialog.show(smsprogbar.this, "",
				"Loading. Please wait...", true);

		dialog.dismiss();
		try {
			Thread transactionViewPage = new Thread() {

				public void initializeApp() {

				}

				public void run() {

					initializeApp();

					// The wait loop runs on the UI thread, so nothing else on that thread runs
					// until h becomes 2, and the value has to be set from another thread.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {

							// wait until MainActivity signals completion
							while (true) {
								if (MainActivity.h == 2) {
									break;
								} else {
								}

							}
							MainActivity.h = 0;
							finish();

						}
					});
				}
			};
			transactionViewPage.start();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsprogbar);

		basicInitializations();

	}

}
