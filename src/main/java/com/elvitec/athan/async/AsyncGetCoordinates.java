/*
 * Looks up a city's translated name, country code and coordinates in the background and reports
 * them through one of two abstract callbacks. The constructor starts the task on the thread-pool
 * executor. The task first asks the API for the city's name in the saved locale's language, then
 * geocodes the country and city with the platform Geocoder. The fields it fills are read back in
 * onPostExecute, which calls onPostExecute on success, or onPostError when geocoding threw.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.elvitec.athan.struct.str_city_lang;
import com.elvitec.athan.struct.str_geo_address;
import com.elvitec.athan.util.Api;
import com.elvitec.athan.util.Preference;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AsyncGetCoordinates {

    /**
     * On success cityTranslate and countryCode may still be null, and lat and lon may still be
     * 0.0, when nothing matched.
     */
    public abstract void onPostExecute(String country, String city, String cityTranslate, String countryCode, double lat, double lon);

    public abstract void onPostError();

    private static class Task extends AsyncTask<Void, Void, Integer> {

        private WeakReference<Context> activityReference;
        private AsyncGetCoordinates parent;
        private String city;
        private String cityTranslate;
        private String country;
        private String countryCode;
        /**
         * These stay 0.0 unless the geocoder returns at least one address.
         */
        private double latitude;
        private double longitude;

        Task(Context context, AsyncGetCoordinates parent, String country, String city) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.country = country;
            this.city = city;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Translation failures are caught here so geocoding still runs; cityTranslate then
            // stays null.
            try {
                Preference preference = new Preference(this.activityReference.get());
                str_city_lang city_lang = Api.getLocalizeCity(this.city, preference.getLocale().getLanguage());
                // Scans the components of the first result only and keeps the long name of the
                // first component typed "locality".
                for (int i = 0; i < city_lang.getResults()[0].getAddress_components().size(); i++) {
                    if (((str_geo_address) city_lang.getResults()[0].getAddress_components().get(i)).getTypes().contains("locality")) {
                        cityTranslate = ((str_geo_address) city_lang.getResults()[0].getAddress_components().get(i)).getLong_name();
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                Geocoder coder = new Geocoder(activityReference.get());
                // The query joins country and city with a space, for example "France Paris", and
                // asks for at most one match.
                List<Address> address = coder.getFromLocationName(this.country + " " + this.city, 1);

                if (address.size() > 0) {
                    this.countryCode = address.get(0).getCountryCode();
                    this.latitude = address.get(0).getLatitude();
                    this.longitude = address.get(0).getLongitude();

                    Log.i("lat lon", "lat = " + this.latitude + " lon = " + this.longitude);
                }

                // An empty match list still returns 0, so the caller gets the success callback
                // with the default values.
                return 0;

            } catch (Exception ex) {
                ex.printStackTrace();
                // 1 selects onPostError in onPostExecute.
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                parent.onPostExecute(this.country, this.city, this.cityTranslate, this.countryCode, this.latitude, this.longitude);
            } else {
                parent.onPostError();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetCoordinates(Context mContext, String country, String city) {
        new Task(mContext, AsyncGetCoordinates.this, country, city).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
