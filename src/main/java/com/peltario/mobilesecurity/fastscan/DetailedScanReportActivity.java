/*
 * Builds the scan report once, in onCreate. The threat list comes from SQLiteDb.getViruses() and
 * its size fills the threat counter. The app count, file count and scan time come from values the
 * scan left in SharedPref. The list, the database and both counter views go to AdapterDetailsScan,
 * which calls back through two interfaces this activity implements: onDeleteAppClick opens the
 * system uninstall screen for an app, and getSizeOfList rewrites the threat counter after a
 * removal.
 */
package com.peltario.mobilesecurity.fastscan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.adapter.AdapterDetailsScan;

import java.util.List;

/**
 * The report after a fast or full scan: the threats of the report table, each with its delete
 * (file) or uninstall (app) button, and the counters the scan wrote.
 */
public class DetailedScanReportActivity extends AppCompatActivity implements AdapterDetailsScan.uninstallListener, DetailScanInterface {

    /**
     * Kept as a field so getSizeOfList can rewrite the counter after onCreate.
     */
    TextView threatCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_scan_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.custom_title)).setText("Scan Report");

        // Initialised before any SharedPref.read below.
        SharedPref.init(this);
        SQLiteDb database = new SQLiteDb(this);
        List<Pojo_Malware_Types> threats = database.getViruses();
        threatCountText = findViewById(R.id.txt_threat_count);
        threatCountText.setText(threats.size() + " Threats Detected");
        TextView scanCountText = findViewById(R.id.txt_scan_count);
        scanCountText.setText("App scanned " + SharedPref.read(AppConstants.AppCount, "0"));
        TextView scanTimeText = findViewById(R.id.txt_scan_time);
        // Missing values fall back to "0" and an empty time, so a report opened before any scan
        // reads "Files scanned 0 in ".
        scanTimeText.setText("Files scanned " + SharedPref.read("fileCount", "0") + " in " + SharedPref.read(AppConstants.AppScanTime, ""));

        RecyclerView recyclerView = findViewById(R.id.rv_scan_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterDetailsScan(this, threats, this, database, threatCountText, scanCountText, this));
    }

    @Override
    public void onDeleteAppClick(String packageName, int position) {
        // The uninstall happens in the system's own screen, reached with a package: URI, e.g.
        // package:com.example.app.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    @Override
    public void getSizeOfList(int size) {
        // The adapter calls this after a row is removed so the header matches the rows left, e.g.
        // 3 threats with one file deleted shows "2 Threats Detected".
        threatCountText.setText(size + " Threats Detected");
    }
}
