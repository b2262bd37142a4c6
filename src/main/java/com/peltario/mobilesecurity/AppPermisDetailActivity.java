/*
 * Shows one app's privacy details from the extras of the intent that opens it. appName goes into
 * both the toolbar's privacy-control title and the name row, permissioncount is shown as given,
 * and the permissionName string array becomes the groups of an expandable list. The back arrow in
 * the toolbar only finishes the activity.
 */
package com.peltario.mobilesecurity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.adapter.ExpandableListAdapter;

import java.util.Arrays;

/**
 * Per-app privacy view: the app's name, how many permission groups it uses, and each group with
 * its description.
 */
public class AppPermisDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_permis_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// The action bar title is blanked because the toolbar's own text views carry the title.
		getSupportActionBar().setTitle("");

		ImageView backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
		backArrow.setVisibility(View.VISIBLE);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		// The default custom title is hidden and the privacy-control title is shown in its place,
		// so the toolbar displays the app name.
		findViewById(R.id.custom_title).setVisibility(View.GONE);
		TextView titleText = (TextView) findViewById(R.id.custom_title_Privacy_control);
		titleText.setVisibility(View.VISIBLE);

		String appName = getIntent().getStringExtra("appName");
		titleText.setText(appName);
		TextView appNameText = (TextView) findViewById(R.id.textAppName);
		appNameText.setTypeface(regularTypeface);
		appNameText.setText(appName);
		TextView countText = (TextView) findViewById(R.id.textPermissionCount);
		countText.setTypeface(regularTypeface);
		countText.setText(getIntent().getStringExtra("permissioncount"));

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandable_permissions);
		// The intent must carry a permissionName array. Arrays.asList wraps it as a fixed-size
		// list in the extra's order, one list group per entry.
		listView.setAdapter(new ExpandableListAdapter(this, Arrays.asList(getIntent().getStringArrayExtra("permissionName"))));
	}
}
