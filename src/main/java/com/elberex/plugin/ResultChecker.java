/*
 * Parses a raw payment result string of the form resultStatus={…};memo={…};result={…} and decides
 * whether the payment succeeded. isPayOK needs three things: a "success" parameter equal to true,
 * an RSA signature that verifies against PartnerConfig.RSA_ALIPAY_PUBLIC, and status 9000. Parsing
 * errors are swallowed and leave fields null, which makes the later checks fail rather than throw.
 */
package com.elberex.plugin;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 *
 * 安全检查类
 *
 */
public class ResultChecker {

    // 返回码：交易成功状态码
    public final static int PAY_SUCCESS_STATUS_CODE = 9000;
    // 返回码：取消交易状态码
    public final static int PAY_CANCEL_STATUS_CODE  = 6001;
    // 返回码：交易失败状态码
    public final static int PAY_FAIL_STATUS_CODE    = 4000;

    // 返回码：表示参数错误的结果
    public final static int RESULT_INVALID_PARAM = 0;
    // 返回码：表示验签失败的结果
    public final static int RESULT_CHECK_SIGN_FAILED = 1;
    // 返回码：表示验签成功的结果
    public final static int RESULT_CHECK_SIGN_SUCCEED = 2;

    // 原始的从支付宝返回的信息
    String mContent;
    // 返回码
    String mResultStatus;
    // 待验签的参数
    String mResult;

    // 返回信息里提取出来的其他信息
    String mMemo;

    /**
     * Splits on ';' and matches each part by its prefix; a null rawResult throws inside the try
     * and leaves every field null.
     */
    public ResultChecker(String rawResult) {
        mContent = rawResult;
        try {
            // 获取未验签的参数
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    mResultStatus = getValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    mResult = getValue(resultParam, "result");
                }

                if (resultParam.startsWith("memo")) {
                    mMemo = getValue(resultParam, "memo");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value runs from after "key={" to the last '}' in the part; for "memo={abc}" that is
     * substring(6, 9), giving "abc", and inner braces are kept.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * Reads the "success" parameter from the '&'-separated result and strips its quotes, so
     * success="true" gives true; any error gives null, and isPayOK then treats the payment as not
     * OK.
     */
    private String getSuccess() {
    	String result = null;
    	try {
    		Log.d("ResultChecker","result : " + mResult);
			JSONObject objContent = BaseHelper.string2JSON(mResult, "&");
			result = objContent.getString("success");
			result = result.replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }

    /**
     * 对通知参数进行验签
     * @return 验签结果
     *            参数错误：{@link #RESULT_INVALID_PARAM}
     *            验签失败：{@link #RESULT_CHECK_SIGN_FAILED}
     *            验签成功：{@link #RESULT_CHECK_SIGN_SUCCEED}
     */
    int checkSign() {
        int retVal = RESULT_CHECK_SIGN_SUCCEED;

        try {
            // 内容为空，验签失败
            if (TextUtils.isEmpty(mResult)) {
                retVal = RESULT_CHECK_SIGN_FAILED;
            } else {
            	// The signed text is everything before &sign_type=; for
            	// a=1&success="true"&sign_type="RSA"&sign="x" it is a=1&success="true". If the
            	// marker is missing, indexOf gives -1, substring throws, and the result is
            	// RESULT_INVALID_PARAM.
            	int iSignContentEnd = mResult.indexOf("&sign_type=");
            	String signContent = mResult.substring(0, iSignContentEnd);
            	
                // 将通知参数转换成JSON对象
                JSONObject objContent = BaseHelper
                        .string2JSON(mResult, "&");

                String signType = objContent.getString("sign_type");
                signType = signType.replace("\"", "");
                String sign = objContent.getString("sign");
                sign = sign.replace("\"", "");

                Log.d("ResultChecker","content : " + signContent + ", sign : " + sign + ", public : " + PartnerConfig.RSA_ALIPAY_PUBLIC + ", signType : " + signType);
                
                // Only RSA is accepted; any other sign type counts as a failed check.
                if (signType.equalsIgnoreCase("RSA")) {
                	if(!SignUtils.doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC)) {
                		retVal = RESULT_CHECK_SIGN_FAILED;
                	}
                } else {
                	retVal = RESULT_CHECK_SIGN_FAILED;
                }
                
                Log.d("ResultChecker","retVal=" + retVal);
            }

        } catch (Exception e) {
            retVal = RESULT_INVALID_PARAM;

            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * 获取通知返回码，判断通知标识交易状态
     * @return 返回码，解析失败时为4001
     */
    public int getResultStatus() {
        // 4001 marks a missing or non-numeric status and differs from the 9000, 6001 and 4000
        // codes above.
        int ret = 4001;
        try {
            ret = Integer.parseInt(mResultStatus);
        } catch (Exception e) {
            e.printStackTrace();
            ret = 4001;
        }

        return ret;
    }
    
    public boolean isPayOK() {
    	boolean isPayOk = false;
    	// The && short-circuits, so checkSign runs only when success is true, and the status is
    	// read only after the signature verifies.
    	if("true".equalsIgnoreCase(getSuccess()) && checkSign() == RESULT_CHECK_SIGN_SUCCEED && PAY_SUCCESS_STATUS_CODE == getResultStatus()) {
    		isPayOk = true;
    	}
    	
    	return isPayOk;
    }
    
    @Override
    public String toString() {
        // Rebuilds the same format the constructor parses.
        return "resultStatus={" + mResultStatus + "};memo={" + mMemo
                + "};result={" + mResult + "}";
    }
}
