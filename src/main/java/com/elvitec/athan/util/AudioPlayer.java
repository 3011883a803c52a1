/*
 * Wraps one MediaPlayer that can be loaded from an app asset, a raw resource, or a path or URL,
 * and reports back through the AudioInterface passed to the constructor. The asset and URL loaders
 * reuse the current player after a reset, while both raw loaders replace it with a new one from
 * MediaPlayer.create. Once play() starts playback, updateProgress reports position and duration
 * every second through the Handler until playback stops. destroy() nulls the player, after which
 * the guarded methods do nothing.
 */
package com.elvitec.athan.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.util.Log;

public class AudioPlayer {
    public static final String PLAY_NAMES = "audio/names.mp3";

    private Context context;
    private MediaPlayer mp;
    private boolean isCaching;
    private AudioInterface audioInterface;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this object, and
     * that thread needs a Looper.
     */
    private Handler handler = new Handler();

    public AudioPlayer(Context c, AudioInterface inter) {
        context = c;
        audioInterface = inter;

        isCaching = false;
        // An idle player that setAudioAsset and setAudioUrl load into.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void destroy() {
        if (mp == null)
            return;
        // Pauses before release; the next scheduled progress run then finds no player and stops.
        pause();
        mp.release();
        mp = null;
    }

    /**
     * Duration in milliseconds, or 0 once the player is destroyed.
     */
    public int getMax() {
        if (mp == null)
            return 0;
        return mp.getDuration();
    }

    /**
     * False while a URL source is loading; its prepared callback sets it to true.
     */
    public boolean isCaching() {
        return isCaching;
    }

    public boolean isPlaying() {
        try {
            // The catch turns an IllegalStateException from a released or uninitialised player
            // into false.
            return mp != null && mp.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying())
            mp.pause();
    }

    public void play() {
        try {
            // Skipping a player that is already playing keeps repeat calls from starting a second
            // progress loop.
            if (mp != null && !mp.isPlaying()) {
                mp.start();
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mp == null)
            return;
        // Unlike destroy(), this keeps the reference, so the null guards elsewhere still pass.
        mp.release();
    }

    public void reset() {
        if (mp == null)
            return;
        mp.reset();
    }

    public void seekTo(int seekTo) {
        if (mp == null)
            return;
        mp.seekTo(seekTo);
    }

    public void setAudioAsset(String filePath) {
        try {
            // Assets are read through a descriptor with an offset and length; the descriptor is
            // closed once the source is set, before the synchronous prepare().
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mp.prepare();
            mp.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping leaves the player in the stopped state, where start() needs a new
                    // prepare first.
                    mp.stop();
                    audioInterface.onComplete();
                }
            });
            mp.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioInterface.onPrepared();
                }
            });
            updateProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioRaw(int audio) {
        try {
            if (mp != null) {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.release();
            }
            // create() returns a player that is already prepared, or null on failure; a null
            // causes an exception in the next call, which the catch logs.
            mp = MediaPlayer.create(context, audio);
            mp.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioInterface.onPrepared();
                }
            });
            mp.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    audioInterface.onComplete();
                }
            });
            // The player from create() is prepared already and will not call the listener.
            audioInterface.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the raw sound of that name at once on a new player from create(), releasing the old
     * one first, which also works after release().
     */
    public void setAudioRaw(String file) {
        try {
            // The name is resolved to an id among this package's raw resources, and playback
            // starts at once with no prepared callback.
            Utils utils = new Utils(context);
            if (mp != null)
                mp.release();
            mp = MediaPlayer.create(context, utils.getResourceId(file, "raw", context.getPackageName()));
            mp.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    audioInterface.onComplete();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioUrl(String file) {
        try {
            // Cleared here and set again only by the prepared callback below.
            isCaching = false;
            if (mp != null) {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            Log.i("AUDIO", file);
            // Removes every occurrence of "file:/" from the string.
            file = file.replace("file:/", "");
            mp.setDataSource(file);
            mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            mp.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isCaching = true;
                    audioInterface.onPrepared();
                }
            });
            mp.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Unlike the other loaders, completion here does not stop the player.
                    audioInterface.onComplete();
                }
            });
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoop(boolean loop) {
        if (mp == null)
            return;
        // A looping player does not call its completion listener, so onComplete is not sent while
        // looping is on.
        mp.setLooping(loop);
    }

    public void updateProgress() {
        // Reports position and duration in milliseconds, then schedules itself again after 1000
        // ms; the chain ends on the first run that finds the player not playing.
        if (mp != null && mp.isPlaying()) {
            int pos = mp.getCurrentPosition();
            int max = mp.getDuration();
            audioInterface.onProgress(pos, max);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 1000);
        }
    }

    public interface AudioInterface {
        public void onComplete();

        public void onPrepared();

        /**
         * A default no-op, so implementers need only the other two methods; the second argument
         * carries the duration.
         */
        public default void onProgress(int pos, int pro) {
        }
    }
}
