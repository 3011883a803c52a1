/*
 * Finds nearby mosques or halal places around the user and shows them both as map markers and as a
 * list. After a 400 ms delay it attaches a SupportMapFragment. Once the map is ready, onMapDone
 * turns on the my-location layer and requests location updates. The first fix stores userLocation,
 * centers the camera and calls getLocations, which runs AsyncGetLocations for the current type and
 * fills listPlaces, the adapter and the markers. A toolbar picker switches between "mosque" and
 * "halal" and searches again; tapping a row or a marker's info window opens the place's URL in a
 * custom tab.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterLocations;
import com.elvitec.athan.async.AsyncGetLocations;
import com.elvitec.athan.struct.str_api_foursquare;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocation extends Fragment {

    /**
     * Null until onMapDone, and getLocations does nothing while it is null.
     */
    private GoogleMap googleMap;
    private RecyclerView rvList;
    private ProgressBar pbLocations;
    /**
     * Set in onMapDone. It stays null if that method returns before reaching it.
     */
    private LocationManager locationManager;
    private AdapterLocations adapterLocations;
    /**
     * The search center, copied from the first fix. getLocations does nothing while it is null.
     */
    private Location userLocation;
    /**
     * One list object shared with the adapter. Each search clears it and refills it in place.
     */
    private List<str_api_foursquare> listPlaces;
    /**
     * The current category, "mosque" or "halal". It is read by the menu label and by the
     * stale-result check in getLocations.
     */
    private String type = "mosque";

    /*----------------------------------------------------------------------------------------------
    ** LOCATION_LISTENER
    ** ---------------------------------------------------------------------------------------------
    **/
    private LocationListener locationListener = new LocationListener() {

        // Runs on each fix until updates are removed below.
        @Override
        public void onLocationChanged(Location location) {
            if (getActivity() == null || getActivity().isFinishing()) { return; }
            // The Location copy constructor keeps the stored fix independent of the object the
            // provider passed in.
            userLocation = new Location(location);
            // The camera target sits 0.05 degrees of latitude south of the user at zoom 10, so the
            // user's dot appears above center. Example: a user at latitude 21.42 gives a target of
            // 21.37.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude() - 0.05, location.getLongitude()), 10);
            googleMap.animateCamera(center);
            getLocations(type);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
            // After the first fix the listener is detached, so later searches start only from the
            // type picker. If neither location permission is held, the check above returns first
            // and updates stay registered.
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }

        @Override
        public void onProviderEnabled(String s) { }

        @Override
        public void onProviderDisabled(String s) { }
    };

    public static FragmentLocation newInstance() {
        Bundle args = new Bundle();
        FragmentLocation fragment = new FragmentLocation();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_locations, null);

        getActivity().setTitle(R.string.menu_locations);

        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);
        // Without this, onCreateOptionsMenu is never called and the type picker does not appear.
        this.setHasOptionsMenu(true);

        pbLocations = (ProgressBar) v.findViewById(R.id.LOCATION_PROGRESS);
        rvList = (RecyclerView) v.findViewById(R.id.LOCATION_RECYCLER);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The map fragment is created 400 ms after the view is created, from a worker thread, and
        // added on the main thread. Any exception on the worker thread, such as getActivity() being
        // null by then, is only printed, and the map then never loads.
        rvList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked before the worker thread starts. The views may still be gone by the time
                // the main-thread block runs.
                if (getActivity() == null || getActivity().isFinishing()) { return; }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SupportMapFragment mapFragment = SupportMapFragment.newInstance();

                            // The transaction and getMapAsync must run on the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the view was destroyed meanwhile, no transaction is made
                                    // and the map never loads.
                                    if (getView() == null) { return; }
                                    getChildFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.LOCATION_MAP, mapFragment)
                                            .commitAllowingStateLoss();
                                    // onMapReady is delivered on the main thread, so onMapDone can
                                    // touch views directly.
                                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            onMapDone(googleMap);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }, 400);

        // The list is created before the adapter so both hold the same object.
        listPlaces = new ArrayList<>();
        adapterLocations = new AdapterLocations(getActivity(), listPlaces) {
            @Override
            public void onOpen(str_api_foursquare p) {
                openPlace(p);
            }
        };
        rvList.setAdapter(adapterLocations);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // As in FragmentHajj, a released back key pops the main back stack through ActivityMain
        // and is consumed.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (getActivity() != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        try {
            // If onMapDone returned before setting locationManager, this call throws on null and
            // the catch absorbs it. Otherwise it stops updates when no fix arrived before the view
            // went away.
            locationManager.removeUpdates(locationListener);
        } catch (Exception ex) { }
        super.onDestroyView();
    }

    /*--------------------------------------------------------------------------------------------------
    ** INIT_MAP
    ** -------------------------------------------------------------------------------------------------
    **/
    private void onMapDone(GoogleMap googleMap) {
        // The map can arrive after the fragment has left its activity.
        if (getActivity() == null || getActivity().isFinishing() || getView() == null) { return; }

        // Without either permission the map stays plain: no my-location layer, no updates and no
        // search.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }

        this.googleMap = googleMap;
        googleMap.setMyLocationEnabled(true);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) { return; }

        // The network provider is preferred over GPS, with a minimum of 60 ms and 100 m between
        // updates. If neither provider exists, no fix arrives and no search runs.
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 100, locationListener); }
        else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60, 100, locationListener); }

        // Each marker's tag is set to its place in getLocations, so the info window opens that
        // place.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                str_api_foursquare place = (str_api_foursquare) marker.getTag();
                openPlace(place);
            }
        });
    }

    /*--------------------------------------------------------------------------------------------------
    ** CREATE_MENUS
    ** -------------------------------------------------------------------------------------------------
    **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments before inflating the menu whose
        // action view holds the type label.
        menu.clear();

        inflater.inflate(R.menu.azkar, menu);
        MenuItem azkarItem = menu.findItem(R.id.ITEM_AZKAR);
        TextView tvItem = (TextView) azkarItem.getActionView().findViewById(R.id.ITEM_ARROW);
        // The label follows the current type, so a rebuilt menu keeps the user's choice. Any value
        // other than "halal" shows the mosque label.
        tvItem.setText(getString("halal".equals(type) ? R.string.location_halal : R.string.location_mosque));
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().isFinishing()) { return; }

                ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuLight);
                PopupMenu popup = new PopupMenu(wrapper, v);
                popup.inflate(R.menu.locations_items);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice updates the label, stores the type and starts a new search,
                        // even when the same type is picked again.
                        switch (item.getItemId()) {
                            case R.id.action_mosque:
                                tvItem.setText(R.string.location_mosque);
                                type = "mosque";
                                getLocations(type);
                                break;
                            case R.id.action_halal:
                                tvItem.setText(R.string.location_halal);
                                type = "halal";
                                getLocations(type);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /*--------------------------------------------------------------------------------------------------
    ** GET_LOCATIONS
    ** -------------------------------------------------------------------------------------------------
    **/
    private void getLocations(String type) {
        // Does nothing until both the first fix and the map exist. A type chosen before then is
        // stored and used by the first fix.
        if (userLocation == null || googleMap == null) { return; }
        // The old results, adapter rows and markers are cleared and the progress bar shown before
        // the request, so stale places never show during a search.
        listPlaces.clear();
        adapterLocations.updateList(listPlaces);
        googleMap.clear();
        pbLocations.setVisibility(View.VISIBLE);
        final String requestedType = type;
        new AsyncGetLocations(getActivity(), userLocation, type) {
            @Override
            public void onPostExecute(List<str_api_foursquare> list) {
                if (getActivity() == null || getActivity().isFinishing()) { return; }
                // Drops results for a type that is no longer selected. Example: a mosque search is
                // running and the user picks halal; the mosque result arrives, "mosque" does not
                // equal "halal", so it is ignored and the progress bar stays until the halal
                // result fills the view.
                if (!requestedType.equals(FragmentLocation.this.type)) { return; }

                listPlaces.clear();
                listPlaces.addAll(list);
                adapterLocations.updateList(listPlaces);
                pbLocations.setVisibility(View.GONE);
                googleMap.clear();

                String address;
                for (int i = 0; i < list.size(); i++) {
                    address = "";
                    // Joins the address lines with a space after each. Example: ["Rue A", "Paris"]
                    // gives "Rue A Paris ". A null array leaves the snippet empty.
                    for (int l = 0; list.get(i).getLocation().getFormattedAddress() != null && l < list.get(i).getLocation().getFormattedAddress().length; l++) {
                        address = address + list.get(i).getLocation().getFormattedAddress()[l] + " ";
                    }

                    MarkerOptions marker = new MarkerOptions()
                            .title(list.get(i).getName())
                            .snippet(address)
                            .position(new LatLng(list.get(i).getLocation().getLat(), list.get(i).getLocation().getLng()));
                    // The tag links the marker to its place for the info window click listener.
                    googleMap.addMarker(marker).setTag(list.get(i));
                }

                // More than three places fixes the list at 320 dp; three or fewer wrap their
                // content. Example: 4 places gives 320 dp, 3 gives wrap.
                if (list.size() > 3) {
                    rvList.getLayoutParams().height = (int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(320);
                } else {
                    rvList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        };
    }

    /*--------------------------------------------------------------------------------------------------
    ** OPEN_PLACE
    ** -------------------------------------------------------------------------------------------------
    **/
    private void openPlace(str_api_foursquare place) {
        // With no URL, a toast and a log line replace the custom tab.
        if (place.getUrl() != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(getActivity(), Uri.parse(place.getUrl()));

        } else {
            Toast.makeText(getActivity(), R.string.location_web_empty, Toast.LENGTH_SHORT).show();
            Log.i("place", "link not found");
        }
    }
}
