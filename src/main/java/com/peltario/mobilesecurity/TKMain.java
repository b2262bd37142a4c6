package com.peltario.mobilesecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TKMain extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* If the application starts, 
         * we reset the show system apps flag.
         */
        TKRunApp.iShowSystemApps = 0;
        
        Intent i = new Intent(this, TKList.class);
        // Request code 1 is matched in onActivityResult to close this activity.
        startActivityForResult(i, 1);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The list activity has ended
    	// Set ShowSystemApps to zero in order to enable normal start-up behaviour of the application
    	if (requestCode == 1 && resultCode == 0) {
    		TKRunApp.iShowSystemApps = 0;
    		finish();
    	}
    }
}
