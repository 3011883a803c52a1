/*
 * Shows the religious events that fall in one month, with a pager of calendar pages and a list
 * below it. A background thread downloads a plist of events and parses it into str_event objects.
 * It then posts the result back to fill events, and updateEvents copies the matching entries into
 * currentEvents, the list shared with AdapterEvent. Swiping the pager, or tapping the previous and
 * next arrows, moves curMonth relative to page 13 and repeats that filtering step. The list
 * adapter's share action sends the event name and date as plain text.
 */
package com.elvitec.athan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterEvent;
import com.elvitec.athan.adapter.AdapterPagerEventCalendar;
import com.elvitec.athan.struct.str_event;
import com.elvitec.athan.ui.WrappingViewPager;
import com.elvitec.athan.ui.WrappingViewPagerRTL;
import com.elvitec.athan.util.PListParser;
import com.elvitec.athan.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentEvents extends Fragment
{
	/**
	 * Built with the fragment and used to post the download result, or the failure, back from the
	 * worker thread to the thread that created the fragment, where views may be changed.
	 */
	private Handler	handler = new Handler();
	/**
	 * Month currently displayed; only its YEAR and MONTH fields matter to the filter, and every
	 * page change rebuilds it from the current time.
	 */
	private Calendar curMonth;
	/**
	 * The same list object is handed to AdapterEvent, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<str_event> currentEvents = new ArrayList<>();
	/**
	 * Full list from the last successful download; it stays empty until the worker thread
	 * delivers.
	 */
	private List<str_event> events = new ArrayList<>();
	private SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	/**
	 * Fixed to English so the weekday and month names in the dateEN strings parse whatever the
	 * device locale is.
	 */
	private SimpleDateFormat eventFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
	private AdapterEvent adapterEvent;

	public static FragmentEvents newInstance()
	{
		Bundle args = new Bundle();

		FragmentEvents fragment = new FragmentEvents();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Appends to currentEvents every event whose English date falls in the same year and month as
	 * curMonth. It never clears the list itself, so each caller clears it first, or matches would
	 * be added twice. An entry whose date fails to parse is logged and skipped.
	 */
	private void updateEvents()
	{
		for (int i=0; i<events.size(); i++)
			try
			{
				Date d = eventFormat.parse(events.get(i).getDateEN());
				Calendar c  = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.YEAR) == curMonth.get(Calendar.YEAR) && c.get(Calendar.MONTH) == curMonth.get(Calendar.MONTH))
					currentEvents.add(events.get(i));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_events, null);
		getActivity().setTitle(R.string.menu_events);
		((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
		((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
		((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

		// Starts at today's month, which corresponds to pager page 13.
		curMonth = Calendar.getInstance();

		final ProgressBar pbProgress = (ProgressBar) v.findViewById(R.id.EVENTS_PROGRESS);

		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.MONTHLY_RECYCLER);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final ImageView	btnPrevious = (ImageView) v.findViewById(R.id.EVENTS_MONTH_PREVIOUS);
        final ImageView	btnNext = (ImageView) v.findViewById(R.id.EVENTS_MONTH_NEXT);
		final TextView tvMonth = (TextView) v.findViewById(R.id.EVENTS_MONTH_NAME);
		tvMonth.setText(df.format(curMonth.getTimeInMillis()));

		FrameLayout periodicFrame = (FrameLayout) v.findViewById(R.id.EVENT_PAGER);
		ViewPager vPager;
		if (Utils.isRtl())
			vPager = new WrappingViewPagerRTL(getActivity());
		else
			vPager = new WrappingViewPager(getActivity());
		vPager.setId(R.id.pager);
		periodicFrame.addView(vPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		vPager.setAdapter(new AdapterPagerEventCalendar(getChildFragmentManager()));
		// Page 13 stands for the current month and other pages are offsets from it. Setting it
		// before the listener is attached means this jump does not fire onPageSelected, which
		// would otherwise reach adapterEvent before it is assigned below.
		vPager.setCurrentItem(13);
		vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Page 13 is the current month
				curMonth = Calendar.getInstance();
				// For example, selecting page 11 moves curMonth two months back, and page 15 moves
				// it two months ahead.
				curMonth.add(Calendar.MONTH, position - 13);
				tvMonth.setText(df.format(curMonth.getTimeInMillis()));

				currentEvents.clear();
				updateEvents();
				adapterEvent.updateList(currentEvents);

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Effectively final copy so the anonymous click listeners below can capture the pager.
		final ViewPager finalVPager = vPager;
		btnPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stepping one page animates the pager, and the page listener then updates the
				// month label and the list.
				finalVPager.setCurrentItem(finalVPager.getCurrentItem() - 1, true);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finalVPager.setCurrentItem(finalVPager.getCurrentItem() + 1, true);
			}
		});

		adapterEvent = new AdapterEvent(getActivity(), currentEvents)
		{
			@Override
			public void onShare(str_event event)
			{
				ShareCompat.IntentBuilder
						.from(getActivity())
						.setType("text/plain")
						.setText(event.getNameLocale() + " - " + event.getDateLocale() + "\n" + getString(R.string.sent_by))
						.setChooserTitle(getString(R.string.action_share))
						.startChooser();
			}
		};
		recyclerView.setAdapter(adapterEvent);
		// The download runs off the main thread. The parsed plist root is cast to a list of
		// dictionaries whose string values under the listed keys fill each str_event.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URL url;
					url = new URL("https://content.events-service.example/events/calendar.plist");
                    InputStream in = url.openStream();
					try
					{
						PListParser parser = new PListParser(in);

						ArrayList<HashMap> list = (ArrayList<HashMap>) parser.root;
						final ArrayList<str_event> loaded = new ArrayList<>();
						for (int i=0; i<list.size(); i++)
							loaded.add(new str_event(
									(String) list.get(i).get("year"),
									(String) list.get(i).get("name"),
									(String) list.get(i).get("name-AR"),
									(String) list.get(i).get("dateAR"),
									(String) list.get(i).get("dateFR"),
									(String) list.get(i).get("dateEN")
							));

						// Results are applied only while the activity exists and is not finishing,
						// so the views of a closed screen are not touched.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (getActivity() != null && !getActivity().isFinishing())
								{
									events.clear();
									events.addAll(loaded);
									currentEvents.clear();
									updateEvents();
									adapterEvent.updateList(currentEvents);
									pbProgress.setVisibility(View.GONE);
								}
							}
						});
					}
					finally
					{
						// Closes the stream whether parsing succeeds or throws.
						in.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// On any failure the lists stay as they were, but the spinner is still hidden.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							pbProgress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The root view must be focusable and hold focus to receive key events through this
		// listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only the release of BACK is handled, so one press pops once; any other key
				// returns false and passes through.
				if( getActivity() != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					((ActivityMain) getActivity()).fragmentPopBackStackMain();
					return true;
				}
				return false;
			}
		});
	}
}
