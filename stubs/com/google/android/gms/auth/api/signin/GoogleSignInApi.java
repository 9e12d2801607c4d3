// Stand-in for Google sign-in (see Auth). The sign-in screen answers with the account's ID token
// in its result intent, under EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_SERVER_CLIENT_ID, client.getSignInOptions().getServerClientId());
    }

    /** A result intent that carries an ID token is a success; anything else is a failure. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(idToken == null ? null : new GoogleSignInAccount(idToken));
    }

    /** The stand-in keeps no signed-in account, so there is nothing to forget. */
    public void signOut(GoogleApiClient client) {
    }
}
