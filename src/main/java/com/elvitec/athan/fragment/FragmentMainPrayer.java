/*
 * Builds the main prayer screen: a location label, a two-page prayer pager with a dot indicator,
 * and a panel pushed down so that only a strip of it shows until the user scrolls. The pager's
 * selected page sets the title to today or tomorrow. Tapping the panel scrolls the whole view down
 * or up, and a scroll listener flips the arrow each time the scroll crosses 100 px. A
 * CommandReceiver is registered in onCreateView and unregistered in onDestroyView; a
 * CMD_PRAYER_UPD command runs refresh. refresh rebuilds the location label and passes the update
 * on to the FRAGMENT_MAIN_PRAYER_TODAY action.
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
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterPagerPrayer;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.ui.CustomViewPager;
import com.elvitec.athan.ui.CustomViewPagerRTL;
import com.elvitec.athan.util.Utils;

import me.relex.circleindicator.CircleIndicator;

public class FragmentMainPrayer extends Fragment {


    /**
     * Action the CommandReceiver listens for; a sender puts one of the command strings below in
     * the CMD extra.
     */
    public static final String ACTION = "FRAGMENT_MAIN_PRAYER";
    public static final String CMD = "CMD";
    /**
     * The only command acted on; it runs refresh, which re-sends it on the
     * FRAGMENT_MAIN_PRAYER_TODAY action.
     */
    public static final String CMD_PRAYER_UPD = "PRAYER_TIME_UPD";

    /**
     * A new instance is registered on the activity each time the view is created and is
     * unregistered in onDestroyView.
     */
    private CommandReceiver commandReceiver;

    /**
     * Read once from the theme in onCreateView and reused by refresh, which never reads the theme
     * itself.
     */
    private Drawable dwLocation;



    /**
     * Kept in a field so that onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChange;
    private TextView tvLocation;
    private ScrollView sScroll;

    /**
     * True while the scroll is under 100 px. It starts true because the view opens unscrolled, and
     * it makes the arrow turn only when that threshold is crossed.
     */
    private boolean isTop = true;

    public FragmentMainPrayer() {
    }

    public static FragmentMainPrayer newInstance() {
        Bundle args = new Bundle();
        FragmentMainPrayer fragment = new FragmentMainPrayer();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_main_prayer, null);

        final ImageView ivArrow = (ImageView) rootView.findViewById(R.id.PRAYER_ARROW);
        final TextView tvTitle = (TextView) rootView.findViewById(R.id.PRAYER_TITLE);
        FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.PRAYER_PAGER);
        ViewPager viewPager = null;
        // The pager is built in code, using the right-to-left variant when the layout direction is
        // RTL, and it is given R.id.pager because a view created with new has no id.
        if (Utils.isRtl()) {
            viewPager = new CustomViewPagerRTL(getActivity());
        } else {
            viewPager = new CustomViewPager(getActivity());
        }
        viewPager.setId(R.id.pager);
        fl.addView(viewPager, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.PRAYER_INDICATOR);
        tvLocation = (TextView) rootView.findViewById(R.id.PRAYER_LOCATION);

        final FrameLayout viewLayout = (FrameLayout) rootView.findViewById(R.id.PRAYER_VIEW);
        sScroll = (ScrollView) rootView.findViewById(R.id.PRAYER_SCROLL);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // Fetched even in auto-detect mode, although only the manual branch uses it.
        str_usr_city city = ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity();
        if (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect()) {
            tvLocation.setText(((AppAthan) getActivity().getApplication()).getPreference().getUserCity()
                    + ", " + ((AppAthan) getActivity().getApplication()).getPreference().getUserCountryCode());
        } else {
            tvLocation.setText(city.getCity() + ", " + city.getCountryCode());
        }

        // Resolves the themed location icon; recycle must come after getDrawable, because it
        // releases the TypedArray.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.prayers_location_icon});
        dwLocation = a.getDrawable(0);
        a.recycle();

        // The icon is shown only for an auto-detected location; the zero resource ids clear any
        // icon.
        if (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect()) {
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(dwLocation, null, null, null);
        } else {
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ViewGroup.LayoutParams vlp = viewLayout.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vlp;
        // The cast assumes the panel sits in a LinearLayout. The top margin is the screen height
        // minus dipToPixels(148), the navigation bar height and the status bar height. For
        // example, 1920 px minus 444 minus 144 minus 72 gives a 1260 px margin, so only the
        // panel's bottom strip is on screen.
        layoutParams.topMargin = (int) (displaymetrics.heightPixels - ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(148) - (((AppAthan) getActivity().getApplication()).getUtils().getNavigationBarHeight(1)) - (((AppAthan) getActivity().getApplication()).getUtils().getStatusBarHeight()));

        // The pages are nested fragments, so they go through this fragment's child fragment
        // manager.
        viewPager.setAdapter(new AdapterPagerPrayer(getChildFragmentManager()));
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave the title unchanged.
                switch (position) {
                    case 0:
                        tvTitle.setText(R.string.prayer_today);
                        break;
                    case 1:
                        tvTitle.setText(R.string.prayer_tomorrow);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the title for the starting page, because onPageSelected does not fire for the
        // initial item.
        switch (viewPager.getCurrentItem()) {
            case 0:
                tvTitle.setText(R.string.prayer_today);
                break;
            case 1:
                tvTitle.setText(R.string.prayer_tomorrow);
                break;
        }






        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same 100 px threshold as the scroll listener: near the top a tap
                // scrolls to the bottom, otherwise it scrolls back to the top.
                if (sScroll.getScrollY() < 100) {
                    sScroll.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    sScroll.fullScroll(ScrollView.FOCUS_UP);
                }


            }
        });


        scrollChange = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The arrow is at 180 degrees near the top and at 0 when scrolled. The early
                // returns skip repeated updates on the same side of the threshold.
                if (sScroll.getScrollY() < 100) {
                    if (isTop) return;
                    isTop = true;
                    ivArrow.setRotation(180);
                } else {
                    if (!isTop) {
                        return;
                    }

                    isTop = false;
                    ivArrow.setRotation(0);


                }
            }
        };


        sScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChange);

        commandReceiver = new CommandReceiver();
        // Registered on the activity, so broadcasts reach this fragment only between view creation
        // and onDestroyView.
        getActivity().registerReceiver(commandReceiver, new IntentFilter(FragmentMainPrayer.ACTION));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Errors such as unregistering a receiver that is not registered are printed and
        // swallowed, so super.onDestroyView still runs.
        try {
            sScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollChange);
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    // METHODS
    public void refresh() {
        // May run from a broadcast after the fragment has detached; the check stops it from
        // touching a missing activity.
        if (getActivity() == null || getActivity().isFinishing()) return;


        str_usr_city city = ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity();
        if (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect()) {
            tvLocation.setText(((AppAthan) getActivity().getApplication()).getPreference().getUserCity()
                    + ", " + ((AppAthan) getActivity().getApplication()).getPreference().getUserCountryCode());
        } else {
            tvLocation.setText(city.getCity() + ", " + city.getCountryCode());
        }

        if (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect()) {
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(dwLocation, null, null, null);
        } else {
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Passes the same CMD_PRAYER_UPD command to receivers of the FRAGMENT_MAIN_PRAYER_TODAY
        // action.
        Intent i = new Intent("FRAGMENT_MAIN_PRAYER_TODAY");
        i.putExtra(CMD, CMD_PRAYER_UPD);
        getActivity().sendBroadcast(i);
    }

    /**
     * A non-static inner class, so it can call refresh on the fragment that created it.
     */
    public class CommandReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra(CMD);
                // A missing CMD extra makes the switch throw a NullPointerException on the null
                // string; the catch below prints it.
                switch (command) {
                    case CMD_PRAYER_UPD:
                        refresh();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
