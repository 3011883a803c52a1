/*
 * Builds the main screen's scrolling list from a fixed set of three cards. Card 0 shows the next
 * prayer with a countdown and an optional native ad, card 1 shows the day's prayer and
 * congregation times with alarm toggles, and card 2 shows shortcut buttons. getView picks a
 * builder for each position through getItemViewType. Each builder inflates its layout once, caches
 * the child views in a holder stored as the view's tag, and for the first three cards rebinds data
 * from Preference and Utils on every call. The hosting activity supplies toolbar and
 * navigation-bar heights for sizing and an AdapterInterface for callbacks, and the private helpers
 * at the end fill Google Mobile Ads native ad views.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityAthanSounds;
import com.elvitec.athan.activity.ActivityHadithOfTheDay;
import com.elvitec.athan.activity.ActivityIslamicChannels;
import com.elvitec.athan.activity.ActivityPictureOfTheDay;
import com.elvitec.athan.activity.ActivityRemoveAds;
import com.elvitec.athan.utils.ImageUtils;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The rows have no backing data list: the row count and each row's content are fixed, so positions
 * double as ids and getItem has nothing to return.
 */
public class AdapterMain extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Thin typeface loaded once in the constructor and applied to the text views of each newly
     * inflated card.
     */
    private Typeface helveticaNeueThin;
    /**
     * Must be an Activity rather than any Context, because the ad-sizing code reads the display
     * from the window manager and every shortcut starts an activity from it.
     */
    private Activity context;
    /**
     * Pixel height supplied by the caller and added to the bottom padding of the last card, so its
     * content is not drawn under the navigation bar.
     */
    private int navigationBarHeight;
    /**
     * Pixel height subtracted from screenHeight, so the first card fills the screen area below the
     * toolbar.
     */
    private int toolBarHeight;
    private AdapterInterface adapterInterface;
    /**
     * Read once from ImageUtils in the constructor and used only to size the first card.
     */
    private int screenHeight;
    /**
     * 8 dp converted to pixels once and used as side and bottom padding for the third and fourth
     * cards; at density 3.0 it is 24 px.
     */
    private int paddingCard;

    /**
     * Work that depends only on the activity is done once here (inflater, screen height, card
     * padding and the typeface asset), so binding a card never reloads them.
     */
    public AdapterMain(Activity context, int toolBarHeight, int navigationBarHeight, AdapterInterface adapterInterface) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.screenHeight = ImageUtils.getScreenHeight(context);
        this.navigationBarHeight = navigationBarHeight;
        this.toolBarHeight = toolBarHeight;
        this.adapterInterface = adapterInterface;
        this.paddingCard = (int) new Utils(this.context).dipToPixels(8);

        // init fonts
        this.helveticaNeueThin = Typeface.createFromAsset(this.context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
    }

    @Override
    public int getCount() {
        // Three cards: next prayer, daily timetable and shortcuts.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects, so null is returned and callers must not rely on getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, which is stable because the rows never move or change count.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the number of distinct values getItemViewType returns (0 to 3).
        // Otherwise the list could hand a builder a recycled view inflated by another builder, and
        // the holder cast on getTag would fail.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the view type. Each builder either rebinds the recycled convertView or
        // inflates a new one, and the result replaces convertView.
        switch (getItemViewType(position)) {
            case 0:
                convertView = getFirstView(position, convertView, parent);
                break;
            case 1:
                convertView = getSecondView(position, convertView, parent);
                break;
            case 2:
                convertView = getThirdView(position, convertView, parent);
                break;
            case 3:
                convertView = getFourthView(position, convertView, parent);
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 map to their own view types, and any higher position maps to type
        // 3, the ad card.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Builds the next-prayer card. Finding children, setting fonts and creating the ad happen only
     * when convertView is null. On every bind it sizes the card, sets its listeners, then walks
     * the prayers in daily order and shows the first one whose time is still ahead, with a
     * countdown.
     */
    private View getFirstView(int position, View convertView, ViewGroup parent) {
        ViewHolderFirst holder;
        // A fresh Preference on each bind means the ads-removed flag and prayer times below are
        // read as currently stored.
        Preference preference = new Preference(context);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.main_list_first_page, parent, false);

            holder = new ViewHolderFirst();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ITEM_NEXT_ICON);
            holder.tvNextPrayerTime = (TextView) convertView.findViewById(R.id.ITEM_NEXT_PRAYER_TIME);
            holder.tvNextPrayerText = (TextView) convertView.findViewById(R.id.ITEM_NEXT_PRAYER_TEXT);
            holder.tvNextPrayer = (TextView) convertView.findViewById(R.id.ITEM_NEXT_PRAYER);
            holder.tvNextPrayerLeft = (TextView) convertView.findViewById(R.id.ITEM_NEXT_PRAYER_TIME_LEFT);
            holder.llAds = (LinearLayout) convertView.findViewById(R.id.ITEM_ADS);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.ITEM_ADS_TITLE);
            holder.ivDefault = (ImageView) convertView.findViewById(R.id.ITEM_DEFAULT_ADD);
            holder.llContent = (RelativeLayout) convertView.findViewById(R.id.ITEM_ADS_CONTENT);
            holder.ivRemoveAds = (ImageView) convertView.findViewById(R.id.ITEM_REMOVE_ADS);

            holder.tvNextPrayerTime.setTypeface(helveticaNeueThin);
            holder.tvNextPrayerText.setTypeface(helveticaNeueThin);
            holder.tvNextPrayer.setTypeface(helveticaNeueThin);
            holder.tvNextPrayerLeft.setTypeface(helveticaNeueThin);

            // The holder goes in the tag so a recycled card skips every findViewById call above.
            convertView.setTag(holder);

            // The ad view is created and its load requested only here, once per inflated card, and
            // it stays in llContent for the life of that view.
            if (preference.getAdsRemove() == false) {
                NativeExpressAdView mNativeExpressView = new NativeExpressAdView(context);
                Display display = context.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                // AdSize takes dp, so the pixel width is divided by density; for example 1080 px
                // at density 3.0 gives 360 dp, and the ad is requested at 328 by 280 dp.
                float density = context.getResources().getDisplayMetrics().density;
                float dpWidth = outMetrics.widthPixels / density;

                Log.i("dpWidth", "" + dpWidth);
                // 32 dp is taken off the screen width before sizing the ad; the height is fixed at
                // 280 dp.
                mNativeExpressView.setAdSize(new AdSize((int) dpWidth - 32, 280));
                mNativeExpressView.setAdUnitId(context.getString(R.string.ads_admob_native));
                holder.llContent.addView(mNativeExpressView);
                // The request is made with a default AdRequest as soon as the ad view is attached
                // to the card.
                mNativeExpressView.loadAd(new AdRequest.Builder().build());

            } else {
                // If ads were already removed at inflation, the whole ad block is hidden and no ad
                // view is created for this card.
                holder.llAds.setVisibility(View.GONE);
            }

        } else {
            holder = (ViewHolderFirst) convertView.getTag();
        }


        if (position == 0) {
            Utils utils = new Utils(context);
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // The card fills the screen below the toolbar and grows by 338 dp while ads are shown;
            // for example a 1920 px screen, 168 px toolbar and density 3.0 with ads on give 1752 +
            // 1014 = 2766 px.
            int height = screenHeight - toolBarHeight;
            int advHeight = 0;
            if (preference.getAdsRemove() == false) {
                advHeight = (int) utils.dipToPixels(338f);
            }
            height += advHeight;
            lp.height = height;
            convertView.setLayoutParams(lp);

            // Assigns the card the fixed id R.id.id0 on every bind.
            convertView.setId(R.id.id0);
            // Listeners are set again on every bind; each call replaces the previous one, so a
            // recycled card keeps exactly one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.onShow();
                }
            });
        }
        // A tap on the fallback ad image opens a fixed short link through ACTION_VIEW.
        holder.ivDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/3aEMo0"));
                context.startActivity(intent3);
            }
        });
        // The remove-ads icon opens ActivityRemoveAds.
        holder.ivRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ActivityRemoveAds.class));
            }
        });
        // Checked again on every bind, so a card inflated while ads were on hides its ad block
        // after ads are removed. The reverse cannot happen, because the ad view is created only at
        // inflation.
        if (preference.getAdsRemove()) {
            holder.llAds.setVisibility(View.GONE);
        }

        Calendar cal = Calendar.getInstance();
        // Current local time in seconds since midnight; for example 13:05:20 gives 13*3600 + 5*60
        // + 20 = 47120.
        int secUnitDay = (((cal.get(Calendar.HOUR_OF_DAY) * 60) * 60) + (cal.get(Calendar.MINUTE) * 60)) + cal.get(Calendar.SECOND);
        Utils utils = new Utils(context);
        // Only the language code is compared, so every Arabic locale, whatever its region, selects
        // the Arabic prayer-name strings.
        boolean isAr = Locale.getDefault().getLanguage().equals("ar");

        // Check fajr
        String timeFajr = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
        // Seconds from now until Fajr. The time string must be colon-separated integer hours and
        // minutes, or split and parseInt throw. Example: Fajr 05:30 at 04:00:00 gives 19800 -
        // 14400 = 5400, which is positive, so Fajr is shown.
        int time = (Integer.parseInt(timeFajr.split(":")[0]) * 60) * 60 + Integer.parseInt(timeFajr.split(":")[1]) * 60 - secUnitDay;
        // Checks run Fajr, Dhuhr, Asr, Maghrib, Isha and return on the first positive gap, which
        // finds the next prayer only while the stored times rise in that order. A gap of exactly 0
        // counts as passed, so at the prayer's own second the card moves on to the following
        // prayer.
        if (time > 0) {
            holder.ivIcon.setImageResource(R.mipmap.ic_type_fajr);
            holder.tvNextPrayer.setText(isAr ? R.string.ar_fajr : R.string.type_fajr);
            // In 24-hour mode the stored time is shown as is; otherwise it is converted with
            // time24to12, following the device's clock setting.
            holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeFajr : utils.time24to12(timeFajr, true, false));
            // Splits the gap into zero-padded hours, minutes and seconds. Example: 5400 gives
            // hours 1, minutes 90 % 60 = 30 and seconds 0, shown as 01:30:00; an hour count of 10
            // or more gets no padding.
            holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));
            // Returning here leaves the later prayers unchecked and the card showing Fajr.
            return convertView;
        }
        // check dhuhr
        String timeDhuhr = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
        // Same arithmetic for Dhuhr; for example Dhuhr 12:15 at 13:05:20 gives 44100 - 47120 =
        // -3020, so the search goes on to Asr.
        time = (Integer.parseInt(timeDhuhr.split(":")[0]) * 60) * 60 + Integer.parseInt(timeDhuhr.split(":")[1]) * 60 - secUnitDay;
        if (time > 0) {
            holder.ivIcon.setImageResource(R.mipmap.ic_type_dhurh);
            holder.tvNextPrayer.setText(isAr ? R.string.ar_dhuhr : R.string.type_dhuhr);
            holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeDhuhr : utils.time24to12(timeDhuhr, true, false));
            holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));
            return convertView;
        }
        // check asr
        String timeAsr = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
        // Asr is reached only after Fajr and Dhuhr have both passed.
        time = (Integer.parseInt(timeAsr.split(":")[0]) * 60) * 60 + Integer.parseInt(timeAsr.split(":")[1]) * 60 - secUnitDay;
        if (time > 0) {
            holder.ivIcon.setImageResource(R.mipmap.ic_type_asr);
            holder.tvNextPrayer.setText(isAr ? R.string.ar_asr : R.string.type_asr);
            holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeAsr : utils.time24to12(timeAsr, true, false));
            holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));
            return convertView;
        }
        // check maghreb
        String timeMaghreb = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
        // Maghrib is reached only after Fajr, Dhuhr and Asr have passed.
        time = (Integer.parseInt(timeMaghreb.split(":")[0]) * 60) * 60 + Integer.parseInt(timeMaghreb.split(":")[1]) * 60 - secUnitDay;
        if (time > 0) {
            holder.ivIcon.setImageResource(R.mipmap.ic_type_maghreb);
            holder.tvNextPrayer.setText(isAr ? R.string.ar_maghrib : R.string.type_maghrib);
            holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeMaghreb : utils.time24to12(timeMaghreb, true, false));
            holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));
            return convertView;
        }
        // check isha
        String timeIsha = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));
        // Isha is the last same-day candidate; if its gap is also zero or negative, the code below
        // wraps to the next day.
        time = (Integer.parseInt(timeIsha.split(":")[0]) * 60) * 60 + Integer.parseInt(timeIsha.split(":")[1]) * 60 - secUnitDay;
        if (time > 0) {
            holder.ivIcon.setImageResource(R.mipmap.ic_type_isha);
            holder.tvNextPrayer.setText(isAr ? R.string.ar_isha : R.string.type_isha);
            holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeIsha : utils.time24to12(timeIsha, true, false));
            holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));
            return convertView;
        }


        // all prayers passed: next is tomorrow's fajr
        holder.ivIcon.setImageResource(R.mipmap.ic_type_fajr);
        // Reached only when every gap was zero or negative, such as late in the evening; the
        // stored Fajr time is reused as tomorrow's.
        holder.tvNextPrayer.setText(isAr ? R.string.ar_fajr : R.string.type_fajr);
        holder.tvNextPrayerTime.setText(DateFormat.is24HourFormat(context) ? timeFajr : utils.time24to12(timeFajr, true, false));
        // Adding 86400 seconds moves the gap into tomorrow; for example Fajr 05:30 at 22:00:00
        // gives 19800 - 79200 + 86400 = 27000, shown as 07:30:00.
        time = (Integer.parseInt(timeFajr.split(":")[0]) * 60) * 60 + Integer.parseInt(timeFajr.split(":")[1]) * 60 - secUnitDay + ((60 * 60) * 24);
        holder.tvNextPrayerLeft.setText((((time / 60) / 60) < 10 ? "0" : "") + ((time / 60) / 60) + ":" + ((time / 60) % 60 < 10 ? "0" : "") + ((time / 60) % 60) + ":" + ((time % 60) < 10 ? "0" : "") + (time % 60));

        return convertView;
    }

    /**
     * Builds the daily timetable card: six rows (Fajr, sunrise, Dhuhr, Asr, Maghrib, Isha), each
     * with a start time, an optional congregation time, an alarm toggle and a sound button.
     * Lookups and fonts are done only at inflation, while times, visibility, icons and listeners
     * are set on every bind.
     */
    private View getSecondView(int position, View convertView, ViewGroup parent) {
        ViewHolderSecond holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.main_list_second_page, parent, false);
            LinearLayout llLayout = (LinearLayout) convertView.findViewById(R.id.ITEM_LAYOUT);
            // Setting even an empty listener makes the layout clickable, so a tap on the card body
            // is handled by this no-op.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder = new ViewHolderSecond();
            holder.ivPrayerFajrAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR_ALARM);
            holder.ivPrayerShurukAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK_ALARM);
            holder.ivPrayerDhuhrAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR_ALARM);
            holder.ivPrayerAsrAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_ASR_ALARM);
            holder.ivPrayerMaghribAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB_ALARM);
            holder.ivPrayerIshaAlarm = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA_ALARM);
            holder.ivPrayerFajrSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR_SOUND);
            holder.ivPrayerShurukSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK_SOUND);
            holder.ivPrayerDhuhrSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR_SOUND);
            holder.ivPrayerAsrSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_ASR_SOUND);
            holder.ivPrayerMaghribSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB_SOUND);
            holder.ivPrayerIshaSound = (ImageView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA_SOUND);
            holder.tvPrayerTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_TIME);

            holder.tvPrayerFajr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR);
            holder.tvPrayerShuruk = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK);
            holder.tvPrayerDhuhr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR);
            holder.tvPrayerAsr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ASR);
            holder.tvPrayerMaghrib = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB);
            holder.tvPrayerIsha = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA);

            holder.tvPrayerFajrAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR_AR);
            holder.tvPrayerShurukAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK_AR);
            holder.tvPrayerDhuhrAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR_AR);
            holder.tvPrayerAsrAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ASR_AR);
            holder.tvPrayerMaghribAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB_AR);
            holder.tvPrayerIshaAr = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA_AR);

            holder.tvPrayerFajrTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR_TIME);
            holder.tvPrayerShurukTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK_TIME);
            holder.tvPrayerDhuhrTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR_TIME);
            holder.tvPrayerAsrTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ASR_TIME);
            holder.tvPrayerMaghribTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB_TIME);
            holder.tvPrayerIshaTime = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA_TIME);

            holder.tvPrayerFajrJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_FAJR_JAMAT_TIME);
            holder.tvPrayerShurukJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_SHURUK_JAMAT_TIME);
            holder.tvPrayerDhuhrJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_DHUHR_JAMAT_TIME);
            holder.tvPrayerAsrJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ASR_JAMAT_TIME);
            holder.tvPrayerMaghribJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_MAGHRIB_JAMAT_TIME);
            holder.tvPrayerIshaJamat = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ISHA_JAMAT_TIME);

            holder.llHeader = (LinearLayout) convertView.findViewById(R.id.ITEM_PRAYER_HEADER);
            holder.tvAdhan = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_ADHAN);
            holder.tvIqama = (TextView) convertView.findViewById(R.id.ITEM_PRAYER_IQAMA);

            // Fonts are set only at inflation; a recycled card keeps them, so binding never needs
            // to set them again.
            holder.tvPrayerTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerFajr.setTypeface(helveticaNeueThin);
            holder.tvPrayerShuruk.setTypeface(helveticaNeueThin);
            holder.tvPrayerDhuhr.setTypeface(helveticaNeueThin);
            holder.tvPrayerAsr.setTypeface(helveticaNeueThin);
            holder.tvPrayerMaghrib.setTypeface(helveticaNeueThin);
            holder.tvPrayerIsha.setTypeface(helveticaNeueThin);

            holder.tvPrayerFajrAr.setTypeface(helveticaNeueThin);
            holder.tvPrayerShurukAr.setTypeface(helveticaNeueThin);
            holder.tvPrayerDhuhrAr.setTypeface(helveticaNeueThin);
            holder.tvPrayerAsrAr.setTypeface(helveticaNeueThin);
            holder.tvPrayerMaghribAr.setTypeface(helveticaNeueThin);
            holder.tvPrayerIshaAr.setTypeface(helveticaNeueThin);

            holder.tvPrayerFajrTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerShurukTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerDhuhrTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerAsrTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerMaghribTime.setTypeface(helveticaNeueThin);
            holder.tvPrayerIshaTime.setTypeface(helveticaNeueThin);

            holder.tvPrayerFajrJamat.setTypeface(helveticaNeueThin);
            holder.tvPrayerShurukJamat.setTypeface(helveticaNeueThin);
            holder.tvPrayerDhuhrJamat.setTypeface(helveticaNeueThin);
            holder.tvPrayerAsrJamat.setTypeface(helveticaNeueThin);
            holder.tvPrayerMaghribJamat.setTypeface(helveticaNeueThin);
            holder.tvPrayerIshaJamat.setTypeface(helveticaNeueThin);

            holder.tvAdhan.setTypeface(helveticaNeueThin);
            holder.tvIqama.setTypeface(helveticaNeueThin);

            // The holder goes in the tag so the else branch can recover every child view without
            // searching the tree again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSecond) convertView.getTag();
        }
        // A final copy of the holder so the anonymous listeners below can capture it; each
        // listener updates the icon on this same holder.
        final ViewHolderSecond vh2 = holder;

        // Also final so the listeners can capture them; listeners created in this bind keep using
        // these instances until the next bind replaces them.
        final Preference preference = new Preference(context);
        final Utils utils = new Utils(context);

        // check if jamat time is enable
        if (preference.getPrayerTime(Preference.prayer_type.ID_FAJR_JAMAT).equals("00:00")) {
            vh2.tvPrayerFajrJamat.setVisibility(View.GONE);
            vh2.tvPrayerShurukJamat.setVisibility(View.GONE);
            vh2.tvPrayerDhuhrJamat.setVisibility(View.GONE);
            vh2.tvPrayerAsrJamat.setVisibility(View.GONE);
            vh2.tvPrayerMaghribJamat.setVisibility(View.GONE);
            vh2.tvPrayerIshaJamat.setVisibility(View.GONE);
            vh2.llHeader.setVisibility(View.GONE);
        } else {
            vh2.tvPrayerFajrJamat.setVisibility(View.VISIBLE);
            // Sunrise has no congregation time, so its cell is INVISIBLE rather than GONE and
            // keeps its space, which holds the column in line across the rows.
            vh2.tvPrayerShurukJamat.setVisibility(View.INVISIBLE);
            vh2.tvPrayerDhuhrJamat.setVisibility(View.VISIBLE);
            vh2.tvPrayerAsrJamat.setVisibility(View.VISIBLE);
            vh2.tvPrayerMaghribJamat.setVisibility(View.VISIBLE);
            vh2.tvPrayerIshaJamat.setVisibility(View.VISIBLE);
            vh2.llHeader.setVisibility(View.VISIBLE);
        }

        // ID_FAJR =====================
        String time = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
        // Each time goes through getOffset, then is shown as is in 24-hour mode or converted by
        // time24to12 otherwise.
        vh2.tvPrayerFajrTime.setText(DateFormat.is24HourFormat(context) ?  time : utils.time24to12(time, true, false));
        // The congregation time is read from its own key but passed to getOffset with the Fajr
        // prayer id.
        time = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR_JAMAT));
        vh2.tvPrayerFajrJamat.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        // The alarm icon reflects the stored flag at bind time.
        if (preference.isPrayer(Preference.prayer_type.ID_FAJR)) {
            vh2.ivPrayerFajrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerFajrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerFajrAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then reads it back to pick the icon, so the icon shows
                // what Preference holds after the write.
                preference.setPrayer(Preference.prayer_type.ID_FAJR, !preference.isPrayer(Preference.prayer_type.ID_FAJR));
                if (preference.isPrayer(Preference.prayer_type.ID_FAJR)) {
                    vh2.ivPrayerFajrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerFajrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        // All six sound buttons open the same ActivityAthanSounds screen, and the intent carries
        // no extra saying which prayer was tapped.
        vh2.ivPrayerFajrSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });

        // ID_ASR =====================
        time = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
        vh2.tvPrayerAsrTime.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        time = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR_JAMAT));
        vh2.tvPrayerAsrJamat.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        // Same pattern as Fajr. The order of the blocks does not matter, since each block touches
        // only its own prayer's views and preference keys.
        if (preference.isPrayer(Preference.prayer_type.ID_ASR)) {
            vh2.ivPrayerAsrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerAsrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerAsrAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the Asr alarm flag; the other prayers' flags are untouched.
                preference.setPrayer(Preference.prayer_type.ID_ASR, !preference.isPrayer(Preference.prayer_type.ID_ASR));
                if (preference.isPrayer(Preference.prayer_type.ID_ASR)) {
                    vh2.ivPrayerAsrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerAsrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        vh2.ivPrayerAsrSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });


        // ID_DHUDHR =====================
        time = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
        vh2.tvPrayerDhuhrTime.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        // The Dhuhr congregation time goes through getOffset with the Dhuhr id, like the Dhuhr
        // start time.
        time = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR_JAMAT));
        vh2.tvPrayerDhuhrJamat.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        if (preference.isPrayer(Preference.prayer_type.ID_DHUDHR)) {
            vh2.ivPrayerDhuhrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerDhuhrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerDhuhrAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.setPrayer(Preference.prayer_type.ID_DHUDHR, !preference.isPrayer(Preference.prayer_type.ID_DHUDHR));
                if (preference.isPrayer(Preference.prayer_type.ID_DHUDHR)) {
                    vh2.ivPrayerDhuhrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerDhuhrAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        vh2.ivPrayerDhuhrSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });



        // ID_ISHA =====================
        time = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));
        vh2.tvPrayerIshaTime.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        // The Isha congregation time is read from ID_ISHA_JAMAT and converted the same way as the
        // start time above it.
        time = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA_JAMAT));
        vh2.tvPrayerIshaJamat.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        if (preference.isPrayer(Preference.prayer_type.ID_ISHA)) {
            vh2.ivPrayerIshaAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerIshaAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerIshaAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.setPrayer(Preference.prayer_type.ID_ISHA, !preference.isPrayer(Preference.prayer_type.ID_ISHA));
                if (preference.isPrayer(Preference.prayer_type.ID_ISHA)) {
                    vh2.ivPrayerIshaAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerIshaAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        vh2.ivPrayerIshaSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });


        // ID_MAGHRIB =====================
        time = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
        vh2.tvPrayerMaghribTime.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        // The Maghrib congregation time follows the same read, offset and format steps as the
        // other prayers.
        time = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB_JAMAT));
        vh2.tvPrayerMaghribJamat.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        if (preference.isPrayer(Preference.prayer_type.ID_MAGHRIB)) {
            vh2.ivPrayerMaghribAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerMaghribAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerMaghribAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.setPrayer(Preference.prayer_type.ID_MAGHRIB, !preference.isPrayer(Preference.prayer_type.ID_MAGHRIB));
                if (preference.isPrayer(Preference.prayer_type.ID_MAGHRIB)) {
                    vh2.ivPrayerMaghribAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerMaghribAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        vh2.ivPrayerMaghribSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });


        // ID_SUNRISE =====================
        time = utils.getOffset(Preference.prayer_type.ID_SUNRISE, preference.getPrayerTime(Preference.prayer_type.ID_SUNRISE));
        // Sunrise has only a start time; no congregation value is read or written for it.
        vh2.tvPrayerShurukTime.setText(DateFormat.is24HourFormat(context) ? time : utils.time24to12(time, true, false));
        if (preference.isPrayer(Preference.prayer_type.ID_SUNRISE)) {
            vh2.ivPrayerShurukAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
        } else {
            vh2.ivPrayerShurukAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
        }
        vh2.ivPrayerShurukAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sunrise has its own alarm flag, toggled like the prayers above.
                preference.setPrayer(Preference.prayer_type.ID_SUNRISE, !preference.isPrayer(Preference.prayer_type.ID_SUNRISE));
                if (preference.isPrayer(Preference.prayer_type.ID_SUNRISE)) {
                    vh2.ivPrayerShurukAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_on_20dp);
                } else {
                    vh2.ivPrayerShurukAlarm.setImageResource(R.mipmap.ic_prayer_time_clock_off_20dp);
                }
            }
        });
        vh2.ivPrayerShurukSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityAthanSounds.class));
            }
        });

        return convertView;
    }

    /**
     * Builds the shortcuts card. Lookups and the font are set once at inflation; padding, click
     * targets and the salat-mode icon are refreshed on every bind.
     */
    private View getThirdView(int position, View convertView, ViewGroup parent) {
        ViewHolderThird holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.main_list_third_page, parent, false);
            LinearLayout llLayout = (LinearLayout) convertView.findViewById(R.id.ITEM_LAYOUT);
            // An empty listener makes the card body clickable so taps on it are handled here as a
            // no-op.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder = new ViewHolderThird();
            holder.ivShortPictureDay = (ImageView) convertView.findViewById(R.id.SHORT_PICTURE_DAY);
            holder.ivShortHadithDay = (ImageView) convertView.findViewById(R.id.SHORT_HADITH_DAY);
            holder.ivShortIslamicChannels = (ImageView) convertView.findViewById(R.id.SHORT_ISLAMIC_CHANNELS);
            holder.ivShortQuran = (ImageView) convertView.findViewById(R.id.SHORT_QURAN);
            holder.ivShortSalatMode = (ImageView) convertView.findViewById(R.id.SHORT_SALAT_MODE);
            holder.tvShortcut = (TextView) convertView.findViewById(R.id.ITEM_SHORTCUT);

            holder.tvShortcut.setTypeface(helveticaNeueThin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderThird) convertView.getTag();
        }

        // With fewer than four rows this card is the last one, so its bottom padding also clears
        // the navigation bar; for example a 24 px card padding and 144 px bar give 168 px.
        if (getCount() < 4) {
            convertView.setPadding(paddingCard, 0, paddingCard, navigationBarHeight + paddingCard);
        } else {
            convertView.setPadding(paddingCard, 0, paddingCard, paddingCard);
        }

        // Each of the first three shortcuts opens a screen inside this app through an explicit
        // intent.
        holder.ivShortPictureDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ActivityPictureOfTheDay.class));
            }
        });
        holder.ivShortHadithDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityHadithOfTheDay.class));
            }
        });
        holder.ivShortIslamicChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityIslamicChannels.class));
            }
        });
        holder.ivShortQuran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the app named by
                // R.string.package_name_quran is not installed, which sends the tap to the store
                // links instead.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getString(R.string.package_name_quran));
                if (launch != null) {
                    // The launcher category is added before starting the returned intent.
                    launch.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(launch);
                } else {
                    try {
                        // The store-app link is tried first, and an ActivityNotFoundException
                        // falls back to the web store link built from the same package name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(context.getString(R.string.playstore_link_app) + context.getString(R.string.package_name_quran))));
                    } catch (ActivityNotFoundException exception) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(context.getString(R.string.palystore_link_web) + context.getString(R.string.package_name_quran))));
                    }
                }
            }
        });

        Preference preference = new Preference(context);
        // The salat-mode flag is read on each bind, so the icon changes only when this card is
        // bound again.
        boolean salatMode = preference.getSalatEnable();

        if (salatMode) {
            holder.ivShortSalatMode.setImageResource(R.mipmap.ic_salat_on_52dp);
        } else {
            holder.ivShortSalatMode.setImageResource(R.mipmap.ic_salat_off_52dp);
        }
        holder.ivShortSalatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The salat-mode toggle itself is left to the host through the interface, and this
                // adapter does not change the flag here.
                adapterInterface.onSalatMode();
            }
        });

        return convertView;
    }

    /**
     * Builds the ad card. Padding, the fallback image's click handler, and creating and loading a
     * native ad all happen only at inflation, and a recycled view is returned unchanged, so the ad
     * loads once per inflated card.
     */
    private View getFourthView(int position, View convertView, ViewGroup parent) {
        ViewHolderFourth holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.main_list_fourth_page, parent, false);
            // This card's bottom padding always includes the navigation-bar height, and it is set
            // only once because the card is never rebound.
            convertView.setPadding(paddingCard, 0, paddingCard, navigationBarHeight + paddingCard);
            RelativeLayout rlLayout = (RelativeLayout) convertView.findViewById(R.id.ITEM_LAYOUT);

            ImageView imgDefault = (ImageView) convertView.findViewById(R.id.ITEM_DEFAULT_ADD);

            imgDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/3aEMo0"));
                    context.startActivity(intent3);
                }
            });

            NativeExpressAdView mNativeExpressView = new NativeExpressAdView(context);
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = context.getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;

            Log.i("dpWidth", "" + dpWidth);
            // Sized the same way as the first card's ad: screen width in dp minus 32, by 280 dp.
            mNativeExpressView.setAdSize(new AdSize(((int) dpWidth - 32), 280));
            mNativeExpressView.setAdUnitId(context.getString(R.string.ads_admob_native));
            rlLayout.addView(mNativeExpressView);
            mNativeExpressView.loadAd(new AdRequest.Builder().build());
            // The holder has no fields; it is set as the tag like those of the other cards.
            holder = new ViewHolderFourth();
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Callbacks to the hosting screen: onShow runs when the first card is tapped, and onSalatMode
     * runs when the salat-mode shortcut is tapped.
     */
    public interface AdapterInterface {
        void onShow();

        void onSalatMode();
    }

    /**
     * Empty common base for the per-card holders.
     */
    private class ViewHolder {
    }

    /**
     * Child views of the next-prayer card, found once at inflation and reused on each bind.
     */
    private class ViewHolderFirst extends ViewHolder {
        public ImageView ivIcon;
        public TextView tvNextPrayerTime;
        public TextView tvNextPrayerText;
        public TextView tvNextPrayer;
        public TextView tvNextPrayerLeft;
        public TextView tvTitle;
        public LinearLayout llAds;
        public RelativeLayout llContent;
        public ImageView ivDefault;
        public ImageView ivRemoveAds;
    }

    /**
     * Child views of the timetable card. For each of the six rows it holds the name in two
     * languages, the start time, the congregation time, the alarm icon and the sound icon, plus
     * the column header.
     */
    private class ViewHolderSecond extends ViewHolder {
        public TextView tvPrayerTime;

        public TextView tvPrayerFajr;
        public TextView tvPrayerShuruk;
        public TextView tvPrayerDhuhr;
        public TextView tvPrayerAsr;
        public TextView tvPrayerMaghrib;
        public TextView tvPrayerIsha;

        public TextView tvPrayerFajrAr;
        public TextView tvPrayerShurukAr;
        public TextView tvPrayerDhuhrAr;
        public TextView tvPrayerAsrAr;
        public TextView tvPrayerMaghribAr;
        public TextView tvPrayerIshaAr;

        public TextView tvPrayerFajrTime;
        public TextView tvPrayerShurukTime;
        public TextView tvPrayerDhuhrTime;
        public TextView tvPrayerAsrTime;
        public TextView tvPrayerMaghribTime;
        public TextView tvPrayerIshaTime;

        public TextView tvPrayerFajrJamat;
        public TextView tvPrayerShurukJamat;
        public TextView tvPrayerDhuhrJamat;
        public TextView tvPrayerAsrJamat;
        public TextView tvPrayerMaghribJamat;
        public TextView tvPrayerIshaJamat;

        public ImageView ivPrayerFajrAlarm;
        public ImageView ivPrayerShurukAlarm;
        public ImageView ivPrayerDhuhrAlarm;
        public ImageView ivPrayerAsrAlarm;
        public ImageView ivPrayerMaghribAlarm;
        public ImageView ivPrayerIshaAlarm;

        public ImageView ivPrayerFajrSound;
        public ImageView ivPrayerShurukSound;
        public ImageView ivPrayerDhuhrSound;
        public ImageView ivPrayerAsrSound;
        public ImageView ivPrayerMaghribSound;
        public ImageView ivPrayerIshaSound;

        public TextView tvAdhan;
        public TextView tvIqama;
        public LinearLayout llHeader;
    }

    /**
     * Child views of the shortcuts card.
     */
    private class ViewHolderThird extends ViewHolder {
        public TextView tvShortcut;
        public ImageView ivShortPictureDay;
        public ImageView ivShortHadithDay;
        public ImageView ivShortIslamicChannels;
        public ImageView ivShortQuran;
        public ImageView ivShortSalatMode;
    }

    /**
     * Holds nothing; the ad card needs no rebinding, so nothing is looked up.
     */
    private class ViewHolderFourth extends ViewHolder {
    }


    /**
     * Fills an app-install native ad view. It registers each subview with adView, copies the
     * headline, body, call to action and icon, shows the first image if there is one, and hides
     * the price, store and rating when the ad lacks them. setNativeAd runs after every asset view
     * is registered and filled.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        // The layout must contain a LinearLayout with id ADMOB_CONTENT; its background is cleared
        // so the card shows through.
        LinearLayout admobContent = (LinearLayout) adView.findViewById(R.id.ADMOB_CONTENT);
        admobContent.setBackgroundColor(Color.TRANSPARENT);

        TextView headline = (TextView) adView.findViewById(R.id.appinstall_headline);
        TextView description = (TextView) adView.findViewById(R.id.appinstall_body);
        TextView viewPrice = (TextView) adView.findViewById(R.id.appinstall_price);
        TextView viewStore = (TextView) adView.findViewById(R.id.appinstall_store);

        // The text is set to white, for a dark card background.
        headline.setTextColor(Color.WHITE);
        description.setTextColor(Color.WHITE);
        viewPrice.setTextColor(Color.WHITE);
        viewStore.setTextColor(Color.WHITE);

        // Registering each view with adView is what lets adView associate it with the matching ad
        // asset.
        adView.setHeadlineView(headline);
        adView.setBodyView(description);
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(viewPrice);
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(viewStore);


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((AppCompatButton) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is used; an empty list leaves the image view as the layout set it.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price makes the view INVISIBLE rather than GONE, so the layout keeps its space
        // and the other assets stay in place.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        // The store name follows the same null rule as the price.
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // A null rating hides the stars; otherwise the Double value is converted to float for the
        // RatingBar.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Fills a content native ad view the same way: register the subviews, copy the text assets,
     * show the first image, show or hide the logo, then call setNativeAd last.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        LinearLayout admobContent = (LinearLayout) adView.findViewById(R.id.ADMOB_CONTENT);
        // The same transparent background as the app-install layout, so both ad kinds match the
        // card.
        admobContent.setBackgroundColor(Color.TRANSPARENT);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        // The advertiser view is cast to TextView below, so the layout must supply a TextView for
        // it.
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((AppCompatButton) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        ((TextView) adView.getHeadlineView()).setTextColor(Color.WHITE);
        ((TextView) adView.getBodyView()).setTextColor(Color.WHITE);
        ((TextView) adView.getAdvertiserView()).setTextColor(Color.WHITE);


        // Only the first image is shown; an empty list leaves the image view as the layout set it.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional for content ads; a null logo is hidden with INVISIBLE, keeping its
        // space.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Called after all assets are set.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Wires the banner image of a fallback ad layout to open the same fixed short link used by the
     * first and fourth cards.
     */
    private void populateDefaultAdView(View adView) {
        ImageView admob = (ImageView) adView.findViewById(R.id.ADMOB_BANNER);
        admob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/3aEMo0"));
                context.startActivity(intent3);
            }
        });
    }
}
