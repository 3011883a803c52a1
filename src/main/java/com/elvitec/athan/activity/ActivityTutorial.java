/*
 * Applies the stored locale and layout direction before any view is built, then shows a three-page
 * pager with one bottom button that is kept in step with the current page. Every page change,
 * whether by swipe or by next(), goes through onPageSelected to updateNext, so the button's
 * visibility and label follow the page. next() is public, so code holding this activity can also
 * advance the flow. On the last page, next() opens ActivityMain and finishes this activity, so
 * Back does not return to the setup.
 */
package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentTutorialPage1;
import com.elvitec.athan.fragment.FragmentTutorialPage2;
import com.elvitec.athan.fragment.FragmentTutorialPage3;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

/**
 * First-run setup in three pages: welcome, the location (auto-detect or a searched city) and the
 * prayer notifications. next() moves on; after the last page the main screen opens.
 */
public class ActivityTutorial extends AppCompatActivity {

    /**
     * Both views are set in onCreate and read by updateNext and next(), so neither method may run
     * before onCreate has found them.
     */
    private ViewPager pager;
    private TextView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set locale
        Preference preference = ((AppAthan) getApplication()).getPreference();
        // The locale is set up before super.onCreate and setContentView, so the layout inflated
        // below already uses the chosen language. The fresh Configuration holds only the locale
        // and direction, and it is applied to the application's resources, not just this
        // activity's.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale customLocale = preference.getLocale();
        Locale.setDefault(customLocale);
        Configuration configuration = new Configuration();
        configuration.locale = customLocale;
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices get the
        // locale but keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(customLocale);
        }
        getApplicationContext().getResources().updateConfiguration(configuration, dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The window's direction comes from Utils.isRtl(), not from the configuration built
            // above.
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pager = (ViewPager) findViewById(R.id.TUTORIAL_PAGER);
        next = (TextView) findViewById(R.id.TUTORIAL_NEXT);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 falls to default; while getCount is 3, that means
                // only position 2.
                switch (position) {
                    case 0:
                        return FragmentTutorialPage1.newInstance();
                    case 1:
                        return FragmentTutorialPage2.newInstance();
                    default:
                        return FragmentTutorialPage3.newInstance();
                }
            }

            @Override
            public int getCount() {
                // next() reads this count: index 2 is the last page, where next() opens the main
                // screen instead of moving on. Adding a page means adding a case above and moving
                // the positions in updateNext.
                return 3;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNext(position);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // ViewPager does not call onPageSelected for the page shown at start, so the button is set
        // for page 0 by hand.
        updateNext(0);
    }

    /**
     * The location page moves on by itself once a location is chosen, so it has no button.
     */
    private void updateNext(int position) {
        // The positions are fixed: the button is hidden on page 1, and page 2 shows the start
        // label instead of next.
        next.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
        next.setText(position == 2 ? R.string.splash_start : R.string.splash_next);
    }

    public void next() {
        // With 3 pages, item 0 goes to 1 and item 1 goes to 2. On item 2 the test 2 < 2 fails, so
        // the main screen starts and finish() drops the tutorial from the back stack.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        }
    }
}
