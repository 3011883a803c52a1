/*
 * Shows the app's main menu as a three-column grid of tiles over a blurred copy of the chosen
 * wallpaper, with the name and time of the next prayer above it. onCreate applies the stored
 * locale, then builds the toolbar, background, adapter and interstitial ad; onResume rebuilds the
 * tile list and picks the next prayer each time the screen comes back. A tile tap goes through the
 * adapter callback, which may show an interstitial first and hold the tap in menuOpenID until the
 * ad closes; openMenu then starts the target screen or external app and logs the choice to
 * Answers. Screens started under ID_UPDATE_IMAGE report back through onActivityResult, which
 * rebuilds the background. The toolbar color taken from the wallpaper is stored in Preference and
 * passed to the adapter.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconToolbar;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterMenu;
import com.elvitec.athan.struct.str_menu;
import com.elvitec.athan.utils.ImageUtils;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivityMenu extends AppCompatActivity {
    /**
     * Blurred background held in a static field, so every instance shares it. It is filled by
     * setBlurredImage or by the blur callback in setBackground, and onCreate reuses it so a new
     * instance does not blur the wallpaper again.
     */
    private static Bitmap mBlurredImage;
    private Handler handler = new Handler();
    private ImageView ivBackground;
    private TextView tvTitle, tvTime;
    private MaterialMenuIconToolbar materialMenu;
    /**
     * Tile list shared with adapterMenu. The adapter receives this same reference, and updateMenu
     * clears and refills it in place before onResume calls adapterMenu.updateMenu.
     */
    private ArrayList<str_menu> menu;
    private AdapterMenu adapterMenu;
    /**
     * Stays null when ads are removed, which is why the tap handler checks it before use.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Request code shared by settings, picture of the day and wallpapers. When any of them returns
     * RESULT_OK, onActivityResult rebuilds the background.
     */
    private final int ID_UPDATE_IMAGE = 123;
    /**
     * Request code for the location permission prompt. Both the Places tile and the retry dialog
     * use it, so every answer lands in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_GPS = 56;

    /**
     * Id of the tile tapped while an interstitial was shown; onAdClosed opens it once the ad is
     * dismissed. It is set to -1 when a tile opens at once.
     */
    private int menuOpenID;

    /**
     * Lets other code hand over a wallpaper that is already blurred, so the next onCreate can show
     * it without blurring again.
     */
    public static void setBlurredImage(Bitmap bitmap) {
        mBlurredImage = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored locale is applied to the default locale and to the application resources
        // before super.onCreate and setContentView. This way the inflated layout and every
        // getString call below resolve in that language.
        Preference pref = new Preference(getApplicationContext());
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Locale locale = pref.getLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // setLayoutDirection needs API 17, hence the version check; older devices keep their
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLayoutDirection(locale);
        getApplicationContext().getResources().updateConfiguration(config, dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? 1 : 0);

        super.onCreate(savedInstanceState);
        // Fade transition on entering this screen; onPause applies the same pair on leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up button hosts the MaterialMenu icon. A tap on it reaches onOptionsItemSelected
            // as android.R.id.home and closes the menu.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        // The anonymous subclass tells the icon helper which toolbar view to draw into.
        materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        // The icon starts as a burger and animates to an X after 400 ms. The isFinishing check
        // skips the animation if the activity is already closing by then.
        materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    materialMenu.animatePressedState(MaterialMenuDrawable.IconState.X);
            }
        }, 400);

        // Kept final so the tile tap callback below can read and update the ad counter through it.
        final Preference preference = new Preference(this);

        Utils utils = new Utils(this);
        // The margins place the menu content below the status bar and above the navigation bar.
        // The navigation bar height is looked up for the current orientation.
        int navigationBarHeight = utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int statusBarHeight = utils.getStatusBarHeight(getResources());
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.MENU_CONTENT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, navigationBarHeight);

        // The thin face loaded from assets is applied only to the prayer title and time.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Thin.otf");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.MENU_RECYCLER);
        tvTitle = (TextView) findViewById(R.id.MENU_TITLE);
        tvTime = (TextView) findViewById(R.id.MENU_TIME);
        tvTime.setTypeface(face);
        tvTitle.setTypeface(face);
        ivBackground = (ImageView) findViewById(R.id.MENU_BACKGROUND);

        ImageView ImgFacebook = (ImageView) findViewById(R.id.MENU_FACEBOOK);
        ImageView ImgTwitter = (ImageView) findViewById(R.id.MENU_TWITTER);

        // Tile color handed to the adapter. When a cached blur is reused, it is the stored toolbar
        // color; otherwise it is 0, because setBackground runs before adapterMenu exists and so
        // cannot push its color to it.
        int bg_color = 0;
        // With no cached blur, setBackground computes the toolbar color and starts the blur. With
        // one, only the toolbar color is recomputed from the current wallpaper, and bg_color then
        // reads the value setToolbarBackground just stored.
        if (mBlurredImage == null) {
            setBackground();
        } else {
            ivBackground.setImageBitmap(mBlurredImage);
            setToolbarBackground(preference.getAppWallpaper());
            bg_color = preference.getToolbarColor();
        }


        // Both icons open a link taken from string resources with ACTION_VIEW.
        ImgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.athan_facebook))));
            }
        });
        ImgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.athan_twitter))));
            }
        });

        // Starts empty; updateMenu fills it in onResume.
        menu = new ArrayList<>();

        // GridLayoutManager is a LinearLayoutManager subclass: three columns, filled vertically,
        // not reversed.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The callback decides whether an interstitial comes before the tapped tile.
        adapterMenu = new AdapterMenu(this, menu, bg_color, new AdapterMenu.AdapterInterface() {
            @Override
            public void onOpenMenu(int position, str_menu obj) {
                // The listed ids are gated by the ad: 1, 2, 4, 5, 7 to 11, 13 to 19, 26 and 27.
                // Any other id, such as 3, 6, 21, 23 or 25, goes through the default branch and
                // opens without an ad.
                switch (obj.getId()) {
                    case 19:
                    case 18:
                    case 17:
                    case 16:
                    case 15:
                    case 14:
                    case 13:
                    case 11:
                    case 10:
                    case 9:
                    case 8:
                    case 7:
                    case 5:
                    case 4:
                    case 2:
                    case 1:
                    case 26:
                    case 27:
                        // An ad is shown only when the stored counter reads 0 and an ad is loaded.
                        // The counter is incremented on both branches, so a tap that shows an ad
                        // moves it off 0, for example from 0 to 1. Opening the tile is then left
                        // to onAdClosed through menuOpenID.
                        if (preference.isAdsShow() == 0 && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            preference.setAdsShow((preference.isAdsShow() + 1));
                            menuOpenID = obj.getId();
                        } else {
                            // No ad this time: clear any pending id and open the tile at once.
                            preference.setAdsShow((preference.isAdsShow() + 1));
                            menuOpenID = -1;
                            openMenu(obj.getId());
                        }
                        break;
                    default:
                        openMenu(obj.getId());
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapterMenu);

        // With ads removed, no interstitial is created and mInterstitialAd stays null, so every
        // tap takes the no-ad branch.
        if (preference.getAdsRemove()) {
            Log.i("ads", "disable");
        } else {
            Log.i("ads", "enable");
            // One request object serves both the first load and each reload after an ad closes.
            AdRequest adRequestInterstitial = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            mInterstitialAd = new InterstitialAd(this);
            // The ad unit id comes from a string resource. The listener is set before the first
            // load, so closing any ad leads to the deferred tile.
            mInterstitialAd.setAdUnitId(getString(R.string.ads_admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // After an ad closes, the next ad is requested and the tile held in menuOpenID
                    // is opened.
                    mInterstitialAd.loadAd(adRequestInterstitial);
                    openMenu(menuOpenID);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            mInterstitialAd.loadAd(adRequestInterstitial);
        }

        // An intent whose boolean extra settings is true opens settings right away. It uses
        // ID_UPDATE_IMAGE, so a saved change refreshes the background on return.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("settings", false)) {
            this.startActivityForResult(new Intent(getApplicationContext(),
                    ActivitySettings.class), ID_UPDATE_IMAGE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the icon state saved in onSaveInstanceState. By this point onCreate has already
        // installed the toolbar as the action bar.
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The icon writes its state into the same bundle before super saves the rest.
        materialMenu.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled: it finishes the activity. The call still falls through to
        // super for the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tile list is rebuilt on each resume, so a change made in another screen, such as
        // removing ads, shows when the user returns.
        updateMenu();
        adapterMenu.updateMenu(menu);

        // The header shows the first prayer of the day still ahead of now, checked in the order
        // fajr, dhuhr, asr, maghrib, isha. If all have passed, fajr is shown again as the next
        // one.
        String prayerTime = null;

        Utils utils = new Utils(getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        // Seconds since midnight: 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
        int nowSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);

        Preference p = new Preference(getApplicationContext());

        // Locale.getDefault() here is the stored locale set in onCreate. The Arabic branch differs
        // from the other only in its title string resources (ar_ against type_).
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // getOffset adjusts the stored time for this prayer. The result must begin with
            // integer hour and minute fields separated by a colon; only those two fields are
            // parsed, so any seconds are ignored.
            prayerTime = utils.getOffset(prayer_type.ID_FAJR, p.getPrayerTime(prayer_type.ID_FAJR));
            // Kept for the fallback at the end, used when every prayer of today has passed.
            String fajr_time = prayerTime;
            String[] split_fajr = prayerTime.split(":");
            int time_fajr = Integer.parseInt(split_fajr[0]) * 60 * 60 +
                    Integer.parseInt(split_fajr[1]) * 60;
            // The test is strict: at exactly the prayer time the difference is 0, and the search
            // moves on to the next prayer.
            if ((time_fajr - nowSeconds) > 0) {
                tvTitle.setText(R.string.ar_fajr);
                // The time is shown as stored when the device uses a 24-hour clock; otherwise
                // time24to12 converts it.
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_DHUDHR, p.getPrayerTime(prayer_type.ID_DHUDHR));
            String[] split_dhuhr = prayerTime.split(":");
            int time_dhuhr = Integer.parseInt(split_dhuhr[0]) * 60 * 60 +
                    Integer.parseInt(split_dhuhr[1]) * 60;
            if ((time_dhuhr - nowSeconds) > 0) {
                tvTitle.setText(R.string.ar_dhuhr);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_ASR, p.getPrayerTime(prayer_type.ID_ASR));
            String[] split_asr = prayerTime.split(":");
            int time_asr = Integer.parseInt(split_asr[0]) * 60 * 60 +
                    Integer.parseInt(split_asr[1]) * 60;
            // Worked case: with now = 47130 (13:05:30), dhuhr at 12:45 gives 45900, which is
            // already past. Asr at 16:10 gives 58200, which is ahead, so asr is shown.
            if ((time_asr - nowSeconds) > 0) {
                tvTitle.setText(R.string.ar_asr);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_MAGHRIB, p.getPrayerTime(prayer_type.ID_MAGHRIB));
            String[] split_maghrib = prayerTime.split(":");
            int time_maghrib = Integer.parseInt(split_maghrib[0]) * 60 * 60 +
                    Integer.parseInt(split_maghrib[1]) * 60;
            if ((time_maghrib - nowSeconds) > 0) {
                tvTitle.setText(R.string.ar_maghrib);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_ISHA, p.getPrayerTime(prayer_type.ID_ISHA));
            String[] split_isha = prayerTime.split(":");
            int time_isha = Integer.parseInt(split_isha[0]) * 60 * 60 +
                    Integer.parseInt(split_isha[1]) * 60;
            if ((time_isha - nowSeconds) > 0) {
                tvTitle.setText(R.string.ar_isha);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            // Reached after isha: today's fajr has passed, so its time stands in for tomorrow's.
            tvTitle.setText(R.string.ar_fajr);
            tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? fajr_time : utils.time24to12(fajr_time, true, false));
        } else {
            // Same sequence as the Arabic branch, using the type_ title strings.
            prayerTime = utils.getOffset(prayer_type.ID_FAJR, p.getPrayerTime(prayer_type.ID_FAJR));
            String fajr_time = prayerTime;
            String[] split_fajr = prayerTime.split(":");
            int time_fajr = Integer.parseInt(split_fajr[0]) * 60 * 60 +
                    Integer.parseInt(split_fajr[1]) * 60;
            if ((time_fajr - nowSeconds) > 0) {
                tvTitle.setText(R.string.type_fajr);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_DHUDHR, p.getPrayerTime(prayer_type.ID_DHUDHR));
            String[] split_dhuhr = prayerTime.split(":");
            int time_dhuhr = Integer.parseInt(split_dhuhr[0]) * 60 * 60 +
                    Integer.parseInt(split_dhuhr[1]) * 60;
            if ((time_dhuhr - nowSeconds) > 0) {
                tvTitle.setText(R.string.type_dhuhr);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            prayerTime = utils.getOffset(prayer_type.ID_ASR, p.getPrayerTime(prayer_type.ID_ASR));
            String[] split_asr = prayerTime.split(":");
            int time_asr = Integer.parseInt(split_asr[0]) * 60 * 60 +
                    Integer.parseInt(split_asr[1]) * 60;
            if ((time_asr - nowSeconds) > 0) {
                tvTitle.setText(R.string.type_asr);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }


            prayerTime = utils.getOffset(prayer_type.ID_MAGHRIB, p.getPrayerTime(prayer_type.ID_MAGHRIB));
            String[] split_maghrib = prayerTime.split(":");
            int time_maghrib = Integer.parseInt(split_maghrib[0]) * 60 * 60 +
                    Integer.parseInt(split_maghrib[1]) * 60;
            if ((time_maghrib - nowSeconds) > 0) {
                tvTitle.setText(R.string.type_maghrib);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }


            prayerTime = utils.getOffset(prayer_type.ID_ISHA, p.getPrayerTime(prayer_type.ID_ISHA));
            String[] split_isha = prayerTime.split(":");
            int time_isha = Integer.parseInt(split_isha[0]) * 60 * 60 +
                    Integer.parseInt(split_isha[1]) * 60;
            if ((time_isha - nowSeconds) > 0) {
                tvTitle.setText(R.string.type_isha);
                tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? prayerTime : utils.time24to12(prayerTime, true, false));
                return;
            }

            tvTitle.setText(R.string.type_fajr);
            tvTime.setText(DateFormat.is24HourFormat(getApplicationContext()) ? fajr_time : utils.time24to12(fajr_time, true, false));
        }
    }


    /**
     * Rebuilds the tile list in display order; the grid fills it three per row, so the position of
     * each add decides where a tile appears. These ids are the keys that openMenu and the ad gate
     * switch on.
     */
    private void updateMenu() {
        menu.clear();
        menu.add(new str_menu(3, getString(R.string.menu_quran), R.mipmap.ic_quran_48dp));

        Preference preference = new Preference(this);
        // The remove-ads tile appears only while ads are still shown.
        if (!preference.getAdsRemove())
            menu.add(new str_menu(1, getString(R.string.menu_remove_ads), R.mipmap.ic_remove_ads_48dp));
        menu.add(new str_menu(2, getString(R.string.menu_settings), R.mipmap.ic_settings_48dp));
        menu.add(new str_menu(5, getString(R.string.menu_qibla), R.mipmap.ic_quibla_48dp));
        menu.add(new str_menu(6, getString(R.string.menu_hisn), R.mipmap.ic_hisn_al_muslim_48dp));
        menu.add(new str_menu(7, getString(R.string.menu_hadith), R.mipmap.ic_hadith_of_the_day_48dp));
        menu.add(new str_menu(8, getString(R.string.menu_picture), R.mipmap.ic_picture_of_the_day_48dp));
        menu.add(new str_menu(16, getString(R.string.menu_islamic_channels), R.mipmap.ic_islamic_channels_48dp));
        menu.add(new str_menu(15, getString(R.string.menu_monthly), R.mipmap.ic_monthly_shedule_48dp));
        menu.add(new str_menu(18, getString(R.string.menu_wallpapers), R.mipmap.ic_wallpapers_48dp));
        menu.add(new str_menu(19, getString(R.string.menu_athan), R.mipmap.ic_athan_sound_48dp));
        menu.add(new str_menu(9, getString(R.string.menu_tasbeen), R.mipmap.ic_tasbeeh_48dp));
        menu.add(new str_menu(10, getString(R.string.menu_azkar), R.mipmap.ic_azkar_48dp));
        menu.add(new str_menu(11, getString(R.string.menu_names), R.mipmap.ic_99names_48dp));

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16, so 0x20000 means version 2.0.
        boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            // Places is only offered on devices supporting OpenGL ES 2.0
            menu.add(new str_menu(13, getString(R.string.menu_places), R.mipmap.ic_places_48dp));
        }
        menu.add(new str_menu(14, getString(R.string.menu_event), R.mipmap.ic_events_48dp));

        menu.add(new str_menu(17, getString(R.string.menu_greeting), R.mipmap.ic_gretting_cards_48dp));
        menu.add(new str_menu(4, getString(R.string.menu_hajj_umrah), R.mipmap.hajj_et_umrah_48dp));
        menu.add(new str_menu(21, getString(R.string.menu_salat), R.mipmap.ic_salat_app_48dp));
        menu.add(new str_menu(25, getString(R.string.menu_news_bladi), R.mipmap.ic_news_bladi_48dp));
        menu.add(new str_menu(23, getString(R.string.menu_rabbana), R.mipmap.ic_40_rabbana_48dp));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen started under ID_UPDATE_IMAGE that returns RESULT_OK passes RESULT_OK on to
        // this activity's own caller, and the background is rebuilt from the current wallpaper.
        // All other results go to super.
        switch (requestCode) {
            case ID_UPDATE_IMAGE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    setBackground();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Recomputes the toolbar color synchronously from the stored wallpaper, then starts the blur.
     * The callback replaces the cached static image and the background view unless the activity is
     * finishing by then.
     */
    private void setBackground() {
        Preference pref = new Preference(getApplicationContext());
        String src = pref.getAppWallpaper();
        setToolbarBackground(src);
        ImageUtils.getBlurredImage(this, src, ImageUtils.getImageName("background"), 20, new ImageUtils.BlurEffectListener() {
            @Override
            public void onDone(Bitmap image) {
                if (!isFinishing()) {
                    mBlurredImage = image;
                    ivBackground.setImageBitmap(image);
                }
            }
        });
    }

    private void setToolbarBackground(String src) {
        Preference pref = new Preference(getApplicationContext());
        Bitmap bitmap = null;
        // indexOf(...) != 0 means src does not begin with the default wallpaper name, so src is
        // treated as a file path. A src that begins with that name is treated as a drawable
        // resource name. A path whose file no longer exists falls back to the default drawable.
        if (src.indexOf(pref.getWallpaperDefault()) != 0) {
            File file = new File(src);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(src);
            } else {
                Utils utils = new Utils(getApplicationContext());
                bitmap = BitmapFactory.decodeResource(getResources(), utils.getResourceId(pref.getWallpaperDefault(),
                        "drawable", getPackageName()));
            }
        } else {
            Utils utils = new Utils(getApplicationContext());
            bitmap = BitmapFactory.decodeResource(getResources(), utils.getResourceId(src,
                    "drawable", getPackageName()));
        }

        // Any decode that still failed, such as an unreadable file or an unknown resource name,
        // falls back to the default drawable.
        if (bitmap == null) {
            Utils utils = new Utils(getApplicationContext());
            bitmap = BitmapFactory.decodeResource(getResources(), utils.getResourceId(pref.getWallpaperDefault(), "drawable", getPackageName()));
        }

        // Colors come from a palette of at most 16 swatches: dark vibrant is tried first, then
        // muted. The result is 0 when neither exists, since 0 is the not-found default for both
        // lookups.
        Palette palette = Palette.from(bitmap).maximumColorCount(16).generate();
        int defaultVibrantColor = 0;
        int vibrantColor = palette.getDarkVibrantColor(defaultVibrantColor);
        if (vibrantColor == 0) {
            vibrantColor = palette.getMutedColor(0);
        }
        // The color is stored so onCreate can reuse it with a cached blur, and it is pushed to the
        // adapter when one exists. When called from onCreate, adapterMenu is still null here.
        pref.setToolbarColor(vibrantColor);
        if (adapterMenu != null)
            adapterMenu.updateBackgroundColor(vibrantColor);
        // The bitmap served only for color extraction, so its pixels are released here.
        bitmap.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fade transition on leaving, matching the one in onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_GPS:
                // Every requested permission must be granted. Empty arrays, as from an interrupted
                // request, count as refused.
                boolean permissionsGranted = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }
                // Once permission is granted, Places opens only if isPlayServicesConfigured
                // passes, the same test openMenu uses for tile 13.
                if (permissionsGranted) {
                    Utils utils = new Utils(getApplicationContext());
                    if (utils.isPlayServicesConfigured(this, true)) {
                        startActivity(new Intent(getApplicationContext(), ActivityPlaces.class));
                    }
                } else {
                    // On refusal, a dialog offers to ask again. The positive button requests only
                    // the location permissions still missing, under PERMISSIONS_GPS, so the answer
                    // returns here; the negative button just dismisses.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dialog_menu_title))
                            .setMessage(getString(R.string.dialog_menu_text))
                            .setPositiveButton(getString(R.string.dialog_menu_gps),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ArrayList<String> permissionsArray = new ArrayList<>();
                                            if (ContextCompat.checkSelfPermission(ActivityMenu.this,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                permissionsArray.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                                            }
                                            if (ContextCompat.checkSelfPermission(ActivityMenu.this,
                                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                permissionsArray.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                                            }
                                            ActivityCompat.requestPermissions(ActivityMenu.this,
                                                    permissionsArray.toArray(new String[permissionsArray.size()]),
                                                    PERMISSIONS_GPS);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialog_menu_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the screen or app for a tile id, then logs the choice to Answers with the id, a title
     * string and the menu content type. Ids 12, 20, 22 and 24 return before logging. An id with no
     * case opens nothing and is logged with an empty title.
     */
    private void openMenu(int id) {
        String title = "";
        Utils utils = new Utils(getApplicationContext());
        switch (id) {
            // finish closes the menu; the title is still set so the close is logged.
            case 0:
                finish();
                title = getString(R.string.menu_id_dashboard);
                break;
            case 1:
                // Remove ads opens only when isPlayServicesConfigured passes; the event is logged
                // either way.
                if (utils.isPlayServicesConfigured(this, true)) {
                    Intent intentRemoveAds = new Intent(getApplicationContext(), ActivityRemoveAds.class);
                    startActivity(intentRemoveAds);
                }
                title = getString(R.string.menu_id_remove_ads);
                break;
            case 2:
                // Settings, picture of the day (8) and wallpapers (18) start for a result under
                // ID_UPDATE_IMAGE, so a change made there rebuilds the background.
                this.startActivityForResult(new Intent(getApplicationContext(),
                        ActivitySettings.class), ID_UPDATE_IMAGE);
                title = getString(R.string.menu_id_settings);
                break;
            case 3:
                // If the Quran app is installed, its launch intent opens it. Otherwise the store
                // link made from playstore_link_app plus the package name is tried, and if no app
                // handles that, the palystore_link_web link is used instead.
                Intent intentQuran =
                        getPackageManager().getLaunchIntentForPackage(getString(R.string.package_name_quran));
                if (intentQuran != null) {
                    intentQuran.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(intentQuran);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.playstore_link_app) +
                                        getString(R.string.package_name_quran))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.palystore_link_web) +
                                        getString(R.string.package_name_quran))));
                    }
                }
                title = getString(R.string.menu_id_quran);
                break;
            case 4:
                startActivity(new Intent(getApplicationContext(),
                        ActivityHajjUmrah.class));
                title = getString(R.string.menu_id_hajj_umrah);
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(),
                        ActivityQibla.class));
                title = getString(R.string.menu_id_qibla);
                break;
            case 6:
                // A false result from openApp leads to the same store-then-web fallback as the
                // Quran tile; tiles 21, 23 and 25 work the same way.
                if (!utils.openApp(getString(R.string.package_name_hisn))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.playstore_link_app) +
                                        getString(R.string.package_name_hisn))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.palystore_link_web) +
                                        getString(R.string.package_name_hisn))));
                    }
                }
                title = getString(R.string.menu_id_hisn);
                break;
            case 7:
                startActivity(new Intent(getApplicationContext(),
                        ActivityHadithOfTheDay.class));
                title = getString(R.string.menu_id_hadith);
                break;
            case 8:
                startActivityForResult(new Intent(getApplicationContext(),
                        ActivityPictureOfTheDay.class), ID_UPDATE_IMAGE);
                title = getString(R.string.menu_id_picture);
                break;
            case 9:
                startActivity(new Intent(getApplicationContext(),
                        ActivityTasbeeh.class));
                title = getString(R.string.menu_id_tasbeen);
                break;
            case 10:
                startActivity(new Intent(getApplicationContext(),
                        ActivityAzkar.class));
                title = getString(R.string.menu_id_azkar);
                break;
            case 11:
                startActivity(new Intent(getApplicationContext(),
                        ActivityNames.class));
                title = getString(R.string.menu_id_names);
                break;
            case 12:
                return;
            case 13:
                // Only the location permissions not yet held are requested, and the answer arrives
                // in onRequestPermissionsResult under PERMISSIONS_GPS. With both already held,
                // Places opens directly after the isPlayServicesConfigured check.
                ArrayList<String> permissionsArray = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsArray.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsArray.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (permissionsArray.size() != 0) {
                    ActivityCompat.requestPermissions(this,
                            permissionsArray.toArray(new String[permissionsArray.size()]),
                            PERMISSIONS_GPS);
                } else {
                    if (utils.isPlayServicesConfigured(this, true)) {
                        startActivity(new Intent(getApplicationContext(), ActivityPlaces.class));
                    }
                }
                title = getString(R.string.menu_id_places);
                break;
            case 14:
                startActivity(new Intent(getApplicationContext(),
                        ActivityEvent.class));
                title = getString(R.string.menu_id_event);
                break;
            case 15:
                startActivity(new Intent(getApplicationContext(),
                        ActivityMonthlySchedule.class));
                title = getString(R.string.menu_id_monthly);
                break;
            case 16:
                // The media section: channels, radio and the Haramain, with the live channels'
                // video screen, which the older channels screen lacks.
                startActivity(new Intent(getApplicationContext(),
                        ActivityMedia.class));
                title = getString(R.string.menu_id_islamic_channels);
                break;
            case 17:
                startActivity(new Intent(getApplicationContext(),
                        ActivityCards.class));
                title = getString(R.string.menu_id_greeting);
                break;
            case 18:
                startActivityForResult(new Intent(getApplicationContext(),
                        ActivityWallpapers.class), ID_UPDATE_IMAGE);
                title = getString(R.string.menu_id_wallpapers);
                break;
            case 19:
                startActivity(new Intent(getApplicationContext(), ActivityAthanSounds.class));
                title = getString(R.string.menu_id_athan);
                break;
            case 20:
                return;
            case 21:
                if (!utils.openApp(getString(R.string.package_name_salat_app))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.playstore_link_app) +
                                        getString(R.string.package_name_salat_app))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.palystore_link_web) +
                                        getString(R.string.package_name_salat_app))));
                    }
                }
                title = getString(R.string.menu_id_salat);
                break;
            case 22:
                return;
            case 23:
                if (!utils.openApp(getString(R.string.package_name_rabanna))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.playstore_link_app) +
                                        getString(R.string.package_name_rabanna))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.palystore_link_web) +
                                        getString(R.string.package_name_rabanna))));
                    }
                }
                title = getString(R.string.menu_id_rabbana);
                break;
            case 24:
                return;
            case 25:
                if (!utils.openApp(getString(R.string.package_name_news_bladi))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.playstore_link_app) +
                                        getString(R.string.package_name_news_bladi))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.palystore_link_web) +
                                        getString(R.string.package_name_news_bladi))));
                    }
                }
                title = getString(R.string.menu_id_news_bladi);
                break;
            // Ids 26 and 27 have no tile in updateMenu, but they are handled here and in the ad
            // gate.
            case 26:
                startActivity(new Intent(getApplicationContext(),
                        ActivityDailyHaramain.class));
                title = getString(R.string.menu_daily_haramain);
                break;
            case 27:
                startActivity(new Intent(getApplicationContext(),
                        ActivityRamadan.class));
                title = getString(R.string.menu_id_ramadan);
                break;
        }

        // The title stays an empty string for an id without a case.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId(String.valueOf(id))
                .putContentName(title)
                .putContentType(getString(R.string.main_menu_en)));
    }
}
