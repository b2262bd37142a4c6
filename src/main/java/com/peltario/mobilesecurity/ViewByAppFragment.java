/*
 * Lists the device's non-system apps that request permissions from nine tracked groups (contacts,
 * calendar, storage, location, sensors, microphone, camera, SMS, phone), one entry per app
 * carrying its icon, label, group count and group names. onCreateView prepares the RecyclerView,
 * an empty appList, a package manager and a progress dialog, then starts FetchListOfApplications.
 * That task shows the dialog on the UI thread and fills and sorts appList through
 * getListOfApplications on a pool thread. Back on the UI thread, it dismisses the dialog and binds
 * a new AppCustomAdapter to the list. appList is bound to the adapter only after the background
 * scan has finished writing it.
 */
package com.peltario.mobilesecurity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.adapter.AppCustomAdapter;
import com.peltario.mobilesecurity.adapter.AppDataModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewByAppFragment extends Fragment {
    /**
     * Created empty in onCreateView before the task starts. The background scan appends to it and
     * sorts it, and onPostExecute then hands it to the adapter.
     */
    List<AppDataModel> appList;
    Typeface typeface;
    AppCustomAdapter appAdapter;
    /**
     * Built in onCreateView before the task is started, because onPreExecute shows it and
     * onPostExecute dismisses it.
     */
    Dialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Taken from the application context in onCreateView. The background scan reads only this
     * field and never calls getActivity().
     */
    private PackageManager packageManager;
    private RecyclerView.LayoutManager layoutManager;
    private static RecyclerView.Adapter adapter;
    private String mParam1;
    private String mParam2;
    private SmoothProgressBar mGoogleNow;
    private OnFragmentInteractionListener mListener;


    /**
     * Runs the package scan off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, so the dialog stays visible for the whole scan.
     */
    private class FetchListOfApplications extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            // Raises the priority of the pool thread that runs this task before the scan starts.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Fills appList in place; the result travels through that shared field rather than the
            // return value, which is why doInBackground returns null.
            getListOfApplications();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog first, then binds a fresh adapter over the finished, sorted
            // appList; each run replaces any earlier adapter.
            progressDialog.dismiss();
            appAdapter = new AppCustomAdapter(appList, getActivity());
            recyclerView.setAdapter(appAdapter);
        }




        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();


        }
    }


    /**
     * Fills appList with one entry per non-system app that requests a tracked permission. It runs
     * on a background thread and uses the package manager taken while the fragment was attached.
     */
    private void getListOfApplications() {

        HashMap<String, ArrayList<String>> permissionHashMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> permittedList = new ArrayList<String>();
        ArrayList<String> permittedWithStrings = new ArrayList<String>();
        PackageManager pm = packageManager;
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List applist = new ArrayList();

        // Each installed application is looked up again with GET_PERMISSIONS to get its requested
        // permissions; system apps (FLAG_SYSTEM set) add no entry.
        for (ApplicationInfo packageInfo : packages) {
            try {
                // Throws NameNotFoundException if the package disappears between listing and
                // lookup; the catch below logs it and the loop moves on to the next package.
                PackageInfo foo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = null;
                String[] permissionStrings = null;

                //then you conditionaly check flag
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    //not a system app
                    requestedPermissions = foo.requestedPermissions;
                    if (requestedPermissions != null) {
                        for (int i = 0; i < requestedPermissions.length; i++) {

                            // Each requested permission is compared case-insensitively through the
                            // nested checks. The first group that contains it adds that group's
                            // name once, so one permission yields at most one name, and untracked
                            // permissions add nothing. For example, CAMERA, READ_CONTACTS and
                            // WRITE_CONTACTS produce Camera, Contacts, Contacts.
                            if (!requestedPermissions[i].equalsIgnoreCase("android.permission.READ_CONTACTS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_CONTACTS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.GET_ACCOUNTS")) {
                                if (!requestedPermissions[i].equalsIgnoreCase("android.permission.READ_CALENDAR") && !requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_CALENDAR")) {
                                    if (!requestedPermissions[i].equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE") && !requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        if (!requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION") && !requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                                            if (!requestedPermissions[i].equalsIgnoreCase("android.permission.BODY_SENSORS")) {
                                                if (!requestedPermissions[i].equalsIgnoreCase("android.permission.RECORD_AUDIO")) {
                                                    if (!requestedPermissions[i].equalsIgnoreCase("android.permission.CAMERA")) {
                                                        if (!requestedPermissions[i].equalsIgnoreCase("android.permission.SEND_SMS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.RECEIVE_SMS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.READ_SMS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.RECEIVE_WAP_PUSH") && !requestedPermissions[i].equalsIgnoreCase("android.permission.RECEIVE_MMS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.READ_CELL_BROADCASTS")) {
                                                            if (!requestedPermissions[i].equalsIgnoreCase("android.permission.READ_PHONE_STATE") && !requestedPermissions[i].equalsIgnoreCase("android.permission.READ_PHONE_NUMBERS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.CALL_PHONE") && !requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_IMS_CALL_SERVICE") && !requestedPermissions[i].equalsIgnoreCase("android.permission.READ_CALL_LOG") && !requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_CALL_LOG") && !requestedPermissions[i].equalsIgnoreCase("android.permission.USE_SIP") && !requestedPermissions[i].equalsIgnoreCase("android.permission.PROCESS_OUTGOING_CALLS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.ANSWER_PHONE_CALLS") && !requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_UCE_PRESENCE_SERVICE")) {
                                                                // not one of the tracked permission groups
                                                            } else {
                                                                permittedWithStrings.add("Phone");

                                                            }
                                                        } else {
                                                            permittedWithStrings.add("SMS");
                                                        }
                                                    } else {
                                                        permittedWithStrings.add("Camera");
                                                    }
                                                } else {
                                                    permittedWithStrings.add("Microphone");

                                                }
                                            } else {
                                                permittedWithStrings.add("Sensor");

                                            }
                                        } else {
                                            permittedWithStrings.add("Location");

                                        }
                                    } else {
                                        permittedWithStrings.add("Storage");

                                    }
                                } else {
                                    permittedWithStrings.add("Calendar");

                                }
                            } else {
                                permittedWithStrings.add("Contacts");

                            }

                        }

                    }
                    // An app with no requested permissions, or none in a tracked group, gets no
                    // entry. The list is already empty here, so nothing carries over to the next
                    // app.
                    if (permittedWithStrings.size() == 0) {
                        continue;
                    }
                    // remove duplicate group names
                    Set<String> hs = new HashSet<>();
                    // The HashSet collapses duplicates, so the count and the array hold distinct
                    // group names in the set's iteration order, not in request order. In the
                    // example above, Camera, Contacts, Contacts becomes two names and the entry
                    // reads "2  permissions used".
                    hs.addAll(permittedWithStrings);
                    permittedWithStrings.clear();
                    permittedWithStrings.addAll(hs);
                    // toArray builds a new array, so clearing the list afterwards leaves the
                    // model's names intact.
                    permissionStrings = permittedWithStrings.toArray(new String[permittedWithStrings.size()]);
                    appList.add(new AppDataModel(packageInfo.loadIcon(pm), packageInfo.loadLabel(pm).toString(), permittedWithStrings.size() + "  permissions used", permissionStrings));
                    // Emptied because this one list is shared across the whole loop; the next
                    // app's group names must start from nothing.
                    permittedWithStrings.clear();
                    permittedList.clear();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Sorts by app name with String.compareTo, which is case-sensitive and puts uppercase
            // before lowercase. The call sits inside the package loop, so the list is re-sorted
            // after each package that gets past the continue. Every added entry is therefore
            // sorted in before the loop ends.
            Collections.sort(appList, new Comparator<AppDataModel>() {
                @Override
                public int compare(AppDataModel currencyName, AppDataModel name1) {
                    return currencyName.getAppName().compareTo(name1.getAppName());
                }


            });
        }

    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewByAppFragment.
     */
    public static ViewByAppFragment newInstance(String param1, String param2) {
        // The parameters go into a Bundle through setArguments, which the framework keeps with the
        // fragment; onCreate reads them back.
        ViewByAppFragment fragment = new ViewByAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewByAppFragment() {
        // Required empty public constructor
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
        MyOnClickListener myListener = new MyOnClickListener(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_view_by_app, container, false);
        // Loads the font from the app's assets; it is applied below to the dialog's message text.
        typeface=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Must exist before the task starts, since the background scan appends to it right away.
        appList=new ArrayList<>();
        packageManager = getActivity().getApplicationContext().getPackageManager();
        // The dialog uses its own layout, so tv_success and google_now are looked up inside that
        // layout, not in rootView.
        progressDialog = new Dialog(getContext());
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);
        TextView tv=(TextView)progressDialog.findViewById(R.id.tv_success);
        tv.setTypeface(typeface);
        mGoogleNow=(SmoothProgressBar)progressDialog.findViewById(R.id.google_now);
        // Replaces the bar's background with a drawable built from the pocket_background_colors
        // array. It reuses the stroke width of the bar's current indeterminate drawable, which the
        // cast requires to be a SmoothProgressDrawable.
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils.generateDrawableWithColors(
                getActivity().getResources().getIntArray(R.array.pocket_background_colors),
                ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing on
        // the default serial executor. onPreExecute runs before this call returns, so the dialog
        // is already showing when the view is returned.
        new FetchListOfApplications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

    private static class MyOnClickListener implements View.OnClickListener {

        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }


        @Override
        public void onClick(View v) {

        }
    }


}
