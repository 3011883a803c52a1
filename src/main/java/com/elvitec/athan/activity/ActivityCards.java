/*
 * Shows a two-column grid of cards fetched from the server and lets the user share one as an
 * image. onCreate applies the saved locale, builds the toolbar, binds the adapter to the empty
 * list field, starts getCards and sets up the banner ad. getCards fetches the cards on a
 * thread-pool AsyncTask and, back on the UI thread, hands the returned list to the adapter. A tap
 * on a card calls shareCard. shareCard finds the card's already-downloaded image in the image
 * pipeline's disk cache on a background thread, copies it into a share directory and opens a share
 * chooser with a FileProvider URI.
 */
package com.elvitec.athan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterCards;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.struct.str_api_wallpapers;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.utils.Files;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityCards extends AppCompatActivity {

    /**
     * Starts as an empty list handed to the adapter, then is replaced by the server's list in
     * getCards, which passes the new list to adapterCards.updateList.
     */
    private List<str_api_wallpaper> list;
    private AdapterCards adapterCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Update locale
        /****************************************************************************************/
        Preference preference = new Preference(getApplicationContext());
        // The locale is pushed into the application resources before super.onCreate and
        // setContentView, so the layout inflated below and every getString call resolve against
        // the saved locale rather than the device one.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Locale locale = preference.getLocale();
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getApplicationContext().getResources()
                .updateConfiguration(configuration, displayMetrics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Mirrors the whole window when Utils.isRtl reports a right-to-left locale, so the
            // toolbar and grid follow the chosen language.
            getWindow().getDecorView().setLayoutDirection(
                    Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
            );
        }
        /****************************************************************************************/
        // End update locale
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        /****************************************************************************************/
        // ACTION BAR
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null && actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            actionBar.setOverflowIcon(ContextCompat.getDrawable(
                    getApplicationContext(), R.mipmap.ic_grid_on_white_24dp));
            // An alpha of 178 out of 255 is about 70% opacity, which matches the 0.7f alpha given
            // to the title text below.
            actionBar.getOverflowIcon().setAlpha(178);
        }

        TextView tv = new Utils(this).getActionBarTitleView(actionBar);
        tv.setAlpha(0.7f);
        tv.setTypeface(tf);
        /****************************************************************************************/
        // End ACTION BAR

        /****************************************************************************************/
        // RECYCLER
        RecyclerView background_recycler = (RecyclerView) findViewById(R.id.BACKGROUND_RECYCLER);
        assert background_recycler != null;
        // LAYOUT MANAGER
        RecyclerView.LayoutManager layoutManager = new
                GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // Two columns, scrolling vertically, not reversed.
        background_recycler.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        // The adapter holds the same list object. Clicks on a card are routed to shareCard.
        adapterCards = new AdapterCards(this, list, 2, 0,
                new AdapterCards.AdapterInterface() {
                    @Override
                    public void onClick(final str_api_wallpaper card) {
                        shareCard(card);
                    }
                });
        background_recycler.setAdapter(adapterCards);
        /****************************************************************************************/
        // End RECYCLER

        getCards();

        /****************************************************************************************/
        // ADS

        Preference user = new Preference(getApplicationContext());
        AdView adView = (AdView) findViewById(R.id.adView);

        // When the user has removed ads, the banner is hidden entirely. Otherwise a request is
        // built with one registered test device and loaded into it.
        if (user.getAdsRemove()) {
            adView.setVisibility(View.GONE);
            Log.i("ads", "disable");
        } else {
            Log.i("ads", "enable");
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("A0FCDF9C95C8CBB5A131AB5FB9C3A86A").build();

            adView.loadAd(adRequest);

        }

        // End ADS
        /****************************************************************************************/
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen; the call still falls through to the superclass handler.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareCard(final str_api_wallpaper wallpaper) {


        // The non-cancelable dialog blocks further taps while a share is being prepared. Both the
        // success and failure paths dismiss it on the UI thread.
        final ProgressDialog progressDialog = new ProgressDialog(ActivityCards.this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Cache lookup and file copying run on a plain background thread. All view and intent work
        // is posted back with runOnUiThread.
        Thread getCard = new Thread() {
            public void run() {
                super.run();
                try {

                    Log.i("card", wallpaper.getFileLink1x(null));

                    // The request is built from the same 1x link, so the encoded cache key matches
                    // the entry the pipeline stored when the grid loaded it. If the image is not
                    // in the disk cache, getResource yields null and resource.getFile() throws,
                    // which lands in the catch below.
                    ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink1x(null)));
                    CacheKey cacheKey
                            = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                    FileBinaryResource resource =
                            (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

                    File originalFile = resource.getFile();


                    File shareDir;
                    // When external storage is mounted, the share directory sits under its root.
                    // Otherwise a path under the app's private files directory is built by hand
                    // from the package name.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        shareDir = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + getString(R.string.storage_app_dir_share));
                    } else {
                        shareDir = new File("/data/data/" + getPackageName() + "/files/"
                                + getString(R.string.storage_app_dir_share));
                    }
                    // mkdirs returns false when the directory already exists; the result is not
                    // needed because the copy below reports failure by throwing.
                    shareDir.mkdirs();

                    // The fixed file name means each share overwrites the previous copy.
                    final File cardShare = new File(shareDir, "share_card.png");
                    final String shareLink = new Files().copy(originalFile, cardShare);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");

                            // getUriForFile throws if the authority is not a declared provider or
                            // the file lies outside the paths that provider exposes.
                            Uri fileUri = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    "com.elvitec.athan.provider",
                                    new File(shareLink));


                            // These grants let the receiving app open the content URI without
                            // holding storage permission itself.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_STREAM, fileUri);
                            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
                            startActivity(Intent.createChooser(
                                    share, getString(R.string.action_share)));

                        }
                    });

                } catch (Exception e) {
                    // Any failure, including a card that is not cached, dismisses the dialog and
                    // shows the internet error toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        getCard.start();
    }

    private void getCards() {
        AsyncTask<Void, Void, str_api_wallpapers> task = new AsyncTask<Void, Void, str_api_wallpapers>() {
            @Override
            protected str_api_wallpapers doInBackground(Void... params) {
                return new ApiServer(getApplicationContext()).getCards();
            }

            @Override
            protected void onPostExecute(final str_api_wallpapers s) {
                super.onPostExecute(s);
                // Results that arrive after the screen has started finishing are dropped, so no
                // toast or adapter update reaches a closing activity.
                if (!ActivityCards.this.isFinishing()) {
                    // A null result is treated as a failed request. Otherwise the server's list
                    // replaces the field and is handed to the adapter.
                    if (s == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet),
                                Toast.LENGTH_LONG).show();
                    } else {
                        ActivityCards.this.list = s.getWallpaper();
                        adapterCards.updateList(list);
                    }
                }
            }
        };
        // Runs on the thread pool rather than the default serial executor, so other AsyncTasks in
        // the app cannot hold up this fetch.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
