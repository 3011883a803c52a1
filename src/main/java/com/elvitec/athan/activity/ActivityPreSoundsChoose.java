/*
 * Lets the user pick a notification sound for one prayer from a fixed list. The caller must pass
 * the prayer's display name and an int prayer type as extras. If either is missing, the activity
 * finishes before building any UI. The nine sounds are handed to AdapterSoundChoose together with
 * the prayer type, and the adapter is told when the activity is destroyed. Leaving by back or by
 * the home arrow reports RESULT_OK to the caller.
 */
package com.elvitec.athan.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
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

public class ActivityPreSoundsChoose extends AppCompatActivity {
    /**
     * Extra key for the prayer's name, which is also shown as the toolbar title.
     */
    public static final String PARAM_PRAYER = "p_prayer";
    /**
     * Extra key for the prayer type; it is read as an int with -1 as the default, so a value of -1
     * counts as missing.
     */
    public static final String PARAM_PRAYER_TYPE = "p_prayer_type";

    private String prayerName;
    private int prayerType;

    private AdapterSoundChoose adapterSoundChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preference preference = new Preference(getApplicationContext());
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final Locale locale = preference.getLocale();
        // Locale and resources are set before super.onCreate and setContentView so the inflated
        // layout and strings use the preferred locale.
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);

        getApplicationContext().getResources().updateConfiguration(configuration, displayMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds_choose);

        prayerName = getIntent().getStringExtra(PARAM_PRAYER);
        prayerType = getIntent().getIntExtra(PARAM_PRAYER_TYPE, -1);
        // Early exit: adapterSoundChoose stays null on this path, which is why onDestroy checks
        // it.
        if(prayerName == null || prayerType == -1) {
            finish();
        } else {
            Typeface tfThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(preference.getToolbarColor());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(prayerName);

            toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_grid_on_white_24dp));
            // 178 of 255 is about 70% opacity, matching the 0.7f title alpha.
            toolbar.getOverflowIcon().setAlpha(178);

            Utils utils = new Utils(this);
            TextView title = utils.getActionBarTitleView(toolbar);
            title.setAlpha(0.7f);
            title.setTypeface(tfThin);
            utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
            int h2 = utils.getStatusBarHeight(getResources());

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((LinearLayout) findViewById(R.id.SOUND_CONTENT)).getLayoutParams();
            // A top margin equal to the status bar height keeps the content below the status bar.
            params.setMargins(0, h2, 0, 0);
            List<str_sound> sounds = new ArrayList<>();
            // Each entry passes the same localized label for both text fields, a fixed name string
            // last, and 0 as its first argument.
            sounds.add(new str_sound(0, getString(R.string.sound_aurora), getString(R.string.sound_aurora), "notify_aurora"));
            sounds.add(new str_sound(0, getString(R.string.sound_bamboo), getString(R.string.sound_bamboo), "notify_bamboo"));
            sounds.add(new str_sound(0, getString(R.string.sound_chord), getString(R.string.sound_chord), "notify_chord"));
            sounds.add(new str_sound(0, getString(R.string.sound_circles), getString(R.string.sound_circles), "notify_circles"));
            sounds.add(new str_sound(0, getString(R.string.sound_complete), getString(R.string.sound_complete), "notify_complete"));
            sounds.add(new str_sound(0, getString(R.string.sound_hello), getString(R.string.sound_hello), "notify_hello"));
            sounds.add(new str_sound(0, getString(R.string.sound_input), getString(R.string.sound_input), "notify_input"));
            sounds.add(new str_sound(0, getString(R.string.sound_keys), getString(R.string.sound_keys), "notify_keys"));
            // The last choice in the list is silence.
            sounds.add(new str_sound(0, getString(R.string.sound_silence), getString(R.string.sound_silence), "silence"));

            RecyclerView rvList = (RecyclerView) findViewById(R.id.SOUND_RECYCLER);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvList.setLayoutManager(linearLayoutManager);
            this.adapterSoundChoose = new AdapterSoundChoose(this, sounds, 0, prayerType);
            rvList.setAdapter(adapterSoundChoose);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early because an extra was missing.
        if(adapterSoundChoose != null) {
            adapterSoundChoose.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Same result as the back button, so both ways out report RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
