/*
 * Drives the Google sign-in flow. SignInFunction starts SignInActivty from Unity's current
 * activity, and SignInActivty then asks for a sign-in result with request code 9001 and the given
 * web client id. The test answers that request and checks the text sent back: SIGN_IN: plus the ID
 * token, or ERROR: plus a reason. That text goes either to a Unity object and method or to a
 * native callback. The GoogleApiClient here fails to connect when the web client id is empty,
 * which is how the connection-failure path is reached.
 */
package com.galnenia.googlesigninmodule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galnenia.UnityMessages;
import com.galnenia.avabel.ExtendedUnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ExtendedUnityPlayerActivity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // SignInFunction starts its activity from this one, where startedSignIn looks for it.
        UnityPlayer.currentActivity = unity;
    }

    /** Android starts the activity that SignInFunction asked for. */
    private SignInActivty startedSignIn() {
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(SignInActivty.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, which is where SignInActivty makes the request
        // that answer() reads, or reports a failed connection.
        return Robolectric.buildActivity(SignInActivty.class, started).setup().get();
    }

    private static void answer(SignInActivty signIn, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals("web-client-1", request.intent.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
        // receiveResult passes the answer to SignInActivty's onActivityResult with the recorded
        // request code.
        shadowOf(signIn).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void unityGetsTheIdTokenOnceAndTheScreenFinishes() {
        new SignInFunction().StartSignInWithUnity("Login", "OnSignIn", "web-client-1", "true");
        SignInActivty signIn = startedSignIn();
        Intent token = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-1");
        // A result carrying an ID token counts as success.
        answer(signIn, Activity.RESULT_OK, token);
        // The screen finishes after the first answer.
        assertTrue(signIn.isFinishing());
        // Delivering the same result again must not send a second message, as the single-item list
        // below checks.
        signIn.onActivityResult(9001, Activity.RESULT_OK, token);
        assertEquals(Collections.singletonList("Login.OnSignIn: SIGN_IN:id-token-1"), UnityMessages.sent());
    }

    @Test
    public void cancelledSignInFails() {
        new SignInFunction().StartSignInWithUnity("Login", "OnSignIn", "web-client-1", "false");
        // A cancelled result carries no intent, so there is no ID token and the sign-in counts as
        // failed.
        answer(startedSignIn(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("Login.OnSignIn: ERROR:Failed Auth"), UnityMessages.sent());
    }

    @Test
    public void nativeCallerGetsTheSameTexts() {
        List<String> received = new ArrayList<>();
        // The native path reports through the given callback, so nothing reaches Unity.
        new SignInFunction().StartSignInWithNative(unity, received::add, "web-client-1", false);
        answer(startedSignIn(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-2"));
        assertEquals(Collections.singletonList("SIGN_IN:id-token-2"), received);
        assertEquals(Collections.emptyList(), UnityMessages.sent());
    }

    @Test
    public void clientThatCannotConnectReportsIt() {
        // An empty web client id makes connect fail, which is reported during setup without any
        // result being answered.
        new SignInFunction().StartSignInWithUnity("Login", "OnSignIn", "", "false");
        startedSignIn();
        assertEquals(Collections.singletonList("Login.OnSignIn: ERROR:onConnectionFailed"), UnityMessages.sent());
    }
}
