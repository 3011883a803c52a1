// Stands in for the device's wallpaper service under Robolectric, whose own shadow of it does not load against the API 35 framework: keeps the picture last set.
package com.elvitec.athan.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerStub {

    private static Bitmap system;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) system = fullImage;
        return 1;
    }

    /**
     * The device's home-screen wallpaper, or null while none was set.
     */
    public static Bitmap getSystemWallpaper() {
        return system;
    }

    @Resetter
    public static void reset() {
        system = null;
    }
}
