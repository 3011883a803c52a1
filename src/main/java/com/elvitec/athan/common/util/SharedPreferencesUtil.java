package com.elvitec.athan.common.util;

import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Only Integer, String and Boolean are stored, like DataMapUtil. Any other type throws
     * IllegalArgumentException.
     */
    public static void putObject(SharedPreferences.Editor editor, String key, Object object) {
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof String) {
            editor.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            throw new IllegalArgumentException("Preference " + object + " of type " + object.getClass() + " is not supported");
        }
    }

    /**
     * The stored value of key, whatever its type; null when there is none.
     */
    public static Object getObject(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getAll().get(key);
    }
}
