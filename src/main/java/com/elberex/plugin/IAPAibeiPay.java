/*
 * Adapts the FenteNix payment SDK to InterfaceIAP. init reads the app id, keys and orientation
 * from JSON and posts SDK initialization to the main thread. pay RSA-signs the order JSON with the
 * app private key, starts the SDK payment on the main thread, and reports through
 * IAPWrapper.onPayResult with 0 for success, 1 for failure or 2 for cancel. A success result is
 * accepted only if the returned signature verifies against the configured public key. The context
 * and game object name are static, so the last constructed instance and the last init call apply
 * across instances.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IAPAibeiPay implements InterfaceIAP {
	private static final String LOG_TAG = "IAPAibeiPay";
	private static Activity mContext = null;
	/**
	 * Gates LogD only; LogE always logs.
	 */
	private static boolean bDebug = false;
	private static String mGameObjectName;
	private String mAibeiAppID = "";
	private String mAibeiPublicKey = "";
	private String mAibeiAppPrivateKey = "";
	private String mAibeiOrientation = "";
	
	public IAPAibeiPay(Context context) {
		mContext = (Activity)context;
	}
	 
	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}	
	
	/**
	 * 爱贝计费初始化参数接口
	* @Title: init 
	* @param gameObjectName 游戏对象名称
	* @param strInfo 初始化内容 為json数据
	 */
	@Override
	public void init(final String gameObjectName, final String strInfo) {    			
		LogD("init aibei DeveloperInfo invoked, game object name: " + gameObjectName);
		// This is set before parsing, so pay results still reach this name even if the JSON below
		// is rejected.
		mGameObjectName = gameObjectName;

		try {	
			// All four keys are required. A missing key makes getString throw, which skips the SDK
			// init and leaves only the fields assigned before it.
			JSONObject json = new JSONObject(strInfo);
			mAibeiAppID = json.getString("AibeiAppID");
			mAibeiPublicKey = json.getString("AibeiPublicKey");
			mAibeiAppPrivateKey = json.getString("AibeiAppPrivateKey");
			mAibeiOrientation = json.getString("AibeiOrientation");
			
			// init returns before the SDK is actually initialized, because the call is posted to
			// the main thread.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					FenteNix.init(mContext, Integer.parseInt(mAibeiOrientation), mAibeiAppID);
				}
			});
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}	
	}
	
	@Override
	public void processMissedOrder() {
		LogD("aibei pay not support process missed order");
	}	
	
	// 支付结果：0 成功，1 失败，2 取消
	@Override
	public void pay(final String strInfo) {		
		LogD("payForProduct invoked " + strInfo.toString());
		// When offline, failure code 1 is reported before any signing or SDK call.
		if ( false == networkReachable() ){
			payResult(1, "网络不可用");
			return;
		}

		// If signing fails, genUrl returns an empty string, and that string is passed on to
		// startPay unchanged.
		final String genUrl = this.genUrl(strInfo);
		LogD("url is : " + genUrl);		
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FenteNix.startPay(mContext, genUrl, new IPayResultCallback() {
					
					@Override
					public void onPayResult(int resultCode, String signValue, String resultInfo) {
						// Code 4 is only logged and sends no result to the game. Codes other than
						// 0, 2 and 4 go to dealPayError.
						switch (resultCode)
						{
							case 0:
								dealPaySuccess(signValue);
								break;
								
							case 4:
								LogD("成功下单");								
								break;
								
							case 2:
								LogD("cancel pay .");
								payResult(2, "取消支付");
								break;
								
								
							default:
								dealPayError(resultCode, resultInfo);
								break;
						}
					}

					private void dealPaySuccess(String signValue) {
						LogD("sign = " + signValue);
						// A null or empty signature is treated as failure 1 without any
						// verification.
						if (TextUtils.isEmpty(signValue)) {
							LogD("pay success, but it's signValue is null");
							payResult(1, "sign value is null");
						} else {							
							boolean isvalid = false;
							try {
								isvalid = signCpPaySuccessInfo(signValue);
							} catch (Exception e) {}
							if(isvalid) {
								LogD("pay success");
								payResult(0, "pay success");								
							} else {
								LogD("sign error");
								payResult(1, "sign error");								
							}
						}
					}

					private boolean signCpPaySuccessInfo(String signValue) throws Exception {
						// This parses the layout genUrl builds. For
						// "transdata=A&sign=B&signtype=RSA", transdataLast is 11 and transdata is
						// substring(10,11) = "A". signLast is 18 and sign is substring(17,18) =
						// "B". The remainder, from 28, must equal "RSA".
						int transdataLast = signValue.indexOf("&sign=");
						String transdata = URLDecoder.decode(signValue.substring("transdata=".length(), transdataLast), "UTF-8");
						int signLast = signValue.indexOf("&signtype=");
						String sign = URLDecoder.decode(signValue.substring("&sign=".length()+transdataLast, signLast), "UTF-8");
						return signValue.substring("&signtype=".length()+signLast).equals("RSA") && RSAHelper.verify(transdata, mAibeiPublicKey, sign);
					}

					private void dealPayError(int resultCode, String resultInfo) {
						LogD("failure pay, callback cp errorinfo : " + resultCode + "," + resultInfo);
						// -101 is reported as a cancellation (2), the same as code 2; every other
						// code is failure 1.
						if (resultCode == -101) {
							payResult(2, "pay cancel");
						} else {
							payResult(1, "pay error : " + resultInfo);
						}
					}
				
				});
			}
		});
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}
	
	@Override
	public String getSDKVersion() {
		return "3.4.1_01";
	}
	
	@Override
	public String getPluginVersion() {
		return "0.1.0";
	}	
	
	private String genUrl(String jsonInfo){
		String url = "";
		try{
			String sign = RSAHelper.signForPKCS1(jsonInfo, mAibeiAppPrivateKey);
			// URL-encoding the data and signature keeps any '&' or '=' inside them from breaking
			// the layout that signCpPaySuccessInfo parses.
			url = "transdata="+URLEncoder.encode(jsonInfo, "UTF-8")+"&sign="+URLEncoder.encode(sign, "UTF-8")+"&signtype=RSA";
		}catch(Exception ex){
			LogE("sign aibei occur error",ex);
		}
		return url;
	}	
	
	private boolean networkReachable(){
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if( null == netInfo) {
				bRet = false;
			} else {
				// No active network, or any exception while checking, leaves the result false.
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogE("fail to check network status", e);
		}
		LogD("Network reachable : " + bRet);
		return bRet;
	}

	private static void payResult(int ret, String msg) {
		// The result goes to IAPWrapper under the static game object name from the last init call.
		IAPWrapper.onPayResult(mGameObjectName, ret, msg);				
		LogD("Aibei result : " + ret + ", msg : " + msg);		
	}	
}
