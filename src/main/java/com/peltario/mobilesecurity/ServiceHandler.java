/*
 * Sends an HTTP GET or POST through Apache HttpClient and returns the response body as text, or
 * null when the request or the read fails. The request step keeps the entity stream in the static
 * responseStream and the read step turns it into the static responseBody; both are reset at the
 * start of each call and shared by all instances. Callers choose the method with the GET and POST
 * constants.
 */
package com.peltario.mobilesecurity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceHandler {

    static String responseBody;

    public ServiceHandler()
    {
         
    }
    /**
     * Making service call
     * @url - url to make request
     * @method - http request method
     * */
    public String makeServiceCall(String url, int method) 
    {
        // Delegates with null params, so no query string or form body is added.
        return this.makeServiceCall(url, method, null);
    }
    /**
     * Making service call
     * @url - url to make request
     * @method - http request method
     * @params - http request params
     * */
    public String makeServiceCall(String url, int method,List<NameValuePair> params) 
    {
       CloseableHttpClient httpClient = null;
       responseStream = null;
       responseBody = null;
       try 
       {    
    	   httpClient = new DefaultHttpClient();
           HttpResponse httpResponse = null;
            // Checking http request method type
            if (method == POST) 
            {
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null)
                {
                    // Params are sent form-encoded in the request body.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                httpResponse = httpClient.execute(httpPost);
            } 
            else if (method == GET) 
            {
                // appending params to url
                if (params != null) 
                {
                    String paramString = URLEncodedUtils
                            .format(params, "utf-8");
                    // For params name=a b and id=7, the URL gains ?name=a+b&id=7, since form
                    // encoding turns spaces into plus signs.
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }
            responseStream = httpResponse.getEntity().getContent();
        } catch (UnsupportedEncodingException e) {            
            e.printStackTrace();
        } catch (ClientProtocolException e) {          
            e.printStackTrace();
        } catch (IOException e) {            
            e.printStackTrace();
        }
        
        try {
            // If the request step failed, responseStream is null and this throws; the catch below
            // logs it and responseBody stays null. A newline is appended after every line,
            // including the last, so CRLF endings come back as LF.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String ln = null;

            while ((ln =  reader.readLine())!=null)
                sb.append(ln + "\n");

            responseStream.close();
            responseBody = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error(ServiHand)", "Error:" + e.toString());
        } finally {
            // Runs whether or not reading succeeded, closing the stream before the client that
            // produced it.
            try {
                if (responseStream != null)
                    responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (httpClient != null)
                    httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
         // return response string
        return responseBody;
        
    }
    
    static InputStream responseStream;
    
    /**
     * Method codes accepted by makeServiceCall.
     */
    public static final int GET = 1;
    public static final int POST = 2;
}
