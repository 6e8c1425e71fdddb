// Stand-in for Google Play services' GoogleApiClient: a sign-in service that connects at once.
// The one concrete client is com.google.android.gms.common.api.f (the obfuscated name), so a client
// built under either name serves callers of both names.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    /**
     * Test switch: when true, the next connect fails with a ConnectionResult that has a resolution
     * (SIGN_IN_REQUIRED); the switch turns itself off as that connect starts.
     */
    public static volatile boolean failNextConnect = false;

    GoogleApiClient() {
    }

    /** Connects; the callbacks run on the main looper (obfuscated name of connect). */
    public abstract void c();

    /** Disconnects (obfuscated name of disconnect). */
    public abstract void d();

    /** Whether the client is connected (obfuscated name of isConnected). */
    public abstract boolean h();

    /** Told when a connect has succeeded or the connection was suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when a connect has failed. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builds a client; the APIs and scopes asked for are accepted and all granted. */
    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * The real Builder throws here when no API was added; this one never does.
         */
        public GoogleApiClient build() {
            return new f(connectionCallbacks, failedListeners,
                    new ArrayList<f.b_2>(), new ArrayList<f.c_2>());
        }
    }
}
