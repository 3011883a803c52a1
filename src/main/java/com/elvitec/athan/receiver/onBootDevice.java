/*
 * Re-arms alarms through Utils when this receiver fires: three RTC_WAKEUP alarms at fixed clock
 * times, with ids named for location updates, and one plain RTC alarm for the widget that starts
 * two minutes from now and gets an extra 120000 argument (two minutes in milliseconds).
 */
package com.elvitec.athan.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvitec.athan.util.Utils;

import java.util.Calendar;

public class onBootDevice extends BroadcastReceiver {

    private static final String TAG = "OnBootCatcher";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "START Athan onReceive. Context = " + context);
        Utils utils = new Utils(context);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, "00:20", TimeAlarm.ID_UPDATE_LOCATION_00_20);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, "10:00", TimeAlarm.ID_UPDATE_LOCATION_10_00);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, "18:00", TimeAlarm.ID_UPDATE_LOCATION_18_00);

        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the hour and day, so 23:59 becomes 00:01 rather than 23:61.
        calendar.add(Calendar.MINUTE, 2); // Add 2 minutes

        int alarmHour   = calendar.get(Calendar.HOUR_OF_DAY);
        int alarmMinute = calendar.get(Calendar.MINUTE);

        // The time string is built without zero padding, so 00:01 is passed as "0:1"; RTC, unlike
        // RTC_WAKEUP, does not wake a sleeping device.
        utils.setRepeatingAlarm(context, AlarmManager.RTC, alarmHour + ":" + alarmMinute, 120000, TimeAlarm.ID_UPDATE_WIDGET_LEFT);
    }
}
