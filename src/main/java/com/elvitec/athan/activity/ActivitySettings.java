/*
 * Shows the app's settings as a list and acts on each tapped row by its str_settings id. It opens
 * sub-screens, shows bottom-sheet pickers that write choices to Preference, and switches caller ID
 * and salat mode on or off. Sub-screens started for a result come back through onActivityResult,
 * which rebuilds the list with generateList and passes RESULT_OK on to whoever opened this screen.
 * Caller-ID setup needs runtime permissions and, on API 23 and up, the draw-over-apps grant; the
 * permissionDone and alertDone flags record each, and whichever callback completes the pair calls
 * initializeCalldorado.
 */
package com.elvitec.athan.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.ui.SettingsActivity;
import com.cocosw.bottomsheet.BottomSheet;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterSettings;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_settings;
import com.elvitec.athan.util.Common;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySettings extends AppCompatActivity {
    /**
     * Backs the settings list; created in onCreate, and the picker callbacks refresh it after
     * writing a preference.
     */
    private AdapterSettings adapterSettings;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; used
     * only for the one-second delayed caller-ID priority broadcast.
     */
    private Handler handler = new Handler();
    /**
     * Request code shared by sub-screens whose RESULT_OK only needs the list rebuilt and the
     * caller told.
     */
    private final int ID_UPDATE = 1;
    private final int ID_UPDATE_COUNTRY = 2;
    private final int ID_UPDATE_WALLPAPERS = 3;
    /**
     * Request code for the system screen that grants drawing over other apps.
     */
    private final int PERMISSION_ALERT = 12;
    /**
     * Request codes for the notification-policy access screen; on return the matching method runs
     * again with turnOn false, so it goes on only if access is now granted and never reopens the
     * screen.
     */
    private final int SALAT_RESULT = 14;
    private final int SALAT_AUTO_RESULT = 15;
    /**
     * Request code for the runtime-permission prompt; it has the same value as ID_UPDATE_COUNTRY,
     * but permission results and activity results arrive in different callbacks.
     */
    private final int PERMISSION_CALLDORADO = 2;
    /**
     * True once every caller-ID runtime permission is held; with alertDone it gates
     * initializeCalldorado, which runs from whichever callback sets the second flag.
     */
    private boolean permissionDone;
    private boolean alertDone;
    /**
     * Extra key read by CommandReceiver; COMMAND_SALAT_OFF is the only value it acts on.
     */
    public static final String COMMAND = "cmd";
    public static final String COMMAND_SALAT_OFF = "cmd_salat_off";
    /**
     * Action the CommandReceiver is registered for.
     */
    public static final String ACTIVITY_ACTION = "a_settings_action";
    private BroadcastReceiver commandReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved locale is applied before super.onCreate and setContentView so strings and
        // layout direction resolved during inflation use it.
        Preference preference = new Preference(getApplicationContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale locale = preference.getLocale();
        // Also changes what Locale.getDefault returns later, which the help-link language choice
        // below reads.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        // Layout direction on Configuration and on views exists from API 17, hence both guards.
        if (android.os.Build.VERSION.SDK_INT >= 17)
            conf.setLayoutDirection(locale);
        getApplicationContext().getResources().updateConfiguration(conf, dm);
        if (android.os.Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Loaded from assets on every create and used only for the toolbar title.
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils utils = new Utils(ActivitySettings.this);
        TextView txtToolbarTitle = utils.getActionBarTitleView(mToolbar);
        txtToolbarTitle.setAlpha(0.7f);
        txtToolbarTitle.setTypeface(robotoRegular);
        setTitle(getString(R.string.menu_settings));
        utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        // Top padding equal to the status bar height keeps the content below the status bar.
        int statusBarHeight = utils.getStatusBarHeight(getResources());
        LinearLayout SETTINGS_CONTENT = (LinearLayout) findViewById(R.id.SETTINGS_CONTENT);
        SETTINGS_CONTENT.setPadding(0, statusBarHeight, 0, 0);
        RecyclerView SETTINGS_RECYCLER = (RecyclerView) findViewById(R.id.SETTINGS_RECYCLER);
        SETTINGS_RECYCLER.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The callback routes each tapped row by its str_settings id; the 0 is passed to
        // AdapterSettings as is.
        adapterSettings = new AdapterSettings(this, 0, new AdapterSettings.AdapterInterface() {
            @Override
            public void onOpen(final str_settings item) {
                switch (item.getId()) {
                    case str_settings.ID_SUPPORT_INTRODUCTION:
                        startActivity(new Intent(getApplicationContext(), ActivitySplash.class));
                        break;
                    case str_settings.ID_SUPPORT_SHARE:
                        // Shares a plain-text message ending with the store web link plus this
                        // package name, letting the user pick the app.
                        ShareCompat.IntentBuilder.from(ActivitySettings.this)
                                .setChooserTitle(getString(R.string.action_share)).setType("text/plain")
                                .setText(getString(R.string.support_share_text) + "\n" + getString(R.string.palystore_link_web) + getPackageName())
                                .startChooser();
                        break;
                    case str_settings.ID_SUPPORT_LIKE_FACEBOOK:
                        // falls back to the web page when the Facebook app is missing or cannot open the link
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which sends control to the web fallback.
                            getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + getString(R.string.athan_facebook_id))));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + getString(R.string.athan_facebook_id))));
                        }
                        break;
                    case str_settings.ID_SUPPORT_FOLLOW_TWITTER:
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the twitter scheme, so the browser link is opened instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + getString(R.string.athan_twitter_id))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + getString(R.string.athan_twitter_name))));
                        }
                        break;
                    case str_settings.ID_SUPPORT_CONTACT_US:
                        Preference preference = new Preference(getApplicationContext());
                        // Whether ads were removed is reported in the mail as the Inside line.
                        boolean bought = preference.getAdsRemove();
                        String locationText;
                        // The location text comes from the detected city when auto-detect is on,
                        // else from the manually set country and city.
                        if (preference.isAutoDetect()) {
                            preference.getUserLat();
                            preference.getUserLon();
                            String country = preference.getUserCountry();
                            String city = preference.getUserCity();
                            locationText = country + ", " + city;
                        } else {
                            preference.getUserManualLat();
                            preference.getUserManualLon();
                            String country = preference.getUserManualCountry();
                            String city = preference.getUserManualCity();
                            locationText = country + ", " + city;
                        }
                        // Blank lines leave room for the user's message above a separator; below
                        // it come app name and build, "OS: Android <release> (api<level>)", device
                        // name, purchase state and "country, city".
                        String body = "\n\n\n" +
                                "----------\n" +
                                getString(R.string.app_name) + " " + "2.5.37" + " (" + 46 + ")\n" +
                                "OS: Android " + android.os.Build.VERSION.RELEASE + " (api" + android.os.Build.VERSION.SDK_INT + ")\n" +
                                "Device: " + Utils.getDeviceName() + "\n" +
                                "Inside: " + (bought ? "YES" : "NO") + "\n" +
                                "Location: " + locationText;
                        // The message/rfc822 type narrows the chooser to apps that handle mail.
                        ShareCompat.IntentBuilder.from(ActivitySettings.this)
                                .setType("message/rfc822")
                                .addEmailTo(getString(R.string.mail_contact))
                                .setSubject(getString(R.string.support_mail_subject))
                                .setText(body)
                                .setChooserTitle(getString(R.string.support_contact_us))
                                .startChooser();
                        break;
                    case str_settings.ID_SUPPORT_HELP:
                        // Help page language: French or Arabic when the default locale is one of
                        // them, else English; e.g. German gives "en", Arabic gives "ar". The code
                        // fills the url_support format string.
                        String language = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ? Locale.FRENCH.getLanguage() : "en";
                        language = Locale.getDefault().getLanguage().equals("ar") ? "ar" : language;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_support, language)));
                        startActivity(intent);
                        break;
                    case str_settings.ID_GPS_CITY:
                        // The city screen's result is handled under ID_UPDATE in onActivityResult.
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingCity.class), ID_UPDATE);
                        break;
                    case str_settings.ID_GPS_AUTO_DETECT:
                        // Only sets the result; the caller receives RESULT_OK when the user leaves
                        // this screen.
                        setResult(ActivitySettings.RESULT_OK);
                        break;
                    case str_settings.ID_PRAYER_HIJRI_CORRECTION:
                        hijtiCorrection();
                        break;
                    case str_settings.ID_GPS_COUNTRY:
                        // A RESULT_OK from the country screen opens the city picker next in
                        // onActivityResult.
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingCountry.class), ID_UPDATE_COUNTRY);
                        break;
                    case str_settings.ID_SEARCH_CITY:
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsSearchLocation.class), ID_UPDATE);
                        break;
                    case str_settings.ID_PRAYER_CALCULATION_METHOD:
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsCalculationMethod.class), ID_UPDATE);
                        break;
                    case str_settings.ID_PRAYER_JURISTIC_METHOD:
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsJuristicMethod.class), ID_UPDATE);
                        break;
                    case str_settings.ID_PRAYER_MANUAL_CORECTION:
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsManualCorrection.class), ID_UPDATE);
                        break;
                    case str_settings.ID_PRAYER_PRE_NOTIFICATION:
                        preNotification();
                        break;
                    case str_settings.ID_PRAYER_PRE_NOTIFICATION_SOUNDS:
                        // One sounds screen serves both lists; the PreNotification extra chooses
                        // which.
                        startActivity(new Intent(getApplicationContext(), ActivityAthanSounds.class).putExtra("PreNotification", true));
                        break;
                    case str_settings.ID_INTERFACE_ATHAN_SOUNDS:
                        startActivity(new Intent(getApplicationContext(), ActivityAthanSounds.class).putExtra("PreNotification", false));
                        break;
                    case str_settings.ID_INTERFACE_ATHAN_WALLPAPERS:
                        // Its own request code, but onActivityResult handles it the same way as
                        // ID_UPDATE.
                        startActivityForResult(new Intent(getApplicationContext(), ActivityWallpapers.class), ID_UPDATE_WALLPAPERS);
                        break;
                    case str_settings.ID_INTERFACE_PRAYERS_NOTIFICATION:
                        startActivity(new Intent(getApplicationContext(), ActivitySettingsPrayersNotification.class));
                        break;
                    case str_settings.ID_PRAYER_DAYLIGHTING_SAVE_TIME:
                        daylightSavingTime();
                        break;
                    case str_settings.ID_LANGUAGE_DEVICE:
                        languageApp();
                        break;
                    case str_settings.ID_PREMIUM_ADS:
                        startActivityForResult(new Intent(getApplicationContext(), ActivityRemoveAds.class), ID_UPDATE);
                        break;
                    case str_settings.ID_SALAT_ENABLE:
                        setSalatMode(true);
                        break;
                    case str_settings.ID_SALAT_AUTOMATIC:
                        salatModeAutomatic(true);
                        break;
                    case str_settings.ID_SALAT_DURATION:
                        salatModeDuration();
                        break;
                    case str_settings.ID_CALLER_ID_ENABLE:
                        Preference preference_caller_id = new Preference(getApplicationContext());
                        // Acts as a toggle: when caller ID is on it broadcasts every screen flag
                        // as false, stores off and rebuilds the list; when off it starts the
                        // permission flow in caller_id.
                        if (preference_caller_id.getCallerIdToogle()) {
                            Intent intent_low = new Intent();
                            // The action and extras are what the caller-ID library listens for;
                            // setPackage keeps the broadcast inside this app.
                            intent_low.setAction("com.calldorado.android.intent.PRIORITY");
                            intent_low.putExtra("wic", false);
                            intent_low.putExtra("wic_in_contacts", false);
                            intent_low.putExtra("redial", false);
                            intent_low.putExtra("redial_in_contacts", false);
                            intent_low.putExtra("missed_call", false);
                            intent_low.putExtra("missed_call_in_contacts", false);
                            intent_low.putExtra("completed_call", false);
                            intent_low.putExtra("completed_call_in_contacts", false);
                            intent_low.setPackage(getPackageName());
                            sendBroadcast(intent_low);
                            preference_caller_id.setCallerIdToogle(false);
                            adapterSettings.generateList();
                        } else {
                            caller_id();
                        }
                        break;
                    case str_settings.ID_GENERAL_THEME:
                        // The main screen is built again in the new theme when it gets the result.
                        setResult(ActivitySettings.RESULT_OK);
                        break;
                    case str_settings.ID_OTHER_CALCULATION:
                        // Opened for a result so a RESULT_OK return rebuilds the list like the
                        // other ID_UPDATE screens.
                        startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsPage.class).putExtra(ActivitySettingsPage.PAGE, Common.FRAGMENT_SETTINGS_CALCULATIONS), ID_UPDATE);
                        break;
                    case str_settings.ID_OTHER_ABOUT:
                        startActivity(new Intent(getApplicationContext(), ActivitySettingsPage.class).putExtra(ActivitySettingsPage.PAGE, Common.FRAGMENT_SETTINGS_ABOUT));
                        break;
                    case str_settings.ID_OTHER_FOLLOW:
                        startActivity(new Intent(getApplicationContext(), ActivitySettingsPage.class).putExtra(ActivitySettingsPage.PAGE, Common.FRAGMENT_SETTINGS_FOLLOW));
                        break;
                    case str_settings.ID_OTHER_RATE:
                        // The store app's page of this app, else its web page.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_link_app) + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.palystore_link_web) + getPackageName())));
                        }
                        break;
                    case str_settings.ID_CALLER_ID_SETTINGS:
                        Intent intentSettings = new Intent(getApplicationContext(), com.calldorado.android.ui.SettingsActivity.class);
                        // The flags clear any copy of that screen above it in its task, start it
                        // as a new task if needed, and keep the task out of recents.
                        intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intentSettings);
                        break;
                }
            }
        });
        SETTINGS_RECYCLER.setAdapter(adapterSettings);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(ACTIVITY_ACTION);
        commandReceiver = new CommandReceiver();
        registerReceiver(commandReceiver, filter);
        // An incoming caller_id extra of true starts caller-ID setup as soon as the screen opens.
        if (getIntent().getBooleanExtra("caller_id", false)) caller_id();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // the catch logs it so teardown goes on.
        try {
            unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static receiver so it can reach adapterSettings; on COMMAND_SALAT_OFF it re-binds
     * all rows, and a missing or other command is ignored.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions are logged here rather than propagating out of onReceive.
            try {
                String command = intent.getStringExtra(COMMAND);
                if (command != null) {
                    if (command.equals(COMMAND_SALAT_OFF)) {
                        adapterSettings.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; every item still goes on to the default
            // handling.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes returns by request code. ID_UPDATE and wallpapers rebuild the list on RESULT_OK and
     * forward RESULT_OK; a country choice opens the city picker; the overlay screen may complete
     * the caller-ID prerequisites; the notification-policy screens re-run the salat actions with
     * turnOn false. For the system screens the outcome is read from system state, not resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ID_UPDATE:
                if (resultCode == RESULT_OK) {
                    adapterSettings.generateList();
                    setResult(ActivitySettings.RESULT_OK);
                }
                break;
            case ID_UPDATE_COUNTRY:
                if (resultCode == RESULT_OK) {
                    // Country and city are chosen in two steps; the city result comes back as
                    // ID_UPDATE.
                    startActivityForResult(new Intent(getApplicationContext(), ActivitySettingCity.class), ID_UPDATE);
                }
                break;
            case ID_UPDATE_WALLPAPERS:
                if (resultCode == RESULT_OK) {
                    adapterSettings.generateList();
                    setResult(ActivitySettings.RESULT_OK);
                }
                break;
            case PERMISSION_ALERT:
                // The grant is read with canDrawOverlays rather than from resultCode.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(this)) {
                        alertDone = true;
                    }
                    // Setup starts here only if the permission prompt had already ended with all
                    // granted; otherwise onRequestPermissionsResult starts it.
                    if (alertDone && permissionDone) {
                        initializeCalldorado();
                    }
                }
                break;
            case SALAT_RESULT:
                // With turnOn false, missing access leads to nothing, so the user isn't sent back
                // to the access screen again.
                setSalatMode(false);
                break;
            case SALAT_AUTO_RESULT:
                salatModeAutomatic(false);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the prompt sent by caller_id. granted starts true only if there is at least one
     * result, so an empty array counts as refused; the loop stops at the first denial. E.g.
     * {GRANTED, DENIED} leaves granted false and permissionDone false as caller_id set it. When
     * both flags end up true, setup runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CALLDORADO:
                boolean granted = grantResults.length > 0;
                for (int i = 0; granted && i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    permissionDone = true;
                }
                if (permissionDone && alertDone) {
                    initializeCalldorado();
                }
                break;
        }
    }

    /**
     * Shows a sheet of app languages whose first row, the device default, carries the flag of the
     * system language, or the English flag for any language not in the switch. The sheet id handed
     * to the listener is what setAppLanguage stores: 0 default, 1 English, 2 Arabic and so on.
     * After saving, the app restarts at ActivityMain in a cleared task with the settings extra, so
     * screens are built again in the new locale.
     */
    private void languageApp() {
        new Preference(getApplicationContext());
        // Resources.getSystem gives the device configuration, not the app's, so the default row
        // follows the phone's language even when an app language is set.
        Configuration systemConfig = Resources.getSystem().getConfiguration();
        String locale = systemConfig.locale.getLanguage();
        int ic_flag = R.mipmap.ic_flag_english;
        switch (locale) {
            case "ar":
                ic_flag = R.mipmap.ic_flag_arabic;
                break;
            case "en":
                ic_flag = R.mipmap.ic_flag_english;
                break;
            case "de":
                ic_flag = R.mipmap.ic_flag_german;
                break;
            case "es":
                ic_flag = R.mipmap.ic_flag_spanish;
                break;
            case "fr":
                ic_flag = R.mipmap.ic_flag_french;
                break;
            // Java's Locale reports Indonesian under the legacy code "in".
            case "in":
                ic_flag = R.mipmap.ic_flag_indonesian;
                break;
            case "it":
                ic_flag = R.mipmap.ic_flag_italian;
                break;
            case "ms":
                ic_flag = R.mipmap.ic_flag_malay;
                break;
            case "nl":
                ic_flag = R.mipmap.ic_flag_dutch;
                break;
            case "ru":
                ic_flag = R.mipmap.ic_flag_russian;
                break;
            case "tr":
                ic_flag = R.mipmap.ic_flag_turkish;
                break;
        }
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.settings_language_device))
                .sheet(0, ic_flag, R.string.settings_language_default)
                .sheet(2, R.mipmap.ic_flag_arabic, R.string.settings_language_ar)
                .sheet(3, R.mipmap.ic_flag_german, R.string.settings_language_de)
                .sheet(1, R.mipmap.ic_flag_english, R.string.settings_language_en)
                .sheet(4, R.mipmap.ic_flag_spanish, R.string.settings_language_es)
                .sheet(5, R.mipmap.ic_flag_french, R.string.settings_language_fr)
                .sheet(6, R.mipmap.ic_flag_indonesian, R.string.settings_language_in)
                .sheet(7, R.mipmap.ic_flag_italian, R.string.settings_language_it)
                .sheet(8, R.mipmap.ic_flag_malay, R.string.settings_language_ms)
                .sheet(9, R.mipmap.ic_flag_dutch, R.string.settings_language_nl)
                .sheet(10, R.mipmap.ic_flag_russian, R.string.settings_language_ru)
                .sheet(11, R.mipmap.ic_flag_turkish, R.string.settings_language_tr)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Preference(getApplicationContext()).setAppLanguage(which);
                        adapterSettings.notifyDataSetChanged();
                        finish();
                        startActivity(new Intent(getApplicationContext(), ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("settings", true));
                    }
                });
        builder.show();
    }

    /**
     * Stores a daylight-saving setting from a menu: 0 for automatic, 1 or -1 for the add and
     * subtract items. The rows are then refreshed and ServiceAthan is started with command update
     * so it recomputes. A menu id outside the switch leaves the stored value as it was but still
     * refreshes and restarts the service.
     */
    private void daylightSavingTime() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.settings_prayer_daylight_saving_time)).sheet(R.menu.settings_daylight_saving_time).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preference preference = new Preference(getApplicationContext());
                switch (which) {
                    case R.id.ACTION_AUTO:
                        preference.setSettingsSavingTime(0);
                        break;
                    case R.id.ACTION_ADD_HOURS:
                        preference.setSettingsSavingTime(1);
                        break;
                    case R.id.ACTION_SUB_HOURS:
                        preference.setSettingsSavingTime(-1);
                        break;
                }
                adapterSettings.notifyDataSetChanged();
                // setClass makes the intent explicit, so ServiceAthan receives it whatever the
                // action string says.
                Intent intent = new Intent("com.elvitec.athan.service");
                intent.setClass(getApplicationContext(), ServiceAthan.class);
                intent.putExtra("command", "update");
                startService(intent);
            }
        });
        builder.show();
    }

    /**
     * Stores a Hijri correction of -2, -1, 0, 1 or 2 from a grid menu through
     * setSettingsHadithCorrection and refreshes the rows; unlike the other pickers it sends no
     * update to the service.
     */
    private void hijtiCorrection() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.settings_prayer_hijri_correction)).grid().sheet(R.menu.settings_hadith_correction).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preference preference = new Preference(getApplicationContext());
                switch (which) {
                    case R.id.ACTION_SUB_2:
                        preference.setSettingsHadithCorrection(-2);
                        break;
                    case R.id.ACTION_SUB_1:
                        preference.setSettingsHadithCorrection(-1);
                        break;
                    case R.id.ACTION_0:
                        preference.setSettingsHadithCorrection(0);
                        break;
                    case R.id.ACTION_ADD_1:
                        preference.setSettingsHadithCorrection(1);
                        break;
                    case R.id.ACTION_ADD_2:
                        preference.setSettingsHadithCorrection(2);
                        break;
                }
                adapterSettings.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    /**
     * Stores the pre-notification value from a menu: 0 for none, or 5 to 30 in steps of 5. The
     * rows are refreshed and ServiceAthan is started with command update so the new value takes
     * effect.
     */
    private void preNotification() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.settings_prayer_pre_notification)).sheet(R.menu.settings_pre_notification).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preference preference = new Preference(getApplicationContext());
                switch (which) {
                    case R.id.ACTION_PRE_NONE:
                        preference.setSettingsPreNotification(0);
                        break;
                    case R.id.ACTION_PRE_5:
                        preference.setSettingsPreNotification(5);
                        break;
                    case R.id.ACTION_PRE_10:
                        preference.setSettingsPreNotification(10);
                        break;
                    case R.id.ACTION_PRE_15:
                        preference.setSettingsPreNotification(15);
                        break;
                    case R.id.ACTION_PRE_20:
                        preference.setSettingsPreNotification(20);
                        break;
                    case R.id.ACTION_PRE_25:
                        preference.setSettingsPreNotification(25);
                        break;
                    case R.id.ACTION_PRE_30:
                        preference.setSettingsPreNotification(30);
                        break;
                }
                adapterSettings.notifyDataSetChanged();
                Intent intent = new Intent("com.elvitec.athan.service");
                intent.setClass(getApplicationContext(), ServiceAthan.class);
                intent.putExtra("command", "update");
                startService(intent);
            }
        });
        builder.show();
    }

    /**
     * On Android N and later, changing the notification policy needs access; without it the method
     * only opens the access screen when turnOn, returning through SALAT_AUTO_RESULT. With access,
     * a sheet offers 1 to 20 minutes; the choice is saved and an alarm set that many minutes
     * ahead, e.g. 5 gives now + 5 * 60 * 1000 = now + 300000 ms, tagged ID_ALARM_SALAT_AUTO.
     */
    private void salatModeAutomatic(boolean turnOn) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            if (turnOn)
                startActivityForResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), SALAT_AUTO_RESULT);
        } else {
            BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.salat_mode_automatic_title)).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Preference(getApplicationContext()).setSalatAutoMin(which);
                    adapterSettings.notifyDataSetChanged();
                    // which is at most 20, so the int product is at most 1200000 and can't
                    // overflow before it is added to the long time.
                    new Utils(getApplicationContext()).setAlarm((System.currentTimeMillis()) + (which * 60 * 1000), TimeAlarm.ID_ALARM_SALAT_AUTO);
                }
            });
            // Sheet ids equal the minute values, so the listener uses which directly as the
            // minutes.
            for (int i = 1; i <= 20; i++) {
                builder.sheet(i, getString(R.string.pre_notification_X_min, String.valueOf(i)));
            }
            builder.show();
        }
    }

    /**
     * Saves a salat-mode duration of 1 to 50 from a sheet whose ids equal the values; it only
     * stores the value and refreshes the rows, setting no alarm here.
     */
    private void salatModeDuration() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getString(R.string.salat_mode_duration_title)).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Preference(getApplicationContext()).setSalatDuration(which);
                adapterSettings.notifyDataSetChanged();
            }
        });
        for (int i = 1; i <= 50; i++) {
            builder.sheet(i, getString(R.string.pre_notification_X_min, String.valueOf(i)));
        }
        builder.show();
    }

    /**
     * Starts caller-ID setup. Each listed permission not yet held is collected and requested in
     * one prompt, or permissionDone is set at once if all are held; on API 23 and up the overlay
     * settings open too when drawing over apps isn't allowed. Both requests can be pending
     * together, each answered in its own callback; setup runs directly here only when nothing had
     * to be asked for.
     */
    private void caller_id() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.WRITE_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_CALL_LOG);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        // permissionDone is reset before asking so a grant from an earlier attempt can't let the
        // overlay callback start setup before this prompt is answered.
        if (permissionsNeeded.size() != 0) {
            permissionDone = false;
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSION_CALLDORADO);
        } else {
            permissionDone = true;
        }
        // Below API 23 drawing over apps needs no runtime grant, so alertDone is set straight
        // away.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                alertDone = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERMISSION_ALERT);
            } else {
                alertDone = true;
            }
        } else {
            alertDone = true;
        }
        if (alertDone && permissionDone) {
            initializeCalldorado();
        }
    }

    /**
     * Returns early when there is no TelephonyManager or no device id. Otherwise it broadcasts the
     * init action inside this app, then one second later, if the screen is still open, saves
     * caller ID as on, broadcasts the priority action with every flag true and rebuilds the list.
     * If the activity is finishing when the delay ends, the preference is not changed.
     */
    private void initializeCalldorado() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, one of the permissions caller_id requests.
        if (tMgr == null || tMgr.getDeviceId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.calldorado.android.intent.INITSDK");
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isFinishing covers the user leaving the screen during the delay; then nothing is
                // saved or sent.
                if (!isFinishing()) {
                    new Preference(getApplicationContext()).setCallerIdToogle(true);
                    Intent intent = new Intent();
                    intent.setAction("com.calldorado.android.intent.PRIORITY");
                    intent.putExtra("wic", true);
                    intent.putExtra("wic_in_contacts", true);
                    intent.putExtra("redial", true);
                    intent.putExtra("redial_in_contacts", true);
                    intent.putExtra("missed_call", true);
                    intent.putExtra("missed_call_in_contacts", true);
                    intent.putExtra("completed_call", true);
                    intent.putExtra("completed_call_in_contacts", true);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    adapterSettings.generateList();
                }
            }
        }, 1000);
    }

    /**
     * Toggles salat mode. Like salatModeAutomatic, on N and later it first needs
     * notification-policy access and opens the access screen only when turnOn. With access, the
     * current getSalatEnable value picks the direction: on leads to
     * TimeAlarm.setSalatDisableAlarm, off to setEnableSalatAlarm; the state change is left to
     * those methods, which receive the Preference. The rows are refreshed afterwards.
     */
    private void setSalatMode(boolean turnOn) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            if (turnOn)
                startActivityForResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), SALAT_RESULT);
        } else {
            Preference preference = new Preference(getApplicationContext());
            Utils utils = new Utils(getApplicationContext());
            if (preference.getSalatEnable()) {
                TimeAlarm.setSalatDisableAlarm(getApplicationContext(), preference);
            } else {
                TimeAlarm.setEnableSalatAlarm(getApplicationContext(), preference, utils);
            }
            adapterSettings.notifyDataSetChanged();
        }
    }
}
