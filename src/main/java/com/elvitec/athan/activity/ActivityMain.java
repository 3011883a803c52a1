package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentMain;
import com.elvitec.athan.fragment.FragmentSettingsLocation;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.util.PrayerCalculator;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.utils.ImageUtils;
import com.f.IabHelper;
import com.f.IabResult;
import com.f.Inventory;
import com.f.Purchase;

import java.util.Locale;

/**
 * The main screen: a status strip, a toolbar with the material menu icon and the header icon, and
 * the container MAIN_FRAME, which shows FragmentMain. The sections of the menu are small
 * subclasses that show their own first fragment instead (see getFirstFragment).
 */
public class ActivityMain extends AppCompatActivity {

    private static final int ID_UPDATE_IMAGE = 123;
    private static final int RC_REQUEST = 10001;

    private Toolbar toolbar;
    private View status;
    private ImageView headerIcon;
    private DrawerLayout drawerLayout;
    private MaterialMenuDrawable materialMenu;
    private PrayerCalculator prayerCalculator;

    private IabHelper mHelper;
    private String coast = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set locale
        Preference preference = ((AppAthan) getApplication()).getPreference();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale customLocale = preference.getLocale();
        Locale.setDefault(customLocale);
        Configuration configuration = new Configuration();
        configuration.locale = customLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(customLocale);
        }
        getApplicationContext().getResources().updateConfiguration(configuration, dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.MAIN_DRAWER);
        status = findViewById(R.id.MAIN_STATUS);
        status.getLayoutParams().height = ((AppAthan) getApplication()).getUtils().getStatusBarHeight();
        headerIcon = (ImageView) findViewById(R.id.MAIN_HEADER_ICON);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigation();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, getFirstFragment(), getFirstTag()).commit();
        }

        // Times are worked out again at each start; the fragments hear of it through FRAGMENT_MAIN.
        getPrayerCalculator().updateTimes();

        // The settings screen restarts the app this way after a language change, to come back to
        // itself.
        if (getIntent().getBooleanExtra("settings", false)) {
            startActivityForResult(new Intent(this, ActivityMenu.class).putExtra("settings", true), ID_UPDATE_IMAGE);
        }
    }

    /**
     * The fragment shown first in MAIN_FRAME.
     */
    protected Fragment getFirstFragment() {
        return FragmentMain.newInstance();
    }

    protected String getFirstTag() {
        return "f_main";
    }

    /**
     * The burger opens the menu; the arrow goes back.
     */
    protected void onNavigation() {
        if (materialMenu.getIconState() == MaterialMenuDrawable.IconState.BURGER) {
            // A section, opened from the menu, goes back to it.
            if (getClass() != ActivityMain.class) {
                finish();
                return;
            }
            // The menu's blurred background is seeded with the wallpaper this screen shows.
            ImageUtils.getBlurredImage(this, ((AppAthan) getApplication()).getPreference().getAppWallpaper(), ImageUtils.getImageName("background"), 20, new ImageUtils.BlurEffectListener() {
                @Override
                public void onDone(Bitmap image) {
                    ActivityMenu.setBlurredImage(image);
                }
            });
            startActivityForResult(new Intent(this, ActivityMenu.class), ID_UPDATE_IMAGE);
        } else {
            // The fragments hear of the arrow (or check) as the home item first, as the toolbar
            // would tell them: the wallpaper picker keeps its choice there.
            onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
        // The menu answers RESULT_OK when the app wallpaper changed: the main fragment is built
        // again to show it.
        if (requestCode == ID_UPDATE_IMAGE && resultCode == RESULT_OK && !isFinishing()) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, getFirstFragment(), getFirstTag()).commitAllowingStateLoss();
        }
    }

    public MaterialMenuDrawable getMaterialMenu() {
        return materialMenu;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getStatus() {
        return status;
    }

    public ImageView getHeaderIcon() {
        return headerIcon;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * One calculator for the screen. Its answers go to the fragments: new times and a failed fetch
     * as FRAGMENT_MAIN commands, a stale detected location to the service, a chosen city without
     * coordinates to the city search.
     */
    public PrayerCalculator getPrayerCalculator() {
        if (prayerCalculator == null) {
            AppAthan app = (AppAthan) getApplication();
            prayerCalculator = new PrayerCalculator(app, app.getDatabasePrayersHandler(), app.getDatabaseUserHandler()) {
                @Override
                public void onTimeUpdate() {
                    sendBroadcast(new Intent(FragmentMain.ACTION).putExtra(FragmentMain.CMD, FragmentMain.CMD_PRAYER_UPD));
                }

                @Override
                public void onGetCoordinates() {
                    Intent intent = new Intent("com.elvitec.athan.service");
                    intent.setClass(getApplicationContext(), ServiceAthan.class);
                    intent.putExtra(ServiceAthan.SERVICE_COMMAND, ServiceAthan.SERVICE_COMMAND_LOCATION);
                    startService(intent);
                }

                @Override
                public void internetError() {
                    sendBroadcast(new Intent(FragmentMain.ACTION).putExtra(FragmentMain.CMD, FragmentMain.CMD_INTERNET_ERROR));
                }

                @Override
                public void onManualNoChoose() {
                    if (isFinishing() || getSupportFragmentManager().findFragmentByTag("f_settings_locations") != null) return;
                    getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentSettingsLocation.newInstance(), "f_settings_locations")
                            .addToBackStack("f_settings_locations").commitAllowingStateLoss();
                }
            };
        }
        return prayerCalculator;
    }

    public void fragmentPopBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Back from a section: to the main fragment, or out of a section's own screen.
     */
    public void fragmentPopBackStackMain() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentMain)) {
            finish();
        }
    }

    /**
     * Price of the pro version as the store gives it; empty while unknown.
     */
    public String getCoast() {
        return coast;
    }

    /**
     * Starts the purchase of the pro version (no ads).
     */
    public void buy() {
        billing(true);
    }

    /**
     * Looks up a pro purchase made before.
     */
    public void restore() {
        billing(false);
    }

    private void billing(final boolean purchase) {
        final Preference preference = ((AppAthan) getApplication()).getPreference();
        final String sku = getString(R.string.ads_sku);
        if (mHelper != null) mHelper.dispose();
        mHelper = new IabHelper(this, getString(R.string.ads_base));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (isFinishing()) return;
                if (result.isFailure()) {
                    sendBroadcast(new Intent("ads_act").putExtra("ads_cmd", "ads_url"));
                    return;
                }
                if (purchase) {
                    mHelper.launchPurchaseFlow(ActivityMain.this, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isSuccess() && info != null && info.getSku().equals(sku)) {
                                preference.setAdsRemove(true);
                            }
                            sendBroadcast(new Intent("ads_act").putExtra("ads_cmd", "ads_url"));
                        }
                    }, "");
                } else {
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess() && inventory.getPurchase(sku) != null) {
                                preference.setAdsRemove(true);
                            }
                            sendBroadcast(new Intent("ads_act").putExtra("ads_cmd", "ads_url"));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
