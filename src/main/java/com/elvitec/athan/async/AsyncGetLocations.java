/*
 * Fetches nearby places of a given type around a Location and returns them through an abstract
 * callback. The constructor starts the task on the thread-pool executor. The task passes the
 * location's latitude and longitude and the type string to the places lookup, then forwards the
 * result on the main thread.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_api_foursquare;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetLocations {

    /**
     * These are the values meant for the type argument, though any string is passed through
     * unchecked.
     */
    public final static String TYPE_HALAL = "halal";
    public final static String TYPE_MOSQUE = "mosque";

    public abstract void onPostExecute(List<str_api_foursquare> result);

    private static class Task extends AsyncTask<Void, Void, List<str_api_foursquare>> {

        private WeakReference<Context> activityReference;
        private AsyncGetLocations parent;
        private Location location;
        private String type;

        Task(Context context, Location location, String type, AsyncGetLocations parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.location = location;
            this.type = type;
        }

        @Override
        protected List<str_api_foursquare> doInBackground(Void... params) {
            // The location must be non-null, or this throws on the background thread; the context
            // may be null if it was collected.
            return Api.getFoursquarePlaces(this.activityReference.get(), this.location.getLatitude(), this.location.getLongitude(), this.type);
        }

        @Override
        protected void onPostExecute(List<str_api_foursquare> result) {
            super.onPostExecute(result);
            // The lookup's result is forwarded unchanged.
            this.parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetLocations(Context mContext, Location location, String type) {
        new AsyncGetLocations.Task(mContext, location, type, AsyncGetLocations.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
