/*
 * Binds a list of ExternalFragModel entries to RecyclerView rows that show an icon, the entry
 * name, a date and a size. onCreateViewHolder inflates a row and loads the typeface into a field
 * that onBindViewHolder later applies to the three text views. Binding therefore relies on a
 * holder having been created first, and RecyclerView always creates before it binds. The icon
 * comes from the file flag and then from substring tests on the name. The size gets its unit from
 * a single 1024 threshold.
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
import com.peltario.mobilesecurity.model.ExternalFragModel;

import java.util.List;

public class KBExternalAdapter extends RecyclerView.Adapter<KBExternalAdapter.MyViewHolder>{

	/**
	 * Held by reference, not copied. Count and bind read it live, so callers must notify the
	 * adapter after changing it.
	 */
	private List<ExternalFragModel> externalList;

	/**
	 * Shared by every row. It is null until the first onCreateViewHolder call sets it.
	 */
	Typeface typeface;
	
	/**
	 * Caches the four child views of one row, so binding does not search the layout again on each
	 * reuse.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView extfoldername,extfolderdate,extfoldersize;
		public ImageView extfolder_icon;
		public MyViewHolder(View view) {
			super(view);
			extfoldername =(TextView)view.findViewById(R.id.extfolder_name);
			extfolderdate =(TextView)view.findViewById(R.id.extfolder_datetime);
			extfoldersize =(TextView)view.findViewById(R.id.extfolder_size);
			extfolder_icon =(ImageView)view.findViewById(R.id.extfolder_icon);
			}
		}
	
	public KBExternalAdapter(List<ExternalFragModel> externalList) {
		this.externalList = externalList;
	}
	
	@Override
	public int getItemCount() {
		return externalList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// RecyclerView passes a position from 0 to getItemCount() minus 1, so get stays in range
		// while the list matches what the adapter was last told.
		ExternalFragModel folderEntry = externalList.get(position);
		
		// Entries that are not files get the folder icon and skip every extension test below.
		if(!folderEntry.isfile())
		{
			holder.extfolder_icon.setImageResource(R.drawable.folder_icon);
		}
		else
		{
			// Checks use contains (endsWith only for the short audio extensions ".au", ".ma" and
			// ".ra") and run top to bottom, so the first match wins. For example, "notes.txt.pdf"
			// gets the text icon, and ".docx" or ".xlsx" match ".doc" and ".xls".
			if(folderEntry.getExt_folder_name().contains(".txt"))
			holder.extfolder_icon.setImageResource(R.drawable.text_icon);
			else if(folderEntry.getExt_folder_name().contains(".pdf"))
			holder.extfolder_icon.setImageResource(R.drawable.pdf_icon);
			else if(folderEntry.getExt_folder_name().contains(".xls"))
			holder.extfolder_icon.setImageResource(R.drawable.xls_icon);
			else if(folderEntry.getExt_folder_name().contains(".ppt"))
			holder.extfolder_icon.setImageResource(R.drawable.ppt_icon);
			else if(folderEntry.getExt_folder_name().contains(".xml"))
			holder.extfolder_icon.setImageResource(R.drawable.xml_icon);
			else if(folderEntry.getExt_folder_name().contains(".doc"))
			holder.extfolder_icon.setImageResource(R.drawable.word_icon);
			else if(folderEntry.getExt_folder_name().contains(".apk"))
			holder.extfolder_icon.setImageResource(R.drawable.apk_icon);
			else if(folderEntry.getExt_folder_name().contains(".js"))
			holder.extfolder_icon.setImageResource(R.drawable.js_icon);
			else if(folderEntry.getExt_folder_name().contains(".html"))
			holder.extfolder_icon.setImageResource(R.drawable.html);
			else if(folderEntry.getExt_folder_name().contains(".mov")||folderEntry.getExt_folder_name().contains(".swf")||folderEntry.getExt_folder_name().contains(".mp4")||folderEntry.getExt_folder_name().contains(".mkv")||folderEntry.getExt_folder_name().contains(".flv")||folderEntry.getExt_folder_name().contains(".wmv")||folderEntry.getExt_folder_name().contains(".avi")||folderEntry.getExt_folder_name().contains(".3gp")||folderEntry.getExt_folder_name().contains(".vob")||folderEntry.getExt_folder_name().contains(".aaf")||folderEntry.getExt_folder_name().contains(".mpeg"))
			holder.extfolder_icon.setImageResource(R.drawable.video_icon);
			else if(folderEntry.getExt_folder_name().contains(".mp3")||folderEntry.getExt_folder_name().contains(".wav")||folderEntry.getExt_folder_name().contains(".aiff")||folderEntry.getExt_folder_name().contains(".amr")||folderEntry.getExt_folder_name().endsWith(".au")||folderEntry.getExt_folder_name().contains(".ogg")||folderEntry.getExt_folder_name().contains(".aac")||folderEntry.getExt_folder_name().endsWith(".ma")||folderEntry.getExt_folder_name().endsWith(".ra")||folderEntry.getExt_folder_name().contains(".m4a")||folderEntry.getExt_folder_name().contains(".ac3"))
			holder.extfolder_icon.setImageResource(R.drawable.music_icon);
			else if(folderEntry.getExt_folder_name().contains(".png")||folderEntry.getExt_folder_name().contains(".gif")||folderEntry.getExt_folder_name().contains(".jpg")||folderEntry.getExt_folder_name().contains(".JPG")||folderEntry.getExt_folder_name().contains(".bmp")||folderEntry.getExt_folder_name().contains(".tiff")||folderEntry.getExt_folder_name().contains(".svg")||folderEntry.getExt_folder_name().contains(".dwg"))
			holder.extfolder_icon.setImageResource(R.drawable.image_icon);
			else
			holder.extfolder_icon.setImageResource(R.drawable.unknown_icon);
			
			
			// Runs after the chain above and overwrites whatever icon it chose, so archive names
			// win. For example, "notes.txt.zip" first gets the text icon and then the zip icon,
			// and "data.tar.gz" goes from unknown to zip.
			if(folderEntry.getExt_folder_name().contains(".zip")||folderEntry.getExt_folder_name().contains(".rar")||folderEntry.getExt_folder_name().contains(".gz")||folderEntry.getExt_folder_name().contains(".tar")||folderEntry.getExt_folder_name().contains(".taz")||folderEntry.getExt_folder_name().contains(".arc"))
				holder.extfolder_icon.setImageResource(R.drawable.zip_icon);
		}
		
		holder.extfoldername.setText(folderEntry.getExt_folder_name());
		holder.extfoldername.setTypeface(typeface);
		
		holder.extfolderdate.setText(folderEntry.getExt_folder_date());
		holder.extfolderdate.setTypeface(typeface);
		
		// The labels treat the stored size as kilobytes. Below 1024 it is printed as is with "KB";
		// from 1024 up it is divided by 1024 in long arithmetic. So 1023 shows "1023KB", and 1536
		// shows "1MB" because the fraction is dropped.
		if(folderEntry.getExt_folder_size()>=1024)
		{
			long extfolder_sizeint =folderEntry.getExt_folder_size() ;
			extfolder_sizeint=extfolder_sizeint/1024;
			holder.extfoldersize.setText(String.valueOf(extfolder_sizeint)+"MB");
		}
		else
		{
			holder.extfoldersize.setText(String.valueOf(folderEntry.getExt_folder_size())+"KB");
		}
		holder.extfoldersize.setTypeface(typeface);
	
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.externalfolder_single, parent, false);	
		// Runs for every new holder, so the font asset is loaded again and the shared field is
		// replaced each time. Rows bound earlier keep the typeface they were given.
		typeface=Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/Roboto-Regular.ttf");
		
		return new MyViewHolder(itemView);
	}

}
