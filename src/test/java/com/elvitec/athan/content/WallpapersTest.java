/*
 * Robolectric tests of wallpaper selection. The first test goes from the main screen to the menu,
 * then the wallpapers screen, then the preview of the first server wallpaper. There it shares the
 * image and picks entries in the bottom sheet, then passes RESULT_OK back along each activity it
 * opened so the main screen reloads its background. The second test picks a stored file in the
 * main screen's own picker. Both start with one image downloaded from the stub server into the
 * app's wallpaper folder. The helpers bind RecyclerView rows directly, pick sheet entries by
 * title, find the toolbar's navigation button and read which model Glide is loading.
 */
package com.elvitec.athan.content;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityBackgroundPreview;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.activity.ActivityWallpapers;
import com.elvitec.athan.fragment.FragmentWallpapersLocal;
import com.elvitec.athan.fragment.FragmentWallpapersServer;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.host.ShadowWallpaperManagerStub;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    /**
     * This is the base of the stub server's wallpaper files, from which saved() fetches one image.
     */
    private static final String SERVER = "https://content.appvendor.example/wallpapersv2/files/";

    /**
     * A wallpaper saved before, in the app's wallpaper folder.
     */
    private static File saved() throws Exception {
        // The second test expects Preference to hold this file's name without folder or extension,
        // "saved".
        File file = new File(Content.storage(R.string.storage_app_dir_wallpaper), "saved.png");
        // mkdirs creates the folder on the test's external storage. Its result is ignored because
        // it is false when the folder already exists.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Content.download(SERVER + "lantern_iphone.png"));
        return file;
    }

    /**
     * The page fragment is found by type among those the support manager holds. Its view must
     * already exist, or getView returns null.
     */
    private static RecyclerView grid(ActivityWallpapers screen, Class<? extends Fragment> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.RECYCLER);
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static void tap(RecyclerView list, int position) {
        // A fresh holder is bound for the position instead of using a laid-out child, so any row
        // can be tapped whether or not it is on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.ITEM_IMAGE).performClick();
        // Idling runs the work the click posted, such as starting the next activity.
        Screens.idle();
    }

    /**
     * From the menu: the server's phone wallpapers and the saved one; a server wallpaper previewed,
     * shared, set as the device's and as the app's, RESULT_OK back through the menu, and the main
     * screen shows it.
     */
    @Test
    public void setsAServerWallpaperFromTheMenu() throws Exception {
        Content.setUp();
        saved();
        Application app = RuntimeEnvironment.getApplication();
        ActivityMain main = NewUser.start("Casab", new PrintStream(OutputStream.nullOutputStream()));
        // The intent that opens the menu is kept so the menu's result can be handed back with it
        // later.
        Screens.tap(navigation(main.getToolbar()));
        Intent toMenu = shadowOf(main).getNextStartedActivity();
        ActivityMenu menu = Screens.open(ActivityMenu.class, toMenu);
        RecyclerView items = (RecyclerView) menu.findViewById(R.id.MENU_RECYCLER);
        // Each menu row is bound into a new holder of view type 0 and compared by its name. Only
        // the wallpapers row's icon is tapped, which records the start of the wallpapers screen.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder item = items.getAdapter().createViewHolder(items, 0);
            items.getAdapter().bindViewHolder(item, i);
            if (app.getString(R.string.menu_wallpapers).equals(((TextView) item.itemView.findViewById(R.id.ITEM_NAME)).getText().toString()))
                Screens.tap(item.itemView.findViewById(R.id.ITEM_ICON));
        }
        Intent toWallpapers = shadowOf(menu).getNextStartedActivity();
        final ActivityWallpapers screen = Screens.open(ActivityWallpapers.class, toWallpapers);
        final RecyclerView server = grid(screen, FragmentWallpapersServer.class);
        // The server list holds three phone wallpapers. The local grid already has the one saved
        // file.
        Screens.waitFor(() -> server.getAdapter().getItemCount() == 3);
        assertEquals(1, grid(screen, FragmentWallpapersLocal.class).getAdapter().getItemCount());

        tap(server, 0);
        ShadowActivity.IntentForResult preview = shadowOf(screen).getNextStartedActivityForResult();
        // The preview intent is kept, because receiveResult later must be given the intent that
        // was started for a result.
        assertEquals(123, preview.requestCode);
        str_api_wallpaper wallpaper = (str_api_wallpaper) preview.intent.getSerializableExtra("wallpaper");
        assertEquals("iPhone", wallpaper.getType());
        ActivityBackgroundPreview previewScreen = Screens.open(ActivityBackgroundPreview.class, preview.intent);
        // The preview loads the wallpaper's own link. The bytes returned are what the shared file
        // and the set app wallpaper must equal.
        byte[] image = Content.cachedByTheApp(wallpaper.getFileLink(screen));

        previewScreen.findViewById(R.id.BACKGROUND_SHARE).performClick();
        assertArrayEquals(image, Files.readAllBytes(Content.sharedFile(previewScreen).toPath()));
        // Each tap on download opens a bottom sheet, and choose clicks the entry whose title
        // matches.
        previewScreen.findViewById(R.id.BACKGROUND_DOWNLOAD).performClick();
        choose(ShadowDialog.getLatestDialog(), R.string.action_save_image);
        assertNotNull(ShadowWallpaperManagerStub.getSystemWallpaper());
        previewScreen.findViewById(R.id.BACKGROUND_DOWNLOAD).performClick();
        choose(ShadowDialog.getLatestDialog(), R.string.action_set_app_wallpaper);

        // Choosing the app wallpaper finishes the preview with RESULT_OK. It stores the path of a
        // png named after the wallpaper's filename in the wallpaper folder.
        assertTrue(previewScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());
        File set = new File(new Preference(app).getAppWallpaper());
        assertEquals(new File(Content.storage(R.string.storage_app_dir_wallpaper), wallpaper.getFilename() + ".png"), set);
        assertArrayEquals(image, Files.readAllBytes(set.toPath()));

        // Results go back from the innermost screen outwards. Each uses the intent that started
        // the child and the code the child set, as the system would.
        shadowOf(screen).receiveResult(preview.intent, Activity.RESULT_OK, null);
        shadowOf(menu).receiveResult(toWallpapers, shadowOf(screen).getResultCode(), null);
        shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), null);
        Screens.idle();
        assertEquals(set, shownBy((ImageView) main.findViewById(R.id.MAIN_BACKGROUND)));
    }

    /**
     * The main screen's own picker: a saved wallpaper chosen, then the check keeps it and the main
     * screen shows it.
     */
    @Test
    public void mainScreenPickerKeepsTheChoiceOnCheck() throws Exception {
        Content.setUp();
        File saved = saved();
        ActivityMain main = NewUser.start("Casab", new PrintStream(OutputStream.nullOutputStream()));
        // This opens the main screen's own wallpaper list.
        shadowOf(main).clickMenuItem(R.id.action_wallpaper);
        Screens.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.WALLPAPER_RECYCLER);
        // The built-in default first, then the saved wallpapers.
        tap(list, 1);

        // Here the navigation button acts as the check that keeps the chosen wallpaper.
        Screens.tap(navigation(main.getToolbar()));
        assertEquals("saved", new Preference(main).getAppWallpaper());
        assertEquals(saved, shownBy((ImageView) main.findViewById(R.id.MAIN_BACKGROUND)));
    }

    /**
     * The helper finds the sheet's grid by the bottom sheet library's id and clicks the first
     * entry whose title matches the string resource. It fails if none matches.
     */
    private static void choose(Dialog sheet, int title) {
        AdapterView<?> items = (AdapterView<?>) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (wanted.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick with a null view still reaches the item click listener with the
                // position and id.
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no " + wanted);
    }

    /**
     * The first ImageButton child of the toolbar is taken as its navigation button.
     */
    static View navigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /**
     * What the view's image request loads (Glide keeps the request in the view's tag).
     */
    static Object shownBy(ImageView view) throws Exception {
        // Reflection reads a field named model declared on the tag's own class. It throws
        // NoSuchFieldException if that class does not declare it.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
