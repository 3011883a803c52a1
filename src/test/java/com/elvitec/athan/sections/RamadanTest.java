package com.elvitec.athan.sections;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityRamadan;
import com.elvitec.athan.adapter.AdapterRamadan;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.utils.ParsePlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

@RunWith(RobolectricTestRunner.class)
public class RamadanTest {

    /**
     * Outside Ramadan the screen counts down to the next 1 Ramadan (Umm al-Qura) in 30-day months,
     * days and hours, under the title of the year it falls in.
     */
    @Test
    public void countsDownToTheNextRamadan() {
        LocalDate today = LocalDate.now();
        HijrahDate hijri = HijrahDate.from(today);
        assumeTrue(hijri.get(ChronoField.MONTH_OF_YEAR) != 9);
        int year = hijri.get(ChronoField.YEAR) + (hijri.get(ChronoField.MONTH_OF_YEAR) > 9 ? 1 : 0);
        LocalDate start = LocalDate.from(HijrahDate.of(year, 9, 1));

        ActivityRamadan ramadan = Robolectric.buildActivity(ActivityRamadan.class).setup().get();
        Screens.idle();
        assertEquals(View.VISIBLE, ramadan.findViewById(R.id.RAMADAN_DEACTIVE).getVisibility());
        assertEquals("Ramadan " + start.getYear(), text(ramadan, R.id.TITLE));
        long days = ChronoUnit.DAYS.between(today, start) - 1;
        assertEquals(String.format("%02d", days / 30), text(ramadan, R.id.LEFT_M));
        assertEquals(String.format("%02d", days % 30), text(ramadan, R.id.LEFT_D));
    }

    /**
     * A day's card: its Hijri day and prayer times, the day's text once opened, and a picture of
     * the card to share.
     */
    @Test
    public void aDayCardShowsItsTimesAndTextAndShares() {
        ActivityRamadan ramadan = Robolectric.buildActivity(ActivityRamadan.class).setup().get();
        final List<Bitmap> shared = new ArrayList<>();
        AdapterRamadan adapter = new AdapterRamadan(ramadan.getApplicationContext(), 3, new AdapterRamadan.AdapterInterface() {
            @Override
            public void onShare(Bitmap bitmap) {
                shared.add(bitmap);
            }
        });
        ViewGroup pager = (ViewGroup) ramadan.findViewById(R.id.RAMADAN_PAGER);
        final View card = adapter.getView(2, null, pager);
        card.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 280, 600);

        int day = HijrahDate.now().get(ChronoField.DAY_OF_MONTH);
        assertEquals(String.valueOf(day), text(card, R.id.ITEM_DAY));
        assertEquals("Fajr", text(card, R.id.ITEM_FAJR).split("\n")[0]);
        assertEquals(2, text(card, R.id.ITEM_FAJR).split("\n")[1].split(":").length);

        Screens.tap(card.findViewById(R.id.ITEM_HADITH_TEXT));
        final View open = adapter.getView(2, card, pager);
        String expected = new ParsePlist(ramadan, R.xml.hadith_ramadan_en).getProductsPlistValues().get(day).get("en");
        Screens.waitFor(() -> text(open, R.id.ITEM_HADITH_DAY).startsWith(expected));
        assertEquals(View.VISIBLE, open.findViewById(R.id.ITEM_SHARE).getVisibility());

        Screens.tap(open.findViewById(R.id.ITEM_SHARE));
        assertEquals(1, shared.size());
        assertNotNull(shared.get(0));
        assertEquals(280, shared.get(0).getWidth());
    }

    private static String text(Object in, int id) {
        View view = in instanceof View ? ((View) in).findViewById(id) : ((ActivityRamadan) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
