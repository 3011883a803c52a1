/*
 * Wraps a GoogleApiClient for the Wearable API and sends messages to watches. The constructor
 * builds and connects the client with this object as its callback target, and each connection
 * event is forwarded unchanged to the listener. putMessage first asks for the connected nodes,
 * then sends the same path and bytes to each one. The connection is asynchronous, so its outcome
 * reaches the owner only through the listener.
 */
package com.elvitec.athan.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Connects to the Wearable API on creation and sends messages to every connected watch. The
 * listener hears of the connection, its suspension and its failure.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Callbacks the owner implements; each one mirrors one GoogleApiClient connection event.
     */
    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient googleApiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult connectionResult);
    }

    private final GoogleApiClient googleApiClient;
    private final WearableAPIHelperListener listener;

    public WearableAPIHelper(Context context, WearableAPIHelperListener listener) {
        this.listener = listener;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once; the outcome arrives later through onConnected,
        // onConnectionSuspended or onConnectionFailed on this object.
        googleApiClient.connect();
    }

    /**
     * Sends data on path to each connected node; the callback, when given, hears of each send.
     */
    public void putMessage(final String path, final byte[] data, @Nullable final ResultCallback<MessageApi.SendMessageResult> callback) {
        // The node lookup is asynchronous and the sends happen in its callback, so putMessage
        // returns before any message leaves.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetConnectedNodesResult result) {
                // With no node connected the loop does nothing and a given callback is never
                // called. Each node gets its own send, so a given callback is called once per
                // node.
                for (Node node : result.getNodes()) {
                    if (callback != null)
                        Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, data).setResultCallback(callback);
                    else
                        Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, data);
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Passes the client itself to the listener so it can make its own Wearable calls.
        listener.onWearableAPIConnected(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        listener.onWearableAPIConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        listener.onWearableAPIConnectionFailed(connectionResult);
    }
}
