/*
 * Shows the activity_kbexternal screen under the app toolbar, with the space-analyser title and a
 * back arrow that finishes the activity.
 */
package com.peltario.mobilesecurity.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;

public class KBExternalActivity extends AppCompatActivity {

    ImageView backArrow;
    Toolbar toolbar;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbexternal);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the support action bar first, or getSupportActionBar below
        // returns null.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title leaves only the custom title view visible.
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView custom_title = (TextView) findViewById(R.id.custom_title);
        custom_title.setTypeface(typeface);
        // Hides the generic title and shows the space-analyser title in its place.
        custom_title.setVisibility(View.GONE);

        TextView custom_title_analyser = (TextView) findViewById(R.id.custom_title_space_analyser);
        custom_title_analyser.setVisibility(View.VISIBLE);
        custom_title_analyser.setTypeface(typeface);

        backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the previous activity on the back stack.
                finish();
            }
        });

    }
}
