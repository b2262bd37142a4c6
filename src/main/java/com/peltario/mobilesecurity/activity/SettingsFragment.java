/*
 * Builds the settings screen from fragment_friends, with tiles for system info, app lock and
 * website blocking. Tapping a tile asks for location, phone state and storage permissions when any
 * of them is missing. The system info tile opens SystemInfoActivity right away, whether or not
 * permissions were granted, while the app lock tile only makes the request; the website block tile
 * gets a font but no click handler. onRequestPermissionsResult asks again for the four permissions
 * when any was denied and a rationale should be shown for location.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peltario.mobilesecurity.R;

public class SettingsFragment extends Fragment {

    /**
     * Links requestPermission and the re-request in onRequestPermissionsResult to the matching
     * case in the result handler.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * True only if all four permissions are granted. CAMERA, though requested by
     * requestPermission, is not part of this test.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int result3 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result4 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED &&
                result4 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of this array fixes grantResults indices in the result handler: 0 location, 1
     * phone state, 2 read storage, 3 write storage, 4 camera.
     */
    private void requestPermission() {
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CODE
        );
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        ImageView layoutSysInfo = rootView.findViewById(R.id.lay_SysInfo);
        ImageView layAppLock = rootView.findViewById(R.id.lay_applock);
        ImageView laywebsiteBlock = rootView.findViewById(R.id.lay_website_block);

        TextView txtView_sys_info = rootView.findViewById(R.id.txtView_sys_info);
        TextView txtViewApplock = rootView.findViewById(R.id.txtView_AppLock);
        TextView txtViewwebsiteBlock = rootView.findViewById(R.id.txtView_website_blocker);

        txtView_sys_info.setTypeface(boldFont);
        txtViewApplock.setTypeface(boldFont);
        txtViewwebsiteBlock.setTypeface(boldFont);

        layoutSysInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request does not block, so SystemInfoActivity starts before the
                // user answers the dialog.
                if (!checkPermission()) {
                    requestPermission();
                }
                Intent intent = new Intent(getActivity(), SystemInfoActivity.class);
                startActivity(intent);
            }
        });
        layAppLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkPermission()) {
                    requestPermission();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Indices 0 to 3 follow the array order used in requestPermission; index 4,
                // camera, is not examined.
                if (grantResults.length > 0) {
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean phoneStateaccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageaccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean storageaccepted2 = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted && phoneStateaccepted && storageaccepted && storageaccepted2) {
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // shouldShowRequestPermissionRationale is true after an earlier denial
                            // without "don't ask again". Only then are the four non-camera
                            // permissions requested again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSION_REQUEST_CODE);
                                }
                            }
                        }
                    }
                }
                break;
        }

    }
}
