/*
 * Shows the picture-of-the-day card, a Glide-loaded image with a credit line that opens the credit
 * link, and offers save and share actions from its options menu. Both actions fetch the image
 * again as a bitmap through Glide, write it as a date-stamped PNG, and then either toast the saved
 * path or hand a content URI to the share dialog. Each action has its own permission request code,
 * so the permission callback re-runs the action that asked, with its flag false so a refusal does
 * not prompt again. The card lives in a field set in onCreateView, which therefore has to run
 * before either action.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.struct.str_today_card;
import com.elvitec.athan.util.ShareUtils;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class wtmpFragmentPictureDayMaterial extends Fragment {

    /**
     * Two distinct codes let onRequestPermissionsResult tell whether the prompt came from saving
     * or from sharing.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE = 14;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE = 15;

    /**
     * Set in onCreateView from the arguments and read by both actions and by the credit click
     * listener; null until the view has been created.
     */
    private str_today_card card;

    /**
     * Stores the card under "card", the key onCreateView reads; arguments are restored when the
     * system re-creates the fragment.
     */
    public static wtmpFragmentPictureDayMaterial newInstance(str_today_card card) {
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        wtmpFragmentPictureDayMaterial fragment = new wtmpFragmentPictureDayMaterial();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the card image into the wallpaper directory. b is true from the menu, where a missing
     * permission raises a request, and false from the permission callback, where a missing
     * permission just ends the call.
     */
    private void saveFile(boolean b) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (b) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE);
            }
            return;
        }
        // The image is fetched again as a Bitmap, not taken from the preview view; a SimpleTarget
        // built with no size asks Glide for the image at its original size.
        Glide.with(getActivity())
                .asBitmap()
                .load(card.getImage())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The load completes asynchronously, possibly after the fragment has left
                        // its activity, so the activity is checked again before getString or the
                        // toast use it.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        File dirPath;
                        // External storage when it is mounted, otherwise the app's files
                        // directory, each with the wallpaper subdirectory that mkdirs creates.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
                        } else {
                            dirPath = new File("/data/data/" + getActivity().getPackageName() + "/files/" + getString(R.string.storage_app_dir_wallpaper));
                        }
                        dirPath.mkdirs();
                        // Locale.ENGLISH keeps the date in ASCII digits whatever the device
                        // language; saving twice on the same day targets the same file name.
                        String data = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                        String fileName = "picture_of_a_day" + "_" + data + ".png";
                        Bitmap wallpaper = resource;
                        Utils.saveBitmap(wallpaper, dirPath.getAbsolutePath(), fileName);
                        // Rebuilt from the same directory and name given to saveBitmap, and passed
                        // as the format argument of the picture_saved message.
                        final String filePath = new File(dirPath, fileName).getAbsolutePath();
                        Toast.makeText(getActivity(), getString(R.string.picture_saved, filePath), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Same flow as saveFile, but writes into the share directory and ends in the share dialog
     * instead of a toast; b has the same meaning.
     */
    private void shareFile(boolean b) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (b) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE);
            }
            return;
        }
        Glide.with(getActivity())
                .asBitmap()
                .load(card.getImage())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Same re-check as in saveFile, since this callback can also run after the
                        // fragment is detached.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        File dirPath;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
                        } else {
                            dirPath = new File("/data/data/" + getActivity().getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
                        }
                        dirPath.mkdirs();
                        // The same date-stamped name as saveFile but in a different directory, so
                        // a save and a share on one day produce separate files.
                        String data = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                        String fileName = "picture_of_a_day" + "_" + data + ".png";
                        Bitmap wallpaper = resource;
                        Utils.saveBitmap(wallpaper, dirPath.getAbsolutePath(), fileName);
                        String filePath = new File(dirPath, fileName).getAbsolutePath();
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // The authority package name + ".provider" must match the app's declared
                        // FileProvider; the grant flags let the chosen app open the content URI
                        // without a storage permission of its own.
                        Uri fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                        ShareUtils.shareDialog(getActivity(), shareIntent, 0);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        // Clears items contributed elsewhere so only this fragment's menu appears.
        inflater.inflate(R.menu.picture_material, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wtmp_fragment_picture_day_material, null);
        // Requires an ActivityMain host, since the casts below fail otherwise; the zero-alpha
        // toolbar color lets the picture show through, and the navigation icon becomes a back
        // arrow.
        getActivity().setTitle("");
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(Color.parseColor("#00212121"));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(Color.parseColor("#0B0B0B"));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);
        setHasOptionsMenu(true);
        TextView tvSubtitle = (TextView) v.findViewById(R.id.PICTURE_SUBTITLE);
        ImageView ivImage = (ImageView) v.findViewById(R.id.PICTURE_PREVIEW);
        card = (str_today_card) getArguments().getSerializable("card");
        tvSubtitle.setText(card.getImage_credit_text());
        // Tapping the credit opens its link in whatever app handles ACTION_VIEW for that URI;
        // startActivity throws ActivityNotFoundException if no app does.
        tvSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getImage_credit_link())));
            }
        });
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.YEAR, -1);
        Glide.with(getActivity())
                .load(card.getImage())
                .into(ivImage);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions start with b = true so a missing permission is requested; the superclass
        // result is returned either way.
        switch (item.getItemId()) {
            case R.id.action_save:
                saveFile(true);
                break;
            case R.id.action_share:
                shareFile(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes by request code to the action that asked; grantResults is not checked because
        // each action re-checks the permission itself and stops if it is still missing.
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE:
                saveFile(false);
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE:
                shareFile(false);
                break;
        }
    }
}
