/*
 * Tests the media screens end to end: channel, radio and Haramain lists load from StubServer, a
 * tap starts the matching screen or player, and the test checks the link or stream it was given.
 * Rows are found by their text among the list's laid-out children, so a row must be laid out
 * before it can be tapped. playable registers the only source the test player can play, and item
 * and day rebuild the archive names and album labels for a date.
 */
package com.elvitec.athan.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityChannelsVideo;
import com.elvitec.athan.activity.ActivityDailyHaramain;
import com.elvitec.athan.activity.ActivityMedia;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.activity.ActivityYouTube;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media screens as the menu and the main screen's media section open them, over the stub
 * server's channel list, playlists and archive listings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MediaTest {

    /**
     * Base of the media links the server answers for.
     */
    private static final String STUB = "https://content.appvendor.example";

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void menuChannelsTvItemOpensYouTubeScreenWithItsLink() {
        // No intent is given; the menu opens as the app would open it.
        ActivityMenu menu = Screens.open(ActivityMenu.class, null);
        RecyclerView grid = menu.findViewById(R.id.MENU_RECYCLER);
        // Finds the grid cell by its label and taps its icon, which is the cell's clickable part.
        Screens.tap(row(grid, R.id.ITEM_NAME, menu.getString(R.string.menu_islamic_channels)).findViewById(R.id.ITEM_ICON));
        // The activity the tap started, checked to be ActivityMedia.
        ActivityMedia channels = Screens.next(menu, ActivityMedia.class);

        RecyclerView tv = channels.findViewById(R.id.MEDIA_TV);
        // Waits until the channel list has laid out rows, since row only searches children.
        Screens.waitFor(() -> tv.getChildCount() > 0);
        Screens.tap(row(tv, R.id.ITEM_TITLE, "Madinah Live").findViewById(R.id.ITEM_ICON));

        ActivityYouTube video = Screens.next(channels, ActivityYouTube.class);
        assertEquals("https://www.youtube.com/watch?v=stubMadinah1",
                shadowOf((WebView) video.findViewById(R.id.YOUTUBE_WEB)).getLastLoadedUrl());
    }

    /** A live channel of the list is not on YouTube: the platform's video view plays its link. */
    @Test
    public void mediaSectionLiveTvItemOpensVideoScreenWithItsLink() {
        ActivityMedia media = Screens.open(ActivityMedia.class, null);
        RecyclerView tv = media.findViewById(R.id.MEDIA_TV);
        Screens.waitFor(() -> tv.getChildCount() > 0);
        // Scrolls to the end so that the last channels are laid out as children before row
        // searches them.
        tv.scrollToPosition(tv.getAdapter().getItemCount() - 1);
        // Runs the pending layout that the scroll queued.
        Screens.idle();
        Screens.tap(row(tv, R.id.ITEM_TITLE, "Sunnah Live").findViewById(R.id.ITEM_ICON));

        ActivityChannelsVideo video = Screens.next(media, ActivityChannelsVideo.class);
        assertEquals(STUB + "/Media/live/tv_sunnah.m3u8",
                shadowOf((VideoView) video.findViewById(R.id.CHANNELS_VIDEO)).getVideoURIString());
    }

    /** The radio's link is a playlist: the player is given the stream the playlist names. */
    @Test
    public void radioItemPlaysTheStreamItsPlaylistNames() {
        // Registered before the screen opens, because any other source fails in the test player;
        // only the stream the playlist names is allowed.
        playable(STUB + "/Media/radio/stream/radio_talks.mp3");
        ActivityMedia media = Screens.open(ActivityMedia.class, null);
        RecyclerView radio = media.findViewById(R.id.MEDIA_RADIO);
        Screens.waitFor(() -> radio.getChildCount() > 0);
        Screens.tap(row(radio, R.id.ITEM_TITLE, "Islamic Talks Radio"));

        View player = media.findViewById(R.id.MEDIA_PLAYER);
        // The player panel appears only after the playlist has been resolved and playback has
        // started.
        Screens.waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals("Islamic Talks Radio", ((TextView) media.findViewById(R.id.MEDIA_PLAY_TITLE)).getText().toString());
        // The play button switching to its pause icon shows that the stream is playing.
        assertEquals(R.mipmap.ic_pause_circle_outline_black_24dp,
                shadowOf(((android.widget.ImageView) media.findViewById(R.id.MEDIA_PLAY)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The stub's archive has no recording yet for today's Isha in either city, nor today's Maghrib
     * in Madinah: the code's own fallback is yesterday's, put first.
     */
    @Test
    public void haramainListsTheDaysRecitationsOfEachCityAndPlaysThem() {
        LocalDate today = LocalDate.now();
        String yesterday = item(today.minusDays(1));
        // Only yesterday's Madinah Maghrib can play, which is the first row the test taps.
        playable("https://archive.org/download/" + yesterday + "MadeenahMaghrib/" + yesterday + "MadeenahMaghrib.mp3");
        ActivityDailyHaramain haramain = Screens.open(ActivityDailyHaramain.class, null);
        RecyclerView list = haramain.findViewById(R.id.HARAMAIN_RECYCLER);

        assertEquals("Daily Haramain: Madinah", haramain.getTitle().toString());
        assertEquals("[Maghrib Madeenah " + day(today.minusDays(1)) + ", Isha Madeenah " + day(today.minusDays(1))
                + ", Fajr Madeenah " + day(today) + "]", recitations(list));

        View play = list.getChildAt(0).findViewById(R.id.ITEM_PLAY);
        Screens.tap(play);
        // The row is looked up again inside the wait, since a rebind can replace the view found
        // before the tap.
        Screens.waitFor(() -> shadowOf(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.ITEM_PLAY)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_pause_circle_outline_white_48dp);

        // Switching city through the menu should change both the title and the whole list.
        shadowOf(haramain).clickMenuItem(R.id.ACTION_CITY_MAKKAH);
        assertEquals("Daily Haramain: Makkah", haramain.getTitle().toString());
        assertEquals("[Isha Makkah " + day(today.minusDays(1)) + ", Fajr Makkah " + day(today)
                + ", Maghrib Makkah " + day(today) + "]", recitations(list));
    }

    /** A user whose city is Makkah finds the Haramain screen on Makkah. */
    @Test
    public void haramainOpensOnTheUsersCityMakkah() {
        // Prepares a user whose city matches "Makk" before the screen opens.
        NewUser.start("Makk", null);
        assertEquals("Daily Haramain: Makkah", Screens.open(ActivityDailyHaramain.class, null).getTitle().toString());
    }

    /** Each row's prayer and album (the city and day of the recording), once the list has loaded. */
    private static String recitations(RecyclerView list) {
        // Waits until the last row is bound with its play button and every item is a child, so the
        // string covers the whole list and not a partial layout.
        Screens.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ITEM_PLAY) != null
                && list.getAdapter().getItemCount() == list.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.ITEM_PRAYER)).getText() + " " + ((TextView) row.findViewById(R.id.ITEM_ALBUM)).getText());
        }
        return rows.toString();
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the string with the TextView's CharSequence without
            // converting it first.
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) return list.getChildAt(i);
        }
        // The row is either missing or not laid out as a child.
        throw new AssertionError("no row " + text);
    }

    /** The test device's player knows only this source: anything else fails to play. */
    private static void playable(String url) {
        // Sixty seconds long and prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String item(LocalDate day) {
        // Month name, unpadded day and four-digit year joined with no separators, as the archive
        // item names start.
        return day.format(DateTimeFormatter.ofPattern("MMMMdyyyy", Locale.ENGLISH));
    }

    private static String day(LocalDate day) {
        // The same date with spaces, as the album labels show it.
        return day.format(DateTimeFormatter.ofPattern("MMMM d yyyy", Locale.ENGLISH));
    }
}
