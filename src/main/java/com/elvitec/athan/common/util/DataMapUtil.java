/*
 * Copies Integer, String and Boolean values into a wearable DataMap under a key, choosing the
 * typed put method by the value's runtime class.
 */
package com.elvitec.athan.common.util;

import com.google.android.gms.wearable.DataMap;

public class DataMapUtil {

    public static void putObject(DataMap dataMap, String key, Object object) {
        if (object instanceof Integer) {
            dataMap.putInt(key, (Integer)object);
        } else if (object instanceof String) {
            dataMap.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            dataMap.putBoolean(key, (Boolean)object);
        } else {
            // Any other type is rejected; a null object also lands here, where object.getClass()
            // throws NullPointerException.
            throw new IllegalArgumentException("Preference " +object+ " of type " + object.getClass() + " is not supported");
        }
    }
}
