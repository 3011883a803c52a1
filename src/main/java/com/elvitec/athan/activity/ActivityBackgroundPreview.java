/*
 * Shows a full-screen preview of one wallpaper passed in an intent extra, with prayer-time text
 * views styled over it, and offers to save it, use it as the app background, set it as the device
 * wallpaper, do both, or share it. onCreate applies the stored locale, loads the image through
 * Fresco from the wallpaper's file link, and wires the share and download buttons. Each button
 * first asks for external-storage write permission and resumes its action in
 * onRequestPermissionsResult. Every action resolves a local file the same way: when isSDCardFile
 * reports true the file in the wallpaper directory is used in place, otherwise the encoded image
 * is copied out of Fresco's main disk cache, looked up under the same URI, into an app directory.
 * App-background changes are stored in Preference, pushed to four home-screen widget providers by
 * update broadcasts, and reported to the caller with RESULT_OK.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.utils.Files;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.io.File;
import java.util.Locale;

public class ActivityBackgroundPreview extends AppCompatActivity {

  /**
   * Set once in onCreate from the "wallpaper" extra; if it is absent the activity finishes before
   * any listener is attached, so every handler can read it without a null check.
   */
  private str_api_wallpaper wallpaper;
  /**
   * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so a
   * grant resumes the action that asked: 55 resumes sharing, 54 reopens the wallpaper menu.
   */
  private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE = 55;
  private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD = 54;
  /**
   * Kept as a field, unlike the share button, so saveWallpaper and shareFile can swap its icon
   * after onCreate has returned.
   */
  private FloatingActionButton fabDownload;

  /**
   * Starts the preview for a result with request code 123. The caller sees RESULT_OK only after
   * setAppWallpaper or setWallpaperBoth, since those are the only places a result is set. The
   * "wallpaper" key must match the one read in onCreate.
   */
  public static void startActivity(Activity activity, str_api_wallpaper str_wallpaper) {
    Intent intent = new Intent(activity, ActivityBackgroundPreview.class);
    intent.putExtra("wallpaper", str_wallpaper);
    activity.startActivityForResult(intent, 123);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The stored locale is made the JVM default and pushed into the application resources before
    // super.onCreate and setContentView, so the inflated layout and every getString call below use
    // the chosen language.
    Preference preference = new Preference(getApplicationContext());
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    Locale locale = preference.getLocale();
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;

    // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1); older devices get the locale
    // but no mirrored layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      config.setLayoutDirection(locale);
    }

    getApplicationContext().getResources().updateConfiguration(config, metrics);

    // Sets the window's direction from whatever Utils.isRtl() reports, rather than leaving it to
    // the view's default resolution.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      int view = Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
      getWindow().getDecorView().setLayoutDirection(view);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_background_preview);

    wallpaper = (str_api_wallpaper) getIntent().getSerializableExtra("wallpaper");

    // Without the extra there is nothing to preview or act on, so the activity closes without
    // setting a result.
    if (wallpaper == null) {
      finish();
      return;
    }

    // Fonts are loaded from assets each time the screen is created; the normal weight goes to the
    // toolbar title, the thin weight to the four prayer text views.
    Typeface typefaceNormal =
        Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
    Typeface typefaceThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Thin.otf");

    // On Create ToolBar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // An alpha of 76 out of 255 leaves the toolbar about 30% opaque so the wallpaper shows
    // through; the title below is likewise dimmed to 70%.
    toolbar.getBackground().setAlpha(76);

    Utils utils = new Utils(this);
    TextView title = utils.getActionBarTitleView(toolbar);
    title.setAlpha(0.7f);
    title.setTypeface(typefaceNormal);
    // End ToolBar

    SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.BACKGROUND_IMAGE);

    // The launcher icon becomes the failure image, shown in place of the wallpaper when its link
    // cannot be loaded.
    Drawable drawable = ContextCompat.getDrawable(this.getApplicationContext(), R.mipmap.ic_launcher);

    GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
    hierarchyBuilder.setFailureImage(drawable);

    GenericDraweeHierarchy hierarchy = hierarchyBuilder
        .build();

    Log.i("image link", wallpaper.getFileLink(this) + " !");

    photo.setHierarchy(hierarchy);
    // The URI parsed here is parsed again by every handler to build the Fresco cache key, so a
    // later lookup can find the bytes this load stored in the disk cache.
    photo.setImageURI(Uri.parse(wallpaper.getFileLink(this)));


    TextView next_prayer_time = (TextView) findViewById(R.id.ITEM_NEXT_PRAYER_TIME);
    TextView next_prayer_time_text = (TextView) findViewById(R.id.ITEM_NEXT_PRAYER_TEXT);
    TextView next_prayer_text = (TextView) findViewById(R.id.ITEM_NEXT_PRAYER);
    TextView next_prayer_time_left = (TextView) findViewById(R.id.ITEM_NEXT_PRAYER_TIME_LEFT);

    next_prayer_time.setTypeface(typefaceThin);
    next_prayer_time_text.setTypeface(typefaceThin);
    next_prayer_text.setTypeface(typefaceThin);
    next_prayer_time_left.setTypeface(typefaceThin);

    // INVISIBLE rather than GONE, so the hidden time-left field still keeps its space in the
    // layout.
    next_prayer_time_left.setVisibility(View.INVISIBLE); // hide

    FloatingActionButton fabShare = (FloatingActionButton) findViewById(R.id.BACKGROUND_SHARE);
    fabDownload = (FloatingActionButton) findViewById(R.id.BACKGROUND_DOWNLOAD);

    // If the layout lacks either button, both listeners and the hiding of the ads row below are
    // skipped.
    if (fabDownload == null || fabShare == null) return;

    fabShare.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The permission is checked on every tap; when it is missing, the answer arrives in
        // onRequestPermissionsResult under code 55, which calls shareFile only on a grant.
        if (ContextCompat.checkSelfPermission(ActivityBackgroundPreview.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(ActivityBackgroundPreview.this,
              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
              PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE);
        } else {
          shareFile();
        }
      }
    });

    // A wallpaper that already counts as an SD card file gets a different download icon, and the
    // menu then leaves out the save entry.
    if (this.wallpaper.isSDCardFile(this)) {
      fabDownload.setImageResource(R.mipmap.ic_adjust_white_24dp);
    }

    fabDownload.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        // Same check as the share button but under code 54; on a grant the menu is opened from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(ActivityBackgroundPreview.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(ActivityBackgroundPreview.this,
              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
              PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD);
        } else {
          showMenuWallpaper();
        }
      }
    });

    ((LinearLayout) findViewById(R.id.ITEM_ADS)).setVisibility(View.GONE);
  }

  /**
   * Builds a bottom sheet of actions: the save entry (id 0) is added only when the file is not
   * already on the SD card, while ids 1 to 3 are always added.
   */
  private void showMenuWallpaper() {

    BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.wallpaper_set_as));
    if (!wallpaper.isSDCardFile(this)) {
      builder.sheet(0, getString(R.string.action_save_wallpaper));
    }
    builder.sheet(1, getString(R.string.action_set_app_wallpaper))
        .sheet(2, getString(R.string.action_save_image))
        .sheet(3, getString(R.string.action_set_both));
    builder.listener(new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int position) {
        // The cases match the ids given to sheet() above; any other value does nothing.
        switch (position) {
          case 0:
            saveWallpaper();
            break;
          case 1:
            setAppWallpaper();
            break;
          case 2:
            setDeviceWallpapper();
            break;
          case 3:
            setWallpaperBoth();
            break;
        }
      }
    });
    builder.show();
  }

  /**
   * The Up arrow closes the screen without setting a result; the item is still passed on to the
   * superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * A denial is silent, with nothing run and no message shown; other request codes are ignored.
   */
  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD:
        // Walks every returned permission instead of assuming index 0, pairing each name with the
        // grant result at the same index. An interrupted request returns empty arrays, so the loop
        // runs zero times.
        for (int i = 0, len = permissions.length; i < len; i++) {
          switch (permissions[i]) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
              if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                showMenuWallpaper();
              }
              break;
          }
        }
        break;
      case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SHARE:
        for (int i = 0, len = permissions.length; i < len; i++) {
          switch (permissions[i]) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
              if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                shareFile();
              }
              break;
          }
        }
        break;
    }
  }

  private void saveWallpaper() {
    try {
      ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink(this)));
      CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
      // The image file comes from the pipeline's cache entry, keyed by the same URI the preview
      // loads. Any failure from here on is logged and shown by the catch below.
      BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

      String newImagePath = "";

      // For an SD card file nothing is copied; the path is only built for the toast, and here the
      // name is used as getFilename() returns it, with no format extension appended.
      if (wallpaper.isSDCardFile(this)) {
        newImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + getString(R.string.storage_app_dir_wallpaper), wallpaper.getFilename()).getAbsolutePath();
      } else {
        // The cast needs the cache to hold a file-backed entry; if the image was never cached,
        // resource is null and getFile throws, which the catch turns into a toast.
        File imageFile = ((FileBinaryResource) resource).getFile();

        File dir;

        // External storage is used when it is mounted; otherwise the same relative directory is
        // placed under the app's internal files path, built from the package name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
              + getString(R.string.storage_app_dir_wallpaper));
        } else {
          dir = new File("/data/data/"
              + getPackageName()
              + "/files/"
              + getString(R.string.storage_app_dir_wallpaper));
        }

        // Creates the directory and any missing parents; an existing directory is left as it is.
        dir.mkdirs();

        Files files = new Files();

        // The copy is always named getFilename() plus ".png", whatever the wallpaper's format; the
        // path Files.copy returns is what the toast shows.
        newImagePath = files.copy(imageFile, new File(dir, wallpaper.getFilename() + ".png"));
      }

      Toast.makeText(getApplicationContext(),
          getString(R.string.picture_saved, newImagePath), Toast.LENGTH_LONG).show();

      // isSDCardFile is asked again after the copy, so the icon changes only if it now reports
      // true.
      if (this.wallpaper.isSDCardFile(this)) {
        fabDownload.setImageResource(R.mipmap.ic_adjust_white_24dp);
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Resolves a local path as the other handlers do, stores it in Preference as the app background,
   * refreshes the widgets, reports RESULT_OK and closes. An exception raised before setResult
   * leaves no result, shows its message and keeps the screen open.
   */
  private void setAppWallpaper() {

    String newImagePath;

    try {
      ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink(this)));
      CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
      BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

      if (wallpaper.isSDCardFile(this)) {
        String filename = wallpaper.getFilename();
        // Appends the format as an extension unless the name already ends with it. Example: "dawn"
        // with "jpg" gives lastIndexOf(".jpg") = -1, which differs from 4 - 4 = 0, so "dawn.jpg"
        // is used; "dawn.jpg" gives 4, equal to 8 - 4, so it is kept. A null format skips this,
        // since ext_dot would otherwise read ".null".
        String ext_dot = ("." + wallpaper.getFormat());
        if (wallpaper.getFormat() != null && (
            filename.lastIndexOf(ext_dot) != (filename.length() - ext_dot.length()))) {
          filename += ext_dot;
        }
        newImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + getString(R.string.storage_app_dir_wallpaper), filename).getAbsolutePath();
      } else {
        File imageFile = ((FileBinaryResource) resource).getFile();

        File dir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
              + getString(R.string.storage_app_dir_wallpaper));
        } else {
          dir = new File("/data/data/"
              + getPackageName()
              + "/files/"
              + getString(R.string.storage_app_dir_wallpaper));
        }

        dir.mkdirs();

        Files files = new Files();

        newImagePath = files.copy(imageFile, new File(dir, wallpaper.getFilename() + ".png"));
      }

      Preference preference = new Preference(getApplicationContext());
      preference.setAppWallpaper(newImagePath);

      // Set before the broadcasts and finish, so the caller sees RESULT_OK even if a later step
      // throws.
      setResult(RESULT_OK);

      // Each widget provider gets an explicit APPWIDGET_UPDATE broadcast addressed to its own
      // class, carrying the ids of its instances now on the home screen under the standard
      // "appWidgetIds" key, so they redraw with the new background. With no instances placed, the
      // array is empty.
      Intent mediumWidget = new Intent(getApplication(), WidgetMedium.class);
      mediumWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] mediumIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetMedium.class));
      mediumWidget.putExtra("appWidgetIds", mediumIds);
      sendBroadcast(mediumWidget);

      // This intent is built here but sent last, after the two left-aligned widget broadcasts.
      Intent smallWidget = new Intent(getApplication(), WidgetSmallPrayers.class);
      smallWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager smallWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] smallIds = smallWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallPrayers.class));
      smallWidget.putExtra("appWidgetIds", smallIds);

      Intent mediumLeftWidget = new Intent(getApplication(), WidgetMediumLeft.class);
      mediumLeftWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager mediumLeftWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] mediumLeftIds = mediumLeftWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetMediumLeft.class));
      mediumLeftWidget.putExtra("appWidgetIds", mediumLeftIds);
      sendBroadcast(mediumLeftWidget);

      Intent smallLeftWidget = new Intent(getApplication(), WidgetSmallLeft.class);
      smallLeftWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager smallLeftWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] smallLeftIds = smallLeftWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallLeft.class));
      smallLeftWidget.putExtra("appWidgetIds", smallLeftIds);
      sendBroadcast(smallLeftWidget);

      sendBroadcast(smallWidget);

      finish();
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Resolves the file as setAppWallpaper does, then decodes it and hands the bitmap to the system
   * WallpaperManager. The app background, the widgets and the activity result are left untouched.
   */
  private void setDeviceWallpapper() {
    try {
      ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink(this)));
      CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
      BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

      String newImagePath = "";

      if (wallpaper.isSDCardFile(this)) {
        String filename = wallpaper.getFilename();
        String ext_dot = ("." + wallpaper.getFormat());
        if (wallpaper.getFormat() != null && (
            filename.lastIndexOf(ext_dot) != (filename.length() - ext_dot.length()))) {
          filename += ext_dot;
        }
        newImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + getString(R.string.storage_app_dir_wallpaper), filename).getAbsolutePath();
      } else {
        File imageFile = ((FileBinaryResource) resource).getFile();

        File dir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
              + getString(R.string.storage_app_dir_wallpaper));
        } else {
          dir = new File("/data/data/"
              + getPackageName()
              + "/files/"
              + getString(R.string.storage_app_dir_wallpaper));
        }

        dir.mkdirs();

        Files files = new Files();

        newImagePath = files.copy(imageFile, new File(dir, wallpaper.getFilename() + ".png"));
      }

      // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha: a 1080x1920 image decodes
      // to about 4.1 MB rather than 8.3 MB.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap bitmap_Background = BitmapFactory.decodeFile(newImagePath, options);
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
      wallpaperManager.setBitmap(bitmap_Background);

      finish();
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Does the work of setAppWallpaper and setDeviceWallpapper on one resolved file. The preference,
   * RESULT_OK and widget broadcasts come first, so if decoding or setBitmap throws, the app
   * background has already changed while the device wallpaper has not.
   */
  private void setWallpaperBoth() {
    try {
      ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink(this)));
      CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
      BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

      String newImagePath = "";

      if (wallpaper.isSDCardFile(this)) {
        String filename = wallpaper.getFilename();
        String ext_dot = ("." + wallpaper.getFormat());
        if (wallpaper.getFormat() != null && (
            filename.lastIndexOf(ext_dot) != (filename.length() - ext_dot.length()))) {
          filename += ext_dot;
        }
        newImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + getString(R.string.storage_app_dir_wallpaper), filename).getAbsolutePath();
      } else {
        File imageFile = ((FileBinaryResource) resource).getFile();

        File dir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
              + getString(R.string.storage_app_dir_wallpaper));
        } else {
          dir = new File("/data/data/"
              + getPackageName()
              + "/files/"
              + getString(R.string.storage_app_dir_wallpaper));
        }

        dir.mkdirs();

        Files files = new Files();

        newImagePath = files.copy(imageFile, new File(dir, wallpaper.getFilename() + ".png"));
      }

      // The same stored path is decoded below for the device wallpaper, so both targets show the
      // same image.
      Preference preference = new Preference(getApplicationContext());
      preference.setAppWallpaper(newImagePath);

      setResult(RESULT_OK);

      Intent mediumWidget = new Intent(getApplication(), WidgetMedium.class);
      mediumWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] mediumIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetMedium.class));
      mediumWidget.putExtra("appWidgetIds", mediumIds);
      sendBroadcast(mediumWidget);

      Intent smallWidget = new Intent(getApplication(), WidgetSmallPrayers.class);
      smallWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager smallWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] smallIds = smallWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallPrayers.class));
      smallWidget.putExtra("appWidgetIds", smallIds);

      Intent mediumLeftWidget = new Intent(getApplication(), WidgetMediumLeft.class);
      mediumLeftWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager mediumLeftWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] mediumLeftWidgetIds = mediumLeftWidgetManager.getAppWidgetIds(
          new ComponentName(getApplication(), WidgetMediumLeft.class));
      mediumLeftWidget.putExtra("appWidgetIds", mediumLeftWidgetIds);
      sendBroadcast(mediumLeftWidget);

      Intent smallLeftWidget = new Intent(getApplication(), WidgetSmallLeft.class);
      smallLeftWidget.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      AppWidgetManager smallLeftWidgetManager = AppWidgetManager.getInstance(getApplication());
      int[] smallLeftWidgetIds = smallLeftWidgetManager.getAppWidgetIds(
          new ComponentName(getApplication(), WidgetSmallLeft.class));
      smallLeftWidget.putExtra("appWidgetIds", smallLeftWidgetIds);
      sendBroadcast(smallLeftWidget);

      // As in setAppWallpaper, the small-prayers widget is notified last.
      sendBroadcast(smallWidget);

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap bitmap_Background = BitmapFactory.decodeFile(newImagePath, options);
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
      wallpaperManager.setBitmap(bitmap_Background);

      finish();
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Unlike the other handlers, this one copies into the share directory. A failure's message is
   * shown in a toast.
   */
  private void shareFile() {
    try {

      // The lookup key is built from the same link the preview loaded, so a shared copy matches
      // what was on screen.
      ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(wallpaper.getFileLink(this)));
      CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
      BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

      String newImagePath = "";

      // An SD card file is shared in place from the wallpaper directory, with its name completed
      // by the format extension as in setAppWallpaper.
      if (wallpaper.isSDCardFile(this)) {
        String filename = wallpaper.getFilename();
        String ext_dot = ("." + wallpaper.getFormat());
        if (wallpaper.getFormat() != null && (
            filename.lastIndexOf(ext_dot) != (filename.length() - ext_dot.length()))) {
          filename += ext_dot;
        }
        newImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + getString(R.string.storage_app_dir_wallpaper), filename).getAbsolutePath();
      } else {
        File imageFile = ((FileBinaryResource) resource).getFile();

        File dir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
              + getString(R.string.storage_app_dir_share));
        } else {
          dir = new File("/data/data/"
              + getPackageName()
              + "/files/"
              + getString(R.string.storage_app_dir_share));
        }

        // Creates the share directory and any missing parents before the copy writes into it.
        dir.mkdirs();

        Files files = new Files();

        newImagePath = files.copy(imageFile, new File(dir, wallpaper.getFilename() + ".png"));
      }

      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      // FileProvider turns the path into a content URI under the "com.elvitec.athan.provider"
      // authority, which has to match a provider the app declares; a path outside the directories
      // that provider exposes makes getUriForFile throw, and the catch reports it.
      Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
          "com.elvitec.athan.provider",
          new File(newImagePath));
      // These grants let the app picked in the chooser open the content URI without holding a
      // storage permission of its own.
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
      shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
      // The chooser lets the user pick the receiving app each time rather than reusing a default.
      startActivity(
          Intent.createChooser(shareIntent, getString(R.string.action_share_the_wallpaper)));

      // As in saveWallpaper, the download icon changes only if isSDCardFile now reports true.
      if (this.wallpaper.isSDCardFile(this)) {
        fabDownload.setImageResource(R.mipmap.ic_adjust_white_24dp);
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }
}
