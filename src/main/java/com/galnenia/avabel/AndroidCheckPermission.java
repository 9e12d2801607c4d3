/*
 * Finds which dangerous-level permissions from the app manifest are not yet granted and keeps them
 * in a shared static list. It then either shows the system permission dialog for them or opens the
 * app's settings screen. CheckRequiredPermission must run first, because RequestPermission,
 * RequestRequiredPermission and CheckNoShowPermission all read the list it fills.
 */
package com.galnenia.avabel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AndroidCheckPermission{
	/**
	 * Request code passed to the system permission dialog, so the activity's result callback can
	 * match on it.
	 */
	public static final int REQUEST_AVABEL_PERMISSION = 2001;
	/**
	 * Holds the non-granted permissions from the last CheckPermission call and is null until then;
	 * RequestRequiredPermission removes entries granted since.
	 */
	private static List<String> permissionList;

	/**
	 * パーミッションリストを取得する.
	 */
	private static String[] GetPermissionList(Activity activity){
		// アプリのパッケージ管理機能インスタンスの取得
		PackageManager pkgManager = activity.getPackageManager();

		// パーミッション用の情報取得
		PackageInfo packageInfo = null;
		try {
			// GET_PERMISSIONS makes requestedPermissions hold the manifest's uses-permission
			// names.
			packageInfo = pkgManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the caller gets null instead of an array.
			return null;
		}

		// マニフェストからパーミッション一覧を取得
		return packageInfo.requestedPermissions;
	}

	/**
	 * 必須パーミッションのチェック
	 */
	public static boolean CheckRequiredPermission(Activity activity){
		// Before Android 6.0 (API 23) permissions are granted at install, so nothing is reported
		// as missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return false;
		}

		String[] permissionArray = GetPermissionList(activity);
		List<String> requiredPermission = new ArrayList<>();
		PackageManager manager = activity.getPackageManager();
		for (String permission : permissionArray) {
			// An unknown permission name is skipped, and the scan goes on.
			try {
				// The protection level is masked with the dangerous flag, so only permissions
				// granted at runtime are kept and normal or signature ones are dropped.
				PermissionInfo permissionInfo = manager.getPermissionInfo(permission, 0);

				// 必須パーミッションのみを抽出
				if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) > 0) {
					requiredPermission.add(permission);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		// True means at least one dangerous permission is still not granted.
		return CheckPermission(activity, requiredPermission);
	}

	/**
	 * パーミッションチェック追加
	 *
	 * @param activity	現在のアクティビティ
	 * @param list	チェックするパーミッション一覧
	 */
	private static boolean CheckPermission(Activity activity, List<String> list){
		// The list is replaced, not cleared, so it holds only this call's results.
		permissionList = new ArrayList<String>();

		Context applicationContext = activity.getApplicationContext();
		for(String permission : list){
			if(ContextCompat.checkSelfPermission(applicationContext, permission) != PackageManager.PERMISSION_GRANTED){
				permissionList.add(permission);
			}
		}

		return (permissionList != null && !permissionList.isEmpty());
	}

	/**
	 * パーミッション設定のリクエスト呼び出し.
	 */
	public static void RequestPermission(Activity activity){
		// システムダイアログを出す
        String[] nonGrantedPermissions = permissionList.toArray(new String[permissionList.size()]);
        // The user's answer arrives in the activity's onRequestPermissionsResult with
        // REQUEST_AVABEL_PERMISSION.
        ActivityCompat.requestPermissions(activity, nonGrantedPermissions, REQUEST_AVABEL_PERMISSION);
    }

	/**
	 * パーミッション設定のリクエスト呼び出し.
	 */
	public static void RequestRequiredPermission(Activity activity){
		Context applicationContext = activity.getApplicationContext();
		int deniedCount = 0;

		// パーミッションを許可しているかどうか確認する
		for(int i = permissionList.size() - 1; i >= 0; i--){
			// The loop runs from the end so remove(i) shifts only entries already visited; with
			// [A,B] and B now granted, i=1 removes B and i=0 still checks A.
			if(ContextCompat.checkSelfPermission(applicationContext, permissionList.get(i)) == PackageManager.PERMISSION_GRANTED)
			{
				permissionList.remove(i);
			}
			else{
				//「今後表示しない」が選択された場合falseなのでカウントを増やす
				if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionList.get(i)) == false)
					deniedCount++;
			}
		}

		// shouldShowRequestPermissionRationale returns false after "don't ask again" (and before
		// any first request), so any such permission sends the user to the settings screen instead
		// of the dialog.
		if(0 < deniedCount){
			// 端末の設定画面へ遷移する
			Intent intent = new Intent();
	        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        Uri uri = Uri.parse("package:" + activity.getPackageName());
	        intent.setData(uri);

	        // Request code 1 differs from REQUEST_AVABEL_PERMISSION, so a return from settings can
	        // be told apart.
	        activity.startActivityForResult(intent, 1);
		}
		else{
			// システムダイアログを出す
	        RequestPermission(activity);
		}
    }

	/**
	 * 「今後表示しない」が選択されているか
	 *
	 * @param activity 現在のアクティビティ
	 */
	public static boolean CheckNoShowPermission(Activity activity){
		// Same API 23 cutoff as CheckRequiredPermission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}

		Context applicationContext = activity.getApplicationContext();
		// パーミッションを許可しているかどうか確認する
		for(int i = permissionList.size() - 1; i >= 0; i--){
			//「今後表示しない」が選択されたか判定
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionList.get(i)) == false){
				// True as soon as any listed permission has no rationale to show.
				return true;
			}
		}
		return false;
	}
}
