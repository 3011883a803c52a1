package com.elvitec.athan.activity;

import android.os.Bundle;

/**
 * The monthly timetable from the menu: the main screen opened on its calendar page, which
 * FragmentMain picks by the "isMonthly" extra.
 */
public class ActivityMonthlySchedule extends ActivityMain {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isMonthly", true);
        super.onCreate(savedInstanceState);
    }
}
