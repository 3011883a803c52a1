/*
 * Drives a first start from the launcher intent. It taps through the splash, advances the tutorial
 * and types the query into its city search. After the clock moves on, it waits for suggestions,
 * picks the first one and waits for the pager's third page. It then finishes the tutorial and
 * returns the main screen. Screens.next checks that each expected screen was the one started, and
 * a null stream prints nothing.
 */
package com.elvitec.athan.host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.activity.ActivityTutorial;

import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * A new user's first start: the intro, the tutorial with a city searched and picked, then the
 * main screen. Each screen is described on the given stream as it opens.
 */
public final class NewUser {

    private NewUser() {
    }

    public static ActivityMain start(String query, PrintStream out) {
        StubServer.start();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
        ActivitySplash splash = Screens.open(ActivitySplash.class, launcher);
        show(out, splash);
        // Five taps on next leave the splash. Screens.next fails if any other screen was started.
        for (int i = 0; i < 5; i++) Screens.tap(splash.findViewById(R.id.SPLASH_NEXT));

        final ActivityTutorial tutorial = Screens.next(splash, ActivityTutorial.class);
        show(out, tutorial);
        Screens.tap(tutorial.findViewById(R.id.TUTORIAL_NEXT));
        show(out, tutorial);

        final SearchView search = (SearchView) tutorial.findViewById(R.id.TUTORIAL_SEARCH);
        search.setQuery(query, false);
        // The clock moves on by 1100 ms so that work posted with a delay after typing becomes due.
        Screens.idle(Duration.ofMillis(1100));
        Screens.waitFor(() -> search.getSuggestionsAdapter().getCount() > 0);
        if (out != null) out.println("  suggestions for \"" + query + "\": " + search.getSuggestionsAdapter().getCount());

        AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        AdapterView.OnItemClickListener pick = text.getOnItemClickListener();
        // The suggestion list's listener is called directly for position 0, the first result, with
        // no view.
        pick.onItemClick(null, null, 0, 0);
        final ViewPager pager = (ViewPager) tutorial.findViewById(R.id.TUTORIAL_PAGER);
        // Picking a city moves the pager to index 2, its third page, before the last next tap.
        Screens.waitFor(() -> pager.getCurrentItem() == 2);
        show(out, tutorial);
        Screens.tap(tutorial.findViewById(R.id.TUTORIAL_NEXT));

        ActivityMain main = Screens.next(tutorial, ActivityMain.class);
        return main;
    }

    public static void show(PrintStream out, Activity activity) {
        if (out != null) out.println(Screens.describe(activity));
    }
}
