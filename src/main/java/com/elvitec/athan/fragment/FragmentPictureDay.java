/*
 * Shows one day's picture card full screen, with its icon, a preview image and a credit line that
 * opens a link. It lets the user save the raw image or share a rendered copy of the share layout.
 * The card arrives through fragment arguments set by newInstance, and onCreateView reads it into a
 * field that the click handlers use. Save and share both need write-storage permission. A tap
 * calls them with ask true, a missing permission starts a request tagged with a code for that
 * action, and onRequestPermissionsResult reruns the matching action with ask false, so a refusal
 * ends the flow instead of asking again.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class FragmentPictureDay extends Fragment {

    /**
     * These request codes let onRequestPermissionsResult tell which action to resume, so the two
     * values must differ.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE   = 14;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE  = 15;

    /**
     * Read from the arguments in onCreateView; every handler below dereferences it, so they rely
     * on onCreateView having run.
     */
    private str_today_card card;
    /**
     * Kept as a field because shareFile renders this view into the shared image after onCreateView
     * has returned.
     */
    private RelativeLayout llShare;

    public static FragmentPictureDay newInstance(str_today_card s) {
        Bundle args = new Bundle();
        // Storing the card in the arguments rather than only in a field lets Android hand it back
        // when it recreates the fragment.
        args.putSerializable("card", s);
        FragmentPictureDay fragment = new FragmentPictureDay();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_day, null);
        // Clears the host activity's title while the picture is shown.
        getActivity().setTitle("");
        card = (str_today_card) getArguments().getSerializable("card");
        llShare             = view.findViewById(R.id.PICTURE_SHARE_LAYOUT);
        ImageView ivIcon    = view.findViewById(R.id.PICTURE_ICON);
        ImageView ivPreview = view.findViewById(R.id.PICTURE_PREVIEW);
        ImageView ivClose   = view.findViewById(R.id.PICTURE_CLOSE);
        TextView tvSubtitle = view.findViewById(R.id.PICTURE_SUBTITLE);
        ImageView ivSave    = view.findViewById(R.id.PICTURE_SAVE);
        ImageView ivShare   = view.findViewById(R.id.PICTURE_SHARE);

        tvSubtitle.setText(card.getImage_credit_text());
        tvSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the credit link in whichever app handles a view intent for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getImage_credit_link())));
            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFile(true);
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFile(true);
            }
        });

        // The icon is cropped to a circle; the preview below is loaded without any transformation.
        Glide
                .with(getActivity())
                .load(card.getApp_icon())
                .apply(RequestOptions.circleCropTransform())
                .into(ivIcon);

        Glide
                .with(getActivity())
                .load(card.getImage())
                .into(ivPreview);

        // Closing relies on the host being ActivityMain, because any other host fails the cast.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain)getActivity()).fragmentPopBackStack();
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected here: saveFile and shareFile check the permission
        // again themselves, and ask false keeps a denied request from being repeated.
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE: {
                saveFile(false);
                break;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE: {
                shareFile(false);
                break;
            }
        }
    }

    /**
     * When ask is true (a tap), a missing storage permission triggers a request, and the
     * result callback calls back with false. When it is false, the method only proceeds if
     * permission is now granted.
     */
    private void saveFile(final boolean ask) {
        if(getActivity() == null || getActivity().isFinishing())
            return;
        if( ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            if(ask)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE);
            return;
        }
        // The image is fetched again as a Bitmap, asynchronously, so the file is written later in
        // onResourceReady.
        Glide.with(getActivity())
                .asBitmap()
                .load(card.getImage())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Checked again because the load can finish after the user has left the
                        // screen, when getActivity is null or finishing and getString would throw.
                        if(getActivity() == null || getActivity().isFinishing())
                            return;
                        File dir;
                        // Uses shared storage when it is mounted and otherwise falls back to a
                        // directory under the app's private data path; both end in the wallpaper
                        // subdirectory taken from resources.
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
                        else
                            dir = new File("/data/data/" + getActivity().getPackageName() + "/files/"+getString(R.string.storage_app_dir_wallpaper));
                        // mkdirs creates any missing parent directories and does no harm when the
                        // directory already exists.
                        dir.mkdirs();
                        // The name holds only the date, formatted with an English locale so the
                        // digits stay ASCII, so every save made on the same day targets the same
                        // path.
                        String fName = "picture_of_a_day_" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()) + ".png";
                        Utils.saveBitmap(resource, dir.getAbsolutePath(), fName);
                        String fullPath = new File(dir, fName).getAbsolutePath();
                        // Shows the full path so the user can find the file.
                        Toast.makeText(getActivity(), getString(R.string.picture_saved, fullPath), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Follows the same ask and permission flow as saveFile, but it saves and shares a snapshot of
     * the on-screen share layout instead of the downloaded image, and it runs synchronously.
     */
    private void shareFile(boolean ask) {
        if(getActivity() == null || getActivity().isFinishing())
            return;
        if( ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            if(ask)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE);
            return;
        }
        // render the share layout into a bitmap
        llShare.setDrawingCacheEnabled(true);
        // The drawing cache must be enabled before it is built. getDrawingCache then returns a
        // bitmap held by the view, which is why the bitmap is written to disk before the cache is
        // destroyed at the end.
        llShare.buildDrawingCache();
        Bitmap bm = llShare.getDrawingCache();
        File dir;
        // Makes the same storage choice as saveFile but uses the share subdirectory, so shared
        // snapshots stay apart from saved wallpapers.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
        else
            dir = new File("/data/data/" + getActivity().getPackageName() + "/files/"+getString(R.string.storage_app_dir_share));
        dir.mkdirs();
        String fName = "picture_of_a_day_" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()) + ".png";
        Utils.saveBitmap(bm, dir.getAbsolutePath(), fName);
        String fullPath = new File(dir, fName).getAbsolutePath();

        // share
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // FileProvider turns the file into a content URI under the authority formed by the package
        // name plus .provider. That authority must match the provider the app declares, and the
        // file must lie inside one of that provider's configured paths.
        Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(fullPath));
        // The grant flags let the receiving app open the content URI without needing storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        ShareUtils.shareDialog(getActivity(), intent, 0);
        // Releases the cached bitmap only after the file has been written and the share dialog has
        // been started.
        llShare.setDrawingCacheEnabled(false);
        llShare.destroyDrawingCache();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transition APIs exist only from Lollipop onward, so older devices open the fragment
        // without the shared element move animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
        }
    }
}
