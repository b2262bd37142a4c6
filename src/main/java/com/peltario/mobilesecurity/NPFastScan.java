/*
 * Runs a malware scan whose matching is done by native methods from the scanwrap library. onCreate
 * extracts database files, initialises the native database and, by MainActivity.strPackToScn,
 * scans one package, starts a scheduled full scan, prompts, or waits for Start.
 * BackgroundAsyncTask walks installed APKs and external storage, and unzip copies each .dex or .so
 * entry into Classes.bex for Scan. Findings go to RptScan.dat and reportLabels, counters reach the
 * UI through publishProgress, and abortFlag from the abort dialog stops the loops. onPostExecute
 * shows totals and saves the progress maximum that ShowLog reads next time.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NPFastScan extends Activity {

	static {
		// The static initializer runs when the class loads, so the library is bound before
		// onCreate calls InitDatabase; if it cannot be loaded, class loading fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("scanwrap");
	}

	/**
	 * Set to 1 by the abort dialog on the UI thread and polled by the loops of the background
	 * task; it is reset to 0 before each scan and again in onPostExecute.
	 */
	int abortFlag;
	/**
	 * Set to 1 only when InitDatabase returned "Done"; the scheduled branch and the Start button
	 * check it before scanning.
	 */
	int databaseLoaded;
	Button startButton, abortButton;
	ProgressBar progressBar;
	/**
	 * Maximum of the progress bar, counted in files: the number read by ShowLog plus 5000, and
	 * compared with filesScanned once a scan ends.
	 */
	int progressMax;
	int filesScanned, virusFound, virusCleaned, scanMode;
	Dialog resultDialog;
	ImageView scanRunImage;
	Animation scanAnimation;
	/**
	 * The line being built for RptScan.dat, with fields separated by '#' and ending in a line
	 * separator when it is a finding.
	 */
	String reportText = null;
	String currentPackage = null;
	String currentPath = "";
	/**
	 * One finding for reportLabels, shaped "label$path$result_NPAV_", built in step with
	 * reportText.
	 */
	String scanResult, virusDetails = "";
	/**
	 * Collects the virusDetails of every finding, one after another; handed to
	 * MainActivity.strRptLab when the result dialog is closed with findings.
	 */
	String reportLabels = "";;
	/**
	 * Static, so it is shared by all instances; set to 0 on each onCreate.
	 */
	public static int iAlreadyAct;

	TextView pathText, filesScannedText, virusFoundText;

	private native String LoadDatabase(int iScanMode);

	private native String InitDatabase(int iScanMode);

	/**
	 * Returns a text result for the file; callers count it as a finding unless it contains the
	 * MARLOW marker or the word "error" or "Error".
	 */
	private native String Scan(String szScanFile, int iScanMode);

	private native String HeurScan(String szScanFile, int iScanMode);

	/**
	 * Reads npsigdb.dat, which writeSignatureDb keeps, and parses each line longer than two
	 * characters as a decimal number, the last one winning. With no file the base is 200000, so
	 * the bar maximum becomes 205000; a file holding "17000" gives 22000. A non-numeric line
	 * throws inside the try, keeping the value parsed so far.
	 */
	private void ShowLog(String fileString) {
		BufferedReader bufferedReader = null;
		String strLine4;
		progressMax = 200000;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(openFileInput("npsigdb.dat")));
			while ((strLine4 = bufferedReader.readLine()) != null) {
				// Lines of two or fewer characters, such as blank ones, are skipped instead of
				// parsed.
				if (strLine4.length() > 2) {
					progressMax = Integer.parseInt(strLine4, 10);
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		progressMax = progressMax + 5000;
		// progressBar must already be looked up, which is why onCreate calls this after
		// findViewById.
		progressBar.setMax(progressMax);
	}

	/**
	 * Copies a raw resource into fileName in 4096-byte chunks and closes both streams at the end
	 * of input; an IOException during the copy propagates to the caller.
	 */
	public static void createFile(String fileName, Context context, Integer resid) throws IOException {
		OutputStream outputStream = new FileOutputStream(fileName);
		Resources resources = context.getResources();
		byte[] buf = new byte[4096];
		byte[] buf2 = new byte[4096];
		InputStream inputStream = resources.openRawResource(resid.intValue());
		while (true) {
			int readbytes = inputStream.read(buf);
			if (readbytes > 0) {
				// write(byte[]) always writes the whole array, so a short read is copied into an
				// exact-length array first; a read of 1000 bytes writes just those 1000.
				if (4096 == readbytes) {
					outputStream.write(buf);
				} else {
					buf2 = new byte[readbytes];
					System.arraycopy(buf, 0, buf2, 0, readbytes);
					outputStream.write(buf2);
				}
			} else {
				inputStream.close();
				outputStream.flush();
				outputStream.close();
				return;
			}
		}
	}

	/**
	 * Copies only when the destination is missing, so files already extracted are kept.
	 * strSourceFile must be a fully qualified resource name of the form package:raw/name, because
	 * getIdentifier is given no type or package.
	 */
	public void CopyFiles(String strSourceFile, String strFileName, String strRawFile) {
		File file = new File(strFileName);
		if (!file.exists()) {
			int id = getResources().getIdentifier(strSourceFile, null, null);
			try {
				createFile(strFileName, getApplicationContext(), id);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Back does nothing here; the screen is closed by the finish() calls in the dialogs and in the
	 * database checks.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iAlreadyAct = 0;

		// s0.dat is the first file copied by the loop, so its presence marks the database files as
		// extracted; when it is absent every file is copied that is still missing.
		File fileV1 = new File(getFilesDir() + "/s0.dat");
		if (!fileV1.exists()) {
			// germCnt takes 0, 4, 8 and 12, and %x renders them in hex, so the files are n0, n4,
			// n8, nc and s0, s4, s8, sc; for 12 the target is "<files dir>/nc.dat".
			for (int germCnt = 0; germCnt < 16; germCnt += 4) {
				String strFileNameN = String.format(getFilesDir() + "/n%x.dat", germCnt);
				String strRawFileN = String.format("com.peltario.mobilesecurity:raw/n%x", germCnt);
				String strSourceFileN = String.format("n%x.dat", germCnt);
				CopyFiles(strRawFileN, strFileNameN, strSourceFileN);

				String strFileNameS = String.format(getFilesDir() + "/s%x.dat", germCnt);
				String strRawFileS = String.format("com.peltario.mobilesecurity:raw/s%x", germCnt);
				String strSourceFileS = String.format("s%x.dat", germCnt);
				CopyFiles(strRawFileS, strFileNameS, strSourceFileS);
			}

			String strFileNamebgx = getFilesDir() + "/npsigbgx.dat";
			String strRawFilebgx = "com.peltario.mobilesecurity:raw/npsigbgx";
			String strSourceFilebgx = "npsigbgx.dat";
			CopyFiles(strRawFilebgx, strFileNamebgx, strSourceFilebgx);
		}

		databaseLoaded = 1;
		// The native database must report "Done", ignoring case. finish() only schedules the
		// close, so the rest of onCreate still runs, and databaseLoaded = 0 is what later branches
		// check.
		if (InitDatabase(0).compareToIgnoreCase("Done") != 0) {
			Toast.makeText(getBaseContext(), "Loading Database.", Toast.LENGTH_LONG).show();
			databaseLoaded = 0;
			finish();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		scanRunImage = (ImageView) this.findViewById(R.id.img_scan_run_left);
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.npltor);
		startButton = (Button) findViewById(R.id.startprogress);
		abortButton = (Button) findViewById(R.id.abortprogress);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		progressBar.setProgress(0);

		String fileString = "Check";
		// Sets the bar maximum from npsigdb.dat before any scan can publish progress.
		ShowLog(fileString);

		abortButton.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.VISIBLE);
		abortFlag = 0;
		// Scan Option "1" Memory, "2" SD Card and "3" Full give the scopes 0 apps, 1 storage, 2 both.
		scanMode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("scan_option", "1")) - 1;
		filesScannedText = (TextView) findViewById(R.id.TextCnt);
		pathText = (TextView) findViewById(R.id.TextPath);
		virusFoundText = (TextView) findViewById(R.id.TextVirCnt);

		// "package:<name>" scans that one package at once with no prompt; doInBackground reads the
		// name from the same string.
		if (MainActivity.strPackToScn.contains("package:")) {
			abortFlag = 0;
			virusFound = 0;
			startButton.setVisibility(View.INVISIBLE);
			abortButton.setVisibility(View.VISIBLE);
			abortButton.setClickable(true);
			new BackgroundAsyncTask().execute();
			scanRunImage.startAnimation(scanAnimation);

		} else if (MainActivity.strPackToScn.contains("StartScheduleYP:")) {
			// doInBackground sets scanMode to 2 again and clears the request before scanning apps
			// and storage.
			scanMode = 2; // Full System Scan

			if (databaseLoaded == 0) {
				// The request is dropped, as a finished scheduled scan drops it.
				MainActivity.strPackToScn = "";
				finish();
				return;
			}

			filesScanned = 0;
			virusFound = 0;
			abortFlag = 0;
			String filePath = getFilesDir() + "/RptScan.dat";
			File fileDelRptScan = new File(filePath);
			// writeReport appends, so the old report is deleted to make each scan start a fresh
			// one; Classes.bex is the temporary copy of scanned entries.
			boolean deleted = fileDelRptScan.delete();

			String filePath2 = getFilesDir() + "/Classes.bex";
			File fileDelRptScan2 = new File(filePath2);
			boolean deleted2 = fileDelRptScan2.delete();

			startButton.setVisibility(View.INVISIBLE);
			abortButton.setVisibility(View.VISIBLE);
			new BackgroundAsyncTask().execute();
			scanRunImage.startAnimation(scanAnimation);

		} else {
			File updateFile = new File(getFilesDir() + "/updatedb.dat");
			// When updatedb.dat exists the user is asked whether to scan; otherwise the screen
			// waits for the Start button.
			if (updateFile.exists()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Mobile Scan");
				builder.setMessage("Do you want to start scanning..?");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Full System Scan
						filesScanned = 0;
						virusFound = 0;
						abortFlag = 0;
						String filePath = getFilesDir() + "/RptScan.dat";
						File fileDelRptScan = new File(filePath);
						boolean deleted = fileDelRptScan.delete();

						String filePath2 = getFilesDir() + "/Classes.bex";
						File fileDelRptScan2 = new File(filePath2);
						boolean deleted2 = fileDelRptScan2.delete();

						dialog.dismiss();
						startButton.setVisibility(View.INVISIBLE);
						abortButton.setVisibility(View.VISIBLE);
						new BackgroundAsyncTask().execute();
						scanRunImage.startAnimation(scanAnimation);
					}
				});

				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close the scan screen
						finish();
					}
				});
				// Not cancelable, so the dialog closes only through YES, which scans, or NO, which
				// closes the screen.
				builder.setCancelable(false);
				builder.show();
			}
		}

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (databaseLoaded == 0)
					finish();

				// Full System Scan
				filesScanned = 0;
				virusFound = 0;
				abortFlag = 0;
				String filePath = getFilesDir() + "/RptScan.dat";
				File fileDelRptScan = new File(filePath);
				boolean deleted = fileDelRptScan.delete();

				String filePath2 = getFilesDir() + "/Classes.bex";
				File fileDelRptScan2 = new File(filePath2);
				boolean deleted2 = fileDelRptScan2.delete();

				startButton.setVisibility(View.INVISIBLE);
				abortButton.setVisibility(View.VISIBLE);
				new BackgroundAsyncTask().execute();
				scanRunImage.startAnimation(scanAnimation);
			}
		});

		// Abort on selection of Abort Button
		abortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The message ends with two line separators.
				String dblCheckMsg = "Do you want to Abort Scanning?" + System.getProperty("line.separator");
				String messageDblCheck = dblCheckMsg + System.getProperty("line.separator");
				AlertDialog.Builder alertBoxDblCheck = new AlertDialog.Builder(NPFastScan.this);
				// "No" is the positive button and keeps scanning; "Yes" sets abortFlag to 1, which
				// the loops see at their next check, and the task then finishes normally through
				// onPostExecute.
				alertBoxDblCheck.setMessage(messageDblCheck).setCancelable(false).setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						abortFlag = 0;
					}
				}).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String filePath = getFilesDir() + "/Classes.bex";
						File file2 = new File(filePath);
						boolean deleted2 = file2.delete();
						abortFlag = 1;
					}
				});
				AlertDialog alert = alertBoxDblCheck.create();
				alert.show();
			}
		});
	}

	/**
	 * An inner class that reads and writes the activity's fields directly. doInBackground runs on
	 * a worker thread, and each publishProgress reaches OnUpdate on the UI thread.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {

		}

		/**
		 * Scans the APK of every installed package whose source path is readable and does not
		 * contain "/system", checking abortFlag before each package.
		 */
		public void ListServices() {
			PackageManager manager = getPackageManager();
			List<PackageInfo> installedPackages = manager.getInstalledPackages(PackageManager.GET_META_DATA);

			String storagePath = Environment.getExternalStorageDirectory() + "/unzipped/";

			Boolean FetchError = false;

			// Each package's source path comes from its own application info. A package that lacks
			// one is skipped through FetchError.
			for (int f = 0; f < installedPackages.size(); f++) {
				if (abortFlag == 1) {
					break;
				}

				try {
					currentPath = installedPackages.get(f).applicationInfo.publicSourceDir;
				} catch (Exception Error) {
					FetchError = true;
				}

				if (FetchError == true) {
					FetchError = false;
					continue;
				}

				// A substring test, so "/system/app/X.apk" and any other path holding "/system"
				// are skipped.
				if (currentPath.contains("/system")) {
					continue;
				}

				PackageInfo packageInfo = installedPackages.get(f);
				CharSequence appName = null;

				ApplicationInfo ai2 = null;
				try {
					ai2 = manager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				reportText = "";
				appName = manager.getApplicationLabel(ai2);
				reportText = appName.toString();
				currentPackage = packageInfo.packageName;
				reportText = reportText + "#";
				String PackName = currentPackage;
				reportText = reportText + currentPackage;
				reportText = reportText + "#";
				currentPath = packageInfo.applicationInfo.publicSourceDir;
				// Only paths naming an .apk or .APK file are opened as zip archives.
				if (currentPath.contains(".APK") || currentPath.contains(".apk")) {
					unzip(currentPath, PackName, 0);
					publishProgress(filesScanned);
				}
			}
		}

		/**
		 * The bar is driven by filesScanned against progressMax, so it shows files done rather
		 * than a share of a known total.
		 */
		public void OnUpdate() {

			int iCnt = filesScanned;
			progressBar.setProgress(iCnt);

			iCnt = filesScanned;
			filesScannedText.setText("Files Scanned : " + iCnt);
			pathText.setText(currentPath);

			iCnt = virusFound;
			virusFoundText.setText("Virus Found : " + iCnt);
		}

		/**
		 * Walks the tree depth-first, showing each path. Names containing .apk are unzipped as
		 * archives, and names containing .so or .dex are passed to Scan as they are. The tests are
		 * substring tests, so "track.sound" is scanned as a .so file.
		 */
		protected void scanDirectory(File flDirectory) {
			if (abortFlag == 1)
				return;

			File dirfiles[];

			if (flDirectory == null)
				return;

			String file;
			if (flDirectory.isDirectory()) {

				dirfiles = flDirectory.listFiles();

				// listFiles gives null for an unreadable directory, which is then skipped.
				if (dirfiles != null) {

					for (int fIndex = 0; fIndex < dirfiles.length; fIndex++) {
						if (abortFlag == 1)
							return;

						if (dirfiles[fIndex] == null)
							continue;

						file = dirfiles[fIndex].getPath();

						currentPath = file;
						publishProgress(filesScanned);

						if ((file.contains(".apk")) || file.contains(".APK")) {

							filesScanned = filesScanned + 1;
							reportText = "";
							virusDetails = "";
							reportText = "Virus_On_Memory_Card";
							virusDetails = "Virus_On_Memory_Card";
							reportText = reportText + "#";
							reportText = reportText + currentPath;
							virusDetails = virusDetails + "$";
							virusDetails = virusDetails + currentPath;

							String storagePath = Environment.getExternalStorageDirectory() + "/unzipped/";
							// With ScanmemCard set to 1, unzip labels findings
							// "Virus_On_Memory_Card", so storagePath does not become the label.
							unzip(currentPath, storagePath, 1);
						} else if (file.contains(".so") || file.contains(".dex") || file.contains(".SO") || file.contains(".DEX")) {

							filesScanned = filesScanned + 1;
							reportText = "";
							virusDetails = "";
							reportText = "Virus_On_Memory_Card";
							virusDetails = "Virus_On_Memory_Card";
							reportText = reportText + "#";
							reportText = reportText + currentPath;
							virusDetails = virusDetails + "$";
							virusDetails = virusDetails + currentPath;

							scanResult = Scan(currentPath, 1);

							// A result counts as a finding only if it holds neither the MARLOW
							// marker nor an error word.
							if (!scanResult.contains("MARLOW")) {
								if (!(scanResult.contains("File error")) && !(scanResult.contains("error")) && !(scanResult.contains("Error"))
										&& !(scanResult.contains("Reading Error"))) {
									reportText = reportText + "#";
									virusDetails = virusDetails + "$";
									virusDetails = virusDetails + scanResult;
									virusDetails = virusDetails + "_NPAV_";
									// Adds "Virus_On_Memory_Card$<path>$<result>_NPAV_" to
									// reportLabels.
									reportLabels = reportLabels + virusDetails;
									reportText = reportText + scanResult;

									String lineS = System.getProperty("line.separator");
									reportText = reportText + lineS;
									writeReport(reportText, getApplicationContext());
									virusFound = virusFound + 1;
								}
							}
						}

						// Recurses after the file itself is handled; for a regular file the call
						// returns at once because isDirectory is false.
						scanDirectory(dirfiles[fIndex]);
					}
				}
			}
		}

		/**
		 * Appends to RptScan.dat in private storage. Any text containing "Error" or "error" is
		 * dropped whole, so a finding whose label or path holds either word is counted but not
		 * written.
		 */
		void writeReport(String fileString, Context context) {
			try {
				if (fileString.contains("Error") || fileString.contains("error")) {
					return;
				}
				BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("RptScan.dat", Context.MODE_APPEND)));
				buffWriter.write(fileString);
				buffWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads four bytes from offset as a big-endian int; bytes 00 00 01 02 give 258. offset + 3
		 * must lie within b.
		 */
		public int byteArrayToInt(byte[] b, int offset) {
			int value = 0;
			for (int i = 0; i < 4; i++) {
				int shift = (4 - 1 - i) * 8;
				value += (b[i + offset] & 0x000000FF) << shift;
			}
			return value;
		}

		/**
		 * Deleting first and then appending leaves the file holding only fileString, the single
		 * number ShowLog parses.
		 */
		void writeSignatureDb(String fileString, Context context) {
			try {
				String filePath = getFilesDir() + "/npsigdb.dat";
				File file2 = new File(filePath);
				boolean deleted2 = file2.delete();

				BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("npsigdb.dat", Context.MODE_APPEND)));
				buffWriter.write(fileString);
				buffWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns a new array of all of a followed by the first bLen bytes of b; a of length 3
		 * with bLen 2 gives 5 bytes. bLen above b.length throws.
		 */
		public byte[] concateB(byte[] a, byte[] b, int bLen) {
			int aLen = a.length;
			byte[] c = new byte[aLen + bLen];
			System.arraycopy(a, 0, c, 0, aLen);
			System.arraycopy(b, 0, c, aLen, bLen);
			return c;
		}

		/**
		 * Writes the report header and scan time, stores the time under ScnTime in the Scan_Time
		 * preferences, then picks the scan by the request string or by scanMode.
		 */
		protected Void doInBackground(Void... params) {
			File destinationDir = null;
			long startTime = System.currentTimeMillis();
			virusCleaned = 0;

			virusFound = 0;
			int size = 0;

			reportText = "Full Scan Report";
			String lineSep = System.getProperty("line.separator");
			reportText = reportText + lineSep;
			writeReport(reportText, getApplicationContext());

			// "hh" is the 12-hour field, so the report time carries no AM/PM marker.
			CharSequence date = DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date());
			reportText = "Scan Time  : " + date;
			Date date2 = new Date();
			String currentDateTimeString = date2.toLocaleString();

			SharedPreferences scantime = getBaseContext().getSharedPreferences("Scan_Time", 0);
			SharedPreferences.Editor editor = scantime.edit();
			editor.putString("ScnTime", currentDateTimeString);
			editor.commit();

			reportText = reportText + lineSep;
			writeReport(reportText, getApplicationContext());

			if ((MainActivity.strPackToScn.contains("package:"))) {
				try {
					// Everything after the first ':' is the package name;
					// "package:com.example.app" has ':' at 7 and gives "com.example.app".
					size = MainActivity.strPackToScn.indexOf(":");

					currentPackage = null;
					if (size != -1) {
						currentPackage = MainActivity.strPackToScn.substring(size + 1);
					}

					PackageManager managerP = getPackageManager();
					ApplicationInfo ai = null;
					CharSequence appName = null;
					try {
						ai = managerP.getApplicationInfo(currentPackage, PackageManager.GET_META_DATA);
						appName = managerP.getApplicationLabel(ai);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					String storagePath = Environment.getExternalStorageDirectory() + "/unzipped/";
					// If the package is not installed, this lookup throws and the outer catch
					// skips the scan.
					ApplicationInfo ai3 = getApplicationContext().getPackageManager().getApplicationInfo(currentPackage, 0);

					reportText = "";
					virusDetails = "";
					reportText = appName.toString();
					virusDetails = reportText;
					reportText = reportText + "#";
					virusDetails = virusDetails + "$";
					virusDetails = virusDetails + currentPackage;
					reportText = reportText + currentPackage;
					String PackName = currentPackage;
					reportText = reportText + "#";
					currentPath = ai3.publicSourceDir;

					unzip(currentPath, PackName, 0);
					// The pre-increment counts the package itself on top of the entries unzip
					// counted.
					publishProgress(++filesScanned);
				} catch (android.content.pm.PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Replacing the request stops it from matching "package:" again when the screen is
				// opened later.
				MainActivity.strPackToScn = "#";
			} else if ((MainActivity.strPackToScn.contains("StartScheduleYP:"))) {
				// Cleared so that a later start is not taken as another scheduled scan.
				MainActivity.strPackToScn = "";
				scanMode = 2;
				ListServices();
				destinationDir = Environment.getExternalStorageDirectory();
				scanDirectory(destinationDir);
			} else {
				if (scanMode == 0) {
					ListServices();
				} else if (scanMode == 1) {
					destinationDir = Environment.getExternalStorageDirectory();
					scanDirectory(destinationDir);
				} else if (scanMode == 2) {
					ListServices();
					destinationDir = Environment.getExternalStorageDirectory();
					scanDirectory(destinationDir);
				}
			}
			progressBar.setProgress(progressMax);
			currentPath = "Scanning Finished.";
			reportText = "Scanning Finished.";
			reportText = reportText + System.getProperty("line.separator");
			writeReport(reportText, getApplicationContext());
			// The last update shows "Scanning Finished." in the path text.
			publishProgress(filesScanned);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			scanRunImage.setVisibility(View.INVISIBLE);
			scanRunImage.setVisibility(View.GONE);

			abortButton.setVisibility(View.INVISIBLE);
			startButton.setVisibility(View.VISIBLE);
			abortFlag = 0;

			resultDialog = new Dialog(NPFastScan.this);
			resultDialog.setContentView(R.layout.npmsgdlg);
			resultDialog.setTitle("Net Protector Mobile Security");

			TextView textnosig = (TextView) resultDialog.findViewById(R.id.TxtFilesScanned);
			TextView textinfcnt = (TextView) resultDialog.findViewById(R.id.TxtVirusFound);
			TextView textclncnt = (TextView) resultDialog.findViewById(R.id.TxtVirusCleaned);

			String fScan = "Files Scanned : " + filesScanned;
			String vFound = "Virus Found   : " + virusFound;
			// Two digits with a leading zero, so 3 findings are saved as "03".
			String vfCnt = String.format("%02d", virusFound);

			SharedPreferences scantime = getBaseContext().getSharedPreferences("Scan_Time", 0);
			SharedPreferences.Editor editor = scantime.edit();
			editor.putString("VirCnt", vfCnt);
			editor.commit();

			String vClean = "Virus Cleaned : " + virusCleaned;
			textnosig.setText(fScan);
			textinfcnt.setText(vFound);
			textclncnt.setText(vClean);
			resultDialog.setCancelable(false);

			try {
				resultDialog.show();
			} catch (Exception e) {
				// WindowManager - WindowLeaked
			}

			scanRunImage.clearAnimation();
			Button button = (Button) resultDialog.findViewById(R.id.BtnClose);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With findings left, the labels go to MainActivity.strRptLab and the report
					// screen opens before this one finishes.
					if (virusFound - virusCleaned != 0) {
						MainActivity.strRptLab = reportLabels;
						Intent returnIntent = new Intent();
						NPFastScan.this.setResult(RESULT_OK, returnIntent);

						Intent intent2 = new Intent(v.getContext(), NPRptView.class);
						startActivityForResult(intent2, 0);
					}
					finish();
				}
			});

			// Adapts the next bar maximum to the real file count. From the default 205000, a scan
			// of 12000 files saves 17000, which ShowLog turns into 22000; a later scan of 30000
			// saves 35000. Otherwise the stored value is left as it is.
			if (filesScanned > progressMax) {
				progressMax = filesScanned + 5000;
				writeSignatureDb("" + progressMax, getApplicationContext());
			} else if ((progressMax == 205000) && (filesScanned < progressMax)) {
				progressMax = filesScanned + 5000;
				writeSignatureDb("" + progressMax, getApplicationContext());
			}

			String filePath2 = getFilesDir() + "/Classes.bex";
			File fileDelRptScan2 = new File(filePath2);
			boolean deleted2 = fileDelRptScan2.delete();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			OnUpdate();
		}

		// Walks backwards from start to the previous '$' separator (-1 if none)
		public int findIndex(int start, char[] chars) {
			int index = start;
			while (index >= 0 && chars[index] != '$') {
				index--;
			}
			return index;
		}

		// Walks forwards from start to the next '$' separator, stopping at end
		public int findIndex2(int start, char[] chars, int end) {
			int index = start;
			while (index < end && chars[index] != '$') {
				index++;
			}
			return index;
		}

		/**
		 * Creates storagePath + dir, with any parents, unless it is already a directory.
		 */
		private void _dirChecker(String storagePath, String dir) {
			File f = new File(storagePath + dir);

			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}

		/**
		 * Streams the entries of the archive at source. Every entry is counted, and each .dex or
		 * .so entry is copied to Classes.bex and scanned, labelled with PackagName or
		 * "Virus_On_Memory_Card" when ScanmemCard is 1.
		 */
		public void unzip(String source, String PackagName, int ScanmemCard) {
			String destination = getApplicationContext().getFilesDir().getAbsolutePath();

			FileInputStream fileInputstream = null;
			ZipInputStream zipinputstream = null;
			try {
				fileInputstream = new FileInputStream(source);

				zipinputstream = new ZipInputStream(fileInputstream);

				ZipEntry zipentry;

				// For a file stream, available() of 0 means an empty file; returning here still
				// runs the finally block.
				if (fileInputstream.available() == 0) {
					return;
				}

				while ((zipentry = zipinputstream.getNextEntry()) != null) {
					if (abortFlag == 1) {
						break;
					}

					// Counted before the directory test, so directory entries add to filesScanned
					// as well.
					filesScanned = filesScanned + 1;

					if (zipentry.isDirectory()) {
						continue;
					}

					currentPath = source + "/" + zipentry.getName();
					publishProgress(filesScanned);

					// The test is on the entry's name, so an entry whose name contains ".dex"
					// anywhere goes to the native scanner.
					if (zipentry.getName().contains(".dex")) {

						byte[] buffer = new byte[2048];

						currentPath = source + "/" + zipentry.getName();

						// MODE_PRIVATE truncates, so each entry replaces the last one's bytes, and
						// the file lands in getFilesDir, the same place destFile names.
						FileOutputStream outstreamc = openFileOutput("Classes.bex", MODE_PRIVATE);
						int len = 0;
						do {
							// ZipInputStream.read returns -1 at the end of the current entry, not
							// of the archive, so this copies exactly one entry.
							len = zipinputstream.read(buffer, 0, 2048);
							if (len == -1) {
								break;
							}
							outstreamc.write(buffer, 0, len);

							byte[] cBuf = new byte[len];
							System.arraycopy(buffer, 0, cBuf, 0, len);

							if (abortFlag == 1) {
								break;
							}
						} while (true);
						outstreamc.close();

						String destFile = destination + "/Classes.bex";

						reportText = "";
						if (ScanmemCard == 1) {
							reportText = "Virus_On_Memory_Card";
						} else {
							reportText = PackagName;
						}
						virusDetails = reportText;
						// virusDetails becomes "label$path$", and a finding appends
						// "<result>_NPAV_" to it.
						virusDetails = virusDetails + "$";

						reportText = reportText + "#";
						reportText = reportText + currentPath;
						virusDetails = virusDetails + currentPath;
						virusDetails = virusDetails + "$";

						// A failed Scan sets an error result, so the later filters drop it and it
						// is not counted as a finding.
						scanResult = "#";

						try {
							Log.i("YPSOFT", destFile);

							scanResult = Scan(destFile, 1);
							Log.i("YPSOFT", "Done YP");

						} catch (Exception e) {
							Log.i("YPSOFT", "Exception Found");
							reportText = "Virus_On_Memory_Card";
							scanResult = "Error";
						}

						if (!scanResult.contains("MARLOW")) {
							if (!(scanResult.contains("File error")) && !(scanResult.contains("error")) && !(scanResult.contains("Error"))
									&& !(scanResult.contains("Reading Error"))) {
								reportText = reportText + "#";
								reportText = reportText + scanResult;
								virusDetails = virusDetails + scanResult;
								virusDetails = virusDetails + "_NPAV_";
								reportLabels = reportLabels + virusDetails;
								String lineS = System.getProperty("line.separator");
								reportText = reportText + lineS;
								writeReport(reportText, getApplicationContext());
								virusFound = virusFound + 1;
							}
						}
						Log.i("MD5 :", "" + scanResult);
					}

					// This test is separate from the .dex test, so a name containing both markers
					// is handled twice. The second pass reads an entry stream that is already used
					// up.
					if (zipentry.getName().contains(".so")) {

						byte[] buffer = new byte[2048];

						currentPath = source + "/" + zipentry.getName();
						Log.i("File:", currentPath);

						FileOutputStream outstreamc = openFileOutput("Classes.bex", MODE_PRIVATE);
						int len = 0;

						do {
							len = zipinputstream.read(buffer, 0, 2048);
							if (len == -1) {
								break;
							}
							outstreamc.write(buffer, 0, len);

							byte[] cBuf = new byte[len];
							System.arraycopy(buffer, 0, cBuf, 0, len);
						} while (true);

						outstreamc.close();

						String destFile = destination + "/Classes.bex";

						reportText = "";
						if (ScanmemCard == 1) {
							reportText = "Virus_On_Memory_Card";
						} else {
							reportText = PackagName;
						}
						virusDetails = reportText;
						virusDetails = virusDetails + "$";
						reportText = reportText + "#";
						reportText = reportText + currentPath;
						virusDetails = virusDetails + currentPath;

						scanResult = Scan(destFile, 1);

						if (!(scanResult.contains("MARLOW"))) {
							if (!(scanResult.contains("File error")) && !(scanResult.contains("error")) && !(scanResult.contains("Error"))
									&& !(scanResult.contains("Reading Error"))) {
								reportText = reportText + "#";
								reportText = reportText + scanResult;
								virusDetails = virusDetails + "$";
								virusDetails = virusDetails + scanResult;
								virusDetails = virusDetails + "_NPAV_";
								reportLabels = reportLabels + virusDetails;

								String lineS = System.getProperty("line.separator");
								reportText = reportText + lineS;
								writeReport(reportText, getApplicationContext());
								virusFound = virusFound + 1;
							}
						}
					}
				}

				// The finally block closes the streams. Any failure is logged, and the rest of that
				// archive is skipped.
			} catch (Exception e) {
				Log.e("Decompress", "unzip", e);
			} finally {
				try {
					// Closing the ZipInputStream also closes the FileInputStream it wraps, so only
					// one of them needs closing.
					if (zipinputstream != null) {
						zipinputstream.close();
					} else if (fileInputstream != null) {
						fileInputstream.close();
					}
				} catch (IOException e) {
					Log.e("Decompress", "unzip", e);
				}
			}
		}
	}

}
