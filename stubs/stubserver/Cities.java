// Stands in for Google's place data (and the device geocoder's): a few dozen cities from data/places/cities.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Cities {

    public static final class City {
        public final String name;
        public final String countryCode;
        public final String state;
        public final String stateCode;
        public final double lat;
        public final double lon;
        private final Map<String, String> names = new LinkedHashMap<>();
        private final Map<String, String> countryNames = new LinkedHashMap<>();

        City(JsonObject o, JsonObject countries) {
            name = o.get("name").getAsString();
            countryCode = o.get("country").getAsString();
            state = o.get("state").getAsString();
            stateCode = o.has("state_code") ? o.get("state_code").getAsString() : null;
            lat = o.get("lat").getAsDouble();
            lon = o.get("lon").getAsDouble();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("names").entrySet()) {
                names.put(e.getKey(), e.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> e : countries.getAsJsonObject(countryCode).entrySet()) {
                countryNames.put(e.getKey(), e.getValue().getAsString());
            }
        }

        /** The city's name in the language, English where the data has none. */
        public String name(String lang) {
            return names.containsKey(lang) ? names.get(lang) : name;
        }

        public String country(String lang) {
            return countryNames.containsKey(lang) ? countryNames.get(lang) : countryNames.get("en");
        }

        List<String> allNames() {
            List<String> all = new ArrayList<>(names.values());
            all.add(0, name);
            return all;
        }

        private String words() {
            StringBuilder sb = new StringBuilder(" ");
            for (String s : allNames()) sb.append(norm(s)).append(' ');
            for (String s : countryNames.values()) sb.append(norm(s)).append(' ');
            sb.append(norm(state)).append(' ');
            if (stateCode != null) sb.append(norm(stateCode)).append(' ');
            return sb.toString();
        }
    }

    private static List<City> all;
    private static JsonObject countries;

    private Cities() {
    }

    static synchronized List<City> all() {
        if (all == null) {
            JsonObject root = Exchange.data("places/cities.json").getAsJsonObject();
            List<City> list = new ArrayList<>();
            for (JsonElement e : root.getAsJsonArray("cities")) {
                list.add(new City(e.getAsJsonObject(), root.getAsJsonObject("countries")));
            }
            all = list;
            countries = root.getAsJsonObject("countries");
        }
        return all;
    }

    /** A country's name in the language (English where the data has none) from its ISO code; the code when unknown. */
    static String countryName(String iso, String lang) {
        all();
        if (!countries.has(iso)) return iso;
        JsonObject names = countries.getAsJsonObject(iso);
        return (names.has(lang) ? names.get(lang) : names.get("en")).getAsString();
    }

    /** Lower case, accents dropped, punctuation turned into spaces. */
    static String norm(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        return n.replaceAll("[\\p{Punct}\\s]+", " ").trim();
    }

    /** Autocomplete: the first word typed starts a word of the city's name, every other word starts some word of it, its state or country. */
    static List<City> autocomplete(String input) {
        String[] tokens = norm(input).split(" ");
        List<City> found = new ArrayList<>();
        for (City c : all()) {
            StringBuilder names = new StringBuilder(" ");
            for (String s : c.allNames()) names.append(norm(s)).append(' ');
            if (tokens[0].isEmpty() || !names.toString().contains(" " + tokens[0])) continue;
            boolean every = true;
            for (String t : tokens) every &= c.words().contains(" " + t);
            if (every) found.add(c);
        }
        return found;
    }

    /** Geocoding by name: cities whose name is in the text, best first (country and state named too score higher). */
    public static List<City> byName(String text) {
        // Only listed city names found whole in the text count, so a street address or an unlisted
        // town gives an empty list, where the Android Geocoder resolves such names to addresses.
        final String t = " " + norm(text) + " ";
        final Map<City, Integer> score = new LinkedHashMap<>();
        for (City c : all()) {
            int s = 0;
            for (String n : c.allNames()) if (t.contains(" " + norm(n) + " ")) s = 4;
            if (s == 0) continue;
            for (String n : c.countryNames.values()) if (t.contains(" " + norm(n) + " ")) s |= 2;
            if (t.contains(" " + norm(c.state) + " ") || (c.stateCode != null && t.contains(" " + norm(c.stateCode) + " "))) s |= 1;
            score.put(c, s);
        }
        List<City> list = new ArrayList<>(score.keySet());
        Collections.sort(list, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return score.get(b) - score.get(a);
            }
        });
        return list;
    }

    /** Reverse geocoding: cities within maxKm of the point, nearest first. */
    public static List<City> near(final double lat, final double lon, double maxKm) {
        // Only listed cities within maxKm come back, so a point far from all of them gives an
        // empty list, where the Android Geocoder describes the area around any point, down to
        // streets.
        List<City> list = new ArrayList<>();
        for (City c : all()) if (km(lat, lon, c.lat, c.lon) <= maxKm) list.add(c);
        Collections.sort(list, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return Double.compare(km(lat, lon, a.lat, a.lon), km(lat, lon, b.lat, b.lon));
            }
        });
        return list;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
