/*
 * Opens the names section through the menu and checks that the list has 99 rows and that the first
 * row has the expected Arabic, transliterated and translated texts. It then plays the recitation
 * under Robolectric's media player shadow. It checks the play button's drawable, then the two time
 * labels after 2.5 simulated seconds. A second tap pauses playback.
 */
package com.elvitec.athan.sections;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityNames;
import com.elvitec.athan.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NamesTest {

    /**
     * The 99 names are listed, and the recitation plays, shows its length and time, and pauses.
     */
    @Test
    public void listsTheNamesAndPlaysTheirRecitation() {
        // Every data source reports a length of 95000 ms, which shows as 1:35 (95 s is 1 min 35
        // s). It is set before the screen opens so that the player gets this length.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        ActivityNames names = FromMenu.open(R.string.menu_names, ActivityNames.class);
        RecyclerView list = (RecyclerView) names.findViewById(R.id.NAMES_RECYCLER);
        assertEquals(99, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("الرحمن", ((TextView) first.findViewById(R.id.ITEM_TITLE_AR)).getText().toString());
        assertEquals("Ar-Rahman", ((TextView) first.findViewById(R.id.ITEM_TITLE_EN)).getText().toString());
        assertEquals("The Most Merciful", ((TextView) first.findViewById(R.id.ITEM_SUBTITLE)).getText().toString());

        ImageView play = (ImageView) names.findViewById(R.id.NAMES_PLAY);
        Screens.tap(play);
        // getCreatedFromResId tells which resource the drawable was made from; while playing, it
        // is the pause icon.
        assertEquals(R.mipmap.ic_pause_circle_outline_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advancing the clock 2500 ms shows 0:02, so the current time appears in whole seconds
        // without rounding up.
        Screens.idle(Duration.ofMillis(2500));
        assertEquals("1:35", ((TextView) names.findViewById(R.id.NAMES_TIME_MAX)).getText().toString());
        assertEquals("0:02", ((TextView) names.findViewById(R.id.NAMES_TIME_CURRENT)).getText().toString());

        Screens.tap(play);
        assertEquals(R.mipmap.ic_play_circle_outline_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
