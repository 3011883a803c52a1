package com.elvitec.athan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Suggestion rows of the city search: one row per cursor row, its columns bound to the given
 * views.
 */
public class AdapterLocation extends SimpleCursorAdapter {

    public AdapterLocation(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
