/*
 * Fetches a list of promoted apps off the main thread and hands it back through an abstract
 * callback. Constructing a subclass starts the work at once, and the result reaches the subclass's
 * onPostExecute on the main thread unchanged.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetApps {

    public abstract void onPostExecute(List<str_app_promo> apps);

    private static class Task extends AsyncTask<Void, Void, List<str_app_promo>> {

        /**
         * Weak, so a pending task does not keep the context alive; get() may return null once the
         * context is collected.
         */
        private WeakReference<Context> activityReference;
        private AsyncGetApps parent;
        private String link;

        Task(Context context, String link, AsyncGetApps parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.link = link;
        }

        @Override
        protected List<str_app_promo> doInBackground(Void... params) {
            // A null link selects the one-argument lookup; any other value is passed through.
            if (this.link == null) {
                return Api.getApps(this.activityReference.get());
            }
            return Api.getApps(this.activityReference.get(), this.link);
        }

        @Override
        protected void onPostExecute(List<str_app_promo> result) {
            super.onPostExecute(result);
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetApps(Context mContext, String link) {
        // The thread-pool executor lets this run alongside other tasks instead of waiting behind
        // them on AsyncTask's default serial executor.
        new Task(mContext, link, AsyncGetApps.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
