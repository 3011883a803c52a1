/*
 * Robolectric tests of the cards screen against the stub server. The first test fills the grid
 * from the server and waits for the first card's image to reach Fresco's disk cache. It then taps
 * that card and checks that the shared file holds the same bytes. The second test routes HTTPS
 * through a proxy that is not there, so the list request fails, and checks the toast and the empty
 * grid. It clears those system properties in finally, so later tests in the same JVM reach the
 * server again.
 */
package com.elvitec.athan.content;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityCards;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.utils.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Screens.open builds, sets up and idles the activity, so its start-up and any main-thread
     * work already due have run when it returns.
     */
    private static ActivityCards open() {
        return Screens.open(ActivityCards.class, new Intent(RuntimeEnvironment.getApplication(), ActivityCards.class));
    }

    /**
     * The server's cards fill the grid; a tapped card is shared as its image.
     */
    @Test
    public void listsTheServersCardsAndSharesOne() throws Exception {
        Content.setUp();
        final ActivityCards screen = open();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.BACKGROUND_RECYCLER);
        // The adapter is filled asynchronously, so the test polls until the stub list's three
        // cards are in.
        Screens.waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // A full adapter does not mean rows are laid out, and getChildAt(0) below needs at least
        // one bound child view.
        Screens.waitFor(() -> grid.getChildCount() > 0);
        // A separate ApiServer reads the same list to learn the first card's 1x link.
        // cachedByTheApp waits for the screen's own load, then returns the server's bytes to
        // compare against.
        byte[] image = Content.cachedByTheApp(new ApiServer(screen).getCards().getWallpaper().get(0).getFileLink1x(null));
        grid.getChildAt(0).findViewById(R.id.ITEM_ICON).performClick();
        // The chooser starts after background work. Peek leaves the intent in place for sharedFile
        // to consume.
        Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        File shared = Content.sharedFile(screen);
        assertEquals(new File(Content.storage(R.string.storage_app_dir_share), "share_card.png"), shared);
        assertArrayEquals(image, Files.readAllBytes(shared.toPath()));
    }

    /**
     * Without a connection the list stays empty and the screen says so.
     */
    @Test
    public void failedListShowsTheConnectionMessage() {
        Content.setUp();
        // Every https connection goes through a proxy that is not there.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            Application app = RuntimeEnvironment.getApplication();
            final ActivityCards screen = open();
            Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.BACKGROUND_RECYCLER)).getAdapter().getItemCount());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
