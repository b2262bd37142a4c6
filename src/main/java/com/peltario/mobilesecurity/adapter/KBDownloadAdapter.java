/*
 * Backs a list of downloaded files, showing each file's name, date, size string and an icon chosen
 * by matching extensions inside the name. The icon starts as unknown and a chain of checks then
 * overwrites it. Image names instead get a thumbnail, decoded through a FileProvider content URI
 * for the file path and passed through CommonMethods.getCircleBitmap into a rounded drawable.
 * Because the checks run one after another and each can overwrite the icon, the last matching
 * pattern decides. Count and item lookups read the constructor's list directly and treat a null
 * list as empty.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.DownModel;
import com.peltario.mobilesecurity.myaccount.CommonMethods;

import java.io.File;
import java.util.List;

public class KBDownloadAdapter extends ArrayAdapter<DownModel> {

    Typeface robotoTypeface;

    private Context context;
    private List<DownModel> downloadList = null;

    public KBDownloadAdapter(Context context, int textViewResourceId,
                             List<DownModel> downloadList) {
        super(context, textViewResourceId, downloadList);
        this.context = context;
        this.downloadList = downloadList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return ((null != downloadList) ? downloadList.size() : 0);
    }

    @Override
    public DownModel getItem(int position) {
        return ((null != downloadList) ? downloadList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a file across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The fonts are reloaded on each call, and only the regular Roboto face is applied.
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        Typeface RobotoBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface RobotoRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");


        // Reuses the recycled row, or inflates one with a null root so parent layout params are
        // not applied.
        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.listdownload_single, null);
        }

        DownModel data = downloadList.get(position);
        // For a null model nothing is updated, so a recycled row keeps the previous file's content
        // and icon.
        if (null != data) {
            TextView download_name = (TextView) view.findViewById(R.id.download_name);
            download_name.setTypeface(robotoTypeface);

            TextView download_date = (TextView) view.findViewById(R.id.download_date);
            download_date.setTypeface(robotoTypeface);
            ImageView iconview = (ImageView) view.findViewById(R.id.download_icon);

            download_name.setText(data.getDownload_name());
            download_date.setText(data.getDownload_date());
            TextView sizetext = (TextView) view.findViewById(R.id.download_size);
            sizetext.setTypeface(robotoTypeface);
            sizetext.setText(data.getDownSize());

            // Set before the checks so that a recycled row never keeps its previous icon.
            iconview.setImageResource(R.drawable.unknown_icon);
            // The matching is case-sensitive substring search, and only ".jpg" has an upper-case
            // variant. So "a.PNG" stays unknown, and "photo.jpeg" does not contain ".jpg" and
            // stays unknown too.
            if (data.getDownload_name().contains(".png")
                    || data.getDownload_name().contains(".jpg")
                    || data.getDownload_name().contains(".JPG")
                    || data.getDownload_name().contains(".gif")
                    || data.getDownload_name().contains(".bmp")
                    || data.getDownload_name().contains(".tiff")
                    || data.getDownload_name().contains(".svg")
                    || data.getDownload_name().contains(".dwg")) {
                File DocumentsImagesFilePath = data.getFilePath();
                Log.e("DocumentsImagesFilePath", "" + DocumentsImagesFilePath);
                // The authority string must match a FileProvider the app declares. This call sits
                // outside the try, so an exception from it leaves getView.
                Uri DocumentsImagesUri = FileProvider.getUriForFile(
                        context,
                        "com.peltario.mobilesecurity.provider",
                        DocumentsImagesFilePath);

                try {
                    Bitmap bitmap = null;
                    // A failed decode is caught and logged, and the icon is then left as the
                    // unknown icon set above.
                    bitmap = CommonMethods.getCircleBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), DocumentsImagesUri));

                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    // The radius is in pixels and is applied with anti-aliasing. A later matching
                    // check can still replace this thumbnail, so "a.png.zip" ends with the zip
                    // icon.
                    roundedBitmapDrawable.setCornerRadius(100);
                    roundedBitmapDrawable.setAntiAlias(true);
                    iconview.setImageDrawable(roundedBitmapDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The short patterns ".ma", ".ra" and ".au" only match at the end of the name. The
            // audio URI built below is never used, but it can still throw.
            if (data.getDownload_name().contains(".mp3")
                    || data.getDownload_name().contains(".wav")
                    || data.getDownload_name().contains(".aiff")
                    || data.getDownload_name().contains(".amr")
                    || data.getDownload_name().endsWith(".au")
                    || data.getDownload_name().contains(".ogg")
                    || data.getDownload_name().contains(".aac")
                    || data.getDownload_name().endsWith(".ma")
                    || data.getDownload_name().endsWith(".ra")
                    || data.getDownload_name().contains(".m4a")
                    || data.getDownload_name().contains(".ac3")) {
                File DocumentsAudioFilePath = data.getFilePath();
                Log.e("DocumentsAudioFilePath", "" + DocumentsAudioFilePath);
                Uri DocumentsAudioUri = FileProvider.getUriForFile(
                        context,
                        "com.peltario.mobilesecurity.provider",
                        DocumentsAudioFilePath);
                iconview.setImageResource(R.drawable.music);
            }
            // These checks are independent ifs, so a later match overrides an earlier icon. For
            // example "a.mp3.zip" first gets the music icon and then the zip icon, and ".json"
            // ends on the js icon.
            if (data.getDownload_name().contains(".txt")) {
                iconview.setImageResource(R.drawable.text_icon);
            }
            if (data.getDownload_name().contains(".pdf")) {
                iconview.setImageResource(R.drawable.pdf_icon);
            }

            // The checks for ".xls", ".ppt" and ".doc" also match ".xlsx", ".pptx" and ".docx",
            // because those names contain the shorter string.
            if (data.getDownload_name().contains(".xls")) {
                iconview.setImageResource(R.drawable.xls_icon);
            }

            if (data.getDownload_name().contains(".ppt")) {
                iconview.setImageResource(R.drawable.ppt_icon);
            }

            if (data.getDownload_name().contains(".xml")) {
                iconview.setImageResource(R.drawable.xml_icon);
            }

            if (data.getDownload_name().contains(".doc")) {
                iconview.setImageResource(R.drawable.word_icon);
            }

            // This check runs after the document checks, so a name such as "a.doc.apk" ends with
            // the apk icon.
            if (data.getDownload_name().contains(".apk")) {
                iconview.setImageResource(R.drawable.apk_icon);
            }

            if (data.getDownload_name().contains(".js")) {
                iconview.setImageResource(R.drawable.js_icon);
            }

            // ".mhtml" is listed separately because "page.mhtml" does not contain ".html".
            if (data.getDownload_name().contains(".html")
                    || data.getDownload_name().contains(".mhtml")) {
                iconview.setImageResource(R.drawable.html);
            }

            // This check runs after the audio and document checks, so for example "a.mp3.mp4" ends
            // with the video icon.
            if (data.getDownload_name().contains(".mov")
                    || data.getDownload_name().contains(".swf")
                    || data.getDownload_name().contains(".mp4")
                    || data.getDownload_name().contains(".mkv")
                    || data.getDownload_name().contains(".flv")
                    || data.getDownload_name().contains(".wmv")
                    || data.getDownload_name().contains(".avi")
                    || data.getDownload_name().contains(".3gp")
                    || data.getDownload_name().contains(".vob")
                    || data.getDownload_name().contains(".aaf")
                    || data.getDownload_name().contains(".mpeg")) {
                iconview.setImageResource(R.drawable.video_icon);
            }


            // "a.tar.gz" matches here, but "a.tgz" contains neither ".gz" nor ".tar" and keeps
            // whatever icon it had, normally unknown.
            if (data.getDownload_name().contains(".zip")
                    || data.getDownload_name().contains(".rar")
                    || data.getDownload_name().contains(".gz")
                    || data.getDownload_name().contains(".tar")
                    || data.getDownload_name().contains(".taz")
                    || data.getDownload_name().contains(".arc")) {
                iconview.setImageResource(R.drawable.zip_icon);
            }

            // A match here forces the unknown icon even over an earlier match such as ".csv".
            // Names matching no pattern keep the unknown icon set before the checks.
            if (data.getDownload_name().contains(".SgpaWn")
                    || data.getDownload_name().contains(".5OsOf9")
                    || data.getDownload_name().contains(".csv")
                    || data.getDownload_name().contains(".L9vl6Y")
                    || data.getDownload_name().contains(".MCOsAZ")
                    || data.getDownload_name().contains(".xqNYZY")) {
                iconview.setImageResource(R.drawable.unknown_icon);
            }


        }
        return view;
    }

}
