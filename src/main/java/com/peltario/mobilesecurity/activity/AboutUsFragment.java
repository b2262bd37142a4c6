/*
 * Shows the About screen. onCreateView inflates the layout and applies a Roboto font from assets
 * to each label and to the update button. It also wires the button and four social-media icons so
 * that each opens a fixed web address through an ACTION_VIEW intent. The view references and
 * typeface are stored in fields because onResume, which runs after onCreateView, reuses them to
 * show the app's current version name. onAttach, onCreate and onDetach only call through to the
 * superclass.
 */
package com.peltario.mobilesecurity.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltario.mobilesecurity.R;

public class AboutUsFragment extends Fragment {

    Button checkUpdateButton;
    Typeface typeface;

    TextView titleText,versionText,versionDateText,moreInfoText,websiteText,blogText,antivirusSiteText;
    ImageView facebookIcon,twitterIcon,linkedInIcon,instagramIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_about_us, container, false);

        // One Typeface loaded from the assets folder is shared by every label and reused in
        // onResume. getContext() is non-null here because the fragment is attached before
        // onCreateView runs.
        typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Regular.ttf");
        titleText = view.findViewById(R.id.tv_Title);
        titleText.setTypeface(typeface);
        versionText = view.findViewById(R.id.tv_ver);
        versionText.setTypeface(typeface);
        versionDateText = view.findViewById(R.id.tv_ver_date);
        versionDateText.setTypeface(typeface);
        moreInfoText = view.findViewById(R.id.tv_forMoreInfo);
        moreInfoText.setTypeface(typeface);
        websiteText = view.findViewById(R.id.tv_npav_net);
        websiteText.setTypeface(typeface);
        blogText = view.findViewById(R.id.tv_blog_npav_net);
        blogText.setTypeface(typeface);
        antivirusSiteText = view.findViewById(R.id.tv_indiaantivirus);
        antivirusSiteText.setTypeface(typeface);
        // The button gets the same typeface as the labels above.
        checkUpdateButton = view.findViewById(R.id.btn_check_update);
        checkUpdateButton.setTypeface(typeface);

        facebookIcon = view.findViewById(R.id.img_facebook);
        twitterIcon = view.findViewById(R.id.img_twitter);
        linkedInIcon = view.findViewById(R.id.img_linkedIn);
        instagramIcon = view.findViewById(R.id.img_instagram);





        // Each click builds an ACTION_VIEW intent for an https URI. The system chooses which
        // installed app handles it, such as a browser or the matching native app.
        checkUpdateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the store listing for this app's package id, so the user can see
                        // whether a newer version exists.
                        Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.peltario.mobilesecurity");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
        );

        facebookIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri webpage = Uri.parse("https://www.facebook.com/examplevendor/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
        );

        twitterIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri webpage = Uri.parse("https://twitter.com/examplevendor/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
        );

        linkedInIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri webpage = Uri.parse("https://in.linkedin.com/company/examplevendor");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
        );

        instagramIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri webpage = Uri.parse("https://www.instagram.com/examplevendor/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
        );



        return view;
}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is non-null here because onResume runs only while the fragment is
        // attached.
        PackageManager packageManager=getActivity().getPackageManager();
        PackageInfo packageInfo;
        {
            try {
                // Looks up the package by its hard-coded id. versionName is filled in whatever
                // flag is passed. If the package is not found, the stack trace is printed and the
                // label keeps its text from the layout.
                packageInfo = packageManager.getPackageInfo(
                        "com.peltario.mobilesecurity", PackageManager.GET_CONFIGURATIONS);
                String version = packageInfo.versionName;
                // Builds the label by concatenation. For example, versionName "2.1" gives "Version
                // Name : 2.1". Because this runs on every resume, the label is refreshed whenever
                // the screen comes back into view.
                versionText.setText("Version Name : "+version);
                versionText.setTypeface(typeface);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

    }
}
