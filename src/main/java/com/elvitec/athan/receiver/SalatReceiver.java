/*
 * On any broadcast it receives, it passes a fresh Preference to TimeAlarm.setSalatDisableAlarm;
 * the intent and its action are not checked.
 */
package com.elvitec.athan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvitec.athan.util.Preference;

public class SalatReceiver extends BroadcastReceiver {
    private static final String TAG = "OnSalatMode";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "START Athan onReceive. Context = " + context);

        Preference preference = new Preference(context);
        TimeAlarm.setSalatDisableAlarm(context, preference);
    }
}
