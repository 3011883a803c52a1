/*
 * Lets the user browse wallpapers, preview one and pick it, while also showing a live countdown to
 * the next prayer. onCreateView styles the host activity's bars, builds the preview and a
 * horizontal list, then starts four steps in order: scan local PNGs (after the storage
 * permission), fetch the server list, compute the next prayer, and start a once-per-second
 * countdown. updWallpapers merges the local and server lists and drops server entries already
 * saved as PNG. Tapping an item previews it through setWallpaper; the choice is kept in prefSave
 * and written to preferences only when the home button is pressed.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterWallpapers;
import com.elvitec.athan.async.AsyncGetWallpaper;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.util.WallpapersSort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FragmentWallpapers extends Fragment {

    /**
     * Created in onCreateView; every merged list built by updWallpapers is pushed into it.
     */
    private AdapterWallpapers adapterWallpapers;
    private ImageView ivPreview;
    /**
     * localWallpapers always starts with a "default" entry followed by PNG file names found on
     * storage; serverWallpapers holds the sorted fetch result. Both are created in onCreateView,
     * so no loader may run before that.
     */
    private List<str_api_wallpaper> localWallpapers, serverWallpapers;
    /**
     * Holds the most recently posted countdown tick, which is the only one pending, so
     * onDestroyView can cancel it.
     */
    private Runnable runUpdateTimeLeft;
    private TextView tvCredit, tvPro, tvDateAr, tvTime, tvTitle;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the countdown ticks run there.
     */
    private Handler handler = new Handler();
    /**
     * Epoch millis of the next prayer; the initial 0 is already in the past, so the first
     * updateTimeLeft call recomputes it.
     */
    private long nextTime = 0;
    /**
     * Stays null until the user picks something; afterwards it is "default" or a wallpaper base
     * name without ".png".
     */
    private String prefSave = null;
    /**
     * Request codes that tell onRequestPermissionsResult which flow to resume.
     */
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2,
            PERMISSION_WRITE_EXTERNAL_STORAGE_SET = 3;

    /**
     * ask is true only on the first call from onCreateView, so that call is the only one that can
     * request the permission.
     */
    private void getLocalPicture(boolean ask) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Clearing first keeps a repeat call from the permission callback from duplicating
        // entries.
        localWallpapers.clear();
        localWallpapers.add(new str_api_wallpaper("default"));
        if (ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // ask is false when called back from the permission result, so a refusal does not
            // trigger another request in a loop.
            if (ask) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
            // Without permission the list keeps only the "default" entry; the server callback's
            // updWallpapers still merges it into the adapter.
            return;
        }

        String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper);
        // listFiles returns null when the folder is missing or unreadable, and the loop condition
        // handles that case.
        File[] files = new File(rootFolder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Lowercasing with a fixed English locale makes ".PNG" match on every device locale.
            if (files[i].getName().toLowerCase(Locale.ENGLISH).endsWith(".png")) {
                // Stores the full name with its extension, which updWallpapers compares against
                // server name + ".png".
                localWallpapers.add(new str_api_wallpaper(files[i].getName()));
            }
        }
        updWallpapers();
    }

    /**
     * Finds the first of Fajr, Dhuhr, Asr, Maghrib and Isha that is still ahead today. It then
     * sets the title, nextTime and header icon; after Isha it targets tomorrow's Fajr.
     */
    private void getPrayers() {
        String sFajr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_FAJR),
                sSunrise = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_SUNRISE),
                sDhuhr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_DHUDHR),
                sAsr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_ASR),
                sMaghrib = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_MAGHRIB),
                sIsha = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(Preference.prayer_type.ID_ISHA);
        // Every time string goes through getOffset before any comparison; the code after this
        // expects "H:M" text that splits on ":".
        sFajr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_FAJR, sFajr);
        sSunrise = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_SUNRISE, sSunrise);
        sDhuhr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_DHUDHR, sDhuhr);
        sAsr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_ASR, sAsr);
        sMaghrib = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_MAGHRIB, sMaghrib);
        sIsha = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(Preference.prayer_type.ID_ISHA, sIsha);

        Calendar mCalendar = Calendar.getInstance();
        // Seconds since midnight; at 14:30:15 this gives 52215.
        int now = (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (mCalendar.get(Calendar.MINUTE) * 60) + mCalendar.get(Calendar.SECOND);

        // Prayer seconds (with the seconds part taken as 0) minus now must be strictly positive.
        // Fajr "05:12" gives 18720, and 18720 - 52215 < 0, so the check falls through. A prayer at
        // 14:30 checked at exactly 14:30:00 gives 0 and is skipped.
        if ((Integer.parseInt(sFajr.split(":")[0]) * 60 * 60) + (Integer.parseInt(sFajr.split(":")[1]) * 60) - now > 0) {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_fajr)));
            // A fresh Calendar keeps today's date. Zeroing the seconds and millis makes the
            // countdown end exactly on the minute.
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sFajr.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sFajr.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_1);
        } else if ((Integer.parseInt(sDhuhr.split(":")[0]) * 60 * 60) + (Integer.parseInt(sDhuhr.split(":")[1]) * 60) - now > 0) {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_dhuhr)));
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sDhuhr.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sDhuhr.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_2);
        } else if ((Integer.parseInt(sAsr.split(":")[0]) * 60 * 60) + (Integer.parseInt(sAsr.split(":")[1]) * 60) - now > 0) {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_asr)));
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sAsr.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sAsr.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_3);
        } else if ((Integer.parseInt(sMaghrib.split(":")[0]) * 60 * 60) + (Integer.parseInt(sMaghrib.split(":")[1]) * 60) - now > 0) {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_maghib)));
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sMaghrib.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sMaghrib.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_3);
        } else if ((Integer.parseInt(sIsha.split(":")[0]) * 60 * 60) + (Integer.parseInt(sIsha.split(":")[1]) * 60) - now > 0) {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_isha)));
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sIsha.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sIsha.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_4);
        } else {
            // after isha ...
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_fajr)));
            // After Isha, today's Fajr has passed, so the Fajr time is set and then moved forward
            // one day.
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sFajr.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(sFajr.split(":")[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            // Calendar.add normalizes the result, so this rolls over month and year ends as well.
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
            nextTime = mCalendar.getTimeInMillis();
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_1);
        }
    }

    /**
     * Marks the adapter as loading until onPostExecute receives the server list.
     */
    private void getWallpaper() {
        adapterWallpapers.setLoading(true);
        new AsyncGetWallpaper(getActivity()) {
            @Override
            public void onPostExecute(List<str_api_wallpaper> result) {
                // The result can arrive after the user has left the screen; touching the views
                // then is skipped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Sorted with the ID_PRO comparator before storing, so the adapter shows server
                // entries in that order after the local ones.
                Collections.sort(result, WallpapersSort.getComparator(WallpapersSort.SortParameter.ID_PRO));

                // Replaces the earlier contents rather than appending to them.
                serverWallpapers.clear();
                serverWallpapers.addAll(result);
                adapterWallpapers.setLoading(false);
                updWallpapers();
            }
        };
    }

    /**
     * Passes an empty Bundle; no arguments are read by this fragment.
     */
    public static FragmentWallpapers newInstance() {
        Bundle args = new Bundle();
        FragmentWallpapers fragment = new FragmentWallpapers();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh list: local entries first (default, then PNGs in listFiles order), then
     * server entries with no matching local file. With local "sky.png" and server "sky" and "sea",
     * the result is default, sky.png, sea.
     */
    private void updWallpapers() {
        final List<str_api_wallpaper> wallpapers = new ArrayList<>(localWallpapers);
        boolean newItem;

        // add server wallpapers that are not already stored locally
        for (int i = 0; i < serverWallpapers.size(); i++) {
            newItem = true;
            // The loop stops at the first match because newItem turns false.
            for (int y = 0; newItem && y < localWallpapers.size(); y++) {
                if (localWallpapers.get(y).getFilename().equals(serverWallpapers.get(i).getFilename() + ".png")) {
                    newItem = false;
                }
            }
            if (newItem) {
                wallpapers.add(serverWallpapers.get(i));
            }
        }
        // A new ArrayList is passed, so the adapter never holds localWallpapers itself.
        adapterWallpapers.updateList(wallpapers);
    }

    private void updateTimeLeft() {
        // Stopping here also ends the self-rescheduling chain.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Once the target time passes, getPrayers moves nextTime to the next prayer before the
        // display is computed.
        if (nextTime <= System.currentTimeMillis()) {
            getPrayers();
        }
        // Integer division truncates toward zero. For 3,725,400 ms the result is 3725 s, which
        // splits into 1 h, 2 min, 5 s and displays as "01:02:05".
        int totalSeconds = (int) ((nextTime - System.currentTimeMillis()) / 1000);
        int seconds = totalSeconds % 60;

        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        tvTime.setText((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);

        // A new Runnable is made on each tick. Only the latest one is pending, and that is the one
        // stored for cancelling.
        runUpdateTimeLeft = new Runnable() {
            @Override
            public void run() {
                updateTimeLeft();
            }
        };
        handler.postDelayed(runUpdateTimeLeft, 1000);
    }


    /**
     * Adds no items; it exists only alongside setHasOptionsMenu so that onOptionsItemSelected
     * receives the home press.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_wallpaper, null);

        // The toolbar and status colours changed here belong to the shared activity; onDestroyView
        // restores only the toolbar's visibility.
        getActivity().setTitle(R.string.wallpapers_title);

        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(Color.parseColor("#B2212121"));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(Color.parseColor("#0B0B0B"));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.CHECK);
        // Without this the fragment would not get onOptionsItemSelected, and the home-press save
        // would never run.
        setHasOptionsMenu(true);

        // Both lists are created before any loader below uses them.
        localWallpapers = new ArrayList<>();
        serverWallpapers = new ArrayList<>();

        tvTitle = view.findViewById(R.id.MAIN_NEXT_PRAYER_TITLE);
        tvTime = view.findViewById(R.id.MAIN_NEXT_PRAYER_TIME);
        TextView tvDate = view.findViewById(R.id.MAIN_NEXT_PRAYER_DATE);
        tvDateAr = view.findViewById(R.id.MAIN_NEXT_PRAYER_DATE_AR);
        // The second date line is shown only when that setting is on.
        if (((AppAthan) getActivity().getApplication()).getPreference().isSettingsHadithCorrectionDisplay()) {
            tvDateAr.setVisibility(View.VISIBLE);
            tvDateAr.setText(((AppAthan) getActivity().getApplication()).getUtils().getHadithDate());
        } else {
            tvDateAr.setVisibility(View.GONE);
        }
        tvDate.setText(new SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(Calendar.getInstance().getTime()));

        tvCredit = view.findViewById(R.id.WALLPAPER_CREDIT);
        tvPro = view.findViewById(R.id.WALLPAPER_GET_PRO);

        ivPreview = view.findViewById(R.id.WALLPAPER_PREVIEW);
        RecyclerView recyclerWallpapers = view.findViewById(R.id.WALLPAPER_RECYCLER);

        recyclerWallpapers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        // The saved value is "default", a base name looked up as name + ".png", or a full file
        // path.
        String prefCurrent = ((AppAthan) getActivity().getApplication()).getPreference().getAppWallpaper();


        if (prefCurrent.equals("default")) {
            Glide.with(getActivity())
                    .load(R.mipmap.ic_background)
                    .apply(new RequestOptions().error(R.mipmap.ic_launcher))
                    .into(ivPreview);
        } else {
            // If the base-name lookup returns null, the value is tried as a path. If neither gives
            // a file, the built-in background is loaded.
            File fileSDCard = str_api_wallpaper.getFile(getActivity(), prefCurrent + ".png");
            // The wallpaper and picture screens store a full path instead.
            if (fileSDCard == null && new File(prefCurrent).isFile()) fileSDCard = new File(prefCurrent);
            Glide.with(getActivity())
                    .load(fileSDCard == null ? Integer.valueOf(R.mipmap.ic_background) : fileSDCard)
                    .apply(new RequestOptions().error(R.mipmap.ic_background))
                    .into(ivPreview);
        }

        // Tapping "default" resets the preview and hides the credit and pro views directly. Any
        // other entry goes through setWallpaper with ask true, so a missing permission is
        // requested.
        adapterWallpapers = new AdapterWallpapers(getActivity(), null) {
            @Override
            public void onOpen(str_api_wallpaper wallpaper) {
                if (wallpaper.getFilename().equals("default")) {
                    prefSave = "default";
                    Glide.with(getActivity())
                            .load(R.mipmap.ic_background)
                            .apply(new RequestOptions().error(R.mipmap.ic_launcher))
                            .into(ivPreview);
                    ((ActivityMain) getActivity()).getToolbar().setVisibility(View.VISIBLE);
                    tvPro.setVisibility(View.GONE);
                    tvCredit.setVisibility(View.GONE);
                } else {
                    setWallpaper(wallpaper, true);
                }
            }
        };
        recyclerWallpapers.setAdapter(adapterWallpapers);

        // Opens the pro screen on the back stack. commitAllowingStateLoss avoids an exception if
        // the click arrives after the state has been saved.
        tvPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.MAIN_FRAME, FragmentPro.newInstance(), "f_pro")
                        .addToBackStack("f_pro")
                        .commitAllowingStateLoss();
            }
        });

        // getPrayers sets nextTime before the first countdown tick; the local scan may show a
        // permission prompt while the server fetch runs.
        getLocalPicture(true);
        getWallpaper();
        getPrayers();

        updateTimeLeft();

        return view;
    }

    @Override
    public void onDestroyView() {
        ((ActivityMain) getActivity()).getToolbar().setVisibility(View.VISIBLE);
        // The runnable exists only if updateTimeLeft got past its early return.
        if (runUpdateTimeLeft != null) {
            handler.removeCallbacks(runUpdateTimeLeft);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home press is what commits the previewed choice; prefSave stays null if
                // nothing was picked, leaving the preference unchanged. The event still goes on to
                // super.
                if (prefSave != null) {
                    ((AppAthan) getActivity().getApplication()).getPreference().setAppWallpaper(prefSave);
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not read here; each resumed method checks the permission again and
        // passes ask false, so a refusal does not prompt again in a loop.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE_SET:
                // Resumes with the wallpaper the user tapped before the prompt.
                setWallpaper(tmpWallpaper, false);
                break;
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                getLocalPicture(false);
                break;
        }
    }

    /**
     * Remembers the tapped wallpaper across the permission request.
     */
    private str_api_wallpaper tmpWallpaper;
    /**
     * Shows the credit line, then either downloads the image or loads it from storage into the
     * preview, and updates prefSave, the toolbar and the pro prompt.
     */
    public void setWallpaper(final str_api_wallpaper wallpaper, boolean ask) {
        if (getActivity() == null || getActivity().isFinishing() || wallpaper == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            tmpWallpaper = wallpaper;
            if (ask) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE_SET);
            }
            return;
        }
        // A credit is shown only when it is non-empty; tapping it opens the credit link with
        // ACTION_VIEW.
        if (wallpaper.getCredit() != null && wallpaper.getCredit().length() > 0) {
            tvCredit.setVisibility(View.VISIBLE);
            tvCredit.setText(getString(R.string.home_credit, wallpaper.getCredit()));
            tvCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wallpaper.getCredit_link())));
                }
            });
        } else {
            tvCredit.setVisibility(View.GONE);
        }

        // Images not yet on storage are loaded as a Bitmap so they can be saved before being
        // shown.
        if (!wallpaper.isSDCardFile(getActivity())) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(wallpaper.getFileLink(getActivity()))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Glide delivers the bitmap asynchronously, so the screen may already
                            // be gone.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            // free wallpapers, or any wallpaper once ads are removed, are saved and applied
                            if ((wallpaper.getPremium() != null && !wallpaper.getPremium().equalsIgnoreCase("YES"))
                                    || ((AppAthan) getActivity().getApplication()).getPreference().getAdsRemove()) {
                                // Uses external storage when it is mounted, and otherwise the
                                // app's own files directory path.
                                File dir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper)) :
                                        new File("/data/data/" + getActivity().getPackageName() + "/files/"
                                                + getString(R.string.storage_app_dir_wallpaper));
                                // The return value is ignored; the folder may already exist.
                                dir.mkdirs();

                                Utils.saveBitmap(bitmap, dir.getAbsolutePath(), wallpaper.getFilename() + ".png");

                                // replace strips every ".png" occurrence, which gives the base
                                // name that the startup lookup expects.
                                prefSave = wallpaper.getFilename().replace(".png", "");
                                ((ActivityMain) getActivity()).getToolbar().setVisibility(View.VISIBLE);
                                tvPro.setVisibility(View.GONE);
                            } else {
                                ((ActivityMain) getActivity()).getToolbar().setVisibility(View.GONE);
                                tvPro.setVisibility(View.VISIBLE);
                            }
                            Glide.with(getActivity())
                                    .load(bitmap)
                                    .apply(new RequestOptions().error(R.mipmap.ic_background))
                                    .into(ivPreview);
                        }
                    });
        } else {
            // Strips and re-adds the extension, so names with or without ".png" both map to
            // "name.png".
            File fileSDCard = str_api_wallpaper.getFile(getActivity(), wallpaper.getFilename().replace(".png", "") + ".png");

            Glide.with(getActivity())
                    .load(fileSDCard)
                    .apply(new RequestOptions().error(R.mipmap.ic_background))
                    .into(ivPreview);

            // Local files are applied directly, with the same state as a saved download.
            prefSave = wallpaper.getFilename().replace(".png", "");
            ((ActivityMain) getActivity()).getToolbar().setVisibility(View.VISIBLE);
            tvPro.setVisibility(View.GONE);
        }
    }

}
