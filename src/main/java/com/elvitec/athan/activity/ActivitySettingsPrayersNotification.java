/*
 * Shows the per-prayer notification settings list. onCreate applies the stored locale and layout
 * direction before inflating the shared settings layout, then styles the toolbar title and pads
 * the content below the status bar. It finally gives the RecyclerView an
 * AdapterAthanNotifications, which holds all further behaviour because this activity registers no
 * callback.
 */
package com.elvitec.athan.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterAthanNotifications;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivitySettingsPrayersNotification extends AppCompatActivity{
  @Override
  protected void onCreate(Bundle savedInstanceState){
    // set locale
    Preference preference = new Preference(getApplicationContext());
    DisplayMetrics dm = getResources().getDisplayMetrics();
    Locale customLocale;
    customLocale = preference.getLocale();
    // Locale and direction go to the application resources before super.onCreate, so the views
    // inflated by setContentView pick them up.
    Locale.setDefault(customLocale);
    Configuration configuration = new Configuration();
    configuration.locale = customLocale;
    // Layout-direction methods are available only from API 17, which is why both calls are guarded
    // by a version check.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      configuration.setLayoutDirection(customLocale);
    }
    getApplicationContext().getResources().updateConfiguration(configuration, dm);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      getWindow().getDecorView().setLayoutDirection(Utils.isRtl()?View.LAYOUT_DIRECTION_RTL:View.LAYOUT_DIRECTION_LTR);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(preference.getToolbarColor());
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Utils utils = new Utils(this);
    TextView title = utils.getActionBarTitleView(toolbar);
    title.setAlpha(0.7f);
    title.setTypeface(typefaceRegular);

    utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
    int top = utils.getStatusBarHeight(getResources());

    LinearLayout layout = findViewById(R.id.SETTINGS_CONTENT);
    // The status bar height becomes the top padding, so the toolbar and the list start below the
    // status bar.
    layout.setPadding(0, top, 0, 0);

    RecyclerView recyclerView = findViewById(R.id.SETTINGS_RECYCLER);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    AdapterAthanNotifications adapter = new AdapterAthanNotifications(this, 0);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    // Home closes the screen, but super is still called and its result returned.
    switch(item.getItemId()){
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
