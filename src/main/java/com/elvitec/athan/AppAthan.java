package com.elvitec.athan;

import android.app.Application;

import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The application: one shared Preference, Utils and the two databases, both opened here, for
 * every screen that reaches them through getApplication().
 */
public class AppAthan extends Application {

    private Preference preference;
    private Utils utils;
    private DatabaseUserHandler databaseUserHandler;
    private DatabasePrayersHandler databasePrayersHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        preference = new Preference(this);
        utils = new Utils(this);

        databaseUserHandler = DatabaseUserHandler.newInstance(this);
        if (!databaseUserHandler.isOpen()) databaseUserHandler.open();
        databasePrayersHandler = DatabasePrayersHandler.newInstance(this);
        if (!databasePrayersHandler.isOpen()) databasePrayersHandler.open();

        // Fresco's Java memory pools and transcoder: its pipeline runs without its native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }

    public Preference getPreference() {
        return preference;
    }

    public Utils getUtils() {
        return utils;
    }

    public DatabaseUserHandler getDatabaseUserHandler() {
        return databaseUserHandler;
    }

    public DatabasePrayersHandler getDatabasePrayersHandler() {
        return databasePrayersHandler;
    }
}
