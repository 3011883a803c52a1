/*
 * Shows the Ramadan screen, driven by the day of the year on which Ramadan starts this year and
 * next year, shifted by the user's correction setting from Preference. Inside the Ramadan window
 * it fills a cover-flow pager with an AdapterRamadan, whose last item stands for today, and keeps
 * three weekday labels in step with the selected item. Outside the window it shows a
 * month/day/hour countdown to the next start and an information dialog. When the adapter asks to
 * share a bitmap, the storage permission is checked first. The bitmap is parked in shareImage
 * until the permission result arrives, then written as a PNG on a worker thread and offered
 * through a share chooser.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.IslamicCalendar;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterRamadan;
import com.elvitec.athan.util.HijriCalendarDateV3;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityRamadan extends AppCompatActivity {

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 55;
    /**
     * Bitmap waiting for the permission answer; it is either shared or recycled and cleared in
     * onRequestPermissionsResult.
     */
    private Bitmap shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Preference preference = new Preference(getApplicationContext());

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The chosen locale is pushed into the application resources before super.onCreate and
        // setContentView, so the layout and strings inflated below use it and its text direction
        // instead of the system one.
        Locale myLocale = preference.getLocale();
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLayoutDirection(myLocale);
        }
        getApplicationContext().getResources().updateConfiguration(config, dm);

        if (Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramadan);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_grid_on_white_24dp));
        // 178 of 255 is about 70% opacity, matching the 0.7 alpha used for the title text.
        toolbar.getOverflowIcon().setAlpha(178);

        toolbar.setBackgroundColor(Color.parseColor("#2E3A52"));
        setTitle("");

        Preference p = new Preference(getApplicationContext());
        // Days of the year on which Ramadan begins this year and next year.
        int ramadanDay = getRamadanDayOfYear(Calendar.getInstance().get(Calendar.YEAR));
        int ramadanDayNext = getRamadanDayOfYear(Calendar.getInstance().get(Calendar.YEAR) + 1);

        TextView title = (TextView) findViewById(R.id.TITLE);
        // The title names next year once today is past the end of this year's window. For example,
        // with a start day of 100, a correction of 1 and a 30-day count, days up to 128 show this
        // year and day 129 onward show next year.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < ramadanDay - p.getSettingsHadithCorrection() + getResources().getInteger(R.integer.ramadan_count_day)) {
            title.setText(getString(R.string.menu_ramadan) + " " + Calendar.getInstance().get(Calendar.YEAR));
        } else {
            title.setText(getString(R.string.menu_ramadan) + " " + (Calendar.getInstance().get(Calendar.YEAR) + 1));
        }
        title.setVisibility(View.VISIBLE);
        title.setAlpha(0.7f);
        title.setTypeface(tf);

        final LinearLayout deactive = (LinearLayout) findViewById(R.id.RAMADAN_DEACTIVE);
        final LinearLayout active = (LinearLayout) findViewById(R.id.RAMADAN_ACTIVE);
        final TextView dayPrevious = (TextView) findViewById(R.id.RAMADAN_PREVIOUS);
        final TextView dayToday = (TextView) findViewById(R.id.RAMADAN_TODAY);
        final TextView dayNext = (TextView) findViewById(R.id.RAMADAN_NEXT);
        final FancyCoverFlow pager = (FancyCoverFlow) findViewById(R.id.RAMADAN_PAGER);

        final TextView left_m = (TextView) findViewById(R.id.LEFT_M);
        final TextView left_d = (TextView) findViewById(R.id.LEFT_D);
        final TextView left_h = (TextView) findViewById(R.id.LEFT_H);
        final TextView left_m_txt = (TextView) findViewById(R.id.LEFT_M_SYMB);
        final TextView left_d_txt = (TextView) findViewById(R.id.LEFT_D_SYMB);
        final TextView left_h_txt = (TextView) findViewById(R.id.LEFT_H_SYMB);
        final TextView left_dot_1 = (TextView) findViewById(R.id.LEFT_DOT_1);
        final TextView left_dot_2 = (TextView) findViewById(R.id.LEFT_DOT_2);

        // Only these four views are null-checked; the countdown and layout views used inside are
        // taken to exist whenever these do.
        if ((dayPrevious != null) && (dayToday != null) && (dayNext != null) && (pager != null)) {

            dayPrevious.setTypeface(tf);
            dayToday.setTypeface(tf);
            dayNext.setTypeface(tf);
            left_m.setTypeface(tf);
            left_d.setTypeface(tf);
            left_h.setTypeface(tf);
            left_m_txt.setTypeface(tf);
            left_d_txt.setTypeface(tf);
            left_h_txt.setTypeface(tf);
            left_dot_1.setTypeface(tf);
            left_dot_2.setTypeface(tf);


            // Active window is the half-open day range [start - correction, start - correction +
            // count). With start 100, correction 1 and count 30, that is days 99 through 128.
            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) >= ramadanDay - p.getSettingsHadithCorrection()
                    && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < ramadanDay - p.getSettingsHadithCorrection() + getResources().getInteger(R.integer.ramadan_count_day)) {
                active.setVisibility(View.VISIBLE);
                deactive.setVisibility(View.GONE);

                dayPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps the pager one item toward earlier days.
                        pager.setSelection(pager.getSelectedItemPosition() - 1);
                    }
                });
                dayToday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dayNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bounded by the last position, which is today, so the pager never steps
                        // past it.
                        if (pager.getSelectedItemPosition() < pager.getAdapter().getCount() - 1)
                            pager.setSelection(pager.getSelectedItemPosition() + 1);
                    }
                });

                // One-based Ramadan day for today. With start 100 and correction 1, day 99 gives 1
                // and day 128 gives 30.
                int startFrom = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - ramadanDay + 1 + p.getSettingsHadithCorrection();
                final AdapterRamadan adapter = new AdapterRamadan(getApplicationContext(), startFrom, new AdapterRamadan.AdapterInterface() {
                    @Override
                    public void onShare(Bitmap bitmap) {
                        // Without the permission, the bitmap is kept in the field and handed on
                        // from onRequestPermissionsResult; with it, sharing starts at once.
                        if (ContextCompat.checkSelfPermission(ActivityRamadan.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shareImage = bitmap;
                            ActivityCompat.requestPermissions(ActivityRamadan.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                        } else {
                            share(bitmap);
                        }
                    }
                });
                pager.setAdapter(adapter);
                // Starts on the last item, which onItemSelected maps to zero days back, which is
                // today.
                pager.setSelection(adapter.getCount() - 1);
                pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Converts the position into days before today. With 10 items, position 9
                        // gives 0 (today) and position 7 gives 2 (two days ago).
                        int addDay = adapter.getCount() - position - 1;
                        Calendar day = Calendar.getInstance();
                        day.add(Calendar.DAY_OF_YEAR, -addDay);

                        // Labels show the weekday before, on and after the selected item's date,
                        // wrapping Saturday to Sunday.
                        switch (day.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                dayPrevious.setText(R.string.day_sat);
                                dayToday.setText(R.string.day_sun);
                                dayNext.setText(R.string.day_mon);
                                break;
                            case Calendar.MONDAY:
                                dayPrevious.setText(R.string.day_sun);
                                dayToday.setText(R.string.day_mon);
                                dayNext.setText(R.string.day_tue);
                                break;
                            case Calendar.TUESDAY:
                                dayPrevious.setText(R.string.day_mon);
                                dayToday.setText(R.string.day_tue);
                                dayNext.setText(R.string.day_wed);
                                break;
                            case Calendar.WEDNESDAY:
                                dayPrevious.setText(R.string.day_tue);
                                dayToday.setText(R.string.day_wed);
                                dayNext.setText(R.string.day_thu);
                                break;
                            case Calendar.THURSDAY:
                                dayPrevious.setText(R.string.day_wed);
                                dayToday.setText(R.string.day_thu);
                                dayNext.setText(R.string.day_fri);
                                break;
                            case Calendar.FRIDAY:
                                dayPrevious.setText(R.string.day_thu);
                                dayToday.setText(R.string.day_fri);
                                dayNext.setText(R.string.day_sat);
                                break;
                            case Calendar.SATURDAY:
                                dayPrevious.setText(R.string.day_fri);
                                dayToday.setText(R.string.day_sat);
                                dayNext.setText(R.string.day_sun);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                active.setVisibility(View.GONE);
                deactive.setVisibility(View.VISIBLE);

                Calendar cDay = Calendar.getInstance();
                // Reached only outside the window, so "before the window end" here means before
                // this year's start. Otherwise the target is next year's start, in next year's
                // calendar.
                if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < ramadanDay - p.getSettingsHadithCorrection() + getResources().getInteger(R.integer.ramadan_count_day)) {
                    cDay.set(Calendar.DAY_OF_YEAR, ramadanDay - p.getSettingsHadithCorrection());
                } else {
                    cDay.set(Calendar.DAY_OF_YEAR, ramadanDayNext - p.getSettingsHadithCorrection());
                    cDay.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
                }
                // Only hour and minute are cleared, so the target keeps the current seconds and
                // milliseconds.
                cDay.set(Calendar.HOUR_OF_DAY, 0);
                cDay.set(Calendar.MINUTE, 0);
                long different = Math.abs(cDay.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
                // Example: 1000 hours gives 41 whole days, so 1 month, 11 days and 1000 % 24 = 16
                // hours.
                long totalHours = different / 1000 / 60 / 60;
                // Months are approximated as 30 days
                long months = (totalHours / 24) / 30;
                long days = totalHours / 24 % 30;
                long hours = totalHours % 24;

                // Pads single digits with a leading zero, so 5 shows as "05".
                left_m.setText((months < 10 ? "0" : "") + String.valueOf(months));
                left_d.setText((days < 10 ? "0" : "") + String.valueOf(days));
                left_h.setText((hours < 10 ? "0" : "") + String.valueOf(hours));

                // Shown each time the screen opens outside the window; the OK button only closes
                // it.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.ramadan_surprise)
                        .setMessage(getString(R.string.ramadan_surprise_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * The day of the given Gregorian year on which Ramadan begins, by the Umm al-Qura calendar.
     */
    private static int getRamadanDayOfYear(int year) {
        // Clearing first zeroes the time fields, so the date is exactly midnight of January 1.
        Calendar january = Calendar.getInstance();
        january.clear();
        january.set(year, Calendar.JANUARY, 1);
        // January 1 of the Gregorian year is converted to its Hijri date, to find which Hijri
        // year's Ramadan falls inside this Gregorian year.
        IslamicCalendar hijri = HijriCalendarDateV3.getHijriCalendar(january, 0);
        // MONTH is 0-based: 8 is Ramadan. A Ramadan begun before January belongs to the year before.
        if (hijri.get(IslamicCalendar.MONTH) >= 8) hijri.add(IslamicCalendar.YEAR, 1);
        // Moves to day 1 of Ramadan within the chosen Hijri year.
        hijri.set(IslamicCalendar.MONTH, 8);
        hijri.set(IslamicCalendar.DAY_OF_MONTH, 1);
        // Day of year is read in UTC from the instant of the Hijri date.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTimeInMillis(hijri.getTimeInMillis());
        return start.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar up arrow closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its result.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // Passes the parked bitmap; share recycles it once written.
                                share(shareImage);
                            } else {
                                // When denied, the parked bitmap is freed and dropped, so a later
                                // share needs a fresh bitmap from the adapter.
                                if (shareImage != null) {
                                    if (!shareImage.isRecycled()) {
                                        shareImage.recycle();
                                    }
                                }
                                shareImage = null;
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Writes the bitmap to disk off the UI thread, builds a content URI through FileProvider and
     * opens a share chooser, blocking the screen with a progress dialog until it is done.
     */
    private void share(final Bitmap shareImage) {
        // Not cancelable, so it stays until the worker thread dismisses it in its finally block.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File folder = null;
                    // Uses external storage when it is mounted, otherwise a folder under the app's
                    // own data directory. mkdirs creates any missing parent folders.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
                    } else {
                        folder = new File("/data/data/" + getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
                    }
                    folder.mkdirs();

                    File bitmapFile = new File(folder, "share_hadith.png");
                    // Fixed file name, so each share replaces the previous image.
                    if (bitmapFile.exists()) bitmapFile.delete();
                    FileOutputStream out = new FileOutputStream(bitmapFile);
                    try {
                        shareImage.compress(Bitmap.CompressFormat.PNG, 80, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // The bitmap is recycled here, so the caller must not draw or reuse it after
                    // sharing.
                    shareImage.recycle();

                    String filePath = bitmapFile.getAbsolutePath();

                    Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
                    intentShare.setType("image/*");
                    // FileProvider.getUriForFile throws IllegalArgumentException for a file
                    // outside the provider's configured paths; that exception is caught below like
                    // any other failure.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.elvitec.athan.provider", new File(filePath));
                    // Lets the app picked in the chooser open the content URI.
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShare.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intentShare.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    intentShare.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sent_by));

                    startActivity(Intent.createChooser(intentShare, getString(R.string.action_share)));

                } catch (Exception e) {
                    // Failures are only logged; the user sees the dialog close with nothing
                    // shared.
                    e.printStackTrace();
                } finally {
                    // Runs whether or not sharing worked, and on the UI thread because the dialog
                    // belongs to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }

            }
        };
        thread.start();
    }
}
