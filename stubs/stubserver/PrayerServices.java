// Stands in for the Turkish (Diyanet SOAP), Malaysian (e-solat page) and Indonesian (Kemenag JSON) prayer-time services.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PrayerServices {

    private static final String[] MALAY_DAYS = {"Ahad", "Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu"};

    private PrayerServices() {
    }

    /**
     * A service's times for one of its places on a day, 24-hour "HH:mm": {imsak, fajr, sunrise, dhuhr, asr, maghrib,
     * isha}; null for a place the service does not know. Service is "turkey", "malaysia" or "indonesia".
     */
    public static String[] times(String service, String place, int year, int month, int day) {
        JsonObject s = Exchange.data("prayers/districts.json").getAsJsonObject().getAsJsonObject(service);
        JsonObject p = s.getAsJsonObject("places").getAsJsonObject(place);
        if (p == null) return null;
        int[] t = SunTimes.day(year, month, day, p.get("lat").getAsDouble(), p.get("lon").getAsDouble(), p.get("tz").getAsDouble(),
                s.get("fajr").getAsDouble(), s.get("isha").getAsDouble());
        return new String[]{SunTimes.hhmm(t[0] - 10), SunTimes.hhmm(t[0]), SunTimes.hhmm(t[1]), SunTimes.hhmm(t[2]),
                SunTimes.hhmm(t[3]), SunTimes.hhmm(t[4]), SunTimes.hhmm(t[5])};
    }

    /** POST /wsNamazVakti.svc, SOAP AylikNamazVakti(IlceID): the district's times for this month and the next. */
    static void turkey(Exchange ex) throws Exception {
        Matcher m = Pattern.compile("<IlceID[^>]*>(\\d+)</IlceID>").matcher(ex.body);
        String id = m.find() ? m.group(1) : "";
        StringBuilder days = new StringBuilder();
        Calendar c = firstOfThisMonth();
        for (int month = c.get(Calendar.MONTH); c.get(Calendar.MONTH) == month || c.get(Calendar.MONTH) == (month + 1) % 12; c.add(Calendar.DATE, 1)) {
            String[] t = times("turkey", id, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
            if (t == null) break;
            days.append("<a:NamazVakti><a:Aksam>").append(t[5]).append("</a:Aksam><a:Gunes>").append(t[2])
                    .append("</a:Gunes><a:Ikindi>").append(t[4]).append("</a:Ikindi><a:Imsak>").append(t[1])
                    .append("</a:Imsak><a:MiladiTarihKisa>")
                    .append(String.format(Locale.ROOT, "%02d.%02d.%d", c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)))
                    .append("</a:MiladiTarihKisa><a:Ogle>").append(t[3]).append("</a:Ogle><a:Yatsi>").append(t[6])
                    .append("</a:Yatsi></a:NamazVakti>");
        }
        ex.xml("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><AylikNamazVaktiResponse xmlns=\"http://tempuri.org/\">"
                + "<AylikNamazVaktiResult xmlns:a=\"http://schemas.datacontract.org/2004/07/NamazVakti\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + days + "</AylikNamazVaktiResult></AylikNamazVaktiResponse></s:Body></s:Envelope>");
    }

    /** GET /web/waktusolat.php?zone=&year=&bulan= : the zone's month as an HTML table, times in 12-hour "h.mm". */
    static void malaysia(Exchange ex) throws Exception {
        int year = Integer.parseInt(ex.param("year"));
        int month = Integer.parseInt(ex.param("bulan"));
        String zone = ex.param("zone");
        StringBuilder page = new StringBuilder("<html><body><a href=\"muatturun.php?zone=" + zone + "&year=" + year + "&bulan=" + month + "\">Muat turun</a>\n"
                + "<table width=\"100%\" bgcolor=\"#7C7C7C\">\n<tr bgcolor=\"#7C7C7C\"><td><font color=\"#FFFFFF\">Tarikh</font></td>"
                + "<td><font color=\"#FFFFFF\">Hari</font></td><td><font color=\"#FFFFFF\">Imsak</font></td><td><font color=\"#FFFFFF\">Subuh</font></td>"
                + "<td><font color=\"#FFFFFF\">Syuruk</font></td><td><font color=\"#FFFFFF\">Zohor</font></td><td><font color=\"#FFFFFF\">Asar</font></td>"
                + "<td><font color=\"#FFFFFF\">Maghrib</font></td><td><font color=\"#FFFFFF\">Isyak</font></td></tr>\n");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        for (; c.get(Calendar.MONTH) == month - 1; c.add(Calendar.DATE, 1)) {
            String[] t = times("malaysia", zone, year, month, c.get(Calendar.DATE));
            if (t == null) break;
            page.append("<tr bgcolor=\"#FFFFFF\"><td><font size=\"2\">")
                    .append(String.format(Locale.ENGLISH, "%1$td-%1$tb-%1$tY", c)).append("</font></td><td><font size=\"2\">")
                    .append(MALAY_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]).append("</font></td>");
            for (String time : t) page.append("<td><font size=\"2\">").append(twelveHour(time)).append("</font></td>");
            page.append("</tr>\n");
        }
        ex.reply(200, "text/html; charset=UTF-8", page.append("<tr><td></td></tr>\n</table>\n<table><tr><td>JAKIM</td></tr></table></body></html>").toString());
    }

    /** POST /site/get_waktu_sholat (tahun, bulan, lokasi): the place's month keyed by "yyyy-MM-dd". */
    static void indonesia(Exchange ex) throws Exception {
        int year = Integer.parseInt(ex.param("tahun"));
        int month = Integer.parseInt(ex.param("bulan"));
        Map<String, Object> data = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        for (; c.get(Calendar.MONTH) == month - 1; c.add(Calendar.DATE, 1)) {
            String[] t = times("indonesia", ex.param("lokasi"), year, month, c.get(Calendar.DATE));
            if (t == null) break;
            Map<String, String> day = new LinkedHashMap<>();
            String[] keys = {"imsak", "subuh", "terbit", "dzuhur", "ashar", "maghrib", "isya"};
            for (int i = 0; i < keys.length; i++) day.put(keys[i], t[i]);
            data.put(String.format(Locale.ROOT, "%d-%02d-%02d", year, month, c.get(Calendar.DATE)), day);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("message", data.isEmpty() ? "Failed" : "Success");
        out.put("data", data);
        ex.json(200, out);
    }

    private static Calendar firstOfThisMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        return c;
    }

    private static String twelveHour(String hhmm) {
        int h = Integer.parseInt(hhmm.substring(0, 2));
        return ((h + 11) % 12 + 1) + "." + hhmm.substring(3);
    }
}
