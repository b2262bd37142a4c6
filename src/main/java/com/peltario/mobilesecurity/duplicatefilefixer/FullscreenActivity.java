package com.peltario.mobilesecurity.duplicatefilefixer;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.peltario.mobilesecurity.R;

/** Shows the image of the extra "imagePath" over the whole screen; a tap closes it. */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        ImageView imageView = findViewById(R.id.fullscreen_image);
        Glide.with(this).load(getIntent().getStringExtra("imagePath")).into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
