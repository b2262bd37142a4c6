package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

/**
 * Shows a waiting screen that finishes once MainActivity.waitState reaches 2, and then resets the
 * value to 0.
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

					// The wait runs on this thread, so the UI thread stays free; waitState may be set
					// from any thread. Once it is 2, the UI thread resets it and closes the screen.
					while (MainActivity.waitState != 2) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							return;
						}
					}
					uiHandler.post(new Runnable() {

						@Override
						public void run() {

							MainActivity.waitState = 0;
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
