/*
 * Picks the hadith of the day from a bundled plist and returns it through an abstract callback.
 * Preference stores the chosen index per date, so repeated runs on the same day give the same
 * entry. A new random index is drawn when none is stored, or when the stored one is too large for
 * the French list. The device language selects both the file and the text field: French reads the
 * French plist and fills only the French text, and any other language reads the English one and
 * fills only the English text.
 */
package com.elvitec.athan.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_hadith;
import com.elvitec.athan.util.PListParser;
import com.elvitec.athan.util.Preference;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public abstract class AsyncGetHadith {

    public abstract void onPostExecute(str_hadith hadith);

    private static class Task extends AsyncTask<Void, Void, str_hadith> {

        private WeakReference<Context> activityReference;
        private AsyncGetHadith parent;

        Task(Context context, AsyncGetHadith parent) {
            this.activityReference = new WeakReference<Context>(context);
            this.parent = parent;
        }

        @Override
        protected str_hadith doInBackground(Void... params) {
            str_hadith hadith;
            String title, hadithArabic;
            String hadithEnglish = null;
            String hadithFrench = null;

            // Uses the device default locale, not the app's saved locale.
            boolean isLanguageFrench = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage());

            Random rand = new Random();
            int n = -1, count, random;
            // A fixed English format gives a year-month-day key of eight digits, whatever the
            // device locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            String dateToday = df.format(Calendar.getInstance().getTime());

            // Reuse today's hadith if one was already picked
            Preference preference = new Preference(this.activityReference.get());

            // -1 means nothing is stored for today's key.
            n = preference.getHadithOfTheDayNom(dateToday);

            // Also pick again in French when the stored index is 130 or more, since an index
            // drawn for English can run up to 149. English draws 0..149, French 0..129.
            if (n == -1 || (isLanguageFrench && n >= 130)) {
                count = 150;
                if (isLanguageFrench) {
                    count = 130;
                }
                // nextInt(count) draws from 0 to count - 1.
                random = rand.nextInt(count);
                n = random;
                // Saves the pick under today's key so later calls the same day reuse it.
                preference.setHadithOfTheDayNom(n, df.format(Calendar.getInstance().getTime()));
            }

            PListParser parser;

            if (isLanguageFrench) {
                parser = new PListParser(this.activityReference.get(), "plists/hadith_fr.plist");
            } else {
                parser = new PListParser(this.activityReference.get(), "plists/hadith_en.plist");
            }

            // The root must be a list of dictionaries indexed by n, each holding "title", "ar" and
            // a language key; otherwise these casts throw.
            ArrayList<Object> hadithArray = (ArrayList<Object>) parser.root;
            title = (String) ((HashMap<String, Object>) hadithArray.get(n)).get("title");
            hadithArabic = (String) ((HashMap<String, Object>) hadithArray.get(n)).get("ar");

            if (isLanguageFrench) {
                hadithFrench = (String) ((HashMap<String, Object>) hadithArray.get(n)).get("fr");
            } else {
                hadithEnglish = (String) ((HashMap<String, Object>) hadithArray.get(n)).get("en");
            }

            // Id is 0 and the second text is null; only one of the two translation fields is
            // non-null.
            hadith = new str_hadith(0, title, null, hadithArabic, hadithFrench, hadithEnglish);
            return hadith;
        }

        @Override
        protected void onPostExecute(str_hadith result) {
            super.onPostExecute(result);
            parent.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public AsyncGetHadith(final Context mContext) {
        new Task(mContext, AsyncGetHadith.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
