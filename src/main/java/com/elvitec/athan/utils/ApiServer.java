/*
 * Fetches remote content and turns each reply into the app's data types. Haramain prayer
 * recordings come from an XML listing scanned by hand, and nearby venues come from Foursquare
 * JSON. Wallpapers, cards, sounds and TV media are read from XML with Simple XML's Persister, a
 * radio stream comes from a playlist, and version and promo records are parsed from JSON with
 * Gson. Instance methods read request URLs and keys from string resources through the Context
 * given to the constructor, while getVersion and getPromo are static and take their own Context.
 * Each method wraps its request and parsing in a catch that prints the stack trace and returns
 * null, an empty list or what was built so far.
 */
package com.elvitec.athan.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_app_promo;
import com.elvitec.athan.struct.str_api_foursquare;
import com.elvitec.athan.struct.str_api_media;
import com.elvitec.athan.struct.str_api_sounds;
import com.elvitec.athan.struct.str_api_wallpapers;
import com.elvitec.athan.struct.str_app;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.struct.str_http_response;
import com.elvitec.athan.struct.str_version;

import com.elvitec.athan.util.AppPromoSort;
import com.elvitec.athan.util.PlsParser;
import com.elvitec.athan.util.Preference;

import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    /**
     * Used to resolve string resources for request URLs, keys and labels.
     */
    private Context context;

    public ApiServer(Context context) {
        this.context = context;
    }

    /**
     * Selects which city name resource goes into the haramain listing and file URLs.
     */
    public enum City {
        Madeenah, Makkah
    }

    /**
     * Each value picks both the prayer name used in the haramain URLs and the display prayer name
     * stored in the result.
     */
    public enum Prayer {
        FAJR, MAGHRIB, ISHA
    }

    /**
     * Builds the listing URL from the reciter, city and prayer, downloads the XML text, and scans
     * it for the first file element that is an original-source mp3 and not a 32kbps one. It
     * returns that element's metadata with a full mp3 URL, or null when nothing qualifies or any
     * step throws.
     */
    public str_haramain getHaramain(City city, Prayer prayer, String reciter) {
        try {

            String vCity = "";
            String vPrayer = "";
            String haramainPrayer = "";

            switch (city) {
                case Madeenah:
                    vCity = context.getString(R.string.haramain_city_name_madeenah);
                    break;
                case Makkah:
                    vCity = context.getString(R.string.haramain_city_name_makkah);
                    break;
                default:
                    break;
            }

            switch (prayer) {
                case FAJR:
                    vPrayer = context.getString(R.string.haramain_prayer_name_fajr);
                    haramainPrayer = context.getString(R.string.prayer_fajr);
                    break;
                case MAGHRIB:
                    vPrayer = context.getString(R.string.haramain_prayer_name_maghrib);
                    haramainPrayer = context.getString(R.string.prayer_maghrib);
                    break;
                case ISHA:
                    vPrayer = context.getString(R.string.haramain_prayer_name_isha);
                    haramainPrayer = context.getString(R.string.prayer_isha);
                    break;
                default:
                    break;
            }

            // The haramain_file_xml resource is a format string filled with the reciter, city name
            // and prayer name, in that order.
            String command = context.getString(R.string.haramain_file_xml, reciter, vCity, vPrayer);

            HttpRequest req = new HttpRequest();
            str_http_response res = req.GET(command, null);
            String data = res.getData();

            // Each rejected element is cut off the front of data, so every pass examines the next
            // file block, and the first accepted block returns at once.
            while (data.indexOf("<file") > 0) {

                // If the "</file>" end marker is absent, indexOf gives -1 and substring throws.
                // The outer catch then returns null.
                String file = data.substring(data.indexOf("<file"), data.indexOf("</file>"));

                if (file.contains("32kbps.mp3") || !file.contains(".mp3") || !file.contains("source=\"original\"")) {
                    data = data.substring(data.indexOf("</file>") + 7);
                    continue;
                }

                String album = "";
                String artist = "";
                String title = "";
                String link = "";

                // The offsets 7, 8 and 7 skip the opening tags "<album>", "<artist>" and
                // "<title>". A missing closing tag makes substring throw, which leaves that field
                // empty instead of aborting the scan.
                try {
                    album = file.substring(file.indexOf("<album>") + 7, file.indexOf("</album>"));
                } catch (Exception ignored) {
                }
                try {
                    artist = file.substring(file.indexOf("<artist>") + 8, file.indexOf("</artist>"));
                } catch (Exception ignored) {
                }
                try {
                    title = file.substring(file.indexOf("<title>") + 7, file.indexOf("</title>"));
                } catch (Exception ignored) {
                }
                // Takes the text from index 12 of the element through the end of its first ".mp3";
                // for example, if ".mp3" starts at 40, the end index is 44. This step is not
                // guarded, so a failure here reaches the outer catch and yields null.
                link = file.substring(12, file.indexOf(".mp3") + ".mp3".length());

                Log.i("haramain", "album: " + album);
                Log.i("haramain", "artist: " + artist);
                Log.i("haramain", "title: " + title);
                Log.i("haramain", "link: " + link);

                // The extracted name is expanded into a full URL through the haramain_file_mp3
                // format, using the reciter, city and prayer.
                link = context.getString(R.string.haramain_file_mp3, reciter, vCity, vPrayer, link);

                return new str_haramain(haramainPrayer, artist, album, title, link);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the search URL from the client id and secret resources, the coordinates and the
     * query, then reads response.venues from the reply. Any failure returns the venues collected
     * so far, which is an empty list if the request or top-level parse failed.
     */
    public List<str_api_foursquare> getFoursquarePlaces(double latitude, double longitude, String query) {
        List<str_api_foursquare> listPlaces = new ArrayList<>();
        try {
            Preference pref = new Preference(context);
            pref.getSettingsMetric();
            String format = context.getString(R.string.foursquare_api, context.getString(R.string.foursquare_client_id), context.getString(R.string.foursquare_client_secret), String.valueOf(latitude), String.valueOf(longitude), query);
            HttpRequest req = new HttpRequest();
            str_http_response res = req.GET(format, null);

            JSONObject json = new JSONObject(res.getData());
            JSONArray list = json.getJSONObject("response").getJSONArray("venues");
            for (int i = 0; i < list.length(); i++) {
                // Each venue is turned back into its JSON string and parsed on its own. A venue
                // that fails to convert stops the loop, but earlier venues are kept.
                listPlaces.add(new Gson().fromJson(list.getString(i), str_api_foursquare.class));
            }
            return listPlaces;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPlaces;
    }

    /**
     * Deserializes the wallpaper XML with Persister, or returns null when the request or parse
     * fails.
     */
    public str_api_wallpapers getWallpapers() {
        str_api_wallpapers wallpapers = null;
        try {
            String url = context.getString(R.string.server_wallpapers);

            HttpRequest http = new HttpRequest();
            str_http_response res = http.GET(url, null);

            wallpapers = new Persister().read(str_api_wallpapers.class, res.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpapers;
    }

    /**
     * Follows the same flow and XML type as getWallpapers but uses the cards URL resource, so
     * cards come back as str_api_wallpapers.
     */
    public str_api_wallpapers getCards() {
        str_api_wallpapers cards = null;
        try {
            String url = context.getString(R.string.server_cards);

            HttpRequest http = new HttpRequest();
            str_http_response res = http.GET(url, null);

            cards = new Persister().read(str_api_wallpapers.class, res.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cards;
    }

    /**
     * Downloads and parses the sounds XML, returning null on any failure.
     */
    public str_api_sounds getSounds() {
        str_api_sounds sounds = null;
        try {
            String url = context.getString(R.string.server_sounds);

            HttpRequest http = new HttpRequest();
            str_http_response res = http.GET(url, null);

            sounds = new Persister().read(str_api_sounds.class, res.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sounds;
    }

    /**
     * Downloads and parses the TV media XML, returning null on any failure.
     */
    public str_api_media getMediaTv() {
        str_api_media tv = null;
        try {
            String url = context.getString(R.string.server_media_tv);

            HttpRequest http = new HttpRequest();
            str_http_response res = http.GET(url, null);

            tv = new Persister().read(str_api_media.class, res.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tv;
    }

    /**
     * Resolves a playlist URL to a stream by taking the first URL that PlsParser reports. An empty
     * list makes get(0) throw, which is caught and gives null.
     */
    public String getAudioRadioByPls(String url) {
        String streamUrl = null;
        try {
            List<String> url_v = new PlsParser(url).getUrls();
            streamUrl = url_v.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamUrl;
    }

    /**
     * Returns the str_app entry whose package name equals this app's package. It returns null when
     * the status is not 200, no entry matches, or anything throws.
     */
    public static str_app getVersion(Context context) {
        try {
            String url = "http://app-updates.example/update/android/app_version.json";
            HttpRequest req = new HttpRequest();
            str_http_response res = req.GET(url, null);

            if (res.getCode() == 200) {
                str_version versions = new Gson().fromJson(res.getData(), str_version.class);
                for (int i = 0; i < versions.getElvitec().length; i++) {
                    if (versions.getElvitec()[i].getPackage_name().equals(context.getPackageName())) {
                        return versions.getElvitec()[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the promoted apps, drops the first entry matching this app's own package, and sorts
     * the rest by ascending priority. A non-200 reply leaves the empty list.
     */
    public static List<str_app_promo> getPromo(Context context) {
        List<str_app_promo> list = new ArrayList<str_app_promo>();
        // This resource is read before the try, so a missing resource throws to the caller instead
        // of being caught.
        String api = context.getString(R.string.promo_app);
        try {
            HttpRequest req = new HttpRequest();
            str_http_response res = req.GET(api, null);

            if (res.getCode() == 200) {
                str_api_app_promo json = new Gson().fromJson(res.getData(), str_api_app_promo.class);
                list = json.getElvitec();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPackage_name().equals(context.getPackageName())) {
                        // Breaking right after remove keeps the index loop from running over the
                        // shifted list, so at most one matching entry is removed.
                        list.remove(i);
                        break;
                    }
                }
                Collections.sort(list, AppPromoSort.getComparator(AppPromoSort.SortParameter.ID_PRIORITY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
