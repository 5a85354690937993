/*
 * Wraps Google Play's billing service. startSetup binds the service and checks in-app support;
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync then call the bound mService, so setup
 * must have succeeded first. A purchase and an inventory query share one async flag:
 * flagStartAsync refuses a second operation while one runs. The flag is cleared when an operation
 * fails, when the inventory thread finishes, or when handleActivityResult sees the purchase's
 * request code. Query and consume run on background threads and answer their listeners on the main
 * thread through PluginWrapper.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, version 3. Purchases are verified by the game's
 * server (IAPGooglePay), not here.
 */
public class IabHelper {
	private static final String LOG_TAG = "IabHelper";
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Also reported when the service can't be found or bound, so callers see the same code the
	 * service itself gives for billing unavailable.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes below zero come from this class, not the service, so they never collide with
	 * RESPONSE_DESC entries.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	/**
	 * Indexed by response code, so entry n must describe code n; getResponseDesc reports anything
	 * outside 0 to 8 as "code:Unknown".
	 */
	private static final String[] RESPONSE_DESC = { "0:OK", "1:User Canceled", "2:Service Unavailable",
			"3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
			"8:Item not owned" };

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mDebugLog = false;
	/**
	 * Read and written only in the synchronized flag methods, because it is cleared from the
	 * inventory thread as well as the main thread.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	/**
	 * Holds the code of the last purchase flow so handleActivityResult can tell that flow's result
	 * from other activities' results.
	 */
	private int mRequestCode;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context outlives the activity passed in, so binding and package lookups
		// stay valid across activity restarts.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. The listener hears of
	 * a device with no billing service at once, otherwise once the service is connected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the reference is dropped, so dispose will then skip unbinding.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Asks about version 3 with the "inapp" type. A nonzero answer, for example 3,
					// reaches the listener as a failed IabResult carrying that code.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response,
							response == 0 ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The service is looked up first, so a device without it gets code 3 at once and no bind
		// is tried. The listener is also told at once if bindService returns false. Otherwise it
		// hears nothing until onServiceConnected.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mService != null) {
			// Unbinds only while connected, since mService is set only in onServiceConnected and
			// cleared on disconnect.
			mContext.unbindService(mServiceConn);
		}
		mService = null;
		mServiceConn = null;
	}

	/**
	 * Starts Google Play's purchase screen for result with requestCode; its result goes to the
	 * activity's onActivityResult. Throws IllegalStateException while another asynchronous
	 * operation runs.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// Throws before any service call if an inventory query or another purchase still holds the
		// flag.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
					extraData);
			// A missing RESPONSE_CODE counts as 0, so a bundle without it goes on to the buy
			// intent.
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != 0) {
				Log.e(LOG_TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
				// The flag is cleared before the listener runs, so the listener can start another
				// operation.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Set before the screen starts so the later onActivityResult can be matched. On this
			// path the flag stays set until handleActivityResult sees this code.
			mRequestCode = requestCode;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."),
					null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Ends the purchase flow that requestCode started. The caller reads the result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code leaves the flag set and returns false, so the caller can pass the result
		// elsewhere.
		if (requestCode != mRequestCode) {
			return false;
		}
		// Only the flag is cleared; resultCode and data are not read here.
		flagEndAsync();
		return true;
	}

	public int getResponseCodeFromIntent(Intent i) {
		return getResponseCodeFromBundle(i.getExtras());
	}

	// Play has sent the code as an Integer or a Long, and leaves it out for OK.
	private int getResponseCodeFromBundle(Bundle b) {
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		return o == null ? 0 : ((Number) o).intValue();
	}

	public static String getResponseDesc(int code) {
		// For example, 7 gives "7:Item Already Owned" and -1001 gives "-1001:Unknown".
		return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
	}

	/**
	 * Lists the owned items on a background thread and answers on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// If another operation holds the flag, this throws on the calling thread before any thread
		// starts.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				// The listener gets this same Inventory on failure too, holding whatever pages
				// were read before the error.
				final Inventory inv = new Inventory();
				try {
					int response = queryPurchases(inv);
					if (response != 0) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Cleared on the worker thread before the answer is posted, so a new operation may
				// start by the time the listener runs.
				flagEndAsync();
				final IabResult queryResult = result;
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(queryResult, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			// A null token asks for the first page; each later call passes the token returned with
			// the page before.
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The two lists are read in step: signature i belongs to purchase data i.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// A purchase whose JSON can't be parsed throws JSONException, which ends the whole
				// query as IABHELPER_BAD_RESPONSE.
				inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return 0;
	}

	/**
	 * Consumes the purchase by its token on a background thread and answers on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Takes no async flag, so it can run alongside a purchase flow or an inventory query.
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The purchase token names what to consume; a nonzero code becomes a failed
					// result naming the sku.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
				}
				final IabResult consumeResult = result;
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}).start();
	}

	private synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			// The message names both operations, for example "refresh inventory" blocked by
			// "launchPurchaseFlow".
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Also called from the inventory worker thread; being synchronized with flagStartAsync, both
	 * see the same flag value.
	 */
	public synchronized void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}
}
