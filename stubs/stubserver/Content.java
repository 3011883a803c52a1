// Stands in for the app vendor's content server (content.appvendor.example) and update server (app-updates.example).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {

    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private Content() {
    }

    static JsonObject data(String name) {
        return Exchange.data("content/" + name).getAsJsonObject();
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** /promotion/app_promotion.json : the vendor's apps, with icon and screen links on this server. */
    static void promotion(Exchange ex) throws Exception {
        List<Object> apps = new ArrayList<>();
        for (JsonElement e : data("apps.json").getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("icon", ex.base() + "/promotion/images/" + s(a, "package_name") + "_icon.png");
            m.put("title", s(a, "title"));
            m.put("description", s(a, "description"));
            m.put("screen", ex.base() + "/promotion/images/" + s(a, "package_name") + "_screen.png");
            m.put("linkAndroid", storeLink(a));
            m.put("version_code", a.get("version_code").getAsInt());
            m.put("priority", a.get("priority").getAsInt());
            m.put("package_name", s(a, "package_name"));
            m.put("version_name", s(a, "version_name"));
            m.put("url_schema", s(a, "url_schema"));
            apps.add(m);
        }
        ex.json(200, singletonMap("elvitec", apps));
    }

    /** app-updates.example /update/android/app_version.json : the latest version of each app. */
    static void version(Exchange ex) throws Exception {
        List<Object> apps = new ArrayList<>();
        for (JsonElement e : data("apps.json").getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("package_name", s(a, "package_name"));
            m.put("title", s(a, "title"));
            m.put("version_code", a.get("version_code").getAsInt());
            m.put("version_name", s(a, "version_name"));
            m.put("linkAndroid", storeLink(a));
            apps.add(m);
        }
        ex.json(200, singletonMap("elvitec", apps));
    }

    static String storeLink(JsonObject app) {
        return "https://play.google.com/store/apps/details?id=" + s(app, "package_name");
    }

    /** /hijri/app_Android_hijridate.json : Ramadan corrections for the Hijri years around today. */
    static void hijri(Exchange ex) throws Exception {
        JsonObject corrections = data("hijri.json").getAsJsonObject("corrections");
        int year = HijrahDate.now().get(ChronoField.YEAR);
        List<Object> list = new ArrayList<>();
        for (int y = year - 1; y <= year + 1; y++) {
            JsonObject c = corrections.has(String.valueOf(y)) ? corrections.getAsJsonObject(String.valueOf(y)) : new JsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("year", y);
            m.put("Ramadan_Start_SA", c.has("SA") ? c.get("SA").getAsInt() : 0);
            m.put("Ramadan_Start_MA", c.has("MA") ? c.get("MA").getAsInt() : 0);
            list.add(m);
        }
        ex.json(200, singletonMap("hijri", list));
    }

    /** /sounds/sounds-map.xml : the athan sounds; a sound's file is link + shortversion|longversion + "." + format. */
    static void sounds(Exchange ex) throws Exception {
        JsonObject d = data("sounds.json");
        StringBuilder items = new StringBuilder();
        String newest = "";
        for (JsonElement e : d.getAsJsonArray("sounds")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "added").compareTo(newest) > 0) newest = s(o, "added");
            items.append("  <sound>\n");
            tag(items, "title", s(o, "title"));
            tag(items, "link", ex.base() + "/sounds/files/");
            tag(items, "shortversion", s(o, "id") + "_short");
            tag(items, "longversion", s(o, "id") + "_full");
            tag(items, "length", s(o, "length"));
            tag(items, "format", "mp3");
            tag(items, "premium", s(o, "premium"));
            tag(items, "description", s(o, "description"));
            items.append("  </sound>\n");
        }
        ex.xml(header("sounds", d, newest, ex.base() + "/sounds/") + items + "</sounds>\n");
    }

    /** /wallpapersv2/wallpapers.xml : each wallpaper twice, type iPhone and iPad, with its thumbnail. */
    static void wallpapers(Exchange ex) throws Exception {
        JsonObject d = data("wallpapers.json");
        StringBuilder items = new StringBuilder();
        String newest = "";
        for (JsonElement e : d.getAsJsonArray("wallpapers")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "pubDate").compareTo(newest) > 0) newest = s(o, "pubDate");
            for (String type : new String[]{"iPhone", "iPad"}) {
                String file = s(o, "name") + "_" + type.toLowerCase(Locale.ROOT);
                wallpaper(items, o, ex.base() + "/wallpapersv2/files/", file, type, file + "_thumb", s(o, "credit"), s(o, "credit_link"));
            }
        }
        ex.xml(header("wallpapers", d, newest, ex.base() + "/wallpapersv2/") + items + "</wallpapers>\n");
    }

    /** /cards/cards.xml : greeting cards, in the wallpapers' format. */
    static void cards(Exchange ex) throws Exception {
        JsonObject d = data("cards.json");
        StringBuilder items = new StringBuilder();
        String newest = "";
        for (JsonElement e : d.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "pubDate").compareTo(newest) > 0) newest = s(o, "pubDate");
            wallpaper(items, o, ex.base() + "/cards/files/", s(o, "name"), "iPhone", s(o, "name"), "", "");
        }
        ex.xml(header("wallpapers", d, newest, ex.base() + "/cards/") + items + "</wallpapers>\n");
    }

    private static void wallpaper(StringBuilder sb, JsonObject o, String link, String file, String type, String thumb, String credit, String creditLink) {
        sb.append("  <wallpaper>\n");
        tag(sb, "title", s(o, "title"));
        tag(sb, "link", link);
        tag(sb, "filename", file);
        tag(sb, "category", s(o, "category"));
        tag(sb, "type", type);
        tag(sb, "format", "png");
        tag(sb, "thumbnail", thumb);
        tag(sb, "description", s(o, "title") + " (" + s(o, "category") + ")");
        tag(sb, "comments", "");
        tag(sb, "premium", s(o, "premium"));
        tag(sb, "pubDate", rfc822(s(o, "pubDate")));
        tag(sb, "link_file", link + file + ".png");
        tag(sb, "credit", credit);
        tag(sb, "credit_link", creditLink);
        sb.append("  </wallpaper>\n");
    }

    private static String header(String root, JsonObject d, String newest, String link) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
        tag(sb, "language", "en");
        tag(sb, "description", s(d, "description"));
        tag(sb, "pubDate", rfc822(newest));
        tag(sb, "title", s(d, "title"));
        tag(sb, "link", link);
        return sb.toString();
    }

    /** /Media/AthanMedia11.xml : RSS of the TV channels (YouTube links, or .m3u8 live playlists on this server) and radios (.pls playlists on this server). */
    static void media(Exchange ex) throws Exception {
        JsonObject d = data("media.json");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        tag(sb, "title", s(d, "title"));
        tag(sb, "link", ex.base() + "/Media/");
        for (JsonElement e : d.getAsJsonArray("tv")) {
            JsonObject o = e.getAsJsonObject();
            item(sb, ex, o, o.has("segment") ? ex.base() + "/Media/live/" + s(o, "id") + ".m3u8" : "https://www.youtube.com/watch?v=" + s(o, "video"), "TV");
        }
        for (JsonElement e : d.getAsJsonArray("radio")) {
            JsonObject o = e.getAsJsonObject();
            item(sb, ex, o, ex.base() + "/Media/radio/" + s(o, "id") + ".pls", "Radio");
        }
        ex.reply(200, "application/rss+xml; charset=UTF-8", sb.append("</channel>\n</rss>\n").toString());
    }

    private static void item(StringBuilder sb, Exchange ex, JsonObject o, String link, String category) {
        sb.append("<item>\n");
        tag(sb, "title", s(o, "title"));
        tag(sb, "link", link);
        tag(sb, "description", s(o, "description"));
        tag(sb, "category", category);
        sb.append("  <enclosure url=\"").append(ex.base()).append("/Media/images/").append(s(o, "id")).append(".png\" type=\"image/png\"/>\n");
        sb.append("</item>\n");
    }

    /** /Media/radio/&lt;id&gt;.pls : a one-entry playlist pointing at the radio's stream on this server. */
    static void pls(Exchange ex) throws Exception {
        JsonObject o = channel(ex, "radio", ".pls");
        if (o == null) {
            ex.notFound();
        } else {
            ex.reply(200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + ex.base() + "/Media/radio/stream/" + s(o, "id") + ".mp3\n"
                    + "Title1=" + s(o, "title") + "\nLength1=-1\nVersion=2\n");
        }
    }

    /** /Media/live/&lt;id&gt;.m3u8 : a live TV channel's HLS playlist, one audio segment (a radio's stream here). */
    static void live(Exchange ex) throws Exception {
        JsonObject o = channel(ex, "tv", ".m3u8");
        if (o == null || !o.has("segment")) {
            ex.notFound();
        } else {
            // The playlist holds one fixed segment and ends with EXT-X-ENDLIST, so under HLS rules
            // players treat it as finished rather than as a live playlist that keeps growing.
            ex.reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:4.0,\n"
                    + ex.base() + "/Media/radio/stream/" + s(o, "segment") + ".mp3\n#EXT-X-ENDLIST\n");
        }
    }

    /** The channel of media.json's list whose id is the requested file's name without its extension, or null. */
    private static JsonObject channel(Exchange ex, String list, String extension) {
        String name = ex.path.substring(ex.path.lastIndexOf('/') + 1);
        for (JsonElement e : data("media.json").getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if ((s(o, "id") + extension).equals(name)) return o;
        }
        return null;
    }

    /** /picture/phone|tablet/&lt;dMyyyy&gt;.png : the picture of that day; none for days still to come. */
    static void picture(Exchange ex) throws Exception {
        String[] parts = ex.path.split("/");
        LocalDate day = parts.length == 4 ? pictureDay(parts[3].replaceFirst("\\.png$", "")) : null;
        if (day == null) {
            ex.notFound();
            return;
        }
        ex.file("content/picture/" + parts[2] + "/" + (day.toEpochDay() % 3 + 1) + ".png");
    }

    /** Reads d, M without leading zeros then the year; of the readings ("1112025": 1 Nov or 11 Jan) the latest past one. */
    static LocalDate pictureDay(String s) {
        if (!s.matches("\\d{6,8}")) return null;
        int year = Integer.parseInt(s.substring(s.length() - 4));
        String dm = s.substring(0, s.length() - 4);
        LocalDate best = null;
        for (int cut = 1; cut < dm.length(); cut++) {
            try {
                LocalDate d = LocalDate.of(year, Integer.parseInt(dm.substring(cut)), Integer.parseInt(dm.substring(0, cut)));
                if (!dm.substring(cut).startsWith("0") && !d.isAfter(LocalDate.now()) && (best == null || d.isAfter(best))) best = d;
            } catch (RuntimeException ignored) {
                // not a date
            }
        }
        return best;
    }

    static String rfc822(String isoDate) {
        return ZonedDateTime.of(LocalDate.parse(isoDate).atTime(9, 0), ZoneId.of("UTC")).format(RFC822);
    }

    static void tag(StringBuilder sb, String name, String value) {
        sb.append("  <").append(name).append('>').append(Exchange.xmlEscape(value)).append("</").append(name).append(">\n");
    }

    static Map<String, Object> singletonMap(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
