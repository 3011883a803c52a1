package com.elvitec.athan.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;

import com.elvitec.athan.R;

/**
 * The typefaces the app draws text with: the bundled Roboto regular, and the system's sans-serif
 * faces for the medium, light and light italic weights.
 */
public class Fonts {

    private Context context;

    public Fonts(Context context) {
        this.context = context;
    }

    public Typeface getRobotoRegular() {
        return ResourcesCompat.getFont(context, R.font.roboto_regular);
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
