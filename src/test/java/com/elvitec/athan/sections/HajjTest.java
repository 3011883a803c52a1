/*
 * Opens the Hajj and Umrah guide through the menu and checks the three section titles. It taps the
 * third section and checks the number and texts of its steps. It then goes back with the toolbar's
 * navigation and checks that the sections fragment is in the main frame again. The steps are shown
 * in the same activity under the same list id.
 */
package com.elvitec.athan.sections;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityHajjUmrah;
import com.elvitec.athan.fragment.FragmentHajj;
import com.elvitec.athan.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elvitec.athan.sections.FromMenu.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HajjTest {

    /**
     * The guide lists its three sections; the Hajj section shows each of its steps with its text,
     * and the arrow comes back to the sections.
     */
    @Test
    public void readsEachStepOfASection() {
        ActivityHajjUmrah hajj = FromMenu.open(R.string.menu_hajj_umrah, ActivityHajjUmrah.class);
        RecyclerView list = (RecyclerView) hajj.findViewById(R.id.HAJJ_RECYCLER);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Preparing", text(list, 0, R.id.ITEM_TITLE));
        assertEquals("Umrah", text(list, 1, R.id.ITEM_TITLE));
        assertEquals("Hajj", text(list, 2, R.id.ITEM_TITLE));

        // Position 2 is the Hajj section, going by the titles checked just above.
        Screens.tap(list.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("Hajj", hajj.getTitle().toString());
        // The list is fetched again by id after the tap and read as the list of steps.
        RecyclerView steps = (RecyclerView) hajj.findViewById(R.id.HAJJ_RECYCLER);
        assertEquals(5, steps.getAdapter().getItemCount());
        assertEquals("Day of Tarwiyah", text(steps, 0, R.id.ITEM_TITLE));
        assertTrue(text(steps, 1, R.id.ITEM_SUBTITLE).startsWith("On the 9th, stand at Arafah"));
        assertEquals(View.VISIBLE, steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ITEM_IMAGE).getVisibility());

        // tapNavigation takes an ActivityMain, so ActivityHajjUmrah must extend it for this call
        // to compile.
        FromMenu.tapNavigation(hajj);
        assertTrue(hajj.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentHajj);
    }
}
