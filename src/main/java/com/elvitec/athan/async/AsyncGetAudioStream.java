/*
 * Resolves a channel's playable stream address in the background and delivers the string to an
 * abstract callback. The constructor starts the task on the thread-pool executor right away.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_islamic_channels;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;

public abstract class AsyncGetAudioStream {

    public abstract void onPostExecute(String stream);

    private static class Task extends AsyncTask<Void, Void, String> {

        /**
         * Stored but never read; the lookup below needs only the channel.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetAudioStream parent;
        private str_islamic_channels channel;

        Task(Context context, str_islamic_channels channel, AsyncGetAudioStream parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.channel = channel;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The channel must be non-null, or this throws on the background thread.
            return Api.getAudioRadioByPls(this.channel.getStream());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is forwarded as is, including null if the lookup returns null.
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetAudioStream(final Context mContext, str_islamic_channels channel) {
        new Task(mContext, channel, AsyncGetAudioStream.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
