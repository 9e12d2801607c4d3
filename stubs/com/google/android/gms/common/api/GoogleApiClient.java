// Stand-in for Play services' API client (see Auth). It cannot connect without a web client id to
// sign in for, and then tells its registered listeners that the connection failed.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final GoogleSignInOptions signInOptions;
    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(Builder builder) {
        signInOptions = builder.signInOptions;
        failedListeners = builder.failedListeners;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public void connect() {
        String clientId = signInOptions == null ? null : signInOptions.getServerClientId();
        if (clientId == null || clientId.isEmpty()) {
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(new ConnectionResult());
            }
        }
    }

    /** Nothing stays open between connect and disconnect here. */
    public void disconnect() {
    }

    public static class Builder {
        private GoogleSignInOptions signInOptions;
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            signInOptions = options;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
