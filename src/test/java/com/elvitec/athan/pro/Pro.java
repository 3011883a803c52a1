package com.elvitec.athan.pro;

import android.app.Dialog;

import com.elvitec.athan.host.Screens;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of this area share: waiting out the app's background requests, and the dialogs
 * on screen.
 */
final class Pro {

    private Pro() {
    }

    /**
     * Lets background requests the screens may have started (against the stub server) come back.
     */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Screens.idle();
        }
    }

    static <T extends Dialog> T showing(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == type && dialog.isShowing()) return type.cast(dialog);
        }
        return null;
    }
}
