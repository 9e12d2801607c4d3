package com.galnenia.GalneniaAuthPlugin;

import android.app.Activity;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.GalneniaAuthListener;
import com.galnenia.auth.ResultCode;
import com.unity3d.player.UnityPlayer;

/**
 * GalneniaAuthPlugin使用クラス<br>
 * UnityActivityから各種命令を送る際に使用します<br>
 * 設定情報は別途設定が必要です
 */

public class GalneniaAuthForUnity {

    //Unity.callbackやオーバーライドコールバックメソッド用
    private String m_pUnityCallBackTarget = "";
    public static final String TAG = "AccountTest";

    public static final String PREFERENCE_KEY = "GALNENIA_ID_SAMPLE";

    /**
     * 初期化処理<br>
     * 本処理よりも前に各種コールバック受取用オブジェクトは設定してください<br>
     *
     * @param activity    UnityActivity
     * @param app_id      アプリID
     * @param key         Windowsゲーム版Authでは利用する
     * @param auth_secret Windowsゲーム版Authでは利用する
     */
    public void initialize(Activity activity,
                           String app_id, String key,
                           String auth_secret) {
        // A new listener is made on each call. Its callbacks read the target field only when they
        // fire, so a later setCallbackTargetObjectName still redirects them. Until then, messages
        // go to an empty object name.
        GalneniaAccount.getInstance().init(activity, new AuthListener(), app_id, key, auth_secret);
    }

    /**
     * コールバックリスナー
     */
    private class AuthListener implements GalneniaAuthListener {
        @Override
        public void onAuthFinish(ResultCode resultCode) {
            // 認証成功時のみAsobimoAccount.getInstance().getGalneniaToken()にてトークン取得可能
            // The result reaches Unity as the enum constant's name, so the Unity handler must
            // match these names exactly. Renaming a ResultCode constant breaks that comparison
            // without any compile error.
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnAuthFinish", resultCode.name());
        }

        @Override
        public void onRefreshToken(boolean result) {
            //Unityコールバック通知
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnRefreshToken", String.valueOf(result));
        }

        @Override
        public void onCheckToken(boolean result) {
            //Unityコールバック通知
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnCheckToken", String.valueOf(result));
        }

        @Override
        public void onLoginFinish() {
            //ログイン完了待ち受けの時点ではトークンチェック無しになる為、トークンの有効性確認の後にコード側での任意のメッセージ出力や処理開始を行うといい
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnLoginFinish", "");
        }

        @Override
        public void onOtherEvent(String eventName) {
            //Unityコールバック通知
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnOtherEvent", eventName);
        }

        @Override
        public void onCloseMenu() {
            // Unityコールバック通知
            UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget, "OnCloseMenu", "");
        }
    }

    /**
     * GalneniaID取得<br>
     *
     * @return GalneniaID
     */
    public static String getGalneniaID() {
        // Static, like the other getters, so it works without an instance of this class, because
        // all state lives in the GalneniaAccount singleton.
        return GalneniaAccount.getInstance().getGalneniaID();
    }

    /**
     * GalneniaToken取得<br>
     *
     * @return GalneniaToken
     */
    public static String getGalneniaToken() {
        return GalneniaAccount.getInstance().getGalneniaToken();
    }

    /**
     * 現在の認証状態の取得<br>
     *
     * @return AUTH_STATE_XXX
     */
    public static String getAuthenticationState() {
        // Reads the singleton's auth data field directly, so it returns whatever state string was
        // last stored there.
        return GalneniaAccount.getInstance().authData.authState;
    }

    /**
     * 認証先プラットフォーム種別の取得<br>
     *
     * @return AUTH_PLATFORM_XXX
     */
    public static String getAuthenticationType() {
        return GalneniaAccount.getInstance().authData.authPlatform;
    }

    /**
     * Android起動オプション<br>
     * 端末にデバッグモードでインストールする際に有効にすることでLogcatでのデバッグログが観察可能になります<br>
     */
    public void enableDebugOutput() {
        GalneniaAccount.getInstance().enableDebugOutput();
    }

    /**
     * アカウント登録の無効化<br>
     */
    public void disableGalneniaAccountRegister() {
        GalneniaAccount.getInstance().disableGalneniaAccountRegister();
    }

    /**
     * 認証エラー時のエラーダイアログを表示する<br>
     * 本メソッドを呼ぶとAsobimoAuthよりエラーダイアログを出力させることが可能です
     */
    public void enableGalneniaAuthErrorDialog() {
        GalneniaAccount.getInstance().enableGalneniaAuthErrorDialog();
    }

    /**
     * クロスプラットフォームの有効化<br>
     */
    public void enableCrossPlatform() {
        GalneniaAccount.getInstance().enableCrossPlatform();
    }

    /**
     * メニュー起動(ログイン済の場合)
     */
    public void showMenu() {
        GalneniaAccount.getInstance().showMenu();
    }

    /**
     * 公式サイトURLの設定<br>
     * メニュー表示の前にinitialize後すぐに呼び出してください<br>
     * 本メソッドを呼ぶと複数の公式サイトURLを持つことが可能になります<br>
     *
     * @param official_site_url 公式サイトURL
     */
    public void setOfficialSiteUrl(String official_site_url) {
        GalneniaAccount.getInstance().setOfficialSiteUrl(official_site_url);
    }

    /**
     * 各規約URLを変更する
     * @param tos_url
     * @param privacy_policy_url
     * @param licence_url
     */
    public void setContractUrl(String tos_url, String privacy_policy_url, String licence_url) {
        GalneniaAccount.getInstance().setContractUrl(tos_url, privacy_policy_url, licence_url);
    }

        /**
     * お問い合わせURLの設定<br>
     * メニュー表示の前にinitialize後すぐに呼び出してください<br>
     * 本メソッドを呼ぶと複数のお問い合わせURLを持つことが可能になります<br>
     *
     * @param contact_site_url お問い合わせ用URL
     */
    public void setContactSiteUrl(String contact_site_url) {
        GalneniaAccount.getInstance().setContactSiteUrl(contact_site_url);
    }

    /**
     * 認証プロセスの終了待ち受け<br>
     * ログイン済の場合にメニューを開く<br>
     * ログインしていない場合、ログインを開始してメニューを開く<br>
     * トークンチェックは行わない。トークンチェックから実行したい場合はUnityActivityでのメソッド呼び出し後にtokencheckを書く
     */
    public void login() {
        // Activity実装が済んでいれば、GalneniaAuthListenerで各プロセスの終わりを待受し、
        // 全プロセス終了後にゲーム本編を開始する
        GalneniaAccount.getInstance().login();
    }

    /**
     * Googleアカウントに直接ログインする<br>
     * ログインに時間がかかるのでFCMトークンの更新やその他処理で前処理が必要<br>
     * GooglePlayGamesのログインUIから実行するとエラーになる。
     * @param selectedAccountName ログインしたいGoogleアカウント名
     */
    public void loginByGoogleSignIn(String selectedAccountName, boolean is_renewFCMToken, boolean is_login) {
        GalneniaAccount.getInstance().loginByGoogleSignIn(selectedAccountName, is_renewFCMToken, is_login);
    }

    /**
     * トークンチェック<br>
     * コールバック:onCheckToken
     * true:トークン有効
     * false:トークン無効
     */
    public void checkToken() {
        GalneniaAccount.getInstance().checkToken();
    }

    /**
     * トークンリフレッシュ<br>
     * UnityActivityから命令を送る際に使用します<br>
     * 本処理を実行することで、トークンの有効期限を拡張することが可能
     */
    public void refreshToken() {
        GalneniaAccount.getInstance().refreshToken();
    }

    /**
     * 内部テスト用 テストサーバーへの接続
     */
    public void setTestServer() {
        GalneniaAccount.getInstance().setTestServer();
    }


    /**
     * メニューを消す<br>
     * UnityActivityから命令を送る際に使用します<br>
     */
    public void forceCloseMenu() {
        GalneniaAccount.getInstance().forceCloseMenu();
    }

    /**
     * 決済で利用可能な機能のオーバーライドパスコード設定
     */
    public void overwritePasscode(String preAuthPasscode, String shopPasscode) {
        // Both passcodes are passed in the same order, pre-auth first and then shop. Swapping the
        // arguments would silently apply each value to the wrong feature.
        GalneniaAccount.getInstance().OverwritePasscord(preAuthPasscode, shopPasscode);
    }
    
    /**
     * 連携APIサーバーの向き先を上書きする<br>
     * UnityActivityから命令を送る際に使用します<br>
     */
    public void overwriteIntegrationApiServer(String postfix){
    	GalneniaAccount.getInstance().overwriteIntegrationApiServer(postfix);
    }

    /**
     * コールバック用Objctの指定<br>
     *
     * @param target_name GameObjectの名前
     */
    public void setCallbackTargetObjectName(String target_name) {
        // Takes effect for every callback sent after this call, including those from an initialize
        // made earlier. The name is not checked here.
        m_pUnityCallBackTarget = target_name;
    }

    /**
     * Activityのリフレッシュ<br>
     * UnityActivityから命令が送られます<br>
     * 元Activityではなくなっている可能性が高いので、Activityをリフレッシュする必要があります<br>
     */
    public void reSetActivity(Activity activity) {
        // Pass the activity that is currently live, because the one given to initialize may no
        // longer exist.
        GalneniaAccount.getInstance().reSetActivity(activity);
    }
}
