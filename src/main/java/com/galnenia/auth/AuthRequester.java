/*
 * Sends account requests as form-encoded POST bodies through ApiClient.postJson and maps each JSON
 * reply to a result enum. Requests go to the integration URL held by the GalneniaAccount
 * singleton's ServerSelector, which only selectServer sets, so that call has to come first. A null
 * reply stands for a network failure. Otherwise each method reads result_code, or for login the
 * status flags, and translates known codes with its own fallback for unlisted ones. A non-null
 * reply missing a required key makes the JSON getters throw JSONException out to the caller.
 */
package com.galnenia.auth;

import android.net.Uri;

import com.galnenia.auth.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class AuthRequester {

    /**
     * True only when key holds an object whose "status" is true. A missing key gives false, while
     * a non-object value or a missing or non-boolean status is caught and also gives false. For
     * example, {"ios":{"status":false}} gives false.
     */
    private boolean hasStatusTrue(JSONObject json, String key){
        boolean status = false;
        if (json.has(key)) {
            try {
                JSONObject tmp = json.getJSONObject(key);
                if (tmp.getBoolean("status")) {
                    status = true;
                }
            } catch (JSONException e) {
                ApiClient.log("checkJSONStatus exception");
                status = false;
            }
        }
        return status;
    }


    /**
     * Checks run in a fixed order: top-level status, then ban, then master status, then the
     * platform entries. The first failing check decides the result, and each getBoolean or
     * getJSONObject on an absent key throws JSONException.
     */
    private LoginResult resolveLogin(String url, String param, boolean isIosCheck) throws JSONException {

        JSONObject ret = ApiClient.postJson(url, param);

        if (ret == null){
            return new LoginResult(LoginStatus.ERROR_NETWORK);
        }

        // Because status is checked first, a reply with status false reports no account even when
        // ban is true.
        if (!ret.getBoolean("status")){
            return new LoginResult(LoginStatus.ERROR_NOACCOUNT);
        }

        if (ret.getBoolean("ban")){
            return new LoginResult(LoginStatus.ERROR_BAN);
        }

        JSONObject master = ret.getJSONObject("master");
        if (!master.getBoolean("status")){
            return new LoginResult(LoginStatus.ERROR_NOACCOUNT);
        }
        String masterToken = master.getString("token");
        ApiClient.log("loginAccount masterTime = "+ master.getInt("remaining_time"));
        String platform;
        // Android is preferred. With both platforms true the result is "android". With only ios
        // true and isIosCheck false, the result is ERROR_CANNOT_OTHERLOGIN.
        if (hasStatusTrue(ret,"android")){
            platform = "android";
        }
        else if (isIosCheck && hasStatusTrue(ret,"ios")){
            platform = "ios";
        }
        else{
            return new LoginResult(LoginStatus.ERROR_CANNOT_OTHERLOGIN);
        }
        JSONObject platformToc = ret.getJSONObject(platform);
        String ptToken = platformToc.getString("token");
        int platformTime = platformToc.getInt("remaining_time");

        // An expired platform time still returns both tokens and the platform, so the caller
        // receives them alongside ERROR_NOTOKEN_TIME; 0 counts as expired.
        if (platformTime<=0) {
            return new LoginResult(LoginStatus.ERROR_NOTOKEN_TIME,masterToken,platform,ptToken);
        }
        return new LoginResult(LoginStatus.SUCCESS,masterToken,platform,ptToken);
    }


    /**
     * An unlisted result_code leaves the initial ERROR_MAIL. Mail addresses and passwords are
     * URL-encoded, but aid, platCode and langCode are inserted as given.
     */
    MailAccountReviseResultType updateMailAddress(String aid,String langCode, String newmail, String oldmail, String oldpass, String newpass, String platCode) throws JSONException {

        MailAccountReviseResultType ret = MailAccountReviseResultType.ERROR_MAIL;
        String param = "after_mail_address=" + Uri.encode(newmail) + "&after_password=" + Uri.encode(newpass) + "&mail_address=" + Uri.encode(oldmail) + "&password=" + Uri.encode(oldpass) + "&galnenia_id=" + aid +
                "&platform_code=" + platCode + "&lang_code=" + langCode;

        JSONObject resultJson = ApiClient.postJson(GalneniaAccount.getInstance().serverSelector.selectedIntegrationUrl + "/requestMailAccountRevise", param);
        if (resultJson == null) {
            return MailAccountReviseResultType.NETWORK_ERROR;
        }
        String resultCode = resultJson.getString("result_code");
        // Codes are compared as strings, so a reply of "0" does not match "00000" and falls to the
        // default.
        switch (resultCode) {
            case "00000":
                ret = MailAccountReviseResultType.SUCCESS;
                break;
            case "10001":
                ret = MailAccountReviseResultType.ERROR_NOPARAM_10001;
                break;
            case "20001":
                ret = MailAccountReviseResultType.ERROR_NOACCOUNT_20001;
                break;
            case "20002":
                ret = MailAccountReviseResultType.ERROR_SENDMAIL_20002;
                break;
            case "40001":
                ret = MailAccountReviseResultType.ERROR_REGISTERED_40001;
                break;
            case "40003":
                ret = MailAccountReviseResultType.ERROR_SENDMAIL4_40003;
                break;
            case "40004":
                ret = MailAccountReviseResultType.ERROR_NOASSOBIMOID_40004;
                break;
            case "40005":
                ret = MailAccountReviseResultType.ERROR_PASSWORD_40005;
                break;
            default:
                break;
        }
        ApiClient.log("updateMailaddress resultCode=" + resultCode);

        return ret;
    }

    /**
     * An unlisted result_code keeps the initial NETWORK_ERROR, so it is reported the same way as a
     * missing reply.
     */
    PasswordResetResultType requestPasswordReset(String mailaddress, String langCode) throws JSONException {
        PasswordResetResultType ret = PasswordResetResultType.NETWORK_ERROR;
        String param = "account=" + Uri.encode(mailaddress) + "&lang_code=" + langCode;
        JSONObject resultJson = ApiClient.postJson(GalneniaAccount.getInstance().serverSelector.selectedIntegrationUrl + "/requestPasswordReset", param);
        if (resultJson == null) {
            return PasswordResetResultType.NETWORK_ERROR;
        }


        String resultCode = resultJson.getString("result_code");
        switch (resultCode) {
            case "00000":
                ret = PasswordResetResultType.SUCCESS;
                break;
            case "20001":
                ret = PasswordResetResultType.ERROR_MAILSERVERTIMEOUT_20001;
                break;
            case "20002":
                ret = PasswordResetResultType.ERROR_NOACCOUNT_20002;
                break;
            case "40003":
                ret = PasswordResetResultType.ERROR_MAIL_COUNT_40003;
                break;
            default:
                break;
        }

        ApiClient.log("requestPasswordReset ret = " + ret.toString());
        return ret;
    }

    /**
     * The platform is fixed to android. Unlisted codes return NETWORK_ERROR.
     */
    RegisterResultType registerAccount(String mailaddress, String pass, String aid, String galneniaToken, String langCode) throws JSONException {
        // aid, galneniaToken and langCode are inserted unencoded, so characters such as & or =
        // inside them would split the form fields.
        String param = "mail_address=" + Uri.encode(mailaddress) + "&password=" + Uri.encode(pass) + "&galnenia_id=" + aid +
                "&galnenia_token=" + galneniaToken + "&platform_code=android&lang_code=" + langCode;

        JSONObject obj = ApiClient.postJson(GalneniaAccount.getInstance().serverSelector.selectedIntegrationUrl + "/registrationPrepareMail", param);
        RegisterResultType ret = RegisterResultType.NETWORK_ERROR;
        if (obj == null) {
            return RegisterResultType.NETWORK_ERROR;
        }
        // "result" is only logged, yet getBoolean throws if it is absent; the outcome comes from
        // result_code alone.
        ApiClient.log("registerAccount　result:" + obj.getBoolean("result"));
        String resultcode = obj.getString("result_code");
        switch (resultcode) {
            case "00000":
                ret = RegisterResultType.SUCCESS;
                break;
            case "10001":
                ret = RegisterResultType.ERROR_PARAM_10001;
                break;
            case "40001":
                ret = RegisterResultType.ERROR_REGISTERED_40001;
                break;
            case "40002":
                ret = RegisterResultType.ERROR_SAME_ID_40002;
                break;
            case "40003":
                ret = RegisterResultType.ERROR_MAIL_40003;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Always sends auth type mail, version 1.0.0 and platform android, yet resolveLogin can still
     * choose ios when isIosCheck is true.
     */
    LoginResult loginIntegration(String mailaddress, String password, boolean isIosCheck) throws JSONException {
        String param = "account=" + Uri.encode(mailaddress) + "&password=" + Uri.encode(password) + "&auth_type_code=mail&version=1.0.0&platform_code=android";

        return resolveLogin(GalneniaAccount.getInstance().serverSelector.selectedIntegrationUrl + "/getIntegrationAuth", param,isIosCheck);
    }

    /**
     * A null reply returns ERROR_NETWORK, while an unlisted code maps to ERROR_DEFAULT_10001, the
     * same value as code 10001; token and pfCode are sent unencoded.
     */
    LegacyAuthResult getLegacyAuth(String token,String pfCode) throws JSONException {
        String param = "token=" + token + "&platform_code=" + pfCode;

        LegacyAuthResult result = LegacyAuthResult.ERROR_NETWORK;
        JSONObject obj = ApiClient.postJson(GalneniaAccount.getInstance().serverSelector.selectedIntegrationUrl + "/getLegacyAuth", param);
        if (obj == null) {
            return result;
        }

        String resultcode = obj.getString("result_code");
        switch (resultcode) {
            case "00000":
                result = LegacyAuthResult.SUCCESS;
                break;
            case "10001":
                result = LegacyAuthResult.ERROR_DEFAULT_10001;
                break;
            case "10002":
                result = LegacyAuthResult.ERROR_NOPARAM_10002;
                break;
            case "10003":
                result = LegacyAuthResult.ERROR_MASTERTOKEN_EXPIRATION_10003;
                break;
            case "20001":
                result = LegacyAuthResult.ERROR_NOUSER_20001;
                break;
            case "20002":
                result = LegacyAuthResult.ERROR_UPDATE_MISS_20002;
                break;
            case "20003":
                result = LegacyAuthResult.ERROR_UNNECESSARY_20003;
                break;
            default:
                result = LegacyAuthResult.ERROR_DEFAULT_10001;
                break;
        }
        return result;
    }
}
