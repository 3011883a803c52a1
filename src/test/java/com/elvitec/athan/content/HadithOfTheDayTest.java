/*
 * Robolectric tests of the hadith of the day. One test opens the screen and compares the shown
 * text with the English plist entry at today's stored index. It then shares the hadith as an image
 * file and closes the screen. Another test stores an index of 130 under the French locale and
 * checks that AsyncGetHadith draws a new index below 130 and returns that French entry. The last
 * test measures the hadith picture view alone.
 */
package com.elvitec.athan.content;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityHadithOfTheDay;
import com.elvitec.athan.async.AsyncGetHadith;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.struct.str_hadith;
import com.elvitec.athan.ui.DraweeViewHadith;
import com.elvitec.athan.util.PListParser;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HadithOfTheDayTest {

    /**
     * This is the day key given to Preference's hadith index methods. It is fixed when the class
     * loads and formatted yyyyMMdd with English digits, whatever default locale a test sets later.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());

    @SuppressWarnings("unchecked")
    private static Map<String, String> entry(String list, int index) {
        // The parser's root is read as a list of string maps, one per hadith. An index past its
        // end throws IndexOutOfBoundsException.
        return ((List<Map<String, String>>) new PListParser(RuntimeEnvironment.getApplication(), list).root).get(index);
    }

    /**
     * The menu's hadith screen shows the hadith picked for today, and shares it as an image.
     */
    @Test
    public void showsAndSharesTheDaysHadith() {
        Content.setUp();
        final ActivityHadithOfTheDay screen = Screens.open(ActivityHadithOfTheDay.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHadithOfTheDay.class));
        Screens.waitFor(() -> screen.findViewById(R.id.HADITH_TEXT) != null);
        // Once the text view exists, 100 ms of idling lets delayed main-thread posts run before
        // the text is read.
        Screens.idle(java.time.Duration.ofMillis(100));

        int index = new Preference(screen).getHadithOfTheDayNom(TODAY);
        Map<String, String> hadith = entry("plists/hadith_en.plist", index);
        // The expected text is the title, a blank line, then the English body.
        assertEquals(hadith.get("title") + "\n\n" + hadith.get("en"),
                ((TextView) screen.findViewById(R.id.HADITH_TEXT)).getText().toString());

        Screens.tap(screen.findViewById(R.id.HADITH_SHARE));
        Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        File shared = Content.sharedFile(screen);
        assertEquals(new File(Content.storage(R.string.storage_app_dir_share), "share_hadith.png"), shared);
        assertTrue(shared.length() > 0);

        Screens.tap(screen.findViewById(R.id.HADITH_CLOSE));
        assertTrue(screen.isFinishing());
    }

    /**
     * An index drawn for the English list (up to 149) is drawn again for the 130 French hadith.
     */
    @Test
    public void frenchDrawsAgainPastItsList() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            final Preference preference = new Preference(RuntimeEnvironment.getApplication());
            // 130 is one past the last French index (0 to 129), so the stored value is out of
            // range for the French list.
            preference.setHadithOfTheDayNom(130, TODAY);
            final str_hadith[] result = new str_hadith[1];
            // execute is never called, so the test relies on constructing the task to start it.
            // The override stores the result, which waitFor then polls.
            new AsyncGetHadith(RuntimeEnvironment.getApplication()) {
                @Override
                public void onPostExecute(str_hadith hadith) {
                    result[0] = hadith;
                }
            };
            Screens.waitFor(() -> result[0] != null);
            int index = preference.getHadithOfTheDayNom(TODAY);
            // On failure, the message shows the index that was drawn.
            assertTrue(String.valueOf(index), index < 130);
            assertEquals(entry("plists/hadith_fr.plist", index).get("fr"), result[0].getFr());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * The hadith picture is 4:3, whatever height its parent offers.
     */
    @Test
    public void hadithPictureIsFourByThree() {
        DraweeViewHadith picture = new DraweeViewHadith(RuntimeEnvironment.getApplication());
        // The width is exactly 400 and the height at most 900. 400 × 3 / 4 = 300, so the 4:3 view
        // takes 300 although 900 is offered.
        picture.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        assertEquals(300, picture.getMeasuredHeight());
    }
}
