/*
 * Shows nearby places of a chosen type on a map and in a list below it. When the map is ready and
 * a location permission is held, it asks the network provider for the location. The first fix
 * centres the camera, starts a search and unregisters the listener. Each search runs
 * ApiServer.getFoursquarePlaces off the main thread with the stored location and the spinner's
 * type, then replaces both the adapter's list and the map markers. Changing the spinner reruns the
 * search once a location is known. A counter throws away results from searches that a newer one
 * has replaced.
 */
package com.elvitec.athan.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterPlaces;
import com.elvitec.athan.adapter.CustomSpinnerAdapter;
import com.elvitec.athan.struct.str_api_foursquare;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityPlaces extends AppCompatActivity {

    /**
     * Set only in onMapReady; it stays null until the map fragment delivers the map.
     */
    private GoogleMap mMap;
    private LocationManager locationManager;
    /**
     * A copy of the first location fix; null until then, and getPlaces is only started once it is
     * set.
     */
    private Location userLocation;
    private List<str_api_foursquare> places;
    /**
     * Query values indexed by the spinner position, so their order must match the labels added in
     * onCreate: position 0 is "mosque", 1 is "halal".
     */
    private String[] types = { "mosque", "halal" };
    private int mPosition = 0;
    /**
     * Incremented by each getPlaces call; a finished search applies its results only if its
     * captured id still equals this value.
     */
    private int searchId = 0;

    private RecyclerView rvList;
    private AdapterPlaces adapterPlaces;
    /**
     * Item id of the toolbar action that toggles the list, matched in onOptionsItemSelected.
     */
    private final int MENU_PLACE_FULL_SCREEN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preference preference = new Preference(getApplicationContext());
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final Locale locale = preference.getLocale();
        // The preferred locale is applied to the default locale and the application resources
        // before super.onCreate and setContentView, so the layout and strings loaded below resolve
        // in that locale.
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);

        getApplicationContext().getResources().updateConfiguration(configuration, displayMetrics);

        // Layout direction comes from Utils.isRtl rather than from the configuration; both
        // direction calls need API 17 or later, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        Typeface tfThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(preference.getToolbarColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_grid_on_white_24dp));
        // 178 of 255 is about 70% opacity, matching the 0.7f alpha given to the title below.
        toolbar.getOverflowIcon().setAlpha(178);

        Utils utils = new Utils(this);
        TextView title = utils.getActionBarTitleView(toolbar);
        title.setAlpha(0.7f);
        title.setTypeface(tfThin);
        // Set spinner navigation
        ArrayList<String> placeTypes = new ArrayList<>();
        placeTypes.add(getString(R.string.place_type_mosque));
        placeTypes.add(getString(R.string.place_type_halal));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getApplicationContext(), placeTypes);
        Spinner spinnerNav = (Spinner) findViewById(R.id.spinner_nav);
        spinnerNav.setAdapter(adapter);
        spinnerNav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Before the first fix only the position is recorded; onLocationChanged later
                // starts the search with it.
                mPosition = i;
                if(userLocation != null) {
                    getPlaces();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Updates and the info-window handler are set up only when at least one location
                // permission is already granted; nothing here requests it, so without one no
                // location arrives and no search runs.
                if (ActivityCompat.checkSelfPermission(ActivityPlaces.this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(ActivityPlaces.this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);

                    // Android reads these arguments as a minimum of 60 milliseconds and 100 metres
                    // between updates; in practice the listener unregisters after the first fix.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 100, locationListener);

                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Each marker is tagged with its place in onPostExecute, so the tag
                            // gives the place whose URL to open; a place without a URL shows a
                            // toast instead.
                            str_api_foursquare place = (str_api_foursquare) marker.getTag();
                            if (place.getUrl() != null) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getUrl())));
                            } else {
                                Toast.makeText(getApplicationContext(), "Web Site Not Set", Toast.LENGTH_SHORT).show();
                                Log.i("place", "link not found");
                            }
                        }
                    });
                }
            }
        });
        utils.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int h2 = utils.getStatusBarHeight(getResources());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((LinearLayout) findViewById(R.id.PLACES_CONTENT)).getLayoutParams();
        // Gives the content a top margin equal to the status bar height so it starts below the
        // status bar.
        params.setMargins(0, h2, 0, 0);

        // places
        this.places = new ArrayList<>();
        this.rvList = (RecyclerView) findViewById(R.id.PLACES_RECYCLER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        this.adapterPlaces = new AdapterPlaces(this, places, 0, new AdapterPlaces.AdapterInterface() {
            @Override
            public void onClick(str_api_foursquare place) {
                if (place.getUrl() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getUrl())));
                } else {
                    Toast.makeText(getApplicationContext(), "Web Site Not Set", Toast.LENGTH_SHORT).show();
                    Log.i("place", "link not found");
                }
            }
        });
        rvList.setAdapter(adapterPlaces);

        Preference pre = new Preference(getApplicationContext());
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // When the ads-removed preference is set the banner is hidden and no request is made;
        // otherwise a banner request is built and loaded.
        if(pre.getAdsRemove()) {
            mAdView.setVisibility(View.GONE);
            Log.i("ads", "disable");
        } else {
            Log.i("ads", "enable");
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("A0FCDF9C95C8CBB5A131AB5FB9C3A86A").build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown in the toolbar, with the same 178 alpha as the overflow icon.
        menu.add(1, MENU_PLACE_FULL_SCREEN, 1, getString(R.string.place_full_screen)).setIcon(R.mipmap.ic_zoom_out_map_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(MENU_PLACE_FULL_SCREEN).getIcon().setAlpha(178);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case MENU_PLACE_FULL_SCREEN:
                // Toggles the list between visible and gone; the map itself is not changed.
                if(rvList.getVisibility() == View.VISIBLE) {
                    rvList.setVisibility(View.GONE);
                } else {
                    rvList.setVisibility(View.VISIBLE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The listener may already have unregistered itself after its first fix; this covers the
        // case where no fix arrived before the activity ends, and only when the map set up the
        // location manager.
        if (locationManager != null && (ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Each call starts a new task on the thread pool. Overlapping searches can finish in any
     * order, and only the results of the latest search are shown.
     */
    private void getPlaces() {
        // Example: if search 1 is still running when the spinner starts search 2, searchId becomes
        // 2, so search 1's results are dropped whenever they arrive.
        final int id = ++searchId;
        new AsyncTask<Void, Void, List<str_api_foursquare>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The list and the adapter are emptied right away, so old places disappear while
                // the new search runs.
                places.clear();
                adapterPlaces.updateList(places);
            }

            @Override
            protected List<str_api_foursquare> doInBackground(Void... voids) {
                ApiServer api = new ApiServer(getApplicationContext());
                // Reads userLocation and mPosition when the background work runs, not when
                // getPlaces was called.
                return api.getFoursquarePlaces(userLocation.getLatitude(), userLocation.getLongitude(), types[mPosition]);

            }

            @Override
            protected void onPostExecute(List<str_api_foursquare> result) {
                super.onPostExecute(result);
                // Results are skipped once the activity is finishing, and also when a newer search
                // has started.
                if(!isFinishing() && id == searchId) {
                    places = result;
                    adapterPlaces.updateList(places);

                    // All markers are removed before the new ones are added, so the map shows only
                    // the current result set.
                    mMap.clear();
                    for(int a=0; a<places.size(); a++) {

                        String formattedAddress = "";

                        // Joins the address lines with a space after each, e.g. ["1 Main St",
                        // "City"] gives "1 Main St City "; a null array leaves the snippet empty.
                        for (int i = 0; places.get(a).getLocation().getFormattedAddress() != null && i < places.get(a).getLocation().getFormattedAddress().length; i++) {
                            formattedAddress += places.get(a).getLocation().getFormattedAddress()[i] + " ";
                        }

                        MarkerOptions marker = new MarkerOptions()
                                .title(places.get(a).getName())
                                .snippet(formattedAddress)
                                .position(new LatLng(places.get(a).getLocation().getLat(), places.get(a).getLocation().getLng()));
                        // The tag links the marker back to its place for the info-window click
                        // handler.
                        mMap.addMarker(marker).setTag(places.get(a));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stores a copy of the fix for getPlaces to read on its background thread.
            userLocation = new Location(location);

            // Centres on the fix at zoom level 10.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
            mMap.animateCamera(center);

            getPlaces();
            // Only the first fix is used: after starting the search the listener unregisters, so
            // later movement does not refresh the results.
            if (ActivityCompat.checkSelfPermission(ActivityPlaces.this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(ActivityPlaces.this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
