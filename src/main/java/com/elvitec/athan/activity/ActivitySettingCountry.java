/*
 * Lets the user pick a country from a searchable list of English country names built from the
 * locales installed on the device. The chosen name is stored in Preference, and the screen
 * finishes with RESULT_OK. ActivitySettingCity opens this screen with its request code and reads
 * the country back from Preference. Leaving by the up button sets no result.
 */
package com.elvitec.athan.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterCountries;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ActivitySettingCountry extends AppCompatActivity
{
	/**
	 * Shared between the list and the search view listener, which filters it.
	 */
	private AdapterCountries adapterCountries;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Preference preference = new Preference(getApplicationContext());

		// start locale
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The stored locale is applied before super.onCreate and setContentView, as in the other
		// settings screens.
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
		toolbar.setBackgroundColor(preference.getToolbarColor());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.settings_gps_country));

		Utils utils = new Utils(this);

		// start set statusbar
		TextView textView = utils.getActionBarTitleView(toolbar);
		textView.setAlpha(0.7f);
		textView.setTypeface(typeface);

		// Only the status bar height is used, as top padding for the content.
		utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
		int statusBar = utils.getStatusBarHeight(getResources());
		((LinearLayout) findViewById(R.id.SETTINGS_CONTENT)).setPadding(0, statusBar, 0, 0);
		// end set statusbar

		// start recyclerview
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.SETTINGS_RECYCLER);
		recyclerView.setLayoutManager(new LinearLayoutManager(ActivitySettingCountry.this, LinearLayoutManager.VERTICAL, false));
		Locale[] locales = Locale.getAvailableLocales();

		ArrayList<String> countriesList = new ArrayList<>();
		for (Locale l : locales)
		{
			// Names use Locale.US, so they are English whatever the app locale; this is the form
			// ActivitySettingCity lowercases and compares with "morocco".
			String countryName = l.getDisplayCountry(Locale.US);
			// Locales without a country give an empty name, and many locales share one country
			// (en_US and es_US both give "United States"), so blanks and repeats are skipped.
			if (countryName.trim().length() > 0 && !countriesList.contains(countryName))
			{
				countriesList.add(countryName);
			}
		}

		// Sorting happens before the adapter receives the list, so the list is in alphabetical
		// order before any search filtering.
		Collections.sort(countriesList);

		adapterCountries = new AdapterCountries(this, countriesList, 0, new AdapterCountries.AdapterInterface()
		{
			@Override
			public void onClick(String country)
			{
				// Stored before finishing because the caller reads the country from Preference,
				// not from a result intent.
				new Preference(getApplicationContext()).setUserManualCountry(country);
				setResult(AppCompatActivity.RESULT_OK);
				finish();
			}
		});
		recyclerView.setAdapter(adapterCountries);
		// end recyclerview
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.settings_search, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ACTION_SEARCH));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				Log.i("onQueryTextSubmit", query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Each keystroke filters the adapter; submitting only logs the query.
				adapterCountries.search(newText);
				Log.i("onQueryTextChange", newText);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Closing here sets no result, so ActivitySettingCity sees a non-OK result and
				// finishes as well.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
