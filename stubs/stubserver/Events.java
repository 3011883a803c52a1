// Stands in for the events calendar servers (content.events-service.example, content.prayer-events.example): Islamic events as a plist.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the Islamic events stored as Hijri month and day in events.json and turns each into a
 * Gregorian date, using Java's Hijrah calendar, for every Hijri year that overlaps the requested
 * span. It serves those falling in the past, current and next Gregorian year as an Apple property
 * list.
 */
final class Events {

    static final class Event {
        final String name;
        final String nameAr;
        final LocalDate date;

        Event(String name, String nameAr, LocalDate date) {
            this.name = name;
            this.nameAr = nameAr;
            this.date = date;
        }
    }

    private Events() {
    }

    /** Every event of data/events/events.json falling between the two dates, in date order. */
    static List<Event> between(LocalDate from, LocalDate to) {
        List<Event> list = new ArrayList<>();
        int first = HijrahDate.from(from).get(ChronoField.YEAR);
        int last = HijrahDate.from(to).get(ChronoField.YEAR);
        for (int year = first; year <= last; year++) {
            for (JsonElement e : Exchange.data("events/events.json").getAsJsonObject().getAsJsonArray("events")) {
                JsonObject o = e.getAsJsonObject();
                LocalDate d = LocalDate.from(HijrahDate.of(year, o.get("month").getAsInt(), o.get("day").getAsInt()));
                if (!d.isBefore(from) && !d.isAfter(to)) {
                    list.add(new Event(o.get("name").getAsString(), o.get("name-AR").getAsString(), d));
                }
            }
        }
        return list;
    }

    /** /events/calendar.plist : the events of last year, this year and next year (by the server's clock). */
    static void plist(Exchange ex) throws Exception {
        int year = LocalDate.now().getYear();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n<array>\n");
        for (Event e : between(LocalDate.of(year - 1, 1, 1), LocalDate.of(year + 1, 12, 31))) {
            sb.append("\t<dict>\n");
            entry(sb, "year", String.valueOf(e.date.getYear()));
            entry(sb, "name", e.name);
            entry(sb, "name-AR", e.nameAr);
            entry(sb, "dateAR", e.date.format(DateTimeFormatter.ofPattern("EEEE، d MMMM yyyy", new Locale("ar"))));
            entry(sb, "dateFR", e.date.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH)));
            // the app parses this one with "cccc, LLLL dd, yyyy" in English
            entry(sb, "dateEN", e.date.format(DateTimeFormatter.ofPattern("EEEE, MMMM dd, yyyy", Locale.ENGLISH)));
            sb.append("\t</dict>\n");
        }
        ex.reply(200, "application/x-plist; charset=UTF-8", sb.append("</array>\n</plist>\n").toString());
    }

    private static void entry(StringBuilder sb, String key, String value) {
        sb.append("\t\t<key>").append(key).append("</key>\n\t\t<string>").append(Exchange.xmlEscape(value)).append("</string>\n");
    }
}
