/*
 * Reverse-geocodes a Location into a country name, city, country code and translated city name,
 * off the main thread. The constructor starts the task on the thread-pool executor, and the
 * subclass's onPreExecute runs before the work begins. The task reads the best match from an
 * English-locale Geocoder, then asks the API for the locality's name in the saved locale's
 * language. The filled fields go to onPostExecute, or onPostError is called when the geocoding
 * step threw.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_city_lang;
import com.elvitec.athan.struct.str_geo_address;
import com.elvitec.athan.util.Api;
import com.elvitec.athan.util.Preference;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class AsyncGetCountryByLocation {

    public abstract void onPostExecute(String country, String city, String cityTranslate, String countryCode);

    public abstract void onPostError();

    /**
     * Called on the main thread before the background work starts.
     */
    public abstract void onPreExecute();

    private static class Task extends AsyncTask<Void, Void, Integer> {

        private WeakReference<Context> activityReference;
        private AsyncGetCountryByLocation parent;
        private Location location;
        private String country;
        private String city;
        private String cityTranslate;
        private String countryCode;

        Task(Context context, AsyncGetCountryByLocation parent, Location location) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
            this.location = location;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Geocoder geoCoder;
            try {
                // The English locale makes country and city come back in English whatever the
                // device language; only cityTranslate follows the app's saved locale.
                geoCoder = new Geocoder(this.activityReference.get(), Locale.ENGLISH);
                // get(0) throws when there is no match, and the generic catch turns that into the
                // error result.
                Address bestMatch = (Address) geoCoder.getFromLocation(this.location.getLatitude(), this.location.getLongitude(), 1).get(0);

                this.country = bestMatch.getCountryName();
                this.city = bestMatch.getLocality();
                this.countryCode = bestMatch.getCountryCode();

                // This is nested so a failed translation keeps the geocoded fields; cityTranslate
                // just stays null.
                try {
                    Preference preference = new Preference(this.activityReference.get());
                    str_city_lang city_lang = Api.getLocalizeCity(bestMatch.getLocality(), preference.getLocale().getLanguage());
                    for (int i = 0; i < city_lang.getResults()[0].getAddress_components().size(); i++) {
                        if (((str_geo_address) city_lang.getResults()[0].getAddress_components().get(i)).getTypes().contains("locality")) {
                            cityTranslate = ((str_geo_address) city_lang.getResults()[0].getAddress_components().get(i)).getLong_name();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Reached whenever reverse geocoding worked, whether or not translation did.
                return 0;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after one of the two catch blocks.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                this.parent.onPostExecute(this.country, this.city, this.cityTranslate, this.countryCode);
            } else {
                parent.onPostError();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.parent.onPreExecute();
        }

    }

    public AsyncGetCountryByLocation(final Context mContext, Location location) {
        new Task(mContext, AsyncGetCountryByLocation.this, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
