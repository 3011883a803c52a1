/*
 * Second variant of the phone-side background picker, using layout wear_config_2, a wear_preview_2
 * preview and the key "wear_background_v2". On create it copies all of "wearable_config" into
 * "companion_config", then creates the wearable helper, registers as a listener on
 * "companion_config" and fills a three-column background grid. Choosing a background saves it and
 * updates the preview. The save triggers onSharedPreferenceChanged, which writes the value into
 * "wearable_config" and sends it to the watch as a DataMap message. The listener is unregistered
 * in onDestroy.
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
import com.elvitec.athan.ui.wear_preview_2;

import java.util.Map;

public class CompanionConfigActivity_2 extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "CompanionConfigActivity_2";
	private static final String CONFIGURABLE_WATCHFACE_PREFERENCE_SCREEN = "configurable_watchface_preference_screen";
	private static final String COMPONENT_NAME = "android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT";

	private WearableAPIHelper mWearableAPIHelper;
	private String mSharedText;
	private boolean mLightThemeActive;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wear_config_2);

		// Done while no listener is registered yet, so copying does not send anything to the
		// watch.
		synchronizeWearablePreferences();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Creates the helper before the listener is registered, since the listener's callback
		// sends through it.
		initialiseWearableAPI();

		SharedPreferences sp = getSharedPreferences("companion_config", Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);

		initUI();
	}

	private void initUI(){
		final wear_preview_2 wPreview = (wear_preview_2)findViewById(R.id.WEAR_PREVIEW);

		RecyclerView rv=(RecyclerView)findViewById(R.id.WEAR_RECYCLER);

		GridLayoutManager llm=new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

		rv.setLayoutManager(llm);

		AdapterWearBackground adapter = new AdapterWearBackground(this, 3, new AdapterWearBackground.AdapterInterface() {
			@Override public void onClick(String image) {

				// Mode 0 equals MODE_PRIVATE; the apply() fires this activity's listener, which
				// pushes the new background to the watch.
				getSharedPreferences("companion_config",0).edit().putString("wear_background_v2",image).apply();

				wPreview.changeBackground(image);
			}
		});

		rv.setAdapter(adapter);

		// Falls back to "ic_wear_background_1" when "wear_background_v2" has never been stored.
		wPreview.changeBackground(getSharedPreferences("companion_config", 0).getString("wear_background_v2", "ic_wear_background_1"));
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
		SharedPreferences sp1 = getSharedPreferences("wearable_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = getSharedPreferences("companion_config",Context.MODE_PRIVATE).edit();

		Map<String,?> map = sp1.getAll();

		for(Map.Entry<String,?> e : map.entrySet()) {
			SharedPreferencesUtil.putObject(editor,e.getKey(), e.getValue());

		}

		// Synchronous commit(), so the method returns only once every copied entry is saved.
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
		// When this returns null the key is ignored and nothing is mirrored or sent.
		Object obj = SharedPreferencesUtil.getObject(sharedPreferences, key);
		if (obj != null) {

			// Keeps "wearable_config" matching "companion_config", so the next copy in onCreate
			// does not undo this change.
			SharedPreferences sp = getSharedPreferences("wearable_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			SharedPreferencesUtil.putObject(editor,key,obj);
			editor.apply();


			// Only the changed key goes into the nested "prefs" map; "timestamp" records when it
			// was sent.
			DataMap prefs = new DataMap();
			DataMapUtil.putObject(prefs, key, obj);

			DataMap config = new DataMap();
			config.putDataMap("prefs", prefs);
			config.putLong("timestamp", System.currentTimeMillis());
			// Uses path "/config_update/companion", not the "/config_update/wearable" path that
			// WearableConfigListenerService stores.
			mWearableAPIHelper.putMessage("/config_update/companion", config.toByteArray(), null);

		}
	}

}
