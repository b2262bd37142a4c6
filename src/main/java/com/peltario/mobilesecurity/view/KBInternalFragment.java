/*
 * Lets the user browse folders under the external storage directory as a list, entering a folder
 * on tap and returning to its parent with the back button. Each listing comes from
 * KBAllCounts.getAllInternalFolders, is sorted by FolderSizeComparator and is shown through a
 * newly built KBInternalAdapter. The tap handler, the back handler and InternalStorageTasks share
 * currentPath, previousPath and intList; the task lists currentPath on a pool thread and installs
 * the adapter when done. Each tap also writes the parent of the entered folder to private shared
 * preferences under INT_PATH, and the back handler reads it from there.
 */
package com.peltario.mobilesecurity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.peltario.mobilesecurity.adapter.KBInternalAdapter;
import com.peltario.mobilesecurity.helper.FolderSizeComparator;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.helper.RecyclerTouchListener;
import com.peltario.mobilesecurity.model.InternalFragModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KBInternalFragment extends Fragment {

    public KBInternalFragment() {
        // Required empty public constructor
    }
    private RecyclerView internalRecyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private KBInternalAdapter iAdapter;
    TextView pathTextView;
    ImageButton backButton;
    /**
     * Parent of the folder last entered; it starts empty and is replaced on every folder tap and
     * every back press.
     */
    String previousPath="";
    /**
     * Stays true until the first back press, which shows the stored path directly instead of
     * deriving a parent from the shown path.
     */
    boolean isFirstLoad=true;
    Typeface typeface;
    /**
     * The root is the storage directory the listing starts from (currentPath below). It is
     * compared with stored paths to decide when the back button hides.
     */
    String externalStoragePath = Environment.getExternalStorageDirectory().toString();
    File externalStorageDir = new File(externalStoragePath);
    String externalStorageRoot = externalStorageDir.toString();
    /**
     * Belongs to the most recent InternalStorageTasks: each task replaces it in onPreExecute and
     * dismisses it in onPostExecute, and onDestroy dismisses whatever is left.
     */
    ProgressDialog progressDialog;

    /**
     * Private preference file and key under which the parent path is kept between taps and back
     * presses.
     */
    public static final String MyPREFERENCES = "IntPrefs";
    public static final String INT_PATH = "pathKey";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first listing of currentPath; its onPostExecute writes into the views that
        // onCreateView sets up.
        InternalStorageTasks internalStorageTasks=new InternalStorageTasks();
        internalStorageTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Folder being shown; InternalStorageTasks lists whatever this holds when it runs.
     */
    String currentPath = Environment.getExternalStorageDirectory().toString();

    /**
     * Rows of the shown folder. The tap handler indexes it by adapter position, and both the task
     * and the back handler replace it with a freshly sorted list.
     */
    private List<InternalFragModel> intList=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_kbinternal, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        internalRecyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerInternal);
        pathTextView=(TextView)rootView.findViewById(R.id.textinternalpath);
        pathTextView.setTypeface(typeface);
        backButton=(ImageButton)rootView.findViewById(R.id.backImageButton);

        internalRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity().getApplicationContext(), internalRecyclerView,
                        new ClickListener() {
                            @Override
                            public void onClick(View view, final int position) {

                                // The position maps to intList because the adapter in use was
                                // built from the list held here.
                                InternalFragModel clickedInt = intList.get(position);
                                boolean isFile = clickedInt.isfile();
                                if (!isFile) {
                                    previousPath = currentPath;
                                    // The child path is the current path plus "/" plus the clicked
                                    // folder name. A file click changes nothing.
                                    currentPath = currentPath + "/" + clickedInt.getInt_folder_name();
                                    pathTextView.setText(currentPath);

                                    // The old rows are dropped at once; the task later assigns a
                                    // new list to intList instead of refilling this one.
                                    intList.clear();
                                    // The new folder is listed off the main thread by the task
                                    // of the first listing, behind its progress dialog.
                                    new InternalStorageTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    String strins=currentPath;
                                    String arrayPath[]= strins.split("\\/");
                                    // Only the last pass decides visibility, so the back button
                                    // shows when the path splits into at least three parts:
                                    // /storage/emulated/0/Music gives five (the first empty) and
                                    // shows it, while /sdcard gives two and hides it.
                                    for (int i =0; i<arrayPath.length;i++){
                                        if (i<=1){
                                            backButton.setVisibility(View.INVISIBLE);
                                        }else {
                                            backButton.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // commit writes synchronously, so the parent is in place
                                    // before any later back press reads it.
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(MyPREFERENCES,
                                            Context.MODE_PRIVATE).edit();
                                    editor.putString(INT_PATH, previousPath);
                                    editor.commit();
                                }
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                            }
                        }));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when no tap has stored a parent yet; the press then changes nothing.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                String backPath = sharedPreferences.getString(INT_PATH, null);
                if (backPath != null && backPath.equalsIgnoreCase(externalStorageRoot)){
                    backButton.setVisibility(View.INVISIBLE);
                }

                if (backPath != null) {
                    if (externalStorageDir.toString().equals(backPath)){
                        backButton.setVisibility(View.INVISIBLE);
                    }
                    // This listing runs on the main thread, without the progress dialog the task
                    // uses.
                    intList = KBAllCounts.getAllInternalFolders(backPath);
                    Collections.sort(intList, new FolderSizeComparator());
                    iAdapter = new KBInternalAdapter(intList);
                    layoutManager = new LinearLayoutManager(getActivity());
                    internalRecyclerView.setLayoutManager(layoutManager);
                    internalRecyclerView.setAdapter(iAdapter);
                    // On the first press the stored parent is shown as is and becomes both
                    // currentPath and previousPath.
                    if(isFirstLoad){
                        if (externalStorageDir.toString().equals(previousPath)){
                            backButton.setVisibility(View.INVISIBLE);
                        }
                        previousPath=backPath;
                        isFirstLoad=false;
                        currentPath=backPath;
                        pathTextView.setText(backPath);
                    }else {
                        if (externalStorageDir.toString().equals(previousPath)){
                            backButton.setVisibility(View.INVISIBLE);
                        }
                        SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        String previousPath2 = sharedPreferences2.getString(INT_PATH, "");
                        // Later presses derive the parent from the path shown in pathTextView
                        // rather than from the stored value.
                        String strins = pathTextView.getText().toString();
                        String arrayPath[] = strins.split("\\/");
                        // Starting with a space lets the trim below remove it. Example:
                        // /storage/emulated/0/Music/Rock splits into "", storage, emulated, 0,
                        // Music, Rock; joining all but the last with "/" gives "
                        // /storage/emulated/0/Music/", and dropping the last character and
                        // trimming leaves /storage/emulated/0/Music.
                        String primarvA = " ";
                        for (int i = 0; i < arrayPath.length - 1; i++) {
                            primarvA = primarvA.concat(arrayPath[i] + "/");
                        }
                        primarvA = primarvA.substring(0, primarvA.length() - 1);
                        primarvA = primarvA.trim();
                        previousPath = primarvA;

                        // The derived parent is listed again, replacing the list just loaded from
                        // the stored path.
                        intList = KBAllCounts.getAllInternalFolders(previousPath);
                        Collections.sort(intList, new FolderSizeComparator());
                        iAdapter = new KBInternalAdapter(intList);
                        layoutManager = new LinearLayoutManager(getActivity());
                        internalRecyclerView.setLayoutManager(layoutManager);
                        internalRecyclerView.setAdapter(iAdapter);

                        currentPath=previousPath;
                        pathTextView.setText(previousPath);

                        if (previousPath.equalsIgnoreCase(externalStorageRoot)){
                            backButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The folder now shown is stored; later presses use it only for the null check
                    // and the root comparisons, since they derive the parent from the shown path.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE).edit();
                    editor.putString(INT_PATH, previousPath);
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

    @Override
    public void onDestroy() {
        // Dismisses a dialog a running task may still show, so it is not left on a destroyed
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Callback that RecyclerTouchListener is given for row taps and long presses; only onClick
     * acts here.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    //Internal Storage Task
    public class InternalStorageTasks extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            // Raises the pool thread's Java priority for the duration of the folder scan.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Reads currentPath when it runs, so a tap that updated the field before starting the
            // task gets its new folder listed.
            intList = KBAllCounts.getAllInternalFolders(currentPath);
            Collections.sort(intList, new FolderSizeComparator());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            pathTextView.setText(currentPath);
            // A new adapter and layout manager are made for each result instead of updating the
            // existing adapter.
            iAdapter=new KBInternalAdapter(intList);
            layoutManager=new LinearLayoutManager(getActivity());
            internalRecyclerView.setLayoutManager(layoutManager);
            internalRecyclerView.setAdapter(iAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread and not cancelable, it blocks interaction until
            // onPostExecute dismisses it.
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
