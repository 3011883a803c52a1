/*
 * Shows a fixed list of adhan and alert sounds for one prayer so the user can choose one. The
 * caller passes the prayer name, used as the toolbar title, and a prayer type through PARAM_PRAYER
 * and PARAM_PRAYER_TYPE. If either is missing, the activity closes before building any views. The
 * list and the prayer type go to AdapterSoundChoose, which is told when the activity is destroyed.
 * Leaving by back or by the home arrow sets RESULT_OK.
 */
package com.elvitec.athan.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterSoundChoose;
import com.elvitec.athan.struct.str_sound;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySoundsChoose extends AppCompatActivity {

    private AdapterSoundChoose adapterSoundChoose;
    /**
     * Intent extra key for the prayer name string, shown as the toolbar title.
     */
    public static final String PARAM_PRAYER = "p_prayer";
    /**
     * Intent extra key for the int prayer type; -1 stands for a missing value.
     */
    public static final String PARAM_PRAYER_TYPE = "p_prayer_type";
    private String prayerName;
    /**
     * Passed to the adapter so the list acts for this prayer.
     */
    private int prayerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved locale and layout direction are applied before super.onCreate, so the layout
        // inflates in the chosen language and direction.
        Preference preference = new Preference(getApplicationContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale locale = preference.getLocale();
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(locale);
        }
        getApplicationContext().getResources().updateConfiguration(conf, dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection((Utils.isRtl()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds_choose);
        prayerName = getIntent().getStringExtra(PARAM_PRAYER);
        prayerType = getIntent().getIntExtra(PARAM_PRAYER_TYPE, -1);
        // Finishing and returning here leaves adapterSoundChoose null, which onDestroy checks for.
        if (prayerName == null || prayerType == -1) {
            finish();
            return;
        }
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(prayerName);
        // set overflow icon
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_grid_on_white_24dp);
        toolbar.setOverflowIcon(drawable);
        // An alpha of 178 out of 255 is about 0.70, the same as the title's alpha set below.
        toolbar.getOverflowIcon().setAlpha(178);
        Utils utils = new Utils(this);
        utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int statusBarHeight = utils.getStatusBarHeight(getResources());
        // set toolbar text
        TextView title = utils.getActionBarTitleView(toolbar);
        title.setAlpha(0.7F);
        title.setTypeface(tf);

        LinearLayout scroll = (LinearLayout)findViewById(R.id.SOUND_CONTENT);
        // The cast requires SOUND_CONTENT's parent to be a FrameLayout. The margin changes these
        // existing params in place.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scroll.getLayoutParams();
        lp.setMargins(0, statusBarHeight, 0, 0); // offset content by the status bar height

        // Popola la lista
        List<str_sound> list = new ArrayList<>();
        // Rows appear in this order. Each passes 0, the same localized label twice and a key
        // string, taken as written.
        list.add(new str_sound(0, getString(R.string.sound_adhan_bilal), getString(R.string.sound_adhan_bilal), "adhan_bibal"));
        list.add(new str_sound(0, getString(R.string.sound_marhoum_ahmed_abdulrahim_al_janahi), getString(R.string.sound_marhoum_ahmed_abdulrahim_al_janahi), "marhoum_ahmed"));
        list.add(new str_sound(0, getString(R.string.sound_fatih_seferagic), getString(R.string.sound_fatih_seferagic), "fatih_seferagic"));
        list.add(new str_sound(0, getString(R.string.sound_Mansour_Az_Zahrani_Fajr_Intro), getString(R.string.sound_Mansour_Az_Zahrani_Fajr_Intro), "mansour_az_zahrani_fajr_intro_full"));
        list.add(new str_sound(0, getString(R.string.sound_al_affassi), getString(R.string.sound_al_affassi), "al_affassi_full"));
        list.add(new str_sound(0, getString(R.string.sound_mecque), getString(R.string.sound_mecque), "mecque_full"));
        list.add(new str_sound(0, getString(R.string.sound_madina), getString(R.string.sound_madina), "madina_full"));
        list.add(new str_sound(0, getString(R.string.sound_al_aqsa), getString(R.string.sound_al_aqsa), "alaqsa_full"));
        list.add(new str_sound(0, getString(R.string.sound_egypt), getString(R.string.sound_egypt), "egypt_full"));
        list.add(new str_sound(0, getString(R.string.sound_halab), getString(R.string.sound_halab), "halab_full"));
        list.add(new str_sound(0, getString(R.string.sound_bosnie), getString(R.string.sound_bosnie), "bosnie_full"));
        list.add(new str_sound(0, getString(R.string.sound_nasser_al_qatami), getString(R.string.sound_nasser_al_qatami), "nasser_al_qatami_full"));
        list.add(new str_sound(0, getString(R.string.sound_abdul_baset), getString(R.string.sound_abdul_baset), "abdul_baset_full"));
        list.add(new str_sound(0, getString(R.string.sound_yusuf_islam), getString(R.string.sound_yusuf_islam), "yusuf_islam_full"));
        list.add(new str_sound(0, getString(R.string.sound_hamad_degheri), getString(R.string.sound_hamad_degheri), "hamad_degheri"));
        list.add(new str_sound(0, getString(R.string.sound_fajr_malek_chebae), getString(R.string.sound_fajr_malek_chebae), "fajr_malek_chebae_full"));
        list.add(new str_sound(0, getString(R.string.sound_beep), getString(R.string.sound_beep), "beep"));
        list.add(new str_sound(0, getString(R.string.sound_android), getString(R.string.sound_android), "android"));
        list.add(new str_sound(0, getString(R.string.sound_nokia), getString(R.string.sound_nokia), "nokia"));
        list.add(new str_sound(0, getString(R.string.sound_silence), getString(R.string.sound_silence), "silence"));
        // Create recycler view with list
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.SOUND_RECYCLER);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // Receives the full list and the prayer type read from the intent.
        adapterSoundChoose = new AdapterSoundChoose(this, list, 0, prayerType);
        recyclerView.setAdapter(adapterSoundChoose);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity finished early for missing extras.
        if (adapterSoundChoose != null) {
            adapterSoundChoose.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow ends the screen with the same result as the back button.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
