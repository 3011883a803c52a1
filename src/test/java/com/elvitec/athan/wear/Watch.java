// Stands in for the device part of the wear link under Robolectric: Google Play services and one
// paired watch. The app's GoogleApiClient connects, the watch is the one connected node, and each
// message sent to it is kept in the inbox. Shadows of play-services 16.0.1 / wearable 17.1.0
// internals: zaaw is the client GoogleApiClient.Builder builds, zzfp is Wearable.NodeApi, zzfc is
// Wearable.MessageApi; zzfw, zzfn, zzfb, zzfj are the library's own node, result and message types.
package com.elvitec.athan.wear;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.internal.zzfb;
import com.google.android.gms.wearable.internal.zzfj;
import com.google.android.gms.wearable.internal.zzfn;
import com.google.android.gms.wearable.internal.zzfw;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Watch {

    static final Node NODE = new zzfw("watch-1", "Watch", 1, true);

    /** Messages that reached the watch, in order. */
    static final List<MessageEvent> inbox = Collections.synchronizedList(new ArrayList<>());

    private Watch() {
    }

    /** Play services answer a connect with onConnected, on the client's (main) looper. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class Client {
        @RealObject
        private GoogleApiClient real;
        private boolean connected;

        @Implementation
        public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                GmsClientEventManager callbacks = callbacks();
                callbacks.enableCallbacks();
                callbacks.onConnectionSuccess(null);
            });
        }

        @Implementation
        public boolean isConnected() {
            return connected;
        }

        private GmsClientEventManager callbacks() {
            try {
                for (Field f : real.getClass().getDeclaredFields()) {
                    if (f.getType() == GmsClientEventManager.class) {
                        f.setAccessible(true);
                        return (GmsClientEventManager) f.get(real);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("no callbacks in " + real.getClass());
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfp", isInAndroidSdk = false)
    public static class Nodes {
        @Implementation
        public PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(new zzfn(Status.RESULT_SUCCESS, Collections.singletonList(NODE)));
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfc", isInAndroidSdk = false)
    public static class Messages {
        @Implementation
        public PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String node, String path, byte[] data) {
            inbox.add(new zzfj(inbox.size(), path, data, "phone"));
            return PendingResults.immediatePendingResult(new zzfb(Status.RESULT_SUCCESS, inbox.size() - 1));
        }
    }
}
