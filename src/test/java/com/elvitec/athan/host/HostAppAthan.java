package com.elvitec.athan.host;

import android.support.v4.content.FileProvider;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * The app as the Robolectric host starts it. What a device gives every app and Robolectric does
 * not is filled in first: a native library folder (Fresco's SoLoader reads it). What lives for the
 * whole process is let go of the previous test's app: the database handlers it opened, and the
 * FileProvider's folders (each test has its own).
 */
public class HostAppAthan extends AppAthan {

    @Override
    public void onCreate() {
        File lib = new File(getApplicationInfo().dataDir, "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        DatabaseUserHandler.newInstance(this).close();
        DatabasePrayersHandler.newInstance(this).close();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        super.onCreate();
    }
}
