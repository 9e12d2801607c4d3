/*
 * Checks Xigncode's static API. Before Initialize, every cookie getter returns an empty string.
 * After it, the client supplies cookies that differ between the two getters and change with the
 * user info. OnDestroy returns to the empty state. A refused Initialize reaches Unity only once
 * the main looper runs its queued work.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnenia.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XigncodeTest {
    private final ExtendedUnityPlayerActivity activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();

    @Test
    public void cookiesComeFromTheClientOnlyOnceInitialized() {
        Xigncode.SetUserInfoToXigncode("ignored before Initialize");
        assertEquals("", Xigncode.GetCookieCode());
        assertEquals("", Xigncode.GetCookieCode2("https://example.com/"));

        Xigncode.Initialize(activity, "game-license", "XigncodeObject");
        String cookie = Xigncode.GetCookieCode();
        assertFalse(cookie.isEmpty());
        assertNotEquals(cookie, Xigncode.GetCookieCode2("https://example.com/"));
        Xigncode.SetUserInfoToXigncode("user 42");
        assertNotEquals(cookie, Xigncode.GetCookieCode());
        Xigncode.OnDestroy();
        assertEquals("", Xigncode.GetCookieCode());
    }

    @Test
    public void refusedInitReachesUnityOnTheMainLooper() {
        // An empty license makes Initialize fail.
        Xigncode.Initialize(activity, "", "XigncodeObject");
        // Nothing is sent while Initialize runs; the failure is queued on the main looper.
        assertEquals(Collections.emptyList(), UnityMessages.sent());
        // Running the queued work delivers OnHackDetected with the InitFail text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("XigncodeObject.OnHackDetected: InitFail\nE0000001"), UnityMessages.sent());
    }
}
