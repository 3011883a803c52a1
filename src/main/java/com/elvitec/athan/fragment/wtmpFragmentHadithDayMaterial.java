/*
 * Shows one hadith card (a Glide-loaded image with its localized body text) inside a scroll view,
 * and turns those same views into a shareable PNG. The card arrives as a serialized argument from
 * newInstance and is read back in onCreateView, which also recolors the host ActivityMain toolbar
 * and turns on the options menu. Choosing share calls shareFile(true), which may ask for storage
 * permission; the permission callback re-enters shareFile(false), so a refusal ends quietly
 * instead of prompting again. shareFile paints the views onto a bitmap on the UI thread, then
 * writes and shares it from a worker thread behind a non-cancelable progress dialog.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.struct.str_today_card;
import com.elvitec.athan.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

public class wtmpFragmentHadithDayMaterial extends Fragment {

    /**
     * Request code that lets onRequestPermissionsResult recognize the answer to the prompt raised
     * in shareFile.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 55;

    /**
     * View references bound in onCreateView and read later by shareFile, so sharing needs the view
     * hierarchy to exist and to have been laid out.
     */
    private ImageView ivImage;
    private ScrollView svScroll;
    private TextView tvTitle;
    private TextView tvText;
    private View vGradient;

    /**
     * Packs the card into the arguments bundle under "card", the same key onCreateView reads it
     * back with; arguments are restored when the system re-creates the fragment, unlike
     * constructor parameters.
     */
    public static wtmpFragmentHadithDayMaterial newInstance(str_today_card card) {
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        wtmpFragmentHadithDayMaterial fragment = new wtmpFragmentHadithDayMaterial();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag b decides whether a missing permission triggers a request: true from the menu,
     * false from the permission callback, so a refused request just returns here without asking
     * again.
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
                        PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
            return;
        }
        try {
            // Compose the visible hadith screen into a single bitmap for sharing
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The bitmap is as tall as the scroll content plus half a screen, because the text is
            // drawn starting at the screen's vertical middle; with 2000 px of content on a 1920 px
            // screen, height is 2000 + 960 = 2960.
            int height = svScroll.getChildAt(0).getHeight() + metrics.heightPixels / 2;
            // Width comes from the text view; Bitmap.createBitmap throws on a width or height of
            // zero, for example before layout, and the outer catch absorbs that.
            int widht = tvText.getWidth();
            final Paint paint = new Paint();
            final Bitmap bitmap = Bitmap.createBitmap(widht, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#000000"));
            // Each view is copied through its drawing cache: enable, build, draw onto the canvas,
            // then disable and destroy; the draw has to come before destroying, since the cached
            // bitmap is released.
            ivImage.setDrawingCacheEnabled(true);
            ivImage.buildDrawingCache();
            canvas.drawBitmap(ivImage.getDrawingCache(), 0, 0, paint);
            ivImage.setDrawingCacheEnabled(false);
            ivImage.destroyDrawingCache();

            // The gradient is centered on the screen height; with a 1920 px screen and a 600 px
            // gradient it is drawn at y = (1920 - 600) / 2 = 660, and the black rectangle below
            // fills from y = 1260 to the bottom.
            int alto = vGradient.getLayoutParams().height;
            vGradient.setDrawingCacheEnabled(true);
            vGradient.buildDrawingCache();
            canvas.drawBitmap(vGradient.getDrawingCache(), 0, (metrics.heightPixels - alto) / 2, paint);
            vGradient.setDrawingCacheEnabled(false);
            vGradient.destroyDrawingCache();

            Paint p = new Paint();
            p.setColor(Color.BLACK);
            // Covers everything below the gradient's bottom edge with solid black, so the part of
            // the image past the gradient does not show in the shared picture.
            canvas.drawRect((float) 0, (float) ((metrics.heightPixels + alto) / 2), (float) widht, (float) height, p);

            // The gradient is painted again after the black fill, so it lies on top of the
            // rectangle's upper edge.
            vGradient.setDrawingCacheEnabled(true);
            vGradient.buildDrawingCache();
            canvas.drawBitmap(vGradient.getDrawingCache(), 0, (metrics.heightPixels - alto) / 2, paint);
            vGradient.setDrawingCacheEnabled(false);
            vGradient.destroyDrawingCache();

            tvTitle.setDrawingCacheEnabled(true);
            tvTitle.buildDrawingCache();
            // Places the title so its bottom edge sits on the screen's middle line, directly above
            // where the text starts.
            canvas.drawBitmap(tvTitle.getDrawingCache(), 0, (metrics.heightPixels / 2) - tvTitle.getHeight(), paint);
            tvTitle.setDrawingCacheEnabled(false);
            tvTitle.destroyDrawingCache();

            // A white rule 2 dp thick from x = 16 dp to x = 138 dp, 1 dp above the middle line,
            // between title and text; all sizes go through dipToPixels so they scale with screen
            // density.
            Paint paint2 = new Paint();
            paint2.setColor(Color.WHITE);
            paint2.setStrokeWidth(((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(2));
            canvas.drawLine(((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(16),
                    (metrics.heightPixels / 2) - ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(1),
                    ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(138),
                    (metrics.heightPixels / 2) - ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(1), paint2);

            tvText.setDrawingCacheEnabled(true);
            tvText.buildDrawingCache();
            // The text starts at half the screen height, the same offset the extra half screen in
            // the bitmap height makes room for.
            canvas.drawBitmap(tvText.getDrawingCache(), 0, metrics.heightPixels / 2, paint);
            tvText.setDrawingCacheEnabled(false);
            tvText.destroyDrawingCache();

            // Captured here so the worker thread can post back to this activity with
            // runOnUiThread.
            final FragmentActivity activity = getActivity();
            // Non-cancelable so the user cannot act while the file is written; the thread's
            // finally block dismisses it whether or not the share succeeded.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.widget_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // PNG compression and file I/O run on this thread; the views were already copied into
            // the bitmap above, because drawing views has to happen on the UI thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        File dirPath;
                        // Uses shared external storage when it is mounted, otherwise the app's own
                        // files directory; mkdirs creates the share subdirectory if it is absent.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
                        } else {
                            dirPath = new File("/data/data/" + getActivity().getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
                        }
                        dirPath.mkdirs();

                        // A fixed name, so each share replaces the previous image; the old file is
                        // deleted before writing.
                        File file = new File(dirPath, "share_hadith.png");
                        if (file.exists()) file.delete();
                        FileOutputStream oStream = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so the quality argument has no effect; the stream
                            // is closed in finally even if compression throws.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                            oStream.flush();
                        } finally {
                            oStream.close();
                        }
                        // Recycled only after the write, since a recycled bitmap's pixels can no
                        // longer be used.
                        bitmap.recycle();

                        final String filePath = file.getAbsolutePath();
                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        // FileProvider turns the path into a content URI under the authority
                        // package name + ".provider", which must match the provider the app
                        // declares; the grant flags let the receiving app open the file through
                        // that URI.
                        Uri fileuri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                        // Posted to the UI thread because this code runs on the worker thread and
                        // the share dialog is UI.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareUtils.shareDialog(activity, shareIntent, 0);
                            }
                        });
                    } catch (Exception e) {
                        // Any I/O or URI failure is only logged; the finally block still dismisses
                        // the dialog, and nothing is shared.
                        e.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items placed by the activity or other fragments, so only the hadith menu shows.
        menu.clear();
        inflater.inflate(R.menu.hadith, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hadith, null);
        // The host must be ActivityMain, or the casts below throw ClassCastException; the toolbar
        // background has zero alpha so the image shows through, and the navigation icon turns into
        // a back arrow.
        getActivity().setTitle("");
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(Color.parseColor("#00212121"));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(Color.parseColor("#0B0B0B"));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);
        setHasOptionsMenu(true);
        // Reads the card stored by newInstance; a fragment created any other way has no arguments
        // here.
        str_today_card card = (str_today_card) getArguments().getSerializable("card");
        vGradient = v.findViewById(R.id.HADITH_GRADIENT);
        ivImage = (ImageView) v.findViewById(R.id.HADITH_IMAGE);
        tvTitle = (TextView) v.findViewById(R.id.HADITH_TITLE);
        tvText = (TextView) v.findViewById(R.id.HADITH_TEXT);
        svScroll = (ScrollView) v.findViewById(R.id.HADITH_SCROLL);
        // Glide loads the card image asynchronously and shows the launcher icon if the load fails.
        Glide.with(getActivity())
                .load(card.getImage())
                .apply(RequestOptions.errorOf(R.mipmap.ic_launcher))
                .into(ivImage);
        tvText.setText(card.getBody_Locale());
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareFile(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant result is not read here: shareFile(false) checks the permission again and
        // either shares or returns silently.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                shareFile(false);
                break;
        }
    }
}
