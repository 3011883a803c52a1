/*
 * Fetches the list of available sounds in the background and delivers it to an abstract callback
 * on the main thread. Constructing a subclass starts the task on the thread-pool executor.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetSounds {

    public abstract void onPostExecute(List<str_api_sound> result);

    private static class Task extends AsyncTask<Void, Void, List<str_api_sound>> {

        /**
         * Stored but never read; the sounds lookup takes no context.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetSounds parent;

        Task(Context context, AsyncGetSounds parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
        }

        @Override
        protected List<str_api_sound> doInBackground(Void... params) {
            return Api.getSounds();
        }

        @Override
        protected void onPostExecute(List<str_api_sound> result) {
            super.onPostExecute(result);
            // Forwards whatever the lookup returned, null included.
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetSounds(final Context mContext) {
        new Task(mContext, AsyncGetSounds.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
