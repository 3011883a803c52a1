/*
 * Lets the user type a city name, shows de-duplicated place predictions, and saves the picked
 * place as the manual location. Each text change schedules a search one second later and replaces
 * any pending search. searchLocations fetches predictions off the main thread, and only the newest
 * request, tracked by searchSeq, updates the shared list and adapter. Tapping a prediction splits
 * it into country and city for getCoordinates, which geocodes the pair and writes the result into
 * Preference. On success it refreshes the current city, tells ServiceAthan to update, and finishes
 * with RESULT_OK.
 */
package com.elvitec.athan.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterLocationSearch;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_places;
import com.elvitec.athan.utils.ApiPlace;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySettingsSearchLocation extends AppCompatActivity {

    private AdapterLocationSearch adapterLocationSearch;
    /**
     * Rows shown by the adapter; onPostExecute replaces it with the feed's own list, so the
     * adapter is handed the list again each time.
     */
    private List<str_places.Prediction> list;
    private ProgressBar pbWait;
    /**
     * Created with the activity on the main thread, so delayed searches run on the main thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * The pending delayed search, if any; each text change removes it and posts a new one.
     */
    private Runnable searchRunable;
    /**
     * Non-null only while a coordinate lookup shows its dialog, so a second tap during the wait
     * does not open another dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Raised by one for each search. A result is applied only if its captured number still equals
     * this one: if search 1 returns after search 2 has started, 1 != 2 and its result is dropped.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved locale and layout direction are applied before super.onCreate and
        // setContentView, so the inflated views use the chosen language and direction.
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
        setContentView(R.layout.activity_search_location);
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.settings_gps_city));
        Utils utils = new Utils(this);

        // set toolbar text
        TextView title = utils.getActionBarTitleView(toolbar);
        title.setAlpha(0.7f);
        title.setTypeface(tf);

        utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int statusBarHeight = utils.getStatusBarHeight(getResources());

        LinearLayout searchC = (LinearLayout) findViewById(R.id.SEARCH_CONTENT);
        // Top padding equal to the status bar height keeps the search content below it.
        searchC.setPadding(0, statusBarHeight, 0, 0);

        pbWait = (ProgressBar)findViewById(R.id.SEARCH_WAIT);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.SEARCH_RECYCLER);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter starts with this empty list; rows appear only after a search finishes.
        list = new ArrayList<>();
        adapterLocationSearch = new AdapterLocationSearch(this, list, 0, new AdapterLocationSearch.AdapterInterface() {
            @Override
            public void onClick(str_places.Prediction prediction) {
                // The country is the last term and the city defaults to the second-to-last, unless
                // a type equals "locality", whose term at the same index is used instead. Example:
                // terms [Rabat, Rabat-Salé, Morocco] with types [locality, political, geocode]
                // give city Rabat and country Morocco. onPostExecute drops predictions with fewer
                // than two terms, so both indexes exist.
                String country = prediction.getTerms()[prediction.getTerms().length - 1].getValue();
                String city = prediction.getTerms()[prediction.getTerms().length - 2].getValue();
                for (int r = 0; r < prediction.getTypes().length; r++) {
                    if (prediction.getTypes()[r].equals("locality")) {
                        city = prediction.getTerms()[r].getValue();
                        break;
                    }
                }
                getCoordinates(country, city);
            }
        });
        recyclerView.setAdapter(adapterLocationSearch);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_search, menu);
        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ACTION_SEARCH));
        search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only logs; searches are driven by text changes alone.
                Log.i("onQueryTextSubmit", query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Cancelling the pending search means only text left unchanged for a second is
                // searched. Typing "Par" and then "Pari" within a second runs only "Pari".
                if (handler != null && searchRunable != null) {
                    handler.removeCallbacks(searchRunable);
                }
                searchRunable = new Runnable() {
                    @Override
                    public void run() {
                        // Skips the search if the user has already left the screen before the
                        // delay ran out.
                        if (!isFinishing()) {
                            searchLocations(newText);
                        }
                    }
                };
                handler.postDelayed(searchRunable, 1000);
                Log.i("onQueryTextChange", newText);
                return true;
            }
        };
        search.setQueryHint(getString(R.string.settings_gps_city));
        search.setOnQueryTextListener(queryListener);
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view leaves the screen. Returning false lets SearchView go on
                // with its default close handling.
                finish();
                return false;
            }
        });
        // Opens the search field right away so the user can type without tapping the icon.
        search.onActionViewExpanded();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void searchLocations(final String search) {
        // The number for this request, compared again in onPostExecute.
        final int seq = ++searchSeq;
        new AsyncTask<Void, Void, str_places>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Old rows are cleared and the spinner shown while the new request runs.
                list.clear();
                adapterLocationSearch.updateList(list);
                pbWait.setVisibility(View.VISIBLE);
            }

            @Override
            protected str_places doInBackground(Void... voids) {
                str_places feed = null;
                try {
                    // Any failure is only printed and yields null, which hides the spinner and
                    // leaves the list empty.
                    feed = ApiPlace.getPlacesSearch(search, getApplicationContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return feed;
            }

            @Override
            protected void onPostExecute(str_places feed) {
                super.onPostExecute(feed);
                // A superseded request changes nothing, and the spinner stays up for the newer
                // one.
                if (!isFinishing() && seq == searchSeq) {
                    pbWait.setVisibility(View.GONE);
                    if (feed != null) {
                        list = feed.getPredictions();
                        List<String> lt = new ArrayList<>();
                        // Remove double cities
                        for (int i = 0; i < list.size(); i++) {
                            // Entries with fewer than two terms cannot give a country and city, so
                            // they are removed; i-- makes up for the following items shifting
                            // down.
                            if (list.get(i).getTerms() == null || list.get(i).getTerms().length < 2) {
                                list.remove(i);
                                i--;
                            } else {
                                String country = list.get(i).getTerms()[list.get(i).getTerms().length - 1].getValue();
                                String city = list.get(i).getTerms()[list.get(i).getTerms().length - 2].getValue();
                                for (int j = 0; j < list.get(i).getTypes().length; j++) {
                                    if (list.get(i).getTypes()[j].equals("locality")) {
                                        city = list.get(i).getTerms()[j].getValue();
                                        break;
                                    }
                                }
                                // Places are de-duplicated on "city, country", keeping the first.
                                // Two predictions that both resolve to "Paris, France" leave only
                                // the first.
                                if (!lt.contains(city + ", " + country)) {
                                    lt.add(city + ", " + country);
                                } else {
                                    list.remove(i);
                                    i--;
                                }
                            }
                        }
                        adapterLocationSearch.updateList(list);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getCoordinates(final String country, final String city) {
        new AsyncTask<Void, Void, Integer>() {
            // Set by doInBackground on a successful geocode and read by onPostExecute; it stays ""
            // otherwise.
            private String countryCode = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ActivitySettingsSearchLocation.this);
                    progressDialog.setMessage(getString(R.string.dialog_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            @Override
            protected Integer doInBackground(Void... voids) {
                int r = 0;
                Preference pr = new Preference(getApplicationContext());
                try {
                    Geocoder coder = new Geocoder(getApplicationContext());
                    List<Address> addresses;
                    // Asks the platform geocoder for at most one match for "country city".
                    addresses = coder.getFromLocationName(country + " " + city, 1);
                    if (addresses.size() > 0) {
                        double lat = addresses.get(0).getLatitude();
                        double lon = addresses.get(0).getLongitude();
                        countryCode = addresses.get(0).getCountryCode();
                        pr.setUserManualCountry(country);
                        pr.setUserManualCity(city);
                        pr.setUserManualLat((float) lat);
                        pr.setUserManualLon((float) lon);
                        Log.i("lat lon", "lat = " + lat + " lon = " + lon);
                        Thread.sleep(400);
                        r = 1;
                    } else {
                        // With no match, "morocco" is still accepted with coordinates 0,0. Any
                        // other country clears the stored country and city, and r stays 0.
                        if (country.equalsIgnoreCase("morocco")) {
                            r = 1;
                            pr.setUserManualLat(0.0f);
                            pr.setUserManualLon(0.0f);
                            pr.setUserManualCountry(country);
                            pr.setUserManualCity(city);
                        } else {
                            pr.setUserManualCountry(null);
                            pr.setUserManualCity(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A geocoder exception, such as no network, accepts "morocco" as an empty
                    // result does. Any other country leaves the stored country and city as they
                    // were.
                    if (country.equalsIgnoreCase("morocco")) {
                        r = 1;
                        pr.setUserManualLat(0.0f);
                        pr.setUserManualLon(0.0f);
                        pr.setUserManualCountry(country);
                        pr.setUserManualCity(city);
                    }
                }
                return r;
            }

            @Override
            protected void onPostExecute(Integer r) {
                super.onPostExecute(r);
                if (!isFinishing()) {
                    // Nulling the dialog lets the next lookup create a new one.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // 1 means the location was stored.
                    if (r.intValue() == 1) {
                        ActivitySettingCity.setCurrentCity((AppAthan) getApplication(), countryCode);
                        // The service is named explicitly by class and sent the "update" command.
                        Intent in = new Intent("com.elvitec.athan.service");
                        in.setClass(getApplicationContext(), ServiceAthan.class);
                        in.putExtra("command", "update");
                        startService(in);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On failure the screen stays open so another prediction can be picked.
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }
}
