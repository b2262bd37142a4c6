/*
 * Downloads the URL given as the first execute argument into cache/temp/temp.apk on a background
 * thread, then asks the system to open it as an Android package through a FileProvider content
 * URI. setContext must run before execute, since onPreExecute shows and onPostExecute dismisses
 * the supplied ProgressDialog and doInBackground reads the context. Failures set one of two int
 * flags in the background, which become a toast on the UI thread afterwards.
 */
package com.peltario.mobilesecurity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class InstallAPK extends AsyncTask<String, Void, Void> {
    private Context context;
    int notFoundFlag = 0;
    int errorFlag = 0;
    ProgressDialog progressDialog;

    @Override
    protected Void doInBackground(String... arg0) {
        try {
            URL url = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();
            // mkdirs creates cache/temp if needed; it returns false without error when the
            // directory already exists.
            File file = new File(context.getCacheDir(),
                    "temp");

            file.mkdirs();
            File outputFile = new File(file, "temp.apk");
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = null;
            try {
                is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.flush();
            } finally {
                fos.close();
                if (is != null) {
                    is.close();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Rebuilds the same path as outputFile; the authority must match a FileProvider
            // declared for the app, otherwise getUriForFile throws IllegalArgumentException,
            // caught below as a general failure.
            File filenew = new File(context.getCacheDir(),
                    "temp/temp.apk");
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.peltario.mobilesecurity.provider", filenew),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context start the installer; the read grant lets it
            // open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (FileNotFoundException e) {
            // HttpURLConnection reports a 404 or 410 response as FileNotFoundException from
            // getInputStream, so this branch means the server had no such file.
            notFoundFlag = 1;
            Log.e("File", "FileNotFoundException! " + e);
        } catch (Exception e) {
            errorFlag = 1;
            Log.e("UpdateAPP", "Exception " + e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        progressDialog.dismiss();
        // Not-found is checked first so at most one toast appears; a successful run shows none.
        if (notFoundFlag == 1)
            Toast.makeText(context, "Application not available",
                    Toast.LENGTH_LONG).show();
        else if (errorFlag == 1)
            Toast.makeText(context, "Update download failed",
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPreExecute() {
        progressDialog.show();
    }

    public void setContext(Context contextf, ProgressDialog pd) {
        context = contextf;
        progressDialog = pd;
    }
}
