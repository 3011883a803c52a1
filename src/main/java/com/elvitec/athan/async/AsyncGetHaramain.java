/*
 * Fetches Haramain prayer entries for a city and hands them to an abstract callback as one list.
 * The constructor starts the task and keeps its handle so cancelTask can stop it, and the
 * subclass's onPreExecute runs first. The task asks for today's Fajr, Maghrib and Isha and fills
 * gaps with yesterday's entries, inserting those at the front so yesterday's entries come first.
 * Any exception yields an empty list rather than null.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.util.Api;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AsyncGetHaramain {

    public abstract void onPreExecute();

    public abstract void onPostExecute(List<str_haramain> result);

    /**
     * Kept only so cancelTask can reach the running task.
     */
    private AsyncTask<Void, Void, List<str_haramain>> task;

    private static class Task extends AsyncTask<Void, Void, List<str_haramain>> {

        private WeakReference<Context> activityReference;
        private AsyncGetHaramain parent;
        private Api.City city;

        Task(Context context, Api.City city, AsyncGetHaramain parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.city = city;
        }

        @Override
        protected List<str_haramain> doInBackground(Void... params) {
            try {
                // The key runs together the full English month name, the day without zero padding
                // and the four-digit year.
                SimpleDateFormat df2 = new SimpleDateFormat("MMMMdyyyy", Locale.ENGLISH);
                String dateToday = df2.format(Calendar.getInstance().getTime());
                List<str_haramain> haramains = new ArrayList<>();

                str_haramain haramain = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.FAJR, dateToday);
                if (haramain != null) {
                    haramains.add(haramain);
                }
                // Today's Isha is looked up only once today's Maghrib exists.
                str_haramain haramainMaghrib = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.MAGHRIB, dateToday);
                if (haramainMaghrib != null) {
                    haramains.add(haramainMaghrib);
                    str_haramain haramainIsha = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.ISHA, dateToday);
                    if (haramainIsha != null) {
                        haramains.add(haramainIsha);
                    } else {
                        // Today's Isha is missing, so yesterday's Isha goes to index 0, ahead of
                        // today's Fajr and Maghrib.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, -1);
                        String dateYesterday = df2.format(c.getTime());
                        haramainIsha = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.ISHA, dateYesterday);
                        if (haramainIsha != null) {
                            haramains.add(0, haramainIsha);
                        }
                    }
                } else {
                    // With no Maghrib today, the task takes yesterday's Isha and, only if that
                    // exists, yesterday's Maghrib. Each goes in at index 0, so Maghrib ends up
                    // before Isha, and both come before today's Fajr.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, -1);
                    String dateYesterday = df2.format(c.getTime());
                    str_haramain haramainIsha = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.ISHA, dateYesterday);
                    if (haramainIsha != null) {
                        haramains.add(0, haramainIsha);
                        haramainMaghrib = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.MAGHRIB, dateYesterday);
                        if (haramainMaghrib != null) {
                            haramains.add(0, haramainMaghrib);
                        }
                    }
                    // Today's Fajr missing: fall back to yesterday's
                    if (haramain == null) {
                        // Inserted last at index 0, so it heads the list: yesterday's Fajr,
                        // Maghrib, Isha when all three exist.
                        str_haramain haramainFajr = Api.getHaramain(this.activityReference.get(), this.city, Api.Prayer.FAJR, dateYesterday);
                        if (haramainFajr != null) {
                            haramains.add(0, haramainFajr);
                        }
                    }
                }

                return haramains;
            } catch (Exception e) {
                // Any failure while fetching gives an empty list, so the callback never receives
                // null from this path.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<str_haramain> result) {
            super.onPostExecute(result);
            this.parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.parent.onPreExecute();
        }

    }

    public AsyncGetHaramain(Context mContext, Api.City city) {
        this.task = new Task(mContext, city, AsyncGetHaramain.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing if there is no task. cancel(true) may interrupt the background thread, and a
     * cancelled AsyncTask calls onCancelled instead of onPostExecute, so the subclass callback is
     * skipped.
     */
    public void cancelTask() {
        if (this.task != null) {
            this.task.cancel(true);
        }
    }

}
