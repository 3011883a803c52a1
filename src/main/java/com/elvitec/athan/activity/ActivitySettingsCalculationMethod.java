/*
 * Lets the user pick a prayer-time calculation method from the list that
 * AdapterSettingsCalculationMethod supplies. A tap stores the method's id, its parameters and six
 * per-prayer manual adjustments in Preference in one call. It then sends ServiceAthan an "update"
 * command and finishes with RESULT_OK. The screen shares its layout, locale and toolbar setup with
 * the city and country pickers but sets no title of its own.
 */
package com.elvitec.athan.activity;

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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterSettingsCalculationMethod;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_settings_calculation_method;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivitySettingsCalculationMethod extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Preference preference = new Preference(getApplicationContext());

		// start locale
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The stored locale is applied before super.onCreate and setContentView so the screen is
		// built with it.
		Locale locale = preference.getLocale();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) config.setLayoutDirection(locale);
		getApplicationContext().getResources().updateConfiguration(config, dm);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection((Utils.isRtl()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		// end locale

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// fonts
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

		// start activity
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Toolbar color comes from Preference, matching the other settings screens.
		toolbar.setBackgroundColor(preference.getToolbarColor());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utils utils = new Utils(this);

		// start set statusbar
		TextView textView = utils.getActionBarTitleView(toolbar);
		textView.setAlpha(0.7f);
		textView.setTypeface(typeface);

		utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
		// The status bar height becomes the content's top padding so items start below it.
		int statusBar = utils.getStatusBarHeight(getResources());
		((LinearLayout) findViewById(R.id.SETTINGS_CONTENT)).setPadding(0, statusBar, 0, 0);

		// start recyclerview
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.SETTINGS_RECYCLER);
		recyclerView.setLayoutManager(new LinearLayoutManager(ActivitySettingsCalculationMethod.this, LinearLayoutManager.VERTICAL, false));
		// The adapter supplies its own items, so no list is built here; only the tap callback is
		// provided.
		recyclerView.setAdapter(new AdapterSettingsCalculationMethod(this, 0, new AdapterSettingsCalculationMethod.AdapterInterface()
		{
			@Override
			public void onOpen(str_settings_calculation_method settings)
			{
				Log.i("calculation_method", "" + settings.getId());
				Preference preference = new Preference(getApplicationContext());
				// The method's parameters and the Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha
				// adjustments are saved together in one call, before the service is started.
				preference.setSettingsCalculationMethod(settings.getId(),
						settings.getFa(),
						settings.getIs_type(),
						settings.getIs(),
						settings.getManualAdjustmentFajr(),
						settings.getManualAdjustmentSunrise(),
						settings.getManualAdjustmentDhuhr(),
						settings.getManualAdjustmentAsr(),
						settings.getManualAdjustmentMaghrib(),
						settings.getManualAdjustmentIsha());

				// The intent has an action string but is also bound to ServiceAthan by class; the
				// "command" extra "update" asks the service to update.
				Intent intent = new Intent("com.elvitec.athan.service");
				intent.setClass(getApplicationContext(), ServiceAthan.class);
				intent.putExtra("command", "update");
				startService(intent);

				// RESULT_OK tells the caller a method was chosen; leaving by the up button sets no
				// result.
				setResult(AppCompatActivity.RESULT_OK);
				finish();
			}
		}));
		// end recyclerview
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
