/*
 * Outcomes that a login attempt reports to callers through LoginResult.
 */
package com.galnenia.auth;

enum LoginStatus {
    SUCCESS,
    ERROR_NOACCOUNT,
    ERROR_BAN,
    ERROR_CANNOT_OTHERLOGIN,    //他のPFでログインしていたため、現在のPFでログインできない
    ERROR_NETWORK,
    ERROR_NOTOKEN_TIME,         //tokenの残り時間が0以下
    ERROR_OTHER,
}
