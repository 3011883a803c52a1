/*
 * Checks both states of the Ramadan screen against java.time's Hijri calendar. The countdown test
 * runs only outside Ramadan and works out the expected months and days itself. The in-Ramadan test
 * sets the user's Hijri correction so that today falls on the 11th of Ramadan. It then checks the
 * card pager, one card's texts and the picture share. text reads a TextView from either the
 * activity or a card view.
 */
package com.elvitec.athan.sections;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityRamadan;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.utils.ParsePlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Skips the test, instead of failing it, when today is in Ramadan, the 9th Hijri month.
        assumeTrue(hijri.get(ChronoField.MONTH_OF_YEAR) != 9);
        // After Ramadan, the next one comes in the next Hijri year; before it, it comes in this
        // year.
        int year = hijri.get(ChronoField.YEAR) + (hijri.get(ChronoField.MONTH_OF_YEAR) > 9 ? 1 : 0);
        LocalDate start = LocalDate.from(HijrahDate.of(year, 9, 1));

        ActivityRamadan ramadan = Robolectric.buildActivity(ActivityRamadan.class).setup().get();
        assertEquals(View.VISIBLE, ramadan.findViewById(R.id.RAMADAN_DEACTIVE).getVisibility());
        assertEquals("Ramadan " + start.getYear(), text(ramadan, R.id.TITLE));
        // One day is taken off the days between today and the 1st, and the rest is split into
        // 30-day months and days. Example: 75 days between gives 74, shown as 02 months and 14
        // days.
        long days = ChronoUnit.DAYS.between(today, start) - 1;
        assertEquals(String.format("%02d", days / 30), text(ramadan, R.id.LEFT_M));
        assertEquals(String.format("%02d", days % 30), text(ramadan, R.id.LEFT_D));
    }

    /**
     * During Ramadan there is one card a day up to today, today's selected: its Hijri day, its
     * prayer times, the day's text once opened, and the card shared as a picture. The user's Hijri
     * day correction moves the screen's calendar; one that puts today on the 11th of this year's
     * Ramadan shows the Ramadan days whatever the date the test runs on.
     */
    @Test
    public void inRamadanEachDayHasACardToReadAndShare() {
        LocalDate today = LocalDate.now();
        // The Hijri year comes from 1 January of this year, plus one when that day is in Ramadan
        // or after it; the title check below expects that Ramadan to carry today's Gregorian year.
        HijrahDate hijri = HijrahDate.from(today.withDayOfYear(1));
        int year = hijri.get(ChronoField.YEAR) + (hijri.get(ChronoField.MONTH_OF_YEAR) >= 9 ? 1 : 0);
        LocalDate eleventh = LocalDate.from(HijrahDate.of(year, 9, 11));
        // The correction is the number of days from today to that 11th, so the corrected Hijri
        // date for today is 11 Ramadan. A date 40 days ahead gives +40; a date in the past gives a
        // negative value.
        new Preference(RuntimeEnvironment.getApplication()).setSettingsHadithCorrection((int) ChronoUnit.DAYS.between(today, eleventh));
        // Storage permission and a mounted external storage state are in place before the screen
        // starts, for the picture that the share hands out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityRamadan ramadan = Robolectric.buildActivity(ActivityRamadan.class).setup().get();
        Screens.idle();
        assertEquals(View.VISIBLE, ramadan.findViewById(R.id.RAMADAN_ACTIVE).getVisibility());
        assertEquals("Ramadan " + today.getYear(), text(ramadan, R.id.TITLE));
        Gallery days = (Gallery) ramadan.findViewById(R.id.RAMADAN_PAGER);
        // Cards run from the 1st of Ramadan to today, the 11th: 11 cards, with today's at position
        // 10.
        assertEquals(11, days.getCount());
        assertEquals(10, days.getSelectedItemPosition());
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), text(ramadan, R.id.RAMADAN_TODAY));

        View card = days.getSelectedView();
        assertEquals("11", text(card, R.id.ITEM_DAY));
        assertEquals("Fajr", text(card, R.id.ITEM_FAJR).split("\n")[0]);
        Screens.tap(card.findViewById(R.id.ITEM_HADITH_TEXT));
        final View open = days.getSelectedView();
        // Entry 11 of the plist, in English, is the text the opened card for the 11th is expected
        // to start with.
        String expected = new ParsePlist(ramadan, R.xml.hadith_ramadan_en).getProductsPlistValues().get(11).get("en");
        // Opening the card changes the selected view, so it is read again; its text can appear
        // later, so the test waits for it.
        Screens.waitFor(() -> text(open, R.id.ITEM_HADITH_DAY).startsWith(expected));

        Screens.tap(open.findViewById(R.id.ITEM_SHARE));
        // The share is started only after the picture is ready; peek waits for it without taking
        // it, so the next line can still get it.
        Screens.waitFor(() -> shadowOf(ramadan).peekNextStartedActivity() != null);
        Intent share = shadowOf(ramadan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/share_hadith.png"));
    }

    /**
     * Accepts either a View or an ActivityRamadan; anything else fails the cast.
     */
    private static String text(Object in, int id) {
        View view = in instanceof View ? ((View) in).findViewById(id) : ((ActivityRamadan) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
