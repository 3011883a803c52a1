/*
 * Draws a watch-face preview inside an ImageView: a header band with a title, a middle band
 * showing the device clock with seconds, and three bottom columns for the previous, next upcoming
 * and following prayer, each with a name pill, a time and an icon. Every constructor runs init,
 * which builds the scaled icons, their tinted copies, all paints and a default 176dp background.
 * changeBackground replaces that background by resource name and requests a redraw. onDraw reads
 * the clock and the stored prayer times afresh on each pass, and within this class only
 * changeBackground asks for one.
 */
package com.elvitec.athan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvitec.athan.R;
import com.elvitec.athan.util.Fonts;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class wear_preview_1 extends ImageView {

    /**
     * Shared by the background bitmap and every icon; init turns on anti-aliasing, filtering and
     * dithering.
     */
    private Paint mBitmapPaint  = new Paint();
    private Paint mPaintBackgroundColor = new Paint();
    /**
     * Fills the rounded pills drawn behind the three prayer names.
     */
    private Paint mPaintBackgroundPrayer  = new Paint();
    /**
     * Covers the middle band between the header and the columns, so the background bitmap stays
     * visible there through its colour.
     */
    private Paint mPaintBackgroundColorTransparent = new Paint();
    private Paint mPaintDivider = new Paint();
    private Paint mPaintTextCurrentTime = new Paint();
    private Paint mPaintTextTitle = new Paint();
    private Paint mPaintTextPrayerName = new Paint();
    private Paint mPaintTextPrayerTime = new Paint();
    /**
     * Same font and size as mPaintTextPrayerTime but in the current-prayer colour; onDraw uses it
     * only for the middle column's time.
     */
    private Paint mPaintTextPrayerCurrentTime = new Paint();

    /**
     * Drawn centred at 176dp square; while null, onDraw fills the whole view with the solid
     * background colour and draws no dividers.
     */
    private Bitmap mCurrentBackgroundBitmap;

    /**
     * Each prayer has a plain icon for the side columns and a tinted "Current" copy for the middle
     * column.
     */
    private Bitmap mIconFajr;
    private Bitmap mIconCurrentFajr;

    private Bitmap mIconDhuhr;
    private Bitmap mIconCurrentDhuhr;

    private Bitmap mIconAsr;
    private Bitmap mIconCurrentAsr;

    private Bitmap mIconMaghrib;
    private Bitmap mIconCurrentMaghrib;

    private Bitmap mIconIsha;
    private Bitmap mIconCurrentIsha;

    private Utils utils;
    private Preference preference;

    /**
     * Both formats have a fixed English locale and include seconds; onDraw picks one per pass from
     * the device's 24-hour setting.
     */
    private SimpleDateFormat mTimeFormat12normal = new SimpleDateFormat("h:mm:ss", Locale.ENGLISH);
    private SimpleDateFormat mTimeFormat24normal = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns a box centred on (x, y) with the given size plus 4dp padding on every side, edges
     * truncated to int. Example with 4dp = 8px: width 40, height 20, centre (0, 100) gives left
     * -28, right 28, top 82, bottom 118.
     */
    private RectF createRectF (float width, float height, int x, int y) {
        int top = (int) (y - height/2 - utils.dipToPixels(4));
        int bottom = (int) (y + height/2 + utils.dipToPixels(4));

        int left = (int) (x - width/2 - utils.dipToPixels(4));
        int right = (int) (x + width/2 + utils.dipToPixels(4));

        return new RectF(left, top, right, bottom);
    }

    /**
     * All three constructors call init, so the view gets the same resources however it is created.
     */
    public wear_preview_1(Context context) {
        super(context);
        init();
    }

    public wear_preview_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public wear_preview_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates utils and preference, which onDraw, createRectF and changeBackground all rely on, so
     * it has to run before any of them.
     */
    private void init() {
        utils = new Utils(getContext());
        preference = new Preference(getContext());
        Fonts fonts = new Fonts(getContext());

        // Every icon is decoded and scaled with filtering to the same 19.2dp square; the
        // middle-column drawing relies on this equal size.
        mIconFajr = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_type_fajr),
                (int) utils.dipToPixels(19.2f), (int) utils.dipToPixels(19.2f), true);
        mIconDhuhr = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_type_dhurh),
                (int) utils.dipToPixels(19.2f), (int) utils.dipToPixels(19.2f), true);
        mIconAsr = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_type_asr),
                (int) utils.dipToPixels(19.2f), (int) utils.dipToPixels(19.2f), true);
        mIconMaghrib = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_type_maghreb),
                (int) utils.dipToPixels(19.2f), (int) utils.dipToPixels(19.2f), true);
        mIconIsha = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_type_isha),
                (int) utils.dipToPixels(19.2f), (int) utils.dipToPixels(19.2f), true);

        // The tinted copies come from the already scaled icons, so they share that size.
        mIconCurrentFajr = utils.changeImageColor(mIconFajr, ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));
        mIconCurrentDhuhr = utils.changeImageColor(mIconDhuhr, ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));
        mIconCurrentAsr = utils.changeImageColor(mIconAsr, ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));
        mIconCurrentMaghrib = utils.changeImageColor(mIconMaghrib, ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));
        mIconCurrentIsha = utils.changeImageColor(mIconIsha, ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));

        mPaintBackgroundPrayer.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextTitle.setTypeface(fonts.getRobotoMedium());
        mPaintTextTitle.setTextAlign(Paint.Align.CENTER);
        mPaintTextTitle.setTextSize(utils.dipToPixels(12.8f));

        mPaintTextCurrentTime.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextCurrentTime.setTypeface(fonts.getRobotoMedium());
        mPaintTextCurrentTime.setTextAlign(Paint.Align.CENTER);
        // Large clock text with a 1dp black shadow offset 0.5dp right and down.
        mPaintTextCurrentTime.setTextSize(utils.dipToPixels(38.4f));
        mPaintTextCurrentTime.setAntiAlias(true);
        mPaintTextCurrentTime.setShadowLayer(utils.dipToPixels(1), utils.dipToPixels(0.5f), utils.dipToPixels(0.5f), Color.BLACK);

        mPaintTextPrayerName.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextPrayerName.setTypeface(fonts.getRobotoMedium());
        mPaintTextPrayerName.setTextAlign(Paint.Align.CENTER);
        mPaintTextPrayerName.setTextSize(utils.dipToPixels(9.6f));

        mPaintTextPrayerTime.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextPrayerTime.setTypeface(fonts.getRobotoMedium());
        mPaintTextPrayerTime.setTextAlign(Paint.Align.CENTER);
        mPaintTextPrayerTime.setTextSize(utils.dipToPixels(13.6f));

        mPaintTextPrayerCurrentTime.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextPrayerCurrentTime.setTypeface(fonts.getRobotoMedium());
        mPaintTextPrayerCurrentTime.setTextAlign(Paint.Align.CENTER);
        mPaintTextPrayerCurrentTime.setTextSize(utils.dipToPixels(13.6f));

        mPaintDivider.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_divider));
        mPaintDivider.setStrokeWidth(utils.dipToPixels(1));

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        mPaintTextTitle.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_text));
        mPaintTextPrayerName.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_text));
        mPaintTextCurrentTime.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_text));

        mPaintBackgroundColor.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_background_watch));
        mPaintBackgroundPrayer.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_background_prayer_title));

        mPaintTextPrayerTime.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_text));
        mPaintTextPrayerCurrentTime.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_current_prayer_text));

        mPaintBackgroundColorTransparent.setColor(ContextCompat.getColor(getContext(), R.color.all_normal_background_transparent));

        // Default background, shown until changeBackground is called.
        mCurrentBackgroundBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wear_background_1),
                (int) utils.dipToPixels(176), (int) utils.dipToPixels(176), true);

    }

    /**
     * Replaces the background with the mipmap resource called name, falling back to the
     * placeholder wallpaper when the name resolves to no id, then redraws.
     */
    public void changeBackground (String name) {

        // The old bitmap is recycled and cleared before the lookup, so a failure later in this
        // method leaves the view on its solid-colour fallback.
        if (mCurrentBackgroundBitmap != null) {
            mCurrentBackgroundBitmap.recycle();
            mCurrentBackgroundBitmap = null;
        }

        // A result of zero or less is treated as "not found".
        int res = utils.getResourceId(name, "mipmap", getContext().getPackageName());

        if (res <= 0) {
            res = R.mipmap.placeholder_wallpapers;
        }

        // The drawable's bitmap belongs to the drawable, so the view keeps its own scaled 176dp
        // version, which the next call here is free to recycle.
        Bitmap resourceBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), res)).getBitmap();
        mCurrentBackgroundBitmap = Bitmap.createScaledBitmap(resourceBitmap, (int) utils.dipToPixels(176), (int) utils.dipToPixels(176), true);
        // createScaledBitmap returns its source unchanged when it is already the requested size;
        // copying then keeps the next recycle from freeing the drawable's bitmap.
        if (mCurrentBackgroundBitmap == resourceBitmap) {
            mCurrentBackgroundBitmap = resourceBitmap.copy(resourceBitmap.getConfig(), false);
        }

        // Only the next draw pass shows the new image.
        invalidate();

    }

    /**
     * Chooses which three prayers to show from the current time, then draws bands, title, clock,
     * pills, names, times and icons, in that order, around the view's centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Calendar calendar = Calendar.getInstance();
        // Seconds since midnight; 13:45:10 gives 46800 + 2700 + 10 = 49510.
        int timeNow = (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND);

        // Each offset time is parsed as hours and minutes only and then made relative to now. For
        // "05:30" at 04:00:00, 19800 - 14400 = 5400, so Fajr is still ahead.
        String fajrTime = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTime(prayer_type.ID_FAJR));
        int fajrSeconds = (Integer.parseInt(fajrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrTime.split(":")[1]) * 60);

        // Zero or negative means the prayer time has been reached or passed.
        fajrSeconds = fajrSeconds - timeNow;

        String dhuhrTime = utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTime(prayer_type.ID_DHUDHR));
        int dhuhrSeconds = (Integer.parseInt(dhuhrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(dhuhrTime.split(":")[1]) * 60);

        dhuhrSeconds = dhuhrSeconds - timeNow;

        String asrTime = utils.getOffset(prayer_type.ID_ASR, preference.getPrayerTime(prayer_type.ID_ASR));
        int asrSeconds = (Integer.parseInt(asrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(asrTime.split(":")[1]) * 60);

        asrSeconds = asrSeconds - timeNow;

        String maghribTime = utils.getOffset(prayer_type.ID_MAGHRIB, preference.getPrayerTime(prayer_type.ID_MAGHRIB));
        int maghribSeconds = (Integer.parseInt(maghribTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(maghribTime.split(":")[1]) * 60);

        maghribSeconds = maghribSeconds - timeNow;

        String ishaTime = utils.getOffset(prayer_type.ID_ISHA, preference.getPrayerTime(prayer_type.ID_ISHA));
        int ishaSeconds = (Integer.parseInt(ishaTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaTime.split(":")[1]) * 60);

        ishaSeconds = ishaSeconds - timeNow;

        // Slot 0 is the left column (previous), slot 1 the highlighted middle column (first prayer
        // still ahead), slot 2 the right column (following).
        String time0;
        String time1;
        String time2;

        String name0;
        String name1;
        String name2;

        int icon0;
        int icon1;
        int icon2;

        // Previous, current (next upcoming) and following prayer
        if (fajrSeconds > 0) {
            // Before Fajr, the left column shows today's stored Isha time.
            name0 = getContext().getString(R.string.prayer_isha);
            time0 = ishaTime;
            name1 = getContext().getString(R.string.prayer_fajr);
            time1 = fajrTime;
            name2 = getContext().getString(R.string.prayer_dhuhr);
            time2 = dhuhrTime;
            // Icon codes: 0 Fajr, 2 Dhuhr, 3 Asr, 4 Maghrib, 5 Isha; the three switches below map
            // them to bitmaps.
            icon0 = 5;
            icon1 = 0;
            icon2 = 2;
        } else if (dhuhrSeconds > 0) {
            name0 = getContext().getString(R.string.prayer_fajr);
            time0 = fajrTime;
            name1 = getContext().getString(R.string.prayer_dhuhr);
            time1 = dhuhrTime;
            name2 = getContext().getString(R.string.prayer_asr);
            time2 = asrTime;
            icon0 = 0;
            icon1 = 2;
            icon2 = 3;
        } else if (asrSeconds > 0) {
            name0 = getContext().getString(R.string.prayer_dhuhr);
            time0 = dhuhrTime;
            name1 = getContext().getString(R.string.prayer_asr);
            time1 = asrTime;
            name2 = getContext().getString(R.string.prayer_maghib);
            time2 = maghribTime;
            icon0 = 2;
            icon1 = 3;
            icon2 = 4;
        } else if (maghribSeconds > 0) {
            name0 = getContext().getString(R.string.prayer_asr);
            time0 = asrTime;
            name1 = getContext().getString(R.string.prayer_maghib);
            time1 = maghribTime;
            name2 = getContext().getString(R.string.prayer_isha);
            time2 = ishaTime;
            icon0 = 3;
            icon1 = 4;
            icon2 = 5;
        } else if (ishaSeconds > 0) {
            name0 = getContext().getString(R.string.prayer_maghib);
            time0 = maghribTime;
            name1 = getContext().getString(R.string.prayer_isha);
            time1 = ishaTime;
            name2 = getContext().getString(R.string.prayer_fajr);
            // After Maghrib the following prayer is tomorrow's Fajr, read from the tomorrow times.
            time2 = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTimeTomorrow(prayer_type.ID_FAJR));
            icon0 = 4;
            icon1 = 5;
            icon2 = 0;
        } else {
            // Once Isha has passed, the middle and right columns switch to tomorrow's Fajr and
            // Dhuhr.
            name0 = getContext().getString(R.string.prayer_isha);
            time0 = ishaTime;
            name1 = getContext().getString(R.string.prayer_fajr);
            time1 = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTimeTomorrow(prayer_type.ID_FAJR));
            name2 = getContext().getString(R.string.prayer_dhuhr);
            time2 = utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTimeTomorrow(prayer_type.ID_DHUDHR));
            icon0 = 5;
            icon1 = 0;
            icon2 = 2;
        }

        // From here all coordinates are relative to the view's centre; restore at the end undoes
        // the translation.
        canvas.save();
        canvas.translate(getWidth()/2, getHeight()/2);

        // With height 320, the header band spans -160 to -96, the transparent band -96 to 20 and
        // the column band 20 to 160.
        if (mCurrentBackgroundBitmap != null) {

            // The bitmap is centred on the view whatever the view's size.
            int x = -mCurrentBackgroundBitmap.getWidth() / 2;
            int y = -mCurrentBackgroundBitmap.getHeight() / 2;

            canvas.drawBitmap(mCurrentBackgroundBitmap, x, y, mBitmapPaint);
            canvas.drawRect(getWidth()/-2, getHeight()/-2 + getHeight()/5, getWidth()/2, getHeight()/16, mPaintBackgroundColorTransparent);
            canvas.drawRect(getWidth()/-2, getHeight()/-2, getWidth()/2, getHeight()/-2 + getHeight()/5, mPaintBackgroundColor);
            canvas.drawRect(getWidth()/-2, getHeight()/16, getWidth()/2, getHeight()/2, mPaintBackgroundColor);

            // Dividers at plus and minus width/6 split the bottom band into three equal columns
            // centred at -width/3, 0 and width/3.
            canvas.drawLine(getWidth()/6, getHeight()/16, getWidth()/6, getHeight()/2, mPaintDivider);
            canvas.drawLine(getWidth()/-6, getHeight()/16, getWidth()/-6, getHeight()/2, mPaintDivider);

        } else {
            // Without a background bitmap the whole view is one solid colour.
            canvas.drawRect(getWidth()/-2, getHeight()/-2, getWidth()/2, getHeight()/2, mPaintBackgroundColor);
        }

        // Baseline at the middle of the header band plus half the text size; with height 320 that
        // is -128 + textSize/2.
        canvas.drawText(
                getContext().getString(R.string.all_prayer_title),
                0,
                (getHeight() / -2 + getHeight() / -2 + getHeight() / 5 + mPaintTextTitle.getTextSize()) / 2,
                mPaintTextTitle
        );

        // Follows the device's 12/24-hour setting, checked on each draw.
        SimpleDateFormat timeFormat = DateFormat.is24HourFormat(getContext()) ? mTimeFormat24normal : mTimeFormat12normal;

        // Baseline at the middle of the transparent band plus half the text size; with height 320
        // that is (-76 + textSize) / 2.
        canvas.drawText(
                timeFormat.format(calendar.getTime()),
                0,
                (getHeight() / -2 + getHeight() / 5 + getHeight() / 16 + mPaintTextCurrentTime.getTextSize()) / 2,
                mPaintTextCurrentTime
        );

        // Name
        int y2 = (int) (getHeight() / 16 + mPaintTextPrayerName.getTextSize() + utils.dipToPixels(8));

        // y2 puts the name baseline one text height plus 8dp below the top of the column band;
        // each pill is centred 4dp above that baseline so it lies roughly behind the glyphs.
        float width = mPaintTextPrayerName.measureText(name0);
        float height = mPaintTextPrayerName.getTextSize();
        int x = getWidth() / -3;
        int y = (int) (y2 - utils.dipToPixels(4));

        canvas.drawRoundRect(createRectF(width, height, x, y),
                utils.dipToPixels(8),
                utils.dipToPixels(8),
                mPaintBackgroundPrayer
        );

        width = mPaintTextPrayerName.measureText(name1);
        height = mPaintTextPrayerName.getTextSize();
        x = 0;
        y = (int) (y2 - utils.dipToPixels(4));

        canvas.drawRoundRect(createRectF(width, height, x, y),
                utils.dipToPixels(8),
                utils.dipToPixels(8), mPaintBackgroundPrayer
        );

        width = mPaintTextPrayerName.measureText(name2);
        height = mPaintTextPrayerName.getTextSize();
        x = getWidth() / 3;
        y = (int) (y2 - utils.dipToPixels(4));

        canvas.drawRoundRect(createRectF(width, height, x, y),
                utils.dipToPixels(8),
                utils.dipToPixels(8), mPaintBackgroundPrayer
        );

        // Names are drawn after all three pills so the text sits on top of them.
        canvas.drawText(name2, getWidth()/3, y2, mPaintTextPrayerName);
        canvas.drawText(name1, 0, y2, mPaintTextPrayerName);
        canvas.drawText(name0, getWidth()/-3, y2, mPaintTextPrayerName);

        // Time
        canvas.drawText(
                !DateFormat.is24HourFormat(getContext()) ? utils.time24to12(time2, false, false) : time2,
                getWidth() / 3,
                y2 + utils.dipToPixels(26),
                mPaintTextPrayerTime
        );
        // Times go 26dp below the name baseline, converted to 12-hour form when the device is not
        // set to 24-hour; only the middle one uses the highlight colour.
        canvas.drawText(
                !DateFormat.is24HourFormat(getContext()) ? utils.time24to12(time1, false, false) : time1,
                0,
                y2 + utils.dipToPixels(26),
                mPaintTextPrayerCurrentTime
        );
        canvas.drawText(
                !DateFormat.is24HourFormat(getContext()) ? utils.time24to12(time0, false, false) : time0,
                getWidth() / -3,
                y2 + utils.dipToPixels(26),
                mPaintTextPrayerTime
        );

        // Image
        switch (icon0) {
            // Icon tops sit 32dp below the name baseline, and half the icon width is subtracted to
            // centre each icon in its column.
            case 0:
                canvas.drawBitmap(mIconFajr, getWidth()/-3 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 2:
                canvas.drawBitmap(mIconDhuhr, getWidth()/-3 - mIconDhuhr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 3:
                canvas.drawBitmap(mIconAsr, getWidth()/-3 - mIconAsr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 4:
                canvas.drawBitmap(mIconMaghrib, getWidth()/-3 - mIconMaghrib.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 5:
                canvas.drawBitmap(mIconIsha, getWidth()/-3 - mIconIsha.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
        }

        // The middle column uses the tinted icons; Fajr's width serves for centring because all
        // icons were scaled to the same size.
        switch (icon1) {
            case 0:
                canvas.drawBitmap(mIconCurrentFajr, 0 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 2:
                canvas.drawBitmap(mIconCurrentDhuhr, 0 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 3:
                canvas.drawBitmap(mIconCurrentAsr, 0 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 4:
                canvas.drawBitmap(mIconCurrentMaghrib, 0 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 5:
                canvas.drawBitmap(mIconCurrentIsha, 0 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
        }

        // The right column uses the plain icons, centred on width/3.
        switch (icon2) {
            case 0:
                canvas.drawBitmap(mIconFajr, getWidth()/3 - mIconFajr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 2:
                canvas.drawBitmap(mIconDhuhr, getWidth()/3 - mIconDhuhr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 3:
                canvas.drawBitmap(mIconAsr, getWidth()/3 - mIconAsr.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 4:
                canvas.drawBitmap(mIconMaghrib, getWidth()/3 - mIconMaghrib.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
            case 5:
                canvas.drawBitmap(mIconIsha, getWidth()/3 - mIconIsha.getWidth()/2, y2 + utils.dipToPixels(32), mBitmapPaint);
                break;
        }

        // Undoes the centre translation so later drawing on this canvas is unaffected.
        canvas.restore();

    }
}
