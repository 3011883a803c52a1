package com.elvitec.athan.adapter;

import android.app.Activity;

import com.elvitec.athan.struct.str_app_promo;

import java.util.List;

/**
 * The promoted apps inside the today feed's "our apps" card: the same rows as AdapterApps.
 */
public abstract class AdapterCardApps extends AdapterApps {

    public AdapterCardApps(Activity activity, List<str_app_promo> items) {
        super(activity, items);
    }
}
