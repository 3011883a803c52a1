/*
 * Fetches a list of str_today records off the main thread and passes it to the subclass's
 * callback. Building the object starts the work at once. The private Task runs Api.getToday on
 * AsyncTask's shared thread pool, then forwards the result to the abstract onPostExecute on the UI
 * thread.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_today;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetToday {
    /**
     * Implemented by the caller. It receives exactly what Api.getToday returned and runs on the UI
     * thread.
     */
    public abstract void onPostExecute(List<str_today> result);

    public AsyncGetToday(Context context) {

        Task task = new Task(context, this);
        // Using THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queuing behind
        // them on AsyncTask's serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Task extends AsyncTask<Void, Void, List<str_today>> {
        private WeakReference<Context> activityReference;
        private AsyncGetToday parent;

        Task(Context context, AsyncGetToday parent) {
            this.activityReference = new WeakReference<>(context);
            this.parent = parent;
        }

        @Override
        protected List<str_today> doInBackground(Void... voids) {
            return Api.getToday();
        }

        @Override
        protected void onPostExecute(List<str_today> result) {
            super.onPostExecute(result);
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
