package com.elvitec.athan.sounds;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sound tests share: a media player that takes every source and answers calls out of
 * state as the device's does, the players the app made, and the rows of a sounds list as laid out
 * on a screen.
 */
final class Sounds {

    final List<MediaPlayer> players = new ArrayList<>();

    Sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // Once made (MediaPlayer.create's own steps need the default), a call in a state
            // that does not take it fails as on a device.
            new Handler(Looper.getMainLooper()).post(() -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        });
    }

    /** The raw sound a player of the app is playing now, or 0. */
    int playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return shadowOf(player).getSourceResId();
        }
        return 0;
    }

    static View row(RecyclerView list, String title) {
        return row(list, R.id.ITEM_TITLE, title);
    }

    static View row(RecyclerView list, int titleId, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(titleId);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    static String sub(View row) {
        return ((TextView) row.findViewById(R.id.ITEM_SUB)).getText().toString();
    }
}
