/*
 * Tests the main screen's four pages and the schedule, qibla and promotion rules behind them,
 * using the answers StubServer serves. Each value shown is checked against data the test fetches
 * itself from the same endpoints, or reads from the app's databases and preferences. Each screen
 * test first stores a city through cityChosen and then opens ActivityMain. page taps a bottom
 * navigation item and waits for its view, and row binds a fresh view holder so that any list
 * position can be read. get and post fetch the expected data, and greatCircleBearing gives a
 * separate qibla reference.
 */
package com.elvitec.athan.main;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMonthlySchedule;
import com.elvitec.athan.fragment.FragmentMain;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Api;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.QiblaDirectionCalculator;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's pages 1-4, each opened from the bottom navigation after a city was chosen, and
 * the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * The application under test, taken anew before each test; its databases and preferences are
     * where cityChosen stores the city.
     */
    private AppAthan app;

    @Before
    public void setUp() {
        // The server has to be running before any screen or Api call, because every page loads its
        // content from it.
        StubServer.start();
        app = (AppAthan) RuntimeEnvironment.getApplication();
        // Fixes the device clock to the 24-hour format, so that the time labels do not depend on
        // the host's default and match the stored times string for string.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    @Test
    public void todayPageShowsTheFeedOfTheLastDays() throws Exception {
        ActivityMain main = casablanca();
        JsonArray feed = new JsonParser().parse(get("https://content.appvendor.example/today/today.json")).getAsJsonArray();
        final RecyclerView list = page(main, R.id.navigation_today, R.id.TODAY_LAYOUT);
        int cards = 0;
        // The first day adds only its cards, and each later day adds one header row before its
        // cards; with two days of 3 and 2 cards the list should hold 3 + (1 + 2) = 6 rows.
        for (int i = 0; i < feed.size(); i++) cards += (i == 0 ? 0 : 1) + day(feed, i).size();
        // Copied into a final local so that the waitFor lambda can read it.
        final int expected = cards;
        Screens.waitFor(() -> list.getAdapter().getItemCount() == expected);

        // The database's Fajr for the stored city is the value the first card must show once the
        // page has loaded its times.
        final String fajr = app.getDatabasePrayersHandler().getTodayPrayersTime("Morocco", "Casablanca").getFajr();
        Screens.waitFor(() -> fajr.equals(text(row(list, 0), R.id.FAJR_ADHAN)));
        assertEquals(field(day(feed, 0), 0, "title_text"), text(row(list, 0), R.id.PRAYER_TITLE));
        assertEquals(field(day(feed, 0), 1, "body_en"), text(row(list, 1), R.id.HADITH_TEXT));
        // The first header sits right after the first day's cards, so its position equals that
        // day's card count.
        assertEquals("Yesterday", text(row(list, day(feed, 0).size()), R.id.HEADER_TITLE));
    }

    @Test
    public void qiblaPageShowsTheBearingFromTheCity() {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // The orientation sensor is registered before the activity opens, so that the qibla page
        // finds it when it starts listening.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ActivityMain main = casablanca();
        page(main, R.id.navigation_qibla, R.id.QIBLA_VIEW);

        // A reading with azimuth 40 makes the page redraw and fill in its angle and city labels.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{40, 0, 0}).build());
        // Float literals match the float precision in which cityChosen stores the city; the int
        // cast cuts the bearing down, so 151.9 would be shown as 151.
        int bearing = (int) greatCircleBearing(33.5731f, -7.5898f);
        assertEquals(main.getString(R.string.qibla_angle, String.valueOf(bearing)), text(main.getWindow().getDecorView(), R.id.QIBLA_ANGLE));
        assertEquals("Casablanca", text(main.getWindow().getDecorView(), R.id.QIBLA_CITY));
    }

    @Test
    public void appsPageListsTheOtherAppsByPriority() throws Exception {
        ActivityMain main = casablanca();
        final RecyclerView list = page(main, R.id.navigation_apps, R.id.APPS_RECYCLER);
        List<JsonObject> apps = new ArrayList<>();
        // The test's own list is the stub's promotion array, without the entry for this app's own
        // package.
        for (JsonElement e : new JsonParser().parse(get("https://content.appvendor.example/promotion/app_promotion.json"))
                .getAsJsonObject().getAsJsonArray("elvitec")) {
            if (!e.getAsJsonObject().get("package_name").getAsString().equals(app.getPackageName())) apps.add(e.getAsJsonObject());
        }
        // Sorted by ascending priority, so priorities 3, 1, 2 give the rows in the order 1, 2, 3.
        apps.sort((a, b) -> a.get("priority").getAsInt() - b.get("priority").getAsInt());
        // Rows are compared only after the adapter holds exactly as many items as the filtered
        // list.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == apps.size());
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(apps.get(i).get("title").getAsString(), text(row(list, i), R.id.ITEM_TITLE));
        }
    }

    @Test
    public void calendarPageShowsTheMonthOfTheCityFromTheDatabase() {
        ActivityMain main = casablanca();
        final RecyclerView list = page(main, R.id.navigation_calendar, R.id.CALENDAR_RECYCLER);
        List<str_monthly_schedule> month = app.getDatabasePrayersHandler().getMonthlyPrayersTime("Morocco", "Casablanca");
        Screens.waitFor(() -> list.getAdapter().getItemCount() == month.size());

        // The monthly list is taken to hold one entry per day from the 1st, so the 15th is index
        // 14.
        str_monthly_schedule today = month.get(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        // The six times are read in the same order in which shownTimes reads the row's views.
        assertEquals(Arrays.asList(today.getFajr(), today.getSunrise(), today.getDhuhr(), today.getAsr(), today.getMaghrib(), today.getIsha()),
                shownTimes(row(list, month.indexOf(today))));
        assertEquals("Casablanca, Morocco", text(main.getWindow().getDecorView(), R.id.CALENDAR_LOCATION));
    }

    @Test
    public void menusMonthlyScheduleOpensTheCalendarPage() {
        // A stored city is needed first; the monthly screen is then opened on its own, not through
        // the bottom navigation.
        casablanca();
        final ActivityMonthlySchedule monthly = Screens.open(ActivityMonthlySchedule.class, new Intent(app, ActivityMonthlySchedule.class));
        // The recycler may not be inflated yet, so the lambda checks for null before it asks for
        // the item count.
        Screens.waitFor(() -> monthly.findViewById(R.id.CALENDAR_RECYCLER) != null
                && ((RecyclerView) monthly.findViewById(R.id.CALENDAR_RECYCLER)).getAdapter().getItemCount() > 0);
        assertEquals(monthly.getString(R.string.calendar_title), monthly.getTitle().toString());
    }

    @Test
    public void calendarPageOfACityInTurkeyComesFromTheTurkishService() throws Exception {
        ActivityMain main = cityChosen("Turkey", "Ankara", "TR", 39.9334, 32.8597);
        String answer = post("http://namazvakti.diyanet.gov.tr/wsNamazVakti.svc", "text/xml; charset=utf-8",
                "<AylikNamazVakti><IlceID>9206</IlceID></AylikNamazVakti>");
        String day = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String today = "";
        // Splits the answer into per-day blocks and keeps the one whose short Gregorian date
        // equals today in dd.MM.yyyy; if none matches, today stays empty.
        for (String d : answer.split("<a:NamazVakti>")) if (d.contains("<a:MiladiTarihKisa>" + day + "<")) today = d;
        List<String> times = new ArrayList<>();
        // The six tags in column order Fajr to Isha; Imsak is what this test expects to see as
        // Fajr for Turkey.
        for (String name : new String[]{"Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi"}) {
            Matcher m = Pattern.compile("<a:" + name + ">([^<]*)<").matcher(today);
            // If no day matched or a tag is missing, find fails and group throws
            // IllegalStateException, which ends the test.
            m.find();
            times.add(m.group(1));
        }

        final RecyclerView list = page(main, R.id.navigation_calendar, R.id.CALENDAR_RECYCLER);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The list is expected to show today's times in its first row.
        assertEquals(times, shownTimes(row(list, 0)));
    }

    /**
     * The calendar picks the Malaysian service by the nearest known city (Johor Bahru) and reads
     * its Subuh as Fajr, also for a user whose own country (Singapore) is another.
     */
    @Test
    public void calendarTakesTheServiceOfTheNearestCityAndItsSubuh() throws Exception {
        // The stored city lies in Singapore, but the expected times are fetched from the Malaysian
        // service for Johor.
        ActivityMain main = cityChosen("Singapore", "Woodlands", "SG", 1.436, 103.786);
        Calendar now = Calendar.getInstance();
        String html = get("http://www.e-solat.gov.my/web/waktusolat.php?negeri=Johor&state=Johor&zone=JHR02&year="
                + now.get(Calendar.YEAR) + "&jenis=year&bulan=" + (now.get(Calendar.MONTH) + 1));
        // The part after today's zero-padded day cell, up to the end of its table row, holds
        // today's cells only.
        String row = html.split(String.format(Locale.ROOT, "<font size=\"2\">%02d-", now.get(Calendar.DAY_OF_MONTH)))[1].split("</tr>")[0];
        // Each time cell reads as hours, a dot, then two-digit minutes, for example 1.15.
        Matcher cell = Pattern.compile("<font size=\"2\">(\\d+)\\.(\\d\\d)<").matcher(row);
        List<String> times = new ArrayList<>();
        // Worked through: the cell at i = 1 reading 5.45 becomes 05:45, and the cell at i = 3
        // reading 1.15 becomes 13:15.
        for (int i = 0; cell.find(); i++) {
            int hour = Integer.parseInt(cell.group(1));
            // Imsak is left out; Subuh and Syuruk are in the morning, the others after noon
            if (i > 0) times.add(String.format(Locale.ROOT, "%02d:%s", i > 2 && hour < 12 ? hour + 12 : hour, cell.group(2)));
        }

        final RecyclerView list = page(main, R.id.navigation_calendar, R.id.CALENDAR_RECYCLER);
        // Unlike the Turkish case, today's row here is at index day of month minus 1.
        final int today = now.get(Calendar.DAY_OF_MONTH) - 1;
        // Waits only until the list reaches today's position, not until it holds the whole month.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > today);
        assertEquals(times, shownTimes(row(list, today)));
    }

    @Test
    public void indonesianFajrIsSubuhNotImsak() throws Exception {
        Calendar now = Calendar.getInstance();
        // The form asks for the whole current month, whose month value is one-based because
        // Calendar counts months from 0.
        JsonObject answer = new JsonParser().parse(post("http://sihat.kemenag.go.id/site/get_waktu_sholat", "application/x-www-form-urlencoded",
                "tahun=" + now.get(Calendar.YEAR) + "&bulan=" + (now.get(Calendar.MONTH) + 1) + "&h=0&lokasi=1301")).getAsJsonObject();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now.getTime());
        // The answer keys each day by its yyyy-MM-dd date.
        JsonObject times = answer.getAsJsonObject("data").getAsJsonObject(day);

        // The app's own parse of the same request; only today's entry is checked.
        for (str_monthly_schedule s : Api.getIndonesian("1301", app)) {
            if (!s.getDate().equals(day)) continue;
            assertEquals(times.get("subuh").getAsString(), s.getFajr());
            // Also fails if the stub's Imsak and Subuh are the same, because then the two rules
            // could not be told apart.
            assertNotEquals(times.get("imsak").getAsString(), s.getFajr());
            return;
        }
        // Reached only when the parsed list has no entry for today.
        throw new AssertionError("no times for " + day);
    }

    @Test
    public void qiblaBearingPointsToTheKaabaFromEveryQuarter() {
        double[][] places = {{40.7128, -74.006}, {51.5074, -0.1278}, {35.68, 139.69}, {-6.2088, 106.8456},
                {-33.92, 18.42}, {-33.8688, 151.2093}, {21.31, -157.86}, {35.7, 51.4}};
        for (double[] p : places) {
            // Adding 360 and taking the remainder brings the calculator's angle into 0 to 360 like
            // the reference, so -73 becomes 287.
            double bearing = (QiblaDirectionCalculator.getQiblaDirectionFromNorth(p[0], p[1]) + 360) % 360;
            // The coordinates mix northern and southern latitudes with eastern and western
            // longitudes; the message names the point that fails, and the tolerance is a hundredth
            // of a degree.
            assertEquals(p[0] + "," + p[1], greatCircleBearing(p[0], p[1]), bearing, 0.01);
        }
    }

    @Test
    public void promotedAppsLeaveOutTheInstalledOnes() {
        android.content.pm.PackageInfo quran = new android.content.pm.PackageInfo();
        quran.packageName = "com.example.quranreader";
        quran.applicationInfo = new android.content.pm.ApplicationInfo();
        quran.applicationInfo.packageName = quran.packageName;
        // Registering the package makes the package manager report it as installed, which getApps
        // is expected to check.
        shadowOf(app.getPackageManager()).installPackage(quran);

        List<String> shown = new ArrayList<>();
        for (str_app_promo p : Api.getApps(app)) shown.add(p.getPackage_name());
        // Exactly three apps are expected to remain once both the installed app and this app are
        // left out.
        assertEquals(3, shown.size());
        assertEquals(false, shown.contains("com.example.quranreader") || shown.contains(app.getPackageName()));
    }

    /**
     * Once Isha has passed, the countdown runs to tomorrow's Fajr as stored, not to today's Fajr a
     * day later.
     */
    @Test
    public void afterIshaTheCountdownRunsToTomorrowsFajr() {
        ActivityMain main = casablanca();
        // Waits until the app has stored its own times, so that its loading cannot overwrite the
        // values set below.
        Screens.waitFor(() -> !app.getPreference().getPrayerTime(prayer_type.ID_ISHA).equals("00:00"));
        for (prayer_type id : new prayer_type[]{prayer_type.ID_FAJR, prayer_type.ID_DHUDHR, prayer_type.ID_ASR, prayer_type.ID_MAGHRIB, prayer_type.ID_ISHA}) {
            // With every time at midnight, all of today's prayers have passed whenever the test
            // runs.
            app.getPreference().setPrayerTime(id, "00:00", "00:00");
        }
        // Only the second value is 05:30; the countdown is expected to use it and not the first
        // value.
        app.getPreference().setPrayerTime(prayer_type.ID_FAJR, "00:00", "05:30");
        // This broadcast makes the main fragment read the stored times again and restart its
        // countdown.
        app.sendBroadcast(new Intent("FRAGMENT_MAIN").putExtra("CMD", FragmentMain.CMD_PRAYER_UPD));
        // The expected target is tomorrow at 05:30:00.
        Calendar fajr = Calendar.getInstance();
        fajr.add(Calendar.DAY_OF_YEAR, 1);
        fajr.set(Calendar.HOUR_OF_DAY, 5);
        fajr.set(Calendar.MINUTE, 30);
        fajr.set(Calendar.SECOND, 0);
        // Gives the countdown two seconds to tick at least once with the new times.
        Screens.idle(Duration.ofSeconds(2));
        String[] left = ((TextView) main.findViewById(R.id.MAIN_NEXT_PRAYER_TIME)).getText().toString().split(":");
        // The label reads H:MM:SS, so 07:30:00 gives 7 × 3600 + 30 × 60 = 27000 seconds.
        long seconds = Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]);
        // Five seconds of slack covers the idle above and the time the label lags behind.
        assertEquals((fajr.getTimeInMillis() - System.currentTimeMillis()) / 1000, seconds, 5);
    }

    private ActivityMain casablanca() {
        return cityChosen("Morocco", "Casablanca", "MA", 33.5731, -7.5898);
    }

    /** The city as the tutorial stores a choice, then the main screen. */
    private ActivityMain cityChosen(String country, String city, String code, double lat, double lon) {
        // Clears the stored cities so that the new city, with id 1, is the only one.
        app.getDatabaseUserHandler().removeAllCities();
        app.getDatabaseUserHandler().insertCity(new str_usr_city(1, country, city, city, code, 1, (float) lat, (float) lon));
        app.getPreference().setUserManualLocation(country, city, code);
        app.getPreference().setUserManualLatLng(new LatLng(lat, lon));
        // Turning off detection makes the app use the manual choice above and not a detected
        // location.
        app.getPreference().setAutoDetect(false);
        return Screens.open(ActivityMain.class, new Intent(app, ActivityMain.class));
    }

    /** Taps the page's item in the bottom navigation; returns the page's view. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T page(final ActivityMain main, int item, final int view) {
        // Waits until the page's view exists and is shown, since switching pages may finish after
        // the tap returns.
        Screens.tap(main.findViewById(item));
        Screens.waitFor(() -> main.findViewById(view) != null && main.findViewById(view).isShown());
        // The cast is unchecked: the caller's type has to match the view the id names.
        return (T) main.findViewById(view);
    }

    /** The row the list shows at a position, as its adapter binds it. */
    private static View row(RecyclerView list, int position) {
        // Building and binding a new holder lets any position be read, including ones scrolled off
        // screen, without relying on the laid-out children.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> shownTimes(View row) {
        List<String> times = new ArrayList<>();
        for (int id : new int[]{R.id.ITEM_FAJR, R.id.ITEM_SUNRISE, R.id.ITEM_DHUHR, R.id.ITEM_ASR, R.id.ITEM_MAGHRIB, R.id.ITEM_ISHA}) {
            times.add(text(row, id));
        }
        return times;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonArray day(JsonArray feed, int i) {
        return feed.get(i).getAsJsonObject().getAsJsonArray("cards");
    }

    private static String field(JsonArray cards, int i, String name) {
        return cards.get(i).getAsJsonObject().get(name).getAsString();
    }

    /** Initial great-circle course to the Kaaba, 0-360 degrees from north. */
    private static double greatCircleBearing(double lat, double lon) {
        // Converts the point and the Kaaba's latitude to radians, with dl as the longitude
        // difference from the point to the Kaaba.
        double f = Math.toRadians(lat), fk = Math.toRadians(21.4225), dl = Math.toRadians(39.8261 - lon);
        // atan2 gives the course in the range -180 to 180.
        double b = Math.toDegrees(Math.atan2(Math.sin(dl), Math.cos(f) * Math.tan(fk) - Math.sin(f) * Math.cos(dl)));
        // Shifts the course into 0 to 360, so -60 becomes 300.
        return (b + 360) % 360;
    }

    private static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String post(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting output and writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // The body is written and closed before reading begins.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream a single token; an empty answer makes next
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
