/* Stand-in for Umeng analytics' MobclickAgent (an online analytics service, not available here):
 * error reports are accepted and dropped. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
