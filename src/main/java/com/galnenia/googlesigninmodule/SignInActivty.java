/*
 * Runs a one-shot Google sign-in. onCreate reads the web client ID and debug flag from the
 * launching intent, builds a GoogleApiClient that requests an ID token and email, and immediately
 * opens the sign-in screen. onActivityResult turns the outcome into "SIGN_IN:<idToken>" or an
 * "ERROR:..." string, hands it to SignInFunction.callbackToClient, and finishes. The client is
 * connected in onStart and disconnected in onStop, matching the activity's visible lifetime.
 */
package com.galnenia.googlesigninmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class SignInActivty extends Activity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that lets onActivityResult pick out the sign-in result from other results.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    private boolean isDebug = false;

    private void log(String msg) {
        if (this.isDebug) {
            Log.i("Auth", msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Debug logging stays off unless the launcher set the IsDebug extra; the web client ID
        // goes to requestIdToken so an ID token is returned with the account.
        this.isDebug = intent.getBooleanExtra("IsDebug", false);
        String webClientId = getIntent().getStringExtra("WebClientId");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build();
        this.mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(this).build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            log("handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    if (this.isDebug) {
                        log("Sign Success");
                    }
                    new SignInFunction().callbackToClient("SIGN_IN:" + acct.getIdToken());
                } else {
                    log("acct==null!?");
                    new SignInFunction().callbackToClient("ERROR:acct==null");
                }
                // Signs out only on a successful result, after the token string has already been
                // handed on.
                Auth.GoogleSignInApi.signOut(this.mGoogleApiClient);
            } else {
                log("FailedAuth");
                new SignInFunction().callbackToClient("ERROR:Failed Auth");
            }
        }
        // Finishes for every result, including other request codes, so the activity never stays
        // open once a result arrives.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection failure also reports an error to the client, but it does not finish the
        // activity.
        log("Connection Failed");
        new SignInFunction().callbackToClient("ERROR:onConnectionFailed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mGoogleApiClient.disconnect();
    }
}
