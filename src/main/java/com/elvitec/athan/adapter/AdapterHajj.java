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
import com.elvitec.athan.struct.str_hajj;
import com.elvitec.athan.util.Utils;

import java.util.List;

/**
 * Steps of a Hajj or Umrah section. Without an AdapterInterface each row is the whole step: title,
 * picture and text. With one, the steps are tiles (picture and title) and a tap hands the step to
 * onOpenMenu. The picture is the mipmap named by the step's img; a step without one shows none.
 */
public class AdapterHajj extends RecyclerView.Adapter<AdapterHajj.ViewHolder> {

	private Activity context;
	private List<str_hajj> items;
	private AdapterInterface adapterInterface;

	public interface AdapterInterface {
		void onOpenMenu(int position, str_hajj item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView title, text;
		ImageView image;

		public ViewHolder(View v) {
			super(v);
			title	= v.findViewById(R.id.ITEM_TITLE);
			text	= v.findViewById(R.id.ITEM_SUBTITLE);
			image	= v.findViewById(R.id.ITEM_IMAGE);
		}
	}

	public AdapterHajj(Activity context, List<str_hajj> items) {
		this.context 	= context;
		this.items	 	= items;
	}

	/**
	 * The int is the tiles' tint in the older menu grids; these tiles keep their pictures' colours.
	 */
	public AdapterHajj(Activity context, List<str_hajj> items, int color, AdapterInterface adapterInterface) {
		this(context, items);
		this.adapterInterface = adapterInterface;
	}

	@Override
	public int getItemCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull final AdapterHajj.ViewHolder holder, int pos) {
		final str_hajj ref = items.get(pos);
		holder.title.setText(ref.getTitleLocale());
		if (holder.text != null) holder.text.setText(ref.getTextLocale());

		int image = ref.getImage_id() == null ? 0 : new Utils(context).getResourceId(ref.getImage_id(), "mipmap", context.getPackageName());
		if (image != 0) {
			holder.image.setImageResource(image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		if (adapterInterface != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					adapterInterface.onOpenMenu(holder.getAdapterPosition(), ref);
				}
			});
		}
	}

	@NonNull
	@Override
	public AdapterHajj.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(adapterInterface == null ? R.layout.list_hajj_item : R.layout.list_hajj_grid_item, parent, false);
		return new ViewHolder(v);
	}
}
