/*
 * Loads monthly prayer schedules for a Turkish city in the background and delivers the list
 * through an abstract callback. The constructor starts the task on the thread-pool executor. The
 * task passes the city's code and the context to the lookup, and the result reaches onPostExecute
 * on the main thread unchanged.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetPrayersTimeTurkey {

    public abstract void onPostExecute(List<str_monthly_schedule> result);

    private static class Task extends AsyncTask<Void, Void, List<str_monthly_schedule>> {

        /**
         * Weak, so the task does not keep the context alive; get() may return null by the time the
         * lookup runs.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetPrayersTimeTurkey parent;
        private str_city city;

        Task(Context context, str_city city, AsyncGetPrayersTimeTurkey parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.city = city;
        }

        @Override
        protected List<str_monthly_schedule> doInBackground(Void... params) {
            // The city must be non-null; only its code is sent to the lookup.
            return Api.getTurkishTimes(this.city.getCode(), this.activityReference.get());
        }

        @Override
        protected void onPostExecute(List<str_monthly_schedule> result) {
            super.onPostExecute(result);
            this.parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetPrayersTimeTurkey(Context mContext, str_city city) {
        new Task(mContext, city, AsyncGetPrayersTimeTurkey.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
