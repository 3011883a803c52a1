// Stands in for archive.org's download server: the daily Haramain prayer recordings, items named <MMMMdyyyy><Makkah|Madeenah><Fajr|Maghrib|Isha>.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Archive {

    private static final Pattern ITEM = Pattern.compile("([A-Z][a-z]+)(\\d{5,6})(Makkah|Madeenah)(Fajr|Maghrib|Isha)");

    private Archive() {
    }

    /** One file of an item's listing. */
    private static final class Entry {
        final String name;
        final String source;
        final String format;
        final String tags;

        Entry(String name, String source, String format, String tags) {
            this.name = name;
            this.source = source;
            this.format = format;
            this.tags = tags;
        }
    }

    /** /download/&lt;item&gt;/&lt;item&gt;_files.xml and /download/&lt;item&gt;/&lt;file&gt; */
    static void download(Exchange ex) throws Exception {
        String[] parts = ex.path.split("/");
        List<Entry> files = parts.length == 4 ? listing(parts[2]) : null;
        if (files == null) {
            ex.notFound();
        } else if (parts[3].equals(parts[2] + "_files.xml")) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n");
            for (Entry f : files) {
                // Entries carry only name, source, tags and format, without the size, checksums
                // and modification time that archive.org's file listings also give.
                sb.append("  <file name=\"").append(f.name).append("\" source=\"").append(f.source).append("\">\n")
                        .append(f.tags).append("    <format>").append(f.format).append("</format>\n  </file>\n");
            }
            ex.xml(sb.append("</files>\n").toString());
        } else {
            // Every item's audio is this one recording and every cover this one image, whatever
            // the item's date, city or prayer, where archive.org serves each upload's own files.
            for (Entry f : files) {
                if (f.name.equals(parts[3]) && f.name.endsWith(".mp3")) {
                    ex.file("archive/recitation.mp3");
                    return;
                }
                if (f.name.equals(parts[3]) && f.name.endsWith(".png")) {
                    ex.file("archive/cover.png");
                    return;
                }
            }
            ex.notFound();
        }
    }

    /** The files of an item, or null when there is no such item (a bad name, a day to come, or older than kept). */
    private static List<Entry> listing(String item) {
        Matcher m = ITEM.matcher(item);
        if (!m.matches()) return null;
        LocalDate day = date(m.group(1), m.group(2));
        if (day == null) return null;
        JsonObject data = Exchange.data("archive/haramain.json").getAsJsonObject();
        long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
        if (ago < 0 || ago > data.get("keep_days").getAsInt()) return null;
        String city = m.group(3);
        String prayer = m.group(4);
        List<Entry> files = new ArrayList<>();
        files.add(new Entry(item + ".png", "original", "PNG", ""));
        boolean missing = false;
        for (JsonElement e : data.getAsJsonArray("missing")) {
            JsonObject o = e.getAsJsonObject();
            missing |= o.get("city").getAsString().equals(city) && o.get("prayer").getAsString().equals(prayer) && o.get("days_ago").getAsLong() == ago;
        }
        if (!missing) {
            List<JsonElement> imams = new ArrayList<>();
            for (JsonElement e : data.getAsJsonObject("imams").getAsJsonArray(city)) imams.add(e);
            String imam = imams.get((int) ((day.toEpochDay() + prayer.length()) % imams.size())).getAsString();
            String when = day.format(DateTimeFormatter.ofPattern("MMMM d yyyy", Locale.ENGLISH));
            String tags = "    <title>" + prayer + " " + city + " " + when + "</title>\n"
                    + "    <artist>" + imam + "</artist>\n"
                    + "    <album>" + city + " " + when + "</album>\n";
            // an upload may carry a low-rate original too; the app skips it
            files.add(new Entry(item + "_32kbps.mp3", "original", "32Kbps MP3", tags));
            files.add(new Entry(item + ".mp3", "original", "VBR MP3", tags));
            files.add(new Entry(item + "_64kb.mp3", "derivative", "64Kbps MP3", tags));
        }
        files.add(new Entry(item + "_meta.xml", "metadata", "Metadata", ""));
        return files;
    }

    /** "March" + "52025" is 5 March 2025 (the day has no leading zero). */
    private static LocalDate date(String month, String digits) {
        try {
            return LocalDate.parse(month + " " + digits.substring(0, digits.length() - 4) + " " + digits.substring(digits.length() - 4),
                    DateTimeFormatter.ofPattern("MMMM d yyyy", Locale.ENGLISH));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
