/*
 * Receives messages from the paired device. For path "/config_update/wearable" it decodes the
 * bytes as a DataMap and writes each entry of its nested "prefs" map into the "wearable_config"
 * preferences, which the companion activities copy into "companion_config" when they open.
 * onDataChanged only logs.
 */
package com.elvitec.athan.wear;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.elvitec.athan.common.util.SharedPreferencesUtil;

public class WearableConfigListenerService extends WearableListenerService {
	private final String TAG = "WearableConfigLS";
	/**
	 * Same file name the companion activities open by literal string.
	 */
	public static final String PREFS_WEARABLE_CONFIG = "wearable_config";

	@Override public void onDataChanged(DataEventBuffer dataEventBuffer) {
		super.onDataChanged(dataEventBuffer);

		final String TAG = "WearableConfigLS";
		Log.v(TAG, "onDataChanged");
	}

	@Override public void onMessageReceived(MessageEvent messageEvent) {

		super.onMessageReceived(messageEvent);

		final String TAG = "WearableConfigLS";
		Log.v(TAG, "onMessageReceived");

		String path = messageEvent.getPath();

		if (path.equals("/config_update/wearable")) {
			byte[] rawData = messageEvent.getData();
			DataMap dataMap = DataMap.fromByteArray(rawData);
			updateSharedPreferences(dataMap);
		} else {
			super.onMessageReceived(messageEvent);
		}
	}

	private void updateSharedPreferences(DataMap dataMap) {
		// The payload must carry a "prefs" DataMap; each of its keys and values is handed to
		// SharedPreferencesUtil.putObject.
		DataMap prefs = dataMap.getDataMap("prefs");
		SharedPreferences.Editor sharedPreferencesEditor =
				getSharedPreferences(PREFS_WEARABLE_CONFIG, MODE_PRIVATE).edit();
		for (String key : prefs.keySet()) {
			Object value = prefs.get(key);
			SharedPreferencesUtil.putObject(sharedPreferencesEditor,key,value);
		}

		// apply() stores asynchronously; these writes do not reach the activities' listener, which
		// watches "companion_config".
		sharedPreferencesEditor.apply();
	}
}
