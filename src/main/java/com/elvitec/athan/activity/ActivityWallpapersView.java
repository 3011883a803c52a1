/*
 * Shows one bundled wallpaper full screen and lets the user save it, set it as the device
 * wallpaper, set it as the app's own background, or do both. The wallpaper arrives as a
 * serializable intent extra. Each menu action first checks write-storage permission; when it is
 * missing, the action asks for it with its own request code, and onRequestPermissionsResult maps
 * that code back to the same action. Every action decodes the drawable and writes it as a PNG on a
 * worker thread, then returns to the UI thread to dismiss a blocking progress dialog and apply the
 * result. The app-background paths also store the file path in preferences and ask four
 * home-screen widget providers to redraw. A banner ad and an interstitial are used unless ads are
 * removed in preferences, and a preference counter decides whether the interstitial is loaded.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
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

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_wallpaper;
import com.elvitec.athan.utils.Files;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Callers launch it with PARAM_WALLPAPER holding a str_wallpaper; it reports RESULT_OK to its
 * caller after the app background has been changed.
 */
public class ActivityWallpapersView extends AppCompatActivity {

    /**
     * The wallpaper from the intent; all four action methods read its getRes() to find the
     * drawable and its getName() to name the output file.
     */
    private str_wallpaper image = null;
    private RelativeLayout llContent;
    /**
     * Stays null when ads are removed or the counter check in onCreate skips loading; it is also
     * cleared after a back press shows it.
     */
    private MoPubInterstitial interstitial;
    /**
     * Each action has its own request code, so the permission callback knows which action to
     * resume once access is granted; the four values must stay distinct.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE = 54;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER = 55;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP = 57;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH = 58;
    public static final String PARAM_WALLPAPER = "p_wallpaper";

    /**
     * The saved locale and layout direction are applied before super.onCreate and setContentView,
     * so the inflated layout and its strings use the chosen language. Without a wallpaper extra
     * the screen closes; otherwise it sets up the toolbar, the image and the ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Preference p = new Preference(getApplicationContext());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = new Configuration();
        Locale locSet = p.getLocale();
        // Locale.setDefault changes the default for the whole process, so later locale-dependent
        // formatting anywhere in the app also uses the saved locale.
        Locale.setDefault(locSet);
        conf.locale = locSet;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(locSet);
        }
        // A fresh Configuration carries only the locale and, on API 17 and up, the layout
        // direction; the current display metrics are passed through unchanged.
        getApplicationContext().getResources().updateConfiguration(conf, dm);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Layout direction APIs exist only from API 17, hence the guard; the decor view is
            // mirrored for right-to-left languages according to Utils.isRtl().
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picure_of_the_day);

        // getSerializableExtra returns null when the extra is absent, which the next check
        // handles.
        image = (str_wallpaper) getIntent().getSerializableExtra(PARAM_WALLPAPER);

        // finish() does not end this method, so the else branch is what keeps the setup below from
        // running with a null image.
        if(image == null){
            finish();
        }else{

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // An alpha of 76 out of 255 leaves the toolbar background about 30% opaque, so the
            // wallpaper shows through it.
            toolbar.getBackground().setAlpha(76);

            Utils utils = new Utils(this);

            TextView title = utils.getActionBarTitleView(toolbar);
            title.setAlpha(0.7f);
            title.setTypeface(font);

            // The navigation bar height depends on orientation, so the current orientation is
            // passed in; the value becomes the banner's bottom margin below.
            int NavBarH  = utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
            int StatusbarH = utils.getStatusBarHeight(getResources());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            // The toolbar is pushed down by the status bar height; for example, a 72 px status bar
            // gives a 72 px top margin.
            lp.setMargins(0, StatusbarH, 0, 0);

            SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.PICTURE_IMAGE);
            llContent = (RelativeLayout) findViewById(R.id.PICTURE_CONTENT);

            // The list background shows while the image loads, and the launcher icon replaces it
            // if loading fails.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_list_background))
                    .setFailureImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher))
                    .build();
            imageView.setHierarchy(hierarchy);
            // Fresco's res:/ scheme expects a numeric resource id, so the wallpaper's resource
            // name is first resolved to a drawable id; an id of 42 would give "res:/42".
            imageView.setImageURI(Uri.parse("res:/"+utils.getResourceId(image.getRes(), "drawable", getPackageName())));


            Preference preference = new Preference(getApplicationContext());

            AdView mAdView = (AdView) findViewById(R.id.adView);
            RelativeLayout.LayoutParams paramsAds = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
            paramsAds.setMargins(0, 0, 0, NavBarH);

            // With ads removed, the banner is hidden and no interstitial is created, so back and
            // up simply close the screen.
            if(preference.getAdsRemove()){
                mAdView.setVisibility(View.GONE);
                Log.i("ads", "disable");
            }else{
                Log.i("ads", "enable");

                // Requests made from the listed test device are served test ads instead of live
                // ones.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("A0FCDF9C95C8CBB5A131AB5FB9C3A86A").build();
                mAdView.loadAd(adRequest);

                // The interstitial is created and loaded only when isAdsShow() returns 0.
                if(preference.isAdsShow() == 0){
                    interstitial = new MoPubInterstitial(this, getString(R.string.ads_mopub_interstitial));
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {}

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {}

                        @Override
                        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {}

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {}

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                            finish();
                        }
                    });
                    interstitial.load();
                }else{
                    // The decrement below runs after both branches, so on this path the increment
                    // and the decrement are applied back to back.
                    preference.setAdsShow(preference.isAdsShow() + 1);
                }

                preference.setAdsShow(preference.isAdsShow() - 1);

            }
        }

    }

    /**
     * When a loaded interstitial is ready, back shows it instead of leaving, and its dismiss
     * listener finishes the activity. Clearing the field makes a second back press leave directly.
     */
    @Override
    public void onBackPressed() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            interstitial = null;
            Preference preference = new Preference(getApplicationContext());
            // Stores 1 in the counter that onCreate compares against 0 before loading an
            // interstitial.
            preference.setAdsShow(1);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picture, menu);
        MenuItem item = menu.findItem(R.id.ACTION_SHARE);
        // 178 out of 255 is about 70% opacity, matching the toolbar title's 0.7 alpha; the share
        // item is then hidden.
        item.getIcon().setAlpha(178);
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases an interstitial still held here; after back has shown one, the field is already
        // null and this is skipped.
        if(interstitial != null){
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem_item){

        // Each storage action checks write permission first. When it is missing, the request code
        // records which action to run once access is granted, and the case breaks without acting.
        // Every path then returns the result of the superclass handler.
        switch(menuitem_item.getItemId()) {
            case android.R.id.home:
                // Up shows a ready interstitial but, unlike back, neither clears the field nor
                // resets the counter.
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show();
                }else{
                    finish();
                }
                break;
            case R.id.ACTION_SET_APP_WALLPAPER:

                if (ContextCompat.checkSelfPermission(ActivityWallpapersView.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityWallpapersView.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP);
                    break;
                }

                setWallpaperApp();
                break;
            case R.id.ACTION_SET_DEVICE_WALLPAPER:

                if (ContextCompat.checkSelfPermission(ActivityWallpapersView.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityWallpapersView.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER);
                    break;
                }

                setDeviceWallpapper();
                break;
            case R.id.ACTION_SET_BOTH:

                if (ContextCompat.checkSelfPermission(ActivityWallpapersView.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityWallpapersView.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH);
                    break;
                }

                setWallpaperBoth();
                break;
            case R.id.ACTION_SAVE_WALLPAPER:

                if (ContextCompat.checkSelfPermission(ActivityWallpapersView.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityWallpapersView.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE);
                    break;
                }

                saveFile();
                break;
        }


        return super.onOptionsItemSelected(menuitem_item);
    }

    /**
     * Decoding, PNG encoding and the file write all run on a worker thread. The non-cancelable
     * dialog blocks the screen until a UI-thread callback dismisses it, and a toast then shows the
     * path that writeToFile returned.
     */
    private void saveFile() {

        final ProgressDialog progressDialog = new ProgressDialog(ActivityWallpapersView.this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Utils utils = new Utils(getApplicationContext());

                    // If the name resolves to no decodable drawable, decodeResource returns null
                    // and the compress call below throws, which lands in the catch block.
                    Bitmap img = BitmapFactory.decodeResource(getResources(), utils.getResourceId(image.getRes(), "drawable", getPackageName()));

                    Files f = new Files();

                    File file;
                    // External storage is used only when it is mounted; otherwise the folder is
                    // built under the app's data directory from the package name.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getString(R.string.storage_app_dir_wallpaper));
                    }else{
                        file = new File("/data/data/"+getPackageName()+"/files/"+getString(R.string.storage_app_dir_wallpaper));
                    }

                    file.mkdirs();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect; the whole
                    // encoded image is held in memory before it is written.
                    img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    // Recycling frees the decoded pixels once the encoded bytes exist; img must
                    // not be used after this line.
                    img.recycle();
                    // The file name comes from the wallpaper's name plus ".png", so saving the
                    // same wallpaper again uses the same name.
                    final String shareLink = f.writeToFile(file.getAbsolutePath(), image.getName()+".png", bitmapdata);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(getApplicationContext(), getString(R.string.picture_saved, shareLink), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    // A failed decode, encode or write is reported in a toast with the exception
                    // message, and the dialog is still dismissed.
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Follows the same write steps as saveFile, but writes into the app's root storage folder
     * instead of the wallpaper folder. The UI-thread callback then reads the written file back and
     * sets it as the system wallpaper.
     */
    private void setDeviceWallpapper(){
        final ProgressDialog progressDialog = new ProgressDialog(ActivityWallpapersView.this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Utils utils = new Utils(getApplicationContext());

                    Bitmap img = BitmapFactory.decodeResource(getResources(), utils.getResourceId(image.getRes(), "drawable", getPackageName()));

                    Files f = new Files();

                    File file;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The root folder string is used here, while the other three actions use
                        // the wallpaper folder string.
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getString(R.string.storage_app_dir_root));
                    }else{
                        file = new File("/data/data/"+getPackageName()+"/files/"+getString(R.string.storage_app_dir_root));
                    }

                    file.mkdirs();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    img.recycle();
                    final String shareLink = f.writeToFile(file.getAbsolutePath(), image.getName()+".png", bitmapdata);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            try {
                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; a
                                // 1080x1920 image needs about 4.1 MB instead of about 8.3 MB.
                                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                                Bitmap bitmap = BitmapFactory.decodeFile(shareLink, bitmapOptions);
                                // This runs on the UI thread after the dialog is dismissed. A
                                // failure here is logged and shown in a toast.
                                WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
                            } catch (Exception e) {
                                // A wallpaper failure is caught inside the callback, so it does
                                // not reach the outer catch, and the dialog has already been
                                // dismissed.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Leaves the system wallpaper untouched. It saves the PNG, records its path as the app's own
     * background, reports RESULT_OK to the caller and asks the widgets to redraw.
     */
    private void setWallpaperApp(){
        final ProgressDialog progressDialog = new ProgressDialog(ActivityWallpapersView.this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Utils utils = new Utils(getApplicationContext());

                    Bitmap img = BitmapFactory.decodeResource(getResources(), utils.getResourceId(image.getRes(), "drawable", getPackageName()));

                    Files f = new Files();

                    File file;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getString(R.string.storage_app_dir_wallpaper));
                    }else{
                        file = new File("/data/data/"+getPackageName()+"/files/"+getString(R.string.storage_app_dir_wallpaper));
                    }

                    file.mkdirs();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    img.recycle();
                    final String shareLink = f.writeToFile(file.getAbsolutePath(), image.getName()+".png", bitmapdata);

                    Preference p = new Preference(getApplicationContext());
                    // The path is stored on the worker thread before the UI callback is posted, so
                    // it is already in place when the widget update broadcasts go out.
                    p.setAppWallpaper(shareLink);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // The activity stays open after reporting success, so the user can
                            // still pick another action.
                            setResult(RESULT_OK);

                            //Widget Medium
                            Intent intent = new Intent(ActivityWallpapersView.this.getApplication(), WidgetMedium.class);
                            // Each broadcast is an explicit intent to one widget provider class.
                            // It carries the ids of every instance of that provider currently
                            // placed, imitating the system update so the provider redraws them; if
                            // none are placed, the id array is empty. The same pattern repeats for
                            // the next three providers.
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] ids = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetMedium.class));
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            ActivityWallpapersView.this.sendBroadcast(intent);

                            //Widget Small Prayers
                            Intent intentWidgetSmallPrayer = new Intent(ActivityWallpapersView.this.getApplication(), WidgetSmallPrayers.class);
                            intentWidgetSmallPrayer.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetSmallPrayer = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetSmallPrayers.class));
                            intentWidgetSmallPrayer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetSmallPrayer);
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetSmallPrayer);

                            //Widget Medium Left
                            Intent intentWidgetMediumLeft = new Intent(ActivityWallpapersView.this.getApplication(), WidgetMediumLeft.class);
                            intentWidgetMediumLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetMediumLeft = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetMediumLeft.class));
                            intentWidgetMediumLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetMediumLeft);
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetMediumLeft);

                            //Widget small Left
                            Intent intentWidgetSmallLeft = new Intent(ActivityWallpapersView.this.getApplication(), WidgetSmallLeft.class);
                            intentWidgetSmallLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetSmallLeft = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetSmallLeft.class));
                            intentWidgetSmallLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetSmallLeft);
                            // All four providers are refreshed, so a new provider that shows the
                            // app background would need its own broadcast here and in
                            // setWallpaperBoth.
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetSmallLeft);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Combines the other two wallpaper actions: it writes into the wallpaper folder, stores the
     * path as the app background, then on the UI thread sets the system wallpaper and refreshes
     * the widgets.
     */
    private void setWallpaperBoth(){
        final ProgressDialog progressDialog = new ProgressDialog(ActivityWallpapersView.this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Utils utils = new Utils(getApplicationContext());

                    Bitmap img = BitmapFactory.decodeResource(getResources(), utils.getResourceId(image.getRes(), "drawable", getPackageName()));

                    Files f = new Files();

                    File file;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getString(R.string.storage_app_dir_wallpaper));
                    }else{
                        file = new File("/data/data/"+getPackageName()+"/files/"+getString(R.string.storage_app_dir_wallpaper));
                    }

                    file.mkdirs();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    img.recycle();
                    final String shareLink = f.writeToFile(file.getAbsolutePath(), image.getName()+".png", bitmapdata);

                    Preference p = new Preference(getApplicationContext());
                    // As in setWallpaperApp, the preference is saved before the system wallpaper
                    // is attempted, so the app background changes even if the next step fails.
                    p.setAppWallpaper(shareLink);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            try {
                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                                Bitmap bitmap = BitmapFactory.decodeFile(shareLink, bitmapOptions);
                                WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
                                // RESULT_OK is set only after setBitmap succeeds, yet the widget
                                // broadcasts below still run on failure, because the app
                                // background preference is already saved.
                                setResult(RESULT_OK);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }


                            //Widget Medium
                            Intent intent = new Intent(ActivityWallpapersView.this.getApplication(), WidgetMedium.class);
                            // Uses the same explicit per-provider broadcast as setWallpaperApp,
                            // carrying the placed ids of each provider.
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] ids = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetMedium.class));
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            ActivityWallpapersView.this.sendBroadcast(intent);

                            //Widget Small Prayers
                            Intent intentWidgetSmallPrayer = new Intent(ActivityWallpapersView.this.getApplication(), WidgetSmallPrayers.class);
                            intentWidgetSmallPrayer.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetSmallPrayer = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetSmallPrayers.class));
                            intentWidgetSmallPrayer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetSmallPrayer);
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetSmallPrayer);

                            //Widget Medium Left
                            Intent intentWidgetMediumLeft = new Intent(ActivityWallpapersView.this.getApplication(), WidgetMediumLeft.class);
                            intentWidgetMediumLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetMediumLeft = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetMediumLeft.class));
                            intentWidgetMediumLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetMediumLeft);
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetMediumLeft);

                            //Widget small Left
                            Intent intentWidgetSmallLeft = new Intent(ActivityWallpapersView.this.getApplication(), WidgetSmallLeft.class);
                            intentWidgetSmallLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            int[] idsWidgetSmallLeft = AppWidgetManager.getInstance(ActivityWallpapersView.this.getApplication())
                                    .getAppWidgetIds(new ComponentName(ActivityWallpapersView.this.getApplication(), WidgetSmallLeft.class));
                            intentWidgetSmallLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWidgetSmallLeft);
                            ActivityWallpapersView.this.sendBroadcast(intentWidgetSmallLeft);

                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Resumes the action whose request code came back. It scans the returned permissions for write
     * storage and runs the action only when the result at the same index is granted. A denial does
     * nothing, and so does an empty array, such as one returned for an interrupted request. Codes
     * not listed here are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE: {
                // The null check sits in the loop condition, so a null permissions array skips the
                // loop entirely.
                for (int i = 0; permissions != null && i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                saveFile();
                            }
                            break;
                    }
                }
                return;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_APP: {
                for (int i = 0; permissions != null && i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                setWallpaperApp();
                            }
                            break;
                    }
                }
                return;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DEVICE_WALLPAPER: {
                for (int i = 0; permissions != null && i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                setDeviceWallpapper();
                            }
                            break;
                    }
                }
                return;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_WALLPAPER_BOTH: {
                for (int i = 0; permissions != null && i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                setWallpaperBoth();
                            }
                            break;
                    }
                }
                return;
            }
        }
    }
}
