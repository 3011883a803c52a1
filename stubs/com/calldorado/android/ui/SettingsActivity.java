// Stands in for the Calldorado caller-id SDK's settings screen
// com.calldorado.android.ui.SettingsActivity (the SDK is not served): one line saying the settings
// are not available; back closes it as for any activity.
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Caller ID settings are not available.");
        setContentView(text);
    }
}
