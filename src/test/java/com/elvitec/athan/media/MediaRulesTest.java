package com.elvitec.athan.media;

import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.util.Api;
import com.elvitec.athan.util.PlsParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the media screens rest on: a radio playlist gives its stream, an archive listing gives
 * its original full-rate recording.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** Only the playlist's entries are streams, not its header, titles or lengths; an mp3 link is one already. */
    @Test
    public void playlistGivesItsStreamAndAnMp3LinkIsTheStream() throws Exception {
        String stream = "https://content.appvendor.example/Media/radio/stream/radio_quran.mp3";
        assertEquals(Collections.singletonList(stream),
                new PlsParser("https://content.appvendor.example/Media/radio/radio_quran.pls").getUrls());
        assertEquals(stream, Api.getAudioRadioByPls(stream));
    }

    /**
     * The listing holds a cover, a 32 kbps original, the original and a derivative: the original
     * full-rate mp3 is taken. A listing with no recording gives none.
     */
    @Test
    public void listingGivesTheOriginalRecordingOrNone() {
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMMdyyyy", Locale.ENGLISH));
        str_haramain fajr = Api.getHaramain(RuntimeEnvironment.getApplication(), Api.City.Makkah, Api.Prayer.FAJR, date);
        assertEquals("https://archive.org/download/" + date + "MakkahFajr/" + date + "MakkahFajr.mp3", fajr.getFile());
        assertEquals("Fajr", fajr.getPrayer());

        assertNull(Api.getHaramain(RuntimeEnvironment.getApplication(), Api.City.Makkah, Api.Prayer.ISHA, date));
    }
}
