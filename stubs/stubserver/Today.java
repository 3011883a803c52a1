// Stands in for the vendor's "today" feed (content.appvendor.example/today/today.json) and the articles its post cards open.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Today {

    private static final DateTimeFormatter FEED_DATE = DateTimeFormatter.ofPattern("dd MMMM, yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TARGET_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
    private static final String OWN_APP = "com.elvitec.athan";

    private Today() {
    }

    /** /today/today.json : the cards of today and the two days before, picked from the data by date. */
    static void today(Exchange ex) throws Exception {
        LocalDate now = LocalDate.now();
        List<Object> days = new ArrayList<>();
        for (int back = 0; back <= 2; back++) {
            LocalDate d = now.minusDays(back);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("date", d.format(FEED_DATE));
            day.put("cards", cards(ex, d, back == 0));
            days.add(day);
        }
        ex.json(200, days);
    }

    private static List<Object> cards(Exchange ex, LocalDate d, boolean today) {
        JsonObject data = Content.data("today.json");
        long n = d.toEpochDay();
        String images = ex.base() + "/today/images/";
        String ownIcon = ex.base() + "/promotion/images/" + OWN_APP + "_icon.png";
        List<Object> cards = new ArrayList<>();
        if (today) {
            Map<String, Object> prayers = card(8, "Today's prayers");
            boolean ramadan = HijrahDate.from(d).get(ChronoField.MONTH_OF_YEAR) == 9;
            prayers.put("prayers", ramadan ? Arrays.asList("Imsak", "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha")
                    : Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"));
            cards.add(prayers);
        }
        JsonObject h = pick(data.getAsJsonArray("hadith"), n);
        Map<String, Object> hadith = card(1, "Hadith of the day");
        for (String lang : new String[]{"en", "fr", "ar"}) hadith.put("body_" + lang, Content.s(h, lang));
        hadith.put("image", images + "hadith.png");
        hadith.put("app_icon", ownIcon);
        hadith.put("image_credit_text", Content.s(h, "source"));
        hadith.put("share_link", "https://applink.example/app");
        cards.add(hadith);

        Map<String, Object> picture = card(2, "Picture of the day");
        picture.put("image", ex.base() + "/picture/phone/" + d.getDayOfMonth() + d.getMonthValue() + d.getYear() + ".png");
        picture.put("app_icon", ownIcon);
        picture.put("image_credit_text", Content.s(pick(data.getAsJsonArray("pictures"), n), "credit"));
        picture.put("image_credit_link", ex.base() + "/credits/stub-photos");
        picture.put("share_link", "https://applink.example/app");
        cards.add(picture);

        if (today) {
            HijrahDate h1 = HijrahDate.from(d);
            LocalDate ramadan = LocalDate.from(HijrahDate.of(h1.get(ChronoField.YEAR), 9, 1));
            if (!ramadan.isAfter(d)) ramadan = LocalDate.from(HijrahDate.of(h1.get(ChronoField.YEAR) + 1, 9, 1));
            Map<String, Object> countdown = card(9, "Ramadan " + ramadan.getYear());
            countdown.put("target_date", ramadan.format(TARGET_DATE));
            countdown.put("image", images + "countdown.png");
            countdown.put("app_icon", ownIcon);
            cards.add(countdown);

            List<Events.Event> next = Events.between(d.plusDays(1), d.plusDays(365));
            if (!next.isEmpty()) {
                Events.Event e = next.get(0);
                Map<String, Object> event = card(7, e.name);
                event.put("short_message_text", e.date.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.ENGLISH)));
                event.put("target_date", e.date.format(TARGET_DATE));
                event.put("image", images + "event.png");
                event.put("app_icon", ownIcon);
                cards.add(event);
            }
        }

        JsonObject p = pick(data.getAsJsonArray("posts"), n);
        Map<String, Object> post = card(3, Content.s(p, "title"));
        post.put("image", images + "post.png");
        post.put("image_credit_text", Content.s(p, "source"));
        for (String lang : new String[]{"en", "fr", "ar"}) post.put("article_body_" + lang, ex.base() + "/articles/" + Content.s(p, "id") + ".html");
        cards.add(post);

        JsonObject s = pick(Content.data("sounds.json").getAsJsonArray("sounds"), n);
        Map<String, Object> audio = card(10, Content.s(s, "title"));
        audio.put("audio_link", ex.base() + "/sounds/files/" + Content.s(s, "id") + "_short.mp3");
        audio.put("image", images + "hadith.png");
        audio.put("share_link", "https://applink.example/app");
        cards.add(audio);

        if (today) {
            JsonArray others = new JsonArray();
            for (JsonElement e : Content.data("apps.json").getAsJsonArray("apps")) {
                if (!OWN_APP.equals(Content.s(e.getAsJsonObject(), "package_name"))) others.add(e);
            }
            JsonObject a = pick(others, n);
            Map<String, Object> app = card(5, Content.s(a, "title"));
            app.put("short_message_text", Content.s(a, "description"));
            app.put("image", ex.base() + "/promotion/images/" + Content.s(a, "package_name") + "_screen.png");
            app.put("app_icon", ex.base() + "/promotion/images/" + Content.s(a, "package_name") + "_icon.png");
            app.put("target_app_link", Content.storeLink(a));
            cards.add(app);

            Map<String, Object> ours = card(4, "Our apps");
            ours.put("apps_json", ex.base() + "/promotion/app_promotion.json");
            cards.add(ours);
        }
        return cards;
    }

    private static Map<String, Object> card(int type, String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("title_text", title);
        return m;
    }

    private static JsonObject pick(JsonArray pool, long n) {
        return pool.get((int) (n % pool.size())).getAsJsonObject();
    }

    /** /articles/&lt;id&gt;.html : the page a post card opens. */
    static void article(Exchange ex) throws Exception {
        String id = ex.path.substring("/articles/".length()).replaceFirst("\\.html$", "");
        for (JsonElement e : Content.data("today.json").getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (Content.s(p, "id").equals(id)) {
                ex.reply(200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + Exchange.xmlEscape(Content.s(p, "title"))
                        + "</title></head><body><h1>" + Exchange.xmlEscape(Content.s(p, "title")) + "</h1><p>" + Exchange.xmlEscape(Content.s(p, "text"))
                        + "</p><p>" + Exchange.xmlEscape(Content.s(p, "source")) + "</p></body></html>\n");
                return;
            }
        }
        ex.notFound();
    }
}
