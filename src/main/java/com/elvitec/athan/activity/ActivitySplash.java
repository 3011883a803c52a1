/*
 * Decides at start whether to show the intro pager or to pass straight on, after putting the saved
 * locale into the app's resources before the layout is built. The introduction flag, set once in
 * onCreate, also governs onNewIntent: while the intro shows, new intents are only stored, and
 * endIntroduction later acts on the latest one. Forwarding in onIntent asks the service to close a
 * notification, may wait for an interstitial, and ends in openMain, which starts the main screen
 * and finishes this one.
 */
package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterSplash;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

/**
 * Launcher. Shows the five intro pages until they have been seen once, or when opened from inside
 * the app (the settings "Introduction" row); then the tutorial on the first run, else the main
 * screen. Widgets and notifications open it too: "notification" closes the service's
 * notification, "p_ads" shows an interstitial before going on.
 */
public class ActivitySplash extends AppCompatActivity {

    private ViewPager pager;
    /**
     * Fixed in onCreate and read by onNewIntent; true means the pager is on screen and forwarding
     * waits for endIntroduction.
     */
    private boolean introduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set locale
        Preference preference = ((AppAthan) getApplication()).getPreference();
        // The locale and layout direction are applied before super.onCreate and setContentView, so
        // this order must be kept.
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
        setContentView(R.layout.activity_splash);

        // Started on top of another screen of the app, it is the introduction again.
        introduction = !preference.getViewSplash() || !isTaskRoot();

        // With no introduction the pager is never set up and stays null; the intent is forwarded
        // at once.
        if (!introduction) {
            onIntent(getIntent());
            return;
        }

        pager = (ViewPager) findViewById(R.id.SPLASH_PAGER);
        final TextView next = (TextView) findViewById(R.id.SPLASH_NEXT);
        final AdapterSplash adapter = new AdapterSplash(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page (position count - 1, so 4 of five pages) shows the start label,
                // every other page the next label.
                next.setText(position == adapter.getCount() - 1 ? R.string.splash_start : R.string.splash_next);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves one page on; a tap on the last page ends the introduction.
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    endIntroduction();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that endIntroduction, which reads getIntent(), acts on the newest widget or
        // notification extras.
        setIntent(intent);
        if (!introduction) onIntent(intent);
    }

    private void endIntroduction() {
        Preference preference = ((AppAthan) getApplication()).getPreference();
        // Read before setViewSplash(true) overwrites it; only the very first finish of the intro
        // leads to the tutorial.
        boolean firstRun = !preference.getViewSplash();
        preference.setViewSplash(true);

        // Opened over another screen, finishing returns there rather than starting the main screen
        // again.
        if (!isTaskRoot()) {
            finish();
        } else if (firstRun) {
            startActivity(new Intent(this, ActivityTutorial.class));
            finish();
        } else {
            // Intro seen before yet this is the task root, so the intent is forwarded as on a
            // normal start.
            onIntent(getIntent());
        }
    }

    /**
     * Closes the notification the service shows, then opens the main screen, after an
     * interstitial when a widget asked for one.
     */
    private void onIntent(Intent intent) {
        // -1 means the intent carries no notification id, so the service is not called.
        int notification = intent.getIntExtra("notification", -1);
        if (notification != -1) {
            Intent service = new Intent("com.elvitec.athan.service");
            service.setClass(getApplicationContext(), ServiceAthan.class);
            service.putExtra(ServiceAthan.SERVICE_COMMAND, ServiceAthan.SERVICE_COMMAND_NOTIFICATION_CLOSE);
            service.putExtra("id", notification);
            startService(service);
        }

        // The interstitial is skipped when the ad-free purchase is recorded, even if the widget
        // asked for it.
        if (intent.getBooleanExtra("p_ads", false) && !((AppAthan) getApplication()).getPreference().getAdsRemove()) {
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ads_admob_interstitial));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    // Both closing the ad and failing to load it lead on to the main screen, so
                    // the user is never left here.
                    openMain();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    openMain();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            openMain();
        }
    }

    private void openMain() {
        // Ad callbacks can come after the screen has finished; this stops a second main screen
        // from being started.
        if (isFinishing()) return;
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }
}
