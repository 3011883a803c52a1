/*
 * Shows a bottom-anchored share sheet listing only a fixed set of apps that can handle the given
 * intent, with the system chooser as fallback. shareDialog asks the package manager for matching
 * activities and filters them into a short list. It appends a blank entry for the "more" option
 * and hands the list to AdapterShare, whose callbacks launch either the chooser or one chosen
 * activity and then close the dialog. When nothing passes the filter, no dialog is built and the
 * chooser opens at once.
 */
package com.elvitec.athan.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterShare;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * margin_bottom is set in pixels as the bottom margin of the content container, so callers can
     * lift the sheet above their own bottom UI.
     */
    public static void shareDialog(
            final Activity activity,
            final Intent intent,
            int margin_bottom) {

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_share, null);
        final LinearLayout container = (LinearLayout)
                v.findViewById(R.id.DIALOG_CONTENT);
        final TextView text_view_title = (TextView)
                v.findViewById(R.id.DIALOG_TITLE);
        final TextView text_view_cancel = (TextView)
                v.findViewById(R.id.DIALOG_CANCEL);
        final RecyclerView recycler_share = (RecyclerView)
                v.findViewById(R.id.DIALOG_RECYCLER);

        // The cast needs the container's parent to be a LinearLayout. The params are edited in
        // place before the view is attached, so the margin is used at the first layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                container.getLayoutParams();
        params.setMargins(0, 0, 0, margin_bottom);
        recycler_share.setLayoutManager(new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false));

        List<ResolveInfo> list_resolve;
        List<ResolveInfo> list_share = new ArrayList<>();
        final PackageManager packageManager = activity.getPackageManager();

        // Flags of 0 leave out MATCH_DEFAULT_ONLY, so activities not marked as default handlers
        // also come back.
        list_resolve = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < list_resolve.size(); i++) {
            if (list_resolve.get(i) != null) {
                // A null package name is skipped because every test below calls equalsIgnoreCase
                // on it.
                if (list_resolve.get(i).activityInfo.packageName == null) {
                    continue;
                }

                // Most listed packages are kept whole, ignoring case. Two are kept only for
                // certain activities: one needs a non-null parent activity that differs from the
                // named one, the other needs its target activity to equal the named handler. So if
                // a package resolves to two activities and only one has the excluded parent, only
                // the other is listed.
                if (list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.whatsapp")
                        || (
                        list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.twitter.android")
                                && list_resolve.get(i).activityInfo.parentActivityName != null
                                && !list_resolve.get(i).activityInfo.parentActivityName
                                .equalsIgnoreCase("com.twitter.app.dm.RootDMActivity")
                )
                        || (
                        list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.facebook.katana")
                                && list_resolve.get(i).activityInfo.targetActivity != null
                                && list_resolve.get(i).activityInfo.targetActivity
                                .equalsIgnoreCase("com.facebook.composer.shareintent.ImplicitShareIntentHandler")
                )
                        || list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.facebook.lite")
                        || list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.google.android.gm")
                        || list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.google.android.apps.inbox")
                        || list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.sec.android.email")
                        || list_resolve.get(i).activityInfo.packageName.equalsIgnoreCase("com.htc.android.mail")
                        ) {
                    list_share.add(list_resolve.get(i));
                }
            }
        }

        // With nothing allowed, the chooser opens with the localized share title and the method
        // returns before building the dialog.
        if (list_share.size() == 0) {
            activity.startActivity(
                    Intent.createChooser(intent, activity.getString(R.string.action_share))
            );
            return;
        }

        // show more option
        list_share.add(new ResolveInfo());

        final Fonts fonts = new Fonts(activity);
        // Not cancelable, so back presses and outside touches do nothing; only the cancel text or
        // a pick closes the sheet.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(v);

        text_view_title.setTypeface(fonts.getRobotoRegular());
        text_view_cancel.setTypeface(fonts.getRobotoRegular());

        final AlertDialog dialog = builder.create();
        // The title feature must be requested before the dialog's content is set, which happens at
        // show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Full width plus bottom gravity makes the dialog span the screen edge. The transparent
        // background lets the layout's own background show.
        final LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();

        // Adapter
        final RecyclerView.Adapter adapter = new AdapterShare(
                activity,
                list_share,
                new AdapterShare.AdapterInterface() {
                    @Override
                    public void onMore() {
                        activity.startActivity(Intent.createChooser(
                                intent, activity.getString(R.string.action_share)
                        ));
                        dialog.cancel();
                    }

                    @Override
                    public void onShare(ResolveInfo info) {
                        // Copying the intent leaves the caller's intent unchanged. Setting the
                        // component sends the share straight to the chosen activity with no
                        // chooser.
                        final Intent share = new Intent(intent);
                        share.setComponent(new ComponentName(
                                info.activityInfo.packageName, info.activityInfo.name
                        ));
                        activity.startActivity(share);
                        dialog.cancel();
                    }
                }
        );

        // set adapter
        recycler_share.setAdapter(adapter);

        // This is the only way to dismiss the sheet without choosing, because the dialog was made
        // non-cancelable.
        text_view_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
