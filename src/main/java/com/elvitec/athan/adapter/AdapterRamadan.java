/*
 * Builds the cards of a cover-flow carousel, one per day counting back to today, each showing that
 * day's prayer times, a cover image and, on request, a hadith. getCoverFlowItem inflates or reuses
 * a card, colours it by weekday and fills the times through getPrays. getPrays reads stored times
 * from DatabasePrayersHandler and otherwise falls back to a nearby listed city or to
 * AthanTimeCalculator through getOtherPrays. The open field is shared by all cards: tapping a
 * hadith button stores that card's position and redraws, so one card at a time shows its hadith,
 * which getHadithOfTheDay loads off the main thread. Sharing passes a bitmap snapshot of the card
 * to the AdapterInterface given to the constructor.
 */
package com.elvitec.athan.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_hadith;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.utils.AthanTimeCalculator;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.utils.ParsePlist;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Card content comes only from its position and the current date, so the same position can show a
 * different day after midnight.
 */
public class AdapterRamadan extends FancyCoverFlowAdapter {

    /**
     * Number of cards and so of days shown, today included; getCount returns it unchanged.
     */
    private int count;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Position of the card that shows its hadith, or -1 when every card shows prayer times; only
     * the click listeners in getCoverFlowItem change it.
     */
    private int open;
    /**
     * Height of each card's text area: screen height minus 360 dp, so a 1920 px screen at density
     * 3 gives 1920 - 1080 = 840 px.
     */
    private int messageHeight;
    private AdapterInterface adapterInterface;
    /**
     * Replaced on every bind, so it only ever holds the hierarchy of the card bound last.
     */
    private GenericDraweeHierarchy hierarchy;
    private int cardWidth;
    private Typeface helveticaNeueNormal;

    /**
     * Screen size, the derived card sizes and the font are computed once here and shared by every
     * card, so a later rotation or resize does not change them.
     */
    public AdapterRamadan(Context context, int count, AdapterInterface adapterInterface) {
        this.context = context;
        this.count = count;
        this.adapterInterface = adapterInterface;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        open = -1;
        Utils utils = new Utils(context);
        messageHeight = screenHeight - (int) (utils.dipToPixels(360));
        cardWidth = (int) utils.dipToPixels(280);
        helveticaNeueNormal = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Normal.otf");
    }

    /**
     * Receives a copy of the card's drawing cache, so the bitmap stays valid after the card
     * disables its cache.
     */
    public interface AdapterInterface {
        void onShare(Bitmap bitmap);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * No data object backs a card, so callers get null and must derive a card's day from its
     * position.
     */
    @Override
    public Class getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and view lookups run only for a new view; a reused view gets its holder back
        // from the tag set at the end of this branch.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_ramadan_item, parent, false);
            // Fixes each card at 280 dp wide while filling the carousel's height.
            convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new ViewHolder();
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.ITEM_LAYOUT);
            holder.llTextLayout = (RelativeLayout) convertView.findViewById(R.id.ITEM_TEXT_LAYOUT);
            holder.llTextLayout.getLayoutParams().height = messageHeight;
            holder.llPrayers = (LinearLayout) convertView.findViewById(R.id.ITEM_PRAYERS);
            holder.tvFajr = (TextView) convertView.findViewById(R.id.ITEM_FAJR);
            holder.tvDuhr = (TextView) convertView.findViewById(R.id.ITEM_DUHR);
            holder.tvAsr = (TextView) convertView.findViewById(R.id.ITEM_ASR);
            holder.tvMaghrib = (TextView) convertView.findViewById(R.id.ITEM_MAGHRIB);
            holder.tvIsha = (TextView) convertView.findViewById(R.id.ITEM_ISHA);
            holder.tvDay = (TextView) convertView.findViewById(R.id.ITEM_DAY);
            holder.dvCover = (SimpleDraweeView) convertView.findViewById(R.id.ITEM_COVER);
            holder.tvHadithButton = (TextView) convertView.findViewById(R.id.ITEM_HADITH_TEXT);
            holder.tvHadithText = (TextView) convertView.findViewById(R.id.ITEM_HADITH_DAY);
            holder.ivBack = (ImageView) convertView.findViewById(R.id.ITEM_BACK);
            holder.ivShare = (ImageView) convertView.findViewById(R.id.ITEM_SHARE);
            holder.svScroll = (NestedScrollView) convertView.findViewById(R.id.ITEM_HADITH_SCROLL);
            //setting fonts
            holder.tvFajr.setTypeface(helveticaNeueNormal);
            holder.tvDuhr.setTypeface(helveticaNeueNormal);
            holder.tvAsr.setTypeface(helveticaNeueNormal);
            holder.tvMaghrib.setTypeface(helveticaNeueNormal);
            holder.tvIsha.setTypeface(helveticaNeueNormal);
            holder.tvDay.setTypeface(helveticaNeueNormal);
            holder.tvHadithButton.setTypeface(helveticaNeueNormal);
            holder.tvHadithText.setTypeface(helveticaNeueNormal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Counts back from the last position: with count 30, position 29 gives 0 (today) and
        // position 0 gives 29, so the calendar is moved 29 days into the past.
        int currentItem = count - position - 1;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -currentItem);
        // All seven weekdays are handled, so a reused view always gets its background and button
        // shape overwritten for the new day.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_sun);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_sun);
                break;
            case Calendar.MONDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_mon);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_mon);
                break;
            case Calendar.TUESDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_tue);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_tue);
                break;
            case Calendar.WEDNESDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_wed);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_wed);
                break;
            case Calendar.THURSDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_thu);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_thu);
                break;
            case Calendar.FRIDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_fri);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_fri);
                break;
            case Calendar.SATURDAY:
                holder.llContent.setBackgroundResource(R.mipmap.ic_bg_sat);
                holder.tvHadithButton.setBackgroundResource(R.drawable.shape_sat);
                break;
        }

        str_monthly_schedule prays = getPrays(calendar);
        Utils utils = new Utils(context);
        holder.tvDay.setText(utils.getHadithDateDay(calendar));
        holder.tvFajr.setText(context.getString(R.string.prayer_fajr) + "\n" + prays.getFajr());
        holder.tvDuhr.setText(context.getString(R.string.prayer_dhuhr) + "\n" + prays.getDhuhr());
        holder.tvAsr.setText(context.getString(R.string.prayer_asr) + "\n" + prays.getAsr());
        holder.tvMaghrib.setText(context.getString(R.string.prayer_maghrib) + "\n" + prays.getMaghrib());
        holder.tvIsha.setText(context.getString(R.string.prayer_isha) + "\n" + prays.getIsha());

        // A new hierarchy is built on each bind; the placeholder shows while loading and on
        // failure, with a progress bar during download.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        hierarchy = builder
                .setPlaceholderImage(ContextCompat.getDrawable(context, R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(ContextCompat.getDrawable(context, R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        // Formats the day and month without zero padding, then the four-digit year, and puts the
        // result into the picture_ramadan string to build the image URI.
        final String picture = context.getString(R.string.picture_ramadan, new SimpleDateFormat("dMyyyy", Locale.ENGLISH).format(calendar.getTime()));
        holder.dvCover.setHierarchy(hierarchy);
        holder.dvCover.setImageURI(Uri.parse(picture));

        // Listeners are set again on each bind so that a reused view acts on the position and
        // holder of the card it now shows.
        holder.tvHadithButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open = position;
                // Redrawing all cards makes the card that was open before fall back to its
                // prayer-times layout.
                notifyDataSetChanged();
            }
        });
        holder.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open = -1;
                notifyDataSetChanged();
            }
        });
        // Both branches set every toggled view, because a reused view may still carry the other
        // layout's visibility.
        if (position == open) {
            holder.llPrayers.setVisibility(View.GONE);
            holder.tvHadithButton.setVisibility(View.GONE);
            holder.tvDay.setVisibility(View.GONE);
            holder.tvHadithText.setVisibility(View.VISIBLE);
            holder.ivBack.setVisibility(View.VISIBLE);
            holder.ivShare.setVisibility(View.VISIBLE);
            holder.svScroll.setVisibility(View.VISIBLE);
            // The hadith text is filled in later, when the background task finishes.
            getHadithOfTheDay(calendar, holder.tvHadithText);
        } else {
            holder.llPrayers.setVisibility(View.VISIBLE);
            holder.tvHadithButton.setVisibility(View.VISIBLE);
            holder.tvDay.setVisibility(View.VISIBLE);
            holder.tvHadithText.setVisibility(View.GONE);
            holder.ivBack.setVisibility(View.GONE);
            holder.ivShare.setVisibility(View.GONE);
            holder.svScroll.setVisibility(View.GONE);
        }
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the drawing cache to render llContent as a bitmap; the copy is made
                    // before the cache is disabled, since disabling it releases the cached bitmap.
                    // Any exception is printed and nothing is shared.
                    holder.llContent.setDrawingCacheEnabled(true);
                    holder.llContent.buildDrawingCache();
                    Bitmap bmap = holder.llContent.getDrawingCache();
                    adapterInterface.onShare(bmap.copy(bmap.getConfig(), true));
                    holder.llContent.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Returns times in three stages: stored times for the date, then stored or computed times for
     * the nearest city to the user's coordinates, then times computed at the user's own
     * coordinates.
     */
    private str_monthly_schedule getPrays(Calendar calendar) {
        DatabasePrayersHandler dbPrayers = DatabasePrayersHandler.newInstance(context);
        if (!dbPrayers.isOpen()) {
            dbPrayers.open();
        }
        // Takes the calculation method from the current city, else the current country, else any
        // country; here both values are only logged.
        String calMethod;
        int countryID;
        str_city city_current = dbPrayers.getCurrentCity();
        if (city_current != null) {
            calMethod = city_current.getCalculation_method();
            countryID = city_current.getCalculation_method_id();
            Log.i("CalculationMethod", "city_current");
        } else {
            str_country country_current = dbPrayers.getCurrentCountry();
            if (country_current != null) {
                calMethod = country_current.getCalculation_method();
                countryID = country_current.getCalculation_method_id();
                Log.i("CalculationMethod", "country_current");
            } else {
                str_country country_any = dbPrayers.getCountryAny();
                calMethod = country_any.getCalculation_method();
                countryID = country_any.getCalculation_method_id();
                Log.i("CalculationMethod", "country_any");
            }
        }
        Log.i("CalculationMethod", "calMethod: " + calMethod);
        Log.i("CalculationMethod", "country_any: " + countryID);

        // A null result means the database has no times for this date.
        str_monthly_schedule prays = dbPrayers.getPrayerTimes(calendar);
        if(prays == null) {
            str_city city = null;
            Preference preference = new Preference(context);
            float latitude, longitude;
            // Auto-detected coordinates are used when detection is on, otherwise the manually set
            // ones.
            if (preference.isAutoDetect()) {
                latitude = preference.getUserLat();
                longitude = preference.getUserLon();
            } else {
                latitude = preference.getUserManualLat();
                longitude = preference.getUserManualLon();
            }
            // 0.001 marks an unset coordinate
            if (latitude != 0.001F && longitude != 0.001F) {
                // Scans every stored city for the closest one to the user's coordinates.
                List<str_city> cityList = dbPrayers.getCity();
                // Starting at Double.MAX_VALUE lets the first city that passes the 20 limit be
                // taken, with later cities replacing it only when closer.
                double minD = Double.MAX_VALUE;
                for (int i = 0; i < cityList.size(); i++) {
                    double distance = Utils.distance(
                            latitude,
                            longitude,
                            cityList.get(i).getLantitude(),
                            cityList.get(i).getLongitude(),
                            'K');
                    // A city must be under 20 by Utils.distance with the 'K' flag and closer than
                    // any match so far; with cities at 5 and 12, the one at 5 is kept.
                    if (distance < 20 && distance < minD) {
                        city = cityList.get(i);
                        minD = distance;
                    }
                }
                // No city passed the limit, so times are computed at the user's coordinates.
                if (city == null) {
                    prays = getOtherPrays(calendar);
                } else {
                    // Stored times are looked up by the country and city names, using the country
                    // found from the city's country ID.
                    str_country country = dbPrayers.getCountryByID(city.getCountryId());
                    prays = dbPrayers.getPrayerTimes(country.getName(), city.getName(), calendar);
                    if (prays == null) {
                        // Times are computed at the matched city's coordinates rather than the
                        // user's.
                        prays = getOtherPrays(city.getLantitude(), city.getLongitude(), calendar);
                    }
                }
            } else {
                prays = getOtherPrays(calendar);
            }
        }
        return prays;
    }

    /**
     * Chooses coordinates by the same auto-detect rule as getPrays before computing the times.
     */
    private str_monthly_schedule getOtherPrays(Calendar calendar) {
        Preference preference = new Preference(context);
        float latitude, longitude;
        if (preference.isAutoDetect()) {
            latitude = preference.getUserLat();
            longitude = preference.getUserLon();
        } else {
            latitude = preference.getUserManualLat();
            longitude = preference.getUserManualLon();
        }
        return getOtherPrays(latitude, longitude, calendar);
    }

    /**
     * Computes a day's times with AthanTimeCalculator.
     */
    private str_monthly_schedule getOtherPrays(float latitude, float longitude, Calendar calendar) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        DatabasePrayersHandler db = DatabasePrayersHandler.newInstance(context);
        if (!db.isOpen()) {
            db.open();
        }
        AthanTimeCalculator calculator = new AthanTimeCalculator(context);
        // The Asr rule comes from the ASRJURISTIC preference and defaults to Shafii when unset.
        calculator.setAsrJuristic(prefs.getInt("ASRJURISTIC", AthanTimeCalculator.Shafii));
        Utils utils = new Utils(context);
        // High-latitude adjustment is always angle-based here.
        calculator.setAdjustHighLats(AthanTimeCalculator.AngleBased);
        // The time zone comes from the calculator's base zone and the method from the app settings
        // through Utils.
        return calculator.getPrayersDay(
                calendar,
                latitude, longitude,
                calculator.getBaseTimeZone(),
                utils.setSettingsCalculationMethod());
    }

    /**
     * Loads the plist file that matches the device language on a pool thread and writes the chosen
     * entry's translation and Arabic text into tvText on the main thread.
     */
    private void getHadithOfTheDay(final Calendar calendar, final TextView tvText) {
        // Each call starts its own task on the thread pool, so several tasks can run at once when
        // cards are opened or rebound quickly.
        new AsyncTask<Void, Void, str_hadith>() {
            @Override
            protected str_hadith doInBackground(Void... voids) {
                str_hadith hadith;
                Locale locale = Locale.getDefault();
                // French is chosen by language code alone, whatever the country; any other
                // language uses the English file.
                boolean isFrench = locale.getLanguage().equals(Locale.FRENCH.getLanguage());
                Utils utils = new Utils(context);
                // The day string from getHadithDateDay is parsed as an index into the plist
                // entries; it must be numeric and inside the list, or the background task throws.
                int nom = Integer.parseInt(utils.getHadithDateDay(calendar));
                ParsePlist parser;
                if (isFrench) {
                    parser = new ParsePlist(context, R.xml.hadith_ramadan_fr);
                } else {
                    parser = new ParsePlist(context, R.xml.hadith_ramadan_en);
                }
                Log.i("HADITH", "nom = " + nom);
                List<HashMap<String, String>> products;
                products = parser.getProductsPlistValues();
                // Only the text for the chosen language is stored and the other translation is
                // left null; onPostExecute checks the locale again to read the same field.
                if (isFrench) {
                    hadith = new str_hadith(
                            0,
                            products.get(nom).get("title"),
                            null,
                            products.get(nom).get("ar"),
                            products.get(nom).get("fr"),
                            null);
                } else {
                    hadith = new str_hadith(
                            0,
                            products.get(nom).get("title"),
                            null,
                            products.get(nom).get("ar"),
                            null,
                            products.get(nom).get("en"));
                }
                return hadith;
            }

            @Override
            protected void onPostExecute(str_hadith hadith) {
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                    // The translation comes first, then a blank line, then the Arabic text.
                    tvText.setText(hadith.getFr() + "\n\n" + hadith.getAr());
                } else {
                    tvText.setText(hadith.getEn() + "\n\n" + hadith.getAr());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds each card's subviews, found once at inflation, so a reused view skips findViewById on
     * later binds.
     */
    private class ViewHolder {
        public LinearLayout llContent, llPrayers;
        public RelativeLayout llTextLayout;
        public ImageView ivBack, ivShare;
        public TextView tvFajr, tvDuhr, tvAsr, tvMaghrib, tvIsha, tvDay, tvHadithButton, tvHadithText;
        public SimpleDraweeView dvCover;
        public NestedScrollView svScroll;
    }
}
