// Stands in for Foursquare's venue search (api.foursquare.com/v2/venues/search): venues of data/places/venues.json near a point.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the venues of venues.json whose category or name holds the query and whose straight-line
 * distance from ll is within the radius. It sorts them nearest first and returns the first limit
 * of them; bad credentials or a bad ll give a 400 error envelope.
 */
final class Foursquare {

    private Foursquare() {
    }

    /** ?client_id=&client_secret=&v=&ll=lat,lon&query=mosque|halal[&radius=m][&limit=n] : matching venues by distance. */
    static void search(Exchange ex) throws Exception {
        String ll = ex.param("ll");
        // Only client_id with client_secret passes here; a request carrying just an oauth_token,
        // which Foursquare also accepts, gets invalid_auth.
        if (ex.param("client_id") == null || ex.param("client_secret") == null) {
            error(ex, "invalid_auth", "Missing access credentials.");
            return;
        }
        if (ll == null || !ll.matches("-?[0-9.]+,-?[0-9.]+")) {
            error(ex, "param_error", "Must provide parameter ll");
            return;
        }
        final double lat = Double.parseDouble(ll.split(",")[0]);
        final double lon = Double.parseDouble(ll.split(",")[1]);
        String query = ex.param("query") == null ? "" : ex.param("query").toLowerCase(Locale.ROOT);
        int radius = ex.param("radius") == null ? 50000 : Integer.parseInt(ex.param("radius"));
        int limit = ex.param("limit") == null ? 30 : Integer.parseInt(ex.param("limit"));

        JsonObject data = Exchange.data("places/venues.json").getAsJsonObject();
        List<Map<String, Object>> venues = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("venues")) {
            JsonObject v = e.getAsJsonObject();
            String category = v.get("category").getAsString();
            boolean matches = query.isEmpty() || category.contains(query) || v.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query);
            int distance = (int) Math.round(Cities.km(lat, lon, v.get("lat").getAsDouble(), v.get("lng").getAsDouble()) * 1000);
            if (matches && distance <= radius) venues.add(venue(v, data.getAsJsonObject("categories").getAsJsonObject(category), distance));
        }
        Collections.sort(venues, (a, b) -> (Integer) ((Map<?, ?>) a.get("location")).get("distance") - (Integer) ((Map<?, ?>) b.get("location")).get("distance"));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("venues", venues.subList(0, Math.min(limit, venues.size())));
        response.put("confirmedMatch", false);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("meta", meta(200));
        out.put("response", response);
        ex.json(200, out);
    }

    private static Map<String, Object> venue(JsonObject v, JsonObject category, int distance) {
        Map<String, Object> location = new LinkedHashMap<>();
        String address = v.get("address").getAsString();
        String city = v.get("city").getAsString();
        String cc = v.get("cc").getAsString();
        String country = Cities.countryName(cc, "en");
        location.put("address", address);
        location.put("lat", v.get("lat").getAsDouble());
        location.put("lng", v.get("lng").getAsDouble());
        location.put("distance", distance);
        if (v.has("postalCode")) location.put("postalCode", v.get("postalCode").getAsString());
        location.put("cc", cc);
        location.put("city", city);
        if (v.has("state")) location.put("state", v.get("state").getAsString());
        location.put("country", country);
        String line2 = (v.has("postalCode") ? v.get("postalCode").getAsString() + " " : "") + city + (v.has("state") ? ", " + v.get("state").getAsString() : "");
        location.put("formattedAddress", Arrays.asList(address, line2, country));

        Map<String, Object> icon = new LinkedHashMap<>();
        icon.put("prefix", "https://api.foursquare.com/img/categories_v2/" + category.get("icon").getAsString());
        icon.put("suffix", ".png");
        Map<String, Object> cat = new LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "pluralName", "shortName"}) cat.put(k, category.get(k).getAsString());
        cat.put("icon", icon);
        cat.put("primary", true);

        String id = Integer.toHexString((v.get("name").getAsString() + city).hashCode());
        Map<String, Object> stats = new LinkedHashMap<>();
        // These counts are derived from a hash of name and city, so they repeat between requests
        // but are not real figures.
        stats.put("checkinsCount", Math.abs(id.hashCode()) % 5000);
        stats.put("tipCount", Math.abs(id.hashCode()) % 50);
        stats.put("usersCount", Math.abs(id.hashCode()) % 2000);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "stub" + id);
        m.put("name", v.get("name").getAsString());
        m.put("location", location);
        if (v.has("url")) m.put("url", v.get("url").getAsString());
        m.put("categories", Arrays.asList(cat));
        m.put("verified", false);
        m.put("stats", stats);
        m.put("referralId", "v-stub");
        return m;
    }

    private static Map<String, Object> meta(int code) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("code", code);
        meta.put("requestId", Long.toHexString(System.nanoTime()));
        return meta;
    }

    private static void error(Exchange ex, String type, String detail) throws Exception {
        Map<String, Object> meta = meta(400);
        meta.put("errorType", type);
        meta.put("errorDetail", detail);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("meta", meta);
        out.put("response", new LinkedHashMap<String, Object>());
        ex.json(400, out);
    }
}
