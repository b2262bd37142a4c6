/*
 * Backs a ListView with VideoModel entries, filling one recycled row per call with name, size,
 * date and a duration. The duration is read by opening a MediaPlayer on the entry's title and
 * formatting its length through millisecondsToTime. Like the music adapter, it keeps the list in a
 * field, and getCount and getItem treat a null list as empty.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.VideoModel;

import java.util.List;

public class KBVideoAdapter extends ArrayAdapter<VideoModel>{

	private List<VideoModel> videoList=null;
	private Context context;
	Typeface typeface;

	/**
	 * The list is shared with ArrayAdapter's storage rather than copied.
	 */
	public KBVideoAdapter(Context context,int viewResourceId,List<VideoModel> videoList) {
		super(context,viewResourceId,videoList);
		this.context=context;
		this.videoList=videoList;
	}

	@Override
	public int getCount() {
		if (videoList != null)
			return videoList.size();
		return 0;
	}

	@Override
	public VideoModel getItem(int position) {
		if (videoList != null)
			return videoList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Loaded on every getView call, before the row is filled.
		typeface=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

		View view = convertView;

		// Reused rows keep the previous entry's text until it is overwritten below.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listvideo_single, null);
		}

		VideoModel data = videoList.get(position);

		// Declared outside the try so the catch block can release a player created before the
		// failure.
		MediaPlayer mp = null;

		if (data != null) {

			TextView videoname = (TextView) view.findViewById(R.id.video_name);
			videoname.setTypeface(typeface);
			videoname.setText(data.getVideo_title());

			TextView time_duration = (TextView) view.findViewById(R.id.video_duration);
			time_duration.setTypeface(typeface);

			ImageView icon=(ImageView) view.findViewById(R.id.video_icon);

			TextView fileSize = (TextView)view.findViewById(R.id.video_size);
			fileSize.setTypeface(typeface);
			fileSize.setText(data.getVideo_song_size());

			// Clears the duration first, so a recycled row whose player cannot be created shows
			// blank rather than the previous video's duration.
			time_duration.setText("");
			try {
			 // The title is parsed as the URI, so it has to hold a playable path. create returns
			 // null on failure, and then the duration text stays empty.
			 mp = MediaPlayer.create(context, Uri.parse(data.getVideo_title()));
			 if(mp!=null){
				 // The player is opened once per row bind, so scrolling opens and releases one
				 // player for each visible video.
				 Long duration = Long.valueOf(mp.getDuration());
				 time_duration.setText(millisecondsToTime(duration));
				 mp.release();
			 }
			} catch (Exception e) {
				 // The player is released once its duration has been read, and also on the
				 // exception path.
				 if (mp != null)
					 mp.release();
				 System.out.print("NullPointerException Caught");
			}



			TextView dateTime =(TextView)view.findViewById(R.id.video_dateTime);
			dateTime.setTypeface(typeface);
			dateTime.setText(data.getVideo_song_dateTime());


		}

		return view;
	}

	/**
	 * Formats a length in milliseconds as minutes and zero-padded seconds. Whole minutes are not
	 * turned into hours. For example, 125000 gives 125 seconds, 2 minutes and 5 left over, so "2
	 * min,05 sec". A value of -1 becomes 0 by integer division and prints "0 min,00 sec".
	 */
	private String millisecondsToTime (long milliseconds) {
		
		long seconds = milliseconds / 1000;
		
		long minutes = seconds / 60;
		 
		seconds = seconds % 60;
		
		String second_string = Long.toString(seconds);
		
		// After % 60 the seconds have at most two digits, so substring(0, 2) keeps the whole
		// string and only single digits get a leading zero.
		String three_digits = second_string.length() >= 2 ? second_string.substring (0, 2) : "0" + second_string;

		return minutes + " min," + three_digits+" sec";
		}

}
