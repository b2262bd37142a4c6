/*
 * Shows the entries of the app-private file RptScan.dat as a list, lets the user act on a tapped
 * entry, and uploads a report to a server. reloadHistory turns each '#'-separated line into a row
 * map for a SimpleAdapter, and removeEntries rewrites the file without the lines that contain a
 * given text. Tapping an entry that mentions "Virus_On_Memory_Card" offers to delete the file
 * named in its "time" field. Any other tapped entry opens the system uninstall screen for the
 * package in its "from" field, and onResume drops that entry once the package is gone. The upload
 * runs on an AsyncTask thread that fills resultMessage, which the UI thread then shows.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NPRptView extends Activity 
{
	/**
	 * Keys of each row map. onItemClick also finds "from=" and "time=" in the map's toString text,
	 * so renaming a key changes what a tap extracts.
	 */
	private static final String FROMKEY = "from";
    private static final String WHENKEY = "time";
    private static final String IMGKEY = "iconfrom";
    private static final String CONTENTSKEY = "contents";
    SimpleAdapter adapter;
    /**
     * Rebuilt from scratch by every reloadHistory call, with one map per accepted line of
     * RptScan.dat.
     */
    public static ArrayList<HashMap<String, Object>> myArrayList;
    Typeface boldFont;
    ListView listView;
    TextView titleView,titleUpdateView;
    ConnectionDetector connectionDetector;
    SharedPreferences loginPrefs;
	String mobileNo;
	/**
	 * Set to 1 on the UI thread and on the worker thread, and back to 0 when the upload ends;
	 * volatile makes each thread's write visible to the other.
	 */
	volatile int submitting;
	public static final String LoginPREFERENCES = "LoginPrefs";
	/**
	 * Written by doFakeWork on the AsyncTask thread and read by onPostExecute on the UI thread
	 * after doInBackground has returned.
	 */
	String resultMessage = "";
	/**
	 * Holds either the file path from the last memory-card entry or "package:<name>" from the last
	 * uninstall request; onResume acts only on the "package:" form.
	 */
	String filePath = "";
	private Thread ypThread;	
	/**
	 * Number of lines accepted by the last reloadHistory; the tap handlers rebuild the list only
	 * when it is above 1.
	 */
	int entryCount;
	/**
	 * Id of the last tapped row, taken from getItemIdAtPosition; for a SimpleAdapter this equals
	 * the row position.
	 */
	long selectedId = 99;
	
	/**
	 * Posts the licence, "manufacturer__model", the stored mobile number and the report text as
	 * form fields, then sets resultMessage from the reply, or the error message when the server
	 * cannot be reached.
	 */
	private void doFakeWork()
    {
    	HttpClient httpClient = new DefaultHttpClient();
        HttpEntityEnclosingRequestBase httpMethod = new HttpPost("https://reports.example/fastmalwaremobinfo/UploadReport.aspx");
        try 
        {
            // Capacity matches the four form fields added below.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
            nameValuePair.add(new BasicNameValuePair("txtLic", MainActivity.typeface));
            String strMobInfo = Build.MANUFACTURER + "__";
            strMobInfo = strMobInfo + Build.MODEL;
            nameValuePair.add(new BasicNameValuePair("txtManuModel", strMobInfo));
            nameValuePair.add(new BasicNameValuePair("txtMob", mobileNo));
            nameValuePair.add(new BasicNameValuePair("txtVirEntries", MainActivity.strRptLab));
            
            httpMethod.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpMethod);
            // The reply body is split on the marker "Added # ", and only the text after the first
            // marker is used. For example, "...Added # 3 entries</font></p></body></html>" gives
            // "3 entries" after the replacements below.
            String[] strMsgSepr = EntityUtils.toString(response.getEntity()).split("Added # ");
            
            // A reply without the marker, or with nothing after it, counts as a failed submit.
            if(strMsgSepr.length > 1 && strMsgSepr[1].length() != 0)
            {
            	resultMessage = strMsgSepr[1].replaceAll("\r\n", "");
            	resultMessage = resultMessage.replaceAll("</font></p></body></html>", "");
            	resultMessage = resultMessage.replaceAll("\r\n", "");
            }
            else
            	resultMessage = "Error in Submitting Report";
            
            // Clearing the flag marks the upload as finished.
            submitting = 0;
        } 
        catch(IOException e) 
        {
        	resultMessage = "Error in Submitting Report";
        	submitting = 0;
        }
    }
    
    /**
     * Runs doFakeWork off the UI thread. The "Executed" result is not displayed; onPostExecute
     * shows resultMessage instead.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
    	 
        @Override
        protected void onPreExecute() {
        }
 
        @Override
        protected String doInBackground(String... params) {           	
        	      		     	
        	submitting = 1;
        	doFakeWork();
            
            return "Executed";
        }
 
        @Override
        protected void onProgressUpdate(Void... values) {
        }
 
        @Override
        protected void onPostExecute(String result) {           
        	// Runs on the UI thread only after doInBackground has finished, so resultMessage
        	// already holds the reply or the error text.
        	submitting = 0;
        	new AlertDialog.Builder(NPRptView.this)
        	.setTitle("Report Submit Status")
        	.setMessage(resultMessage)
        	.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        	{
            	public void onClick(DialogInterface dialog, int whichButton) 
            	{}
        	}).show();
        }       
    }
    
    /**
     * Asks a yes/no question. Yes empties History.dat and then reloads the list from RptScan.dat;
     * No does nothing.
     */
    private void yesNoAlert(String title, String msg) 
    {
        DialogInterface.OnClickListener myClickListen = new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	if (which == DialogInterface.BUTTON_POSITIVE) 
            	{
                    // Yes button clicked
            		try
        			{
        				// Opening with MODE_PRIVATE replaces the existing content, so closing at
        				// once without writing leaves History.dat empty.
        				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("History.dat", Context.MODE_PRIVATE)));
        				bw.close();
        			} 
        			catch (Exception e) 
        			{
        				e.printStackTrace();
        			}
        			reloadHistory();
                } 
            }
        };
        
        new AlertDialog.Builder(this).setMessage(msg)
        .setPositiveButton("Yes", myClickListen).setNegativeButton("No", myClickListen)
        .setTitle(title)
        .show();        
    }
    
    /**
     * Appends the text exactly as given to RptScan.dat and adds no line break, so callers must
     * include their own separators. Write errors are printed and ignored.
     */
    void writeScanFile(String strWrite, Context context)
	{		
		try
		{
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("RptScan.dat", Context.MODE_APPEND)));
			bw.write(strWrite);
			bw.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Accepts only lines that contain '#' and contain neither "error" nor "Error". Tokens 0, 1 and
	 * 2 go to from, time and contents, and any later tokens are dropped. For example,
	 * "alpha#beta#gamma" gives from=alpha, time=beta, contents=gamma.
	 */
	void reloadHistory()
	{
		String reading;		
		myArrayList = new ArrayList<HashMap<String, Object>>();
		entryCount = 0;
		
		try
		{
			// If RptScan.dat does not exist, this throws and the catch skips setting a new
			// adapter. The list view then keeps its previous adapter, while myArrayList is already
			// empty.
			BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("RptScan.dat")));
			while((reading = br.readLine()) != null) 
			{
				if(reading.contains("#") && reading.contains("error")==false && reading.contains("Error")==false)
				{
					StringTokenizer tokens = new StringTokenizer(reading, "#");
					int cnt = 0;
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// The map joins the list before its text fields are filled. A line such as "#"
					// still yields a row that has only the icon.
					map.put(IMGKEY, R.drawable.spider);// drawable resource id shown in the image view
					myArrayList.add(map);
					while (tokens.hasMoreTokens()) 
					{
						String token = tokens.nextToken();
						// StringTokenizer already merges consecutive '#' characters, so an empty
						// token does not appear here in practice.
						if (token.compareTo("")!=0) 
						{
							switch (cnt) 
							{
								case 0:map.put(FROMKEY, token);break;
								case 1:map.put(WHENKEY, token);break;
								case 2:map.put(CONTENTSKEY, token);break;
							}
						}
						cnt++;
					}
					entryCount++;
				}				
			}
			
			br.close();
			
			adapter = new SimpleAdapter(this, myArrayList, R.layout.scnlistbox, new String[]{FROMKEY, WHENKEY, IMGKEY, CONTENTSKEY},
			          new int[] { R.id.idFromTextView, R.id.idWhenTextView, R.id.idImgView, R.id.idContentTextView});   
					
			listView.setChoiceMode(listView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Keeps only the lines that do not contain the given text anywhere, then recreates the file.
	 * The match is by substring, so removing "com.a" also removes a line mentioning "com.ab".
	 */
	void removeEntries(String entity)
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("RptScan.dat")));
			String reading,strWr = "";
			
			while((reading = br.readLine()) != null) 
			{
				if(reading.contains(entity)==false)
				{
					strWr += reading;
					// readLine strips line endings and writeScanFile adds none, so the separator
					// is put back here.
					strWr += System.getProperty("line.separator");
				}
			}

			br.close();

			String sbFName = getFilesDir() + "/RptScan.dat";
		    File fileDel = new File(sbFName);
		    // The old file must be deleted first because writeScanFile appends; without the
		    // delete, the kept lines would be written twice.
		    fileDel.delete();		    
		    
		    writeScanFile(strWr,getApplicationContext());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isPackageInstalled(String pkg)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which maps to false.
			getPackageManager().getPackageInfo(pkg, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Deletes the report file, then opens the MainActivity in the activity subpackage and closes
	 * this screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		String sbFName = getFilesDir() + "/RptScan.dat";
	    File fileDel = new File(sbFName);
	    fileDel.delete();
		Intent i=new Intent(this, com.peltario.mobilesecurity.activity.MainActivity.class); 
    	startActivity(i);
    	
		finish();		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npscanhist);
        
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setTypeface(boldFont);
        titleView.setVisibility(View.GONE);
        titleUpdateView = (TextView) findViewById(R.id.custom_title_update);
        titleUpdateView.setTypeface(boldFont);
        titleUpdateView.setVisibility(View.VISIBLE);
        titleUpdateView.setText("Scan Report");
        // Tapping the title only finishes the activity; onDestroy still removes RptScan.dat.
        titleUpdateView.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				finish();
			}
		});
        
        connectionDetector = new ConnectionDetector(getApplicationContext());
        listView = (ListView) findViewById(R.id.idHListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The item is the row HashMap, so this is its toString form, such as
				// "{time=/x/y.apk, from=z, contents=...}"; the fields below are cut out of that
				// text.
				String selectedFromList =(listView.getItemAtPosition(position)).toString();
		        selectedId = listView.getItemIdAtPosition(position);

		        // The check runs against the whole map text, so the marker may appear in any
		        // field.
		        if(selectedFromList.contains("Virus_On_Memory_Card")==true)
		        {
		        	int upperIndex = selectedFromList.indexOf("time=");
		 	        if (upperIndex == -1) { return; }
		 	        upperIndex =  selectedFromList.indexOf(',',upperIndex);
		 	  
		 	        // For "{contents=Virus_On_Memory_Card, time=/x/y.apk, from=z}", the path runs
		 	        // from after "time=" up to the next comma, giving "/x/y.apk".
		 	        filePath = selectedFromList.substring( selectedFromList.indexOf("time=") + 5, upperIndex);
		 	        
		 	        String msgList = "Do you want to Delete File From Memory Card: ";
		 	        msgList += System.getProperty("line.separator");
		 	        msgList += System.getProperty("line.separator");
		 	        msgList += filePath; 
		        	
		 	        Environment.getExternalStorageDirectory().getPath();
		 	        final File fileDel = new File(filePath);
		 	        
		        	AlertDialog.Builder builder = new AlertDialog.Builder(NPRptView.this);		
				    builder.setMessage(msgList)
				           .setCancelable(false)
				           .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				           {
				              public void onClick(DialogInterface dialog, int id) 
				              {
				            	  // The entry is removed from the file only when the delete
				            	  // succeeds; a failed delete leaves the list unchanged.
				            	  if(fileDel.delete()==true)
				            	  {
				            		  Toast toast = Toast.makeText(getBaseContext(), "File Deleted successfully.", Toast.LENGTH_LONG);
				            		  toast.show();
				            		  adapter.notifyDataSetChanged();
				            		  removeEntries(filePath);
				            		  if(entryCount>1)
				            		  {
					            		  myArrayList.remove(selectedId);
					            		  myArrayList.clear();
					            		  adapter.notifyDataSetChanged();
					            		  reloadHistory();
				            		  }
				            	  }
				            	  
				            	  adapter.notifyDataSetChanged();
				              }
				           })
				           .setNegativeButton("No", new DialogInterface.OnClickListener() 
				           {
				              public void onClick(DialogInterface dialog, int id) 
				              {}
				           });
				    
				    AlertDialog alertDialog = builder.create();
				    alertDialog.show();
		        }
		        else
		        {
		        	filePath = "";
		        	int upperIndex = selectedFromList.indexOf("from=");
		 	        if (upperIndex != -1)
		 	        {
		 	        upperIndex =  selectedFromList.indexOf(',',upperIndex);
		 	        // For the map text "...from=com.foo, ...", this gives "package:com.foo", the
		 	        // URI form ACTION_DELETE expects.
		 	        filePath = "package:" + selectedFromList.substring( selectedFromList.indexOf("from=") + 5, upperIndex);
		 		    Uri packageURI = Uri.parse(filePath);
		 		    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		 		    // A negative request code means onActivityResult is not called for this
		 		    // launch; onResume handles the return instead.
		 		    startActivityForResult(uninstallIntent,-1);
		 		    
		            // drop the report entry when the package is no longer installed
		 		    Log.d("Files",""+filePath);
		 	        // The check uses the package name from the "package:" string.
		 	        if(isPackageInstalled(packageURI.getSchemeSpecificPart()) == false)
		         	{
		 	        	removeEntries(packageURI.getSchemeSpecificPart());
		 	        	if(entryCount>1)
		 	        	{
			 	        	myArrayList.remove(selectedId);
			        		adapter.notifyDataSetChanged();
			        		reloadHistory();
		 	        	}
		         	}	
		 	        }
		            
		            adapter.notifyDataSetChanged();
		        }
			}
		});
		
        // Fills the list once at creation; onResume reloads it again right afterwards.
        reloadHistory();
        
        LinearLayout urlLay = (LinearLayout) findViewById(R.id.url_lay);
        urlLay.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	        	MainActivity.strUpdToChkVir = "";   
	            
	        	if(connectionDetector.isConnectingToInternet() == false)
	        	{
		            new AlertDialog.Builder(NPRptView.this)
		            .setTitle("Connection Error")
		            .setMessage("Please check the Internet connection.")
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {}
		            }).show();
	        	}
	        	else
	        	{	        		
	        		 // Set before starting the task so the flag shows the upload as running
	        		 // from the start.
	        		 submitting = 1;
	     	        
	     		        loginPrefs = getSharedPreferences(LoginPREFERENCES, Context.MODE_PRIVATE);	     		       	    		   
	     		        // Falls back to a single space when no number is stored.
	     		        mobileNo = loginPrefs.getString("CustomerMobNo", " ");
	     		      
	     		       // The click handler returns right away; the dialog appears from
	     		       // onPostExecute.
	     		       new LongOperation().execute(); 
	     		       
	     		       // onPostExecute shows resultMessage once the upload has finished.
	     	        }  
            }
        });
    }
    
    /**
     * Removing RptScan.dat here means the report does not outlive this activity.
     */
    @Override
	protected void onDestroy()
	{
		super.onDestroy();

		String sbFName = getFilesDir() + "/RptScan.dat";
	    File fileDel = new File(sbFName);
	    fileDel.delete();
	}
    
	@Override
	protected void onResume()
	{
		super.onResume();

		// "package:" is 8 characters long, so substring(8) yields the bare package name; for
		// example, "package:com.foo" gives "com.foo". On a first start filePath is empty, so only
		// the reload runs.
		if(filePath.startsWith("package:") && isPackageInstalled(filePath.substring(8)) == false)
		{
			removeEntries(filePath.substring(8));
			filePath = "";
		}
		reloadHistory();
	}
}
