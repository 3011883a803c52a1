/*
 * Fills a list of daily prayer-time rows, one row per schedule entry, each with a date cell and
 * six time cells. The constructor captures several inputs once: the theme's text color, the
 * current moment, the ads-removed flag and six header views owned by the caller. onBindViewHolder
 * formats each row's date and times through Utils, then shades cells relative to today's row and
 * the current prayer type. dayPos is state shared between bindings: binding today's row sets it,
 * and it then decides how the current-prayer column of each later-bound row is shaded. setAr,
 * updateList and updatePrayerType change these inputs and rebind every row.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterMonthlySchedule extends RecyclerView.Adapter<AdapterMonthlySchedule.ViewHolder>{

	private Activity context;
	private List<str_monthly_schedule> items;
	private Utils utils;
	private Calendar calendar;
	/**
	 * Theme color for ordinary time text, resolved from R.attr.monthly_text in the constructor. It
	 * restores normal text where a highlighted cell would otherwise stay white.
	 */
	private int clText;

	/**
	 * Header views outside the rows, passed in by the caller. Only the one matching prayerType
	 * gets a tinted background in onBindViewHolder; the others are never changed here.
	 */
	private TextView fajr, sunrise, dhuhr, asr, maghrib, isha;

	/**
	 * When true, the date cell shows the date from Utils.getHadithDateCalendar instead of
	 * day-month text. It starts false and changes only through setAr.
	 */
	private boolean isAr;
	/**
	 * Position of the row whose date last matched today. It starts at 50, so any row at a lower
	 * position that is bound before today's row takes the earlier-than-today branch of the final
	 * switch.
	 */
	private int dayPos = 50;
	private Preference.prayer_type prayerType;
	/**
	 * Read once from the ads-removed preference; it decides whether getItemCount caps the list.
	 */
	private boolean isPro;

	/**
	 * Output pattern for the date cell: two-digit day and abbreviated month name in the default
	 * locale.
	 */
	private SimpleDateFormat formatOut = new SimpleDateFormat("dd MMM", Locale.getDefault());
	/**
	 * Expected layout of getDateMonthly(). It also formats today's date for the string comparison
	 * in onBindViewHolder, which only matches because both sides use this same pattern.
	 */
	private SimpleDateFormat formatIn = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	/**
	 * Keeps the row's views so each bind can set text and colors without repeating findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layout;
		TextView date, fajr, sunrise, dhuhr, asr, maghrib, isha;

		public ViewHolder(View v) {
			super(v);
			layout  	= v.findViewById(R.id.ITEM_LAYOUT);
			date		= v.findViewById(R.id.ITEM_DATE);
			fajr		= v.findViewById(R.id.ITEM_FAJR);
			sunrise		= v.findViewById(R.id.ITEM_SUNRISE);
			dhuhr		= v.findViewById(R.id.ITEM_DHUHR);
			asr			= v.findViewById(R.id.ITEM_ASR);
			maghrib		= v.findViewById(R.id.ITEM_MAGHRIB);
			isha		= v.findViewById(R.id.ITEM_ISHA);
		}

	}

	public AdapterMonthlySchedule(Activity context, List<str_monthly_schedule> items, Preference.prayer_type prayerType,
								  TextView fajr, TextView sunrise, TextView dhuhr, TextView asr, TextView maghrib, TextView isha) {

		this.context 	= context;
		this.items	 	= items;
		this.utils 		= ((AppAthan)context.getApplication()).getUtils();
		this.isPro		= ((AppAthan)context.getApplication()).getPreference().getAdsRemove();
		this.isAr		= false;

		this.fajr		= fajr;
		this.sunrise 	= sunrise;
		this.dhuhr 		= dhuhr;
		this.asr 		= asr;
		this.maghrib 	= maghrib;
		this.isha 		= isha;

		// Taken once, so the highlighted "today" is the day the adapter was created, not the day
		// of each bind.
		this.calendar	= Calendar.getInstance();
		this.prayerType = prayerType;

		// Resolves the theme attribute to a color, falling back to yellow when none is found.
		// recycle releases the TypedArray, so it must come after the last read.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{ R.attr.monthly_text });
		this.clText = typedArray.getColor(0, Color.YELLOW);
		typedArray.recycle();
	}

	@Override
	public int getItemCount() {
		// A null list shows nothing instead of failing. Without the pro flag, lists of 9 or more
		// entries show only the first 8: 30 entries give 8, and 5 entries give 5.
		if (items == null) return 0;
		if (isPro) return items.size();
		else {
			if(items.size() < 9) return items.size();
			else return 8;
		}
	}

	public boolean isAr() {
		return isAr;
	}
	
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int pos) {

		final str_monthly_schedule item = items.get(pos);

		if(isAr) {
			try {
				// Turns the stored day-month-year string into a Calendar so Utils can derive the
				// other calendar's date. If parsing fails, the stack trace is printed and the date
				// text is not set in this bind.
				Date currentDate = formatIn.parse(item.getDateMonthly());
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(currentDate.getTime());
				String hDate = ((AppAthan) context.getApplication()).getUtils().getHadithDateCalendar(cal);
				holder.date.setText(hDate);
			} catch (ParseException pe) {pe.printStackTrace();}
		}
		else {
			try {
				// Reformats the stored date as day plus short month, uppercased, with periods
				// removed because some locales end month abbreviations with a period.
				Date currentDate = formatIn.parse(item.getDateMonthly());
				String strDateOut = formatOut.format(currentDate);
				holder.date.setText(strDateOut.toUpperCase().replace(".", ""));
			} catch (ParseException pe) {pe.printStackTrace();}
		}
		
		// Each time passes through two Utils steps keyed by prayer type: getDaylightHour, then
		// getOffset. The result becomes 12-hour text only when the device is not set to 24-hour
		// format. The same sequence repeats for the other five prayers.
		String fajrTime = utils.getOffset(Preference.prayer_type.ID_FAJR, utils.getDaylightHour(Preference.prayer_type.ID_FAJR, item.getFajr()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) fajrTime = utils.time24to12(fajrTime, false, false);
		holder.fajr.setText(fajrTime);

		String sunriseTime = utils.getOffset(Preference.prayer_type.ID_SUNRISE, utils.getDaylightHour(Preference.prayer_type.ID_SUNRISE, item.getSunrise()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) sunriseTime = utils.time24to12(sunriseTime, false, false);
		holder.sunrise.setText(sunriseTime);

		String dhuhurTime = utils.getOffset(Preference.prayer_type.ID_DHUDHR, utils.getDaylightHour(Preference.prayer_type.ID_DHUDHR, item.getDhuhr()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) dhuhurTime = utils.time24to12(dhuhurTime, false, false);
		holder.dhuhr.setText(dhuhurTime);

		String asrTime = utils.getOffset(Preference.prayer_type.ID_ASR, utils.getDaylightHour(Preference.prayer_type.ID_ASR, item.getAsr()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) asrTime = utils.time24to12(asrTime, false, false);
		holder.asr.setText(asrTime);

		String magribTime = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, utils.getDaylightHour(Preference.prayer_type.ID_MAGHRIB, item.getMaghrib()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) magribTime = utils.time24to12(magribTime, false, false);
		holder.maghrib.setText(magribTime);

		String ishaTime = utils.getOffset(Preference.prayer_type.ID_ISHA, utils.getDaylightHour(Preference.prayer_type.ID_ISHA, item.getIsha()));
		if(!(android.text.format.DateFormat.is24HourFormat(context))) ishaTime = utils.time24to12(ishaTime, false, false);
		holder.isha.setText(ishaTime);

		// A match marks this row as today and records its position in dayPos for the column
		// shading below.
		if (formatIn.format(calendar.getTime()).equals(item.getDateMonthly())) {
			dayPos = pos;
			// In today's row the date cell and every prayer before the current one get translucent
			// blue (the same blue at alpha 0x19). The current prayer gets solid blue with white
			// text, and later prayers are clear with the theme text color. With ID_ASR, for
			// example, date, fajr, sunrise and dhuhr are tinted, asr is solid, and maghrib and
			// isha are clear.
			switch (prayerType) {
				case ID_FAJR:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#00A8FF"));
					holder.sunrise.setBackgroundColor(Color.TRANSPARENT);
					holder.dhuhr.setBackgroundColor(Color.TRANSPARENT);
					holder.asr.setBackgroundColor(Color.TRANSPARENT);
					holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
					holder.isha.setBackgroundColor(Color.TRANSPARENT);

					holder.fajr.setTextColor(Color.WHITE);
					holder.sunrise.setTextColor(clText);
					holder.dhuhr.setTextColor(clText);
					holder.asr.setTextColor(clText);
					holder.maghrib.setTextColor(clText);
					holder.isha.setTextColor(clText);
				break;
				case ID_SUNRISE:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setBackgroundColor(Color.parseColor("#00A8FF"));
					holder.dhuhr.setBackgroundColor(Color.TRANSPARENT);
					holder.asr.setBackgroundColor(Color.TRANSPARENT);
					holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
					holder.isha.setBackgroundColor(Color.TRANSPARENT);

					holder.fajr.setTextColor(clText);
					holder.sunrise.setTextColor(Color.WHITE);
					holder.dhuhr.setTextColor(clText);
					holder.asr.setTextColor(clText);
					holder.maghrib.setTextColor(clText);
					holder.isha.setTextColor(clText);
				break;
				case ID_DHUDHR:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.dhuhr.setBackgroundColor(Color.parseColor("#00A8FF"));
					holder.asr.setBackgroundColor(Color.TRANSPARENT);
					holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
					holder.isha.setBackgroundColor(Color.TRANSPARENT);

					holder.fajr.setTextColor(clText);
					holder.sunrise.setTextColor(clText);
					holder.dhuhr.setTextColor(Color.WHITE);
					holder.asr.setTextColor(clText);
					holder.maghrib.setTextColor(clText);
					holder.isha.setTextColor(clText);
				break;
				case ID_ASR:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.dhuhr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.asr.setBackgroundColor(Color.parseColor("#00A8FF"));
					holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
					holder.isha.setBackgroundColor(Color.TRANSPARENT);

					holder.fajr.setTextColor(clText);
					holder.sunrise.setTextColor(clText);
					holder.dhuhr.setTextColor(clText);
					holder.asr.setTextColor(Color.WHITE);
					holder.maghrib.setTextColor(clText);
					holder.isha.setTextColor(clText);
				break;
				case ID_MAGHRIB:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.dhuhr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.asr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.maghrib.setBackgroundColor(Color.parseColor("#00A8FF"));
					holder.isha.setBackgroundColor(Color.TRANSPARENT);

					holder.fajr.setTextColor(clText);
					holder.sunrise.setTextColor(clText);
					holder.dhuhr.setTextColor(clText);
					holder.asr.setTextColor(clText);
					holder.maghrib.setTextColor(Color.WHITE);
					holder.isha.setTextColor(clText);
				break;
				case ID_ISHA:
					holder.date.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.dhuhr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.asr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.maghrib.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.isha.setBackgroundColor(Color.parseColor("#00A8FF"));

					holder.fajr.setTextColor(clText);
					holder.sunrise.setTextColor(clText);
					holder.dhuhr.setTextColor(clText);
					holder.asr.setTextColor(clText);
					holder.maghrib.setTextColor(clText);
					holder.isha.setTextColor(Color.WHITE);
				break;
			}		
		}
		else {
			// Other rows start with every background clear; only the current-prayer column is
			// shaded afterwards.
			holder.date.setBackgroundColor(Color.TRANSPARENT);
			holder.fajr.setBackgroundColor(Color.TRANSPARENT);
			holder.sunrise.setBackgroundColor(Color.TRANSPARENT);
			holder.dhuhr.setBackgroundColor(Color.TRANSPARENT);
			holder.asr.setBackgroundColor(Color.TRANSPARENT);
			holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
			holder.isha.setBackgroundColor(Color.TRANSPARENT);
		}

		// Shades the current-prayer column across days. The matching header view is tinted, rows
		// above today's (dayPos > pos) are tinted, rows below (dayPos < pos) are clear, and
		// today's own row keeps the colors set above. With dayPos 3 and ID_FAJR, rows 0 to 2 get a
		// tinted fajr cell and rows 4 onward a clear one.
		switch (prayerType) {
			case ID_FAJR:
				fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
				if (dayPos > pos) {
					holder.fajr.setTextColor(clText);
					holder.fajr.setBackgroundColor(Color.parseColor("#1900A8FF"));
				}
				else if (dayPos < pos) {
					holder.fajr.setBackgroundColor(Color.TRANSPARENT);
					holder.fajr.setTextColor(clText);
				}
				break;
			case ID_SUNRISE:
				sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
				if (dayPos > pos) {
					holder.sunrise.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.sunrise.setTextColor(clText);
				}
				else if (dayPos < pos) {
					holder.sunrise.setBackgroundColor(Color.TRANSPARENT);
					holder.sunrise.setTextColor(clText);
				}
				break;
			case ID_DHUDHR:
				dhuhr.setBackgroundColor(Color.parseColor("#1900A8FF"));
				if (dayPos > pos) {
					holder.dhuhr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.dhuhr.setTextColor(clText);
				}
				else if (dayPos < pos) {
					holder.dhuhr.setBackgroundColor(Color.TRANSPARENT);
					holder.dhuhr.setTextColor(clText);
				}
				break;
			case ID_ASR:
				asr.setBackgroundColor(Color.parseColor("#1900A8FF"));
				Log.i("DEBUG", "pos: "+ dayPos + " | position: "+pos);
				if (dayPos > pos) {
					holder.asr.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.asr.setTextColor(clText);
				}
				else if (dayPos < pos) {
					holder.asr.setBackgroundColor(Color.TRANSPARENT);
					holder.asr.setTextColor(clText);
				}
				break;
			case ID_MAGHRIB:
				maghrib.setBackgroundColor(Color.parseColor("#1900A8FF"));
				if (dayPos > pos) {
					holder.maghrib.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.maghrib.setTextColor(clText);
				}
				else if (dayPos < pos) {
					holder.maghrib.setBackgroundColor(Color.TRANSPARENT);
					holder.maghrib.setTextColor(clText);
				}
				break;
			case ID_ISHA:
				isha.setBackgroundColor(Color.parseColor("#1900A8FF"));
				if (dayPos > pos) {
					holder.isha.setBackgroundColor(Color.parseColor("#1900A8FF"));
					holder.isha.setTextColor(clText);
				}
				else if (dayPos < pos) {
					holder.isha.setBackgroundColor(Color.TRANSPARENT);
					holder.isha.setTextColor(clText);
				}
				break;
		}
	}

	@NonNull
	@Override
	public AdapterMonthlySchedule.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates without attaching, because RecyclerView adds the row view itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_monthly_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	/**
	 * Switches the date cell between its two styles and rebinds every row.
	 */
	public void setAr(boolean isAr) {
		this.isAr = isAr;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference and rebinds; the cap in getItemCount still applies to the new
	 * list.
	 */
	public void updateList(List<str_monthly_schedule> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * A full rebind is needed because the shading of every row and of the header depends on the
	 * prayer type.
	 */
	public void updatePrayerType(Preference.prayer_type prayerType) {
		this.prayerType = prayerType;
		notifyDataSetChanged();
	}
}
