/*
 * Static helpers that Unity calls through the Android bridge to query and act on the device and
 * the app. Nearly every method reaches the platform through UnityPlayer.currentActivity, so each
 * needs a live foreground activity. Several query methods turn lookup failures into neutral
 * defaults (false, "", 0 or null) instead of throwing. InstallApk and saveImage let their
 * exceptions reach the caller.
 */
package com.galnenia.avabel;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.ClipboardManager;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UnityAndroidUtil
{
	/**
	 * Casts the current activity to ExtendedUnityPlayerActivity, so it throws ClassCastException
	 * under any other activity; while keep is true, the content view holds the screen awake as
	 * long as it is shown.
	 */
	static public void setKeepScreenFlag(boolean keep)
	{
		((ExtendedUnityPlayerActivity)UnityPlayer.currentActivity).getContentView().setKeepScreenOn(keep);
	}
	static public String getGalneniaUUID()
	{
		return UUIDLib.readUUID();
	}
	static public boolean isLocationMockModeEnable()
	{
		boolean isMockModeOn;	
		try
		{
		  // A value of 1 means mock locations are allowed; a device with no such setting stored
		  // raises SettingNotFoundException, which is read as off.
		  isMockModeOn = Settings.Secure.getInt(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION) == 1;
		}
		catch (Settings.SettingNotFoundException e)
		{
		  isMockModeOn = false;
		}
	  	return isMockModeOn;
	}

	static public boolean isAirplaneModeOn()
	{
		boolean isFlightModeOn;
		try
		{
			// Same pattern for the global airplane-mode flag: 1 means on, and a missing setting is
			// reported as off.
			isFlightModeOn = Settings.Global.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) == 1;
		}
		catch (Settings.SettingNotFoundException e)
		{
		  isFlightModeOn = false;
		}
	  	return isFlightModeOn;
	}
	
	static public String getVersionName()
	{
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		try
		{
			// Looks up this app's own package; any failure is logged and yields "", so the Unity
			// side always gets a string.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			return packageInfo.versionName;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	static public int getVersionCode()
	{
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// versionCode is the legacy int field; a failed lookup returns 0, which callers can
			// treat as unknown.
			return packageInfo.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	static public String getPackageName()
	{
		return UnityPlayer.currentActivity.getPackageName();
	}
	
	static public String getDefaultLocale()
	{
		LocaleList localeList = LocaleList.getDefault();
		// Takes the first entry of the user's preferred-locale list, formatted as
		// language_COUNTRY, for example "ja_JP"; LocaleList needs API 24 or later.
		return localeList.get(0).toString();
	}

	static public boolean hasLeanbackLauncherCategory() {
		// True when the launching intent carries the leanback launcher category, which is the
		// category TV launchers use to start apps.
		return UnityPlayer.currentActivity.getIntent().hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
	}

	static public void SpawnBrowser(String browserURL) {

		try {
			// Any failure, including a URL that no installed activity can view, is logged and
			// swallowed so the game keeps running.
			Uri uri = Uri.parse(browserURL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			UnityPlayer.currentActivity.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	static public String GetExternalCacheDirPath() {

		File dir = UnityPlayer.currentActivity.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable, and the caller
		// receives null in that case.
		if (dir != null) {
			return dir.getAbsolutePath();
		} else {
			return null;
		}
	}

	static public void InstallApk(String filepathprefix,String fullpath){
		// The authority built below must match a FileProvider declared in the manifest as prefix +
		// ".fileprovider", and fullpath must lie inside one of its configured paths, or
		// getUriForFile throws.
		Context context = (ExtendedUnityPlayerActivity)UnityPlayer.currentActivity;
            File file =  new File(fullpath);
            //FileProvider経由でAPKのURIを取得する
            Uri uri = FileProvider.getUriForFile(context,filepathprefix+".fileprovider",file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider derives the MIME type from the file extension, so an ".apk" file maps
            // to the package-archive type.
            String mime = context.getContentResolver().getType(uri);
            intent.setDataAndType(uri, mime);
            // The read grant lets the receiving installer open the content URI, because the file
            // itself stays private to this app.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            UnityPlayer.currentActivity.startActivity(intent);
	}

	static public void saveImage(byte[] bitmapData, String saveDir, String file_name) throws IOException {
		OutputStream os;
		// From Android 10 the image goes through MediaStore: saveDir is a relative path such as
		// "DCIM/Shots", and the display name carries no ".png" because the MIME type supplies it.
		// On older versions the file is written directly into a fixed DCIM subfolder, saveDir is
		// ignored, and ".png" is appended.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file_name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, saveDir);
			Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			os = resolver.openOutputStream(imageUri);
		} else {
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File file = new File(storageDir.toString() + File.separator + "AVABEL");
			if (!file.exists()) {
				file.mkdir();
			}
			File outFile = new File(file, file_name + ".png");
			os = new FileOutputStream(outFile);
		}
		// The finally block closes the stream even when the write fails, and the IOException still
		// propagates to the caller.
		try {
			os.write(bitmapData);
			os.flush();
		} finally {
			os.close();
		}
	}

	static public int GetPssHeapTotalSize(){
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// getTotalPss reports the process's proportional set size in kilobytes.
		return memInfo.getTotalPss();
	}
	
	static public long GetHeapTotalSize(){
		// ネイティブヒープの使用量
		final long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
		// Javaヒープの使用量
		final long javaHeapSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		
        // Sum in bytes of native heap allocations and Java heap in use, where Java use is the heap
        // reserved so far minus its free part.
        return javaHeapSize + nativeHeapSize;

	}
	
	static public long GetLinuxHeapAvailableSize(){
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		// availMem is system-wide available memory in bytes, not this process's share.
		return memInfo.availMem;
	}
		
    static public long GetHeapFreeSize(){
        // Only the free part of the currently reserved Java heap; the heap can still grow toward
        // maxMemory.
        return Runtime.getRuntime().freeMemory();
    }

	static public void setClipboardText(final String cb_text) {
		// The clipboard is set on the UI thread through the legacy android.text.ClipboardManager,
		// whose setText takes plain text.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(cb_text);
			}
		});
	}

    static public String GetInstalledApps(){
    	String strMsg = null;
    	
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		
		List<ApplicationInfo> appsList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA  );
		
		// インストール済みアプリのパッケージ名をタブ区切りで返す
		try {
			StringBuilder builder=new StringBuilder();
	        for(int i=0;i<appsList.size();i++){
	        	// A tab separates names, with none before the first, e.g. "com.a.b\tcom.c.d"; an
	        	// empty list yields "", while an exception leaves the result null.
	        	if(i>0) builder.append("\t");
	        	 builder.append(appsList.get(i).packageName);
	        }
	        strMsg = new String(builder);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
		return strMsg;
		
    }
    
    /*
     * バッテリの概況を取得します
     * */
    static public float getBatteryPar(){
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	// Registering a null receiver for the sticky battery broadcast returns its last intent
    	// without subscribing to updates.
    	Intent batteryStatus = UnityPlayer.currentActivity.registerReceiver(null, intentFilter);
    	// バッテリーの最大値を取得
    	int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    	// 現在のバッテリー量を取得
    	int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    	// パーセンテージを計算
    	float percent = batteryLevel/(float) batteryScale;
    	// Returns a fraction, not a percentage: level 45 with scale 100 gives 0.45.
    	return percent;
    }
    
    static public String getTimeString(){
    	//Date型で現在時刻を取得
        Date date = new Date();
        //日付・時間のフォーマット設定
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        //日付を文字列に変換
        return sdf.format(date);
    }
}
