package com.elvitec.athan.activity;

import android.os.Bundle;

/**
 * The monthly timetable: the main screen opened on its timetable page.
 */
public class ActivityMonthlySchedule extends ActivityMain {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isMonthly", true);
        super.onCreate(savedInstanceState);
    }
}
