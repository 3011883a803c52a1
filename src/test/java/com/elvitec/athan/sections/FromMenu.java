/*
 * Helpers shared by the section tests. open starts a new user with the city query and a discarded
 * log, then taps the toolbar's navigation button. It scrolls the menu grid one item at a time
 * until it finds the item with the wanted name, taps that item's icon and returns the section's
 * activity. tapNavigation and text are also called directly by the tests.
 */
package com.elvitec.athan.sections;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A new user's way to a section: the first start, the burger of the main screen, then the
 * section's item in the menu.
 */
final class FromMenu {

    private FromMenu() {
    }

    static <T extends Activity> T open(int itemName, Class<T> section) {
        // The start's printed output goes to a null stream and is dropped.
        ActivityMain main = NewUser.start("Casab", new PrintStream(OutputStream.nullOutputStream()));
        tapNavigation(main);
        ActivityMenu menu = Screens.next(main, ActivityMenu.class);
        String name = menu.getString(itemName);
        RecyclerView grid = (RecyclerView) menu.findViewById(R.id.MENU_RECYCLER);
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            // Scrolling to each position first gets its row bound; without it,
            // findViewHolderForAdapterPosition gives null for rows that are off screen.
            grid.scrollToPosition(position);
            Screens.idle();
            View item = grid.findViewHolderForAdapterPosition(position).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.ITEM_NAME)).getText().toString())) {
                Screens.tap(item.findViewById(R.id.ITEM_ICON));
                return Screens.next(menu, section);
            }
        }
        // Reached when no item in the grid carries the resource's text.
        throw new AssertionError(name + " is not in the menu");
    }

    /** The toolbar's burger or arrow. */
    static void tapNavigation(ActivityMain screen) {
        Toolbar toolbar = screen.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is tapped; the navigation button is the one
            // the callers rely on.
            if (toolbar.getChildAt(i) instanceof ImageButton) Screens.tap(toolbar.getChildAt(i));
        }
    }

    /** The text of a view of a list's row. */
    static String text(RecyclerView list, int position, int id) {
        // Idles first so that the list has laid out its rows; a row that is not laid out has no
        // view holder, and the call fails here.
        Screens.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
