/*
 * Shows a daily wallpaper image whose URL is built from today's date and the device form, and
 * offers menu actions on it: save a copy, share it, or set it as the device wallpaper, the app's
 * own wallpaper, or both. onCreate applies the stored locale and layout direction, then starts the
 * image load with a fallback to the other size's URL on failure. It also sets up a banner ad and,
 * depending on a stored counter, an interstitial. Every action reads the already downloaded image
 * from the image pipeline's disk cache, keyed by the current imageLink, so actions work only after
 * the image has been fetched. Each action first checks the storage write permission and, if it is
 * missing, is rerun from onRequestPermissionsResult once the permission is granted.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.elvitec.athan.R;
import com.elvitec.athan.utils.Files;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityPictureOfTheDay extends AppCompatActivity {

    private RelativeLayout llContent;
    /**
     * Non-null only from its creation in onCreate until the load callback shows and destroys it,
     * or until onDestroy; the home button uses it to decide between showing the ad and finishing.
     */
    private MoPubInterstitial interstitial;
    /**
     * Set in onCreate and replaced by the load failure callback; every action builds its cache key
     * from this field, so actions use whichever URL was assigned last.
     */
    private String imageLink = null;
    /**
     * Request codes 54 to 58 each tie one menu action to its rerun in onRequestPermissionsResult,
     * so they must stay distinct from each other.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE = 54;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE = 55;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER = 56;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP = 57;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH = 58;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored locale is applied before super.onCreate and setContentView, so the layout and
        // strings inflated below already use that language.
        Preference p = new Preference(getApplicationContext());
        DisplayMetrics disp = getResources().getDisplayMetrics();
        Locale loc = p.getLocale();
        Locale.setDefault(loc);
        Configuration conf = new Configuration();
        conf.locale = loc;
        // Configuration.setLayoutDirection exists only from API 17, hence the version guard here
        // and on the decor view below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(loc);
        }
        getApplicationContext().getResources().updateConfiguration(conf, disp);

        // Forces the window's layout direction to match the right-to-left check, rather than
        // leaving it to the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean isRTL = Utils.isRtl();
            int isRtl = View.LAYOUT_DIRECTION_LTR;
            if (isRTL) {
                isRtl = View.LAYOUT_DIRECTION_RTL;
            }
            getWindow().getDecorView().setLayoutDirection(isRtl);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picure_of_the_day);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Drawable alpha runs from 0 to 255, so 76 leaves the toolbar background at about 30%
        // opacity over the image.
        toolbar.getBackground().setAlpha(76);

        Utils utils = new Utils(this);
        TextView textView = utils.getActionBarTitleView(toolbar);
        textView.setAlpha(0.7f);
        textView.setTypeface(font);

        // The bar heights become margins below, so the toolbar sits under the status bar and the
        // ad view sits above the navigation bar.
        int navigationBarHeight = utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int statusBarHeight = utils.getStatusBarHeight(getResources());

        // All four base offsets are zero, so the margins reduce to the status bar height above the
        // toolbar and the navigation bar height below the ad.
        int top = 0;
        int bottom = 0;
        int right = 0;
        int left = 0;

        RelativeLayout.LayoutParams toolBarLayoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        toolBarLayoutParams.setMargins(left, top + statusBarHeight, right, bottom);

        final SimpleDraweeView dwImage = (SimpleDraweeView) findViewById(R.id.PICTURE_IMAGE);
        llContent = (RelativeLayout) findViewById(R.id.PICTURE_CONTENT);

        // The "dMyyyy" pattern writes day and month without leading zeros, then the four-digit
        // year; for day 5 of month 3 the date part starts with "53". That string fills the phone
        // or tablet URL template.
        if (utils.isTablet()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dMyyyy", Locale.ENGLISH);
            imageLink = getString(R.string.picture_of_the_day_tablet, sdf.format(new Date()));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dMyyyy", Locale.ENGLISH);
            imageLink = getString(R.string.picture_of_the_day_phone, sdf.format(new Date()));
        }
        Log.i("tag", "image url = " + imageLink);

        // The same placeholder drawable serves while loading and after a failure, centered without
        // scaling, with a progress bar drawn on top during the download.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.placeholder_wallpapers), ScalingUtils.ScaleType.CENTER)
                .setFailureImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.placeholder_wallpapers), ScalingUtils.ScaleType.CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();

        // Only onFailure in this listener does any work; the other callbacks are empty.
        AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo> () {
                    @Override
                    public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable Animatable anim) {}

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {}

                    // Swaps imageLink to the URL of the other size and loads it into the same
                    // view, so later cache lookups in the menu actions use the fallback URL.
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // fall back to the image for the other device size
                        if (!utils.isTablet()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dMyyyy", Locale.ENGLISH);
                            imageLink = getString(R.string.picture_of_the_day_tablet, sdf.format(new Date()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("dMyyyy", Locale.ENGLISH);
                            imageLink = getString(R.string.picture_of_the_day_phone, sdf.format(new Date()));
                        }
                        dwImage.setImageURI(Uri.parse(imageLink));
                    }
                }))
                .setUri(Uri.parse(imageLink))
                .build();

        // The hierarchy is set before the controller so the placeholder and progress bar are in
        // place when the request starts.
        dwImage.setHierarchy(hierarchy);
        dwImage.setController(controller);

        final Preference p2 = new Preference(getApplicationContext());

        AdView mAdView = (AdView) findViewById(R.id.adView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom + navigationBarHeight);

        // When ads are removed, the banner view is hidden and no interstitial is created, so
        // interstitial stays null and the home button simply finishes.
        if (p2.getAdsRemove() == true) {
            mAdView.setVisibility(View.GONE);
            Log.i("ads", "disable");
        } else {

            Log.i("ads", "enable");
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
            mAdView.loadAd(adRequest);

            // A stored counter gates the interstitial. Only at 0 is one created, and it is shown
            // from the load callback rather than here, because load is asynchronous.
            if (p2.isAdsShow() == 0) {
                interstitial = new MoPubInterstitial(this, getString(R.string.ads_mopub_interstitial));
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        // The ready check guards against a callback arriving after onDestroy has
                        // released the ad. After showing, the ad is destroyed and the field
                        // cleared, so onDestroy and the home button will not touch it again.
                        if (interstitial != null && interstitial.isReady()) {
                            interstitial.show();
                            interstitial.destroy();
                            interstitial = null;
                            Preference p2 = new Preference(getApplicationContext());
                            // Writes 1 to the counter after the ad is shown, overwriting the value
                            // left by the decrement at the end of onCreate.
                            p2.setAdsShow(1);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {}

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {}

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {}

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {}
                });
                interstitial.load();
            } else {
                // For a nonzero counter, this increment and the decrement below cancel out. For
                // example, 2 becomes 3 and then 2 again.
                p2.setAdsShow(p2.isAdsShow()+1);
            }
            // Runs on both branches. For a counter of 0, it stores -1 until the load callback
            // writes 1.
            p2.setAdsShow(p2.isAdsShow()-1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Alpha 178 of 255 leaves the share icon at about 70% opacity.
        getMenuInflater().inflate(R.menu.menu_picture, menu);
        menu.findItem(R.id.ACTION_SHARE).getIcon().setAlpha(178);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases an interstitial that was created but never shown, since the load callback only
        // clears the field after a show.
        if (interstitial != null) {
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a ready interstitial, the home button shows the ad and leaves the activity
                // open instead of finishing it.
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show();
                } else {
                    finish();
                }
                break;
            case R.id.ACTION_SHARE:
                // Each action follows the same pattern: without the write permission, it requests
                // it under its own code and returns, and the action runs later only if the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE);
                } else {
                    shareFile();
                }
                break;
            case R.id.ACTION_SAVE_WALLPAPER:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE);
                } else {
                    saveFile();
                }
                break;
            case R.id.ACTION_SET_APP_WALLPAPER:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP);
                } else {
                    setWallpaperApp();
                }
                break;
            case R.id.ACTION_SET_DEVICE_WALLPAPER:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER);
                } else {
                    setDeviceWallpapper();
                }
                break;
            case R.id.ACTION_SET_BOTH:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH);
                } else {
                    setWallpaperBoth();
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the downloaded image out of the pipeline's disk cache into the wallpaper folder. It
     * works only after the image has been fetched. Any exception, including a failed cache lookup,
     * is reported with a toast showing the exception message.
     */
    private void saveFile() {
        try {
            // The encoded cache key is rebuilt from imageLink the same way the pipeline stored the
            // download, so the lookup finds the file only if that exact URL was fetched and is
            // still cached.
            ImageRequest imageRequest = ImageRequest.fromUri(imageLink);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File resource2 = resource.getFile();
            File dir;
            // Uses the external storage directory when it is mounted, otherwise falls back to a
            // path under the app's private data directory. Both take the same subfolder name from
            // resources.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
            } else {
                dir = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_wallpaper));
            }
            // The result of mkdirs is not checked; a missing folder surfaces as an exception from
            // the copy, which the catch reports.
            dir.mkdirs();
            Files files = new Files();
            // A timestamp with second resolution names each saved copy, so separate saves normally
            // produce separate files. Two saves within the same second share a name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
            // The returned path string is what the toast shows to the user.
            String copy = files.copy(resource2, new File(dir, sdf.format(Calendar.getInstance().getTime()) + ".jpg"));
            Toast.makeText(getApplicationContext(), getString(R.string.picture_saved, copy), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the cached download into the share folder and offers it to other apps through a
     * chooser, with a text line attached. A missing cache entry throws, and the exception's
     * message is shown in a toast.
     */
    private void shareFile() {
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(imageLink);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File resource2 = resource.getFile();
            File dir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
            } else {
                dir = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
            }
            dir.mkdirs();
            Files files = new Files();
            // The target name is the cache file's own name plus ".png", so sharing the same image
            // again writes to the same file.
            String s = files.copy(resource2, new File(dir, resource2.getName() + ".png"));

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            // The file is exposed through a FileProvider content URI rather than a raw file path.
            // The grant flags let the receiving app open that URI.
            Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), "com.elvitec.athan.provider", new File(s));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
            startActivity(Intent.createChooser(i, getString(R.string.action_share_the_wallpaper)));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the cached download into the wallpaper folder, decodes the copy and installs it as
     * the system wallpaper. Any exception, including a missing cache entry, ends in a toast with
     * its message.
     */
    private void setDeviceWallpapper() {
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(imageLink);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File resource2 = resource.getFile();
            File dir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
            } else {
                dir = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_wallpaper));
            }
            dir.mkdirs();
            Files files = new Files();
            String s = files.copy(resource2, new File(dir, resource2.getName() + ".png"));

            // RGB_565 stores 2 bytes per pixel instead of 4. A 1080 by 1920 image takes about 4.1
            // MB instead of 8.3 MB, at the cost of the alpha channel and some color depth.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap file = BitmapFactory.decodeFile(s, opt);
            WallpaperManager wmanager = WallpaperManager.getInstance(getApplicationContext());
            wmanager.setBitmap(file);
            // The bitmap is recycled once setBitmap has returned, since nothing else in this
            // method holds it.
            file.recycle();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the cached download into the wallpaper folder, stores its path as the app wallpaper
     * preference and asks each home screen widget type to redraw. Any exception stops the
     * remaining steps and is reported in a toast.
     */
    private void setWallpaperApp() {
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(imageLink);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File resource2 = resource.getFile();
            File dir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
            } else {
                dir = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_wallpaper));
            }
            dir.mkdirs();
            Files files = new Files();
            String s = files.copy(resource2, new File(dir, resource2.getName() + ".png"));

            Preference p = new Preference(getApplicationContext());
            // The stored path points at the copy just written, not at the cache file, so it does
            // not depend on that cache entry staying in place.
            p.setAppWallpaper(s);

            // Reports success to any activity that started this one for a result.
            setResult(RESULT_OK);
            // Each widget class gets an explicit update broadcast carrying only its own placed
            // instance IDs. If there are none, the array is empty and the provider has nothing to
            // refresh.
            Intent intentUpdate = new Intent(getApplication(), WidgetMedium.class);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMedium.class));
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray);
            sendBroadcast(intentUpdate);

            // This intent is built here but sent last, after the other two widget updates.
            Intent intentUpdate2 = new Intent(getApplication(), WidgetSmallPrayers.class);
            intentUpdate2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray2 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallPrayers.class));
            intentUpdate2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray2);

            Intent intentUpdate3 = new Intent(getApplication(), WidgetMediumLeft.class);
            intentUpdate3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray3 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMediumLeft.class));
            intentUpdate3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray3);
            sendBroadcast(intentUpdate3);

            Intent intentUpdate4 = new Intent(getApplication(), WidgetSmallLeft.class);
            intentUpdate4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray4 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallLeft.class));
            intentUpdate4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray4);
            sendBroadcast(intentUpdate4);

            sendBroadcast(intentUpdate2);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Combines the device wallpaper and app wallpaper steps on the same copied file. The device
     * wallpaper is set first, so if that throws, the preference is not updated and no widget is
     * notified.
     */
    private void setWallpaperBoth() {
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(imageLink);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File resource2 = resource.getFile();
            File dir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper));
            } else {
                dir = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_wallpaper));
            }
            dir.mkdirs();
            Files files = new Files();
            String s = files.copy(resource2, new File(dir, resource2.getName() + ".png"));

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap file = BitmapFactory.decodeFile(s, opt);
            WallpaperManager wmanager = WallpaperManager.getInstance(getApplicationContext());
            wmanager.setBitmap(file);
            file.recycle();

            Preference p = new Preference(getApplicationContext());
            // The path saved here is the same file that was just decoded for the system wallpaper,
            // so both wallpapers use the same image.
            p.setAppWallpaper(s);

            setResult(RESULT_OK);
            Intent intentUpdate = new Intent(getApplication(), WidgetMedium.class);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMedium.class));
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray);
            sendBroadcast(intentUpdate);

            Intent intentUpdate2 = new Intent(getApplication(), WidgetSmallPrayers.class);
            intentUpdate2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray2 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallPrayers.class));
            intentUpdate2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray2);
            sendBroadcast(intentUpdate2);

            Intent intentUpdate3 = new Intent(getApplication(), WidgetMediumLeft.class);
            intentUpdate3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray3 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMediumLeft.class));
            intentUpdate3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray3);
            sendBroadcast(intentUpdate3);

            Intent intentUpdate4 = new Intent(getApplication(), WidgetSmallLeft.class);
            intentUpdate4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idArray4 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallLeft.class));
            intentUpdate4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray4);
            sendBroadcast(intentUpdate4);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE:
                // The permissions and grantResults arrays are index-aligned. If the request was
                // interrupted, both arrays are empty and the action does not run.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            // A denial does nothing, so the menu action has no effect until it is
                            // chosen again and the permission is granted.
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // ok
                                saveFile();
                            }
                            break;
                    }
                }
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE:
                // Same handling as the save case, rerunning the share once the write permission is
                // granted.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // ok
                                shareFile();
                            }
                            break;
                    }
                }
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER:
                // Reruns the device wallpaper action once the permission is granted.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // ok
                                setDeviceWallpapper();
                            }
                            break;
                    }
                }
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP:
                // Reruns the app wallpaper action, including its widget update broadcasts, once
                // the permission is granted.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // ok
                                setWallpaperApp();
                            }
                            break;
                    }
                }
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH:
                // Reruns the combined action once the permission is granted. Codes not listed here
                // fall through the switch and are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // ok
                                setWallpaperBoth();
                            }
                            break;
                    }
                }
                break;
        }
    }
}
