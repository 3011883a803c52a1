// Stands in for the app maker's content host (content.appvendor.example): the today feed, the promoted apps, the Hijri correction and their pictures.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class Content {

    private Content() {
    }

    /**
     * /today/today.json : the feed's days, each dated that many days before the request ("days_ago", negative for a
     * day still to come); a countdown card's "target_in_days" becomes its target date.
     */
    static void today(Exchange ex) throws Exception {
        JsonArray days = withBase(ex, "content/today.json").getAsJsonArray();
        SimpleDateFormat date = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        SimpleDateFormat target = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        for (JsonElement e : days) {
            JsonObject day = e.getAsJsonObject();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -day.remove("days_ago").getAsInt());
            day.addProperty("date", date.format(c.getTime()));
            for (JsonElement card : day.getAsJsonArray("cards")) {
                JsonElement in = card.getAsJsonObject().remove("target_in_days");
                if (in == null) continue;
                Calendar t = Calendar.getInstance();
                t.add(Calendar.DATE, in.getAsInt());
                card.getAsJsonObject().addProperty("target_date", target.format(t.getTime()));
            }
        }
        ex.json(200, days.toString());
    }

    /** /promotion/app_promotion.json : the promoted apps. */
    static void apps(Exchange ex) throws Exception {
        ex.json(200, withBase(ex, "content/app_promotion.json").toString());
    }

    /** /hijri/app_Android_hijridate.json : the first day of Ramadan per year, for Saudi Arabia and Morocco. */
    static void hijri(Exchange ex) throws Exception {
        ex.json(200, Exchange.data("content/hijri.json").toString());
    }

    /** /media/<file> : the pictures and sound the feed links to. */
    static void media(Exchange ex) throws Exception {
        ex.file("content/" + ex.path.substring(1));
    }

    /** A data file whose links name this server ("{base}" stands for the scheme and host asked). */
    private static JsonElement withBase(Exchange ex, String file) {
        String json = Exchange.data(file).toString().replace("{base}", ex.base());
        return new com.google.gson.JsonParser().parse(json);
    }
}
