package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_event;

import java.util.List;

/**
 * One row per event: its name and date in the device language, and a share button that hands the
 * event to onShare, which does nothing unless a subclass says what sharing is.
 */
public class AdapterEvent extends RecyclerView.Adapter<AdapterEvent.ViewHolder> {

	private Activity context;
	private List<str_event> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView title, subtitle;
		ImageView share;

		public ViewHolder(View v) {
			super(v);
			title		= v.findViewById(R.id.ITEM_TITLE);
			subtitle	= v.findViewById(R.id.ITEM_SUBTITLE);
			share		= v.findViewById(R.id.ITEM_SHARE);
		}
	}

	public AdapterEvent(Activity context, List<str_event> items) {
		this.context 	= context;
		this.items	 	= items;
	}

	/**
	 * The older screens pass a bottom padding here as well; the rows have none.
	 */
	public AdapterEvent(Activity context, List<str_event> items, int bottomPadding) {
		this(context, items);
	}

	@Override
	public int getItemCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull AdapterEvent.ViewHolder holder, int pos) {
		final str_event ref = items.get(pos);
		holder.title.setText(ref.getNameLocale());
		holder.subtitle.setText(ref.getDateLocale());
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShare(ref);
			}
		});
	}

	@NonNull
	@Override
	public AdapterEvent.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_event_item, parent, false);
		return new ViewHolder(v);
	}

	public void updateList(List<str_event> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void onShare(str_event event) {
	}
}
