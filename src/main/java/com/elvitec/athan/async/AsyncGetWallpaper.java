/*
 * Loads the wallpaper list through Api.getWallpapers on AsyncTask's thread pool and delivers it to
 * the abstract onPostExecute on the UI thread. The constructor starts the task itself, so creating
 * an anonymous subclass is the whole call.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetWallpaper {

    public abstract void onPostExecute(List<str_api_wallpaper> result);

    public AsyncGetWallpaper(Context context) {

        Task task = new Task(context, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Task extends AsyncTask<Void, Void, List<str_api_wallpaper>> {
        /**
         * The Context is wrapped weakly, so a pending task does not keep it from being garbage
         * collected.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetWallpaper parent;

        Task(Context context, AsyncGetWallpaper parent) {
            this.activityReference = new WeakReference<>(context);
            this.parent = parent;
        }

        @Override
        protected List<str_api_wallpaper> doInBackground(Void... voids) {
            return Api.getWallpapers();
        }

        @Override
        protected void onPostExecute(List<str_api_wallpaper> result) {
            super.onPostExecute(result);
            // The parent is held by a strong reference, so the callback object stays reachable
            // until the task finishes and this call delivers the result.
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
