package com.elvitec.athan.sections;

import android.content.Context;

import com.elvitec.athan.util.Preference;
import com.elvitec.athan.utils.HijriCalendarV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HijriCorrectionTest {

    /**
     * The month grids' Hijri days follow the user's day correction, as the app's other Hijri
     * dates do: a correction of +1 gives the Hijri date of the next day.
     */
    @Test
    public void theUsersCorrectionMovesTheHijriDay() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDate day = LocalDate.of(2027, 3, 8);
        HijrahDate next = HijrahDate.from(day.plusDays(1));
        assertEquals(HijrahDate.from(day).get(ChronoField.DAY_OF_MONTH), HijriCalendarV2.getHijriDayOfMonth(2027, 2, 8, context));

        new Preference(context).setSettingsHadithCorrection(1);
        assertEquals(next.get(ChronoField.DAY_OF_MONTH), HijriCalendarV2.getHijriDayOfMonth(2027, 2, 8, context));
        assertEquals(next.get(ChronoField.MONTH_OF_YEAR), HijriCalendarV2.getHijriMonth(2027, 2, 8, context));
    }
}
