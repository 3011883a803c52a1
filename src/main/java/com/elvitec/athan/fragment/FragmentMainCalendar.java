/*
 * Shows one month of prayer times for the user's location in a list, and can share that month as a
 * PNG image. onCreateView resolves the location, builds the list adapter and starts getPrays on a
 * new thread. getPrays picks a source for the month: the prayers database, a per-month cache
 * filled by the country-specific async tasks for a nearby known city, or a local
 * AthanTimeCalculator run. Each path stores its result in the shared dateList field and pushes it
 * to the adapter on the UI thread through updateAdapter. The share menu item needs ads removed and
 * the external storage permission, then draws the header and every row into one bitmap and sends
 * it through a chooser.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterMonthlySchedule;
import com.elvitec.athan.async.AsyncGetPrayersTimeIndonesia;
import com.elvitec.athan.async.AsyncGetPrayersTimeMalaysia;
import com.elvitec.athan.async.AsyncGetPrayersTimeTurkey;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.AthanTimeCalculator;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is expected to sit inside a FragmentMain, because onCreateView casts
 * getParentFragment() to that type to get the next prayer for the adapter.
 */
public class FragmentMainCalendar extends Fragment {

	private TextView tvLocation, tvMethod;
	private RecyclerView rvList;
	/**
	 * Built when the fragment object is created, so it posts to that thread's looper; the
	 * background lookups use it to set tvMethod outside the worker thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * llHeader is drawn at the top of the shared image; llHeaderShare is made visible only while
	 * that image is captured.
	 */
	private LinearLayout llHeader, llHeaderShare;
	/**
	 * Written by the worker thread in getPrays, the getOtherPrays overloads and the async
	 * callbacks, and read by updateAdapter on the UI thread; whichever source wrote it last is
	 * what the adapter shows.
	 */
	private List<str_monthly_schedule> dateList;
	/**
	 * Set in onCreateView and read later for the country name and coordinates when the month has
	 * to be computed locally.
	 */
	private str_usr_city location;
    private AdapterMonthlySchedule adapterMonthlySchedule;

    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 55;

	/**
	 * Attaches an empty arguments bundle; the fragment reads all of its state from the application
	 * object and not from arguments.
	 */
	public static FragmentMainCalendar newInstance() {
		Bundle args = new Bundle();
		FragmentMainCalendar fragment = new FragmentMainCalendar();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops any items already in the menu, so only the calendar menu's items
		// remain while this fragment supplies the menu.
		menu.clear();
		inflater.inflate(R.menu.calendar, menu);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from the XML are not applied
		// against the container.
		View v = inflater.inflate(R.layout.fragment_calendar, null);
		setHasOptionsMenu(true);
		llHeader = (LinearLayout)v.findViewById(R.id.CALENDAR_LAYOUT);
		llHeaderShare = (LinearLayout)v.findViewById(R.id.CALENDAR_SHARE_HEADER);
		rvList = (RecyclerView)v.findViewById(R.id.CALENDAR_RECYCLER);

		rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
		dateList = new ArrayList<>();

		// Without auto-detect, the location comes from the user database's current city; with it,
		// the location is built from the country, city and coordinates kept in preferences.
		if(!((AppAthan)getActivity().getApplication()).getPreference().isAutoDetect()){
			location = ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity();
		} else {
		    String country = ((AppAthan)getActivity().getApplication()).getPreference().getUserCountry();
            String country_code = ((AppAthan)getActivity().getApplication()).getPreference().getUserCountryCode();
            String city = ((AppAthan)getActivity().getApplication()).getPreference().getUserCity();
            LatLng latLng = ((AppAthan)getActivity().getApplication()).getPreference().getUserLatLng();
            location = new str_usr_city(country, city, country_code, (float)latLng.latitude, (float)latLng.longitude);
        }

		TextView tvFajr = (TextView)v.findViewById(R.id.ITEM_FAJR);
		TextView tvSunrise = (TextView)v.findViewById(R.id.ITEM_SUNRISE);
		TextView tvDhuhr = (TextView)v.findViewById(R.id.ITEM_DHUHR);
		TextView tvAsr = (TextView)v.findViewById(R.id.ITEM_ASR);
		TextView tvMaghrib = (TextView)v.findViewById(R.id.ITEM_MAGHRIB);
		TextView tvIsha = (TextView)v.findViewById(R.id.ITEM_ISHA);

		tvLocation = (TextView)v.findViewById(R.id.CALENDAR_LOCATION);
		tvMethod = (TextView)v.findViewById(R.id.CALENDAR_METHOD);

		TextView tvDate = (TextView)v.findViewById(R.id.CALENDAR_DATE);
		FrameLayout flAd = (FrameLayout)v.findViewById(R.id.CALENDAR_PRO);
		Button btnAd = (Button)v.findViewById(R.id.CALENDAR_PRO_BTN);

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, d MMMM yyyy", Locale.getDefault());

		String text1 = sdfDate.format(calendar.getTimeInMillis());

		// Only the first character is upper-cased, because some locales format the weekday in
		// lower case; a date string starting with "lun." shows as "Lun.".
		text1 = Character.toUpperCase(text1.charAt(0)) + text1.substring(1);
		tvDate.setText(text1);

		// The label uses the same two sources as the location choice above: preference values
		// under auto-detect, otherwise the database city.
		if(((AppAthan)getActivity().getApplication()).getPreference().isAutoDetect()){
			tvLocation.setText(((AppAthan)getActivity().getApplication()).getPreference().getUserCity()
					+ ", " + ((AppAthan)getActivity().getApplication()).getPreference().getUserCountry());
		} else {
			tvLocation.setText(location.getCity() + ", " + location.getCountry());
		}

		btnAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentPro.newInstance(),"f_pro").addToBackStack("f_pro").commitAllowingStateLoss();
			}
		});

		// The upgrade banner is hidden once ads have been removed, and shown otherwise.
		flAd.setVisibility(
				((AppAthan)getActivity().getApplication()).
						getPreference().getAdsRemove() ? LinearLayout.GONE : LinearLayout.VISIBLE
		);

		// The six header TextViews are passed to the adapter along with the still-empty dateList,
		// so the adapter fills the header itself once updateList delivers rows.
		adapterMonthlySchedule = new AdapterMonthlySchedule(getActivity(), dateList,
				((FragmentMain) getParentFragment()).getNextPrayer(),
				tvFajr, tvSunrise, tvDhuhr, tvAsr, tvMaghrib, tvIsha);
		rvList.setAdapter(adapterMonthlySchedule);

		// The database and distance lookups run off the UI thread; getPrays only reaches the views
		// through handler or runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPrays();
			}
		}).start();

		return v;
	}
	
	/**
	 * Runs on the worker thread. It first picks the calculation-method label, then tries sources
	 * for the month in order: the monthly table for the user's city, a known city within range
	 * (with cache or web lookup for Turkey and Malaysia), and finally local calculation. Any
	 * exception falls back to local calculation with the location's country.
	 */
	private void getPrays(){
        // The activity can be gone by the time the thread starts; every later step needs it to
        // reach the application object.
        if(getActivity() == null || getActivity().isFinishing()) return;
        try{
            str_city cur = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler()
					.getCurrentCity(
                            ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity()
                    );

            String calMethod;
            int cId;
            // The label comes from the current city's record if there is one, otherwise from its
            // country's record, otherwise from any country in the database.
            if(cur != null) {
            	calMethod = cur.getCalculation_method();
            	cId = cur.getCalculation_method_id();
                Log.i("CalculationMethod", "city_current");
			}
			else {
				str_country sCountry = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler()
						.getCurrentCountry(
								((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity()
						);
				if(sCountry != null){
					calMethod = sCountry.getCalculation_method();
					cId = sCountry.getCalculation_method_id();
                    Log.i("CalculationMethod", "country_current");
				}
				else {
					str_country sC = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler().getCountryAny();
					calMethod = sC.getCalculation_method();
					cId = sC.getCalculation_method_id();
                    Log.i("CalculationMethod", "country_any");
				}
			}

            Log.i("CalculationMethod","calMethod: " + calMethod);
            Log.i("CalculationMethod","country_any: " + cId);

            // The label is posted before the slow monthly query, so it appears even when the list
            // has to be fetched or calculated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null || getActivity().isFinishing()) return;
					tvMethod.setText(calMethod);
                }
            });

            dateList = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler()
					.getMonthlyPrayersTime(
                            ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler()
                    );

            // When the database already has the month, the label shown is the current country's
            // method, which replaces the one posted above; the city's own method is not reused
            // here.
            if(dateList.size() != 0){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null || getActivity().isFinishing()) return;
						str_country sCur = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler()
								.getCurrentCountry(
										((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity()
								);
						if(sCur != null) tvMethod.setText(sCur.getCalculation_method());
                    }
                });
                updateAdapter();
            } else {
				// Both coordinates start at zero and are then taken from preferences under
				// auto-detect or from the stored location otherwise.
				float latitude = 0.0f, longitude = 0.0f;
				if(((AppAthan)getActivity().getApplication()).getPreference().isAutoDetect()) {
					LatLng latLng = ((AppAthan)getActivity().getApplication()).getPreference().getUserLatLng();
					latitude = (float) latLng.latitude;
					longitude = (float) latLng.longitude;
				} else {
					latitude = location.getLat();
					longitude = location.getLon();
				}

                // The coordinates are compared with the preference "no position" value; if either
                // one equals it, the nearest-city search is skipped and the month is calculated
                // locally.
                if(latitude != Preference.pref_lat_lon_null && longitude != Preference.pref_lat_lon_null){
					boolean outSide = true;

					// Nearest known city within 20 km, skipping country id 36
					str_city cFound = null;
					double distance_searching = Double.MAX_VALUE;
					List<str_city> cities = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler().getCity();
					// Keeps the closest city under the 20 limit; with cities at 5 and 12 away, the
					// one at 5 wins because each later match must also beat distance_searching.
					// With no city under the limit, cFound stays null.
					for(int i = 0; i < cities.size(); i++){
						if(cities.get(i).getCountryId() != 36){
							double distance = Utils.distance(latitude, longitude, cities.get(i).getLantitude(), cities.get(i).getLongitude(), 'K');

							if(distance < 20) {
								if (distance < distance_searching) {
									distance_searching = distance;
									cFound = cities.get(i);
								}
							}
						}
					}

					if(cFound == null) {
						outSide = true;
					}
					else {
						outSide = false;
					}

					// Outside every known city's range the month is calculated for the user's own
					// coordinates under the location's country name.
					if(outSide) {
						getOtherPrays(location.getCountry());
					}
					else {
						str_country country = ((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler().getCountryByID(cFound.getCountryId());

						// For countries other than Turkey and Malaysia the month is read from the
						// prayers database by country and city name; if that is empty it is
						// calculated locally for the found city's coordinates instead of the
						// user's.
						if(!country.getName().equalsIgnoreCase("Turkey") &&
								!country.getName().equalsIgnoreCase("Malaysia")) {
							dateList = ((AppAthan)getActivity().getApplication())
									.getDatabasePrayersHandler()
									.getMonthlyPrayersTime(country.getName(), cFound.getName());

							if(dateList.size() != 0){
								final String calMethodCity = cFound.getCalculation_method();
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(getActivity() == null || getActivity().isFinishing()) return;
										tvMethod.setText(calMethodCity);
									}
								});
								updateAdapter();
							} else {
								getOtherPrays(country.getName(), cFound.getLantitude(), cFound.getLongitude());
							}
						}
						else {
							Log.i("DEBUG", "TURKEY | Malaysia | Indonesia found: " + cFound.toString());

							// The cache key is the year, a dash and a zero-padded month:
							// Calendar.MONTH index 2 becomes "03", while index 10 becomes "11"
							// with no padding.
							Calendar calendar = Calendar.getInstance();
							if(country.getName().equalsIgnoreCase("Turkey")) {
								dateList = ((AppAthan)getActivity().getApplication())
										.getDatabaseUserHandler()
										.selectPrayersTimeMonth(
												calendar.get(Calendar.YEAR) + "-" +
														(((calendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") +
														(calendar.get(Calendar.MONTH) + 1),
												cFound.getName(),
                                                "prayers_cache_turkey"
                                        );

								// An empty cache starts the Turkey web task; its callback fills
								// the cache and the list later, so dateList stays empty here and
								// the update below is skipped.
								if(dateList.size() == 0) {
									Log.i("DEBUG", "TURKEY call api");
									getPrayersTimeTurkey(cFound);
								} else {
									Log.i("DEBUG", "TURKEY from cache");
								}
							}

							if(country.getName().equalsIgnoreCase("Malaysia")) {
								dateList = ((AppAthan)getActivity().getApplication())
										.getDatabaseUserHandler()
										.selectPrayersTimeMonth(
                                                calendar.get(Calendar.YEAR) + "-" +
                                                        (((calendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") +
                                                        (calendar.get(Calendar.MONTH) + 1),
                                                cFound.getName(),
                                                "prayers_cache_malaysia"
                                        );

								// Same pattern as Turkey, using the Malaysia task and its own
								// cache table.
								if(dateList.size() == 0) {
									getPrayersTimeMalaysia(cFound);
								} else {
									Log.i("DEBUG", "Malaysia from cache");
								}
							}

                            final String calMethodCity = cFound.getCalculation_method();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
									if(getActivity() == null || getActivity().isFinishing()) return;
									tvMethod.setText(calMethodCity);
                                }
                            });

							// Cached rows hold dates as yyyy-MM-dd, so they are converted before
							// reaching the adapter; when nothing was cached the async callback
							// does the conversion instead.
							if(dateList.size() != 0){
								fixDate();
								updateAdapter();
							}
						}
					}
				} else {
					// Reached when either coordinate is the "no position" value.
					getOtherPrays(location.getCountry());
                }
			}
        } catch (Exception e){
            // Any failure above, including a null from getCountryAny or getCountryByID, lands here
            // and falls back to local calculation; if that also throws, the list stays as it was.
            e.printStackTrace();
            try {
                getOtherPrays(location.getCountry());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
	
	/**
	 * Resolves coordinates the same way getPrays does, from preferences under auto-detect or from
	 * the stored location, and calculates the month for them.
	 */
	private void getOtherPrays(final String country){
        if(getActivity() == null || getActivity().isFinishing()) return;

		float lat = 0;
        float lon = 0;

        if(((AppAthan)getActivity().getApplication()).getPreference().isAutoDetect()){
            LatLng latLng = ((AppAthan)getActivity().getApplication()).getPreference().getUserLatLng();
            lat = (float)latLng.latitude;
            lon = (float)latLng.longitude;
        }
        else {
            lat = location.getLat();
            lon = location.getLon();
        }

		getOtherPrays(country, lat, lon);
	}
	
	/**
	 * Builds a calculator from the user's high-latitude, Asr juristic and daylight-saving
	 * settings, plus the method that Utils resolves for the current city, and calculates the whole
	 * current month.
	 */
	private void getOtherPrays(String country, float lat, float lon){
        if(getActivity() == null || getActivity().isFinishing()) return;
		AthanTimeCalculator calculator = new AthanTimeCalculator();
		calculator.setAdjustHighLats(((AppAthan)getActivity().getApplication()).getPreference().getAdjustHighLats());
		calculator.setAsrJuristic(((AppAthan)getActivity().getApplication()).getPreference().getSettingsJuristicMethod());
		calculator.setSettingsSavingTime(((AppAthan)getActivity().getApplication()).getPreference().getSettingsSavingTime());
		calculator.setCalcMethod(((AppAthan)getActivity().getApplication()).getUtils().setSettingsCalculationMethodCurrent(
				((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity(),
				((AppAthan)getActivity().getApplication()).getDatabasePrayersHandler()
		));

		Calendar calendar = Calendar.getInstance();
		// The calendar is moved to day 1 so getMonthly starts at the first of the current month,
		// not at today.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		dateList = calculator.getMonthly(country, calendar, lat, lon, ((AppAthan)getActivity().getApplication()).getUtils());
		updateAdapter();
	}

	/**
	 * Posts the current dateList to the adapter on the UI thread; the field is read when the
	 * runnable runs, so a later write before then is what gets shown.
	 */
	private void updateAdapter(){
		if(getActivity() == null || getActivity().isFinishing()) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapterMonthlySchedule.updateList(dateList);
			}
		});
	}
	
	/**
	 * The Indonesia, Malaysia and Turkey methods share one shape: construct the country's async
	 * task for the city and, in onPostExecute, save each returned row to that country's cache
	 * table, read back the current month and show it.
	 */
	public void getPrayersTimeIndonesia(final str_city city){
		new AsyncGetPrayersTimeIndonesia(getActivity(), city) {
			@Override
			public void onPostExecute(final List<str_monthly_schedule> list) {
                if(getActivity() == null || getActivity().isFinishing()) return;

				// Every returned row is stored before reading back, so the read below returns only
				// rows for the current month key and this city name.
				for (int i = 0; i < list.size(); i++) {
				    ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().insertPrayer(list.get(i), city.getName(), "prayers_cache_indonesia");
				}

                Calendar calendar = Calendar.getInstance();
                dateList = ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().selectPrayersTimeMonth(
                        calendar.get(Calendar.YEAR) + "-" +
                                (((calendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") +
                                (calendar.get(Calendar.MONTH) + 1),
                        city.getName(),
                        "prayers_cache_indonesia"
                );

                // If the current month is still missing after saving, the month is calculated
                // locally for the city's coordinates under the country's name.
                if(dateList.size() != 0){
                    fixDate();
                    updateAdapter();
                }
                else {
                    getOtherPrays("Indonesia", city.getLantitude(), city.getLongitude());
                }
			}
        };
	}

    /**
     * Same flow as the Indonesia method, using the Malaysia task and the prayers_cache_malaysia
     * table.
     */
    public void getPrayersTimeMalaysia(final str_city city){
        new AsyncGetPrayersTimeMalaysia(getActivity(), city) {
            @Override
            public void onPostExecute(final List<str_monthly_schedule> list) {
                if(getActivity() == null || getActivity().isFinishing()) return;

                for (int i = 0; i < list.size(); i++) {
                    ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().insertPrayer(list.get(i), city.getName(), "prayers_cache_malaysia");
                }

                Calendar calendar = Calendar.getInstance();
                dateList = ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().selectPrayersTimeMonth(
                        calendar.get(Calendar.YEAR) + "-" +
                                (((calendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") +
                                (calendar.get(Calendar.MONTH) + 1),
                        city.getName(),
                        "prayers_cache_malaysia"
                );

                if(dateList.size() != 0){
                    fixDate();
                    updateAdapter();
                }
                else {
                    getOtherPrays("Malaysia", city.getLantitude(), city.getLongitude());
                }
            }
        };
    }

	/**
	 * Same flow as the Indonesia method, using the Turkey task and the prayers_cache_turkey table;
	 * getPrays calls it when the Turkey cache has no rows for this month.
	 */
	public void getPrayersTimeTurkey(final str_city city){
        new AsyncGetPrayersTimeTurkey(getActivity(), city) {
			@Override
			public void onPostExecute(final List<str_monthly_schedule> list) {
                if(getActivity() == null || getActivity().isFinishing()) return;

				for (int i = 0; i < list.size(); i++) {
				    ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().insertPrayer(list.get(i), city.getName(), "prayers_cache_turkey");
				}

                Calendar calendar = Calendar.getInstance();
                dateList = ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().selectPrayersTimeMonth(
                        calendar.get(Calendar.YEAR) + "-" +
                                (((calendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") +
                                (calendar.get(Calendar.MONTH) + 1),
                        city.getName(),
                        "prayers_cache_turkey"
                );

                if(dateList.size() != 0){
                    fixDate();
                    updateAdapter();
                }
                else {
                    getOtherPrays("Turkey", city.getLantitude(), city.getLongitude());
                }
			}
        };
	}

    /**
     * Converts the dates in dateList from yyyy-MM-dd
     * to the format the app uses: dd-MM-yyyy
     */
	private void fixDate(){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat sdfNeW = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // Entries are changed in place in dateList; a date that fails to parse is logged and left
        // in its old form while the loop goes on with the next one.
        for(int i = 0; i < dateList.size(); i++){
            try {
                Date date = sdf.parse(dateList.get(i).getDate());
                dateList.get(i).setDate(sdfNeW.format(date.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.action_calendar:
                // With ads removed, this item flips the adapter's isAr flag; otherwise it opens
                // the upgrade screen in the main frame and adds it to the back stack.
                if(((AppAthan)getActivity().getApplication()).getPreference().getAdsRemove()){
                    adapterMonthlySchedule.setAr(!adapterMonthlySchedule.isAr());
                }
                else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentPro.newInstance(),"f_pro").addToBackStack("f_pro").commitAllowingStateLoss();
                }

                break;
            case R.id.action_share:
                if(getActivity() == null || getActivity().isFinishing()) break;

                // Sharing also needs ads removed; otherwise the upgrade screen opens and the
                // method returns at once.
                if(!((AppAthan)getActivity().getApplication()).getPreference().getAdsRemove()){
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentPro.newInstance(),"f_pro").addToBackStack("f_pro").commitAllowingStateLoss();
                    return super.onOptionsItemSelected(item);
                }

                // Without the write permission a request is made and shareFile waits for
                // onRequestPermissionsResult; with it, the image is made right away.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                } else {
                    shareFile();
                }
                break;
        }
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE){
            // permissions and grantResults are parallel arrays, so index i of one matches index i
            // of the other; a denial does nothing and leaves no message.
            for(int i = 0; i < permissions.length; i++) {
                switch (permissions[i]){
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            shareFile();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Shows the share header first, then captures and sends the image in a handler message that
     * runs after this call returns; the header is hidden again after the try block, so it is
     * hidden whether sharing worked or failed.
     */
    private void shareFile(){
        llHeaderShare.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null || getActivity().isFinishing()) return;

                try {
                    Bitmap bitmap = getRecyclerViewScreenshot(rvList, llHeader);

                    File dir;
                    // When external storage is not mounted the image goes under the app's internal
                    // files path; otherwise under the external storage root. Both use the same
                    // folder name from resources.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        dir = new File("/data/data/" + getActivity().getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
                    }
                    else {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
                    }
                    dir.mkdirs();

                    File file = new File(dir, "share_monthly.png");

                    // Any old image is deleted so each share writes a new file with the same name.
                    if (file.exists())
                        file.delete();

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so Android ignores the quality value 80 for this
                        // format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // The bitmap is recycled once it has been written, since only the file is
                    // needed from here on.
                    bitmap.recycle();

                    String pathofBmp = file.getAbsolutePath();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");

                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared in the app manifest, or getUriForFile throws and the
                    // catch below only logs it.
                    Uri bmpUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getPackageName() + ".provider",
                            new File(pathofBmp)
                    );

                    // The grant flags let the app chosen in the chooser open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));

                    startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                llHeaderShare.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws the header layout and then every adapter row, one under another, into one bitmap. A
     * single view holder is created, measured and laid out once for row 0 and rebound for each
     * later row, so every row is drawn at row 0's height.
     */
    public Bitmap getRecyclerViewScreenshot(RecyclerView view, LinearLayout layout) {
        int childCount = view.getAdapter().getItemCount();
        int width = view.getWidth();
        int height = 0;

        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
        // Total height is the header height plus row height times row count: a 200 px header, 80
        // px rows and 30 rows give 200 + 2400 = 2600 px.
        height = layout.getMeasuredHeight() + (holder.itemView.getMeasuredHeight() * childCount);

        Bitmap bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);

        // A stored theme value of 1 fills the canvas black; any other value fills it white, so
        // empty areas match the list's background.
        if(((AppAthan) getActivity().getApplication()).getPreference().getTheme() == 1) {
            bigCanvas.drawColor(Color.BLACK);
        }
        else {
            bigCanvas.drawColor(Color.WHITE);
        }
        Paint paint = new Paint();
        int iHeight = 0;

        // Each view is drawn through its drawing cache, which is built, drawn and then destroyed,
        // so no cache is left on the view afterwards.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        bigCanvas.drawBitmap(layout.getDrawingCache(), 0f, iHeight, paint);
        layout.setDrawingCacheEnabled(false);
        layout.destroyDrawingCache();
        // iHeight holds the top of the next slice; it starts at 0 and grows by each drawn view's
        // measured height.
        iHeight += layout.getMeasuredHeight();

        holder.itemView.setDrawingCacheEnabled(true);
        holder.itemView.buildDrawingCache();
        bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
        holder.itemView.setDrawingCacheEnabled(false);
        holder.itemView.destroyDrawingCache();
        iHeight += holder.itemView.getMeasuredHeight();

        // Starts at 1 because row 0 was already drawn above; each pass rebinds the same holder to
        // row i before taking its cache.
        for(int i = 1; i < childCount; i++) {
            view.getAdapter().onBindViewHolder(holder, i);

            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
            iHeight += holder.itemView.getMeasuredHeight();
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
        }
        return bigBitmap;
    }
}
