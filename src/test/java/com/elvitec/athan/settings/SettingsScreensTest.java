package com.elvitec.athan.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySettingCity;
import com.elvitec.athan.activity.ActivitySettingCountry;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void settingsListTheRowsWithTheirValues() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));

        SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Search a city  (Casablanca, Morocco)");
        View juristic = SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Asr juristic method");
        assertEquals("Shafii, Maliki, Hanbali", ((TextView) juristic.findViewById(R.id.ITEM_SUBTITLE)).getText().toString());
        SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "About");
    }

    @Test
    public void countryThenCityStoresTheCityChosen() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        AppAthan app = (AppAthan) settings.getApplication();

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Country");
        ActivitySettingCountry country = Screens.next(settings, ActivitySettingCountry.class);
        SettingsPath.tap(country, R.id.SETTINGS_RECYCLER, "France");
        SettingsPath.close(country, settings);

        final ActivitySettingCity city = Screens.next(settings, ActivitySettingCity.class);
        final RecyclerView list = (RecyclerView) city.findViewById(R.id.SETTINGS_RECYCLER);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 5);
        SettingsPath.tap(city, R.id.SETTINGS_RECYCLER, "Lyon");
        Screens.waitFor(city::isFinishing);

        str_usr_city current = app.getDatabaseUserHandler().getCurrentCity();
        assertEquals("Lyon, France, FR", current.getCity() + ", " + current.getCountry() + ", " + current.getCountryCode());
        assertEquals(45.764, current.getLat(), 0.001);
        assertEquals("update", SettingsPath.runService(app));
    }
}
