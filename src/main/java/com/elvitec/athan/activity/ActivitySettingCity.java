/*
 * Lets the user choose a city for a manually chosen country, then geocodes it and makes it the
 * current location. onCreate applies the stored locale and builds the list. If a country is
 * stored, it loads that country's cities. Otherwise it first opens ActivitySettingCountry and
 * loads cities when that returns RESULT_OK. getCity fills the adapter from a background thread,
 * from a database for Morocco and from a JSON asset otherwise. A tap stores the city and runs
 * getCoordinates, which stores lat/lon and, on success, replaces the user-database city, asks
 * ServiceAthan to update and finishes with RESULT_OK.
 */
package com.elvitec.athan.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterCountries;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.utils.Files;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySettingCity extends AppCompatActivity
{
	/**
	 * Request code for the country picker; onActivityResult matches on it to load cities or close
	 * this screen.
	 */
	private final int ID_UPDATE = 12;
	/**
	 * Dialog used only by getCoordinates (getCity uses its own local one); reset to null after
	 * dismissal so the next geocoding run creates a new one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shared by the tap callback, the search view filter and the UI-thread updates posted by
	 * getCity.
	 */
	private AdapterCountries adapterCountries;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Preference preference = new Preference(getApplicationContext());

		// start locale
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The stored locale becomes the default and is applied to the application resources before
		// super.onCreate and setContentView inflate the screen.
		Locale locale = preference.getLocale();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) config.setLayoutDirection(locale);
		getApplicationContext().getResources().updateConfiguration(config, dm);
		// Layout direction exists only from API 17, so older devices keep the default direction.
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
		setTitle(getString(R.string.settings_gps_city));

		Utils utils = new Utils(this);

		// start set statusbar
		TextView textView = utils.getActionBarTitleView(toolbar);
		textView.setAlpha(0.7f);
		textView.setTypeface(typeface);

		utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
		// Top padding equal to the status bar height keeps the content below it.
		int statusBar = utils.getStatusBarHeight(getResources());
		((LinearLayout) findViewById(R.id.SETTINGS_CONTENT)).setPadding(0, statusBar, 0, 0);
		// end set statusbar

		// start preference
		final Preference preference1 = new Preference(getApplicationContext());
		// end preference

		// start recyclerview
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.SETTINGS_RECYCLER);
		recyclerView.setLayoutManager(new LinearLayoutManager(ActivitySettingCity.this, LinearLayoutManager.VERTICAL, false));
		// The adapter starts empty and is filled later by getCity; a tap stores the city first
		// because getCoordinates reads it back from Preference.
		adapterCountries = new AdapterCountries(this, new ArrayList<String>(), 0, new AdapterCountries.AdapterInterface()
		{
			@Override
			public void onClick(String city)
			{
				preference1.setUserManualCity(city);
				getCoordinates();
			}
		});
		recyclerView.setAdapter(adapterCountries);
		// An empty stored country means none was chosen yet, so the country screen opens first and
		// cities load in onActivityResult.
		if (preference1.getUserManualCountry().length() == 0)
		{
			startActivityForResult(new Intent(getApplicationContext(), ActivitySettingCountry.class), ID_UPDATE);
		}
		else
		{
			getCity(preference1.getUserManualCountry());
		}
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
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case ID_UPDATE:
				// Make sure the request was successful
				if (resultCode == AppCompatActivity.RESULT_OK)
				{
					// The country screen stores its choice in Preference before returning
					// RESULT_OK, so it is read back from there; any other result, such as going
					// back, closes this screen too.
					getCity(new Preference(getApplicationContext()).getUserManualCountry());
				}
				else
				{
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Shows a non-cancelable dialog and loads the cities on a new thread, then dismisses it on the
	 * UI thread; on any exception the dialog is dismissed and the list is left unchanged.
	 */
	private void getCity(final String country)
	{
		final ProgressDialog progressDialog = new ProgressDialog(ActivitySettingCity.this);
		progressDialog.setMessage(getString(R.string.dialog_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				try
				{
					// Lowercasing makes "Morocco" match; its cities come from
					// DatabasePrayersHandler, which is opened only if not already open.
					if (country.toLowerCase().equals("morocco"))
					{
						final DatabasePrayersHandler dbHandler = DatabasePrayersHandler.newInstance(getApplicationContext());
						if (!dbHandler.isOpen()) dbHandler.open();
						List<str_city> countriesDB = dbHandler.getCity(country);
						final List<String> cities = new ArrayList<>();

						for (int i = 0; i < countriesDB.size(); i++)
						{
							cities.add(countriesDB.get(i).getName());
						}

						// Sorted alphabetically; unlike the JSON path, blank or repeated names are
						// not removed here.
						Collections.sort(cities);

						// Adapter changes must run on the UI thread, so the result is posted
						// there.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (progressDialog != null && progressDialog.isShowing())
								{
									progressDialog.dismiss();
								}
								adapterCountries.updateList(cities);
							}
						});
					}
					else
					{
						String loadAssetTextAsString = (new Files()).loadAssetTextAsString(getApplicationContext(), "other/countriesToCities.json");
						JSONObject jsonObject = new JSONObject(loadAssetTextAsString);
						// getJSONArray throws when the country is not a key in the asset, which
						// reaches the catch below and leaves the list empty.
						JSONArray jsonArray = jsonObject.getJSONArray(country);
						final List<String> cities = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							String city = String.valueOf(jsonArray.get(i));
							// Skips blank and repeated names, e.g. ["Paris", "", "Paris", "Lyon"]
							// becomes [Lyon, Paris] after sorting.
							if (city.trim().length() > 0 && !cities.contains(city))
							{
								cities.add(city);
							}
						}
						Collections.sort(cities);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (progressDialog != null && progressDialog.isShowing())
								{
									progressDialog.dismiss();
								}
								adapterCountries.updateList(cities);
							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Makes the manual country, city and coordinates stored in Preference the current city, which
	 * the prayer calculator and the main screen read from the user database.
	 */
	static void setCurrentCity(AppAthan app, String countryCode)
	{
		Preference preference = app.getPreference();
		// All stored cities are removed first, so the user database ends up holding only this one,
		// with id 1 and the lat/lon that getCoordinates just stored.
		app.getDatabaseUserHandler().removeAllCities();
		app.getDatabaseUserHandler().insertCity(new str_usr_city(1, preference.getUserManualCountry(), preference.getUserManualCity(), null, countryCode, 1, preference.getUserManualLat(), preference.getUserManualLon()));
		preference.setUserManualLocation(preference.getUserManualCountry(), preference.getUserManualCity(), countryCode);
	}

	/**
	 * Geocodes the stored country and city on an AsyncTask; doInBackground returns 1 for success
	 * and 0 for failure, and onPostExecute acts on it.
	 */
	private void getCoordinates()
	{
		new AsyncTask<Void, Void, Integer>()
		{
			private String countryCode = "";

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// A dialog is created only when none exists; onPostExecute sets the field back to
				// null.
				if (progressDialog == null)
				{
					progressDialog = new ProgressDialog(ActivitySettingCity.this);
					progressDialog.setMessage(getString(R.string.dialog_wait));
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}

			@Override
			protected Integer doInBackground(Void... params)
			{
				Preference preference = new Preference(getApplicationContext());
				Integer result = 0;
				try
				{
					Geocoder coder = new Geocoder(getApplicationContext());
					// The query joins country and city with a space, e.g. "France Lyon", and asks
					// for at most one match.
					List<Address> address = coder.getFromLocationName(preference.getUserManualCountry() + " " + preference.getUserManualCity(), 1);
					if (address.size() > 0)
					{
						Address location = address.get(0);
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						// Kept in a field for onPostExecute; it stays "" when Morocco falls back
						// to 0, 0, so setCurrentCity then receives an empty code.
						countryCode = location.getCountryCode();
						// Coordinates are stored as floats, so some double precision is lost.
						preference.setUserManualLat((float) lat);
						preference.setUserManualLon((float) lng);

						Log.i("lat lon", "lat = " + lat + " lon = " + lng);
						Thread.sleep(400);

						result = 1;
					}
					else
					{
						// With no match, a country other than Morocco has its stored country and
						// city cleared and fails; Morocco is accepted at 0, 0.
						if (!preference.getUserManualCountry().equalsIgnoreCase("morocco"))
						{
							preference.setUserManualCountry(null);
							preference.setUserManualCity(null);
							result = 0;
						}
						else
						{
							preference.setUserManualLat(0);
							preference.setUserManualLon(0);
							result = 1;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// An exception, such as no network, gives "morocco" 0, 0. Anything else keeps
					// its country and city, so that a later tap can try again.
					if (preference.getUserManualCountry().equalsIgnoreCase("morocco"))
					{
						preference.setUserManualLat(0);
						preference.setUserManualLon(0);
						result = 1;
					}
					else
					{
						result = 0;
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
				// UI work is skipped once the activity is finishing.
				if (!isFinishing())
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					// On success the city becomes current, the service is told to update and the
					// caller gets RESULT_OK.
					if (result == 1)
					{
						setCurrentCity((AppAthan) getApplication(), countryCode);
						Intent intent1 = new Intent("com.elvitec.athan.service");
						intent1.setClass(getApplicationContext(), ServiceAthan.class);
						intent1.putExtra("command", "update");
						startService(intent1);
						setResult(AppCompatActivity.RESULT_OK);
						finish();
					}
					else
					{
						// On failure the screen stays open, so the user can tap another city.
						Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}
}
