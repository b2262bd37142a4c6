/*
 * Serves as the app's home screen: it posts an ongoing protection-status notification, asks for
 * twelve runtime permissions, shows the stored licence expiry text and wires each tile to a
 * feature screen. Before the first scan it copies bundled raw signature resources into app storage
 * through CopyFiles and createFile. It also records the package's build date and version name, and
 * when online and the stored check date in the "Version" preferences has arrived, runs
 * DownloadTask to fetch a remote date string and compare it with appVersion, scheduling the next
 * check eight days ahead. Public static fields carry state between this activity and other
 * screens.
 */
package com.peltario.mobilesecurity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.peltario.mobilesecurity.view.AppActivity;
import com.peltario.mobilesecurity.view.KBFileManagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainActivity extends Activity
{

	/**
	 * Starts as "$" and is set to the empty string on every onCreate.
	 */
	public static String strUpdToChkVir = "$";
	public int iKBCountChk = 0;
	private static final int PERMISSION_REQUEST_CODE = 200;
	static int scanStatusCode;
	static int scanResultCode;
	static String scanStatusText = "";
	public static String strRptLab = "";
	public static String strPackToScn = "#";
	// licence text sent with the scan report upload (NPRptView)
	public static String typeface = "";
	// smsprogbar waits until this is 2
	public static volatile int waitState;
	// scan scope chosen by the scan settings (NPScanSet)
	public static int scanMode;
	public static int NOTIFICATION_ID = 261282;
	/**
	 * Filled in onCreate only when the "isRegister" preference holds the exact string "true";
	 * otherwise it stays null.
	 */
	public Bundle intentExtras = null;
	/**
	 * First set to the build date of classes.dex in dd.MM.yyyy form, then replaced by the package
	 * versionName when that lookup succeeds, or null when the package name is not found;
	 * onPostExecute later parses it as a dd.MM.yyyy date.
	 */
	String appVersion = "";
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * it stays empty when the download fails or returns a non-200 status, which makes
	 * onPostExecute do nothing.
	 */
	String remoteVersionDate = "";

	Dialog renewalDialog;
	/**
	 * The private "EXP_Dt" preferences, assigned in onCreate; showRenewalAlert reads RenDateY from
	 * it, so it must run after onCreate.
	 */
	SharedPreferences expPrefs;
	/**
	 * Assigned near the end of onCreate and used there to reset the date1 stamp.
	 */
	SharedPreferences.Editor expPrefsEditor;
	/**
	 * Launches the home screen as a new task instead of calling super, so Back leaves this
	 * activity alive in its task rather than finishing it.
	 */
	@Override
	public void onBackPressed ()
	{
		Intent startMain = new Intent (Intent.ACTION_MAIN);
		startMain.addCategory (Intent.CATEGORY_HOME);
		startMain.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity (startMain);
	}

	public MainActivity ()
	{
		// A ServiceHandler is built each time the activity is instantiated, and its reference is
		// not stored.
		new ServiceHandler ();
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_main);

		// Mode 0 is Context.MODE_PRIVATE.
		expPrefs = getBaseContext ().getSharedPreferences ("EXP_Dt", 0);

		if (expPrefs.getString ("isRegister", "").equals ("true"))
		{

			intentExtras = getIntent ().getExtras ();

			if (intentExtras != null)
			{
				String package1;
				package1 = intentExtras.getString ("package");
				String license;
				license = intentExtras.getString ("license");

				try
				{

					// Calling length() throws NullPointerException when the "package" extra is
					// missing; the empty catch absorbs it so onCreate carries on.
					int len = package1.length ();

				}
				catch (Exception ex)
				{
				}

			}

		}

		String strClassesDatFilePath = getFilesDir() + "/updatedb.dat";
		File fClassesDat = new File (strClassesDatFilePath);

		if (fClassesDat.exists ())
		{

		}

		// The twelve permissions are requested only if at least one is not yet granted; the answer
		// arrives asynchronously in onRequestPermissionsResult.
		if (!checkPermission ())
		{
			requestPermission ();
		}

		final NotificationCompat.Builder notification;

		// The notification is marked ongoing and posted under the fixed id 200006, so each
		// onCreate replaces the earlier one instead of adding another.
		notification = new NotificationCompat.Builder (this).setSmallIcon (R.drawable.basic_version_logo)
		        .setContentTitle ("Sample Device Guard").setContentText ("Mobile Protection Status: ON");

		Intent resultIntent = new Intent (this, NotReceiveNP.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create (this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack (NotReceiveNP.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent (resultIntent);
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
		// FLAG_UPDATE_CURRENT refreshes extras of an existing matching intent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent (0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setContentIntent (resultPendingIntent);
		notification.setOngoing (true);

		NotificationManager notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);

		notificationManager.notify (200006, notification.build ());

		strUpdToChkVir = "";

		SharedPreferences preferences = getSharedPreferences ("NPSETTINGS", 0);

		// -1 is the marker for a missing key, so ShieldFlag is set to 1 only on first run and a
		// stored value is never overwritten here.
		int check = preferences.getInt ("ShieldFlag", -1);

		if (check == -1)
		{
			SharedPreferences.Editor settingsEditor = preferences.edit ();
			settingsEditor.putInt ("ShieldFlag", 1);
			settingsEditor.commit ();
		}

		SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
        // Falls back to "Demo Version" when no licence is stored; any text containing "Demo" is
        // shown in red.
        String expDate = prefs.getString("RenDateY", "Demo Version");
        // The stored licence key is copied into the static field for use by the report upload
        // screen.
        typeface = prefs.getString("Key", "");

        // Both lookups return the same view; this one is final so the click listeners below can
        // refresh the licence text.
        final TextView txtLicense = (TextView) this.findViewById(R.id.textLicView);

        TextView txtLicView = (TextView) this.findViewById(R.id.textLicView);
        txtLicView.setText(expDate);

        if(expDate.contains("Demo")){
        	txtLicView.setTextColor(Color.parseColor("#FF0000"));
        }

		RelativeLayout scan = (RelativeLayout) findViewById (R.id.lay_scan);
		scan.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{
				// The presence of s0.dat marks that the signature files have already been copied;
				// only when it is absent are the raw resources copied out.
				String strClassesBexFilePath = getFilesDir() + "/s0.dat";
				File fClassesBex = new File (strClassesBexFilePath);

				if (!fClassesBex.exists ())
				{
					String strSigBUDatFilePath;
					String strSigBUDatFile = "npsigbgx.dat";
					strSigBUDatFilePath = getFilesDir() + "/" + strSigBUDatFile;
					String strSigBexFile = "com.peltario.mobilesecurity:raw/npsigbgx";

					CopyFiles(strSigBexFile,strSigBUDatFilePath, strSigBUDatFile);

					// il takes the values 0, 4, 8 and 12, which %x formats as 0, 4, 8 and c, so
					// the files n0, n4, n8, nc and s0, s4, s8, sc are copied; CopyFiles skips any
					// destination that already exists.
					for (int il = 0; il < 16; il += 4)
					{
						String strClassesDatFilePath = String.format (getFilesDir() + "/n%x.dat",il);
						String strClassesBexFile = String.format ("com.peltario.mobilesecurity:raw/n%x",il);
						String strClassesDatFile = String.format ("n%x.dat",il);

						CopyFiles(strClassesBexFile,strClassesDatFilePath, strClassesDatFile);

						String strClassesUDatFilePath = String.format (getFilesDir() + "/s%x.dat",il);
						String strClassesUBexFile = String.format ("com.peltario.mobilesecurity:raw/s%x",il);
						String strClassesUDatFile = String.format ("s%x.dat",il);
						CopyFiles(strClassesUBexFile, strClassesUDatFilePath, strClassesUDatFile);
					}

					// startActivityForResult returns at once, so the licence text refresh below
					// runs as the scan screen opens, not after it closes.
					Intent intent = new Intent (arg0.getContext (), NPFastScan.class);
					startActivityForResult (intent, 0);
					
					SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
			        String expDate = prefs.getString("RenDateY", "Demo Version");

			        txtLicense.setText(expDate);

			        if(expDate.contains("Demo")){
			        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
			        }
				}
				else
				{
					// On later scans the earlier RptScan.dat and Classes.bex are deleted before
					// the scan screen starts; delete simply returns false when a file is absent.
					String strRptScanFilePath = getFilesDir() + "/RptScan.dat";
					File fRptScanFile = new File (strRptScanFilePath);
					fRptScanFile.delete ();

					String strClassesBexFilePath1 = getFilesDir() + "/Classes.bex";
					File fClassesBex1 = new File (strClassesBexFilePath1);
					fClassesBex1.delete ();

					Intent handlerIntent = new Intent (arg0.getContext (), NPFastScan.class);
					startActivityForResult (handlerIntent, 0);

					SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
			        String expDate = prefs.getString("RenDateY", "Demo Version");
			        txtLicense.setText(expDate);
			        if(expDate.contains("Demo")){
			        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
			        }
				}
			}
		});

		RelativeLayout send = (RelativeLayout) findViewById (R.id.lay_toolbox);
		send.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{

				// Opens the file manager screen with request code 0, then re-reads RenDateY so the
				// licence label reflects any change stored since onCreate.
				Intent intent = new Intent (arg0.getContext (), KBFileManagerActivity.class);
				startActivityForResult (intent, 0);

				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
		        String expDate = prefs.getString("RenDateY", "Demo Version");
		        txtLicense.setText(expDate);
		        if(expDate.contains("Demo")){
		        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
		        }
			}
		});

		RelativeLayout bTvue = (RelativeLayout) findViewById (R.id.lay_update);
		bTvue.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{
				
				// Opens the update screen; the licence label is refreshed from "EXP_Dt"
				// immediately afterwards, in the same way as the other tiles.
				Intent intent = new Intent (arg0.getContext (), NpUpdateActivity.class);
				startActivityForResult (intent, 0);
				
				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
		        String expDate = prefs.getString("RenDateY", "Demo Version");
		        txtLicense.setText(expDate);
		        if(expDate.contains("Demo")){
		        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
		        }
			}
		});

		RelativeLayout lay_privacy_control = (RelativeLayout) findViewById (R.id.lay_privacy_control);
		lay_privacy_control.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{

				// Opens the privacy screen and refreshes the licence label the same way.
				Intent intent = new Intent (arg0.getContext (), KBPrivacyActivity.class);
				startActivityForResult (intent, 0);

				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
		        String expDate = prefs.getString("RenDateY", "Demo Version");
		        txtLicense.setText(expDate);
		        if(expDate.contains("Demo")){
		        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
		        }
			}
		});

		RelativeLayout lay_settings = (RelativeLayout) findViewById (R.id.lay_settings);
		lay_settings.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{

				// Opens the settings screen and refreshes the licence label the same way.
				Intent intent = new Intent (arg0.getContext (), NPSettings.class);
				startActivityForResult (intent, 0);

				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
		        String expDate = prefs.getString("RenDateY", "Demo Version");
		        txtLicense.setText(expDate);
		        if(expDate.contains("Demo")){
		        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
		        }
			}
		});

		RelativeLayout lay_task = (RelativeLayout) findViewById (R.id.lay_task);
		lay_task.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{

				// Opens the app list screen and refreshes the licence label the same way.
				Intent intent = new Intent (arg0.getContext (), AppActivity.class);
				startActivityForResult (intent, 0);

				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
		        String expDate = prefs.getString("RenDateY", "Demo Version");
		        txtLicense.setText(expDate);
		        if(expDate.contains("Demo")){
		        	txtLicense.setTextColor(Color.parseColor("#FF0000"));
		        }
			}
		});

		LinearLayout webKBView = (LinearLayout) this.findViewById (R.id.url_lay);
		webKBView.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				// Hands the product home page to whichever app handles ACTION_VIEW for that URI,
				// usually the browser.
				Uri uri = Uri.parse ("http://www.product-home.example");
				Intent intent = new Intent (Intent.ACTION_VIEW, uri);
				MainActivity.this.startActivity (intent);
			}
		});

        // build date of the installed package, taken from classes.dex
        try{
    	    // The zip entry time of classes.dex inside the installed APK serves as a build date; a
    	    // missing entry gives a null ZipEntry, whose NullPointerException the empty catch
    	    // absorbs, leaving appVersion empty.
    	    ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
    	    ZipFile zf = new ZipFile(ai.sourceDir);
    	    ZipEntry ze = zf.getEntry("classes.dex");
    	    long time = ze.getTime();
    	    zf.close();
    	    SimpleDateFormat
    	    formatter = new SimpleDateFormat("dd.MM.yyyy");
    	    appVersion= formatter.format(new java.util.Date(time));
    	}
    	catch (Exception e) { }
    	
    	try {
    		// This result replaces the build date set just above whenever the package info lookup
    		// succeeds.
    		PackageManager manager = getBaseContext().getPackageManager();
            if (manager != null) {
                try {
                	PackageInfo info = manager.getPackageInfo(getBaseContext().getPackageName(), 0);
                	appVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                	appVersion = null;
                }
            }
    	} catch (Exception pkge) {
    	}
    	
    	// The remote version check and its scheduling run only while a connection is present.
    	ConnectionDetector cd = new ConnectionDetector (getApplicationContext ());
		Boolean isInternetPresent = cd.isConnectingToInternet ();
		if (isInternetPresent == true){
			prefs = getSharedPreferences("Version", 0);
	        String alamDt = prefs.getString("YPDate", "");
	        // A stored date in dd.MM.yyyy form has ten characters, so a length above four
	        // separates a saved check date from an absent one.
	        if (alamDt.length()>4){
	        	Calendar cal = Calendar.getInstance();
	        	SimpleDateFormat
	        	formatter = new SimpleDateFormat("dd.MM.yyyy");
                
                // The parsed date lands at midnight, so the download starts on any launch on or
                // after the stored day.
                Date dateVal1 =new  Date (cal.getTimeInMillis());
    		    Date dateVal2 = null;
    		    try {
					dateVal2 = formatter.parse(alamDt); 
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (android.net.ParseException e) {
					e.printStackTrace();
				}
    			if(dateVal1.compareTo(dateVal2) >= 0){
    				new DownloadTask(MainActivity.this).execute("https://updates.example/android/version.ini");
    			} 
	        }
	        else {
	                // With no stored date, the "Version" preferences are cleared and the first
	                // check is set for eight days after today.
	                SharedPreferences.Editor settingsEditor = getBaseContext().getSharedPreferences("Version", 0).edit();
	                settingsEditor.clear();
	                Calendar cal = Calendar.getInstance();
	                cal.add(Calendar.DATE, 8);	                
	                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	                settingsEditor.putString("YPDate", formatter.format(new  Date (cal.getTimeInMillis()))); 
        			settingsEditor.commit();
		}
		

    	}

		// Both sides use dd/MM/yyyy so the day difference compares whole calendar days without the
		// time of day.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String dateStr = sdf1.format(new Date());
		
		prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
        expPrefsEditor = prefs.edit();
        String dateTxtVal = prefs.getString("date1", "");
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		try {
			// An empty or missing date1 throws ParseException here, so date1 is never first
			// written by this block; it is only refreshed once a stored value is more than seven
			// days old.
			Date fDate = sdf.parse(dateTxtVal);
			Date fDateCursor = sdf.parse(dateStr);
			int growingAge = getDaysDifference(fDate, fDateCursor);
			System.out.println("The diff is..: "+growingAge);
			// A gap of 8 days or more resets date1 to today; a gap of exactly 7 leaves it
			// unchanged.
			if(growingAge>7){
				expPrefsEditor.putString("date1", dateStr);
				expPrefsEditor.commit();
			}
		}
		
		catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Subtracts the millisecond times and divides by 86,400,000; integer division truncates toward
	 * zero, so 7.9 days gives 7 and a toDate earlier than fromDate gives a negative count; either
	 * date being null gives 0.
	 */
	public static int getDaysDifference(Date fromDate,Date toDate)
	{
	    if (fromDate == null || toDate == null)
	        return 0;
	    return (int) ((toDate.getTime() - fromDate.getTime()) 
	                / (1000 * 60 * 60 * 24));
	}
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater ().inflate (R.menu.activity_main, menu);
		return true;
	}
	/**
	 * Copies a raw resource into strFilePath in 4096-byte reads, creating or overwriting the file;
	 * a short final read of, say, 1000 bytes is copied into a 1000-byte array so no stale buffer
	 * bytes are written. The loop stops once read returns 0 or -1.
	 */
	public static void createFile(String strFilePath,Context contextInfo, Integer idFromRaw) throws IOException{
	    OutputStream oos =new FileOutputStream(strFilePath);
	    
	    Resources res = contextInfo.getResources();
	    byte[] buf = new byte[4096];

	    InputStream fis = res.openRawResource (idFromRaw);

	    int r;
	    while ((r=fis.read(buf))>0) {
	      if (buf.length == r) {
	        oos.write(buf);
	      } else {
	        byte[] subbuf = new byte[r];
	        System.arraycopy(buf,0,subbuf,0,r);
	        oos.write(subbuf);
	      }
	    }
	    fis.close();
	    oos.flush();
	    oos.close();
	}

	/**
	 * Builds a non-cancellable dialog showing RenDateY; its Close button starts a fresh
	 * MainActivity and finishes this one. An exception from show is swallowed, but the Close
	 * listener is still attached.
	 */
	private void showRenewalAlert ()
	{
		renewalDialog = new Dialog (this);
		renewalDialog.setContentView (R.layout.npupdate_dailog);
		renewalDialog.setTitle ("Renewal Alert!!!");
		TextView tvUpdateStatus = (TextView) renewalDialog.findViewById (R.id.tv_update_status);
		tvUpdateStatus.setText ("Your Antivirus Will Expire on :  " + expPrefs.getString ("RenDateY", ""));
		renewalDialog.setCancelable (false);
		try
		{
			renewalDialog.show ();
		}
		catch (Exception e)
		{
		}
		Button btnClose = (Button) renewalDialog.findViewById (R.id.BtnClose);
		btnClose.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
				Intent intent = new Intent (view.getContext (), MainActivity.class);
				startActivity (intent);
				finish ();
			}
		});
	}

	/**
	 * Passes the content view width to NPTToolActivity on every focus change; before the first
	 * layout pass the width is 0.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged (hasFocus);
		int width = this.getWindow ().findViewById (android.R.id.content).getWidth ();

		NPTToolActivity.gridColumnWidth = width;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem)
	{
		// Handle item selection
		switch (menuItem.getItemId ())
		{
			// Fills the profile dialog from "EXP_Dt": user name, mail, key and activation date,
			// plus RenDateY with any "Renewal Date:" prefix removed.
			case R.id.menu_profile:
				SharedPreferences prefs = getBaseContext().getSharedPreferences("EXP_Dt", 0);
				final Dialog profileDialog = new Dialog(MainActivity.this);
				profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				profileDialog.setCancelable(false); 
				profileDialog.setContentView(R.layout.user_custom_dialog);
				profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				TextView tvUserName = (TextView)profileDialog.findViewById(R.id.tv_userName);
				TextView tvEmailId = (TextView)profileDialog.findViewById(R.id.tv_email_id);
				TextView tvAppliedKey =(TextView)profileDialog.findViewById(R.id.tv_lic_key);
				TextView tvOk = (TextView) profileDialog.findViewById(R.id.tv_ok);
				TextView tvRenewDate = (TextView) profileDialog.findViewById(R.id.tv_renew_date);
				
				tvUserName.setText(prefs.getString("UserName",""));
				tvEmailId.setText(prefs.getString("MailId",""));
				tvAppliedKey.setText(prefs.getString("Key",""));
				TextView tvActivationDate = (TextView)profileDialog.findViewById(R.id.tv_active_date);
				tvActivationDate.setText(prefs.getString("ActiveDate",""));
				tvRenewDate.setText(prefs.getString("RenDateY","").replace("Renewal Date:",""));
				
				tvOk.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				    	profileDialog.dismiss();
				    }
				  });
				profileDialog.show();
				return true;
			case R.id.menu_support:
				// Shows the support dialog; cancel is disabled so only its OK text closes it.
				final Dialog supportDialog = new Dialog(MainActivity.this);
				supportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				supportDialog.setCancelable(false); 
				supportDialog.setContentView(R.layout.user_custom_dialog1);
				supportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				TextView tvOkSupport = (TextView) supportDialog.findViewById(R.id.tv_ok);
				tvOkSupport.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				    	supportDialog.dismiss();
				    }
				  });
				supportDialog.show();
				return true;
			default:
				return super.onOptionsItemSelected (menuItem);
		}

	}

	/**
	 * Returns true only when all twelve permissions are granted; one denial makes onCreate request
	 * the whole set again.
	 */
	private boolean checkPermission ()
	{

		int result1 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.ACCESS_FINE_LOCATION);
		int result2 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.READ_PHONE_STATE);
		int result3 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.CALL_PHONE);
		int result4 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.READ_CALL_LOG);
		int result5 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.READ_CONTACTS);
		int result6 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.READ_EXTERNAL_STORAGE);
		int result7 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.READ_SMS);
		int result8 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.RECEIVE_SMS);
		int result9 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.SEND_SMS);
		int result10 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.WRITE_CALL_LOG);
		int result11 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.WRITE_CONTACTS);
		int result12 = ContextCompat.checkSelfPermission (getApplicationContext (), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED
		        && result4 == PackageManager.PERMISSION_GRANTED && result5 == PackageManager.PERMISSION_GRANTED && result6 == PackageManager.PERMISSION_GRANTED
		        && result7 == PackageManager.PERMISSION_GRANTED && result8 == PackageManager.PERMISSION_GRANTED && result9 == PackageManager.PERMISSION_GRANTED
		        && result10 == PackageManager.PERMISSION_GRANTED && result11 == PackageManager.PERMISSION_GRANTED
		        && result12 == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Toasts every public method of the device's concrete TelephonyManager class along with its
	 * declaring class, one long toast each.
	 */
	public static void printTelephonyManagerMethodNamesForThisDevice (Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
		Class<?> telephonyManagerClass;
		try
		{
			telephonyManagerClass = Class.forName (telephonyManager.getClass ().getName ());
			Method[] methods = telephonyManagerClass.getMethods ();
			for (int idx = 0; idx < methods.length; idx++)
			{
				Toast.makeText (context, methods[idx] + " declared by " + methods[idx].getDeclaringClass (), Toast.LENGTH_LONG).show ();
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace ( );
		}
	}

	/**
	 * The array order differs from checkPermission's order; onRequestPermissionsResult reads
	 * grantResults by position 0 to 11 and only asks whether any of them was denied, so the order
	 * does not change its outcome.
	 */
	private void requestPermission ()
	{

		ActivityCompat.requestPermissions (this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
		        Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
		        Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALL_LOG,
		        Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS }, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{

		switch (requestCode)
		{
			case PERMISSION_REQUEST_CODE:
				// Twelve entries are read, one for each permission in the request; an empty array,
				// returned when the request is interrupted, skips the block.
				if (grantResults.length > 0)
				{

					boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted1 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted2 = grantResults[3] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted3 = grantResults[4] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted4 = grantResults[5] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted5 = grantResults[6] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted6 = grantResults[7] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted7 = grantResults[8] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted8 = grantResults[9] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted9 = grantResults[10] == PackageManager.PERMISSION_GRANTED;
					boolean phoneAccepted10 = grantResults[11] == PackageManager.PERMISSION_GRANTED;

					if (!locationAccepted || !phoneAccepted || !phoneAccepted1 || !phoneAccepted2 || !phoneAccepted3 || !phoneAccepted4 || !phoneAccepted5
					        || !phoneAccepted6 || !phoneAccepted7 || !phoneAccepted8 || !phoneAccepted9 || !phoneAccepted10)
					{

						// The request is repeated only when the system says a rationale should be
						// shown for fine location; after a permanent denial that returns false and
						// nothing more is asked.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							if (shouldShowRequestPermissionRationale (Manifest.permission.ACCESS_FINE_LOCATION))
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								{
									requestPermissions (new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
									        Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
									        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
									        Manifest.permission.SEND_SMS, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_CONTACTS,
									        Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
								}

							}
						}
					}
				}

				break;
		}
	}
	
    /**
     * Resolves a "package:type/name" resource name through getIdentifier and copies it to
     * strSigBUDatFilePath; an existing destination file is left as it is, so repeated calls copy
     * each resource only once.
     */
    public void CopyFiles(String strSigBexFile, String strSigBUDatFilePath, String strSigBUDatFile ) {
		File fClassDatFile = new File(strSigBUDatFilePath);

		if (!fClassDatFile.exists())
		{

		    int resourceIdUpdClz = getResources().getIdentifier(strSigBexFile, null, null);

			try
			{
			    	createFile(strSigBUDatFilePath,getApplicationContext(),resourceIdUpdClz);
			}
			catch (IOException e)
			{
				e.printStackTrace ( );
			}
		}
    }


	/**
	 * Fetches the remote version date on a background thread and compares it in onPostExecute with
	 * appVersion, posting a new-version notification when the remote date is later.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

	    private Context context;

	    public DownloadTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected String doInBackground(String... sUrl) {
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running during the download; the finally block
	        // releases it on every path, including the early returns.
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        wakeLock.acquire();
	        InputStream input = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	            // expect HTTP 200 OK
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                return "Server returned HTTP " + connection.getResponseCode()
	                        + " " + connection.getResponseMessage();
	            }

	            // read the remote version date
	            input = connection.getInputStream();

	            ByteArrayOutputStream output = new ByteArrayOutputStream();
	            byte[] buffer = new byte[4096];

	            int current = 0;
	            while ((current = input.read(buffer)) != -1) {
	                // Cancellation is checked between reads, so a cancelled task stops after its
	                // current 4096-byte chunk.
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                output.write(buffer, 0, current);
	            }
	            // The body is decoded with the platform default charset and stored whole,
	            // including any trailing newline.
	            remoteVersionDate= new String(output.toByteArray());
	        } catch (Exception e) {
	            // The returned string is not used by onPostExecute, which reads only
	            // remoteVersionDate.
	            return e.toString();
	        } finally {
	            try {
	               if (input != null)
	                    input.close();
	            } catch (IOException ignored) {
	            }

	            if (connection != null)
	                connection.disconnect();
	            wakeLock.release();
	        }
	        return null;
	    }
	    
	    @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

	    @Override
	    protected void onPostExecute(String result) {
	    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	    	Date dateVal1=null;
		    Date dateVal2=null;
	    		// Nothing is done, and no new check date is stored, unless a body was received and
	    		// appVersion contains a dot.
	    		if(remoteVersionDate.length()!=0) {
	    			if(appVersion.contains(".")) {
	    				try {
		    				dateVal1 = formatter.parse(remoteVersionDate);
		    			} catch (ParseException e) {
							e.printStackTrace();
						} catch (android.net.ParseException e) {
							e.printStackTrace();
						}
		    		    try {
							dateVal2 = formatter.parse(appVersion);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (android.net.ParseException e) {
							e.printStackTrace();
						} 

						// the next check is scheduled 8 days ahead in either case
						if(dateVal1 != null && dateVal2 != null && dateVal1.compareTo(dateVal2) > 0){
							// Clears the "Version" preferences, stores the next check date, then
							// shows a toast and posts notification 200099, whose tap opens the APK
							// download page through ACTION_VIEW.
							SharedPreferences.Editor settingsEditor = context.getSharedPreferences("Version", 0).edit();
			                settingsEditor.clear();
			                Calendar cal = Calendar.getInstance();
			                cal.add(Calendar.DATE, 8);	                
			                SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy");
			                settingsEditor.putString("YPDate", formatter1.format(new  Date (cal.getTimeInMillis()))); 
		        			settingsEditor.commit();
						    System.out.println("dateString1 is an earlier date than dateString2");
						    Toast.makeText (context, "New Version is Avaliable", Toast.LENGTH_LONG).show ( );
						    NotificationCompat.Builder builder = new NotificationCompat.Builder (context)
	                        .setSmallIcon (R.drawable.basic_version_logo).setContentTitle ("Sample Device Guard").setContentText ( "       New Version Available.");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData (Uri.parse ("https://downloads.example/android/app.apk"));
				            TaskStackBuilder stackBuilder = TaskStackBuilder.create (context);
				            stackBuilder.addParentStack (MainActivity.class);
				            stackBuilder.addNextIntent (intent);
				            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent (0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				            builder.setContentIntent (resultPendingIntent);
				            
				            // getSystemService here is the enclosing activity's method, not one
				            // called on the context field.
				            NotificationManager notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
				            notificationManager.notify (200099, builder.build ());
						} else {
							// With no later remote date, or when either date failed to parse, only
							// the next check date is stored, eight days from today.
							SharedPreferences.Editor settingsEditor = context.getSharedPreferences("Version", 0).edit();
			                settingsEditor.clear();
			                Calendar cal = Calendar.getInstance();
			                cal.add(Calendar.DATE, 8);	                
			                SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy");
			                settingsEditor.putString("YPDate", formatter1.format(new  Date (cal.getTimeInMillis()))); 
		        			settingsEditor.commit();
						}
	    			}
	    			
	    		}
	    	
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);	    
	    }
	}
	
	public void sendKeyToServer() {
	}

}
