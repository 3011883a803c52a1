/*
 * Fetches and parses remote data for the app: promoted apps, radio stream URLs, nearby places,
 * recordings for prayers in Makkah and Madeenah, Hijri date corrections, media, sound and
 * wallpaper catalogues, and monthly prayer schedules from Indonesian, Malaysian and Turkish
 * services. Every public method is static and makes blocking network calls through HttpRequest or
 * Ion's get(), so each blocks its calling thread until the response arrives. Responses are decoded
 * with Gson, org.json, Simple XML or plain string slicing, and the three schedule methods each
 * turn their source into str_monthly_schedule rows. Most methods catch every exception and return
 * an empty list, a default object or null, but getLocalizeCity and getPlacesSearch let failures
 * reach the caller.
 */
package com.elvitec.athan.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_app_promo;
import com.elvitec.athan.struct.str_api_foursquare;
import com.elvitec.athan.struct.str_api_hijiri_correction;
import com.elvitec.athan.struct.str_api_media;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.struct.str_api_sounds;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.struct.str_api_wallpapers;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.struct.str_city_lang;
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.struct.str_http_response;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_places;
import com.elvitec.athan.struct.str_today;
import com.elvitec.athan.utils.HttpRequest;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

public class Api {

    /**
     * Formats a count of minutes as zero-padded HH:MM with Locale.US so the digits stay ASCII; for
     * example, 795 gives 13:15, and values of 1440 or more give hours above 24.
     */
    private static String minToTime(int min) {
        return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
    }

    /**
     * Inverse of minToTime: "13:15" gives 13 * 60 + 15 = 795. The input must contain a colon with
     * numeric parts on both sides, or it throws.
     */
    private static int calcMin(String my_time_str) {
        String[] time = my_time_str.split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /**
     * Returns the text between the first '>' and the first '<' with newlines, spaces and tabs
     * removed. The Malaysian parser calls it on a string whose leading '<' of "<font" has been cut
     * off, so the first '>' closes the font tag and the first '<' opens the closing tag, leaving
     * just the cell text.
     */
    private static String extract(@NonNull String str) {
        return str.substring(str.indexOf(">") + 1, str.indexOf("<")).replace("\n", "").replace(" ", "").replace("\t", "");
    }

    public static List<str_app_promo> getApps(Context context) {
        return getApps(context, "https://content.appvendor.example/promotion/app_promotion.json");
    }

    /**
     * Fetches the promotion JSON, drops this app's own package and any package already installed,
     * and sorts the rest by AppPromoSort's ID_PRIORITY comparator. A non-200 response gives an
     * empty list, and an exception partway through returns whatever was added before it.
     */
    public static List<str_app_promo> getApps(Context context, String url) {
        List<str_app_promo> apps = new ArrayList<>();
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET(url, null);
            if (response.getCode() == 200) {
                Gson gson = new Gson();
                str_api_app_promo _apps = gson.fromJson(response.getData(), str_api_app_promo.class);

                apps = new ArrayList<>();
                Utils util = new Utils(context);
                for (int i = 0; i < _apps.getElvitec().size(); i++) {
                    if (_apps.getElvitec().get(i).getPackage_name().equals(context.getPackageName()) || util.isPackageExisted(_apps.getElvitec().get(i).getPackage_name())) continue;
                    apps.add(_apps.getElvitec().get(i));
                }
                // If every entry was filtered out, the full list is shown instead, so the result
                // is only empty when the feed itself is.
                if (apps.size() == 0) {
                    apps.addAll(_apps.getElvitec());
                }
                Collections.sort(apps, AppPromoSort.getComparator(AppPromoSort.SortParameter.ID_PRIORITY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * A URL ending in ".mp3" is returned as is; anything else is treated as a PLS playlist, and
     * its first entry is returned. Any failure, including an empty playlist, gives null.
     */
    public static String getAudioRadioByPls(String url) {
        try {
            Log.i("DEBUG", url);
            if (url.lastIndexOf(".mp3") == url.length() - 4) {
                return url;
            }
            PlsParser plsParser = new PlsParser(url);
            return plsParser.getUrls().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The radius argument is sent as the query parameter of the venue search, not as a distance.
     * The response code is not checked, so an error body fails JSON parsing and the list collected
     * so far is returned, which is empty in that case.
     */
    public static List<str_api_foursquare> getFoursquarePlaces(Context context, double lat, double lon, String radius) {
        List<str_api_foursquare> places = new ArrayList<>();
        try {
            String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
            String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
            String api_url = String.format("https://api.foursquare.com/v2/venues/search?client_id=%1$s&client_secret=%2$s&v=20130815&ll=%3$s,%4$s&query=%5$s", client_id, client_secret, String.valueOf(lat), String.valueOf(lon), radius);

            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET(api_url, null);

            JSONObject jo_response = new JSONObject(response.getData());
            JSONArray ja_venues = jo_response.getJSONObject("response").getJSONArray("venues");
            for (int i = 0; i < ja_venues.length(); i++) {
                // Each venue is re-serialised by org.json and mapped onto str_api_foursquare with
                // Gson, so only fields that class declares are kept.
                str_api_foursquare place = new Gson().fromJson(ja_venues.getString(i), str_api_foursquare.class);
                places.add(place);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * The key strings are the last part of the recording item names built in getHaramain.
     */
    public enum Prayer {
        FAJR("Fajr"), MAGHRIB("Maghrib"), ISHA("Isha");

        private String key;

        Prayer(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * The key strings are the middle part of the recording item names built in getHaramain.
     */
    public enum City {
        Madeenah("Madeenah"), Makkah("Makkah");

        private String key;

        City(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * Builds the item name from prefix, city key and prayer key (Makkah with Fajr gives prefix +
     * "MakkahFajr") and reads that item's file listing XML. It returns the first suitable mp3 with
     * the localized prayer title, or null when none matches or anything fails.
     */
    public static str_haramain getHaramain(Context context, City city, Prayer prayer, String prefix) {
        try {
            String prayer_title = "";
            String key = prayer.getKey();
            String city_key = city.getKey();
            switch (prayer) {
                case FAJR: {
                    prayer_title = context.getString(R.string.prayer_fajr);
                    break;
                }
                case MAGHRIB: {
                    prayer_title = context.getString(R.string.prayer_maghib);
                    break;
                }
                case ISHA: {
                    prayer_title = context.getString(R.string.prayer_isha);
                    break;
                }
            }

            String url_api = String.format("https://archive.org/download/%1$s%2$s%3$s/%1$s%2$s%3$s_files.xml", prefix, city_key, key);

            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET(url_api, null);
            String data = response.getData();

            while (data.indexOf("<file") > 0) {
                String media = data.substring(data.indexOf("<file"), data.indexOf("</file>"));
                // Only full-quality originals qualify: the entry must mention .mp3 and
                // source="original" and must not be a 32kbps derivative.
                if (!media.contains("32kbps.mp3") && media.contains(".mp3") && media.contains("source=\"original\"")) {
                    String artist = "";
                    String album = "";
                    String title = "";
                    try {
                        // The offsets 8, 7 and 7 are the lengths of the opening tags, so each
                        // substring starts at the tag's text. A missing tag leaves the empty
                        // default because the exception is ignored.
                        artist = media.substring(media.indexOf("<artist>") + 8, media.indexOf("</artist>"));
                    } catch (Exception e) { }
                    try {
                        album = media.substring(media.indexOf("<album>") + 7, media.indexOf("</album>"));
                    } catch (Exception e) { }
                    try {
                        title = media.substring(media.indexOf("<title>") + 7, media.indexOf("</title>"));
                    } catch (Exception e) { }
                    String link = media.substring(12, media.indexOf(".mp3") + 4);

                    Log.i("haramain", "album: " + album);
                    Log.i("haramain", "artist: " + artist);
                    Log.i("haramain", "title: " + title);
                    Log.i("haramain", "link: " + link);

                    // The link is a file name relative to the item, so it is appended to the same
                    // download path used for the listing.
                    return new str_haramain(prayer_title, artist, album, title, String.format("https://archive.org/download/%1$s%2$s%3$s/%4$s", prefix, city_key, key, link));
                }

                data = data.substring(data.indexOf("</file>") + 7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the parsed correction data on HTTP 200; a non-200 response or any exception gives a
     * freshly constructed str_api_hijiri_correction instead of null.
     */
    public static str_api_hijiri_correction getHijiriCorrection() {
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET("https://content.appvendor.example/hijri/app_Android_hijridate.json", null);
            if (response.getCode() == 200) {
                Gson gson = new Gson();
                return gson.fromJson(response.getData(), str_api_hijiri_correction.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new str_api_hijiri_correction();
    }

    /**
     * Posts the current year and month (Calendar.MONTH is zero-based, hence +1) with the location
     * id to the Indonesian schedule endpoint and blocks on the JSON result. Each entry of "data"
     * becomes one row, keyed by the entry name as the date.
     */
    public static List<str_monthly_schedule> getIndonesian(String id, Context context) {
        List<str_monthly_schedule> indonesian_times = new ArrayList<>();
        try {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;

            JsonObject jsonObject = Ion.with(context)
                    .load("http://sihat.kemenag.go.id/site/get_waktu_sholat")
                    .setHeader("Referer", "http://sihat.kemenag.go.id/waktu-sholat")
                    .setBodyParameter("tahun", year + "")
                    .setBodyParameter("bulan", month + "")
                    .setBodyParameter("h", 0 + "")
                    .setBodyParameter("lokasi", id).asJsonObject().get();
            Log.i("DEBUG", jsonObject.toString());
            // Rows are read only when message is "Success"; anything else returns an empty list.
            if ("Success".equals(jsonObject.get("message").getAsString())) {
                JsonObject o = jsonObject.getAsJsonObject("data");
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                    JsonObject jo_times = entry.getValue().getAsJsonObject();
                    String[] times = new String[7];
                    times[0] = jo_times.get("imsak").getAsString();
                    times[1] = jo_times.get("terbit").getAsString();
                    times[2] = jo_times.get("dzuhur").getAsString();
                    times[3] = jo_times.get("ashar").getAsString();
                    times[4] = jo_times.get("maghrib").getAsString();
                    times[5] = jo_times.get("isya").getAsString();
                    times[6] = jo_times.get("subuh").getAsString();
                    Log.i("DEBUG", entry.getKey() + ": " + times[0] + " | " + times[1] + " | " + times[2] + " | " + times[3] + " | " + times[4] + " | " + times[5]);

                    // The row takes subuh as its first time, followed by terbit, dzuhur, ashar,
                    // maghrib and isya; imsak is read only for the log line.
                    str_monthly_schedule schedule = new str_monthly_schedule("Indonesia", entry.getKey(), times[6], times[1], times[2], times[3], times[4], times[5]);
                    indonesian_times.add(schedule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DEBUG", e.getMessage());
        }

        return indonesian_times;
    }

    /**
     * The first argument is URL-encoded into the geocode address parameter and the second goes
     * unencoded into the language parameter. There is no try block, so network or parse errors
     * reach the caller.
     */
    public static str_city_lang getLocalizeCity(String lat, String lon) {
        String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(lat) + "&language=" + lon;
        HttpRequest hr = new HttpRequest();
        str_http_response response = hr.GET(url, null);
        Gson gson = new Gson();

        return gson.fromJson(response.getData(), str_city_lang.class);
    }

    /**
     * The location string is split on '_' into two parts that are URL-encoded; the first fills
     * both the negeri and state parameters and the second fills zone. Each month page is scraped
     * as HTML, and rows are built from its table.
     */
    public static List<str_monthly_schedule> getMalaysiaTimes(String location, Context context) {
        List<str_monthly_schedule> times = new ArrayList<>();

        try {
            final Calendar calendar = Calendar.getInstance();
            int curr_year = calendar.get(Calendar.YEAR);
            int curr_month = calendar.get(Calendar.MONTH) + 1;

            String[] _location = location.split("_");
            _location[0] = URLEncoder.encode(_location[0]);
            _location[1] = URLEncoder.encode(_location[1]);

            // Current month and the next one; stops once the year has rolled over
            for (int year = curr_year; year == curr_year; year++) {
                // Fetches the current month and the next. With curr_month 5 it loads months 5 and
                // 6 and stops. With curr_month 12 it loads December, then month becomes 13, which
                // rolls year and month to January of the next year; after that the year check ends
                // both loops.
                for (int month = curr_month; month <= curr_month + 1 && year == curr_year; month++) {
                    if (month == 13) {
                        year++;
                        month = 1;
                    }

                    String url = "http://www.e-solat.gov.my/web/waktusolat.php?negeri=" + _location[0] + "&state=" + _location[0] + "&zone=" + _location[1] + "&year=" + year + "&jenis=year&bulan=" + month;
                    Log.i("DEBUG", String.valueOf(url));
                    String html = Ion.with(context)
                            .load(url)
                            .setTimeout(3000)
                            .asString().get();

                    // The year and month stamped on the rows come from the page's download link
                    // rather than the request, by reading the four characters after "year=" and
                    // the digits after "bulan=" up to the closing quote.
                    String check = html.substring(html.indexOf("muatturun"));
                    check = check.substring(check.indexOf("year=") + 5);
                    String _year = check.substring(0, 4);
                    int get_year = Integer.parseInt(_year);
                    check = check.substring(check.indexOf("bulan") + 6);
                    String _month = check.substring(0, check.indexOf("\""));
                    int get_month = Integer.parseInt(_month);

                    // Narrows the HTML to the schedule table, which starts at the #7C7C7C marker
                    // and ends before the next "<table", and starts at its second "<tr".
                    html = html.substring(html.indexOf("#7C7C7C"));
                    String temp = html.substring(0, html.indexOf("<table"));
                    String extract = temp.substring(temp.indexOf("<tr", 1));

                    while (extract.contains("tr ")) {
                        try {
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            String date = extract(extract);
                            // A first cell starting with "Tarikh" marks a header row, which is
                            // skipped by jumping to the next row.
                            if (date.startsWith("Tarikh")) {
                                extract = extract.substring(extract.indexOf("<tr", 1));
                                continue;
                            }

                            // The first two characters of the date cell give the day of month, so
                            // the cell must start with a two-digit day.
                            int day = Integer.parseInt(date.substring(0, 2));
                            String[] _times = new String[6];
                            // Each step drops everything up to and including the next '<' of
                            // "<font". Three steps pass the two cells after the date, and the
                            // following six steps read the six times in row order.
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[0] = extract(extract);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[1] = extract(extract);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[2] = extract(extract);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[3] = extract(extract);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[4] = extract(extract);
                            extract = extract.substring(extract.indexOf("<font") + 1);
                            _times[5] = extract(extract);

                            // Fix am/pm format
                            boolean err = false;
                            for (int i = 0; i < _times.length; i++) {
                                // Times such as "5.45" become "5:45" and then "05:45". Any time
                                // that is not five characters after this is treated as malformed,
                                // and the whole row is dropped.
                                _times[i] = _times[i].replace(".", ":");
                                if (_times[i].length() == 4) _times[i] = "0" + _times[i];
                                if (_times[i].length() != 5) {
                                    err = true;
                                    break;
                                }
                            }

                            if (!err) {
                                int prev_val = 0;
                                int d = 0;
                                // The page uses a 12-hour clock, so any time earlier than the one
                                // before it gets 720 minutes added. For example, 05:45, 07:02,
                                // 01:15 turns 01:15 (75) into 13:15 (795), and a following 04:30
                                // (270) becomes 16:30 because it is compared with 795.
                                for (int i = 0; i < 6; i++) {
                                    d = calcMin(_times[i]);
                                    if (d < prev_val)
                                        _times[i] = minToTime(720 + d);
                                    prev_val = calcMin(_times[i]);
                                }

                                str_monthly_schedule times1 = new str_monthly_schedule("Malaysia", String.format(Locale.US, "%d-%02d-%02d", get_year, get_month, day), _times[0], _times[1], _times[2], _times[3], _times[4], _times[5]);
                                times.add(times1);
                            }
                        } catch (Exception e) {
                            // Errors are caught per row, so one bad row is skipped and parsing
                            // moves on to the next "<tr".
                            e.printStackTrace();
                        }

                        extract = extract.substring(extract.indexOf("<tr", 1));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return times;
    }

    /**
     * Reads the media catalogue XML into str_api_media with Simple XML; any failure returns null.
     */
    public static str_api_media getMediaTv() {
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET("https://content.appvendor.example/Media/AthanMedia11.xml", null);
            Persister persister = new Persister();
            return persister.read(str_api_media.class, response.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries place autocomplete for the URL-encoded location text with English results and parses
     * the JSON into str_places. Exceptions are declared, not caught, so callers handle network and
     * parse failures.
     */
    public static str_places getPlacesSearch(String location, Context context) throws Exception {
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + "input=" + URLEncoder.encode(location, "UTF-8") + "&types=geocode&key=YOUR_GOOGLE_API_KEY" + "&result_type=locality|country" + "&language=" + Locale.ENGLISH.getLanguage() + "&maxResults=20";

        HttpRequest hr = new HttpRequest();
        str_http_response response = hr.GET(url, null);
        Gson gson = new Gson();
        str_places places = gson.fromJson(response.getData(), str_places.class);

        return places;
    }

    /**
     * Parses the sounds map XML and returns its sound list; any failure gives a new empty list.
     */
    public static List<str_api_sound> getSounds() {
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET("https://content.appvendor.example/sounds/sounds-map.xml", null);
            Persister persister = new Persister();
            str_api_sounds _sounds = persister.read(str_api_sounds.class, response.getData());
            return _sounds.getSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Parses a JSON array into a list via a TypeToken. A null parse result or any exception gives
     * an empty list, so this method never returns null.
     */
    public static List<str_today> getToday() {
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET("https://content.appvendor.example/today/today.json", null);
            Gson gson = new Gson();
            Type list = new TypeToken<List<str_today>>() {
            }.getType();
            List<str_today> today = gson.fromJson(response.getData(), list);
            if (today == null) {
                today = new ArrayList<>();
            }

            return today;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The location string is split on '_'; its second part is the state id, and an optional third
     * part is the city id. The city id is sent when it is non-zero, otherwise the state id. The
     * monthly SOAP response is sliced by hand into per-day records.
     */
    public static List<str_monthly_schedule> getTurkishTimes(String location, Context context) {
        List<str_monthly_schedule> times = new ArrayList<>();

        try {
            String[] _location = location.split("_");
            // This one location string is swapped for a fixed replacement before parsing.
            if ("13_1008_0".equals(location)) _location = "13_10080_9206".split("_");

            int state = Integer.parseInt(_location[1]);
            int city = 0;
            if (_location.length == 3) {
                city = Integer.parseInt(_location[2]);
            }

            String template = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body><AylikNamazVakti xmlns=\"http://tempuri.org/\" id=\"o0\" c:root=\"1\"><IlceID i:type=\"d:int\">" + (city == 0 ? state : city) + "</IlceID><username i:type=\"d:string\">YOUR_USERNAME</username><password i:type=\"d:string\">YOUR_PASSWORD</password></AylikNamazVakti></v:Body></v:Envelope>";

            String url = "http://namazvakti.diyanet.gov.tr/wsNamazVakti.svc";
            String html = Ion.with(context)
                    .load(url)
                    .setHeader("Content-Type", "text/xml; charset=utf-8")
                    .setHeader("SOAPAction", "http://tempuri.org/IwsNamazVakti/AylikNamazVakti")
                    .setStringBody(template)
                    .asString().get();
            Log.i("DEBUG", "Result: " + html);

            // Skips past the first "<a:NamazVakti>" (14 characters), cuts at the end of the result
            // element, and splits on the boundary between records, so each piece holds one day's
            // fields.
            String extract = html.substring(html.indexOf("<a:NamazVakti>") + 14);
            extract = extract.substring(0, extract.indexOf("</AylikNamazVaktiResult>"));
            String[] attrs = extract.split("</a:NamazVakti><a:NamazVakti>");
            String[] names = {"Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi"};
            for (String attr : attrs) {
                // Splitting on "><a:" leaves pieces like Key>value</a:Key. The key is the text
                // before the first '>', with any namespace prefix stripped, and the value runs
                // from there to the next '<'.
                String[] params = attr.split("><a:");
                String[] values = new String[6];
                String date = null;

                for (String param : params) {
                    String key = param;
                    if (key.contains(">")) {
                        key = key.substring(0, key.indexOf(">"));
                        if (key.contains(":"))
                            key = key.substring(key.indexOf(":") + 1);
                        String value = param.substring(param.indexOf(">") + 1);
                        value = value.substring(0, value.indexOf("<"));

                        if (names[0].equals(key)) {
                            values[0] = value;
                        } else if (names[1].equals(key)) {
                            values[1] = value;
                        } else if (names[2].equals(key)) {
                            values[2] = value;
                        } else if (names[3].equals(key)) {
                            values[3] = value;
                        } else if (names[4].equals(key)) {
                            values[4] = value;
                        } else if (names[5].equals(key)) {
                            values[5] = value;
                        } else if ("MiladiTarihKisa".equals(key)) {
                            date = value;
                        }
                    }
                }

                // The short date is split on dots and its parts are reversed, so a value a.b.c
                // becomes c-b-a. A record without MiladiTarihKisa leaves date null; the resulting
                // exception ends the whole parse and returns the rows built so far.
                params = date.split("\\.");
                Log.i("DEBUG", params[2] + "." + params[1] + "." + params[0] + ": " + values[0] + " | " + values[1] + " | " + values[2] + " | " + values[3] + " | " + values[4] + " | " + values[5]);

                str_monthly_schedule times1 = new str_monthly_schedule("Turkey", params[2] + "-" + params[1] + "-" + params[0], values[0], values[1], values[2], values[3], values[4], values[5]);

                times.add(times1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DEBUG", "!!!! " + e.getMessage());
        }

        return times;
    }

    /**
     * Parses the wallpapers XML and returns its wallpaper list; any failure gives a new empty
     * list.
     */
    public static List<str_api_wallpaper> getWallpapers() {
        try {
            HttpRequest hr = new HttpRequest();
            str_http_response response = hr.GET("https://content.appvendor.example/wallpapersv2/wallpapers.xml", null);
            Persister persister = new Persister();
            str_api_wallpapers _wallpapers = persister.read(str_api_wallpapers.class, response.getData());
            return _wallpapers.getWallpaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
