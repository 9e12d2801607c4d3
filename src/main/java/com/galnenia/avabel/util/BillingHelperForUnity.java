/*
 * Bridges Unity game scripts to a Play Billing wrapper. Unity calls the static methods. Each one
 * stores the name of the GameObject that should get the answer in a shared field, then forwards
 * the request to BillingManager. Replies are later sent with UnitySendMessage to that object's
 * recieveNativeMessage method as strings that begin with a response code, optionally followed by
 * ";" and a payload. StartManager must run before the request methods, because all of them except
 * startSetup and EndManager dereference billingManager; only one receiver name is held at a time.
 */
package com.galnenia.avabel.util;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingmodule.billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingHelperForUnity {

    /**
     * Created by StartManager and shared by all calls; stays null if StartManager never ran or its
     * constructor threw.
     */
    private static BillingManager billingManager;

    /**
     * Target GameObject for the next reply; each request method overwrites it and each reply path
     * sets it back to an empty string.
     */
    private static String currentRecieveName;

    private static BillingManager.BillingUpdatesListener billingUpdatesListener;

    /**
     * Builds the manager against the current Unity activity, with a listener that turns consume
     * and purchase results into Unity messages. If construction throws, the error is logged and
     * "777" is sent to whatever receiver name is stored at that moment.
     */
    public static void StartManager() {
        Log.i("BillingHelperForUnity", "StartManager");
        try {
            billingManager = new BillingManager(UnityPlayer.currentActivity, new BillingManager.BillingUpdatesListener(){
                public void onBillingClientSetupFinished() {
                    Log.i("BillingHelperForUnity", "onBillingClientSetupFinished");
                }

                public void onConsumeFinished(String token, BillingResult result) {
                    Log.i("BillingHelperForUnity", "onConsumeFinished");
                    // The reply to a consume is the bare response code, for example "0", with no
                    // ";" or payload.
                    UnityPlayer.UnitySendMessage(currentRecieveName, "recieveNativeMessage", "" + result.getResponseCode());
                    currentRecieveName = "";
                }

                // 購入処理の実行結果を受け取る
                public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                    Log.i("BillingHelperForUnity", "onPurchasesUpdated\n" + purchases.toString());

                    try {
                        // Builds a flat "@"-separated list with three fields per purchase: "subs"
                        // when auto-renewing, otherwise "inapp", then the signature, then the raw
                        // purchase JSON. Two purchases with code 0 give
                        // "0;inapp@sigA@{...}@subs@sigB@{...}", and an empty list gives just "0;".
                        StringBuilder result_param = new StringBuilder();

                        for (Purchase purchase : purchases) {
                            // Adds a separator only between entries, so the list never starts or
                            // ends with "@".
                            if (0 < result_param.length()) {
                                result_param.append("@");
                            }

                            result_param.append(String.format("%s@%s@%s", purchase.isAutoRenewing() ? "subs" : "inapp", purchase.getSignature(), purchase.getOriginalJson()));
                        }

                        UnityPlayer.UnitySendMessage( currentRecieveName, "recieveNativeMessage", result.getResponseCode() + ";" + result_param.toString());
                        currentRecieveName = "";
                    } catch (Exception e) {
                        UnityPlayer.UnitySendMessage( currentRecieveName, "recieveNativeMessage", "778");
                        currentRecieveName = "";
                    }
                }
            });
        } catch (Exception e) {
            Log.e("BillingHelperForUnity", e.getMessage(), e.getCause());
            UnityPlayer.UnitySendMessage(currentRecieveName, "recieveNativeMessage", "777");
            currentRecieveName = "";
        }
    }

    /**
     * Closes the billing service connection; does nothing if no manager was created.
     */
    public static void EndManager() {
        if (billingManager != null) {
            billingManager.endServiceConnection();
        }
    }

    /**
     * 初期処理
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     * @param payload String : 未使用
     */
    public static void startSetup(String recieveName, String payload) {
        Log.i("BillingHelperForUnity", "startSetup");

        // Does not initialise billing. It only reports whether StartManager already produced a
        // manager, sending "0" if so and "777" otherwise, and then clears the receiver.
        currentRecieveName = recieveName;

        // BillingManagerのnullチェック
        UnityPlayer.UnitySendMessage(currentRecieveName, "recieveNativeMessage", billingManager != null ? String.valueOf(0) : "777");
        currentRecieveName = "";
    }

    /**
     * 所持商品の照会
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     */
    public static void queryInventoryAsync(String recieveName) {
        Log.i("BillingHelperForUnity", "queryInventoryAsync");

        // Sends nothing itself; the stored name waits for the manager's listener to answer later.
        currentRecieveName = recieveName;
        billingManager.queryPurchases();
    }

    /**
     * 商品詳細情報の取得
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     * @param skuArg String[] : 取得したい商品のSKU
     */
    public static void queryInventorySkuAsync(final String recieveName, String[] skuArg) {
        currentRecieveName = recieveName;
        // Always queries in-app SKUs, whatever the products are; the listener replies with
        // "<code>;<JSON array>".
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList(skuArg),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int psError = billingResult.getResponseCode();
                        Log.i("BillingHelperForUnity", "onSkuDetailsResponse:\n" + psError + "\n" + skuDetailsList.toString());

                        // 詳細情報の取得が成功した場合、商品詳細のJSONを生成してレスポンスに添える
                        try {
                            JSONArray skuListJsonArray = new JSONArray();
                            // When the code is not OK the array stays empty, so the reply looks
                            // like "3;[]".
                            if (psError == BillingClient.BillingResponseCode.OK) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Strips the "SkuDetails: " prefix from each item's string
                                    // form so the remainder parses as a JSON object. A parse error
                                    // falls into the catch, and "777" is sent.
                                    String skuJson = skuDetails.toString().replace("SkuDetails: ", "");
                                    skuListJsonArray.put(new JSONObject(skuJson));
                                }
                            }
                            UnityPlayer.UnitySendMessage(currentRecieveName, "recieveNativeMessage", psError + ";" + skuListJsonArray.toString());
                            currentRecieveName = "";
                        } catch (Exception e) {
                            Log.e("BillingHelperForUnity", e.getMessage(), e.getCause());
                            UnityPlayer.UnitySendMessage(currentRecieveName, "recieveNativeMessage", "777");
                            currentRecieveName = "";
                        }
                    }
                }
        );
    }

    /**
     * 購入処理
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     * @param sku String : 購入商品のSKU
     * @param type String : 購入種類(BillingClient.SkuType)
     * @param prorateMode int : 未使用
     * @param oldSku String : BillingManager.initiatePurchaseFlowに渡す文字列
     */
    public static void launchPurchaseFlow(final String recieveName, String sku, String type, int prorateMode, String oldSku) {

        // Looks up the single requested SKU under the given type first, because
        // initiatePurchaseFlow takes SkuDetails objects rather than an ID; prorateMode is not
        // used.
        List<String> idList = new ArrayList<String>();
        idList.add(sku);
        billingManager.querySkuDetailsAsync(type, idList,
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int psError = billingResult.getResponseCode();
                    if (psError == BillingClient.BillingResponseCode.OK) {
                        Log.i("BillingHelperForUnity", "onSkuDetailsResponse:\n" + psError + "\n" + skuDetailsList.toString());
                        Log.i("BillingHelperForUnity", "launchPurchaseFlow");

                        // The receiver is set only after a successful lookup, so if the lookup
                        // fails only a warning is logged and nothing is sent to Unity.
                        currentRecieveName = recieveName;
                        billingManager.initiatePurchaseFlow(skuDetailsList, type, oldSku);
                    } else {
                        Log.w("BillingHelperForUnity", "Unsuccessful query for type: " + type + ". Error code: " + psError);
                    }
                }
            }
        );
    }

    /**
     * 消費処理
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     * @param sku String : 未使用
     * @param purchaseData String : BillingManager.consumeAsyncに渡す文字列
     * @param developerPayload String : 未使用
     */
    public static void consumeAsync(String recieveName, String sku, String purchaseData, String developerPayload) {
        Log.i("BillingHelperForUnity", "consumeAsync");

        // Only purchaseData is forwarded, and sku and developerPayload are ignored; the stored
        // receiver waits for the manager's listener to reply.
        currentRecieveName = recieveName;
        billingManager.consumeAsync(purchaseData);
    }

    /**
     * 購入商品の承認
     * @param recieveName String : レスポンスを受け取るUnityのGameObjectの名前
     * @param sku String : 未使用
     * @param purchaseData String : BillingManager.acknowledgePurchaseに渡す文字列
     * @param developerPayload String : 未使用
     */
    public static void acknowledgePurchase(String recieveName, String sku, String purchaseData, String developerPayload) {
        Log.i("BillingHelperForUnity", "consumeAsync");

        // Follows the same pattern as consumeAsync: only purchaseData is forwarded, and any reply
        // comes through the manager's listener to the stored receiver.
        currentRecieveName = recieveName;
        billingManager.acknowledgePurchase(purchaseData);
    }
}
