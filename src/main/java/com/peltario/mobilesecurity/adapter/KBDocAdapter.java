/*
 * Backs a list of document records, showing each record's file name, date-time text and size
 * string along with an icon picked from the file name. getView reuses a recycled row or inflates a
 * new one, and fills it only when the model at that position is non-null. The count and item
 * overrides read the list given to the constructor directly and treat a null list as empty.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.DocModel;

import java.util.List;

public class KBDocAdapter extends ArrayAdapter<DocModel> {

    Typeface robotoTypeface;

    private Context context;
    private List<DocModel> docList = null;

    public KBDocAdapter(Context context, int textViewResourceId,
                        List<DocModel> docList) {
        super(context, textViewResourceId, docList);
        this.context = context;
        this.docList = docList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return ((null != docList) ? docList.size() : 0);
    }

    @Override
    public DocModel getItem(int position) {
        return ((null != docList) ? docList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a document when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The fonts are loaded from assets on every call, and only the regular Roboto face is
        // used.
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        Typeface RobotoBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface RobotoRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root means the parent's layout params are not applied while inflating.
            view = layoutInflater.inflate(R.layout.listdoc_single, null);
        }

        DocModel data = docList.get(position);
        // For a null model the row is returned untouched, so a recycled row shows the previous
        // document.
        if (null != data) {
            TextView doc_name = (TextView) view.findViewById(R.id.doc_name);
            doc_name.setTypeface(robotoTypeface);

            TextView doc_datetime = (TextView) view.findViewById(R.id.doc_datetime);
            doc_datetime.setTypeface(robotoTypeface);
            ImageView iconview = (ImageView) view.findViewById(R.id.doc_icon);
            TextView sizetext = (TextView) view.findViewById(R.id.doc_size);
            sizetext.setTypeface(robotoTypeface);

            // The model's name, date-time and size strings are shown exactly as stored, with no
            // formatting here.
            doc_name.setText(data.getFilename());
            doc_datetime.setText(data.getDatetime());
            sizetext.setText(data.getDocSize());
            // contains is case-sensitive and matches anywhere in the name, so "a.pdf.txt" shows
            // the text icon and "a.TXT" matches nothing. The first match wins, and a name that
            // matches no branch shows the unknown icon, as a new row does.
            if (data.getFilename().contains(".txt")) {
                iconview.setImageResource(R.drawable.text_icon);
            } else if (data.getFilename().contains(".pdf")) {
                iconview.setImageResource(R.drawable.pdf_icon);
            } else if (data.getFilename().contains(".xls")) {
                iconview.setImageResource(R.drawable.xls_icon);
            } else if (data.getFilename().contains(".ppt")) {
                iconview.setImageResource(R.drawable.ppt_icon);
            } else if (data.getFilename().contains(".xml")) {
                iconview.setImageResource(R.drawable.xml_icon);
            } else if (data.getFilename().contains(".doc")) {
                iconview.setImageResource(R.drawable.word_icon);
            } else {
                iconview.setImageResource(R.drawable.unknown_icon);
            }


        }
        return view;
    }

}
