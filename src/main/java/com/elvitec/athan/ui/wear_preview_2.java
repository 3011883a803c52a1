/*
 * A custom ImageView that draws a square watch-face preview: a background image with coloured
 * bands, a title, the name and time of the next prayer, the current clock time and the date. Each
 * constructor runs init(), which builds the paints, the formatters and a default background bitmap
 * once. changeBackground() replaces the bitmap and asks for a redraw. onDraw() reads the stored
 * prayer times on every pass, picks the next one still ahead, and draws everything relative to the
 * view centre. The background bitmap is the only state that changeBackground() and onDraw() share.
 */
package com.elvitec.athan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvitec.athan.R;
import com.elvitec.athan.util.Fonts;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class wear_preview_2 extends ImageView {

    /**
     * Filtering and dithering smooth the background bitmap when it is drawn.
     */
    private Paint mBitmapPaint = new Paint();
    private Paint mPaintBackgroundColor = new Paint();
    /**
     * Fills the middle three fifths of the view over the background image; the top and bottom
     * fifths use mPaintBackgroundColor instead.
     */
    private Paint mPaintBackgroundColorTransparent = new Paint();
    private Paint mPaintTextTitle = new Paint();
    private Paint mPaintTextNextPrayerTitle = new Paint();
    private Paint mPaintTextNextPrayerTime = new Paint();
    private Paint mPaintTextDate = new Paint();

    /**
     * Formats the date line with English day and month names, whatever the device locale.
     */
    private SimpleDateFormat mData;
    /**
     * onDraw() picks this formatter or the 24-hour one on each pass, from the system 24-hour
     * setting; the 12-hour pattern has no AM/PM marker.
     */
    private SimpleDateFormat mTimeFormat12normal;
    private SimpleDateFormat mTimeFormat24normal;

    private Preference preference;
    private Utils utils;

    /**
     * Owned by this view: changeBackground() recycles it before replacing it, so onDraw() must
     * check isRecycled() before drawing it.
     */
    private Bitmap mCurrentBackgroundBitmap;

    public wear_preview_2(Context context) {
        super(context);
        init();
    }

    public wear_preview_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public wear_preview_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so each paint and formatter is set before the first onDraw().
     */
    private void init() {

        mData = new SimpleDateFormat("EEEE MMM d", Locale.ENGLISH);

        mTimeFormat12normal = new SimpleDateFormat("h:mm:ss", Locale.ENGLISH);
        mTimeFormat24normal = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        utils = new Utils(getContext());
        preference  = new Preference(getContext());
        Fonts appFonts = new Fonts(getContext());

        mPaintTextTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextTitle.setTypeface(appFonts.getRobotoMedium());
        mPaintTextTitle.setTextAlign(Paint.Align.CENTER);
        // Sizes are given in dip and converted to pixels, so the text scales with screen density.
        mPaintTextTitle.setTextSize(utils.dipToPixels(12.8f));

        mPaintTextNextPrayerTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextNextPrayerTitle.setTypeface(appFonts.getRobotoLightItalic());
        mPaintTextNextPrayerTitle.setTextAlign(Paint.Align.CENTER);
        mPaintTextNextPrayerTitle.setTextSize(utils.dipToPixels(40f));
        mPaintTextNextPrayerTitle.setAntiAlias(true);
        // A small black shadow offset down and right keeps the text readable over a light
        // background image.
        mPaintTextNextPrayerTitle.setShadowLayer(utils.dipToPixels(1f), utils.dipToPixels(0.5f), utils.dipToPixels(0.5f), Color.BLACK);

        mPaintTextNextPrayerTime.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextNextPrayerTime.setTypeface(appFonts.getRobotoLightItalic());
        mPaintTextNextPrayerTime.setTextAlign(Paint.Align.CENTER);
        mPaintTextNextPrayerTime.setTextSize(utils.dipToPixels(25.6f));
        mPaintTextNextPrayerTime.setAntiAlias(true);
        mPaintTextNextPrayerTime.setShadowLayer(utils.dipToPixels(1f), utils.dipToPixels(0.5f), utils.dipToPixels(0.5f), Color.BLACK);

        mPaintTextDate.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintTextDate.setTypeface(appFonts.getRobotoLight());
        mPaintTextDate.setTextAlign(Paint.Align.CENTER);
        mPaintTextDate.setTextSize(utils.dipToPixels(14.400001f));
        mPaintTextDate.setAntiAlias(true);
        mPaintTextDate.setShadowLayer(utils.dipToPixels(1f), utils.dipToPixels(0.5f), utils.dipToPixels(0.5f), Color.BLACK);

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        mPaintTextTitle.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_title));
        mPaintTextNextPrayerTime.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_text_current));
        mPaintTextNextPrayerTitle.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_text_current));
        mPaintBackgroundColor.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_background_watch));
        mPaintBackgroundColorTransparent.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_background_transparent));

        mPaintTextDate.setColor(ContextCompat.getColor(getContext(), R.color.next_normal_text_date));

        // The default background is scaled to a 176dp square, the same size changeBackground()
        // uses.
        mCurrentBackgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wear_background_1), (int) utils.dipToPixels(176f), (int) utils.dipToPixels(176f), true);

    }

    /**
     * Looks the name up as a mipmap resource in this package. A result of zero or less selects the
     * placeholder image. The resource must be a bitmap, because the drawable is cast to
     * BitmapDrawable.
     */
    public void changeBackground(String name) {
        // The old bitmap is recycled before the new one is built, so two full backgrounds are not
        // held at once.
        if (mCurrentBackgroundBitmap != null) {
            mCurrentBackgroundBitmap.recycle();
            mCurrentBackgroundBitmap = null;
        }
        int placeholder = utils.getResourceId(name, "mipmap", getContext().getPackageName());
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), placeholder > 0 ? placeholder : R.mipmap.placeholder_wallpapers);
        mCurrentBackgroundBitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), (int) utils.dipToPixels(176f), (int) utils.dipToPixels(176f), true);
        // createScaledBitmap can return its source unchanged when the size already matches. That
        // source belongs to the drawable, so it is copied here, and a later recycle() then frees
        // only this view's copy.
        if (mCurrentBackgroundBitmap == drawable.getBitmap()) {
            mCurrentBackgroundBitmap = mCurrentBackgroundBitmap.copy(mCurrentBackgroundBitmap.getConfig(), false);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String nextPrayerTitle;
        String nextPrayerTime;

        Calendar calendar       = Calendar.getInstance();
        int mHourNow            = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinutesNow         = calendar.get(Calendar.MINUTE);
        int mSecondsNow         = calendar.get(Calendar.SECOND);
        // Seconds since midnight; for example, 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
        int nowTime             = (mHourNow * 60 * 60) + (mMinutesNow * 60) + (mSecondsNow);

        String fajrTime         = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
        // Turns the "hours:minutes" string into seconds and subtracts the current time; a positive
        // result means the prayer is still ahead. For example, "05:12" gives 18720, and at 47130
        // that is -28410, so fajr has passed. A string without a colon or with non-numeric parts
        // throws here.
        int fajrRemaining       = ((Integer.parseInt(fajrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrTime.split(":")[1]) * 60)) - nowTime;

        String dhuhrTime        = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
        int dhuhrRemaining      = ((Integer.parseInt(dhuhrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(dhuhrTime.split(":")[1]) * 60)) - nowTime;

        String asrTime          = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
        int asrRemaining        = ((Integer.parseInt(asrTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(asrTime.split(":")[1]) * 60)) - nowTime;

        String maghribTime      = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
        int maghribRemaining    = ((Integer.parseInt(maghribTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(maghribTime.split(":")[1]) * 60)) - nowTime;

        String ishaTime         = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));
        int ishaRemaining       = ((Integer.parseInt(ishaTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaTime.split(":")[1]) * 60)) - nowTime;

        String athanBefore;
        String athanNext;

        // Pick the first prayer of the day that is still ahead; after isha fall back to fajr
        if (fajrRemaining > 0) {
            // Conditions are tested in the order of the day, so the first prayer with time
            // remaining wins. At the exact minute of a prayer the remaining time is zero or less,
            // so the next prayer is chosen.
            athanBefore             = getContext().getString(R.string.prayer_isha);
            nextPrayerTitle         = getContext().getString(R.string.prayer_fajr);
            athanNext               = getContext().getString(R.string.prayer_dhuhr);
            nextPrayerTime          = fajrTime;
        } else if (dhuhrRemaining > 0) {
            athanBefore             = getContext().getString(R.string.prayer_fajr);
            nextPrayerTitle         = getContext().getString(R.string.prayer_dhuhr);
            athanNext               = getContext().getString(R.string.prayer_asr);
            nextPrayerTime          = dhuhrTime;
        } else if (asrRemaining > 0) {
            athanBefore             = getContext().getString(R.string.prayer_dhuhr);
            nextPrayerTitle         = getContext().getString(R.string.prayer_asr);
            athanNext               = getContext().getString(R.string.prayer_maghib);
            nextPrayerTime          = asrTime;
        } else if (maghribRemaining > 0) {
            athanBefore             = getContext().getString(R.string.prayer_asr);
            nextPrayerTitle         = getContext().getString(R.string.prayer_maghib);
            athanNext               = getContext().getString(R.string.prayer_isha);
            nextPrayerTime          = maghribTime;
        } else if (ishaRemaining > 0) {
            athanBefore             = getContext().getString(R.string.prayer_maghib);
            nextPrayerTitle         = getContext().getString(R.string.prayer_isha);
            athanNext               = getContext().getString(R.string.prayer_fajr);
            nextPrayerTime          = ishaTime;
        } else {
            // Every prayer today has passed, so tomorrow's fajr time is shown instead.
            athanBefore             = getContext().getString(R.string.prayer_isha);
            nextPrayerTitle         = getContext().getString(R.string.prayer_fajr);
            athanNext               = getContext().getString(R.string.prayer_dhuhr);
            nextPrayerTime          = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTimeTomorrow(Preference.prayer_type.ID_FAJR));
        }

        canvas.save();
        // From here on the origin is the view centre. Every coordinate below is relative to it
        // until restore().
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // The null check covers the gap inside changeBackground(), and isRecycled() guards against
        // drawing a freed bitmap.
        if (mCurrentBackgroundBitmap != null && !mCurrentBackgroundBitmap.isRecycled()) {
            // Negative half-sizes centre the bitmap on the origin.
            int x = -mCurrentBackgroundBitmap.getWidth() / 2;
            int y = -mCurrentBackgroundBitmap.getHeight() / 2;
            canvas.drawBitmap(mCurrentBackgroundBitmap, x, y, mBitmapPaint);

            // Integer division splits the height into fifths. With a height of 200, the top band
            // runs from -100 to -60, the translucent middle from -60 to 60, and the bottom band
            // from 60 to 100.
            canvas.drawRect(getWidth() / -2, getHeight() / -2 + getHeight() / 5, getWidth() / 2, getHeight() / 2 - getHeight() / 5, mPaintBackgroundColorTransparent);
            canvas.drawRect(getWidth() / -2, getHeight() / -2, getWidth() / 2, getHeight() / -2 + getHeight() / 5, mPaintBackgroundColor);
            canvas.drawRect(getWidth() / -2, getHeight() / 2 - getHeight() / 5, getWidth() / 2, getHeight() / 2, mPaintBackgroundColor);
        } else {
            // With no usable bitmap, the whole view is filled with the opaque background colour.
            canvas.drawRect(getWidth() / -2, getHeight() / -2, getWidth() / 2, getHeight() / 2, mPaintBackgroundColor);
        }


        // The baseline sits half the text size below the middle of the top band. With a height of
        // 200 and a text size of 32px, this gives (-100 - 100 + 40 + 32) / 2 = -64, which is the
        // band centre (-80) plus 16.
        canvas.drawText(getContext().getString(R.string.all_prayer_title), 0f, ((getHeight() / -2) + (getHeight() / -2) + (getHeight() / 5) + mPaintTextTitle.getTextSize()) / 2, mPaintTextTitle);
        // The baseline is placed 0.8 times the time text size above the centre, using the time
        // paint's size, so the name sits just above the time.
        canvas.drawText(nextPrayerTitle, 0f, -0.8f * mPaintTextNextPrayerTime.getTextSize(), mPaintTextNextPrayerTitle);

        String timeFormatted = nextPrayerTime;
        // Prayer times are stored as 24-hour strings and converted only when the device uses
        // 12-hour time.
        if (!DateFormat.is24HourFormat(getContext()))
            timeFormatted = utils.time24to12(nextPrayerTime, true, false);

        // The baseline is half its own text size below the centre.
        canvas.drawText(timeFormatted, 0f, mPaintTextNextPrayerTime.getTextSize() / 2, mPaintTextNextPrayerTime);

        // The system setting is read again here, so the clock line and the prayer time always
        // follow the same format.
        String now = ((DateFormat.is24HourFormat(getContext())) ? mTimeFormat24normal : mTimeFormat12normal).format(calendar.getTime());
        // The current time goes on the line just below the prayer time.
        canvas.drawText(now, 0f, mPaintTextNextPrayerTime.getTextSize() + mPaintTextDate.getTextSize() / 2, mPaintTextDate);

        // Day and month names are always English. Upper-casing uses English too.
        String data = mData.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        // Sits one more date-text line below the clock line.
        canvas.drawText(data, 0f, mPaintTextNextPrayerTime.getTextSize() + mPaintTextDate.getTextSize() * 1.5f, mPaintTextDate);

        // Matches the save() above and undoes the centre translation for any later drawing on this
        // canvas.
        canvas.restore();
    }

}
