/*
 * Tutorial page where the user either grants location permissions for automatic detection or
 * searches a city by name and saves it as a manual location. Text typed into the SearchView is
 * debounced through a Handler; an async place search then fills a MatrixCursor that the
 * suggestions adapter shows. listPlaces keeps the filtered predictions in cursor order, so a
 * clicked suggestion position maps back to its prediction. Choosing one resolves coordinates
 * asynchronously, replaces the stored city, turns auto-detect off and advances the tutorial.
 * Granting both location permissions instead turns auto-detect on and advances.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityTutorial;
import com.elvitec.athan.adapter.AdapterLocation;
import com.elvitec.athan.async.AsyncGetCoordinates;
import com.elvitec.athan.async.AsyncSearchLocation;
import com.elvitec.athan.struct.str_places;
import com.elvitec.athan.struct.str_usr_city;

import java.util.ArrayList;
import java.util.List;

public class FragmentTutorialPage2 extends Fragment {

	/**
	 * Created in onCreateView; searchLocation and the query listener swap cursors into it, so they
	 * rely on the view having been built first.
	 */
	private AdapterLocation mAdapter;

	private Handler handler = new Handler();
	/**
	 * Pending debounced search; each text change removes the previous one before scheduling a new
	 * one.
	 */
	private Runnable searchRunnable;
	/**
	 * Incremented for every search started; callbacks compare their captured value against it so
	 * only the newest search may update the list.
	 */
	private int searchSeq;
	/**
	 * Filtered predictions; cursor row i is built from element i, which onSuggestionClick depends
	 * on.
	 */
	private List<str_places.Prediction> listPlaces;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private final int LOCATION_PERMISSION = 1;

	/**
	 * Shows a non-cancelable progress dialog, then looks up coordinates for the chosen country and
	 * city; both callbacks dismiss the dialog.
	 */
	private void getLocation(String country, String city) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.widget_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new AsyncGetCoordinates(getActivity(), country, city) {

			@Override
			public void onPostError() {
				if (getActivity() == null || getActivity().isFinishing()) return;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPostExecute(String ciudad, String ciudadApi, String estadoNombre,
									  String paisNombre, double lat, double lng) {
				// Results are ignored once the activity is gone or finishing; otherwise all saved
				// cities are replaced by this one (id 1, coordinates narrowed to float), the
				// manual location and LatLng are stored, auto-detect is switched off and the
				// tutorial moves on.
				if (getActivity() == null || getActivity().isFinishing()) return;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().removeAllCities();
				((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().insertCity(
						new str_usr_city(1, ciudad, ciudadApi, estadoNombre, paisNombre, 1, (float) lat, (float) lng));
				((AppAthan) getActivity().getApplication()).getPreference().setUserManualLocation(ciudad, ciudadApi, paisNombre);
				((AppAthan) getActivity().getApplication()).getPreference().setUserManualLatLng(new LatLng(lat, lng));
				((AppAthan) getActivity().getApplication()).getPreference().setAutoDetect(false);
				((ActivityTutorial) getActivity()).next();
			}
		};
	}

	/**
	 * Arguments bundle is empty; the page needs no input.
	 */
	public static FragmentTutorialPage2 newInstance() {
		Bundle args = new Bundle();
		FragmentTutorialPage2 fragment = new FragmentTutorialPage2();
		fragment.setArguments(args);
		return fragment;
	}

	private void searchLocation(String name) {
		// Captured so the callback can tell whether a newer search has started since.
		final int seq = ++searchSeq;
		new AsyncSearchLocation(getActivity(), name) {
			@Override
			public void onPostExecute(str_places places) {
				// Example: typing "Par" then "Pari" starts searches 1 and 2; if response 1 arrives
				// late, seq 1 differs from searchSeq 2 and it is dropped.
				if (getActivity() == null || getActivity().isFinishing() || seq != searchSeq) return;
				// A null result is treated as a network failure: a toast appears and the current
				// suggestions stay.
				if (places == null) {
					Toast.makeText(getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
					return;
				}
				listPlaces = places.getPredictions();
				// Drop predictions with fewer than two terms and repeated "city, country" pairs
				List<String> duplicate = new ArrayList<>();
				// Example: terms [A, B, C] with "locality" at types index 0 give city A and
				// country C; without a locality type the city is B. After a removal, i-- keeps the
				// element shifted into slot i from being skipped.
				for (int i = 0; i < listPlaces.size(); i++) {
					if (listPlaces.get(i).getTerms() != null && listPlaces.get(i).getTerms().length >= 2) {
						String country = listPlaces.get(i).getTerms()[listPlaces.get(i).getTerms().length - 1].getValue();
						String city = listPlaces.get(i).getTerms()[listPlaces.get(i).getTerms().length - 2].getValue();
						// The position of "locality" in types selects the term at that same index.
						for (int j = 0; j < listPlaces.get(i).getTypes().length; j++) {
							if (listPlaces.get(i).getTypes()[j].equals("locality")) {
								city = listPlaces.get(i).getTerms()[j].getValue();
								break;
							}
						}
						if (!duplicate.contains(city + ", " + country)) {
							duplicate.add(city + ", " + country);
						} else {
							listPlaces.remove(i);
							i--;
						}
					} else {
						listPlaces.remove(i);
						i--;
					}
				}
				// "_id" is required by CursorAdapter; the other two columns match the adapter's
				// from-array.
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{
						"_id", "cityName", "countryName"});
				// Every entry left here has at least two terms, so both term lookups stay in
				// range.
				for (int i = 0; i < listPlaces.size(); i++) {
					str_places.Prediction place = listPlaces.get(i);
					String country = place.getTerms()[place.getTerms().length - 1].getValue();
					String city = place.getTerms()[place.getTerms().length - 2].getValue();
					for (int j = 0; j < place.getTypes().length; j++) {
						if (place.getTypes()[j].equals("locality")) {
							city = place.getTerms()[j].getValue();
							break;
						}
					}
					// The row id is the index into listPlaces.
					matrixCursor.addRow(new Object[]{i, city, country});
				}
				// changeCursor closes the previous cursor.
				mAdapter.changeCursor(matrixCursor);
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View vTutorial = inflater.inflate(R.layout.fragment_tutorial_page_2, null);
		AppCompatButton mAllow = (AppCompatButton) vTutorial.findViewById(R.id.TUTORIAL_ALLOW);
		SearchView mSearch = (SearchView) vTutorial.findViewById(R.id.TUTORIAL_SEARCH);
		// The SearchView's inner text field, styled directly since SearchView exposes no
		// text-style setters.
		final EditText mText = (EditText) mSearch.findViewById(R.id.search_src_text);
		mText.setTextColor(Color.BLACK);
		mText.setHintTextColor(Color.parseColor("#45000000"));
		mText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.roboto_regular));
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// Starts with no cursor; cityName and countryName fill text1 and text2 of each suggestion
		// row.
		mAdapter = new AdapterLocation(getActivity(), R.layout.tutorial_search_suggestions, null,
				new String[]{"cityName", "countryName"},
				new int[]{android.R.id.text1, android.R.id.text2},
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mSearch.setSuggestionsAdapter(mAdapter);

		mSearch.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				Log.i("DEBUG", "onSuggestionSelect: " + position);
				// Returning false keeps SearchView's default handling of selection.
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				Log.i("DEBUG", "onSuggestionClick: " + position);
				// The position indexes listPlaces directly because cursor rows were added in
				// listPlaces order.
				String country = listPlaces.get(position).getTerms()[listPlaces.get(position).getTerms().length - 1].getValue();
				String city = listPlaces.get(position).getTerms()[listPlaces.get(position).getTerms().length - 2].getValue();
				for (int j = 0; j < listPlaces.get(position).getTypes().length; j++) {
					if (listPlaces.get(position).getTypes()[j].equals("locality")) {
						city = listPlaces.get(position).getTerms()[j].getValue();
						break;
					}
				}
				// Hides the keyboard before the progress dialog appears.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
				getLocation(country, city);
				// Returning true stops SearchView from applying its own suggestion-click handling.
				return true;
			}
		});

		mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit starts no search; only debounced text changes do.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Cancels a search still waiting out its delay so only the latest text is
				// searched.
				if (handler != null && searchRunnable != null) {
					handler.removeCallbacks(searchRunnable);
				}
				// Below three characters, example "Pa", suggestions are cleared with an empty
				// cursor and no search is scheduled.
				if (newText.length() < 3) {
					MatrixCursor matrixCursor = new MatrixCursor(new String[]{
							"_id", "cityName", "countryName"});
					mAdapter.changeCursor(matrixCursor);
					return true;
				}
				// Debounce: search only after typing pauses for a second
				searchRunnable = new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) return;
						searchLocation(newText);
					}
				};
				// The search runs only if no further change arrives within 1000 ms.
				handler.postDelayed(searchRunnable, 1000);

				return true;
			}
		});

		mAllow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only permissions not yet granted are requested.
				List<String> missingPermissions = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
				// The outcome of the request arrives in onRequestPermissionsResult, so the click
				// stops here.
				if (missingPermissions.size() != 0) {
					requestPermissions(
							missingPermissions.toArray(new String[missingPermissions.size()]),
							LOCATION_PERMISSION);
					return;
				}
				((AppAthan) getActivity().getApplication()).getPreference().setAutoDetect(true);
				((ActivityTutorial) getActivity()).next();
			}
		});

		return vTutorial;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Skips all work when the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) return;

		if (requestCode == LOCATION_PERMISSION) {
			// Grant state is checked again rather than read from grantResults.
			List<String> missingPermissions = new ArrayList<>();

			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			// If either permission is still missing, nothing happens and the user stays on this
			// page.
			if (missingPermissions.size() == 0) {
				((AppAthan) getActivity().getApplication()).getPreference().setAutoDetect(true);
				((ActivityTutorial) getActivity()).next();
			}
		}
	}
}
