/*
 * Part of the stand-in for the WeChat SDK, which no registry serves. The WeChat app is a host and
 * is not rebuilt. The API asks the PackageManager for WeChat's package, hands a request to that app
 * in an ACTION_SEND Intent whose extras carry its fields (named "wx_" and the field, with
 * "wx_appId"), and reads the Intent with which WeChat starts <app package>.wxapi.WXEntryActivity:
 * with "wx_errCode" it is a reply (also "wx_errStr" and "wx_transaction"), else a request of type
 * "wx_type".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private Context mContext;
		private String mAppId;

		WXAPI(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Bundle extras = new Bundle();
			extras.putString("wx_appId", mAppId);
			req.toBundle(extras);
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).putExtras(extras);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null) {
				return false;
			}
			if (intent.hasExtra("wx_errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("wx_errCode", 0);
				resp.errStr = intent.getStringExtra("wx_errStr");
				resp.transaction = intent.getStringExtra("wx_transaction");
				handler.onResp(resp);
			} else {
				BaseReq req = new BaseReq(intent.getIntExtra("wx_type", 0));
				req.transaction = intent.getStringExtra("wx_transaction");
				handler.onReq(req);
			}
			return true;
		}
	}
}
