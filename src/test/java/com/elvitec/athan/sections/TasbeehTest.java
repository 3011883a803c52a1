/*
 * Opens the tasbeeh section through the menu and finds the page for phrase type 0 among the
 * section's child fragments. It taps add and subtract and checks the counter and the history list.
 * After reset it checks both the stored click count and the day's record in the database.
 */
package com.elvitec.athan.sections;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityTasbeeh;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TasbeehTest {

    /**
     * Counting on the first phrase: + + + - gives 2, the history shows today's 2 for that phrase,
     * and reset sets the counter back to 0 while the history keeps the day's count.
     */
    @Test
    public void countsAndKeepsTheDaysHistory() {
        ActivityTasbeeh tasbeeh = FromMenu.open(R.string.menu_tasbeen, ActivityTasbeeh.class);
        View page = firstPage(tasbeeh);
        TextView count = (TextView) page.findViewById(R.id.TITLE_COUNT);
        assertEquals("Subhan Allah", ((TextView) page.findViewById(R.id.TITLE_PH)).getText().toString());
        assertEquals("0", count.getText().toString());

        // Three adds and one subtract: 0 + 3 - 1 = 2.
        for (int i = 0; i < 3; i++) Screens.tap(page.findViewById(R.id.TITLE_ADD));
        Screens.tap(page.findViewById(R.id.TITLE_SUB));
        assertEquals("2", count.getText().toString());

        RecyclerView history = (RecyclerView) tasbeeh.findViewById(R.id.TASBEEH_RECYCLER);
        Screens.idle();
        // The history holds one row for this phrase today, not one row per tap.
        assertEquals(1, history.getAdapter().getItemCount());
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Glory be to God", ((TextView) row.findViewById(R.id.ITEM_SUBTITLE)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.ITEM_COUNT)).getText().toString());

        Screens.tap(page.findViewById(R.id.TITLE_RESET));
        assertEquals("0", count.getText().toString());
        // Reset sets the phrase's stored click count back to 0 in the preferences.
        assertEquals(0, ((AppAthan) tasbeeh.getApplication()).getPreference().getTasbeehCountClk(0));
        // The first row of the database's history, ordered by date, still holds the day's 2.
        assertEquals(2, ((AppAthan) tasbeeh.getApplication()).getDatabaseUserHandler().selectTasbeehOrderDate().get(0).getCount());
    }

    /**
     * Returns the view of the child fragment whose type argument is 0; it fails if no such page
     * has been created.
     */
    private static View firstPage(ActivityTasbeeh tasbeeh) {
        Fragment section = tasbeeh.getSupportFragmentManager().findFragmentByTag(Common.FRAGMENT_TASBEEH);
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == 0) return page.getView();
        }
        throw new AssertionError("no first page");
    }
}
