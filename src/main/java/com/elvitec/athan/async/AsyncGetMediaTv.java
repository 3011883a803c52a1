/*
 * Fetches TV media data in the background and passes it, unchanged, to an abstract callback on the
 * main thread. The constructor starts the task on the thread-pool executor at once.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_api_media;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;

public abstract class AsyncGetMediaTv {

    public abstract void onPostExecute(str_api_media result);

    private static class Task extends AsyncTask<Void, Void, str_api_media> {

        /**
         * Stored but never read; the lookup takes no context.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetMediaTv parent;

        Task(Context context, AsyncGetMediaTv parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
        }

        @Override
        protected str_api_media doInBackground(Void... params) {
            return Api.getMediaTv();
        }

        @Override
        protected void onPostExecute(str_api_media result) {
            super.onPostExecute(result);
            // Forwards whatever the lookup returned, null included.
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetMediaTv(final Context mContext) {
        new Task(mContext, AsyncGetMediaTv.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
