package com.elvitec.athan.host;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;

import java.io.File;

/**
 * The app as the Robolectric host starts it. What a device gives every app and Robolectric does
 * not is filled in first: a native library folder (Fresco's SoLoader reads it). The database
 * handlers are process-wide singletons, so the ones a previous test's app opened are closed.
 */
public class HostAppAthan extends AppAthan {

    @Override
    public void onCreate() {
        File lib = new File(getApplicationInfo().dataDir, "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        DatabaseUserHandler.newInstance(this).close();
        DatabasePrayersHandler.newInstance(this).close();
        super.onCreate();
    }
}
