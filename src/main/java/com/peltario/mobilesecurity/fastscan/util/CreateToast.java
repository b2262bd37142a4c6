/*
 * Maps an HTTP status code to a short toast on the given activity.
 */
package com.peltario.mobilesecurity.fastscan.util;

import android.app.Activity;
import android.widget.Toast;

public class CreateToast {

    /**
     * Held only as the context for Toast.makeText.
     */
    private Activity activity;

    public CreateToast(Activity context){
        this.activity = context;
    }

    /**
     * Shows a toast only for 500, 404 and 502; any other status returns silently with no message.
     */
    public void serverResponse(int statusCode){
        String msg = "";

        switch(statusCode){
            case 500:
                msg = "Internal server error.";
                break;
            case 404:
                msg = "File not found.";
                break;
            case 502:
                msg = "Wasn't able to serve the requested object.";
                break;
            default:
                return;
        }
        // Reached only for the three listed codes, since the default branch has already returned.
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
    }

}
