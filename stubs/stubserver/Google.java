// Stands in for Google's Places Autocomplete and Geocoding web services (maps.googleapis.com).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers autocomplete and geocoding from the city list behind Cities. Each prediction or result
 * is built from the city's name, state code and country in the requested language, with terms,
 * offsets and address components derived from those parts.
 */
final class Google {

    private Google() {
    }

    /** /maps/api/place/autocomplete/json?input=&key=&language= : up to five city predictions. */
    static void autocomplete(Exchange ex) throws Exception {
        String input = ex.param("input");
        String lang = ex.param("language") == null ? "en" : ex.param("language");
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> predictions = new ArrayList<>();
        out.put("predictions", predictions);
        if (ex.param("key") == null || ex.param("key").isEmpty()) {
            out.put("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            out.put("status", "REQUEST_DENIED");
        } else if (input == null || input.trim().isEmpty()) {
            out.put("status", "INVALID_REQUEST");
        } else {
            for (Cities.City c : Cities.autocomplete(input)) {
                if (predictions.size() == 5) break;
                predictions.add(prediction(c, lang, input.trim().length()));
            }
            out.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        ex.json(200, out);
    }

    private static Map<String, Object> prediction(Cities.City c, String lang, int typed) {
        List<String> values = new ArrayList<>();
        values.add(c.name(lang));
        if (c.stateCode != null) values.add(c.stateCode);
        values.add(c.country(lang));
        List<Object> terms = new ArrayList<>();
        int offset = 0;
        for (String v : values) {
            Map<String, Object> term = new LinkedHashMap<>();
            term.put("offset", offset);
            term.put("value", v);
            terms.add(term);
            offset += v.length() + 2;
        }
        String description = String.join(", ", values);
        Map<String, Object> formatting = new LinkedHashMap<>();
        formatting.put("main_text", values.get(0));
        formatting.put("secondary_text", description.substring(values.get(0).length() + 2));
        Map<String, Object> match = new LinkedHashMap<>();
        match.put("length", Math.min(typed, values.get(0).length()));
        match.put("offset", 0);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("description", description);
        p.put("matched_substrings", Arrays.asList(match));
        p.put("place_id", placeId(c));
        p.put("structured_formatting", formatting);
        p.put("terms", terms);
        // "locality" stands at the index of the city's term, as the app reads it
        p.put("types", Arrays.asList("locality", "political", "geocode"));
        return p;
    }

    /** /maps/api/geocode/json?address=&language= : the city named in the address, its names in that language. */
    static void geocode(Exchange ex) throws Exception {
        String address = ex.param("address");
        String lang = ex.param("language") == null ? "en" : ex.param("language");
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        out.put("results", results);
        if (address == null || address.trim().isEmpty()) {
            out.put("status", "INVALID_REQUEST");
        } else {
            for (Cities.City c : Cities.byName(address)) results.add(result(c, lang));
            out.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        ex.json(200, out);
    }

    private static Map<String, Object> result(Cities.City c, String lang) {
        List<Object> components = new ArrayList<>();
        components.add(component(c.name(lang), c.name(lang), "locality", "political"));
        components.add(component(c.state, c.stateCode != null ? c.stateCode : c.state, "administrative_area_level_1", "political"));
        components.add(component(c.country(lang), c.countryCode, "country", "political"));
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", c.lat);
        location.put("lng", c.lon);
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        geometry.put("location_type", "APPROXIMATE");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("address_components", components);
        r.put("formatted_address", c.name(lang) + ", " + (c.stateCode != null ? c.stateCode + ", " : "") + c.country(lang));
        r.put("geometry", geometry);
        r.put("place_id", placeId(c));
        r.put("types", Arrays.asList("locality", "political"));
        return r;
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long_name", longName);
        m.put("short_name", shortName);
        m.put("types", Arrays.asList(types));
        return m;
    }

    private static String placeId(Cities.City c) {
        // Place ids are built from the city name and country code rather than issued by Google, so
        // the same city always gets the same id.
        return "stub-" + Cities.norm(c.name).replace(' ', '-') + "-" + c.countryCode.toLowerCase();
    }
}
