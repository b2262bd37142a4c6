/*
 * Groups the device's non-system apps by the permission groups they request and shows one row per
 * group that at least one app uses, with an icon, title, app count and the list of app labels. The
 * package scan and the row building all run inside onCreateView on the calling thread, before the
 * view is returned. During the scan, one label list per group is filled and a map records which
 * groups received any app. A row is then built for each map key, and the rows are sorted by
 * permission name and bound to a PermissionCustomAdapter. An app that requests several groups
 * appears in each of their lists.
 */
package com.peltario.mobilesecurity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.adapter.PermissionCustomAdapter;
import com.peltario.mobilesecurity.adapter.PermissionDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewByAppPermFragment extends Fragment {
    /**
     * Rebuilt from scratch on every onCreateView, so the rows reflect the apps installed when the
     * view is created.
     */
    List<PermissionDataModel> permissionList;
    PermissionCustomAdapter permissionAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private static RecyclerView.Adapter adapter;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewByAppPermFragment.
     */
    public static ViewByAppPermFragment newInstance(String param1, String param2) {
        ViewByAppPermFragment fragment = new ViewByAppPermFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewByAppPermFragment() {
        // Required empty public constructor
    }

    /**
     * Not a Fragment override, so it runs only when something calls it; it pops the top entry of
     * the hosting activity's support fragment back stack.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }




    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Forwards the URI to mListener; nothing happens while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_view_by_app_perm, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_perm);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        permissionList = new ArrayList<>();
        // Keyed by group name. Each value is the same list object as the matching local below, so
        // the map only marks which groups have at least one app while the lists keep growing
        // during the scan.
        HashMap<String, ArrayList<String>> permissionHashMap = new HashMap<String, ArrayList<String>>();

        ArrayList<String> contact = new ArrayList<String>();
        ArrayList<String> phone = new ArrayList<>();
        ArrayList<String> microphone = new ArrayList<>();
        ArrayList<String> storage = new ArrayList<>();
        ArrayList<String> location = new ArrayList<>();
        ArrayList<String> calendar = new ArrayList<>();
        ArrayList<String> camera = new ArrayList<>();
        ArrayList<String> sensor = new ArrayList<>();
        ArrayList<String> sms = new ArrayList<>();
        ArrayList<String> permittedWithStrings = new ArrayList<String>();
        // Taken from the hosting activity, so this needs the fragment to be attached when the view
        // is created.
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // System apps (FLAG_SYSTEM set) are skipped. A package that disappears between listing and
        // lookup throws NameNotFoundException, which is logged while the scan continues.
        for (ApplicationInfo packageInfo : packages) {
            try {
                PackageInfo foo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = null;
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    //not a system app
                    permittedWithStrings.clear();
                    requestedPermissions = foo.requestedPermissions;
                    // An app that requests no permissions joins no group.
                    if (requestedPermissions == null) {
                        continue;
                    }
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        permittedWithStrings.add(requestedPermissions[i]);
                    }

                    // List.contains uses exact, case-sensitive equality with the full permission
                    // names. Any one name from a group is enough, and an app that requests both
                    // READ_CONTACTS and WRITE_CONTACTS is still added to contact only once.
                    if (permittedWithStrings.contains("android.permission.READ_CONTACTS") || permittedWithStrings.contains("android.permission.WRITE_CONTACTS")) {
                        contact.add(packageInfo.loadLabel(pm).toString());
                        // Putting the same list again only replaces the value with itself, so the
                        // map never holds more than one key per group.
                        permissionHashMap.put("Contacts", contact);
                    }
                    if (permittedWithStrings.contains("android.permission.READ_CALENDAR") || permittedWithStrings.contains("android.permission.WRITE_CALENDAR")) {
                        calendar.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Calendar", calendar);
                    }
                    if (permittedWithStrings.contains("android.permission.READ_EXTERNAL_STORAGE") || permittedWithStrings.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        storage.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Storage", storage);
                    }
                    if (permittedWithStrings.contains("android.permission.ACCESS_FINE_LOCATION") || permittedWithStrings.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        location.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Location", location);
                    }
                    if (permittedWithStrings.contains("android.permission.BODY_SENSORS")) {
                        sensor.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Sensor", sensor);
                    }
                    if (permittedWithStrings.contains("android.permission.RECORD_AUDIO")) {
                        microphone.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Microphone", microphone);
                    }
                    if (permittedWithStrings.contains("android.permission.CAMERA")) {
                        camera.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Camera", camera);
                    }
                    // Any one of these six SMS-related names puts the app into the SMS list.
                    if (permittedWithStrings.contains("android.permission.SEND_SMS") || permittedWithStrings.contains("android.permission.RECEIVE_SMS") || permittedWithStrings.contains("android.permission.READ_SMS")
                            || permittedWithStrings.contains("android.permission.RECEIVE_WAP_PUSH") || permittedWithStrings.contains("android.permission.RECEIVE_MMS") || permittedWithStrings.contains("android.permission.READ_CELL_BROADCASTS")) {
                        sms.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("SMS", sms);
                    }
                    // Any one of these ten phone and call-log names puts the app into the Phone
                    // list.
                    if (permittedWithStrings.contains("android.permission.READ_PHONE_STATE") || permittedWithStrings.contains(("android.permission.READ_PHONE_NUMBERS"))
                            || permittedWithStrings.contains("android.permission.CALL_PHONE") || permittedWithStrings.contains("android.permission.ACCESS_IMS_CALL_SERVICE") || permittedWithStrings.contains("android.permission.READ_CALL_LOG") || permittedWithStrings.contains("android.permission.WRITE_CALL_LOG")
                            || permittedWithStrings.contains("android.permission.USE_SIP") || permittedWithStrings.contains("android.permission.PROCESS_OUTGOING_CALLS") || permittedWithStrings.contains("android.permission.ANSWER_PHONE_CALLS") || permittedWithStrings.contains("android.permission.ACCESS_UCE_PRESENCE_SERVICE")) {
                        phone.add(packageInfo.loadLabel(pm).toString());
                        permissionHashMap.put("Phone", phone);

                    }

                }




            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // HashMap entry order is unspecified, so rows are built here in arbitrary order; the sort
        // below sets the displayed order.
        Set set = permissionHashMap.entrySet();

        // Get an iterator
        Iterator i = set.iterator();

        // Build one list entry per permission group that was found
        while (i.hasNext()) {
            // Only the key is used. The row data comes from the matching local list, which is the
            // same object as this entry's value.
            Map.Entry me = (Map.Entry) i.next();
            String itemname = (String) me.getKey();

            if (itemname.equals("Contacts")) {
                // The subtitle is the group's list size followed by " Apps used". For example, if
                // two apps request CAMERA and one of them also requests RECORD_AUDIO, the Camera
                // row reads "2 Apps used" and the Microphone row reads "1 Apps used".
                permissionList.add(new PermissionDataModel(R.drawable.contacts,"Contacts",contact.size()+" Apps used",contact));
            }else if(itemname.equals("SMS")){
                permissionList.add(new PermissionDataModel(R.drawable.sms,"SMS",sms.size()+" Apps used",sms));
            }else if(itemname.equals("Calendar")){
                permissionList.add(new PermissionDataModel(R.drawable.calendar,"Calender",calendar.size()+" Apps used",calendar));
            }else if(itemname.equals("Location")){
                permissionList.add(new PermissionDataModel(R.drawable.location,"Location",location.size()+" Apps used",location));
            }else if(itemname.equals("Sensor")){
                permissionList.add(new PermissionDataModel(R.drawable.sensor,"Sensor",sensor.size()+" Apps used",sensor));
            }else if(itemname.equals("Microphone")){
                permissionList.add(new PermissionDataModel(R.drawable.microphone,"Microphone",microphone.size()+" Apps used",microphone));
            }else if(itemname.equals("Storage")){
                permissionList.add(new PermissionDataModel(R.drawable.storage,"Storage",storage.size()+" Apps used",storage));
            }else if(itemname.equals("Camera")){
                permissionList.add(new PermissionDataModel(R.drawable.camera,"Camera",camera.size()+" Apps used",camera));
            }else if(itemname.equals("Phone")){
                permissionList.add(new PermissionDataModel(R.drawable.phone,"Phone",phone.size()+" Apps used",phone));
            }


        }


        // Sorts by getPermissionName with case-sensitive String.compareTo, so the displayed order
        // does not depend on the map's iteration order.
        Collections.sort(permissionList, new Comparator<PermissionDataModel>() {
            @Override
            public int compare(PermissionDataModel currencyName, PermissionDataModel name1) {
                return currencyName.getPermissionName().compareTo(name1.getPermissionName());
            }


        });

        // Binds the finished, sorted list; a new adapter is created each time the view is created.
        permissionAdapter = new PermissionCustomAdapter(getActivity(), permissionList);
        recyclerView.setAdapter(permissionAdapter);


        return rootView;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
