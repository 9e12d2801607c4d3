/*
 * Tests the account calls against a local AccountServer. getACSID_tmp returns the session cookie
 * from the login URL, and getToken_tmp trades that cookie for a token. Each login issues a new
 * cookie and each cookie a different token. A missing page, an answer without the cookie, or an
 * unknown cookie each give null.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import accountserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalneniaAccountTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // Android sets it
        // Port 0 picks a free port per test; tearDown stops the server so the port is freed.
        server = new AccountServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sessionCookieAfterTheRedirectBuysTheSessionsToken() {
        String cookie = GalneniaAccount.getACSID_tmp(server.url("/login"));
        // The cookie is "ACSID=" followed by 36 hex digits and dashes, the length of a UUID
        // string.
        assertTrue(cookie, cookie.matches("ACSID=[0-9a-f-]{36}"));
        String token = GalneniaAccount.getToken_tmp(server.url("/token"), cookie);
        assertTrue(token, token.matches("[0-9a-f-]{36}"));
        String otherCookie = GalneniaAccount.getACSID_tmp(server.url("/login"));
        assertNotEquals(cookie, otherCookie);
        // A second login gives a new cookie, and the token bought with it differs from the first.
        assertNotEquals(token, GalneniaAccount.getToken_tmp(server.url("/token"), otherCookie));
    }

    @Test
    public void failedAnswersGiveNull() {
        assertNull(GalneniaAccount.getACSID_tmp(server.url("/missing")));
        // A 200 answer that sets no session cookie still gives null.
        assertNull("200 without a session cookie", GalneniaAccount.getACSID_tmp(server.url("/home")));
        assertNull(GalneniaAccount.getToken_tmp(server.url("/token"), "ACSID=never-issued"));
    }

    @Test
    public void magicStringIsTenUuidCharsThenMillis() {
        long before = System.currentTimeMillis();
        String magic = GalneniaAccount.getMgicString();
        // The first ten characters are eight hex digits, a dash and one hex digit; everything
        // after them is the current time in milliseconds, so substring(10) parses as a time no
        // earlier than before.
        assertTrue(magic, magic.matches("[0-9a-f]{8}-[0-9a-f]\\d+"));
        assertTrue(Long.parseLong(magic.substring(10)) >= before);
    }
}
