/*
 * Opens the azkar section through the menu and checks the first row of the default group. It then
 * switches the group through the toolbar label's popup and checks that the list is rebuilt for the
 * new group. The same RecyclerView and ITEM_ARROW label are read before and after the switch, so
 * the switch updates them in place.
 */
package com.elvitec.athan.sections;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityAzkar;
import com.elvitec.athan.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elvitec.athan.sections.FromMenu.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AzkarTest {

    /**
     * The azkar open on those before prayer; the toolbar's choice switches to those after it.
     */
    @Test
    public void readsEachGroup() {
        ActivityAzkar azkar = FromMenu.open(R.string.menu_azkar, ActivityAzkar.class);
        RecyclerView list = (RecyclerView) azkar.findViewById(R.id.AZKAR_RECYCLER);
        assertEquals("After ablution", text(list, 0, R.id.ITEM_TITLE));
        assertEquals("أشهد أن لا إله إلا الله", text(list, 0, R.id.ITEM_TITLE_AR));
        assertEquals("I bear witness that there is no god but God.", text(list, 0, R.id.ITEM_SUBTITLE));

        TextView group = (TextView) azkar.findViewById(R.id.ITEM_ARROW);
        assertEquals("Before prayer", group.getText().toString());
        Screens.tap(group);
        // The popup is the latest one the application shadow has recorded, so the tap on the group
        // label has to come right before this line.
        PopupWindow popup = shadowOf(azkar.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 2, 2);
        // Lets the label and the list update before they are read.
        Screens.idle();

        assertEquals("After prayer", group.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Forgiveness", text(list, 0, R.id.ITEM_TITLE));
    }
}
