/*
 * Receives request and response callbacks through the IWXAPI held by ShareWeiXin, and reports each
 * share or invite outcome to ShareWrapper under the game object name also read from ShareWeiXin.
 * Both onCreate and onNewIntent pass the current intent to handleIntent, which calls back onReq or
 * onResp on this activity. Both callbacks end with finish(). onResume and onPause report to
 * ElberexApplication.
 */
package com.elberex.monster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elberex.plugin.ElberexApplication;
import com.elberex.plugin.ShareWeiXin;
import com.elberex.plugin.ShareWrapper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wxApi;
	/**
	 * Passed to every ShareWrapper callback below. It is read once in onCreate, so it keeps the
	 * value ShareWeiXin held when this activity was created.
	 */
	private String mGameObjectName;	    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WeXin","WXEntryActivity onCreate");
		// onNewIntent reuses this instance, so it relies on onCreate having run first.
		wxApi = ShareWeiXin.getInstance().getWXAPI();
		mGameObjectName = ShareWeiXin.getInstance().getObjName();
		wxApi.handleIntent(getIntent(), this);		
	}
	
	@Override 
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest delivery instead of the intent
		// that started the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("WeXin","WXEntryActivity : onReq");
		// Types 3 and 4 are only logged, and no request type produces a ShareWrapper callback.
		switch (req.getType()) {
		case 3: // ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX
			Log.d("WeXin","ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4: // ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
			Log.d("WeXin","ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
		finish();
	}

	/*
	 * 微信客户端返回的响应；transaction 以 ";" 分隔，第二段为分享类型
	 */
	@Override
	public void onResp(BaseResp resp) {			
		Log.d("WeXin","WXEntryActivity : onReq");		
		// Index 1 is compared, ignoring case, with SHARE_TYE.INVITE.toString(). If it matches, the
		// invite callbacks are used; any other value uses the share callbacks. For example, in
		// "abc;X" the compared part is X.
		String[] strs = resp.transaction.split(";");
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	Log.d("WeXin","BaseResp.ErrCode.ERR_OK");
        	if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString()))
        	    ShareWrapper.inviteSuccess(mGameObjectName);	        	
        	else
        	    ShareWrapper.shareSuccess(mGameObjectName);
        	break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	Log.d("WeXin","BaseResp.ErrCode.ERR_USER_CANCEL");
        	if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString()))
        	    ShareWrapper.inviteCancel(mGameObjectName);	        	
        	else
        	    ShareWrapper.shareCancel(mGameObjectName);
        	break;
        case BaseResp.ErrCode.ERR_SENT_FAILED:
        	// errStr is only logged. The game receives a fixed SHARE_RESULT string instead.
        	Log.d("WeXin","BaseResp.ErrCode.ERR_SENT_FAILED : " + resp.errStr);
        	if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString()))
        	    ShareWrapper.inviteFail(mGameObjectName, ShareWrapper.SHARE_RESULT.INVITERESULT_FAIL.toString());	        	
        	else
        	    ShareWrapper.shareFail(mGameObjectName, ShareWrapper.SHARE_RESULT.SHARERESULT_FAIL.toString());
        	break;
        // Auth denial and unlisted codes only log, so the game receives no result for them.
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	Log.d("WeXin","BaseResp.ErrCode.ERR_AUTH_DENIED");
        	break;
        default:
        	Log.d("WeXin","BaseResp.ErrCode.default : " + resp.errCode);
        	break;
        }
        finish();
	}	 	
	
	@Override
	public void onResume(){
		Log.d("WXEntryActivity", "onResume");
		super.onResume();
		// Paired with activityPaused in onPause. AlarmReceiver checks
		// ElberexApplication.isActivityVisible before posting a notification.
		ElberexApplication.activityResumed();	
	}
	
	@Override
	public void onPause(){
		Log.d("WXEntryActivity", "onPause");
		super.onPause();
		ElberexApplication.activityPaused();	
	}
}
