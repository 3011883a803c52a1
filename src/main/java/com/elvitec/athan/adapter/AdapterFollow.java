/*
 * Lists a fixed set of social accounts, built in the constructor, and binds each row's icon, title
 * and subtitle from its str_follow. A tap hands that row's item to the subclass's onOpen. The
 * adapter offers no way to change the list after construction, so the row count stays at three.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_follow;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's social accounts, one row each. Subclasses decide what a tap opens, through onOpen.
 */
public abstract class AdapterFollow extends RecyclerView.Adapter<AdapterFollow.ViewHolder> {

	private Activity context;
	/**
	 * Created at declaration so the constructor can add to it right away. It is never null, so
	 * getItemCount needs no check.
	 */
	private List<str_follow> items = new ArrayList<>();

	public static class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layout;
		ImageView icon;
		TextView title, subtitle;

		public ViewHolder(View v) {
			super(v);
			layout		= v.findViewById(R.id.ITEM_LAYOUT);
			icon		= v.findViewById(R.id.ITEM_ICON);
			title		= v.findViewById(R.id.ITEM_TITLE);
			subtitle	= v.findViewById(R.id.ITEM_SUBTITLE);
		}
	}

	public AdapterFollow(Activity context) {
		this.context = context;
		// The order of these adds is the order of the rows on screen: Facebook, Twitter, then
		// YouTube.
		items.add(new str_follow(str_follow.id_follow.ID_FACEBOOK));
		items.add(new str_follow(str_follow.id_follow.ID_TWITTER));
		items.add(new str_follow(str_follow.id_follow.ID_YOUTUBE));
	}

	public abstract void onOpen(str_follow follow);

	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_follow_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final str_follow item = items.get(position);
		holder.icon.setImageResource(item.getIcon());
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getSubtitle());
		// The listener captures the item of this bind; a recycled row gets a fresh listener when
		// it is bound again.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpen(item);
			}
		});
	}
}
