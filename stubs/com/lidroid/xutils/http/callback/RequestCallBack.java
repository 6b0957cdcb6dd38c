/* Stand-in for xUtils' RequestCallBack (xUtils is not served by any registry): every method is
 * called on the main thread by HttpUtils. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils' RequestCallBack also declares onStart and onCancelled. This stub has neither, so they
 * are never called.
 */
public abstract class RequestCallBack<T> {

    /** Progress of a download; total is the content length and always > 0. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
