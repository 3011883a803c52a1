/*
 * Requests a Hijri date correction in the background and hands the single result object to the
 * abstract onPostExecute on the UI thread. As soon as the object is built, its constructor
 * schedules the private Task on AsyncTask's thread pool.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_api_hijiri_correction;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;

public abstract class AsyncHijiriCorrection {
    /**
     * Exceptions thrown by Api.getHijiriCorrection are not caught by the task, so this callback
     * runs only when that call returns normally.
     */
    public abstract void onPostExecute(str_api_hijiri_correction result);

    public AsyncHijiriCorrection(Context context) {

        Task task = new Task(context, this);
        // Work begins inside the constructor, so subclass fields set after the super call may not
        // exist yet when the callback fires.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Task extends AsyncTask<Void, Void, str_api_hijiri_correction> {
        private WeakReference<Context> activityReference;
        private AsyncHijiriCorrection parent;

        Task(Context context, AsyncHijiriCorrection parent) {
            this.activityReference = new WeakReference<>(context);
            this.parent = parent;
        }

        @Override
        protected str_api_hijiri_correction doInBackground(Void... voids) {
            return Api.getHijiriCorrection();
        }

        @Override
        protected void onPostExecute(str_api_hijiri_correction result) {
            super.onPostExecute(result);
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
