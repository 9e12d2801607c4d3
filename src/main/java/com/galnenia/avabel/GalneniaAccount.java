/*
 * Fetches an auth cookie and then a token over HTTP with Apache HttpClient, sending a user agent
 * built from the system http.agent plus the app's package name and version code. getACSID_tmp
 * performs a GET that follows redirects and returns "SACSID=value" or "ACSID=value" from the
 * client's cookie store. getToken_tmp sends that string as the Cookie header to a second URL and
 * returns the first line of the body. Each call creates and shuts down its own client with
 * 5-second connect and read timeouts, and yields null on a non-200 status or on an exception. A
 * static flag gates most debug logging.
 */
package com.galnenia.avabel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GalneniaAccount {
	//通信タイムアウト(ms)
	private static final int TIMEOUT_VALUE = 5000;

	//デバッグログ出力（デフォルトでfalse）
	private static boolean mDebugLog = false;

	private static void debugLog(String tag,String msg){
		if(mDebugLog){
			Log.d(tag,msg);
		}
	}

	//デバッグログ表示セット
	public static void enableDebugLog(boolean debugLog){
		mDebugLog = debugLog;
	}

	//ACSID取得
	public static String getACSID_tmp(String url) {
		// A fresh client per call means its cookie store holds only cookies from this request and
		// its redirects.
		DefaultHttpClient client = new DefaultHttpClient();

		String cookieLine = null;
		try {
			HttpParams params = client.getParams();
			//ユーザーエージェント書き込み
			//（独自ユーザエージェントはcreateUserAgent()内にて生成）
			params.setParameter("http.useragent", createUserAgent());

			//ユーザエージェント読み込み
			debugLog("AA:getACSID","UserAgent Write:" + params.getParameter("http.useragent").toString());

			//タイムアウト時間指定
			//-接続待ち
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_VALUE);
			//-データ受信待ち
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_VALUE);
			
			//リダイレクトを自動的に追う
			params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS,true);

			//アクセスするURLを設定
			HttpGet get = new HttpGet(url);
			debugLog("AA:getACSID","getACSID uri=" + get.getURI());

			//アクセス結果のステータス出力
			HttpResponse response = client.execute(get);
			// With redirects followed, this is the status of the final response, and cookies set
			// along the redirect chain are already in the store.
			int status = response.getStatusLine().getStatusCode();

			// HTTP 200 応答でないと弾く
			if (status != HttpStatus.SC_OK) {
				debugLog("AA:getASCID","http response not success:status code=" + status);
				return null;
			}

			//Cookie内の SACSID か ACSID を抽出
			List<Cookie> cookies = client.getCookieStore().getCookies();
			for (Cookie cookie :cookies) {
				// The first matching cookie in store order wins; a 200 response with neither
				// cookie still returns null.
				if ("SACSID".equals(cookie.getName()) || "ACSID".equals(cookie.getName())) {
					cookieLine = cookie.getName() + "=" + cookie.getValue();
					break;
				}
			}
		} catch(Exception e) {
			debugLog("AA:getACSID","getACSID failed:" + e);
			return null;
		} finally {
			// Runs on the early returns as well, so the connection manager is released on every
			// path.
			client.getConnectionManager().shutdown();
		}

		return cookieLine;
	}

	public static String getToken_tmp(String url,String cookie){
		String token = null;

		DefaultHttpClient client = new DefaultHttpClient();
		InputStream is = null;
		BufferedReader br = null;

		try {
			HttpParams params = client.getParams();
			//ユーザーエージェント書き込み
			//（独自ユーザエージェントはcreateUserAgent()内にて生成）
			params.setParameter("http.useragent", createUserAgent());

			//ユーザエージェント読み込み
			debugLog("AA:getToken","UserAgent Write:" + params.getParameter("http.useragent").toString());

			//タイムアウト時間指定
			//-接続待ち
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_VALUE);
			//-データ受信待ち
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_VALUE);

			//アクセスするURLを設定
			HttpGet get = new HttpGet(url);
			//Cookie情報を設定
			get.setHeader("Cookie", cookie);
			debugLog("AA:getToken","getToken uri=" + get.getURI());

			//　アクセス結果取得
			HttpResponse response = client.execute(get);
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: //成功した場合
				try {
					//データ取得（データタイプはutf-8）
					is = response.getEntity().getContent();
					br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					//トークンの読み込み（１行のみ）
					String str = br.readLine();
					// The token itself is masked in the log; only null versus present is shown.
					debugLog("AA:getToken","token=" + (str == null ? "null" : "***"));
					token = str;
				} catch(Exception e) {
					// Read errors are logged through Log.e whatever mDebugLog is, unlike the other
					// messages.
					Log.e("AA:getToken","getToken read err:" + e);
				}
				break;
			
			default:
				debugLog("AA:getToken","http response not success:status code=" + response.getStatusLine().getStatusCode());
				break;
			}
		} catch(Exception e) {
			debugLog("AA:getToken","getToken failed:" + e);
		} finally {

			try {
				//ストリームクローズ
				if(br != null) br.close();
				if(is != null) is.close();
			}catch(Exception e) {
				debugLog("AA:getToken","stream close err:" + e);
			}
			client.getConnectionManager().shutdown();

		}

		return token;
	}

	public static String getMgicString() {
		//マジック作成
		//UUIDの先頭10文字＋時間の数値を連結
		return UUID.randomUUID().toString().substring(0,10) + System.currentTimeMillis();
	}

	private static String createUserAgent() {
		//UserAgent作成（http userAgentへアプリの情報を付加）:UserAgent_org + package + app
		return System.getProperty("http.agent").concat("|package:").concat(UnityAndroidUtil.getPackageName())
				.concat("|app:").concat(Integer.toString(UnityAndroidUtil.getVersionCode()));
	}
}
