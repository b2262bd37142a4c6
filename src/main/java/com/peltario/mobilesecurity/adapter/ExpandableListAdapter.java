/*
 * Backs an expandable list in which each group is a permission category name with one child row
 * describing that category. Group lookups and child lookups both read the same header list, so the
 * group's title decides the child's text. getGroupView picks an icon and an up or down arrow. It
 * also loads the shared typeface that getChildView applies, so child rows depend on a group view
 * being built first. Titles are matched against nine known categories, ignoring case; any other
 * title gets only text and an arrow.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Holds one entry per group; the same string serves as both the group data and the child data.
     */
    private List<String> header;
    /**
     * Assigned in getGroupView and read in getChildView; it stays null until a group view has been
     * built.
     */
    Typeface typeface;
    public ExpandableListAdapter(Context context,
                                 List<String> headerDataList) {
        this._context = context;
        this.header = headerDataList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.header.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView when one is given and inflates the childs layout only when it is null. It
     * then sets the description string resource that matches the group title.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.childs, parent,
                    false);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.child);

        txtListChild.setTypeface(typeface);
        // A title outside the nine categories leaves the text unchanged.
        if (childText.equalsIgnoreCase("Contacts")) {
            txtListChild.setText(R.string.contactinfo);
        } else if (childText.equalsIgnoreCase("SMS")) {
            txtListChild.setText(R.string.smsinfo);
        } else if (childText.equalsIgnoreCase("Calendar")) {
            txtListChild.setText(R.string.calendarinfo);
        } else if (childText.equalsIgnoreCase("Location")) {
            txtListChild.setText(R.string.locationinfo);
        } else if (childText.equalsIgnoreCase("Sensor")) {
            txtListChild.setText(R.string.sensorinfo);
        } else if (childText.equalsIgnoreCase("Microphone")) {
            txtListChild.setText(R.string.microinfo);
        } else if (childText.equalsIgnoreCase("Storage")) {
            txtListChild.setText(R.string.storageinfo);
        } else if (childText.equalsIgnoreCase("Camera")) {
            txtListChild.setText(R.string.camerainfo);
        } else if (childText.equalsIgnoreCase("Phone")) {
            txtListChild.setText(R.string.phoneinfo);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.header.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Each known title sets its own icon, and every branch sets the title text, typeface and arrow
     * in the same way. The arrow follows isExpanded: arrowup when the group is open, arrowdown
     * when it is closed. The arrow sits at the right end of the text, because it is the third
     * argument of setCompoundDrawablesWithIntrinsicBounds.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Reloaded on every call. getChildView reads this field, so child rows get the typeface
        // only after some group view has been built.
        typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");
        // Inflates the header layout only when there is no view to recycle.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.header, parent,
                    false);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.header);
        ImageView imheader = (ImageView) convertView
                .findViewById(R.id.imageViewPermheader);
        // Matching ignores case, so "sms" and "SMS" both get the sms icon. The header text keeps
        // the title exactly as given.
        if (headerTitle.equalsIgnoreCase("Contacts")) {
            imheader.setImageResource(R.drawable.contacts);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("SMS")) {
            imheader.setImageResource(R.drawable.sms);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);

            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Calendar")) {
            imheader.setImageResource(R.drawable.calendar);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Location")) {
            imheader.setImageResource(R.drawable.location);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Sensor")) {
            imheader.setImageResource(R.drawable.sensor);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Microphone")) {
            imheader.setImageResource(R.drawable.microphone);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Storage")) {
            imheader.setImageResource(R.drawable.storage);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Camera")) {
            imheader.setImageResource(R.drawable.camera);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else if (headerTitle.equalsIgnoreCase("Phone")) {
            imheader.setImageResource(R.drawable.phone);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        } else {
            // For a title that is not a known category, the image view is left as it is; only the
            // text, typeface and arrow are set.
            lblListHeader.setText(headerTitle);
            lblListHeader.setTypeface(typeface);
            if (isExpanded) {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);

            } else {
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowdown, 0);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list view that the ids, which here are just positions, do not
        // identify items across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes the description rows unselectable, so only the headers respond to
        // taps by expanding or collapsing.
        return false;
    }
}
