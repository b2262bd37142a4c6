package com.peltario.mobilesecurity.util;

import android.app.Activity;
import android.widget.Toast;

public class CreateToast {
    private Activity activity;
    public CreateToast(Activity activity){
        this.activity = activity;
    }
    /**
     * Only 500, 404 and 502 produce a toast; any other code, including success codes, shows
     * nothing. The 500 case shows the internal server error text.
     */
    public void serverResponse(int responseCode){
        switch (responseCode){
            case 500 :
                Toast.makeText(activity,"Internal server error.", Toast.LENGTH_SHORT).show();
                break;
            case 404:
                Toast.makeText(activity,"File not found.",Toast.LENGTH_SHORT).show();
                break;
            case 502:
                Toast.makeText(activity,"Wasn\'t able to serve the requested object.",Toast.LENGTH_SHORT).show();
                break;
            default: break;
        }

    }
// Show Toast Message...
    public  void showToast(String message, int duration){
        // Any exception from building or showing the toast is printed and swallowed, so callers
        // never see a failure here.
        try {
            Toast.makeText(activity, message, duration).show();
        }
        catch(Exception e) {
           e.printStackTrace();
        }
    }
}
