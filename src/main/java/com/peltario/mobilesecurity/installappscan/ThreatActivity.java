/*
 * A static warning screen: the toolbar is titled "Threats" and the OK button only closes the
 * activity, returning to the screen that started it.
 */
package com.peltario.mobilesecurity.installappscan;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;

/**
 * Warns that Google Play Protect lists potentially harmful apps on the device.
 */
public class ThreatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.custom_title)).setText("Threats");
        findViewById(R.id.btn_threat_ok).setOnClickListener(v -> finish());
    }
}
