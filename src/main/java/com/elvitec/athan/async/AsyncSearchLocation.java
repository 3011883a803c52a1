/*
 * Runs a place search for a text query off the main thread and passes the resulting str_places to
 * the abstract onPostExecute on the UI thread. The constructor captures the query and the Context
 * and starts the task on AsyncTask's thread pool. Failures surface to the callback as null, not as
 * exceptions.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_places;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;

public abstract class AsyncSearchLocation {

    public abstract void onPostExecute(str_places result);

    public AsyncSearchLocation(Context context, String search) {

        Task task = new Task(context, search, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Task extends AsyncTask<Void, Void, str_places> {
        private WeakReference<Context> activityReference;
        private AsyncSearchLocation parent;
        /**
         * This is the query text as given at construction. It is passed unchanged to
         * Api.getPlacesSearch.
         */
        private String search;

        Task(Context context, String search, AsyncSearchLocation parent) {
            this.activityReference = new WeakReference<>(context);
            this.parent = parent;
            this.search = search;
        }

        @Override
        protected str_places doInBackground(Void... voids) {
            try {
                // If the Context has already been garbage collected, get() yields null and that
                // null is what Api.getPlacesSearch receives.
                return Api.getPlacesSearch(search, activityReference.get());
            }catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached only after an exception has been caught and printed. The callback
            // therefore receives null, and implementations must check for it.
            return null;
        }

        @Override
        protected void onPostExecute(str_places result) {
            super.onPostExecute(result);
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
