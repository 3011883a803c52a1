package com.elvitec.athan.receiver;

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
        utils.setRepeatingAlarm(context, 0, "00:20", 16);
        utils.setRepeatingAlarm(context, 0, "10:00", 17);
        utils.setRepeatingAlarm(context, 0, "18:00", 18);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 2); // Add 2 minutes

        int alarmHour   = calendar.get(Calendar.HOUR_OF_DAY);
        int alarmMinute = calendar.get(Calendar.MINUTE);

        utils.setRepeatingAlarm(context, 1, alarmHour + ":" + alarmMinute, 120000, 19);
    }
}
