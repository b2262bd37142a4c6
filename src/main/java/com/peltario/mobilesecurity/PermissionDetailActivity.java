/*
 * Shows the description of one permission category together with the installed apps named by the
 * caller. The permissionname extra selects the heading and description resource, and the appinfo
 * extra supplies app labels; each installed application whose label equals one of them becomes an
 * icon-and-label row. The rows are listed in a vertical RecyclerView through
 * PermisssionAppCustomAdapter. The back arrow and the heading both just finish the activity.
 */
package com.peltario.mobilesecurity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.adapter.PermissionAppDataModel;
import com.peltario.mobilesecurity.adapter.PermisssionAppCustomAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionDetailActivity extends AppCompatActivity {
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView recyclerView;
    private static RecyclerView.Adapter adapter;
    private Toolbar toolbar;
    ImageView backArrow;
    Typeface mediumTypeface,regularTypeface;
    TextView customTitleText,privacyControlTitleText,permissionNameText,permissionDescText;
    PermisssionAppCustomAdapter appAdapter;
    ArrayList<PermissionAppDataModel> appModels;
    ArrayList<String> appNames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
        // The toolbar title is blanked so the custom title views in the layout carry the heading.
        getSupportActionBar().setTitle("");
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        customTitleText = (TextView) findViewById(R.id.custom_title);
        customTitleText.setTypeface(mediumTypeface);
        // The generic title is hidden and the privacy-control title shown instead; its text is set
        // below from the permission name.
        customTitleText.setVisibility(View.GONE);
        privacyControlTitleText = (TextView) findViewById(R.id.custom_title_Privacy_control);
        privacyControlTitleText.setVisibility(View.VISIBLE);
        privacyControlTitleText.setTypeface(mediumTypeface);
        privacyControlTitleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        permissionNameText = (TextView) findViewById(R.id.textpermissionName);
        permissionNameText.setTypeface(regularTypeface);

         permissionDescText = (TextView) findViewById(R.id.textpermissionDesc);
        permissionDescText.setTypeface(regularTypeface);
        Intent intent=getIntent();
        String permissionName= intent.getStringExtra("permissionname");
        appModels=new ArrayList<>();

        // Holds app display labels, matched below against installed app labels with exact,
        // case-sensitive equals.
        appNames =(ArrayList<String>) getIntent().getSerializableExtra("appinfo");

        // Names are matched case-insensitively, and the input spelling Calender shows Calendar; a
        // name outside this list leaves the texts as the layout defines them.
        if(permissionName.equalsIgnoreCase("Contacts"))
        {
            permissionNameText.setText("Contacts");
            privacyControlTitleText.setText("Contacts");
            permissionDescText.setText(R.string.contactinfo);
        }
        else if(permissionName.equalsIgnoreCase("SMS"))
        {
            permissionNameText.setText("SMS");
            privacyControlTitleText.setText("SMS");
            permissionDescText.setText(R.string.smsinfo);
        }
        else if(permissionName.equalsIgnoreCase("Calender"))
        {
            permissionNameText.setText("Calendar");
            privacyControlTitleText.setText("Calendar");
            permissionDescText.setText(R.string.calendarinfo);
        }
        else if(permissionName.equalsIgnoreCase("Location"))
        {
            permissionNameText.setText("Location");
            privacyControlTitleText.setText("Location");
            permissionDescText.setText(R.string.locationinfo);
        }
        else if(permissionName.equalsIgnoreCase("Sensor"))
        {
            permissionNameText.setText("Sensor");
            privacyControlTitleText.setText("Sensor");
            permissionDescText.setText(R.string.sensorinfo);
        }
        else if(permissionName.equalsIgnoreCase("Microphone"))
        {
            permissionNameText.setText("Microphone");
            privacyControlTitleText.setText("Microphone");
            permissionDescText.setText(R.string.microinfo);
        }
        else if(permissionName.equalsIgnoreCase("Storage"))
        {
            permissionNameText.setText("Storage");
            privacyControlTitleText.setText("Storage");
            permissionDescText.setText(R.string.storageinfo);
        }
        else if(permissionName.equalsIgnoreCase("Camera"))
        {
            permissionNameText.setText("Camera");
            privacyControlTitleText.setText("Camera");
            permissionDescText.setText(R.string.camerainfo);
        }
        else if(permissionName.equalsIgnoreCase("Phone"))
        {
            permissionNameText.setText("Phone");
            privacyControlTitleText.setText("Phone");
            permissionDescText.setText(R.string.phoneinfo);
        }

        PackageManager pm = getApplicationContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // Every wanted label is compared for each installed app, so two apps sharing a label both
        // appear, a name repeated in appNames adds the same app more than once, and rows follow
        // installed-app order rather than the order of appNames.
        for (ApplicationInfo packageInfo : packages) {
                    for (String data:appNames){
                String appName=packageInfo.loadLabel(pm).toString();
                        if(appName.equals(data)){
                            appModels.add(new PermissionAppDataModel(packageInfo.loadIcon(pm), packageInfo.loadLabel(pm).toString()));

                        }
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_perm_app);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // remeasuring itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The list is fully built before the adapter is attached, so no change notification is
        // needed.
        appAdapter = new PermisssionAppCustomAdapter(appModels);
        recyclerView.setAdapter(appAdapter);


    }
}
