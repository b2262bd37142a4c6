/*
 * Backs a ListView with MusicModel entries, filling one recycled row per call with title,
 * duration, size and date. The list given to the constructor goes both to ArrayAdapter and to a
 * local field, and getCount, getItem and getView all read that field. getView reloads the typeface
 * on every call before it fills the text views.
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
import com.peltario.mobilesecurity.model.MusicModel;

import java.util.List;

public class KBMusicAdapter extends ArrayAdapter<MusicModel> {

	private List<MusicModel> musicList=null;
	private Context context;
	Typeface typeface;
	
	/**
	 * The same list object goes to ArrayAdapter and to the field, so ArrayAdapter's own add and
	 * remove calls change the list this class reads.
	 */
	public KBMusicAdapter(Context context,int viewResourceId,List<MusicModel> musicList) {
		super(context,viewResourceId,musicList);
		this.context=context;
		this.musicList=musicList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getView, whose direct get
		// would otherwise fail.
		if (musicList != null)
			return musicList.size();
		return 0;
	}

	@Override
	public MusicModel getItem(int position) {
		if (musicList != null)
			return musicList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Runs on every row request, so each scroll step reads the font asset again before the row
		// is filled.
		typeface=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		

		View view = convertView;
		
		// A recycled convertView is reused as is, so every field set below must be set again to
		// replace the old row's values.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the layout parameters declared on the row's
			// root.
			view = vi.inflate(R.layout.listmusic_single, null);
		}

		MusicModel data = musicList.get(position);
		
		// A null entry leaves the row as inflated or as recycled, with its old text still showing.
		if (data != null) {

			TextView song = (TextView) view.findViewById(R.id.music_name);
			song.setTypeface(typeface);
			
			TextView time_duration = (TextView) view.findViewById(R.id.music_duration);
			time_duration.setTypeface(typeface);
			
			ImageView icon=(ImageView) view.findViewById(R.id.music_icon);
			
			song.setText(data.getMusic_title());
			time_duration.setText(data.getMusic_time());
			
						
			TextView fileSize = (TextView)view.findViewById(R.id.music_size);
			fileSize.setTypeface(typeface);
			fileSize.setText(data.getMusicSize());
			
			TextView dateTime =(TextView)view.findViewById(R.id.music_dateTime);
			dateTime.setTypeface(typeface);
			dateTime.setText(data.getMusicDate());
			
			
		}
		
		return view;
	}
}
