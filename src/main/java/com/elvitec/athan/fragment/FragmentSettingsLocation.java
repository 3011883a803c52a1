/*
 * Lets the user pick a manual location by typing into a search box and choosing from suggestions.
 * Each text change is debounced by one second before searchLocation asks for matching places. The
 * matches are filtered, deduplicated and shown as rows whose positions line up with listPlaces. A
 * suggestion click parses city and country from that same list and hands them to getLocation,
 * which resolves coordinates. On success getLocation replaces the stored city, turns off
 * auto-detect, recalculates prayer times and closes the screen.
 */
package com.elvitec.athan.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterLocation;
import com.elvitec.athan.async.AsyncGetCoordinates;
import com.elvitec.athan.async.AsyncSearchLocation;
import com.elvitec.athan.struct.str_places;
import com.elvitec.athan.struct.str_usr_city;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingsLocation extends Fragment {

    /**
     * Filtered predictions from the latest accepted search; row i of the suggestion cursor
     * describes element i, so onSuggestionClick can index it directly by position.
     */
    private List<str_places.Prediction> listPlaces;

    /**
     * Runs the delayed searches on the thread that created the fragment, so results are applied on
     * that thread too.
     */
    private Handler handler = new Handler();

    /**
     * Last scheduled search; onQueryTextChange removes it before posting a new one, so only the
     * final text of a burst of typing is searched.
     */
    private Runnable searchRunnable;

    /**
     * Incremented for every search started; a result is applied only if its captured number still
     * equals this field, so a slower, older search cannot overwrite newer suggestions.
     */
    private int searchSeq;

    private EditText searchEditText;

    private AdapterLocation mAdapter;

    /**
     * Resolves coordinates for the chosen city and country while a non-cancelable progress dialog
     * blocks input.
     */
    private void getLocation(String country, String city) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.widget_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new AsyncGetCoordinates(getActivity(), country, city) {
            @Override
            public void onPostError() {

                // The callback can arrive after the user has left the screen, so nothing is
                // touched once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Clears the half-chosen text so the box does not show a place that was never
                // saved.
                searchEditText.setText("");

                Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute(String country, String city, String departament, String locality, double latitude, double longitude) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().removeAllCities();
                ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().insertCity(new str_usr_city(1, country, city, departament, locality, 1, (float) latitude, (float) longitude));
                ((AppAthan) getActivity().getApplication()).getPreference().setUserManualLocation(country, city, locality);
                ((AppAthan) getActivity().getApplication()).getPreference().setUserManualLatLng(new LatLng(latitude, longitude));
                ((AppAthan) getActivity().getApplication()).getPreference().setAutoDetect(false);

                searchEditText.setText(city + ", " + country);
                ((AppAthan) getActivity().getApplication()).getPreference().setAutoDetect(false);

                ((ActivityMain) getActivity()).getPrayerCalculator().updateTimes();
                ((ActivityMain) getActivity()).fragmentPopBackStack();
            }
        };
    }

    public static FragmentSettingsLocation newInstance() {
        Bundle args = new Bundle();
        FragmentSettingsLocation fragment = new FragmentSettingsLocation();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests place predictions for the query and loads them into the suggestions adapter if this
     * is still the newest request.
     */
    private void searchLocation(String query) {
        final int seq = ++searchSeq;

        new AsyncSearchLocation(getActivity(), query) {
            @Override
            public void onPostExecute(str_places places) {

                // For example, typing "Lon" starts search 1 and then "Lond" starts search 2. When
                // search 1 returns, searchSeq is already 2, so its result is dropped.
                if (getActivity() == null || getActivity().isFinishing() || seq != searchSeq) {
                    return;
                }

                // A null result is treated as a network failure; the existing suggestions stay as
                // they are.
                if (places == null) {
                    Toast.makeText(getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                    return;
                }

                listPlaces = places.getPredictions();

                List<String> helper = new ArrayList<>();

                // Parses each prediction from its last two terms: the country is the last term and
                // the city the one before it. If types has a "locality" entry, the term at that
                // same index becomes the city. For example, terms [A, B, C] give "B, C", or "A, C"
                // when types[0] is "locality". Predictions with fewer than two terms, or whose
                // "city, country" label was already seen, are removed. The i-- after each removal
                // keeps the index on the element that moved into place.
                for (int i = 0; i < listPlaces.size(); i++) {
                    if (listPlaces.get(i).getTerms() == null || listPlaces.get(i).getTerms().length < 2) {
                        listPlaces.remove(i);
                        i--;
                        continue;
                    }
                    String comp_country = listPlaces.get(i).getTerms()[listPlaces.get(i).getTerms().length - 1].getValue();
                    String comp_city = listPlaces.get(i).getTerms()[listPlaces.get(i).getTerms().length - 2].getValue();

                    for (int t = 0; t < listPlaces.get(i).getTypes().length; t++) {
                        if (listPlaces.get(i).getTypes()[t].equals("locality")) {
                            comp_city = listPlaces.get(i).getTerms()[t].getValue();
                            break;
                        }
                    }

                    if (!helper.contains(comp_city + ", " + comp_country)) {
                        helper.add(comp_city + ", " + comp_country);
                    } else {
                        listPlaces.remove(i);
                        i--;
                    }
                }

                // The adapter needs an "_id" column; the list index is used so a suggestion
                // position maps straight back to listPlaces.
                String[] columns = new String[] {"_id", "cityName", "countryName" };
                MatrixCursor cursor = new MatrixCursor(columns);

                // Repeats the city and country parsing from the filter loop, so the displayed
                // labels match the deduplicated ones.
                for (int i = 0; i < listPlaces.size(); i++) {
                    str_places.Prediction prediction = listPlaces.get(i);
                    String country = prediction.getTerms()[prediction.getTerms().length - 1].getValue();
                    String city = prediction.getTerms()[prediction.getTerms().length - 2].getValue();

                    for (int t = 0; t < prediction.getTypes().length; t++) {
                        if (prediction.getTypes()[t].equals("locality")) {
                            city = prediction.getTerms()[t].getValue();
                            break;
                        }
                    }

                    Object[] temp = new Object[] { Integer.valueOf(i), city, country };
                    cursor.addRow(temp);
                }

                // changeCursor swaps in the new rows and closes the previous cursor.
                mAdapter.changeCursor(cursor);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters come from the host at attach
        // time.
        View view = inflater.inflate(R.layout.fragment_settings_locations, null);

        // Restyles the shared toolbar, status bar and menu icon for this screen; the arrow icon
        // signals that back pops this fragment.
        getActivity().setTitle(R.string.settings_manual_title);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        final SearchView svManual = (SearchView) view.findViewById(R.id.SETTINGS_SEARCH);

        // Reaches the SearchView's internal text field through the support library's own view id
        // to style it and to read or preset its text.
        searchEditText = (EditText) svManual.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.parseColor("#45000000"));
        searchEditText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.roboto_regular));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        str_usr_city location = ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity();
        // Prefills the box with "city, country" only when the stored city has a non-empty country.
        if (!location.getCountry().equals("")) {
            searchEditText.setText(location.getCity() + ", " + location.getCountry());
        }

        // Starts with no cursor; searchLocation and onQueryTextChange supply cursors whose
        // cityName and countryName columns fill text1 and text2.
        mAdapter = new AdapterLocation(getActivity(),
            R.layout.tutorial_search_suggestions,
            null,
            new String[] {"cityName","countryName" },
            new int[] {android.R.id.text1, android.R.id.text2},
            2);

        svManual.setSuggestionsAdapter(mAdapter);

        svManual.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                Log.i("DEBUG", "onSuggestionSelect: " + position);
                // Returning false leaves highlight handling to the SearchView.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Log.i("DEBUG", "onSuggestionClick: " + position);

                // Depends on listPlaces still matching the cursor currently shown, which holds
                // because both are replaced together in searchLocation.
                str_places.Prediction prediction = listPlaces.get(position);
                String country = prediction.getTerms()[prediction.getTerms().length - 1].getValue();
                String city = prediction.getTerms()[prediction.getTerms().length - 2].getValue();

                for (int t = 0; t < prediction.getTypes().length; t++) {
                    if (prediction.getTypes()[t].equals("locality")) {
                        city = prediction.getTerms()[t].getValue();
                        break;
                    }
                }

                // Drops focus and hides the keyboard before the blocking progress dialog appears.
                svManual.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                getLocation(country, city);

                // Returning true marks the click as handled, so the SearchView does not apply its
                // own default handling to the clicked suggestion.
                return true;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, a box that already holds at least 3 characters, such as the prefilled
                // "city, country", is searched again after the same 1000 ms delay.
                if (hasFocus) {
                    final String city = searchEditText.getText().toString();
                    if (city.length() < 3) {
                        return;
                    }

                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            searchLocation(city);
                        }
                    };

                    handler.postDelayed(searchRunnable, 1000);
                }
            }
        });

        svManual.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; picking a location
                // only happens through a suggestion click.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // Cancels any search still waiting, so only text left unchanged for one second is
                // sent.
                if (handler != null && searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }

                // Below 3 characters no search is made, and an empty cursor clears the old
                // suggestions.
                if (newText.length() < 3) {

                    String[] columns = new String[] {"_id", "cityName", "countryName" };
                    MatrixCursor cursor = new MatrixCursor(columns);
                    mAdapter.changeCursor(cursor);

                    return true;
                }

                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // newText is the final parameter captured for this keystroke, so the
                        // search uses the text as it was when scheduled.
                        searchLocation(newText);
                    }
                };

                handler.postDelayed(searchRunnable, 1000);

                return true;
            }
        });

        return view;
    }
}
