/*
 * Shows the guide's section titles in a RecyclerView and reports taps by position to a subclass.
 * Each row inflates list_hajj_main_item. Binding sets the title text and a click listener that
 * calls onOpen with the holder's current adapter position.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.athan.R;

import java.util.List;

/**
 * The sections of the Hajj and Umrah guide, one title a row; a tap hands the row's position to
 * onOpen.
 */
public abstract class AdapterHajjMain extends RecyclerView.Adapter<AdapterHajjMain.ViewHolder> {

	private List<String> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView title;

		public ViewHolder(View v) {
			super(v);
			title = v.findViewById(R.id.ITEM_TITLE);
		}
	}

	public AdapterHajjMain(Activity context, List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so nothing is bound and items.get is never reached.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull final AdapterHajjMain.ViewHolder holder, int pos) {
		holder.title.setText(items.get(pos));
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read when the tap happens, not taken from the bound pos, so it
				// stays right after rows move. It can be RecyclerView.NO_POSITION (-1) while the
				// row is being removed, and onOpen receives that value as is.
				onOpen(holder.getAdapterPosition());
			}
		});
	}

	@NonNull
	@Override
	public AdapterHajjMain.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_hajj_main_item, parent, false);
		return new ViewHolder(v);
	}

	public abstract void onOpen(int position);
}
