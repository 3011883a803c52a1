/*
 * Shows a list for choosing the Asr juristic method and applies the choice. onCreate first forces
 * the stored locale and layout direction. It then inflates the shared settings layout, styles the
 * toolbar and pads the content below the status bar. When the adapter reports a tapped item, the
 * item's id is saved through Preference and also stored as an AthanTimeCalculator constant under
 * ASRJURISTIC. The service is then started with the update command, and the screen closes with
 * RESULT_OK.
 */
package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.elvitec.athan.adapter.AdapterSettingsJuristicMethod;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_settings_calculation_method;
import com.elvitec.athan.utils.AthanTimeCalculator;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivitySettingsJuristicMethod extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // set locale
    Preference preference = new Preference(getApplicationContext());
    DisplayMetrics dm = getResources().getDisplayMetrics();
    Locale customLocale;
    customLocale = preference.getLocale();
    // The locale is applied to the application resources before super.onCreate and setContentView,
    // so the inflated views and their strings follow the stored language rather than the device's.
    Locale.setDefault(customLocale);
    Configuration configuration = new Configuration();
    configuration.locale = customLocale;
    // Configuration and View layout-direction methods exist only from API 17, so older devices
    // keep the default direction.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLayoutDirection(customLocale);
    }
    getApplicationContext().getResources().updateConfiguration(configuration, dm);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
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
    // Top padding equal to the status bar height keeps the content from sitting underneath it.
    layout.setPadding(0, top, 0, 0);

    RecyclerView recyclerView = findViewById(R.id.SETTINGS_RECYCLER);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    AdapterSettingsJuristicMethod adapter = new AdapterSettingsJuristicMethod(this, 0, new AdapterSettingsJuristicMethod.AdapterInterface() {
      @Override
      public void onOpen(str_settings_calculation_method item) {
        new Preference(getApplicationContext()).setSettingsJuristicMethod(item.getId());
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Id 0 maps to Shafii and id 1 to Hanafi. Any other id is still saved through Preference
        // above but leaves ASRJURISTIC unchanged.
        switch (item.getId()) {
          case 0:
            // commit writes synchronously, so the value is already stored when the service below
            // is started.
            sharedPreferences.edit().putInt("ASRJURISTIC", AthanTimeCalculator.Shafii).commit();
            break;
          case 1:
            sharedPreferences.edit().putInt("ASRJURISTIC", AthanTimeCalculator.Hanafi).commit();
            break;
        }

        Intent intent = new Intent("com.elvitec.athan.service");
        intent.setClass(getApplicationContext(), ServiceAthan.class);
        intent.putExtra("command", "update");
        startService(intent);

        // RESULT_OK tells the caller that a method was chosen. Leaving through the home button
        // finishes without setting a result, so the caller sees RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
      }
    });
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    // The home case still falls through to super, and super's return value is passed back.
    return super.onOptionsItemSelected(item);
  }
}
