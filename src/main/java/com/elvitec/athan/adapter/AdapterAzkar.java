/*
 * Fills a list_azkar_item row from each str_azkar and picks the language of the meaning from the
 * default locale at bind time. updateList swaps in a new list and redraws all rows. A null list
 * shows no rows.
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
import com.elvitec.athan.struct.str_azkar;

import java.util.List;
import java.util.Locale;

/**
 * One row per zikr: its title, the Arabic text, its phonetic reading and the meaning in French
 * for a French device, in English otherwise.
 */
public class AdapterAzkar extends RecyclerView.Adapter<AdapterAzkar.ViewHolder> {

	private Activity context;
	private List<str_azkar> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView title, titleAr, titlePh, subtitle;

		public ViewHolder(View v) {
			super(v);
			title		= v.findViewById(R.id.ITEM_TITLE);
			titleAr		= v.findViewById(R.id.ITEM_TITLE_AR);
			// The phonetic reading goes into the view whose id is ITEM_TITLE_EN.
			titlePh		= v.findViewById(R.id.ITEM_TITLE_EN);
			subtitle	= v.findViewById(R.id.ITEM_SUBTITLE);
		}
	}

	public AdapterAzkar(Activity context, List<str_azkar> items) {
		this.context 	= context;
		this.items	 	= items;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so binding never reads from it.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull AdapterAzkar.ViewHolder holder, int pos) {
		str_azkar ref = items.get(pos);
		holder.title.setText(ref.getTitle());
		holder.titleAr.setText(ref.getAr());
		holder.titlePh.setText(ref.getPh());
		// Only the language code of Locale.getDefault() is compared with French, so fr-FR and
		// fr-CA both get getFr(). Every other language, Arabic included, gets getEn(). The check
		// runs on each bind, so rows follow a change of default locale once they are bound again.
		holder.subtitle.setText(Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ? ref.getFr() : ref.getEn());
	}

	@NonNull
	@Override
	public AdapterAzkar.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_azkar_item, parent, false);
		return new ViewHolder(v);
	}

	/**
	 * The list is stored as given and every row is redrawn.
	 */
	public void updateList(List<str_azkar> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
