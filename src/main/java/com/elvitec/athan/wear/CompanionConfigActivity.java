/*
 * Lets the user pick a watch-face background on the phone and keeps the "wearable_config" and
 * "companion_config" preference files in step with the watch. onCreate first copies every
 * "wearable_config" entry into "companion_config". It then creates the wearable helper, registers
 * this activity as a listener on "companion_config" and builds a three-column grid of backgrounds.
 * A tap stores the chosen name under "wear_background_v1" and redraws the preview. That store
 * fires onSharedPreferenceChanged, which copies the value back into "wearable_config" and sends it
 * to the watch as a DataMap message; onDestroy removes the listener.
 */
package com.elvitec.athan.wear;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterWearBackground;
import com.elvitec.athan.common.WearableAPIHelper;
import com.elvitec.athan.common.util.DataMapUtil;
import com.elvitec.athan.common.util.SharedPreferencesUtil;
import com.elvitec.athan.ui.wear_preview_1;

import java.util.Map;

public class CompanionConfigActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "CompanionConfigActivity";
	private static final String CONFIGURABLE_WATCHFACE_PREFERENCE_SCREEN = "configurable_watchface_preference_screen";
	private static final String COMPONENT_NAME = "android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT";

	private WearableAPIHelper mWearableAPIHelper;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wear_config_1);
		// Runs before the listener is registered, so the copied entries are not echoed back to the
		// watch.
		synchronizeWearablePreferences();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Must come before the listener registration, because onSharedPreferenceChanged calls
		// mWearableAPIHelper.
		initialiseWearableAPI();

		SharedPreferences sp = getSharedPreferences("companion_config",Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);

		initUI();
	}

	private void initUI(){
		final wear_preview_1 wPreview = (wear_preview_1)findViewById(R.id.WEAR_PREVIEW);

		RecyclerView rv=(RecyclerView)findViewById(R.id.WEAR_RECYCLER);

		GridLayoutManager glm = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

		rv.setLayoutManager(glm);

		AdapterWearBackground adapter=new AdapterWearBackground(this, 3, new AdapterWearBackground.AdapterInterface() {
			@Override public void onClick(String image) {

				// Mode 0 is MODE_PRIVATE; apply() triggers the registered listener, which is what
				// forwards the pick to the watch.
				getSharedPreferences("companion_config",0).edit().putString("wear_background_v1",image).apply();

				wPreview.changeBackground(image);
			}
		});

		rv.setAdapter(adapter);

		// Shows the stored choice, or "ic_wear_background_1" when none has been saved yet.
		wPreview.changeBackground(getSharedPreferences("companion_config", 0).getString("wear_background_v1","ic_wear_background_1"));
	}

	private void initialiseWearableAPI(){
		mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
			@Override public void onWearableAPIConnected(GoogleApiClient googleApiClient) {

			}

			@Override public void onWearableAPIConnectionSuspended(int i) {

			}

			@Override public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

			}
		});
	}

	private void synchronizeWearablePreferences(){
		SharedPreferences sp1 = getSharedPreferences("wearable_config",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = getSharedPreferences("companion_config",Context.MODE_PRIVATE).edit();

		Map<String,?> map = sp1.getAll();

		for(Map.Entry<String,?> e : map.entrySet()) {
			SharedPreferencesUtil.putObject(editor,e.getKey(), e.getValue());

		}

		// commit() writes synchronously and returns only after the whole copy is stored.
		editor.commit();
	}

	@Override protected void onDestroy() {
		SharedPreferences sharedPreferences = getSharedPreferences("companion_config", Context.MODE_PRIVATE);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null result is skipped, so nothing is written or sent for that key.
		Object obj = SharedPreferencesUtil.getObject(sharedPreferences, key);
		if (obj != null) {

			// Mirrors the change into "wearable_config", the file WearableConfigListenerService
			// fills from the watch, so both files hold the same value.
			SharedPreferences sp = getSharedPreferences("wearable_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			SharedPreferencesUtil.putObject(editor,key,obj);
			editor.apply();


			// The value travels under its own key inside a nested "prefs" map, with the send time
			// beside it as "timestamp".
			DataMap prefs = new DataMap();
			DataMapUtil.putObject(prefs, key, obj);

			DataMap config = new DataMap();
			config.putDataMap("prefs", prefs);
			config.putLong("timestamp", System.currentTimeMillis());
			// Sent on "/config_update/companion"; WearableConfigListenerService itself handles
			// only "/config_update/wearable".
			mWearableAPIHelper.putMessage("/config_update/companion", config.toByteArray(), null);

		}
	}

}
