/*
 * Binds a list of InternalFragModel entries to RecyclerView rows that show an icon, name, date and
 * size. onCreateViewHolder inflates a row and stores a typeface in a shared field, and
 * onBindViewHolder applies it, relying on RecyclerView creating a holder before binding. The icon
 * is picked by the file flag, then by an ordered chain of substring tests, then by an archive test
 * that can override the chain. The size is formatted with two decimals in KB, MB or GB using steps
 * of 1024.
 */
package com.peltario.mobilesecurity.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.InternalFragModel;

import java.text.DecimalFormat;
import java.util.List;

public class KBInternalAdapter extends RecyclerView.Adapter<KBInternalAdapter.MyViewHolder>{

	/**
	 * Held by reference; changes to it reach the rows only after the adapter is notified.
	 */
	private List<InternalFragModel> internalList;

	 /**
	  * Set during holder creation and read on each bind; null before the first holder exists.
	  */
	 Typeface typeface;
	 
	 /**
	  * Keeps the row's three text views and icon, so findViewById runs once per inflated row
	  * rather than once per bind.
	  */
	 public class MyViewHolder extends RecyclerView.ViewHolder {
			public TextView intfoldername,intfolderdate,intfoldersize;
			public ImageView intfolder_icon;
			public MyViewHolder(View view) {
				super(view);
				intfoldername =(TextView)view.findViewById(R.id.intfolder_name);
				intfolderdate =(TextView)view.findViewById(R.id.intfolder_datetime);
				intfoldersize =(TextView)view.findViewById(R.id.intfolder_size);
				intfolder_icon =(ImageView)view.findViewById(R.id.intfolder_icon);
				}
			}
		
		public KBInternalAdapter(List<InternalFragModel> internalList) {
			this.internalList = internalList;
		}
		
		@Override
		public int getItemCount() {
			return internalList.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			InternalFragModel folderEntry = internalList.get(position);

			// Non-file entries stop here with the folder icon; the name tests apply only to files.
			if(!folderEntry.isfile())
			{
				holder.intfolder_icon.setImageResource(R.drawable.folder_icon);
			}
			else
			{
				// The order matters because contains matches anywhere in the name and the first
				// branch wins. ".docx" hits ".doc", while the short audio extensions ".au", ".ma"
				// and ".ra" only match at the end of the name.
				if(folderEntry.getInt_folder_name().contains(".txt"))
					holder.intfolder_icon.setImageResource(R.drawable.text_icon);
				else if(folderEntry.getInt_folder_name().contains(".pdf"))
					holder.intfolder_icon.setImageResource(R.drawable.pdf_icon);
				else if(folderEntry.getInt_folder_name().contains(".xls"))
					holder.intfolder_icon.setImageResource(R.drawable.xls_icon);
				else if(folderEntry.getInt_folder_name().contains(".ppt"))
					holder.intfolder_icon.setImageResource(R.drawable.ppt_icon);
				else if(folderEntry.getInt_folder_name().contains(".xml"))
					holder.intfolder_icon.setImageResource(R.drawable.xml_icon);
				else if(folderEntry.getInt_folder_name().contains(".doc"))
					holder.intfolder_icon.setImageResource(R.drawable.word_icon);
				else if(folderEntry.getInt_folder_name().contains(".apk"))
					holder.intfolder_icon.setImageResource(R.drawable.apk_icon);
				else if(folderEntry.getInt_folder_name().contains(".js"))
					holder.intfolder_icon.setImageResource(R.drawable.js_icon);
				else if(folderEntry.getInt_folder_name().contains(".html"))
					holder.intfolder_icon.setImageResource(R.drawable.html);
				else if(folderEntry.getInt_folder_name().contains(".mov")||folderEntry.getInt_folder_name().contains(".swf")||folderEntry.getInt_folder_name().contains(".mp4")||folderEntry.getInt_folder_name().contains(".mkv")||folderEntry.getInt_folder_name().contains(".flv")||folderEntry.getInt_folder_name().contains(".wmv")||folderEntry.getInt_folder_name().contains(".avi")||folderEntry.getInt_folder_name().contains(".3gp")||folderEntry.getInt_folder_name().contains(".vob")||folderEntry.getInt_folder_name().contains(".aaf")||folderEntry.getInt_folder_name().contains(".mpeg"))
					holder.intfolder_icon.setImageResource(R.drawable.video_icon);
				else if(folderEntry.getInt_folder_name().contains(".mp3")||folderEntry.getInt_folder_name().contains(".wav")||folderEntry.getInt_folder_name().contains(".aiff")||folderEntry.getInt_folder_name().contains(".amr")||folderEntry.getInt_folder_name().endsWith(".au")||folderEntry.getInt_folder_name().contains(".ogg")||folderEntry.getInt_folder_name().contains(".aac")||folderEntry.getInt_folder_name().endsWith(".ma")||folderEntry.getInt_folder_name().endsWith(".ra")||folderEntry.getInt_folder_name().contains(".m4a")||folderEntry.getInt_folder_name().contains(".ac3"))
					holder.intfolder_icon.setImageResource(R.drawable.music_icon);
				else if(folderEntry.getInt_folder_name().contains(".png")||folderEntry.getInt_folder_name().contains(".gif")||folderEntry.getInt_folder_name().contains(".jpg")||folderEntry.getInt_folder_name().contains(".JPG")||folderEntry.getInt_folder_name().contains(".bmp")||folderEntry.getInt_folder_name().contains(".tiff")||folderEntry.getInt_folder_name().contains(".svg")||folderEntry.getInt_folder_name().contains(".dwg"))
					holder.intfolder_icon.setImageResource(R.drawable.image_icon);
				else
					holder.intfolder_icon.setImageResource(R.drawable.unknown_icon);


				// This test is outside the else-if chain, so a match replaces the icon already
				// set. For example, "photo.png.rar" ends with the zip icon instead of the image
				// icon.
				if(folderEntry.getInt_folder_name().contains(".zip")||folderEntry.getInt_folder_name().contains(".rar")||folderEntry.getInt_folder_name().contains(".gz")||folderEntry.getInt_folder_name().contains(".tar")||folderEntry.getInt_folder_name().contains(".taz")||folderEntry.getInt_folder_name().contains(".arc"))
					holder.intfolder_icon.setImageResource(R.drawable.zip_icon);
			}

			holder.intfoldername.setText(folderEntry.getInt_folder_name());
			holder.intfoldername.setTypeface(typeface);

			holder.intfolderdate.setText(folderEntry.getInt_folder_date());
			holder.intfolderdate.setTypeface(typeface);

			// The labels treat the value as kilobytes. At 1048576 or more it is shown in GB, below
			// 1024 in KB, and otherwise in MB. For example, 512 gives "512.00 KB", 1536 gives
			// "1.50 MB" and 3145728 gives "3.00 GB".
			long int_size = folderEntry.getInt_folder_size();
			// DecimalFormat uses the default locale's symbols, so the decimal separator can be a
			// comma, as in "1,50 MB".
			DecimalFormat formatter = new DecimalFormat("0.00");
			if (int_size >= (1024*1024)) {
				holder.intfoldersize.setText(formatter.format((float)int_size/ (1024*1024)) + " GB");
			} else if (int_size < 1024l) {
				holder.intfoldersize.setText(formatter.format(int_size) + " KB");
			} else {
				// The float cast keeps the fraction. Plain long division would turn 1536 into 1
				// and show "1.00 MB" instead of "1.50 MB".
				holder.intfoldersize.setText(formatter.format((float)int_size/ 1024) + " MB");
			}
			holder.intfoldersize.setTypeface(typeface);

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.internfolder_single, parent, false);	
			// Runs once per inflated row, so the asset is read again and the shared field is
			// replaced with each new holder.
			typeface=Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/Roboto-Regular.ttf");
			Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			return new MyViewHolder(itemView);
		}


}
