/*
 * Wraps a MediaPlayer that plays a bundled asset, a raw resource or a URL, reporting preparation
 * and completion to an AudioInterface callback. The constructor creates a player on the music
 * stream, and one of the source setters must run before play(). setAudioRaw replaces the player
 * with a new one and starts it at once. pause, reset and release check for a null player, so they
 * do nothing after destroy(). isCaching becomes true only when a URL source reports that it is
 * prepared.
 */
package com.elvitec.athan.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer {

    private AudioInterface audioInterface;
    private MediaPlayer mp;
    /**
     * Reset to false by each setAudioUrl call and set to true by its prepared callback; the other
     * sources leave it unchanged.
     */
    private boolean isCaching;
    private Context context;

    public static final String PLAY_SPLASH = "audio/al_affassi_full.mp3";
    public static final String PLAY_NAMES = "audio/names.mp3";

    public interface AudioInterface {
        void onPrepared();

        void onComplete();
    }

    public AudioPlayer(Context context, AudioInterface audioInterface) {
        this.context = context;
        this.audioInterface = audioInterface;
        isCaching = false;
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Hands the player the asset's descriptor together with its offset and length inside the
     * packaged file, then prepares synchronously. The descriptor is closed in finally even if
     * setDataSource throws.
     */
    public void setAudioAsset(String path) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            } finally {
                afd.close();
            }

            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stops the player before notifying the callback, so replaying this source
                    // needs it to be prepared again.
                    mediaPlayer.stop();
                    audioInterface.onComplete();
                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    audioInterface.onPrepared();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the raw resource id by name, releases the current player and builds a new one with
     * MediaPlayer.create, which returns it already prepared, then starts playback immediately.
     */
    public void setAudioRaw(String name) {
        try {
            Utils utils = new Utils(context);
            int rawId = utils.getResourceId(name, "raw", context.getPackageName());
            if (mp != null) {
                mp.release();
            }
            mp = MediaPlayer.create(context, rawId);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.stop();
                    audioInterface.onComplete();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioUrl(String url) {
        try {
            isCaching = false;
            Log.i("AUDIO", url);
            // Every "file:/" occurrence is removed from the URL before it becomes the data source.
            mp.setDataSource(url.replace("file:/", ""));
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    isCaching = true;
                    audioInterface.onPrepared();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioInterface.onComplete();
                }
            });
            // prepare() runs synchronously and blocks the calling thread until the source is ready
            // or fails.
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts only when a player exists and is not already playing. Exceptions from start, for
     * example on an unprepared player, are printed rather than thrown.
     */
    public void play() {
        try {
            if (mp != null && !mp.isPlaying())
                mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mp.pause();
        }
    }

    public void reset() {
        if (mp != null) {
            mp.reset();
        }
    }

    /**
     * Unlike destroy(), this keeps the reference after releasing the player.
     */
    public void release() {
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Pauses, releases and drops the player, after which the null checks in play, pause, reset and
     * release turn those calls into no-ops.
     */
    public void destroy() {
        if (mp != null) {
            pause();
            mp.release();
            mp = null;
        }
    }

    /**
     * Any exception from the player, such as calling isPlaying on a released one, is swallowed and
     * reported as false.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (mp != null && mp.isPlaying()) {
                isPlaying = true;
            }
        } catch (Exception e) {
        }
        return isPlaying;
    }

    public boolean isCaching() {
        return isCaching;
    }

}
