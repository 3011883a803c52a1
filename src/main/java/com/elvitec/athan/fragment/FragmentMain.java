/*
 * Drives the main screen: it reads today's and tomorrow's stored prayer times, shifts each by its
 * offset, picks the next prayer and shows a countdown to it that ticks every second, above a
 * bottom-navigation pager of child pages. onCreateView wires the views, wallpaper and pager, then
 * calls getPrayers before registering CommandReceiver and starting updateTimeLeft, so nextTime is
 * set before the first tick. getPrayers fills the shared fields today, tomorrow, nextPrayer and
 * nextTime, then broadcasts a refresh so other screens can read them through the getters. Commands
 * sent on ACTION recompute the times, show the connection error panel or refresh the second date
 * line, and onDestroyView unregisters the receiver and stops the countdown.
 */
package com.elvitec.athan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterPagerMain;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.ui.CustomViewPager;
import com.elvitec.athan.ui.CustomViewPagerRTL;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentMain extends Fragment
{

    /**
     * Action this fragment's receiver listens on; senders put one of the three CMD_ values below
     * under the CMD extra key.
     */
    public static final String ACTION = "FRAGMENT_MAIN";
    public static final String CMD = "CMD";
    public static final String CMD_PRAYER_UPD = "PRAYER_TIME_UPD";
    public static final String CMD_INTERNET_ERROR = "INTERNET_ERROR";
    public static final String CMD_ONLINE_CORRECTION = "ONLINE_CORRECTION";

    private TextView tvTime;
    private TextView tvTitle;
    private TextView tvDateAr;
    private LinearLayout llError;

    private CommandReceiver commandReceiver;
    /**
     * The tick that is currently pending, kept so onDestroyView can cancel it.
     */
    private Runnable runUpdateTimeLeft;
    /**
     * Bound to the looper of the thread that constructs the fragment; every countdown tick is
     * posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Formats the date line as abbreviated weekday, day of month and full month name in the
     * device's default locale.
     */
    private SimpleDateFormat df = new SimpleDateFormat("EEE, d MMMM", Locale.getDefault());

    /**
     * Epoch milliseconds of the next prayer, set by getPrayers; it stays 0 until the first call,
     * so the countdown must not start before it.
     */
    private long nextTime = 0;

    /**
     * Built by getPrayers and handed out through getToday and getTomorrow; both are null until
     * getPrayers has run.
     */
    private str_monthly_schedule today, tomorrow;
    /**
     * Set together with nextTime in getPrayers, so it always names the prayer the countdown
     * targets.
     */
    private prayer_type nextPrayer;

    /**
     * Recomputes everything derived from the stored times: it reads today's six times and shifts
     * each by its offset, then picks the first of fajr, dhuhr, asr, maghrib and isha still ahead
     * of the current second. It sets the title, header icon, nextTime and nextPrayer, rebuilds
     * today and tomorrow, and broadcasts the change. Each stored time must hold an hour and a
     * minute separated by a colon, or parseInt throws. Sunrise is shifted and stored in the
     * schedule, but it is never a candidate for the next prayer.
     */
    private void getPrayers()
    {
        // today
        String fajr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_FAJR);
        String sunrise = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_SUNRISE);
        String dhuhr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_DHUDHR);
        String asr = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_ASR);
        String maghrib = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_MAGHRIB);
        String isha = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_ISHA);

        // Offsets are applied before any comparison, so the choice and the countdown both use the
        // adjusted times rather than the raw stored ones.
        fajr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_FAJR, fajr);
        sunrise = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_SUNRISE, sunrise);
        dhuhr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_DHUDHR, dhuhr);
        asr = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ASR, asr);
        maghrib = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_MAGHRIB, maghrib);
        isha = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ISHA, isha);

        Calendar calendar = Calendar.getInstance();
        // Seconds since local midnight; for example 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        now += calendar.get(Calendar.MINUTE) * 60;
        now += calendar.get(Calendar.SECOND);

        // Each difference is the prayer's seconds since midnight minus now, with the prayer's own
        // seconds taken as zero. With now = 47130 and fajr at 05:10, 18600 - 47130 = -28530, so
        // fajr is already past.
        int timeDifference_fajr = Integer.parseInt(fajr.split(":")[0]) * 60 * 60;
        timeDifference_fajr += Integer.parseInt(fajr.split(":")[1]) * 60;
        timeDifference_fajr -= now;

        int timeDifference_dhuhr = Integer.parseInt(dhuhr.split(":")[0]) * 60 * 60;
        timeDifference_dhuhr += Integer.parseInt(dhuhr.split(":")[1]) * 60;
        timeDifference_dhuhr -= now;

        int timeDifference_asr = Integer.parseInt(asr.split(":")[0]) * 60 * 60;
        timeDifference_asr += Integer.parseInt(asr.split(":")[1]) * 60;
        timeDifference_asr -= now;

        int timeDifference_maghrib = Integer.parseInt(maghrib.split(":")[0]) * 60 * 60;
        timeDifference_maghrib += Integer.parseInt(maghrib.split(":")[1]) * 60;
        timeDifference_maghrib -= now;

        int timeDifference_isha = Integer.parseInt(isha.split(":")[0]) * 60 * 60;
        timeDifference_isha += Integer.parseInt(isha.split(":")[1]) * 60;
        timeDifference_isha -= now;

        // The chain takes the first prayer with a strictly positive difference; a difference of
        // exactly 0 counts as passed and the following prayer is chosen. Continuing the example,
        // dhuhr at 12:30 gives 45000 - 47130 = -2130 and asr at 16:45 gives 60300 - 47130 = 13170,
        // so asr becomes the next prayer.
        if (timeDifference_fajr > 0)
        {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_fajr)));
            // A fresh Calendar keeps today's date, takes the prayer's hour and minute, and has
            // seconds and milliseconds zeroed, giving today's instant for the countdown.
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fajr.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(fajr.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_FAJR;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_1);
        } else if (timeDifference_dhuhr > 0)
        {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_dhuhr)));
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dhuhr.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(dhuhr.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_DHUDHR;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_2);
        } else if (timeDifference_asr > 0)
        {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_asr)));
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(asr.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(asr.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_ASR;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_3);
        } else if (timeDifference_maghrib > 0)
        {
            // Maghrib reuses the same header image as asr.
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_maghib)));
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(maghrib.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(maghrib.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_MAGHRIB;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_3);
        } else if (timeDifference_isha > 0)
        {
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_isha)));
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(isha.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(isha.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_ISHA;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_4);
        } else
        {
            // Reached when no prayer of today is still ahead, that is after isha, so the countdown
            // moves to fajr on the following calendar day.
            tvTitle.setText(getString(R.string.main_next_prayer, getString(R.string.prayer_fajr)));
            String fajrNext = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_FAJR);
            // "00:00" stands for a tomorrow not stored yet; today's fajr is used until it arrives.
            fajrNext = fajrNext.equals("00:00") ? fajr : ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_FAJR, fajrNext);
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fajrNext.split(":")[0]));
            next.set(Calendar.MINUTE, Integer.parseInt(fajrNext.split(":")[1]));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // The day is added after the fields are set, and the time used is tomorrow's stored
            // fajr, offset the same way as fajr_2.
            next.add(Calendar.DAY_OF_YEAR, 1);
            // For example, at 22:00 with tomorrow's shifted fajr at 05:08, the target is 05:08 on
            // the next day, 7 hours 8 minutes away.
            nextTime = next.getTimeInMillis();
            nextPrayer = prayer_type.ID_FAJR;
            ((ActivityMain) getActivity()).getHeaderIcon().setImageResource(R.mipmap.ic_header_1);
        }

        // A stored fajr jamat time of "00:00" is read as no jamat times for today, and the
        // schedule is then built from the six prayer times alone; otherwise all five jamat times
        // are added.
        String fajr_jamat = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_FAJR_JAMAT);
        if (!fajr_jamat.equals("00:00"))
        {
            String dhuhr_jamat = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_DHUDHR_JAMAT);
            String asr_jamat = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_ASR_JAMAT);
            String maghrib_jamat = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_MAGHRIB_JAMAT);
            String isha_jamat = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTime(prayer_type.ID_ISHA_JAMAT);
            // Jamat times are shifted with the offset of their base prayer type, the same offset
            // as the prayer itself.
            String fajr_jamat_offset = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_FAJR, fajr_jamat);
            String dhuhr_jamat_offset = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_DHUDHR, dhuhr_jamat);
            String asr_jamat_offset = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ASR, asr_jamat);
            String maghrib_jamat_offset = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_MAGHRIB, maghrib_jamat);
            String isha_jamat_offset = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ISHA, isha_jamat);
            // The schedule carries the current city's country and an empty string alongside the
            // times.
            today = new str_monthly_schedule(((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity().getCountry(), "", fajr, sunrise, dhuhr, asr, maghrib, isha, fajr_jamat_offset, dhuhr_jamat_offset, asr_jamat_offset, maghrib_jamat_offset, isha_jamat_offset);
        } else
        {
            today = new str_monthly_schedule(((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity().getCountry(), "", fajr, sunrise, dhuhr, asr, maghrib, isha);
        }

        // tomorrow
        String fajr_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_FAJR);
        // Tomorrow's schedule is built the same way from the tomorrow store; no next-prayer choice
        // is made from it, and a "00:00" value is shifted like any real time.
        String sunrise_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_SUNRISE);
        String dhuhr_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_DHUDHR);
        String asr_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_ASR);
        String maghrib_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_MAGHRIB);
        String isha_2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_ISHA);

        fajr_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_FAJR, fajr_2);
        sunrise_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_SUNRISE, sunrise_2);
        dhuhr_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_DHUDHR, dhuhr_2);
        asr_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ASR, asr_2);
        maghrib_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_MAGHRIB, maghrib_2);
        isha_2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ISHA, isha_2);

        String fajr_jamat2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_FAJR_JAMAT);
        // Same "00:00" test as for today, applied to tomorrow's fajr jamat time.
        if (!fajr_jamat2.equals("00:00"))
        {
            String dhuhr_jamat2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_DHUDHR_JAMAT);
            String asr_jamat2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_ASR_JAMAT);
            String maghrib_jamat2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_MAGHRIB_JAMAT);
            String isha_jamat2 = ((AppAthan) getActivity().getApplication()).getPreference().getPrayerTimeTomorrow(prayer_type.ID_ISHA_JAMAT);
            String fajr_jamat_offset2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_FAJR, fajr_jamat2);
            String dhuhr_jamat_offset2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_DHUDHR, dhuhr_jamat2);
            String asr_jamat_offset2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ASR, asr_jamat2);
            String maghrib_jamat_offset2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_MAGHRIB, maghrib_jamat2);
            String isha_jamat_offset2 = ((AppAthan) getActivity().getApplication()).getUtils().getOffset(prayer_type.ID_ISHA, isha_jamat2);
            tomorrow = new str_monthly_schedule(((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity().getCountry(), "", fajr_2, sunrise_2, dhuhr_2, asr_2, maghrib_2, isha_2, fajr_jamat_offset2, dhuhr_jamat_offset2, asr_jamat_offset2, maghrib_jamat_offset2, isha_jamat_offset2);
        } else
        {
            tomorrow = new str_monthly_schedule(((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity().getCountry(), "", fajr_2, sunrise_2, dhuhr_2, asr_2, maghrib_2, isha_2);
        }


        // Both broadcasts carry CMD_PRAYER_UPD to tell listeners on these actions that today,
        // tomorrow and nextPrayer were recomputed. Neither action equals ACTION, so this
        // fragment's own receiver does not catch them and no loop forms.
        Intent intent = new Intent("FRAGMENT_MAIN_PRAYER");
        intent.putExtra(CMD, CMD_PRAYER_UPD);
        getActivity().sendBroadcast(intent);

        Intent intent2 = new Intent("FRAGMENT_MAIN_TODAY");
        intent2.putExtra(CMD, CMD_PRAYER_UPD);
        getActivity().sendBroadcast(intent2);
    }

    /**
     * The argument bundle is empty; the fragment builds all of its state in onCreateView.
     */
    public static FragmentMain newInstance()
    {
        Bundle b = new Bundle();
        FragmentMain f = new FragmentMain();
        f.setArguments(b);
        return f;
    }

    /**
     * Shows the time left until nextTime as zero-padded hours, minutes and seconds, then posts
     * itself again one second later. The ticks continue until onDestroyView removes the pending
     * callback or the activity is gone. It does not move on to the next prayer when the count
     * reaches zero; a new target only arrives through getPrayers.
     */
    private void updateTimeLeft()
    {
        // Ends the tick chain once the fragment is detached or its activity is finishing, because
        // no new callback is posted after this return.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Whole seconds left, truncated toward zero. For example, 3725 s gives minutes 62, hour 1,
        // minutes 2 and seconds 5, which is shown as "01:02:05".
        int timeLeft = (int) ((this.nextTime - System.currentTimeMillis()) / 1000);
        int minutes = timeLeft / 60;
        int hour = minutes / 60;
        minutes = minutes % 60;
        int seconds = timeLeft % 60;
        seconds = seconds % 60;
        this.tvTime.setText(((hour < 10) ? "0" : "") + hour + ":" + ((minutes < 10) ? "0" : "") + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);
        // Each tick creates a new Runnable and stores it here, so the field always holds the one
        // callback still waiting.
        runUpdateTimeLeft = new Runnable()
        {
            @Override
            public void run()
            {
                updateTimeLeft();
            }
        };
        this.handler.postDelayed(runUpdateTimeLeft, 1000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu, so only this fragment's menu
        // resource is shown.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        final View v = inflater.inflate(R.layout.fragment_main, null);

        // From KitKat up the status bar is made translucent; older versions keep the window flags
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(Color.TRANSPARENT);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // The empty title keeps the transparent toolbar blank on every page except the calendar
        // page, which sets its own title.
        getActivity().setTitle("");
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(Color.parseColor("#0B0B0B"));

        tvTitle = (TextView) v.findViewById(R.id.MAIN_NEXT_PRAYER_TITLE);
        tvTime = (TextView) v.findViewById(R.id.MAIN_NEXT_PRAYER_TIME);
        final TextView tvDate = (TextView) v.findViewById(R.id.MAIN_NEXT_PRAYER_DATE);
        tvDateAr = (TextView) v.findViewById(R.id.MAIN_NEXT_PRAYER_DATE_AR);

        // The error panel is shown by CMD_INTERNET_ERROR; Retry hides it again and asks the
        // activity's prayer calculator to update the times.
        llError = (LinearLayout) v.findViewById(R.id.MAIN_INTERNET);
        TextView tvRetry = (TextView) v.findViewById(R.id.MAIN_RETRY);
        tvRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                llError.setVisibility(View.GONE);
                ((ActivityMain) getActivity()).getPrayerCalculator().updateTimes();
            }
        });

        final ImageView imgBack = (ImageView) v.findViewById(R.id.MAIN_BACKGROUND);
        // The stored wallpaper is either "default", meaning the bundled background, or a name that
        // is looked up as a PNG through str_api_wallpaper, followed by two fallbacks.
        String image = ((AppAthan) getActivity().getApplication()).getPreference().getAppWallpaper();
        if (image.equals("default"))
            Glide.with(getActivity()).load(R.mipmap.ic_background).apply(RequestOptions.errorOf(R.mipmap.ic_launcher)).into(imgBack);
        else
        {
            Object o = str_api_wallpaper.getFile(getActivity(), image + ".png");
            if (o == null && new java.io.File(image).isFile()) o = new java.io.File(image); // the old screens store a full path
            // Anything not found ends on the bundled background, and Glide also shows it if the
            // load fails.
            if (o == null) o = R.mipmap.ic_background;
            Glide.with(getActivity()).load(o).apply(RequestOptions.errorOf(R.mipmap.ic_background)).into(imgBack);
        }

        FrameLayout flPager = (FrameLayout) v.findViewById(R.id.MAIN_PAGER);
        final ViewPager viewPager;
        // Which pager class is used depends on Utils.isRtl(); either one is created in code and
        // added to the MAIN_PAGER frame.
        if (Utils.isRtl()) viewPager = new CustomViewPagerRTL(getActivity());
        else viewPager = new CustomViewPager(getActivity());
        // A pager made in code has no id, and a pager that hosts child fragments needs its
        // container id to attach its pages.
        viewPager.setId(R.id.pager);
        flPager.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        BottomNavigationViewEx bottomNavigationViewEx = (BottomNavigationViewEx) v.findViewById(R.id.MAIN_NAVIGATION);
        // Animation and both shifting modes are switched off, so items neither shift nor animate
        // when selected.
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);

        final Calendar calendar = Calendar.getInstance();
        tvDate.setText(df.format(calendar.getTime()));

        // The second date line is shown only when this display setting is on; the same setting is
        // checked again when leaving the calendar page.
        if (((AppAthan) getActivity().getApplication()).getPreference().isSettingsHadithCorrectionDisplay())
        {
            this.tvDateAr.setVisibility(View.VISIBLE);
            this.tvDateAr.setText(((AppAthan) getActivity().getApplication()).getUtils().getHadithDate());
        } else
            this.tvDateAr.setVisibility(View.GONE);


        // Binding the bottom navigation to the pager keeps the selected item and the shown page in
        // step, whether the user taps or swipes.
        viewPager.setAdapter(new AdapterPagerMain(getChildFragmentManager()));
        bottomNavigationViewEx.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 4 is the calendar page: it takes the toolbar title and hides the
                // countdown header. Menu and title colors are white for theme 1, while any other
                // theme gets a black menu and a dark gray title.
                if (position == 4)
                {
                    //menu
                    if (((AppAthan) getActivity().getApplication()).getPreference().getTheme() == 1)
                    {
                        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
                        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
                    } else
                    {
                        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.BLACK);
                        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.parseColor("#3D3D3D"));
                    }
                    getActivity().setTitle(R.string.calendar_title);
                    tvTitle.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                    tvDateAr.setVisibility(View.GONE);
                } else
                {
                    ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
                    ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
                    // On any other page the header is restored, with the second date line shown
                    // only if its setting is still on.
                    getActivity().setTitle("");
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                    if (((AppAthan) getActivity().getApplication()).getPreference().isSettingsHadithCorrectionDisplay())
                        tvDateAr.setVisibility(View.VISIBLE);
                }

                // Position 1 hides the toolbar and locks the drawer closed; every other page shows
                // the toolbar and unlocks the drawer.
                if (position == 1)
                {
                    ((ActivityMain) getActivity()).getToolbar().setVisibility(View.GONE);
                    ((ActivityMain) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else
                {
                    ((ActivityMain) getActivity()).getToolbar().setVisibility(View.VISIBLE);
                    ((ActivityMain) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Launch extras choose the first page. The listener is already attached, so setCurrentItem
        // runs the same toolbar and header changes as a swipe. If several flags are set, the last
        // call wins: isMonthly overrides isQibla, which overrides isToday.
        if (getActivity().getIntent().getBooleanExtra("isToday", false))
            viewPager.setCurrentItem(1);

        if (getActivity().getIntent().getBooleanExtra("isQibla", false))
            viewPager.setCurrentItem(2);

        if (getActivity().getIntent().getBooleanExtra("isMonthly", false))
            viewPager.setCurrentItem(4);

        // Order matters here: getPrayers sets nextTime before updateTimeLeft first reads it, and
        // the receiver is registered only after the views it touches exist.
        getPrayers();

        this.commandReceiver = new CommandReceiver();
        // Registered on the activity and unregistered in onDestroyView, so commands are handled
        // only while this view exists.
        getActivity().registerReceiver(commandReceiver, new IntentFilter(ACTION));
        updateTimeLeft();

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch lets view teardown continue in that case.
        try
        {
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null only if no tick was ever posted; removing the pending tick stops the handler from
        // writing to a destroyed view.
        if (this.runUpdateTimeLeft != null)
            this.handler.removeCallbacks(this.runUpdateTimeLeft);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the wallpaper item is handled here. It swaps the whole MAIN_FRAME for the wallpaper
        // screen and adds the swap to the back stack, so Back returns here.
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved.
        if (id == R.id.action_wallpaper && getActivity() != null && !getActivity().isFinishing())
        {
            Fragment f = FragmentWallpapers.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, f, "f_wallpaper").addToBackStack("f_wallpaper").commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Today's schedule from the last getPrayers call; null until onCreateView has run it.
     */
    public str_monthly_schedule getToday()
    {
        return today;
    }

    public str_monthly_schedule getTomorrow()
    {
        return tomorrow;
    }

    /**
     * After isha this is fajr, with nextTime pointing at the following day.
     */
    public prayer_type getNextPrayer()
    {
        return this.nextPrayer;
    }

    /**
     * Handles commands sent on ACTION: CMD_PRAYER_UPD recomputes the times, CMD_INTERNET_ERROR
     * shows the error panel, and CMD_ONLINE_CORRECTION reloads the second date line. Any other
     * command value is ignored.
     */
    public class CommandReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String cmd = intent.getStringExtra(CMD);

                // A missing CMD extra makes cmd null, and a switch on a null String throws
                // NullPointerException, which the catch below prints along with any failure inside
                // a branch.
                switch (cmd)
                {
                    case CMD_PRAYER_UPD:
                        getPrayers();
                        break;
                    case CMD_INTERNET_ERROR:
                        llError.setVisibility(View.VISIBLE);
                        break;
                    case CMD_ONLINE_CORRECTION:
                        // Only the text is refreshed; the line's visibility stays as the display
                        // setting left it.
                        tvDateAr.setText(((AppAthan) getActivity().getApplication()).getUtils().getHadithDate());
                        break;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
