package com.elvitec.athan.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.elvitec.athan.util.Preference;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image helpers for the menu background and the main list.
 */
public class ImageUtils {

    /**
     * The blurred image is worked out on a worker thread and handed over here on the main thread.
     */
    public interface BlurEffectListener {
        void onDone(Bitmap image);
    }

    /**
     * The height of the activity's display in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The file name the blurred copy of an image is kept under in the cache folder.
     */
    public static String getImageName(String name) {
        return name + ".png";
    }

    /**
     * Blurs a wallpaper: src is a file path or the name of a drawable (a missing file or name falls
     * back to the default wallpaper). The image is scaled to a quarter, blurred with the radius in
     * pixels of that scale, kept in the cache folder as name, and handed to the listener.
     */
    public static void getBlurredImage(final Activity activity, final String src, final String name, final int radius,
                                       final BlurEffectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap source = null;
                if (new File(src).exists()) {
                    source = BitmapFactory.decodeFile(src);
                }
                if (source == null) {
                    Resources res = activity.getResources();
                    int id = res.getIdentifier(src, "drawable", activity.getPackageName());
                    if (id == 0) {
                        id = res.getIdentifier(new Preference(activity).getWallpaperDefault(), "drawable", activity.getPackageName());
                    }
                    source = BitmapFactory.decodeResource(res, id);
                }
                if (source == null) {
                    return;
                }
                final Bitmap blurred = blur(Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4),
                        Math.max(1, source.getHeight() / 4), true), radius);
                source.recycle();
                try {
                    FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name));
                    blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDone(blurred);
                    }
                });
            }
        }).start();
    }

    /**
     * Three passes of a box blur (rows, then columns), which comes close to a Gaussian blur.
     */
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on either side along lines of length len, edges
     * repeated. step moves along a line, lineStep to the next line.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int add = in[start + Math.min(i + radius + 1, len - 1) * step];
                int drop = in[start + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
