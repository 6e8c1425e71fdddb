// Stand-in for Google Play services' GoogleApiClient under its obfuscated name
// (com.google.android.gms.common.api.f), with its Builder (f.a_2), ConnectionCallbacks (f.b_2) and
// OnConnectionFailedListener (f.c_2). This is the one concrete client: it tells both the real-named
// and the obfuscated callbacks it was built with. connect() succeeds, unless
// GoogleApiClient.failNextConnect was set, in which case it fails with a resolvable result.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class f extends GoogleApiClient {

    /** Action of the sign-in Intent that a failed connect offers as its resolution. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN";

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<b_2> obfuscatedCallbacks;
    private final List<c_2> obfuscatedFailedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean connected;
    private int attempt;
    private boolean connecting;

    f(List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners,
            List<b_2> obfuscatedCallbacks, List<c_2> obfuscatedFailedListeners) {
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
        this.obfuscatedCallbacks = obfuscatedCallbacks;
        this.obfuscatedFailedListeners = obfuscatedFailedListeners;
    }

    /**
     * Connects. Nothing happens when already connected or connecting; otherwise the outcome is
     * posted to the main looper, and a disconnect before it runs cancels it.
     */
    @Override
    public synchronized void c() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        final boolean fail = failNextConnect;
        failNextConnect = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt, fail);
            }
        });
    }

    private void finishConnect(int thisAttempt, boolean fail) {
        synchronized (this) {
            if (thisAttempt != attempt || !connecting) {
                return;
            }
            connecting = false;
            connected = !fail;
        }
        if (fail) {
            com.google.android.gms.common.b_2 result = new com.google.android.gms.common.b_2(
                    ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN));
            for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
            for (c_2 listener : new ArrayList<c_2>(obfuscatedFailedListeners)) {
                listener.a(result);
            }
        } else {
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
            for (b_2 callbacks : new ArrayList<b_2>(obfuscatedCallbacks)) {
                callbacks.e(null);
            }
        }
    }

    /** Disconnects, and cancels a connect still under way. */
    @Override
    public synchronized void d() {
        connected = false;
        connecting = false;
        attempt++;
    }

    @Override
    public boolean h() {
        return connected;
    }

    /** Builder (obfuscated name of GoogleApiClient.Builder). */
    public static class a_2 {
        private final List<b_2> callbacks = new ArrayList<b_2>();
        private final List<c_2> failedListeners = new ArrayList<c_2>();

        public a_2(Context context) {
        }

        /** Adds connection callbacks (obfuscated name of addConnectionCallbacks). */
        public a_2 a(b_2 connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return this;
        }

        /** Adds a failure listener (obfuscated name of addOnConnectionFailedListener). */
        public a_2 a(c_2 listener) {
            failedListeners.add(listener);
            return this;
        }

        /** Asks for an API (obfuscated name of addApi); accepted and granted. */
        public a_2 a(Api api) {
            return this;
        }

        /** Asks for a scope (obfuscated name of addScope); accepted and granted. */
        public a_2 a(Scope scope) {
            return this;
        }

        /** Builds the client (obfuscated name of build). */
        public f a() {
            return new f(new ArrayList<ConnectionCallbacks>(), new ArrayList<OnConnectionFailedListener>(),
                    callbacks, failedListeners);
        }
    }

    /** Connection callbacks (obfuscated name of GoogleApiClient.ConnectionCallbacks). */
    public interface b_2 {
        /** The client is connected (obfuscated name of onConnected). */
        void e(Bundle connectionHint);

        /** The connection was suspended (obfuscated name of onConnectionSuspended). */
        void a(int cause);
    }

    /** Failure listener (obfuscated name of GoogleApiClient.OnConnectionFailedListener). */
    public interface c_2 {
        /** A connect failed (obfuscated name of onConnectionFailed). */
        void a(com.google.android.gms.common.b_2 result);
    }
}
