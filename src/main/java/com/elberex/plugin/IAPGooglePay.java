/*
 * Bridges a game engine's in-app purchase calls to the Google Play billing helper and reports
 * every outcome back through IAPWrapper.onPayResult with code 0 for success, 1 for failure or 2
 * for a cancel. init reads the public key from a JSON string, builds the IabHelper, hooks into the
 * host activity by reflection and starts asynchronous setup, which sets mGooglePlaySetup. pay
 * launches the purchase flow with the order JSON as developer payload. The result comes back
 * through onActivityResult, which hands it to handleActivityResult on a new thread. There the
 * purchase, its signature and the order are posted to a verification server, and the purchase is
 * consumed. processMissedOrder runs the same server check for purchases still owned in inventory.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPGooglePay implements InterfaceIAP, PreferenceManager.OnActivityResultListener,
		PreferenceManager.OnActivityDestroyListener {
	// (arbitrary) request code for the purchase flow
	public final static int GOOGLEPAYREQUEST = 120201;
	/**
	 * Gates LogD only; LogE always writes, and setDebugMode also forwards this flag to the helper.
	 */
	private static boolean mDebugLog = false;
	private static String LOG_TAG = "IAPGooglePay";

	protected static void LogD(String msg) {
		if (mDebugLog) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg) {
		Log.e(LOG_TAG, "In-app billing error: " + msg);
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg);
		e.printStackTrace();
	}

	/**
	 * Static, so the latest constructed instance wins; the cast makes construction throw
	 * ClassCastException for any Context that is not an Activity.
	 */
	private static Activity mContext;
	public static IAPGooglePay mAdapter = null;
	/**
	 * Set by setVerifyURL and overwritten by any NotifyURL in a pay order; both verification paths
	 * post to whatever value is here when they run.
	 */
	public static String mGooglePayVerifyUrl = null;
	private static String mGameObjectName;
	private IabHelper mHelper = null;
	private String mSignatureBase64 = null;
	/**
	 * State of the most recent pay call and purchase result; verifyPurchaseByServer and
	 * verifyDeveloperPayload read these, so a result is always checked against the last order
	 * started.
	 */
	private JSONObject mOrderJson = null;
	private String mPurchaseData = null;
	private String mDataSignature = null;
	private String mPayload = null;
	/**
	 * The host activity must declare static methods with these names, each taking the matching
	 * listener type, because they are invoked with a null receiver.
	 */
	public final static String ADD_ON_ACTIVITY_RESULT_LISTENER_METHOD_NAME = "addOnActivityResultListener";
	public final static String ADD_ON_ACTIVITY_DESTROY_LISTENER_METHOD_NAME = "addOnActivityDestroyListener";

	public IAPGooglePay(Context context) {
		mContext = (Activity) context;
		mAdapter = this;
	}

	/**
	 * Becomes true only in the setup callback, and only on success; before that, pay reports
	 * "billing setup failed" and processMissedOrder does nothing.
	 */
	private boolean mGooglePlaySetup = false;

	@Override
	public void init(String gameObjectName, String productsKey) {
		LogD("init google pay DeveloperInfo invoked" + productsKey);
		mGameObjectName = gameObjectName;
		// 创建json
		try {
			// On malformed JSON the key stays null and the helper is still built with it; a
			// missing key gives an empty string from optString.
			JSONObject json = new JSONObject(productsKey);
			mSignatureBase64 = json.optString("GooglePayPublicKey");

		} catch (JSONException e) {
			LogE("Developer info is wrong!", e);
		}

		mHelper = new IabHelper(mContext, mSignatureBase64);

		// Without this registration onActivityResult is never called, so no purchase result would
		// reach the game.
		registerActivityResultListener();

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LogD("Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					LogE("Problem setting up in-app billing: " + result);
					return;
				}

				mGooglePlaySetup = true;
			}
		});
	}

	private void registerActivityResultListener() {
		Class<?> c = mContext.getClass();
		Log.d(LOG_TAG, "main activity is " + c.getName());
		try {
			// register for onActivityResult callbacks of the main activity
			Method m = c.getDeclaredMethod(ADD_ON_ACTIVITY_RESULT_LISTENER_METHOD_NAME,
					new Class[] { PreferenceManager.OnActivityResultListener.class });
			m.invoke(null, new Object[] { this });
			// add onActivityDestroy method
			Method m2 = c.getDeclaredMethod(ADD_ON_ACTIVITY_DESTROY_LISTENER_METHOD_NAME,
					new Class[] { PreferenceManager.OnActivityDestroyListener.class });
			m2.invoke(null, new Object[] { this });
		} catch (Exception e) {
			// A missing or non-static method is only logged; setup still proceeds, but purchase
			// results and destroy events will not arrive.
			LogE("google pay, register listener occur error", e);
		}
	}

	@Override
	public void processMissedOrder() {
		try {
			if (mGooglePlaySetup) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} else {
				LogD("google play not setup success, so process missed order failed!");
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public void setVerifyURL(String URL) {
		mGooglePayVerifyUrl = URL;
	}

	/**
	 * initiate payment flow
	 */
	@Override
	public void pay(String product) {
		if (mGooglePlaySetup == false) {
			payResult(1, "billing setup failed");
			return;
		}
		LogD("payForProduct invoked " + product.toString());
		try {
			// For example {"GoodsID":"gem_10","Price":1,"NotifyURL":"…"} moves the URL into
			// mGooglePayVerifyUrl and leaves a payload holding only GoodsID and Price.
			mOrderJson = new JSONObject(product);

			// get verify url and remove it from OrderJSON
			if (mOrderJson.has("NotifyURL")) {
				mGooglePayVerifyUrl = mOrderJson.getString("NotifyURL");
				mOrderJson.remove("NotifyURL");
			}

			String skuId = mOrderJson.getString("GoodsID");
			// Taken after NotifyURL is removed, so the payload compared in verifyDeveloperPayload
			// and the content sent to the server do not carry the URL.
			mPayload = mOrderJson.toString();

			Log.d(LOG_TAG, mPayload);

			// The request code is what onActivityResult filters on to route the result back here.
			mHelper.launchPurchaseFlow(mContext, skuId, GOOGLEPAYREQUEST, mPurchaseFinishedListener, mPayload);
		} catch (IllegalStateException e) {
			LogD("Please retry in a few seconds.");
			mHelper.flagEndAsync();
			payResult(1, "pay asyn state error");
		} catch (JSONException e) {
			payResult(1, "json parse error");
		} catch (Exception e) {
			LogE("pay fo product failed.", e);
			payResult(1, e.getLocalizedMessage() + e.getStackTrace());
		}
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		mDebugLog = isDebug;
		if (mHelper != null) {
			mHelper.enableDebugLogging(isDebug);
		}
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	/**
	 * Runs on the worker thread started by onActivityResult. After forwarding to the helper, it
	 * reads the purchase intent itself, and each branch ends by handing an IabResult to
	 * mPurchaseFinishedListener. Only the success branch calls verifyPurchaseByServer, which does
	 * the network request and reports to the game on its own.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		Log.d(LOG_TAG, "handleActivityResult");

		mHelper.handleActivityResult(requestCode, resultCode, data);

		if (data == null) {
			Log.e(LOG_TAG, "Null data in IAB activity result.");
			IabResult result = new IabResult(IabHelper.IABHELPER_BAD_RESPONSE, "Null data in IAB result");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
			return;
		}
		int responseCode = mHelper.getResponseCodeFromIntent(data);
		mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Success needs both the activity result RESULT_OK and a billing response code of 0; every
		// other combination falls to the branches below.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {

			LogD("Successful resultcode from purchase activity.");
			LogD("Purchase data: " + mPurchaseData);
			LogD("Data signature: " + mDataSignature);
			LogD("Extras: " + data.getExtras());

			if (mPurchaseData == null || mDataSignature == null) {
				Log.e(LOG_TAG, "BUG: either purchaseData or dataSignature is null.");
				LogD("Extras: " + data.getExtras().toString());
				IabResult result = new IabResult(-1008,
						"IAB returned null purchaseData or dataSignature");
				if (mPurchaseFinishedListener != null) {
					mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
				}
				return;
			}

			Purchase purchase = null;
			try {
				purchase = new Purchase("inapp", mPurchaseData, mDataSignature);
				String sku = purchase.getSku();

				// Verify signature
				if (!verifyPurchaseByServer(purchase)) {
					Log.e(LOG_TAG, "Purchase signature verification FAILED for sku " + sku);
					IabResult result = new IabResult(-1003,
							"Signature verification failed for sku " + sku);
					if (mPurchaseFinishedListener != null) {
						mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
					}
					return;
				}
				Log.d(LOG_TAG, "Purchase signature successfully verified.");
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Failed to parse purchase data.");
				e.printStackTrace();
				IabResult result = new IabResult(IabHelper.IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				if (mPurchaseFinishedListener != null) {
					mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
				}
				return;
			}

			// The listener then compares the developer payload with mPayload and reports code 1 if
			// they differ.
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
						purchase);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// result code was OK, but in-app billing response was not OK.
			Log.d(LOG_TAG, "Result code was OK but in-app billing response was not OK: "
					+ IabHelper.getResponseDesc(responseCode));
			if (mPurchaseFinishedListener != null) {
				IabResult result = new IabResult(responseCode, "Problem purchashing item.");
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d(LOG_TAG, "Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
			// The message contains "canceled", which is how the listener maps this case to code 2.
			IabResult result = new IabResult(-1005, "User canceled.");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		} else {
			Log.e(LOG_TAG, "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: "
					+ IabHelper.getResponseDesc(responseCode));
			IabResult result = new IabResult(-1006, "Unknown purchase response.");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
		}
	}

	/**
	 * ret is 0 for success, 1 for failure and 2 for a cancel, addressed to the game object named
	 * in init.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mGameObjectName, ret, msg);
		LogD("google pay : " + ret + ",msg : " + msg);
	}

	/*
	 * 
	 * 购买结果
	 */

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure is classified by its message text: any message containing "canceled" becomes
		// code 2, and any other becomes code 1 with the full result string. A success sends no
		// further report, because verifyPurchaseByServer already reported it.
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			LogD("Purchase finished: " + result + ", purchase :" + info);

			if (result.isFailure()) {
				String msg = result.getMessage();

				if (msg.contains("canceled")) {
					payResult(2, msg);
				} else {
					payResult(1, result.toString());
				}

				return;
			}
			if (!verifyDeveloperPayload(info)) {
				LogE("Authenticity verification failed.");
				payResult(1, "Authenticity verification failed.");
			}

		}
	};

	/**
	 * For each owned purchase, builds the same envelope as verifyPurchaseByServer, with the stored
	 * developer payload as content, and posts it synchronously. The purchase is consumed whenever
	 * the server answers. With no answer it stays owned, so a later processMissedOrder call sends
	 * it again.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			LogD("Query inventory finished.");
			if (result.isFailure()) {
				LogE("Failed to query inventory: " + result);
				return;
			}
			List<String> skuList = inv.getAllOwnedSkus();
			List<Purchase> purchaseList = inv.getAllPurchases();
			int len = skuList.size();
			if (len == 0) {
				return;
			}
			for (int i = 0; i != len; i++) {
				Purchase pur = purchaseList.get(i);
				String payload = pur.getDeveloperPayload();
				String signature = pur.getSignature();
				byte[] dataByte = pur.getOriginalJson().getBytes();
				// Base64 lets the raw purchase JSON sit inside a quoted string of the envelope.
				String dataStr = Base64.encode(dataByte);

				// The payload is inserted unquoted, so it must itself be JSON: for example
				// {"content":{"GoodsID":"gem_10"},"purchase":"<base64>","signature":"<sig>"}.
				String messageToServer = "{\"content\":" + payload + ",\"purchase\":\"" + dataStr
						+ "\",\"signature\":\"" + signature + "\"}";
				LogD("Inventory : " + messageToServer);
				JSONObject resultFromServer = httpToServer(messageToServer, mGooglePayVerifyUrl);
				if (resultFromServer != null) {
					String resultCode = resultFromServer.optString("Result");
					if (resultCode.equalsIgnoreCase("1")) {
						mHelper.consumeAsync(pur, mConsumeFinishedListener);
					} else {
						mHelper.consumeAsync(pur, mConsumeFinishedListener);
					}
				}
			}
		}
	};

	/**
	 * Only logs the result; the game was told the outcome before consumption started.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogD("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				LogD("Consumption successful. Provisioning.");
			} else {
				LogE("Error while consuming: " + result);
			}
			LogD("End consumption flow.");
		}
	};

	/**
	 * Posts the body as UTF-8 and blocks the calling thread until the response arrives. Any
	 * exception is logged and turns into a null return, which both callers treat as no answer.
	 */
	private JSONObject httpToServer(String JSONString, String URL) {
		LogD("Json : " + JSONString + ", URL : " + URL);
		try {
			HttpPost request = new HttpPost(URL);
			StringEntity se = new StringEntity(JSONString, "UTF-8");
			request.setEntity(se);
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			// 获取字符串并转码
			String JSON = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity()), "UTF-8");
			return new JSONObject(JSON);
		} catch (IllegalArgumentException e) {
			LogE("IllegalArgumentException : " + e.getLocalizedMessage());
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Returns true only when the server answers with Result "1", compared without regard to case.
	 * With any other answer it reports failure code 1 and consumes the purchase. With no answer it
	 * reports nothing and returns false.
	 */
	private boolean verifyPurchaseByServer(Purchase purchase) {
		boolean Result = true;
		LogD("orderJson is " + mOrderJson.toString());
		byte[] purchaseByte = mPurchaseData.getBytes();
		String purchaseJson = Base64.encode(purchaseByte);
		String messageToServer = "{\"content\":" + mOrderJson.toString() + ",\"purchase\":\"" + purchaseJson
				+ "\",\"signature\":\"" + mDataSignature + "\"}";

		Log.d(LOG_TAG, "connect To server");
		JSONObject result = httpToServer(messageToServer, mGooglePayVerifyUrl);
		if (result != null) {
			String resultCode = result.optString("Result");
			if (resultCode.equalsIgnoreCase("1")) {
				payResult(0, "pay success!");
				// consume purchase once the server has verified it
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				payResult(1, "google pay verify fail");
				// consume the purchase even though verification failed
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				Result = false;
			}
		} else {
			Result = false;
		}
		return Result;
	}

	/**
	 * Case-insensitive match against the payload of the latest pay call.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return mPayload.equalsIgnoreCase(payload);
	}

	/**
	 * Returns true only for GOOGLEPAYREQUEST, so the host can pass other results on. Handling
	 * moves to a new thread so the blocking server request stays off the UI thread. Looper.prepare
	 * gives that thread a message queue for any Handler created on it.
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == GOOGLEPAYREQUEST) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					handleActivityResult(requestCode, resultCode, data);
				}
			}).start();

			return true;
		}
		return false;
	}

	/**
	 * Clears mHelper after disposing it; later helper calls on this object hit a null reference.
	 */
	public void onActivityDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}

		mHelper = null;
	}

}
