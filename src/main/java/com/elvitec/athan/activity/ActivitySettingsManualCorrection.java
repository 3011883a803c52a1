/*
 * Lets the user shift each prayer time by a whole number of minutes. onCreate applies the stored
 * locale before inflating the shared settings layout. It then builds an adapter whose tap callback
 * opens a bottom sheet and whose onUpdate override asks the service to recalculate. Picking an
 * offset in the sheet stores it for that prayer through Preference and starts the service with the
 * update command. It then redraws the list through the adapterSettings field.
 */
package com.elvitec.athan.activity;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.cocosw.bottomsheet.BottomSheet;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterSettingsManualCorrection;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_settings_prayer;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivitySettingsManualCorrection extends AppCompatActivity {

  /**
   * Kept as a field because the bottom sheet listener, created later in setTimeCorrection, must
   * refresh this same list after a correction is saved.
   */
  private AdapterSettingsManualCorrection adapterSettings;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // set locale
    Preference preference = new Preference(getApplicationContext());
    DisplayMetrics dm = getResources().getDisplayMetrics();
    Locale customLocale;
    customLocale = preference.getLocale();
    // Locale and direction are set before super.onCreate, so the layout inflated by setContentView
    // and its strings use the stored language.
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
    layout.setPadding(0, top, 0, 0);

    RecyclerView recyclerView = findViewById(R.id.SETTINGS_RECYCLER);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    adapterSettings = new AdapterSettingsManualCorrection(this, 0, new AdapterSettingsManualCorrection.AdapterInterface() {
      @Override
      public void onOpen(final str_settings_prayer item) {
        setTimeCorrection(item);
      }
    }) {
      @Override
      public void onUpdate() {
        updateTimes();
      }
    };
    recyclerView.setAdapter(adapterSettings);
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

  /**
   * Opens a bottom sheet titled with the prayer's name that offers offsets from -60 to 60 minutes,
   * and saves the chosen offset for that prayer.
   */
  private void setTimeCorrection(final str_settings_prayer item) {
    BottomSheet.Builder dialog = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog);
    dialog.title(item.getName());
    dialog.listener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Preference preference = new Preference(getApplicationContext());
        // Ids 0 to 5 select Fajr, Shuruk, Dhuhr, Asr, Maghrib and Isha in that order. Any other id
        // stores nothing, yet still triggers the update and the refresh below.
        switch (item.getId()) {
          case 0:
            preference.setSettingsPrayerFajr(which);
            break;
          case 1:
            preference.setSettingsPrayerShuruk(which);
            break;
          case 2:
            preference.setSettingsPrayerDhuhr(which);
            break;
          case 3:
            preference.setSettingsPrayerAsr(which);
            break;
          case 4:
            preference.setSettingsPrayerMaghrib(which);
            break;
          case 5:
            preference.setSettingsPrayerIsha(which);
            break;
        }

        // The recalculation is requested first, and then the list is redrawn so that the row shows
        // the newly stored offset.
        updateTimes();

        adapterSettings.notifyDataSetChanged();
      }
    });
    // This builds 121 entries, and each uses its own offset as the sheet item id. The BottomSheet
    // library passes that id back as which, so choosing the entry built with i = -15 stores -15
    // rather than a list position such as 45.
    for (int i = -60; i <= 60; i++)
      dialog.sheet(i, getString(R.string.pre_notification_X_min, i));
    dialog.show();
  }

  /**
   * Tells the service to recalculate the times and alarms with the stored corrections.
   */
  private void updateTimes() {
    Intent intent = new Intent("com.elvitec.athan.service");
    intent.setClass(getApplicationContext(), ServiceAthan.class);
    intent.putExtra("command", "update");
    startService(intent);
  }

}
