/*
 * Shows one day's prayer times, either today or tomorrow as chosen by a creation argument, in
 * adhan and iqama columns, with a notification toggle per prayer that is stored in the
 * application's Preference. onCreateView builds one of two layouts: a purchase prompt, or the time
 * table with its toggles. In both cases it then registers a CommandReceiver for ACTION broadcasts,
 * and onDestroyView unregisters it. updateTimes reads the schedule from the FragmentMain two
 * fragment levels up and formats each time according to the device's 24-hour setting. It runs once
 * when the table is built and again whenever a broadcast arrives whose CMD extra is
 * CMD_PRAYER_UPD.
 */
package com.elvitec.athan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.util.Preference;

public class FragmentPrayerToday extends Fragment {
    /**
     * Broadcast action the receiver is registered for; senders must also put CMD_PRAYER_UPD under
     * the CMD extra to trigger a refresh.
     */
    public static final String ACTION = "FRAGMENT_MAIN_PRAYER_TODAY";
    public static final String CMD = "CMD";
    public static final String CMD_PRAYER_UPD = "PRAYER_TIME_UPD";
    /**
     * Set from the "today" argument in onCreateView. True selects FragmentMain's today schedule
     * and keeps the notification icons visible; false selects tomorrow's schedule.
     */
    private boolean isToday;
    /**
     * Created and registered on every onCreateView, whichever layout is shown, and unregistered in
     * onDestroyView.
     */
    private CommandReceiver commandReceiver;
    /**
     * All TextView fields stay null when the purchase prompt is shown, because they are bound only
     * in the time-table branch; updateTimes tests tvFajrAdhan to detect that case.
     */
    private TextView tvIqama;
    private TextView tvFajrAdhan;
    private TextView tvFajrIqama;
    private TextView tvSunriseAdhan;
    private TextView tvSunriseIqama;
    private TextView tvDhuhrAdhan;
    private TextView tvDhuhrIqama;
    private TextView tvAsrAdhan;
    private TextView tvAsrIqama;
    private TextView tvMaghibAdhan;
    private TextView tvMaghibIqama;
    private TextView tvIshaAdhan;
    private TextView tvIshaIqama;

    /**
     * The flag travels in the arguments Bundle, so it is still there when the framework recreates
     * the fragment through its no-argument constructor.
     */
    public static FragmentPrayerToday newInstance(final boolean today) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("today", today);
        final FragmentPrayerToday fragmentMainPrayer = new FragmentPrayerToday();
        fragmentMainPrayer.setArguments(bundle);
        return fragmentMainPrayer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_prayer_today, null);

        // Defaults to false, which means tomorrow, if the key is missing.
        this.isToday = getArguments().getBoolean("today", false);

        final LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.PRAYER_CONTENT);
        final LinearLayout layoutPro = (LinearLayout) view.findViewById(R.id.PRAYER_PRO);

        // Decision table: tomorrow with ads not removed shows the purchase prompt; today, or
        // tomorrow with ads removed, shows the prayer times.
        if (!isToday && !((AppAthan) getActivity().getApplication()).getPreference().getAdsRemove()) {
            layoutPro.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
            final Button btnBuy = (Button) view.findViewById(R.id.PRAYER_PRO_BTN);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts FragmentPro in MAIN_FRAME and adds the change to the back stack, so
                    // Back returns to this screen. commitAllowingStateLoss does not throw if the
                    // tap arrives after the activity saved its state.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.MAIN_FRAME, FragmentPro.newInstance(), "f_pro")
                            .addToBackStack("f_pro")
                            .commitAllowingStateLoss();
                }
            });
        } else {
            layoutPro.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);

            // The views are kept in fields so updateTimes can refill them later, including from
            // the broadcast receiver.
            this.tvIqama = (TextView) view.findViewById(R.id.PRAYER_IQAMA);
            // fajr
            this.tvFajrAdhan = (TextView) view.findViewById(R.id.FAJR_ADHAN);
            this.tvFajrIqama = (TextView) view.findViewById(R.id.FAJR_IQAMA);
            final ImageView ivFajrN = (ImageView) view.findViewById(R.id.FAJR_NOTIFICATION);
            // sunrise
            this.tvSunriseAdhan = (TextView) view.findViewById(R.id.SUNRISE_ADHAN);
            this.tvSunriseIqama = (TextView) view.findViewById(R.id.SUNRISE_IQAMA);
            final ImageView ivSunriseN = (ImageView) view.findViewById(R.id.SUNRISE_NOTIFICATION);
            // dhuhr
            this.tvDhuhrAdhan = (TextView) view.findViewById(R.id.DHUHR_ADHAN);
            this.tvDhuhrIqama = (TextView) view.findViewById(R.id.DHUHR_IQAMA);
            final ImageView ivDhuhrN = (ImageView) view.findViewById(R.id.DHUHR_NOTIFICATION);
            // asr
            this.tvAsrAdhan = (TextView) view.findViewById(R.id.ASR_ADHAN);
            this.tvAsrIqama = (TextView) view.findViewById(R.id.ASR_IQAMA);
            final ImageView ivAsrN = (ImageView) view.findViewById(R.id.ASR_NOTIFICATION);
            // maghib
            this.tvMaghibAdhan = (TextView) view.findViewById(R.id.MAGHIB_ADHAN);
            this.tvMaghibIqama = (TextView) view.findViewById(R.id.MAGHIB_IQAMA);
            final ImageView ivMaghribN = (ImageView) view.findViewById(R.id.MAGHIB_NOTIFICATION);
            // isha
            this.tvIshaAdhan = (TextView) view.findViewById(R.id.ISHA_ADHAN);
            this.tvIshaIqama = (TextView) view.findViewById(R.id.ISHA_IQAMA);
            final ImageView ivIshaN = (ImageView) view.findViewById(R.id.ISHA_NOTIFICATION);

            // On tomorrow's page the bell icons are hidden with INVISIBLE, so they still take
            // their layout space.
            if (!isToday) {
                ivFajrN.setVisibility(View.INVISIBLE);
                ivSunriseN.setVisibility(View.INVISIBLE);
                ivDhuhrN.setVisibility(View.INVISIBLE);
                ivAsrN.setVisibility(View.INVISIBLE);
                ivMaghribN.setVisibility(View.INVISIBLE);
                ivIshaN.setVisibility(View.INVISIBLE);
            }

            // The "on" icon is resolved from the theme attribute prayers_notification_icon, so it
            // follows the active theme, while the "off" icon is a fixed mipmap. The TypedArray is
            // recycled once the Drawable has been read.
            final int[] attrs = new int[]{R.attr.prayers_notification_icon};
            final TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
            // This single Drawable is shared by all six icons and by every click listener below.
            final Drawable dwNotificationOn = ta.getDrawable(0);
            ta.recycle();

            // Each icon starts in the state currently stored for its prayer.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_FAJR)) {
                ivFajrN.setImageDrawable(dwNotificationOn);
            } else {
                ivFajrN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivFajrN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is read again at tap time rather than inferred from the
                    // icon; the code then writes its inverse and shows the matching image. For
                    // example, stored true becomes false and the icon changes to off.
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_FAJR);

                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_FAJR, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Same read, toggle and redraw pattern for sunrise, keyed by ID_SUNRISE.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_SUNRISE)) {
                ivSunriseN.setImageDrawable(dwNotificationOn);
            } else {
                ivSunriseN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivSunriseN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_SUNRISE);
                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_SUNRISE, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Same pattern for dhuhr, keyed by ID_DHUDHR.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_DHUDHR)) {
                ivDhuhrN.setImageDrawable(dwNotificationOn);
            } else {
                ivDhuhrN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivDhuhrN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_DHUDHR);
                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_DHUDHR, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Same pattern for asr, keyed by ID_ASR.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_ASR)) {
                ivAsrN.setImageDrawable(dwNotificationOn);
            } else {
                ivAsrN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivAsrN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_ASR);
                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_ASR, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Same pattern for maghrib, keyed by ID_MAGHRIB.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_MAGHRIB)) {
                ivMaghribN.setImageDrawable(dwNotificationOn);
            } else {
                ivMaghribN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivMaghribN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_MAGHRIB);
                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_MAGHRIB, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Same pattern for isha, keyed by ID_ISHA.
            if (((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_ISHA)) {
                ivIshaN.setImageDrawable(dwNotificationOn);
            } else {
                ivIshaN.setImageResource(R.mipmap.ic_notificaiton_off);
            }
            ivIshaN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean bool = ((AppAthan) getActivity().getApplication()).getPreference().isPrayer(Preference.prayer_type.ID_ISHA);
                    ((AppAthan) getActivity().getApplication()).getPreference().setPrayer(Preference.prayer_type.ID_ISHA, !bool);

                    if (bool) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_notificaiton_off);
                    } else {
                        ((ImageView) v).setImageDrawable(dwNotificationOn);
                    }
                }
            });

            // Fills the table immediately; this runs only in this branch because only here are the
            // TextView fields bound.
            updateTimes();
        }

        // Registered even in the purchase-prompt branch. There a CMD_PRAYER_UPD broadcast reaches
        // updateTimes, which returns early because tvFajrAdhan is null.
        this.commandReceiver = new CommandReceiver();
        getActivity().registerReceiver(this.commandReceiver, new IntentFilter(ACTION));

        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering a receiver that is not registered throws. Catching it keeps
            // super.onDestroyView reachable in every case.
            getActivity().unregisterReceiver(this.commandReceiver);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public void updateTimes() {
        // Skips the refresh when the fragment is detached, when the activity is finishing, or when
        // the table views were never bound.
        if (getActivity() == null || getActivity().isFinishing() || this.tvFajrAdhan == null) {
            return;
        }

        final str_monthly_schedule prayerTimes;

        // Requires the grandparent fragment to be a FragmentMain. Any other nesting fails the
        // cast; the receiver's catch swallows that, but the call from onCreateView does not.
        if (isToday) {
            prayerTimes = ((FragmentMain) getParentFragment().getParentFragment()).getToday();
        } else {
            prayerTimes = ((FragmentMain) getParentFragment().getParentFragment()).getTomorrow();
        }

        // In 24-hour mode the stored string is shown as-is. Otherwise it goes through time24to12
        // with the same flags that every other time in this method uses.
        this.tvFajrAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getFajr() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getFajr(), true, false)
        );
        this.tvSunriseAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getSunrise() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getSunrise(), true, false)
        );
        this.tvDhuhrAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getDhuhr() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getDhuhr(), true, false)
        );
        this.tvAsrAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getAsr() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getAsr(), true, false)
        );
        this.tvMaghibAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getMaghrib() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getMaghrib(), true, false)
        );
        this.tvIshaAdhan.setText(
                DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getIsha() :
                        ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getIsha(), true, false)
        );

        // A fajr jamat of "00:00" is treated as "no iqama data". In that case the iqama header and
        // every iqama cell are removed with GONE and no iqama text is set.
        final String fajrJamat = prayerTimes.getFajr_jamat();

        if (fajrJamat.equals("00:00")) {
            this.tvIqama.setVisibility(View.GONE);
            this.tvFajrIqama.setVisibility(View.GONE);
            this.tvSunriseIqama.setVisibility(View.GONE);
            this.tvDhuhrIqama.setVisibility(View.GONE);
            this.tvAsrIqama.setVisibility(View.GONE);
            this.tvMaghibIqama.setVisibility(View.GONE);
            this.tvIshaIqama.setVisibility(View.GONE);
        } else {
            this.tvIqama.setVisibility(View.VISIBLE);
            this.tvFajrIqama.setVisibility(View.VISIBLE);
            // Sunrise never gets iqama text. INVISIBLE keeps its cell's space, so the columns of
            // the other rows stay in place.
            this.tvSunriseIqama.setVisibility(View.INVISIBLE);
            this.tvDhuhrIqama.setVisibility(View.VISIBLE);
            this.tvAsrIqama.setVisibility(View.VISIBLE);
            this.tvMaghibIqama.setVisibility(View.VISIBLE);
            this.tvIshaIqama.setVisibility(View.VISIBLE);

            // The condition is negated here compared with the other rows, but the outcome is the
            // same: raw text in 24-hour mode, converted text otherwise.
            this.tvFajrIqama.setText(
                    !DateFormat.is24HourFormat(getActivity()) ? ((AppAthan) getActivity().getApplication()).getUtils().time24to12(fajrJamat, true, false) : fajrJamat
            );
            this.tvDhuhrIqama.setText(
                    DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getDhuhr_jamat() :
                            ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getDhuhr_jamat(), true, false)
            );
            this.tvAsrIqama.setText(
                    DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getAsr_jamat() :
                            ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getAsr_jamat(), true, false)
            );

            this.tvMaghibIqama.setText(
                    DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getMaghrib_jamat() :
                            ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getMaghrib_jamat(), true, false)
            );
            this.tvIshaIqama.setText(
                    DateFormat.is24HourFormat(getActivity()) ? prayerTimes.getIsha_jamat() :
                            ((AppAthan) getActivity().getApplication()).getUtils().time24to12(prayerTimes.getIsha_jamat(), true, false)
            );
        }
    }

    /**
     * Declared as an inner class rather than static so that it can call this fragment's
     * updateTimes. Commands other than CMD_PRAYER_UPD are ignored.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // If the CMD extra is missing, getStringExtra returns null and switching on it
                // throws NullPointerException, which the catch below absorbs.
                switch (intent.getStringExtra(CMD)) {
                    case CMD_PRAYER_UPD:
                        updateTimes();
                        break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
