/*
 * Applies the saved locale and direction, colours the toolbar from the preferences and sets the
 * title's font, then ties a tab strip to a pager fed by AdapterPagerWallpapers. The only state
 * this activity keeps is the result it will return. onActivityResult turns an OK answer to its
 * request code into this activity's own RESULT_OK. The Up arrow only finishes, so the caller
 * receives whatever result was set before.
 */
package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterPagerWallpapers;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

/**
 * The wallpapers of the server and the saved ones, on two pages. A tap opens the wallpaper in
 * ActivityBackgroundPreview (request 123); when that screen changed the app wallpaper, this one
 * answers RESULT_OK to its own caller.
 */
public class ActivityWallpapers extends AppCompatActivity {

    /**
     * Must match the request code used when the preview screen is started, or its OK answers are
     * ignored.
     */
    private static final int ID_UPDATE_IMAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set locale
        Preference preference = new Preference(getApplicationContext());
        // Done before super.onCreate and setContentView, so the layout inflated below already uses
        // the saved language.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Locale locale = preference.getLocale();
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // setLayoutDirection needs API 17, so older devices only get the locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getApplicationContext().getResources().updateConfiguration(configuration, displayMetrics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The colour is read from the preferences each time the screen is created.
        toolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title view is looked up through Utils so that the alpha and the typeface can be
        // applied to it directly.
        TextView title = new Utils(this).getActionBarTitleView(toolbar);
        title.setAlpha(0.7f);
        // createFromAsset throws if the font file is missing from the assets.
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf"));

        ViewPager pager = (ViewPager) findViewById(R.id.WALLPAPERS_PAGER);
        // setupWithViewPager takes the tab titles from the adapter's page titles.
        pager.setAdapter(new AdapterPagerWallpapers(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.WALLPAPERS_TABS)).setupWithViewPager(pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled answers leave the result untouched. Once RESULT_OK is
        // set, it stays for the rest of the activity's life, even if a later preview is cancelled.
        if (requestCode == ID_UPDATE_IMAGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a parent activity. super still runs,
        // and its return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
