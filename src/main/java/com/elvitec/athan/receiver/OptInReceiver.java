/*
 * Runs when this app is updated. It sends one broadcast to the app's own package that switches off
 * eight call-screen options. It does nothing if the caller ID preference is already on or this
 * step already ran. Setting the activated flag after sending makes it run once across all later
 * updates.
 */
package com.elvitec.athan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvitec.athan.util.Preference;

public class OptInReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OptInReceiver", "onReceive");

        // Other actions are ignored; for this action the data Uri has the form package:name, so
        // its scheme-specific part is the package name.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();

            // The system sends this for any replaced package; only updates of this app go on.
            if (packageName.equals(context.getPackageName())) {
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                Preference preference = new Preference(context);

                if (!preference.getCallerId() && !preference.getCallerIdisActivated()) {
                    Intent data_intent = new Intent();
                    data_intent.setAction("com.calldorado.android.intent.PRIORITY");
                    data_intent.putExtra("wic", false);
                    data_intent.putExtra("wic_in_contacts", false);
                    data_intent.putExtra("redial", false);
                    data_intent.putExtra("redial_in_contacts", false);
                    data_intent.putExtra("missed_call", false);
                    data_intent.putExtra("missed_call_in_contacts", false);
                    data_intent.putExtra("completed_call", false);
                    data_intent.putExtra("completed_call_in_contacts", false);
                    // Limiting the broadcast to this package keeps it to receivers inside the app.
                    data_intent.setPackage(context.getPackageName());
                    context.sendBroadcast(data_intent);
                    preference.setCallerIdisActivated(true);
                }
            }
        }
    }

}
