/*
 * Shows the calculation settings screen as a RecyclerView list of section headers and option rows,
 * each row reading its state from the app's Preference and writing back when tapped. generateList
 * fixes the row order; getItemViewType and onCreateViewHolder pair header rows with a plain
 * ViewHolder and all other rows with ViewHolderItem, and onBindViewHolder hands item rows to
 * itemConfig. Most option taps store a value, ask ActivityMain's prayer calculator to update
 * times, and rebind the whole list so sibling rows redraw their marks. Turning online Hijri
 * correction on starts a server lookup whose result is stored as days, and the list is rebuilt so
 * the manual correction row appears or disappears.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.icu.util.IslamicCalendar;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.async.AsyncHijiriCorrection;
import com.elvitec.athan.struct.str_api_hijiri_correction;
import com.elvitec.athan.struct.str_settings_calculation;
import com.elvitec.athan.util.Common;
import com.elvitec.athan.util.HijriCalendarDateV3;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.utils.AthanTimeCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract so that the screen owning the list decides, through onOpen, what the two navigation
 * rows under the methods header open.
 */
public abstract class AdapterSettingsCalculation extends RecyclerView.Adapter<AdapterSettingsCalculation.ViewHolder>
{
	/**
	 * Row models in display order; generateList replaces the list wholesale rather than editing it
	 * in place, so positions always match the current order.
	 */
	private List<str_settings_calculation> items;
	/**
	 * Must be an Activity whose application is AppAthan, and the rows that recalculate times cast
	 * it to ActivityMain, so those taps throw ClassCastException if the adapter is used in any
	 * other activity.
	 */
	private Activity context;
	/**
	 * View-type codes handed to RecyclerView; these are distinct from the model's type enum, which
	 * getItemViewType maps onto them.
	 */
	private final int TYPE_HEADER = 0;
	private final int TYPE_ITEM   = 1;

	/**
	 * Builds the rows at once, so the adapter already has content before it is attached.
	 */
	public AdapterSettingsCalculation(Activity context)
	{
		this.context = context;
		this.generateList();
	}

	/**
	 * Rebuilds the rows in a fixed order: five headers (methods, juristic, daylight, Hijri, higher
	 * latitudes), each followed by its options, thirteen option rows in all plus the manual Hijri
	 * correction row while online correction is off, giving 18 or 19 rows. It runs again after the
	 * online toggle so that row is added or removed, and it ends with notifyDataSetChanged so the
	 * view refreshes.
	 */
	public void generateList()
	{
		if (this.items != null)
		{
			this.items.clear();
		}

		// A fresh list on every call; nothing from the previous build is kept.
		this.items = new ArrayList<>();

		// Each header is directly followed by its options; view types come only from each row's
		// own type, so the order matters for display alone.
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_METHODS, str_settings_calculation.type.TYPE_HEADER));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_METHODS_CALC, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_METHODS_MANUAL_CORRECTIONS, str_settings_calculation.type.TYPE_ITEM));

		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_JURISTIC, str_settings_calculation.type.TYPE_HEADER));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_JURISTIC_SHAFII, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_JURISTIC_HANAFI, str_settings_calculation.type.TYPE_ITEM));

		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_DAYLIGHT, str_settings_calculation.type.TYPE_HEADER));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_DAYLIGHT_AUTOMATIC, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_DAYLIGHT_HOUR_ADD, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_DAYLIGHT_HOUR_SUB, str_settings_calculation.type.TYPE_ITEM));

		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIJRI, str_settings_calculation.type.TYPE_HEADER));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIJRI_DISPLAY, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIJRI_CORRECTION_ENABLE, str_settings_calculation.type.TYPE_ITEM));
		// The manual correction row is only offered while online correction is off
		if (!((AppAthan) this.context.getApplication()).getPreference().isSettingsHadithCorrectionOnline())
		{
			this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIJRI_CORRECTION, str_settings_calculation.type.TYPE_ITEM));
		}

		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIGHER_LATITUDES, str_settings_calculation.type.TYPE_HEADER));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIGHER_LATITUDES_NONE, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIGHER_LATITUDES_MIDDLE, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIGHER_LATITUDES_ONE_SEVENTH, str_settings_calculation.type.TYPE_ITEM));
		this.items.add(new str_settings_calculation(str_settings_calculation.id_settings.ID_HIGHER_LATITUDES_ANGLE_BASED, str_settings_calculation.type.TYPE_ITEM));

		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		// Guards the window before generateList has assigned the list; after that the count is
		// simply the list size.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Only the model's header type yields TYPE_HEADER; every other model type is treated as an
		// option row.
		return this.items.get(position).getType() == str_settings_calculation.type.TYPE_HEADER ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		final str_settings_calculation item = this.items.get(position);

		// Header rows need nothing beyond the title, while option rows get their widgets and
		// listener from itemConfig. The cast to ViewHolderItem holds because onCreateViewHolder
		// creates that class for every non-header view type.
		switch (this.getItemViewType(position))
		{
			case TYPE_HEADER:
				break;
			case TYPE_ITEM:
				this.itemConfig(item, (ViewHolderItem) holder);
				break;
		}

		// Set for both kinds of row, which is why both the header and the item layout must carry
		// ITEM_TITLE.
		holder.title.setText(item.getTitle());
	}

	/**
	 * Configures one option row from its id. Each branch sets the visibility of all three widgets
	 * (counter, switch, arrow image) and replaces the row listener, because RecyclerView reuses
	 * holders and a holder that last showed another row would otherwise keep that row's widgets
	 * and action.
	 */
	private void itemConfig(final str_settings_calculation item, final ViewHolderItem holderItem)
	{
		int check;

		switch (item.getId())
		{
			case ID_METHODS_CALC:
			case ID_METHODS_MANUAL_CORRECTIONS:
				// Navigation rows show an arrow image instead of a check mark, and the tap goes
				// out to the subclass through onOpen.
				holderItem.arrow.setImageResource(R.mipmap.ic_settings_arrow);
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AdapterSettingsCalculation.this.onOpen(item);
					}
				});
				break;
			case ID_JURISTIC_SHAFII:
				// The juristic rows act as a radio pair on one stored value: 0 marks the Shafii
				// row and 1 the Hanafi row, so when the value is 0 or 1 exactly one of them shows
				// the check.
				check = ((AppAthan) this.context.getApplication()).getPreference().getSettingsJuristicMethod();
				if (check == 0)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsJuristicMethod(0);
						// AdapterRamadan reads the method from this second store
						AdapterSettingsCalculation.this.context.getSharedPreferences(AdapterSettingsCalculation.this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("ASRJURISTIC", AthanTimeCalculator.Shafii).apply();
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						// Rebinding every row lets the Hanafi row drop its check in the same pass
						// in which this row gains it.
						notifyDataSetChanged();
					}
				});
				break;
			case ID_JURISTIC_HANAFI:
				check = ((AppAthan) this.context.getApplication()).getPreference().getSettingsJuristicMethod();
				if (check == 1)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsJuristicMethod(1);
						// AdapterRamadan reads the method from this second store
						AdapterSettingsCalculation.this.context.getSharedPreferences(AdapterSettingsCalculation.this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("ASRJURISTIC", AthanTimeCalculator.Hanafi).apply();
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_DAYLIGHT_HOUR_ADD:
				// The daylight rows share one stored value: 1 checks the add-hour row, -1 the
				// subtract-hour row, and 0 turns on the automatic switch. For example, after a tap
				// on subtract the value is -1, so on rebind this row shows the off mark, the
				// subtract row shows the on mark and the automatic switch is unchecked.
				check = ((AppAthan) this.context.getApplication()).getPreference().getSettingsSavingTime();
				if (check == 1)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsSavingTime(1);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_DAYLIGHT_HOUR_SUB:
				check = ((AppAthan) this.context.getApplication()).getPreference().getSettingsSavingTime();
				if (check == -1)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsSavingTime(-1);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_DAYLIGHT_AUTOMATIC:
				check = ((AppAthan) this.context.getApplication()).getPreference().getSettingsSavingTime();

				// The automatic option is drawn as a switch rather than a check mark, but a tap
				// always stores 0, so tapping it while it is already on leaves it on instead of
				// turning it off.
				holderItem.choose.setChecked(check == 0);
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.VISIBLE);
				holderItem.arrow.setVisibility(View.GONE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsSavingTime(0);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_HIJRI_DISPLAY:
				// Unlike the radio rows, this row flips its stored flag on each tap and triggers
				// no recalculation of prayer times.
				if (((AppAthan) this.context.getApplication()).getPreference().isSettingsHadithCorrectionDisplay())
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsHadithCorrectionDisplay(!((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().isSettingsHadithCorrectionDisplay());
						notifyDataSetChanged();
					}
				});
				break;
			case ID_HIJRI_CORRECTION_ENABLE:
				// The switch mirrors the online-correction flag, and the row tap below flips that
				// flag.
				holderItem.choose.setChecked(((AppAthan) this.context.getApplication()).getPreference().isSettingsHadithCorrectionOnline());
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.VISIBLE);
				holderItem.arrow.setVisibility(View.GONE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsHadithCorrectionOnline(!((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().isSettingsHadithCorrectionOnline());
						// The flag is read back after the write so that the lookup starts only
						// when it has just become true; turning it off fetches nothing.
						if (((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().isSettingsHadithCorrectionOnline())
						{
							AdapterSettingsCalculation.this.getHijriCorrectionOnline();
						}
						// Rebuilds instead of only rebinding, because the manual correction row
						// exists only while the online flag is false.
						AdapterSettingsCalculation.this.generateList();
					}
				});
				break;
			case ID_HIJRI_CORRECTION:
				// Value shown in the counter at bind time; the listeners below re-read the
				// preference on every tap instead of using this captured value, so repeated taps
				// step from the latest stored number.
				final int pos = ((AppAthan) this.context.getApplication()).getPreference().getSettingsHadithCorrectionManualOnly();

				holderItem.sub.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Reads the manual value afresh and stores one less through
						// setSettingsHadithCorrection; the rebind then redraws the counter from
						// the preference.
						int pos = ((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().getSettingsHadithCorrectionManualOnly();
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsHadithCorrection(pos - 1);
						notifyDataSetChanged();
					}
				});
				holderItem.add.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Same as the minus button but stores one more, for example a manual value
						// of 1 is stored as 2.
						int pos = ((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().getSettingsHadithCorrectionManualOnly();
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setSettingsHadithCorrection(pos + 1);
						notifyDataSetChanged();
					}
				});
				holderItem.count.setText(String.valueOf(pos));
				// The row itself does nothing; a recycled holder must not keep another row's action.
				holderItem.layout.setOnClickListener(null);
				holderItem.countLayout.setVisibility(View.VISIBLE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.GONE);
				break;
			case ID_HIGHER_LATITUDES_NONE:
				// The higher-latitude rows form a four-way radio group on one stored value: 0 for
				// none, 1 for middle, 2 for one-seventh and 3 for angle-based, matching the order
				// of the rows under their header. Each tap stores its number and recalculates
				// times.
				check = ((AppAthan) this.context.getApplication()).getPreference().getAdjustHighLats();
				if (check == 0)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setAdjustHighLats(0);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_HIGHER_LATITUDES_MIDDLE:
				check = ((AppAthan) this.context.getApplication()).getPreference().getAdjustHighLats();
				if (check == 1)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setAdjustHighLats(1);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_HIGHER_LATITUDES_ONE_SEVENTH:
				check = ((AppAthan) this.context.getApplication()).getPreference().getAdjustHighLats();
				if (check == 2)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setAdjustHighLats(2);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
			case ID_HIGHER_LATITUDES_ANGLE_BASED:
				check = ((AppAthan) this.context.getApplication()).getPreference().getAdjustHighLats();
				if (check == 3)
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
				}
				else
				{
					holderItem.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
				}
				holderItem.countLayout.setVisibility(View.GONE);
				holderItem.choose.setVisibility(View.GONE);
				holderItem.arrow.setVisibility(View.VISIBLE);
				holderItem.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference().setAdjustHighLats(3);
						((ActivityMain) AdapterSettingsCalculation.this.context).getPrayerCalculator().updateTimes();
						notifyDataSetChanged();
					}
				});
				break;
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view;

		switch (viewType)
		{
			case TYPE_HEADER:
				// Header rows use the header layout with only the base holder; every other view
				// type falls through to the item layout below.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_header, parent, false);
				return new ViewHolder(view);
		}

		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
		return new ViewHolderItem(view);
	}

	/**
	 * Called only from the two navigation rows under the methods header, with the tapped row's
	 * model, so the implementation can tell which of them was chosen.
	 */
	public abstract void onOpen(str_settings_calculation item);

	/**
	 * Asks the server for the correction of this Hijri year and stores it as the online days: the
	 * Moroccan one for a city in Morocco, the Saudi one elsewhere, 0 for a year it does not list.
	 */
	private void getHijriCorrectionOnline()
	{
		// Builds an AsyncHijiriCorrection for this activity; only onPostExecute is overridden
		// here, and it turns the server answer into a day count.
		new AsyncHijiriCorrection(this.context)
		{
			@Override
			public void onPostExecute(str_api_hijiri_correction result)
			{
				Preference preference = ((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getPreference();
				// The country comes from the detected location when auto-detect is on, otherwise
				// from the city chosen in the user database.
				String country = preference.isAutoDetect() ? preference.getUserCountry() : ((AppAthan) AdapterSettingsCalculation.this.context.getApplication()).getDatabaseUserHandler().getCurrentCity().getCountry();
				// Current Hijri year from today's date; the entries in the answer are matched
				// against it.
				int year = HijriCalendarDateV3.getHijriCalendar(Calendar.getInstance(), 0).get(IslamicCalendar.YEAR);
				int days = 0;
				// If several entries share the year, the last one wins; with no match the stored
				// days stay 0.
				for (str_api_hijiri_correction.Hijri hijri : result.getHijri())
				{
					if (hijri.getYear() == year)
					{
						// The country test ignores case, so any spelling of Common.COUNTRY_MOROCCO
						// in a different case still selects the Moroccan value.
						days = Common.COUNTRY_MOROCCO.equalsIgnoreCase(country) ? hijri.getRamadan_Start_MA() : hijri.getRamadan_Start_SA();
					}
				}
				preference.setSettingsHadithCorrectionOnlineDays(days);
				// Rebinds so that rows depending on the correction redraw once the asynchronous
				// result has arrived.
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Holder for header rows and the common part of option rows; both layouts must contain
	 * ITEM_LAYOUT and ITEM_TITLE for these lookups.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		LinearLayout layout;
		TextView title;

		public ViewHolder(View view)
		{
			super(view);

			this.layout = view.findViewById(R.id.ITEM_LAYOUT);
			this.title = view.findViewById(R.id.ITEM_TITLE);
		}
	}

	/**
	 * Holder for option rows carrying all three widgets; itemConfig shows one of the counter, the
	 * switch or the arrow image for each row.
	 */
	public class ViewHolderItem extends ViewHolder
	{
		LinearLayout countLayout;
		TextView count;
		ImageView add;
		ImageView sub;
		ImageView arrow;
		SwitchCompat choose;

		public ViewHolderItem(View view)
		{
			super(view);

			this.countLayout = view.findViewById(R.id.ITEM_COUNT_LAYOUT);
			this.count = view.findViewById(R.id.ITEM_COUNT);
			this.add = view.findViewById(R.id.ITEM_ADD);
			this.sub = view.findViewById(R.id.ITEM_SUB);
			this.arrow = view.findViewById(R.id.ITEM_ARROW);
			this.choose = view.findViewById(R.id.ITEM_SWITCH);

			// The switch does not toggle itself, so its checked state comes only from the
			// preference at bind time, and changes go through the row's listener.
			this.choose.setClickable(false);
		}
	}
}
