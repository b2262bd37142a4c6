/*
 * Fills the navigation drawer's RecyclerView with NavDrawerItem titles and an icon picked by row
 * position. The constructor loads the typeface before any holder exists, and each holder applies
 * it to its title once, when it is created. delete removes an entry from the backing list and
 * tells RecyclerView about the removed row.
 */
package com.peltario.mobilesecurity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends
		RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

	private LayoutInflater inflater;
	/**
	 * The default empty list does not support removal, but the constructor always replaces it with
	 * the caller's list.
	 */
	List<NavDrawerItem> drawerItems = Collections.emptyList();
	Typeface typeface;
	private Context context;

	public NavigationDrawerAdapter(Context context,
			List<NavDrawerItem> drawerItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.drawerItems = drawerItems;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoCondensed-Regular.ttf");
	}

	/**
	 * The caller's list must support remove(int); removing shifts later items up by one position.
	 */
	public void delete(int position) {
		drawerItems.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
		NavDrawerItem current = drawerItems.get(position);
		myViewHolder.title.setText(current.getTitle());
		// Icons follow the position, not the item, and only positions 0 to 5 set one. A row at 6
		// or later keeps the layout's icon or the icon of the row it was recycled from. After
		// delete(1), the item that moves up gets the help icon whenever it is bound again.
		if(position==0)
			myViewHolder.icon.setImageResource(R.drawable.home);
		if(position==1)
			myViewHolder.icon.setImageResource(R.drawable.help);
		if(position==2)
			myViewHolder.icon.setImageResource(R.drawable.about_us);
		if(position==3)
			myViewHolder.icon.setImageResource(R.drawable.rate_us);
		if(position==4)
			myViewHolder.icon.setImageResource(R.drawable.share_app);
		if(position==5)
			myViewHolder.icon.setImageResource(R.drawable.logout);
	}

	@Override
	public int getItemCount() {
		return drawerItems.size();
	}

	/**
	 * An inner class rather than a static one, so it reads the adapter's typeface field when it is
	 * constructed.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView icon;

		public MyViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			icon = (ImageView) itemView.findViewById(R.id.imageView_title);
			// The typeface is set once per holder here, not on each bind, which is enough because
			// it never changes after the constructor.
			title.setTypeface(typeface);
		}
	}
}
