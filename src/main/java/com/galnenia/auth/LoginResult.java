/*
 * Holds one login outcome: the status plus the master token, chosen platform and platform token,
 * which stay null under the status-only constructor and never change afterwards.
 */
package com.galnenia.auth;

class LoginResult {
    private LoginStatus status;
    private String token;
    private String platform;
    private String platformToken;

    LoginResult(LoginStatus status) {
        this.status = status;
    }
    LoginResult(LoginStatus status,String token,String platform,String platformToken) {
        this.status = status;
        this.platform = platform;
        this.token = token;
        this.platformToken = platformToken;
    }
    LoginStatus getStatus() {
        return status;
    }

    String getToken(){return token;}

    public String getPlatform(){return platform;}

    String getPlatformToken() {return platformToken;}
}
