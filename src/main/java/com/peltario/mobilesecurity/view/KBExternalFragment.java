/*
 * Browses folders on external storage in a RecyclerView, with each listing sorted by
 * ExternalFolderSizeComparator. onCreate picks the root: it takes the first removable or secondary
 * volume from getStorageDirectories, or else falls back to currentPath. onCreateView lists
 * currentPath. Tapping a folder appends its name to currentPath, reloads the list and saves the
 * path just left in the ExtPrefs preferences under pathKey. The back button reads that saved path,
 * reloads either from it or from the parent of the shown path, and saves the new previous path.
 * currentPath, previousPath, atStart and the saved preference are state shared by both listeners.
 */
package com.peltario.mobilesecurity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.KBExternalAdapter;
import com.peltario.mobilesecurity.helper.ExternalFolderSizeComparator;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.helper.RecyclerTouchListener;
import com.peltario.mobilesecurity.model.ExternalFragModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KBExternalFragment extends Fragment {

    /**
     * Storage roots found by getStorageDirectories in onCreate; index 0 becomes the root when
     * present.
     */
    public String[] extStore;
    /**
     * Static so that the static getStorageDirectories can reach a Context. It is set in onCreate,
     * which must run before that method is called.
     */
    static Context appContext;

    TextView pathText;
    Typeface typeface;

    ImageButton backButton;
    /**
     * The folder shown before the last tap or back step.
     */
    String previousPath = "";
    /**
     * True until the first back press, and it chooses which branch the back listener takes.
     */
    boolean atStart = true;
    /**
     * Starts from the EXTERNAL_STORAGE environment variable, which may be null.
     */
    String currentPath = System.getenv("EXTERNAL_STORAGE");

    private KBExternalAdapter eAdapter;
    private List<ExternalFragModel> extList = new ArrayList<ExternalFragModel>();
    private RecyclerView externalRecyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    boolean inflateLayout = true;
    /**
     * Top of browsing; the back button hides whenever the shown path reaches it.
     */
    File rootDirectory;
    public static final String MyPREFERENCES = "ExtPrefs";
    /**
     * Preferences file name and key that hold the path the back button returns to.
     */
    public static final String EXT_PATH = "pathKey";

    /**
     * Returns the roots of secondary or removable volumes, and returns an empty array, never null,
     * when none match.
     */
    public static String[] getStorageDirectories() {
        int rv = Build.VERSION.SDK_INT;
        String strSDCardPath = System.getenv("SECONDARY_STORAGE");
        String[] classAnswer = null;

        if (rv >= 19) {
            List<String> results = new ArrayList<String>();
            // On API 19 and up, each app-specific external directory marks one storage volume.
            File[] externalDirs = appContext.getApplicationContext().getExternalFilesDirs(null);

            for (File file : externalDirs) {
                // getExternalFilesDirs can give null entries for volumes that are not available.
                if (file == null) {
                    continue;
                }
                // Cuts from "/Android" onward to get the volume root, e.g.
                // "/storage/1234-ABCD/Android/data/pkg/files" becomes "/storage/1234-ABCD".
                String path = file.getPath().split("/Android")[0];

                // From Lollipop a removable volume is kept directly; a non-removable one is kept
                // only if SECONDARY_STORAGE names it. Below Lollipop only the SECONDARY_STORAGE
                // check applies.
                if (rv >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Environment.isExternalStorageRemovable(file)) {
                        results.add(path);
                    } else {
                        if (strSDCardPath != null) {
                            // A substring test, so the path matches even when the variable lists
                            // several paths.
                            if (strSDCardPath.contains(path)) {
                                results.add(path);
                            }
                        }

                    }
                } else {

                    if (strSDCardPath != null) {
                        if (strSDCardPath.contains(path)) {
                            results.add(path);
                        }
                    }
                }
            }
            classAnswer = results.toArray(new String[0]);
        } else {
            // Old method
            Set<String> paths = new HashSet<String>();

            if (!TextUtils.isEmpty(strSDCardPath)) {
                // File.pathSeparator is ":" on Android, so "/mnt/sd1:/mnt/sd2" yields two roots.
                // The HashSet drops duplicates and does not keep their order.
                Collections.addAll(paths, strSDCardPath.split(File.pathSeparator));
            }
            classAnswer = paths.toArray(new String[paths.size()]);
        }


        return classAnswer;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before getStorageDirectories is called below, since that method reads it.
        appContext = getActivity();

        // Fallback when EXTERNAL_STORAGE is unset. It uses the app's external files directory when
        // media is mounted and the internal files directory otherwise.
        if (currentPath == null) {
            String sd;
            boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (sdAvailable) {
                sd = appContext.getExternalFilesDir(null).toString();
            } else {
                sd = appContext.getFilesDir().toString();
            }

            // Splitting an absolute path on "/" gives "" at index 0, so index 1 is the first
            // segment: "/storage/emulated/0/..." becomes "/storage/".
            String[] separated = sd.split("\\/");
            String path = "/" + separated[1] + "/";

            File directory = new File(path);
            File[] contents = directory.listFiles();
            for (File f : contents) {
                // The body always reads contents[0], so currentPath ends as the first listed entry
                // however many entries there are.
                currentPath = contents[0].toString();
            }
        }

        // When there is at least one root, the path taken from extStore[0] replaces whatever
        // currentPath held above; otherwise currentPath is kept as the root.
        extStore = getStorageDirectories();

        if (extStore.length > 0) {
            rootDirectory = new File(extStore[0]);
        } else {
            rootDirectory = new File(currentPath);
        }

        // Starting currentPath from rootDirectory's string form makes the back button's
        // comparisons with rootDirectory.toString() match at the root.
        currentPath = rootDirectory.toString();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The layout is inflated on every call, also once an item tap has cleared inflateLayout,
        // since rootView is used below.
        View rootView = inflater.inflate(R.layout.fragment_kbexternal, container, false);

        externalRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerExternal);
        pathText = (TextView) rootView.findViewById(R.id.textexternalpath);
        pathText.setTypeface(typeface);

        backButton = (ImageButton) rootView.findViewById(R.id.backImageButton);

        // Same fallback as in onCreate; onCreate normally leaves currentPath set before this runs.
        if (currentPath == null) {
            String sd;
            boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (sdAvailable) {
                sd = appContext.getExternalFilesDir(null).toString();
            } else {
                sd = appContext.getFilesDir().toString();
            }

            String[] separated = sd.split("\\/");
            String path = "/" + separated[1] + "/";

            File directory = new File(path);
            File[] contents = directory.listFiles();
            for (File f : contents) {
                currentPath = contents[0].toString();
            }
        }


        // extList is replaced and never updated in place, and every reload swaps the list and the
        // adapter together, so a tap's position always indexes the list being shown.
        extList = KBAllCounts.getAllExternalFolders(currentPath);

        Collections.sort(extList, new ExternalFolderSizeComparator());

        pathText.setText(currentPath);
        eAdapter = new KBExternalAdapter(extList);
        layoutManager = new LinearLayoutManager(getActivity());
        externalRecyclerView.setLayoutManager(layoutManager);
        externalRecyclerView.setAdapter(eAdapter);


        // The callback implements KBInternalFragment.ClickListener, the interface declared on that
        // class.
        externalRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), externalRecyclerView, new KBInternalFragment.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                ExternalFragModel externalModel = extList.get(position);

                // Tapping a file does nothing; only folders change the listing.
                if (!externalModel.isfile()) {

                    previousPath = currentPath;
                    // e.g. "/storage/ABCD" with folder "DCIM" becomes "/storage/ABCD/DCIM".
                    currentPath += "/" + externalModel.getExt_folder_name();
                    pathText.setText(currentPath);

                    // Empties the old list object, which the old adapter still holds until the new
                    // adapter is set below.
                    extList.clear();
                    extList = KBAllCounts.getAllExternalFolders(currentPath);

                    Collections.sort(extList, new ExternalFolderSizeComparator());

                    eAdapter = new KBExternalAdapter(extList);
                    layoutManager = new LinearLayoutManager(getActivity());
                    externalRecyclerView.setLayoutManager(layoutManager);
                    externalRecyclerView.setAdapter(eAdapter);


                    // Only the last iteration decides visibility: the button shows when the path
                    // splits into more than two parts. "/storage/ABCD/DCIM" gives "", "storage",
                    // "ABCD", "DCIM" and shows it, while "/storage" gives two parts and hides it.
                    String[] separated = currentPath.split("\\/");
                    for (int i = 0; i < separated.length; i++) {
                        if (i <= 1) {
                            backButton.setVisibility(View.INVISIBLE);
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // Saves the folder just left as the back target; commit writes synchronously
                    // before returning.
                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(EXT_PATH, previousPath);
                    editor.commit();

                }

                // Cleared on every tap, whether on a file or a folder.
                inflateLayout = false;
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String path = "";
                // Starts as one space, which the trim below removes.
                String shortPreviousString = " ";
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // Null until a folder tap has saved a path, and then the press does nothing. The
                // value persists in the preferences file, so it can come from an earlier visit.
                path = sharedpreferences.getString(EXT_PATH, null);

                if (path != null && path.equalsIgnoreCase(rootDirectory.toString())) {
                    backButton.setVisibility(View.INVISIBLE);
                }

                if (path != null) {

                    if (rootDirectory.toString().equals(path)) {
                        backButton.setVisibility(View.INVISIBLE);
                    }

                    // Lists the saved path first; the later branch may replace this listing.
                    extList = KBAllCounts.getAllExternalFolders(path);
                    Collections.sort(extList, new ExternalFolderSizeComparator());

                    eAdapter = new KBExternalAdapter(extList);
                    layoutManager = new LinearLayoutManager(getActivity());
                    externalRecyclerView.setLayoutManager(layoutManager);
                    externalRecyclerView.setAdapter(eAdapter);

                    // First press: moves to the saved path and makes it the new previousPath.
                    if (atStart) {

                        // Checked against the old previousPath, before it is overwritten below.
                        if (rootDirectory.toString().equals(previousPath)) {
                            backButton.setVisibility(View.INVISIBLE);
                        }

                        previousPath = path;
                        atStart = false;

                        currentPath = path;
                        pathText.setText(path);
                    } else {

                        if (rootDirectory.toString().equals(previousPath)) {
                            backButton.setVisibility(View.INVISIBLE);
                        }


                        path = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString(EXT_PATH, "");

                        // Drops the last segment of the shown path. "/storage/ABCD/DCIM" splits
                        // into "", "storage", "ABCD", "DCIM", the loop over the first three builds
                        // " /storage/ABCD/", and the substring and trim below give
                        // "/storage/ABCD".
                        String[] separatedPrevious = pathText.getText().toString().split("\\/");


                        for (int i = 0; i < separatedPrevious.length - 1; i++) {
                            shortPreviousString = shortPreviousString.concat(separatedPrevious[i] + "/");
                        }


                        previousPath = shortPreviousString.substring(0, shortPreviousString.length() - 1).trim();

                        extList = KBAllCounts.getAllExternalFolders(previousPath);
                        Collections.sort(extList, new ExternalFolderSizeComparator());

                        eAdapter = new KBExternalAdapter(extList);
                        layoutManager = new LinearLayoutManager(getActivity());
                        externalRecyclerView.setLayoutManager(layoutManager);
                        externalRecyclerView.setAdapter(eAdapter);

                        currentPath = previousPath;
                        pathText.setText(previousPath);

                        if (previousPath.equalsIgnoreCase(rootDirectory.toString())) {
                            backButton.setVisibility(View.INVISIBLE);
                        }


                    }

                    // Saves the new previousPath as the target of the next press.
                    SharedPreferences sharedpreferences1 = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString(EXT_PATH, previousPath);
                    editor.commit();


                }
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declares tap and long-press callbacks with the item position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
