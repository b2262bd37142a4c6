/*
 * Shows the activity_images layout and nothing more.
 */
package com.peltario.mobilesecurity.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.R;

public class KBImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
    }
}
