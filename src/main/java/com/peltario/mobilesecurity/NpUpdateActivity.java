/*
 * Runs a file-based update against a remote server: a button tap or a flag set in MainActivity
 * starts BackgroundAsyncTask, which downloads an index file, parses its header and entries, and
 * fetches each listed file whose local CRC32 or size differs. Downloads go through downloadFile
 * into the app's data directory under files, and any failure only raises the shared volatile
 * updateFailed flag. Progress text reaches the UI through statusHandler. On success onPostExecute
 * signals handler, which shows a completion dialog and stores today's date under UPD_DATE in the
 * UPDPREF preferences that onCreate reads back.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NpUpdateActivity extends Activity  {

	ConnectionDetector connectionDetector;
	AsyncTask updateTask;

	TextView lastUpdateText,statusText,updateSuccessText,currentUpdateDateText;
	ImageView protectImage;
	Button okButton;
	Boolean connected = false;
	Boolean downloadStarted,updateAvailable;
	/**
	 * Running total of bytes written by every downloadFile call in this activity instance; it is
	 * only added to and never reset.
	 */
	int bytesDownloaded = 0;
	/**
	 * Date string shown as the last update; runUpdate compares the index signature token against
	 * it case-insensitively and replaces it when they differ.
	 */
	String lastUpdateDate;
	ProgressBar progressBar;
	/**
	 * Formatted once in onCreate; the success handler both shows and stores this value.
	 */
	String currentDate;
	/**
	 * Shared with the background task: both start paths reset them to zero before execute,
	 * totalFiles comes from the index header, and filesDone rises once per accepted entry.
	 */
	int totalFiles = 0, filesDone = 0;
	/**
	 * Written on the worker thread by showError and runUpdate and read on the UI thread in
	 * onPostExecute, hence volatile; runUpdate clears it at the start of every run.
	 */
	volatile boolean updateFailed = false;
	String serverUrl = "https://updates.example/android/";
	Dialog dialog;
	private RelativeLayout startBtn;
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI
	 * thread; it is the success path after onPostExecute and ignores the message contents.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			dialog = new Dialog(NpUpdateActivity.this);
			dialog.setContentView(R.layout.npupdate_dailog);
			dialog.setTitle("Acme Mobile Security");
			TextView message = (TextView) dialog.findViewById(R.id.tv_update_status);
			message.setText("Updated successfully on :\n"+currentDate);
			dialog.setCancelable(false);
			// If showing the dialog throws, the exception is dropped and the view updates below
			// still run.
			try 
			{
				dialog.show();

			} catch (Exception e) 
			{

			}
	        Button btnClose = (Button) dialog.findViewById(R.id.BtnClose);
	        btnClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Because the dialog is not cancelable, this button is how the user leaves it;
					// it opens MainActivity and finishes this activity.
					Intent intent = new Intent(v.getContext(), MainActivity.class);
					startActivity(intent);
					finish();
					
				}
			});
	        
			statusText.setText("");
			startBtn.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			currentUpdateDateText.setVisibility(View.VISIBLE);
			updateSuccessText.setVisibility(View.VISIBLE);
			protectImage.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			SharedPreferences sp = getSharedPreferences("UPDPREF", Context.MODE_PRIVATE);
			String updatedDate = sp.getString("UPD_DATE", "");
			currentUpdateDateText.setText("Current update date :  " +currentDate);
			updateSuccessText.setText("Updated successfully on :  " + currentDate);
			// Overwrites the value runUpdate stored from the index signature, so after a
			// successful run UPD_DATE holds today's date in the getCurrentDate format.
			Editor prefsEditor = sp.edit();
			prefsEditor.putString("UPD_DATE",currentDate); 
			prefsEditor.commit();
			
		}
	};
	

	/**
	 * Formats the device's current time in the default locale as an abbreviated month, an unpadded
	 * day and a four-digit year.
	 */
	private String getCurrentDate()

	{
		Date currentTime = Calendar.getInstance()
				.getTime();
		System.out.println("Current time => " + currentTime);
		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");

		return df.format(currentTime);
	}

	/**
	 * Resolves the app's private data directory from its PackageInfo; if the lookup fails, the
	 * package name itself is returned, so callers appending /files would then build a relative
	 * path.
	 */
	public String GetPackageDirectory()
	{
	    final PackageManager m = getPackageManager();
	    String s = getPackageName();
	    try
	    {
	        PackageInfo p = m.getPackageInfo(s, 0);
	        s = p.applicationInfo.dataDir;
	    } catch (PackageManager.NameNotFoundException e)
	    {
	        Log.w("yourtag", "Error Package name not found ", e);
	    }
	    return s;
	}
	

	/*
	 * Returns false only when the local file matches the expected checksum
	 * and size, otherwise the file has to be downloaded
	 */
	Boolean needsDownload(String fileName, String fileSize,String checksumStr)
	{
		// The local CRC32 is rendered as upper-case hex and must equal checksumStr exactly; then
		// the file length as a decimal string must equal fileSize, so a listed size of 2048
		// matches a 2048-byte file but 02048 does not. Any exception leads to true.
		CRC32 crc = new CRC32();

		try {
			String checksum = Long.toHexString(getChecksumValue(crc, fileName))
					.toUpperCase();
			if (checksum.compareTo(checksumStr) == 0) {
				// Check file size
				String filesDir;
				try {
					filesDir = GetPackageDirectory()
							+ "/files";

					File checkFile = new File(filesDir, fileName);
					if (checkFile.exists()) {
						String localFileSize = Long.toString(checkFile
								.length());

						if (localFileSize.compareTo(fileSize) == 0)
							return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Receives status strings under the filecntandname key from the worker thread and applies them
	 * to statusText on the UI thread, where views may be changed.
	 */
	final Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("filecntandname");
			statusText.setText(message);

		}
	};

	/*
	 * Download a URL into the app's files directory
	 */
	void downloadFile(String myUrl, String fileName) {
		try
		{
			URL url = new URL(myUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			// Every name except the index file has .bin removed, so a request for a.dat.bin is
			// stored as a.dat, the name needsDownload later checks; replace removes every .bin
			// occurrence in the name.
			if (fileName.compareTo("malupd.ini") != 0)
				fileName = fileName.replace(".bin", ""); // Remove extension

			else
			{
				String message = "" + "Downloading index file, Please Wait...";
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("filecntandname", message);
				msg.setData(data);
				statusHandler.sendMessage(msg); // Download index file
				
			}

			String filesDir = GetPackageDirectory()
						+ "/files";

			File folder = new File(filesDir);

			if (!folder.exists()) {

				folder.mkdir();

			}

			// The containment check runs after connect, so the connection is closed explicitly
			// before the rejected name is reported.
			if (!isInFilesDir(filesDir, fileName)) {
				c.disconnect();
				showError("Error : invalid file name " + fileName);
				return;
			}
			
			File target = new File(filesDir, fileName);
			// The body goes to a .tmp sibling and is renamed onto the target only after the stream
			// ends, so an interrupted transfer leaves the existing file as it was.
			File tmp = new File(filesDir, fileName + ".tmp");
			java.io.FileOutputStream fos = null;
			java.io.InputStream is = null;
			try {
			// A non-200 status becomes an IOException so it takes the same error path as a network
			// failure.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode());
			is = c.getInputStream();
			fos = new java.io.FileOutputStream(tmp);
			int fileLength = c.getContentLength();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			
			while ((len1 = is.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, len1);
				bytesDownloaded += len1;
			}
			
			fos.close();
			fos = null;
			if (!tmp.renameTo(target))
				throw new IOException("Cannot replace " + fileName);
			} finally {
				if (fos != null)
					try { fos.close(); } catch (IOException e) { }
				if (is != null)
					try { is.close(); } catch (IOException e) { }
				// After a successful rename the temporary file no longer exists; after a failure
				// this removes the partial download.
				tmp.delete();
				c.disconnect();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			
		}
		catch (MalformedURLException e)
		{
			// Every failure ends in showError and the method returns normally, so runUpdate
			// carries on with the next entry after a failed file download.
			showError("Error in connecting to update server");
			e.printStackTrace();
		} catch (IOException e) {
			showError("Error : " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			showError("Error : " + e.getMessage());
		}
	}

	/*
	 * Returns true when the file name resolves to a path inside filesDir
	 */
	private boolean isInFilesDir(String filesDir, String fileName) {
		// Both paths are canonicalised, resolving .. and symbolic links, and the target must start
		// with the base plus a separator: under base /d/files, ../x resolves to /d/x and fails,
		// /d/files2/x fails because of the separator, and an empty name resolves to the base
		// itself and also fails.
		try {
			String base = new File(filesDir).getCanonicalPath();
			String target = new File(filesDir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * Error hook, the error text is not displayed
	 */
    void showError(final String err) 
    {
        // Setting the flag is what makes onPostExecute show the failure text instead of sending
        // the success message.
        updateFailed = true;
        runOnUiThread(new Runnable() {
            public void run() 
            {
            }
        });
    }
 
	/*
	 * Reset progress bar
	 */
	void resetProgress(String title) {

		// The only place progressBar is assigned, so both start paths call this before executing
		// the task that uses the bar.
		progressBar = (ProgressBar) findViewById(R.id.pbDefault);
		progressBar.setProgress(0);
	}



	/**
	 * Runs runUpdate off the UI thread; publishProgress is not called in the shown code, and the
	 * outcome is read from updateFailed in onPostExecute.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			runUpdate();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			OnUpdate();
		}

		public void OnUpdate() {
		};

		@Override
		protected void onPostExecute(Void result) 
		{
			// Failure re-enables the start button here; on success handler re-enables it instead.
			if (updateFailed)
			{
				statusText.setText("Update failed");
				startBtn.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				return;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			handler.sendMessage(msg);
		}

		/*
		 * Main update method. Download malupd.ini and check every file listed
		 * there by checksum and size, downloading the ones that differ.
		 */
		void runUpdate() 
		{

			// Cleared first so a failure from an earlier run does not mark this one as failed.
			updateFailed = false;
			String urlStr = serverUrl + "malupd.ini"; // Download malupd.ini
			// If this download fails, the parsing below still reads whatever malupd.ini is already
			// on disk, or fails the run if none exists.
			downloadFile(urlStr, "malupd.ini"); // from server

			boolean isHeader = true;

			String line;
			try 
			{
				updateAvailable = false;
				progressBar.setMax(9);
				String filesDir = GetPackageDirectory()
						+ "/files";
				FileInputStream fstream = new FileInputStream(new File(filesDir,
						"/malupd.ini"));

				DataInputStream in = new DataInputStream(fstream);
				try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						in), 8192);
				// Before the Files= line, a line holding Signature= supplies the date; once Files=
				// is seen, only lines starting with $ are treated as entries and other lines are
				// ignored.
				while ((line = br.readLine()) != null)
				{
					// Ignore [Version] string in file
					if (line.compareTo("[Version]") == 0)
						continue;
					if (isHeader)
					{
						if (line.contains("Signature="))
						{
							// Second token is the update date
							StringTokenizer st = new StringTokenizer(line, " ");
							while (st.hasMoreTokens()) 
							{
								// Tokens are taken in pairs and the first of each pair is
								// discarded; an odd token count makes nextToken throw, which the
								// outer catch turns into updateFailed. The second token is stored
								// as UPD_DATE before the comparison, so the preference changes
								// even when nothing is newer.
								String key = st.nextToken();
								String lastDateAndTime = st.nextToken();
								SharedPreferences sp = getSharedPreferences("UPDPREF", Context.MODE_PRIVATE);
						        Editor prefsEditor = sp.edit();
						        prefsEditor.putString("UPD_DATE",lastDateAndTime); 
								prefsEditor.commit();
								if (lastUpdateDate.compareToIgnoreCase(lastDateAndTime) != 0) {
									updateAvailable = true;
									lastUpdateDate = lastDateAndTime;
								}

							}
							continue;
						}
						// For Files=12 the token after = gives totalFiles 12; a non-numeric count
						// throws NumberFormatException and fails the run. This line ends the
						// header.
						if (line.contains("Files="))
						{
							StringTokenizer st =
							new StringTokenizer(line,"=");
							if (st.hasMoreTokens())
							{
								st.nextToken();
								String fileCnt = st.nextToken();
								totalFiles = Integer.parseInt(fileCnt);
							}
							isHeader = false;
							continue;
						}
					}

					// Get file,size,checksum each one separated by comma
					if (line.length() > 0 && line.charAt(0) == '$') 
					{

						// Entries come in comma-separated groups of name, size and checksum:
						// $a.dat,2048,1A2B gives local name a.dat, expected size 2048 and checksum
						// 1A2B, and a stale copy is fetched from serverUrl plus a.dat.bin.
						StringTokenizer st = new StringTokenizer(line, ",");
						while (st.hasMoreTokens()) 
						{
							String fileStr = st.nextToken();
							String sizeStr = st.nextToken();
							String checkSum = st.nextToken();

							String destfile = fileStr;
							destfile = destfile.replace("$", "");
							// Names that would resolve outside the files directory are skipped
							// without counting towards filesDone.
							if (!isInFilesDir(filesDir, destfile))
								continue;
							progressBar.setProgress(++filesDone);
							
							String message = "Please Wait.. Downloading : "+ filesDone+ "/"+ totalFiles;
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("filecntandname", message);
							msg.setData(data);
							statusHandler.sendMessage(msg);

							if (needsDownload(destfile, sizeStr, checkSum))
							{
								updateAvailable = true;
								urlStr = serverUrl + destfile + ".bin";
								downloadFile(urlStr, destfile + ".bin");
								Thread.sleep(1000);
							}
						}
						
					}

				}
				} finally {
					in.close();
				}
			} 
			catch (Exception e)
			{
				// Any read or parse error, including a missing index file, marks the whole run as
				// failed.
				updateFailed = true;
				
			}
			progressBar.setProgress(0);
			return;
			
		}
	}


	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// super.onBackPressed already finishes the activity by default; cancel(true) also
		// interrupts the worker thread.
		if (updateTask != null)
		{
			updateTask.cancel(true);
		}
		finish();
	}

	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npupdate);
		currentDate = getCurrentDate();
		lastUpdateText = (TextView) findViewById(R.id.tvUpdateDate);
		statusText = (TextView) findViewById(R.id.tvStatus);
		updateSuccessText = (TextView) findViewById(R.id.tvUpdateSuccess);
		currentUpdateDateText = (TextView) findViewById(R.id.tvCurrentUpdateDate);
		startBtn = (RelativeLayout) findViewById(R.id.startBtn);
		protectImage = (ImageView) findViewById(R.id.imageView_ptotect);
		
		connectionDetector = new ConnectionDetector(getApplicationContext());
		//Last update date
       
        String updatedDate = "";
        // The stored UPD_DATE decides the label: one specific value triggers a reminder dialog,
        // any non-empty value is shown as it is, and an empty value leads to the fallback branch
        // below.
        SharedPreferences sp = getSharedPreferences("UPDPREF", Context.MODE_PRIVATE);
        updatedDate = sp.getString("UPD_DATE", "");
       
        String lastdate="30.11.1979";
       
        // The reminder value is non-empty, so the next branch also runs and sets the same label
        // text again.
        if (updatedDate.equals("30.11.1979") )
        {
        
        	new AlertDialog.Builder(this)
            .setTitle("Acme Update")
            .setMessage("Please Update Antivirus.")
           
            .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
            	
                }
            	
   				}).show();
        	lastUpdateText.setText("Last update date : "+updatedDate);	
            lastUpdateDate=updatedDate;
            
        }
        if(updatedDate.compareTo("")!=0)
        {
        	lastdate=updatedDate;
		
			lastUpdateText.setText("Last update date : "+lastdate);	
			lastUpdateDate=lastdate;
        }
        else
        {
        	lastdate = "";
        	try 
        	{
				ApplicationInfo ai;
				ai = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
				// Opens the installed APK as a zip to read the classes.dex entry time, closing it
				// in finally; any exception, including a missing entry, leaves lastdate empty and
				// stores nothing, otherwise a fixed date string is saved.
				ZipFile zf = new ZipFile(ai.sourceDir);
				long time;
				try {
					ZipEntry ze = zf.getEntry("classes.dex");
					time = ze.getTime();
				} finally {
					zf.close();
				}
				SimpleDateFormat sdfo = new SimpleDateFormat("dd.MM.yyyy");
				lastdate="10-Jan-2019";
				sp = getSharedPreferences("UPDPREF", Context.MODE_PRIVATE);
				Editor prefsEditor = sp.edit();
				prefsEditor.putString("UPD_DATE",lastdate); 
				prefsEditor.commit();
			} catch (Exception e) 
        	{
			}
			lastUpdateText.setText("Last update date : "+lastdate);	
			lastUpdateDate=lastdate;
        }
        
        // MainActivity sets this shared static string to request an automatic start; it is cleared
        // before the connectivity check, so the request is used once whether or not a connection
        // is found.
        String UPDATE_TO_CHECK_VIRUS=MainActivity.strUpdToChkVir;
        if(UPDATE_TO_CHECK_VIRUS.contains("StartScheduleYP"))
        {
        	Boolean isInternetPresent = false;
     		connected = isInternetPresent = connectionDetector
     				.isConnectingToInternet();
     		MainActivity.strUpdToChkVir="";
     		if(!isInternetPresent)
     		{
     			new AlertDialog.Builder(this).setTitle("Connection Error").setMessage("Please check the Internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener()
     			{
     				public void onClick(DialogInterface dialog, int which)
     				{
     				}
     			}).show();
     		}
     		else
     		{
     		//--UPDATE PROGRAME
     		startBtn.setEnabled(false);
			// Mirrors the start button handler below, except that downloadStarted is not reset
			// here.
			totalFiles = filesDone = 0;

			resetProgress(serverUrl);
			progressBar.setVisibility(View.VISIBLE);

			// Call update process
			updateTask = new BackgroundAsyncTask().execute();
     		}
        }

		startBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Boolean isInternetPresent = false;
				connected = isInternetPresent = connectionDetector
						.isConnectingToInternet();
				if (!connected) 
				{
					new AlertDialog.Builder(NpUpdateActivity.this).setTitle("Connection Error").setMessage("Please check the Internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
				} 
				else
				{
					//--UPDATE PROGRAME
					startBtn.setEnabled(false);
					// The button stays disabled until onPostExecute or handler re-enables it,
					// which keeps a second task from starting while one runs.
					totalFiles = filesDone = 0;
					downloadStarted = false;

					resetProgress(serverUrl);
					progressBar.setVisibility(View.VISIBLE);

					// Call update process
					updateTask = new BackgroundAsyncTask().execute();
				}

			}
		});

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Leaving through OK cancels any running task before switching to MainActivity.
				if (updateTask != null)
					updateTask.cancel(true);
				statusText.setVisibility(View.GONE);
				protectImage.setVisibility(View.GONE);
				Intent myIntent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(myIntent);
				finish();
				 
				 
			}
		});
	}

	/**
	 * Streams the file from the files directory into the supplied Checksum in 1024-byte reads
	 * until read returns -1. If opening or reading fails, the value is whatever was accumulated,
	 * which for a fresh CRC32 with no input is 0.
	 */
	public long getChecksumValue(Checksum checksum, String fileName) {

		String filesDir;
		try {
			filesDir = GetPackageDirectory()
					+ "/files";

			FileInputStream fis = new FileInputStream(new File(filesDir,
					fileName));
			BufferedInputStream bis = new BufferedInputStream(fis);
			try {
			int v;
			byte[] bytes = new byte[1024];

			// read all bytes from file and update the checksum value
			while ((v = bis.read(bytes)) >= 0) {
				checksum.update(bytes, 0, v);
			}

			} finally {
				bis.close();
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		return checksum.getValue();
	}

}
