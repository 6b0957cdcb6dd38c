/* Stand-in for the Ping++ payment component (com.pingplusplus.android.PaymentActivity, declared under the alias
 * <package>.wxapi.WXPayEntryActivity; the billing service is served by no registry and is not rebuilt). Started
 * with the charge JSON in the extra "com.pingplusplus.android.PaymentActivity.CHARGE", it answers at once: RESULT_OK
 * with pay_result "fail" and an error_msg saying the payment service is not available. Only a test's own call of
 * setNextResult makes the next start answer that result instead (e.g. "success"); it is used once. */
package com.android.app.ch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    private static String nextResult;

    /** For tests: the pay_result the next start answers (then back to "fail"). */
    public static void setNextResult(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult;
        nextResult = null;
        Intent data = new Intent();
        if (result == null) {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "支付服务暂不可用");
        } else {
            data.putExtra("pay_result", result);
            data.putExtra("error_msg", "");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
