package com.elvitec.athan.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.service.ServiceAthan;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the settings and around them: the main screen's burger, the menu's settings item,
 * a row by its title, a choice in a bottom sheet, and the service the screens send "update".
 */
final class SettingsPath {

    private SettingsPath() {
    }

    /**
     * A new user's start with a city searched and picked, up to the main screen.
     */
    static ActivityMain start(String query) {
        return NewUser.start(query, new PrintStream(new ByteArrayOutputStream()));
    }

    static ActivitySettings open(ActivityMain main) {
        Toolbar toolbar = main.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) Screens.tap(toolbar.getChildAt(i));
        }
        ActivityMenu menu = Screens.next(main, ActivityMenu.class);
        Screens.tap(row(menu, R.id.MENU_RECYCLER, R.id.ITEM_NAME, menu.getString(R.string.menu_settings)).findViewById(R.id.ITEM_ICON));
        return Screens.next(menu, ActivitySettings.class);
    }

    /**
     * Taps the row of the screen's list whose title starts with the text.
     */
    static void tap(Activity activity, int listId, String title) {
        Screens.tap(row(activity, listId, R.id.ITEM_TITLE, title));
    }

    static View row(Activity activity, int listId, int titleId, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(0);
        Screens.idle();
        for (int page = 0; page < 40; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(titleId);
                if (text != null && text.getText().toString().startsWith(title)) return list.getChildAt(i);
            }
            list.scrollBy(0, 300);
            Screens.idle();
        }
        throw new AssertionError("no row " + title + " in " + Screens.texts(activity));
    }

    /**
     * Picks the entry of the bottom sheet on screen whose text is the given one.
     */
    static void choose(String entry) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> list = find(sheet.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (entry.equals(String.valueOf(item instanceof MenuItem ? ((MenuItem) item).getTitle() : item))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the commands the screens sent the service; returns the last command.
     */
    static String runService(Application app) {
        String command = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!ServiceAthan.class.getName().equals(intent.getComponent().getClassName())) continue;
            command = intent.getStringExtra(ServiceAthan.SERVICE_COMMAND);
            Robolectric.buildService(ServiceAthan.class, intent).create().startCommand(0, 1);
        }
        return command;
    }

    /**
     * Hands the screen's result to the one that started it, as the system does when it closes.
     */
    static void close(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.idle();
    }
}
