/*
 * Builds the drawer list in a RecyclerView, one NavDrawerItem per nav_drawer_labels string. Row
 * clicks are wired as rows attach to the window. Each click reports the adapter position to the
 * FragmentDrawerListener if one is set, then closes the drawer. The host activity must call setUp
 * before any row is tapped, because setUp supplies the DrawerLayout and the container view that a
 * click closes, and links the toolbar's toggle icon to the drawer. Two static helpers turn a
 * Bitmap into Base64 PNG text and back.
 */
package com.peltario.mobilesecurity.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.NavigationDrawerAdapter;
import com.peltario.mobilesecurity.model.NavDrawerItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's navigation drawer. Its rows come from the nav_drawer_labels array; a tap closes
 * the drawer and tells the listener which row was chosen.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Implemented by the host to react to a row choice; position is the row's adapter index in
     * nav_drawer_labels order.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * Optional: when it is null, taps only close the drawer.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        final RecyclerView recyclerView = layout.findViewById(R.id.drawerList);
        List<NavDrawerItem> items = new ArrayList<>();
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels)) {
            items.add(new NavDrawerItem(title));
        }
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), items));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The click listener is set again on every attach, so recycled rows are wired too.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerListener != null) {
                            // The position is read at click time, so it follows the row's current
                            // place in the adapter.
                            drawerListener.onDrawerItemSelected(v, recyclerView.getChildAdapterPosition(v));
                        }
                        // Needs setUp to have run, since mDrawerLayout and containerView are
                        // assigned only there.
                        mDrawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        return layout;
    }

    /**
     * fragmentId is looked up in the host activity's views; it is the view the drawer opens and
     * closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and decodeBase64 gives back the
        // same pixels.
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT, the same flag encodeTobase64 uses. Bytes that are not an image
        // make decodeByteArray return null.
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
