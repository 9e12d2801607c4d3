/*
 * Reads the signing certificate of an installed package and turns it into an uppercase hex SHA-256
 * string, and offers two device checks for Unity: whether one particular su package is installed,
 * and whether the OS build tags contain test-keys. getSignatureHash() with no arguments uses the
 * current Unity activity and its own package name, then chains getSignature, toSha256 and toHex. A
 * failure anywhere in that chain yields null rather than an exception. It also wraps debug logging
 * and finishing the current activity.
 */
package com.galnenia.avabel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AndroidPackageSignature.java
 *
 * <pre>
 *       証明書の署名をHEX文字列(SHA256)で取得
 * </pre>
 */
public class AndroidPackageSignature {

    public static void Log(String tag, String msg) {

        Log.d(tag, msg);
    }

    public static void exit() {

        UnityPlayer.currentActivity.finish();
    }

    /**
     * 署名の取得
     *
     * @param context コンテキスト
     * @param pkgName パッケージ名
     * @return 署名
     */
    public static Signature getSignature(Context context, String pkgName) {

        if (pkgName == null) return null;

        PackageManager manager = context.getPackageManager();
        try {

            PackageInfo pInfo = manager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // Only a package with exactly one signer gets a result; zero or several signatures
            // fall through to null, so multi-signer packages produce no hash.
            if (pInfo.signatures.length == 1)
                return pInfo.signatures[0];

        } catch (PackageManager.NameNotFoundException e) {

            Log.d("SIGNATURE", "getSignature() ERROR:" + e.getMessage());
        }
        return null;
    }

    public static String getSignatureHash() {
        return getSignatureHash(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName());
    }

    /**
     * 署名のHEX文字列(SHA256)取得
     *
     * @param context コンテキスト
     * @param pkgName パッケージ名
     * @return HEX文字列
     */
    public static String getSignatureHash(Context context, String pkgName) {

        if (pkgName == null) return null;

        Signature sig = getSignature(context, pkgName);
        if (sig == null) return null;
        // A SHA-256 digest is 32 bytes, so a successful result is always 64 uppercase hex
        // characters.
        return toHex(toSha256(sig.toByteArray()));
    }

    /**
     * ルート化チェック
     *
     * @return true=rooted
     */
    public static boolean isSUPack() {

        Context context = UnityPlayer.currentActivity;
        boolean rooted = false;
        try {

            PackageManager pm = context.getPackageManager();
            // Whether the package exists by this name is the whole test: NameNotFoundException
            // skips the assignment below and leaves rooted false.
            pm.getApplicationInfo("com.noshufou.android.su", 0);
            rooted = true;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return rooted;
    }

    /**
     * OSがテスト版か？
     *
     * @return true=テスト版
     */
    public static boolean isTestOS() {

        String tags = Build.TAGS;
        // Build.TAGS may be null, which is treated as not a test build.
        return tags != null && tags.contains("test-keys");
    }

    /**
     * byteデータをHEX文字列に変換
     *
     * @param byteData バイトデータ
     * @return HEX文字列
     */
    private static String toHex(byte[] byteData) {

        if (byteData == null) return null;
        StringBuilder hexString = new StringBuilder();
        // The formatter widens a negative byte by adding 256, so each byte gives exactly two
        // digits, for example -1 becomes "FF", not "FFFFFFFF".
        for (byte b : byteData)
            hexString.append(String.format("%02X", b));
        return hexString.toString();
    }

    /**
     * SHA-256変換
     *
     * @param rawData 変換元データ
     * @return 変換データ
     */
    private static byte[] toSha256(byte[] rawData) {

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(rawData);

        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider only logs, and the null result makes toHex return null
            // too.
            Log.d("SIGNATURE", "toSha256() ERROR:" + e.getMessage());
        }
        return null;
    }
}
