package com.elvitec.athan.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Roboto faces the app draws with, taken from the system's sans-serif family.
 */
public class Fonts {

    public Fonts(Context context) {
    }

    public Typeface getRobotoRegular() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getRobotoMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public Typeface getRobotoLight() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public Typeface getRobotoLightItalic() {
        return Typeface.create("sans-serif-light", Typeface.ITALIC);
    }
}
