// Stand-in for the anti-cheat SDK's client, an outside service that this source lacks. It scans
// nothing; its cookies are SHA-256 digests of what it was given (argument, user info, url).
package com.vallelor.xigncode;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XigncodeClient {
    /** Returned by initialize for an argument it cannot use. */
    private static final int ERROR_INVALID_ARGUMENT = 0xE0000001;

    private static final XigncodeClient instance = new XigncodeClient();

    private String argument;
    private String userInfo = "";

    public static XigncodeClient getInstance() {
        return instance;
    }

    public int initialize(Activity activity, String argument, String option, XigncodeClientSystem.Callback callback) {
        if (activity == null || argument == null || argument.isEmpty()) {
            return ERROR_INVALID_ARGUMENT;
        }
        this.argument = argument;
        return 0;
    }

    public String getCookie() {
        return cookie("");
    }

    public String getCookie3(String url) {
        return cookie(url);
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /** Forgets the session: cookies are "" until the next successful initialize. */
    public void cleanup() {
        argument = null;
        userInfo = "";
    }

    /** The stand-in runs no background scan, so there is nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }

    private String cookie(String url) {
        if (argument == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((argument + "\n" + userInfo + "\n" + url).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
