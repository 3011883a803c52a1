package com.elvitec.athan.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.f.IabHelper;
import com.f.IabResult;
import com.f.Inventory;
import com.f.Purchase;
import com.elvitec.athan.R;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class ActivityRemoveAds extends AppCompatActivity {

    // -------------------------------------- Inventory ----------------------------------------------------

    private boolean isSetupFinished;
    private String BASE64_PUBLIC_KEY;
    private String SKU_ADS_DISABLE;


    // -------------------------------------- Inventory ----------------------------------------------------

    private static final String TAG = "ActivityRemoveAds";
    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;
    private ProgressBar pbProgress;
    private Button btnAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Preference preference = new Preference(getApplicationContext());

        DisplayMetrics dm = getResources().getDisplayMetrics();

        Locale myLocale = preference.getLocale();
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            config.setLayoutDirection(myLocale);
        }
        getApplicationContext().getResources().updateConfiguration(config, dm);

        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils u = new Utils(this);
        TextView title = u.getActionBarTitleView(toolbar);
        title.setAlpha(0.7f);
        title.setTypeface(tf);

        u.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int hSB = u.getStatusBarHeight(getResources());

        RelativeLayout content = (RelativeLayout) findViewById(R.id.ADS_CONTENT);
        content.setPadding(0, hSB, 0, 0);

        pbProgress = (ProgressBar) findViewById(R.id.ADS_PROGRESS);
        btnAds = (Button) findViewById(R.id.ADS_REMOVE);
        btnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });

        pbProgress.setVisibility(View.VISIBLE);
        btnAds.setVisibility(View.GONE);

        billingInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isHideAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------- Inventory --------------------------------------------------------------------------

    private void billingInit() {
        isSetupFinished = false;
        BASE64_PUBLIC_KEY = getString(R.string.ads_base);
        SKU_ADS_DISABLE = getString(R.string.ads_sku);
        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!isFinishing() && result.isSuccess()) {
                    isSetupFinished = true;

                    pbProgress.setVisibility(View.GONE);
                    btnAds.setVisibility(View.VISIBLE);
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    private void buy() {

        Preference preference = new Preference(getApplicationContext());

        if (!preference.getAdsRemove()) {
            if (isSetupFinished) {
                isSetupFinished = false;
                mHelper.launchPurchaseFlow(this, SKU_ADS_DISABLE, RC_REQUEST, mPurchaseFinishedListener, "");
            }
        } else {
            isHideAd();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        final String TAG = "QueryInventoryFinished";

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Is the activity finishing? If so, quit.
            if (isFinishing()) return;

            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we own the ad removal?
            Purchase removeAds = inventory.getPurchase(SKU_ADS_DISABLE);

            Preference preference = new Preference(getApplicationContext());

            if (!preference.getAdsRemove()) {
                preference.setAdsRemove(((removeAds != null) && verifyDeveloperPayload(removeAds)));
            }

            if ((removeAds != null) && verifyDeveloperPayload(removeAds)) {
                isHideAd();
            }
        }
    };

    // Called when the purchase flow is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Is the activity finishing? If so, quit.
            if (isFinishing()) return;

            isSetupFinished = true;

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                return;
            } else if (verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Purchase successful.");

                if (purchase.getSku().equals(SKU_ADS_DISABLE)) {

                    Preference preference = new Preference(getApplicationContext());

                    if (!preference.getAdsRemove()) {
                        preference.setAdsRemove(true);
                    }

                    Log.d(TAG, "Purchase for disabling ads done. Congratulating user.");
                    isHideAd();

                    Answers.getInstance().logPurchase(new PurchaseEvent()
                            .putItemPrice(BigDecimal.valueOf(2))
                            .putCurrency(Currency.getInstance("USD"))
                            .putItemName(getString(R.string.menu_remove_ads_en))
                            .putItemType("Ads")
                            .putItemId(purchase.getSku())
                            .putSuccess(true));

                }

            }
        }
    };


    /**
     * The developer payload is not checked; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null && isSetupFinished) mHelper.dispose();
        mHelper = null;
    }

    // ---------------------------------------------- Inventory --------------------------------------------------------------------------

    private void isHideAd() {

        Preference preference = new Preference(getApplicationContext());

        if (preference.getAdsRemove()) {
            btnAds.setVisibility(View.GONE);

            Intent mediumLeft = new Intent(getApplication(), WidgetMediumLeft.class);
            mediumLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            mediumLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMediumLeft.class)));
            sendBroadcast(mediumLeft);

            Intent smallLeft = new Intent(getApplication(), WidgetSmallLeft.class);
            smallLeft.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            smallLeft.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallLeft.class)));
            sendBroadcast(smallLeft);

            Intent smallPrayers = new Intent(getApplication(), WidgetSmallPrayers.class);
            smallPrayers.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            smallPrayers.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetSmallPrayers.class)));
            sendBroadcast(smallPrayers);

            Intent medium = new Intent(getApplication(), WidgetMedium.class);
            medium.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            medium.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetMedium.class)));
            sendBroadcast(medium);

        }
    }

    // Pass on the activity result to the helper for handling
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            return;
        }

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
