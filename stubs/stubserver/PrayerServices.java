// Stands in for the monthly prayer-time services of Indonesia (sihat.kemenag.go.id), Malaysia (www.e-solat.gov.my) and Turkey (namazvakti.diyanet.gov.tr).
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a run of days of prayer times per service. Each handler finds the place by service and
 * code in locations.json, runs SunTimes for each day with that service's fajr and isha angles and
 * adds fixed minute offsets. It writes the days as JSON for Indonesia, an HTML table for Malaysia
 * or a SOAP envelope for Turkey.
 */
final class PrayerServices {

    private PrayerServices() {
    }

    private static JsonObject place(String service, String code) {
        JsonObject all = Exchange.data("prayer/locations.json").getAsJsonObject().getAsJsonObject(service);
        return code != null && all.has(code) ? all.getAsJsonObject(code) : null;
    }

    /**
     * The times are computed from the stored coordinates and time zone rather than taken from the
     * official tables the real services publish, so they can differ from those by minutes.
     */
    private static int[] times(JsonObject place, LocalDate day, double fajr, double isha) {
        return SunTimes.minutes(day, place.get("lat").getAsDouble(), place.get("lon").getAsDouble(), place.get("tz").getAsDouble(), fajr, isha, 1);
    }

    private static int number(String s, int fallback) {
        return s != null && s.matches("\\d{1,4}") ? Integer.parseInt(s) : fallback;
    }

    /** POST /site/get_waktu_sholat, form tahun, bulan, lokasi : the month's times (Kemenag: fajr 20°, isha 18°, imsak 10 min before). */
    static void indonesia(Exchange ex) throws Exception {
        JsonObject place = place("indonesia", ex.param("lokasi"));
        int year = number(ex.param("tahun"), 0);
        int month = number(ex.param("bulan"), 0);
        Map<String, Object> out = new LinkedHashMap<>();
        if (!"POST".equals(ex.method) || place == null || year < 1900 || month < 1 || month > 12) {
            out.put("status", 0);
            out.put("message", "Data tidak ditemukan");
            out.put("data", new LinkedHashMap<String, Object>());
            ex.json(200, out);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (LocalDate d = LocalDate.of(year, month, 1); d.getMonthValue() == month; d = d.plusDays(1)) {
            int[] t = times(place, d, 20, 18);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("tanggal", d.format(DateTimeFormatter.ofPattern("EEEE, dd/MM/yyyy", new Locale("id"))));
            day.put("imsak", SunTimes.hhmm(t[0] - 10));
            day.put("subuh", SunTimes.hhmm(t[0]));
            day.put("terbit", SunTimes.hhmm(t[1]));
            day.put("dhuha", SunTimes.hhmm(t[1] + 28));
            day.put("dzuhur", SunTimes.hhmm(t[2] + 2));
            day.put("ashar", SunTimes.hhmm(t[3] + 2));
            day.put("maghrib", SunTimes.hhmm(t[4] + 2));
            day.put("isya", SunTimes.hhmm(t[5] + 2));
            data.put(d.toString(), day);
        }
        out.put("status", 1);
        out.put("message", "Success");
        out.put("data", data);
        ex.json(200, out);
    }

    private static final String[] BULAN = {"Jan", "Feb", "Mac", "Apr", "Mei", "Jun", "Jul", "Ogos", "Sep", "Okt", "Nov", "Dis"};
    private static final String[] HARI = {"Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu", "Ahad"};

    /** GET /web/waktusolat.php?zone=&year=&bulan= : the month's table page (JAKIM: fajr 20°, isha 18°), times on a 12-hour clock. */
    static void malaysia(Exchange ex) throws Exception {
        String zone = ex.param("zone");
        JsonObject place = place("malaysia", zone);
        int year = number(ex.param("year"), 0);
        int month = number(ex.param("bulan"), 0);
        StringBuilder sb = new StringBuilder("<html>\n<head><title>e-Solat JAKIM</title></head>\n<body>\n");
        if (place == null || year < 1900 || month < 1 || month > 12) {
            ex.reply(200, "text/html; charset=UTF-8", sb.append("<p>Zon tidak sah.</p>\n</body>\n</html>\n").toString());
            return;
        }
        sb.append("<p><b>Waktu Solat ").append(BULAN[month - 1]).append(' ').append(year).append("</b> - Zon ").append(zone).append(": ")
                .append(place.get("name").getAsString()).append("</p>\n");
        sb.append("<p><a href=\"muatturun.php?zone=").append(zone).append("&year=").append(year).append("&jenis=year&bulan=").append(month)
                .append("\">Muat turun</a></p>\n");
        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\" bgcolor=\"#7C7C7C\">\n");
        sb.append("<tr bgcolor=\"#CCCCCC\">");
        for (String h : new String[]{"Tarikh", "Hari", "Imsak", "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak"}) cell(sb, h);
        sb.append("</tr>\n");
        for (LocalDate d = LocalDate.of(year, month, 1); d.getMonthValue() == month; d = d.plusDays(1)) {
            int[] t = times(place, d, 20, 18);
            sb.append("<tr bgcolor=\"#FFFFFF\">");
            cell(sb, String.format("%02d-%s-%d", d.getDayOfMonth(), BULAN[month - 1], year));
            cell(sb, HARI[d.getDayOfWeek().getValue() - 1]);
            for (int m : new int[]{t[0] - 10, t[0], t[1], t[2] + 2, t[3] + 2, t[4] + 2, t[5] + 2}) {
                int h = m / 60 % 12;
                cell(sb, (h == 0 ? 12 : h) + "." + String.format("%02d", m % 60));
            }
            sb.append("</tr>\n");
        }
        // the closing row has no attributes, which is where the app's reading of the rows stops
        sb.append("<tr><td colspan=\"9\"><font size=\"1\">Sumber: JAKIM</font></td></tr>\n</table>\n");
        sb.append("<table width=\"100%\"><tr><td><font size=\"1\">Hak cipta terpelihara.</font></td></tr></table>\n</body>\n</html>\n");
        ex.reply(200, "text/html; charset=UTF-8", sb.toString());
    }

    private static void cell(StringBuilder sb, String text) {
        sb.append("<td><font size=\"2\">").append(text).append("</font></td>");
    }

    private static final Pattern ILCE = Pattern.compile("<IlceID[^>]*>\\s*(\\d+)\\s*</IlceID>");
    private static final String[] HICRI = {"Muharrem", "Safer", "Rebiülevvel", "Rebiülahir", "Cemaziyelevvel", "Cemaziyelahir",
            "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade", "Zilhicce"};

    /** SOAP AylikNamazVakti(IlceID) : thirty days from today (Diyanet: fajr 18°, isha 17°). */
    static void turkey(Exchange ex) throws Exception {
        Matcher m = ILCE.matcher(ex.body);
        if (!ex.body.contains("AylikNamazVakti") || !m.find()) {
            ex.reply(500, "text/xml; charset=utf-8", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                    + "<faultcode>s:Client</faultcode><faultstring xml:lang=\"en-US\">Bad request</faultstring></s:Fault></s:Body></s:Envelope>");
            return;
        }
        JsonObject place = place("turkey", m.group(1));
        StringBuilder sb = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<AylikNamazVaktiResponse xmlns=\"http://tempuri.org/\"><AylikNamazVaktiResult"
                + " xmlns:a=\"http://schemas.datacontract.org/2004/07/NamazVakti\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        LocalDate today = LocalDate.now();
        for (LocalDate d = today; place != null && d.isBefore(today.plusDays(30)); d = d.plusDays(1)) {
            int[] t = times(place, d, 18, 17);
            HijrahDate h = HijrahDate.from(d);
            int hy = h.get(ChronoField.YEAR);
            int hm = h.get(ChronoField.MONTH_OF_YEAR);
            int hd = h.get(ChronoField.DAY_OF_MONTH);
            sb.append("<a:NamazVakti>");
            field(sb, "Aksam", SunTimes.hhmm(t[4]));
            field(sb, "Gunes", SunTimes.hhmm(t[1]));
            field(sb, "GunesBatis", SunTimes.hhmm(t[4]));
            field(sb, "GunesDogus", SunTimes.hhmm(t[1]));
            field(sb, "HicriTarihKisa", hd + "." + hm + "." + hy);
            field(sb, "HicriTarihUzun", hd + " " + HICRI[hm - 1] + " " + hy);
            field(sb, "Ikindi", SunTimes.hhmm(t[3]));
            field(sb, "Imsak", SunTimes.hhmm(t[0]));
            field(sb, "MiladiTarihKisa", d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            field(sb, "MiladiTarihKisaIso8601", d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            field(sb, "MiladiTarihUzun", d.format(DateTimeFormatter.ofPattern("d MMMM yyyy EEEE", new Locale("tr"))));
            field(sb, "MiladiTarihUzunIso8601", d + "T00:00:00.0000000+03:00");
            field(sb, "Ogle", SunTimes.hhmm(t[2]));
            field(sb, "Yatsi", SunTimes.hhmm(t[5]));
            sb.append("</a:NamazVakti>");
        }
        sb.append("</AylikNamazVaktiResult></AylikNamazVaktiResponse></s:Body></s:Envelope>");
        ex.reply(200, "text/xml; charset=utf-8", sb.toString());
    }

    private static void field(StringBuilder sb, String name, String value) {
        sb.append("<a:").append(name).append('>').append(value).append("</a:").append(name).append('>');
    }
}
