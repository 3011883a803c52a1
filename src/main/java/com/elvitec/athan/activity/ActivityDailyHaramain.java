/*
 * Shows the day's haramain entries for either Makkah or Madinah, with a menu to switch between the
 * two cities. onCreate applies the saved locale, builds the toolbar and list, picks the starting
 * city from the user's detected or manual city, starts getHaramain and sets up the ads.
 * getHaramain cancels any running fetch, clears the list into a loading state and, on a background
 * task, gathers Fajr, Maghrib and Isha entries for today, falling back to yesterday's where
 * today's are missing. The resulting list is then given to the adapter. currentCity is shared
 * between the menu handler and the background task, which reads it when it runs.
 */
package com.elvitec.athan.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterHaramain;
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityDailyHaramain extends AppCompatActivity {
	private List<str_haramain> list;
	private AdapterHaramain adapterHaramain;
	private MoPubInterstitial interstitial;
	/**
	 * Kept so that a new fetch, for example after a city switch, can cancel the one still running.
	 */
	private AsyncTask<Void, Void, List<str_haramain>> taskHaramain;
	/**
	 * Read by the background task at fetch time, so it must be set before getHaramain is called.
	 */
	private ApiServer.City currentCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Update locale
		/****************************************************************************************/
		Preference preference = new Preference(getApplicationContext());
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		Locale locale = preference.getLocale();
		Locale.setDefault(locale);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			configuration.setLayoutDirection(locale);
		}
		getApplicationContext().getResources()
				.updateConfiguration(configuration, displayMetrics);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(
					Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
			);
		}
		/****************************************************************************************/
		// End update locale
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haramain);
		/****************************************************************************************/
		// ACTION BAR
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(preference.getToolbarColor());
		/****************************************************************************************/
		// End Color
		setSupportActionBar(toolbar);

		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		assert toolbar != null;
		toolbar.setOverflowIcon(
				ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_grid_on_white_24dp));
		toolbar.getOverflowIcon().setAlpha(178);

		Utils utils = new Utils(this);
		TextView tv = utils.getActionBarTitleView(toolbar);
		tv.setAlpha(0.7f);
		tv.setTypeface(tf);
		/****************************************************************************************/
		// End ACTION BAR

		/****************************************************************************************/
		// AD MARGIN
		// Navigation bar margin
		int navBarHeight = utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
		LinearLayout haramain_content = (LinearLayout) findViewById(R.id.HARAMAIN_CONTENT);
		assert haramain_content != null;
		FrameLayout.LayoutParams margin = (FrameLayout.LayoutParams) haramain_content.getLayoutParams();
		margin.setMargins(0, 0, 0, navBarHeight);

		/****************************************************************************************/
		// End AD MARGIN

		/****************************************************************************************/
		// RECYCLER
		RecyclerView haramain_recycler = (RecyclerView) findViewById(R.id.HARAMAIN_RECYCLER);
		assert haramain_recycler != null;
		// LAYOUT MANAGER
		RecyclerView.LayoutManager layoutManager = new
				LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		haramain_recycler.setLayoutManager(layoutManager);
		list = new ArrayList<>();
		adapterHaramain = new AdapterHaramain(this, list, true);
		haramain_recycler.setAdapter(adapterHaramain);
		/****************************************************************************************/
		// End RECYCLER

		Preference user = new Preference(getApplicationContext());

		// The city name is compared case-insensitively with the Makkah name. Any other city, not
		// only Madinah, selects Madinah.
		if ((user.isAutoDetect() ? user.getUserCity() : user.getUserManualCity())
				.equalsIgnoreCase(getString(R.string.haramain_city_name_makkah))) {
			currentCity = ApiServer.City.Makkah;
			setTitle(getString(R.string.menu_daily_haramain) + ": " + getString(R.string.city_name_makkah));
		} else {
			currentCity = ApiServer.City.Madeenah;
			setTitle(getString(R.string.menu_daily_haramain) + ": " + getString(R.string.city_name_madeenah));
		}

		getHaramain();

		/****************************************************************************************/
		// ADS

		AdView adView = (AdView) findViewById(R.id.adView);

		if (user.getAdsRemove()) {
			adView.setVisibility(View.GONE);
			Log.i("ads", "disable");
		} else {
			Log.i("ads", "enable");
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("A0FCDF9C95C8CBB5A131AB5FB9C3A86A").build();

			adView.loadAd(adRequest);

			// The counter is read once here and written again after this branch with isAdsShow() -
			// 1. When it reads 0, the interstitial is created and loaded, and the decrement
			// follows at once. On a nonzero read, the +1 here and the -1 after the branch undo
			// each other.
			if (user.isAdsShow() == 0) {

				interstitial = new MoPubInterstitial(this, getString(R.string.ads_mopub_interstitial));

				interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
					@Override
					public void onInterstitialLoaded(MoPubInterstitial interstitial) {
						// The interstitial is only shown if the field still holds it and it is
						// ready. The counter is then set to 1 and the field cleared, so onDestroy
						// will not call destroy on the ad that was shown.
						if (ActivityDailyHaramain.this.interstitial != null &&
								ActivityDailyHaramain.this.interstitial.isReady()) {
							ActivityDailyHaramain.this.interstitial.show();

							Preference pre = new Preference(getApplicationContext());
							pre.setAdsShow(1);

							ActivityDailyHaramain.this.interstitial = null;
						}
					}

					// Failure, show, click and dismiss events change nothing, so a failed load
					// leaves the counter as it was written after the branch.
					@Override
					public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

					}

					@Override
					public void onInterstitialShown(MoPubInterstitial interstitial) {

					}

					@Override
					public void onInterstitialClicked(MoPubInterstitial interstitial) {

					}

					@Override
					public void onInterstitialDismissed(MoPubInterstitial interstitial) {

					}
				});

				interstitial.load();
			} else {
				user.setAdsShow(user.isAdsShow() + 1);
			}

			user.setAdsShow(user.isAdsShow() - 1);
		}
		// End ADS
		/****************************************************************************************/

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_haramain, menu);
		MenuItem city = menu.findItem(R.id.ACTION_CITY);
		// The same 178/255, about 70%, opacity as the overflow icon.
		city.getIcon().setAlpha(178);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			// Each city item switches currentCity, retitles the screen and refetches. The task
			// started earlier is cancelled inside getHaramain.
			case R.id.ACTION_CITY_MADEENAH:
				currentCity = ApiServer.City.Madeenah;
				setTitle(getString(R.string.menu_daily_haramain)
						+ ": " + getString(R.string.city_name_madeenah));
				getHaramain();
				break;
			case R.id.ACTION_CITY_MAKKAH:
				currentCity = ApiServer.City.Makkah;
				setTitle(getString(R.string.menu_daily_haramain)
						+ ": " + getString(R.string.city_name_makkah));
				getHaramain();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources, and the interstitial if one is still loading or was
		// never shown.
		adapterHaramain.onDestroy();
		if (interstitial != null) interstitial.destroy();
	}

	private void getHaramain() {
		if (taskHaramain != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a previous
			// city's late results never overwrite the list.
			taskHaramain.cancel(true);
		}

		taskHaramain = new AsyncTask<Void, Void, List<str_haramain>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the fetch. The list is emptied and the adapter is
				// switched into its loading state.
				list.clear();
				adapterHaramain.updateList(list);
				adapterHaramain.setLoading(true);
			}

			@Override
			protected List<str_haramain> doInBackground(Void... params) {
				try {
					// The date is the English month name, the day without padding and the
					// four-digit year, run together. ENGLISH keeps it independent of the app
					// locale.
					SimpleDateFormat formatDate = new SimpleDateFormat("MMMMdyyyy", Locale.ENGLISH);
					String currentDate = formatDate.format(Calendar.getInstance().getTime());
					List<str_haramain> list_temp = new ArrayList<>();
					ApiServer apiServer = new ApiServer(getApplicationContext());
					str_haramain TODAY_FAJR = apiServer.getHaramain(
							currentCity, ApiServer.Prayer.FAJR, currentDate);
					// Today's Fajr is fetched first. Today's Maghrib decides which branch fills
					// the rest.
					if (TODAY_FAJR != null) list_temp.add(TODAY_FAJR);
					str_haramain TODAY_MAGHRIB = apiServer.getHaramain(
							currentCity, ApiServer.Prayer.MAGHRIB, currentDate);
					// With today's Maghrib present, today's Isha is appended. If Isha is missing,
					// yesterday's Isha goes in front, giving [yesterday Isha, Fajr, Maghrib].
					if (TODAY_MAGHRIB != null) {
						list_temp.add(TODAY_MAGHRIB);
						str_haramain TODAY_ISHA = apiServer.getHaramain(
								currentCity, ApiServer.Prayer.ISHA, currentDate);
						if (TODAY_ISHA != null) list_temp.add(TODAY_ISHA);
						else {
							Calendar yesterday = Calendar.getInstance();
							yesterday.add(Calendar.DATE, -1);
							String date = formatDate.format(yesterday.getTime());
							TODAY_ISHA = apiServer.getHaramain(currentCity, ApiServer.Prayer.ISHA, date);
							if (TODAY_ISHA != null) list_temp.add(0, TODAY_ISHA);
						}
					} else {
						// Without today's Maghrib, yesterday's entries are prepended in reverse
						// order, each at index 0. The variable here temporarily holds yesterday's
						// Isha. Yesterday's Maghrib is only tried when that Isha exists. With only
						// today's Fajr found, the list becomes [yesterday Maghrib, yesterday Isha,
						// Fajr].
						Calendar yesterday = Calendar.getInstance();
						yesterday.add(Calendar.DATE, -1);
						String date = formatDate.format(yesterday.getTime());
						TODAY_MAGHRIB = apiServer.getHaramain(currentCity, ApiServer.Prayer.ISHA, date);
						if (TODAY_MAGHRIB != null) {
							list_temp.add(0, TODAY_MAGHRIB);
							TODAY_MAGHRIB = apiServer.getHaramain(currentCity, ApiServer.Prayer.MAGHRIB, date);
							if (TODAY_MAGHRIB != null) list_temp.add(0, TODAY_MAGHRIB);
						}
						// Yesterday's Fajr is only added when today's was missing. It goes in
						// front of any yesterday entries.
						if (TODAY_FAJR == null) {
							TODAY_FAJR = apiServer.getHaramain(currentCity, ApiServer.Prayer.FAJR, date);
							if (TODAY_FAJR != null) list_temp.add(0, TODAY_FAJR);
						}
					}
					return list_temp;
				} catch (Exception e) {
					// Any exception gives an empty list, so the screen leaves the loading state
					// with nothing shown instead of staying stuck.
					return new ArrayList<>();
				}
			}

			@Override
			protected void onPostExecute(final List<str_haramain> s) {
				super.onPostExecute(s);
				// The list field is cleared and refilled in place, since the adapter was built
				// with this same list object.
				if (!isFinishing()) {
					list.clear();
					list.addAll(s);
					adapterHaramain.updateList(list);
					adapterHaramain.setLoading(false);
				}
			}
		};
		// The thread-pool executor keeps this fetch from waiting behind other AsyncTasks in the
		// app.
		taskHaramain.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
