/*
 * Shows a list of names, each row with an Arabic title, a second title and a subtitle, and passes
 * a tapped entry to the subclass through the abstract onOpen. Rows bind straight from the held
 * list reference, and updateList swaps that list and rebinds every row.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_names;

import java.util.List;

public abstract class AdapterNames extends RecyclerView.Adapter<AdapterNames.ViewHolder> {

	private Activity context;
	private List<str_names> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layout;
		TextView titleAr, titleEn, subtitle;

		public ViewHolder(View v) {
			super(v);
			layout  	= v.findViewById(R.id.ITEM_LAYOUT);
			titleAr		= v.findViewById(R.id.ITEM_TITLE_AR);
			titleEn		= v.findViewById(R.id.ITEM_TITLE_EN);
			subtitle	= v.findViewById(R.id.ITEM_SUBTITLE);
		}

	}

	public AdapterNames(Activity context, List<str_names> items) {
		this.context 	= context;
		this.items	 	= items;
	}

	@Override
	public int getItemCount() {
		// A null list shows nothing instead of failing.
		return (items == null) ? 0 : items.size();
	}
	
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(@NonNull AdapterNames.ViewHolder holder, int pos) {

		// Final so the click listener can capture this binding's entry. Each bind installs a new
		// listener, which replaces the one left from the view's previous position.
		final str_names ref = items.get(pos);

		holder.titleAr.setText(ref.getAr());
		holder.titleEn.setText(ref.getPh());
		holder.subtitle.setText(ref.getEnFr());

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOpen(ref);
			}
		});
	}

	@NonNull
	@Override
	public AdapterNames.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_names_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	public void updateList(List<str_names> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Receives the entry whose row was tapped; the subclass decides what opening it does.
	 */
	public abstract void onOpen(str_names ref);

}
