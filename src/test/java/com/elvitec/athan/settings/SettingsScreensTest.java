/*
 * Drives the settings screens under Robolectric. Every test starts the main screen through
 * SettingsPath, opens the settings list and taps rows by their visible title. It then checks what
 * the tap stored in Preference or the user database, which screen it started, or what the phone's
 * services now report. Screens supplies the helpers that follow started screens and wait on the
 * looper. The static ShadowGeocoderStub.offline flag lets one tap see geocoding fail. Tests that
 * change the settings the times depend on also expect SettingsPath.runService to report "update".
 */
package com.elvitec.athan.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySettingCity;
import com.elvitec.athan.activity.ActivitySettingCountry;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.activity.ActivitySettingsPage;
import com.elvitec.athan.activity.ActivitySettingsPrayersNotification;
import com.elvitec.athan.activity.ActivitySettingsSearchLocation;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.fragment.FragmentMain;
import com.elvitec.athan.fragment.FragmentSettingsCalculations;
import com.elvitec.athan.fragment.FragmentSettingsLocation;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.host.ShadowGeocoderStub;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Common;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests share static state with the shadows, so tapWithNoNetwork clears the offline flag in a
 * finally block; a failing assertion then cannot leave later tests with a geocoder that always
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void settingsListTheRowsWithTheirValues() {
        // The app is started with "Casab", and the search row below shows "Casablanca, Morocco",
        // so that start leaves Casablanca as the current city.
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));

        // Titles are matched as exact text, including the two spaces before the parenthesised
        // city, so a change in spacing or city name breaks this lookup.
        SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Search a city  (Casablanca, Morocco)");
        View juristic = SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Asr juristic method");
        // The juristic row's subtitle shows the current choice by its group name, not by the
        // number Preference stores for it.
        assertEquals("Shafii, Maliki, Hanbali", ((TextView) juristic.findViewById(R.id.ITEM_SUBTITLE)).getText().toString());
        SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "About");
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent from the queue it returns, so each
     * call sees the activity started by that tap alone. It returns null when the tap started
     * nothing, so callers then fail with an exception rather than an assertion.
     */
    private static Intent opened(ActivitySettings settings, String row) {
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, row);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheScreensTheyName() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));

        // Both sound rows start the same sounds screen and differ only in the PreNotification
        // extra. The default here is true, so an intent with no extra fails this check instead of
        // passing.
        assertFalse(opened(settings, "Athan sounds").getBooleanExtra("PreNotification", true));
        Intent sounds = opened(settings, "Pre-notification sound");
        // Pre-notification must carry the extra as true; the default of false keeps a missing
        // extra from passing.
        assertTrue(sounds.getComponent().getClassName().endsWith(".ActivityAthanSounds") && sounds.getBooleanExtra("PreNotification", false));
        assertTrue(opened(settings, "Wallpapers").getComponent().getClassName().endsWith(".ActivityWallpapers"));
        assertEquals(ActivitySplash.class.getName(), opened(settings, "Introduction").getComponent().getClassName());
        // About opens the generic settings page, which picks its fragment from the PAGE string
        // extra.
        assertEquals(Common.FRAGMENT_SETTINGS_ABOUT, opened(settings, "About").getStringExtra(ActivitySettingsPage.PAGE));
        assertEquals(Intent.ACTION_CHOOSER, opened(settings, "Contact us").getAction());
    }

    /**
     * Picks France on the country screen and closes it back into settings. It then follows the
     * city screen that settings opens next and waits until its list holds exactly five rows.
     * Callers tap a city only after that count is reached, so the row they look for is already
     * bound.
     */
    private static ActivitySettingCity citiesOfFrance(ActivitySettings settings) {
        SettingsPath.close(SettingsPath.pick(settings, "Country", ActivitySettingCountry.class, "France"), settings);

        final ActivitySettingCity city = Screens.next(settings, ActivitySettingCity.class);
        final RecyclerView list = (RecyclerView) city.findViewById(R.id.SETTINGS_RECYCLER);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 5);
        return city;
    }

    /** Taps the row while the geocoder fails as it does with no network, until the screen has said so. */
    private static void tapWithNoNetwork(Activity screen, int list, String row) {
        // Set before the tap so the geocoder lookup the tap starts fails. The wait below holds the
        // flag until a toast shows the screen has handled that failure.
        ShadowGeocoderStub.offline = true;
        try {
            SettingsPath.tap(screen, list, row);
            Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Cleared even when the tap or the wait throws, so a failure here cannot leave later
            // tests offline.
            ShadowGeocoderStub.offline = false;
        }
    }

    @Test
    public void countryThenCityStoresTheCityChosen() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        AppAthan app = (AppAthan) settings.getApplication();
        final ActivitySettingCity city = citiesOfFrance(settings);
        SettingsPath.tap(city, R.id.SETTINGS_RECYCLER, "Lyon");
        // The city screen finishes only once the chosen city is saved, so the database read below
        // waits for that.
        Screens.waitFor(city::isFinishing);

        str_usr_city current = app.getDatabaseUserHandler().getCurrentCity();
        assertEquals("Lyon, France, FR", current.getCity() + ", " + current.getCountry() + ", " + current.getCountryCode());
        // The latitude is stored as a number and compared within 0.001 of 45.764.
        assertEquals(45.764, current.getLat(), 0.001);
        assertEquals("update", SettingsPath.runService(app));
    }

    /**
     * The failed tap must leave the city screen open, showing the internet error toast. Tapping
     * the same row again once the flag is cleared then stores Lyon as usual.
     */
    @Test
    public void aCityTappedWithNoNetworkCanBeTappedAgainOnceItIsBack() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        AppAthan app = (AppAthan) settings.getApplication();
        final ActivitySettingCity city = citiesOfFrance(settings);

        tapWithNoNetwork(city, R.id.SETTINGS_RECYCLER, "Lyon");
        assertEquals(city.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(city.isFinishing());

        SettingsPath.tap(city, R.id.SETTINGS_RECYCLER, "Lyon");
        Screens.waitFor(city::isFinishing);
        str_usr_city current = app.getDatabaseUserHandler().getCurrentCity();
        assertEquals("Lyon, France, FR", current.getCity() + ", " + current.getCountry() + ", " + current.getCountryCode());
    }

    @Test
    public void searchStoresTheCityFoundAndSaysNothingForNoneOrNoText() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        AppAthan app = (AppAthan) settings.getApplication();
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Search a city  (Casablanca, Morocco)");
        ActivitySettingsSearchLocation search = Screens.next(settings, ActivitySettingsSearchLocation.class);
        SearchView field = (SearchView) MenuItemCompat.getActionView(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ACTION_SEARCH));
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.SEARCH_RECYCLER);
        final View wait = search.findViewById(R.id.SEARCH_WAIT);

        field.setQuery("Qwzx", false);
        // Advances the looper by 1100 ms of clock, so any search the query change posted with a
        // delay can run. The test then waits for the SEARCH_WAIT view to hide.
        Screens.idle(Duration.ofMillis(1100));
        Screens.waitFor(() -> wait.getVisibility() == View.GONE);
        // "Qwzx" matches nothing, so the list stays empty and no row can be tapped.
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty query also leaves no results, and the field keeps its "City" hint.
        field.setQuery("", false);
        Screens.idle(Duration.ofMillis(1100));
        Screens.waitFor(() -> wait.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("City", field.getQueryHint().toString());

        field.setQuery("Lond", false);
        Screens.idle(Duration.ofMillis(1100));
        // "Lond" must yield exactly two rows before the London row is tapped.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapWithNoNetwork(search, R.id.SEARCH_RECYCLER, "London");
        // The offline tap must leave the manual city and country from the "Casab" start untouched.
        assertEquals("Casablanca, Morocco", new Preference(search).getUserManualCity() + ", " + new Preference(search).getUserManualCountry());
        SettingsPath.tap(search, R.id.SEARCH_RECYCLER, "London");
        Screens.waitFor(search::isFinishing);

        str_usr_city current = app.getDatabaseUserHandler().getCurrentCity();
        assertEquals("London, United Kingdom, GB", current.getCity() + ", " + current.getCountry() + ", " + current.getCountryCode());
        // The search screen reports RESULT_OK to whoever opened it once a city is stored.
        assertEquals(RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void prayerNotificationsTurnOnePrayerOff() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        // Picking Asr on the prayer notifications screen turns that prayer off. The assertions
        // read Preference through the settings context and check Fajr too, so only the row tapped
        // changes.
        ActivitySettingsPrayersNotification notifications = SettingsPath.pick(settings, "Prayer notifications", ActivitySettingsPrayersNotification.class, "Asr");

        Preference preference = new Preference(settings);
        assertFalse(preference.isPrayer(Preference.prayer_type.ID_ASR));
        assertTrue(preference.isPrayer(Preference.prayer_type.ID_FAJR));
        // The switch on the Asr row must match the stored value.
        assertFalse(((SwitchCompat) SettingsPath.row(notifications, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Asr").findViewById(R.id.ITEM_SWITCH)).isChecked());
    }

    @Test
    public void sheetRowsStoreTheValuePicked() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        Preference preference = new Preference(settings);

        // Each of these rows opens a list of choices that SettingsPath.choose selects by label.
        // The label is stored as a plain number: "10 min before" gives 10, "+1" gives 1 and "20
        // min" gives 20.
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Pre-notification");
        SettingsPath.choose("10 min before");
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Hijri date correction");
        SettingsPath.choose("+1");
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Silent for");
        SettingsPath.choose("20 min");

        assertEquals(10, preference.getSettingsPreNotification());
        assertEquals(1, preference.getSettingsHadithCorrection());
        assertEquals(20, preference.getSalatDuration());
        // The row's subtitle reads "10 min" even though the choice was labelled "10 min before".
        assertEquals("10 min", ((TextView) SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Pre-notification").findViewById(R.id.ITEM_SUBTITLE)).getText().toString());
        assertEquals("update", SettingsPath.runService(settings.getApplication()));
    }

    @Test
    public void languageRestartsTheMainScreenInIt() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "App language");
        // Choosing Arabic stores the language "ar". Settings then finishes and restarts
        // ActivityMain with the boolean extra "settings" set.
        SettingsPath.choose("العربية");

        assertEquals("ar", new Preference(settings).getLocale().getLanguage());
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("settings", false));
        // Opening main with that restart intent must lay its window out right to left, so the
        // stored locale is applied on start.
        ActivityMain main = Screens.open(ActivityMain.class, restart);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void salatModeSilencesThePhone() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Granted in the shadow before tapping, so the app may change the ringer mode; the ringer
        // checks below depend on it.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Silent during prayer");
        assertTrue(new Preference(settings).getSalatEnable());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // A second tap turns the mode off and must bring the ringer back to normal, not only clear
        // the preference.
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Silent during prayer");
        assertFalse(new Preference(settings).getSalatEnable());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /**
     * The calculation page of the newer settings: rules that recalculate at once, the Hijri
     * correction from the server and the per-prayer corrections.
     */
    @Test
    public void calculationsPageChangesTheRules() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Rabat"));
        AppAthan app = (AppAthan) settings.getApplication();
        // The stored Fajr before any change, compared once the page has been left.
        String fajr = app.getPreference().getPrayerTime(Preference.prayer_type.ID_FAJR);
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "More calculation settings");
        ActivitySettingsPage page = Screens.next(settings, ActivitySettingsPage.class);

        SettingsPath.tap(page, R.id.SETTINGS_RECYCLER, "Angle-based");
        // Tapping the "Angle-based" row stores 3 as the high-latitude adjustment.
        assertEquals(3, app.getPreference().getAdjustHighLats());
        SettingsPath.tap(page, R.id.SETTINGS_RECYCLER, "Correction from the server");
        // The server's Hijri correction arrives asynchronously, so the test waits for the stored
        // value to become 1 rather than reading it at once.
        Screens.waitFor(() -> app.getPreference().getSettingsHadithCorrection() == 1);
        SettingsPath.tap(page, R.id.SETTINGS_RECYCLER, "Hanafi");
        // Hanafi is stored as juristic method 1.
        assertEquals(1, app.getPreference().getSettingsJuristicMethod());

        SettingsPath.tap(page, R.id.SETTINGS_RECYCLER, "Manual correction");
        // Manual correction opens the per-prayer list inside the same page, and Fajr's plus button
        // steps its offset from 0 to 1.
        Screens.tap(SettingsPath.row(page, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Fajr").findViewById(R.id.ITEM_ADD));
        assertEquals(1, app.getPreference().getOffsetPrayer(Preference.prayer_type.ID_FAJR));
        // Back must return to the calculations fragment in MAIN_FRAME, not close the page.
        page.onBackPressed();
        Screens.idle();
        Screens.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentSettingsCalculations);
        // The stored Fajr is still the value read at the start; the +1 offset does not change the
        // stored time.
        assertEquals(fajr, app.getPreference().getPrayerTime(Preference.prayer_type.ID_FAJR));
    }

    /**
     * A user who let the app find the location turns that off: back on the main screen, with no
     * city yet, the city search opens there and the city picked becomes the current one.
     */
    @Test
    public void noCityAfterDetectionIsTurnedOffOpensTheCitySearch() {
        // Starts with location detection on, so no city has been chosen by hand.
        ActivityMain main = SettingsPath.startDetected();
        ActivitySettings settings = SettingsPath.open(main);
        // The tap turns detection off and stores that at once.
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Detect my location");
        assertFalse(new Preference(main).isAutoDetect());
        // Once detection is off the list must offer a Country row; the lookup itself is the check.
        SettingsPath.row(settings, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Country");
        SettingsPath.back(settings, main);

        // Back on main with no city, MAIN_FRAME shows the location fragment with its own search
        // field.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentSettingsLocation);
        final SearchView search = (SearchView) main.findViewById(R.id.SETTINGS_SEARCH);
        search.setQuery("Lyo", false);
        Screens.idle(Duration.ofMillis(1100));
        // Suggestions come from an adapter set only after the search has run, so the test waits
        // for one to exist and hold a row.
        Screens.waitFor(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() > 0);
        ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);

        // Clicking the first suggestion makes it the current city and puts the main fragment back
        // in MAIN_FRAME.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentMain);
        assertEquals("Lyon", ((AppAthan) main.getApplication()).getDatabaseUserHandler().getCurrentCity().getCity());
    }
}
