package com.elvitec.athan.content;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.elvitec.athan.host.Screens;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the content screens rest on in the tests: the stub server, shared storage the app may write,
 * and the wait for the images the screens load into Fresco's disk cache.
 */
final class Content {

    private Content() {
    }

    /**
     * The stub server up, external storage mounted and writable by the app.
     */
    static void setUp() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Waits until the screen's own image request has put the image in Fresco's main disk cache,
     * under the key the pipeline gives the URL, and returns the server's bytes for that URL.
     */
    static byte[] cachedByTheApp(String url) throws Exception {
        Screens.waitFor(() -> ImagePipelineFactory.getInstance().getMainFileCache().hasKey(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null)));
        return download(url);
    }

    static File storage(int dir) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + RuntimeEnvironment.getApplication().getString(dir));
    }

    /**
     * The file a share chooser started by the activity carries; fails when none was started.
     */
    static File sharedFile(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no share chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elvitec.athan.provider", uri.getAuthority());
        // The provider's "external" root is the external storage folder.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
    }
}
