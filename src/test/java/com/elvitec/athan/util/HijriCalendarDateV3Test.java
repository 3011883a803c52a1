package com.elvitec.athan.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * Umm al-Qura: 1 Ramadan 1447 is 18 February 2026 and 1 Shawwal 1447 is 20 March 2026 (the same
 * days java.time's HijrahDate gives).
 */
public class HijriCalendarDateV3Test {

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth, 23, 30);
        return c;
    }

    @Test
    public void ramadanAndShawwal1447() {
        assertEquals("29 Shaaban 1447", HijriCalendarDateV3.getSimpleDate(day(2026, 2, 17), 0));
        assertEquals("1 Ramadan 1447", HijriCalendarDateV3.getSimpleDate(day(2026, 2, 18), 0));
        // The Saudi Ramadan rule compares these two texts.
        assertEquals(HijriCalendarDateV3.getMonthName(9), HijriCalendarDateV3.getSimpleDateMonth(day(2026, 3, 19), 0));
        assertEquals(HijriCalendarDateV3.getMonthName(10), HijriCalendarDateV3.getSimpleDateMonth(day(2026, 3, 19), 1));
        assertEquals(30, Integer.parseInt(HijriCalendarDateV3.getSimpleDateDay(day(2026, 3, 19), 0)));
    }
}
