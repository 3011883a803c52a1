/*
 * Lists the apps that can receive a share as labelled icons, followed by a final more entry. The
 * caller supplies the ResolveInfo list and the AdapterInterface. Each tap hands the chosen entry
 * to onShare, except the last position, which calls onMore. updateList swaps in a new list and
 * redraws.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;

import java.util.List;

public class AdapterShare extends RecyclerView.Adapter<AdapterShare.ViewHolder> {
    private Activity context;
    /**
     * May be null, which shows no rows; the adapter keeps the reference it is given rather than
     * its own list.
     */
    private List<ResolveInfo> items;
    /**
     * Must be non-null before any row is tapped, because the click handlers call it directly.
     */
    private AdapterInterface adapterInterface;

    public AdapterShare(Activity context, List<ResolveInfo> items, AdapterInterface adapterInterface) {
        this.adapterInterface = adapterInterface;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ResolveInfo app = items.get(position);

        // The last position is always the more entry: its ResolveInfo is not read, and it shows
        // the cloud icon with the more text. Example: with 5 entries, positions 0 to 3 are apps
        // and position 4 is more.
        if (position == getItemCount() - 1) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_cloud, 0, 0);
            holder.title.setText(context.getString(R.string.action_more));

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.onMore();
                }
            });
        } else {
            // The label comes from the package manager for the entry's application.
            holder.title.setText(context.getPackageManager().getApplicationLabel(app.activityInfo.applicationInfo));
            String packageName = app.activityInfo.packageName;
            // A few well-known package names get a matching top icon, and the mail clients share
            // one mail icon.
            switch (packageName) {

                case "com.twitter.android":
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_twitter, 0, 0);
                    break;

                case "com.facebook.katana":
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_facebook, 0, 0);
                    break;


                case "com.facebook.lite":
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_facebook, 0, 0);
                    break;

                case "com.whatsapp":
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_whatsapp, 0, 0);
                    break;

                case "com.google.android.gm":
                case "com.google.android.apps.inbox":
                case "com.sec.android.email":
                case "com.htc.android.mail":
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_dialog_mail, 0, 0);
                    break;
            }

            // The ResolveInfo captured for this position is what onShare receives.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.onShare(app);
                }
            });
        }
    }

    @NonNull
    @Override
    public AdapterShare.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_share_item, parent, false);
        return new AdapterShare.ViewHolder(viewItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;

        public ViewHolder(View layout) {
            super(layout);
            this.layout = (LinearLayout)layout.findViewById(R.id.ITEM_CONTENT);
            this.title = (TextView)layout.findViewById(R.id.ITEM_TITLE);
        }
    }

    /**
     * Replaces the whole list by reference and redraws every row; the last entry of the new list
     * becomes the more entry.
     */
    public void updateList(List<ResolveInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface AdapterInterface {
        void onShare(ResolveInfo item);

        void onMore();
    }
}
