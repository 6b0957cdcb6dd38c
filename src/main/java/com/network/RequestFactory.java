/*
 * Routes a BaseDataTask to debug data, the local cache or an HTTP call through a shared xUtils
 * HttpUtils, chosen by the task's type. Cache and network results, including synthetic JSON error
 * strings built here with the negative codes, are passed to response(). response() logs the
 * result, may cache it, turns it into an HttpResult, shows toasts, calls the task's onResponse and
 * dismisses the progress dialog. The public raiseRequest overloads only set the task's dialog and
 * error-message flags before dispatching.
 */
package com.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.JsonParser;
import com.utils.LogUtils;
import com.utils.MethodUtils;
import com.utils.ProgressDialogUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 请求返回底层调用，在Task进行统一工厂调用
 */
@SuppressWarnings("ALL")
public class RequestFactory {

    /**
     * 没有网络
     */
    public static final int ERROR_CODE_NoNet = -100;
    /**
     * 服务器处理任务出现异常
     */
    public static final int ERROR_CODE_SERVER = -200;
    /**
     * 重复登录
     */
    public static final int ERROR_CODE_REPETITION_LOGIN = -300;
    /**
     * 未知错误
     */
    public static final int ERROR_CODE_UNKNOWN = -400;

    /**
     * May be null; a null context skips the wait dialog, cache reads and writes, and toasts. The
     * dialog is shown only when it is an Activity.
     */
    protected Context mContext;

    /**
     * One instance serves every request from this factory; its timeout is set again before each
     * send.
     */
    protected HttpUtils httpUtils;

    protected static final String TAG = "RequestFactory";

    public RequestFactory(Context context) {
        this.httpUtils = new HttpUtils();
        this.mContext = context;
    }

    /**
     * 发起请求
     *
     * @param showWaitDialog
     * @param showErrorMsg
     * @param cTask
     */
    public void raiseRequest(boolean showWaitDialog, boolean showErrorMsg, BaseDataTask cTask) {
        cTask.setShowErrMsg(showErrorMsg);
        cTask.setShowWaitDialog(showWaitDialog);
        raiseRequest(cTask);
    }

    /**
     * 发起请求
     *
     * @param cTask
     */
    public void raiseRequest(boolean value, BaseDataTask cTask) {
        // A single flag drives both the wait dialog and the error toast.
        cTask.setShowErrMsg(value);
        cTask.setShowWaitDialog(value);
        raiseRequest(cTask);
    }

    /**
     * 发起请求,先缓存后网络
     *
     * @param cTask
     */
    public void raiseRequestCacheThenNet(boolean showWaitDialog, BaseDataTask cTask) {
        // The same task object is run twice and changed in between. The cache pass finishes
        // synchronously through response() before the type is switched to WebType, so onResponse
        // can fire twice: once with cached data, then with network data. Error toasts are off for
        // both passes.
        try {
            cTask.setShowErrMsg(false);
            cTask.setShowWaitDialog(showWaitDialog);
            cTask.setTaskType(BaseDataTask.TaskType.CacheType);
            raiseRequest(cTask);
            cTask.setShowErrMsg(false);
            cTask.setSaveCacheEnable(true);
            cTask.setTaskType(BaseDataTask.TaskType.WebType);
            raiseRequest(cTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void raiseRequest(BaseDataTask cTask) {
        try {

            // The dialog opened here is closed in response() when the task's wait-dialog flag is
            // set.
            if (null != mContext && cTask.isShowWaitDialog() && mContext instanceof Activity) {
                ProgressDialogUtils.showProgressDialog((Activity) mContext);
            }
            switch (cTask.getTaskType()) {
                case DebugType:
                    //调试
                    DebugHttpFactory.debugParams(cTask, this);
                    break;
                case CacheType:
                    //缓存
                    if (null != mContext) {
                        // A null cache result still goes to response(), which then hands the task
                        // an empty HttpResult.
                        String result = CacheFactory.getCache(cTask, this, mContext);
                        response(result, cTask);
                    }
                    break;
                case WebType:
                    //网络
                    requestNet(cTask);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestNet(BaseDataTask cTask) {
        // When offline, a JSON string with code -100 is built and passed to response() instead of
        // sending. Its code is not 10000, so the result is marked failed and the "network
        // unavailable" toast appears.
        if (!isNetworkConnected(mContext)) {
            String result = "{'code': " + ERROR_CODE_NoNet + "," +
                    "'errmsg': ''}";
            response(result, cTask);
        } else {
            httpRequest(cTask);
        }
    }

    /**
     * The send is asynchronous; both callbacks and the catch below end in response(), so the task
     * gets an answer on success, HTTP failure or a setup exception.
     */
    protected void httpRequest(final BaseDataTask cTask) {
        try {
            cTask.getUrl();
            // 60 * 1000 = 60000 ms, set on the shared HttpUtils before every send.
            int connectTimeouts = 60 * 1000;
            httpUtils.configTimeout(connectTimeouts);
            HttpRequest.HttpMethod params_method = null;
            // A null Boolean here throws when unboxed and ends in the outer catch with code -400.
            Boolean isPost = cTask.isPostRequest();
            if (isPost) {
                params_method = HttpRequest.HttpMethod.POST;
            } else {
                params_method = HttpRequest.HttpMethod.GET;
            }
            RequestParams params = new RequestParams();
            HashMap<String, Object> postParams = cTask.getPostParams();
            if (null != postParams) {
                try {
                    if (postParams.size() > 0) {
                        Set entrySet = postParams.entrySet();
                        for (Iterator it = entrySet.iterator(); it.hasNext(); ) {
                            // Each entry has its own try block, so one bad entry is skipped
                            // without losing the others.
                            try {
                                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                // Entries with an empty key, a null value or an empty string form
                                // are dropped. For example, {page=1, name=""} sends only page=1.
                                // File values go as file parts and all other values as strings.
                                if (!TextUtils.isEmpty(key) && value != null && !"".equals(value.toString())) {
                                    if (value instanceof File) {
                                        params.addBodyParameter(key, (File) value);
                                    } else {
                                        params.addBodyParameter(key, value.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            httpUtils.send(params_method, cTask.getFullUrl(cTask.getUrl(), cTask.getGetParams(), postParams), params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    // JSONObject.quote escapes the message, so quotes inside it cannot break the
                    // synthetic JSON. Code -400 marks it as failed.
                    String result = "{'code': " + ERROR_CODE_UNKNOWN + "," +
                            "'msg': " + JSONObject.quote(msg) + ", " +
                            "'data': {}," +
                            "'ret': false}";
                    response(result, cTask);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    response(responseInfo.result, cTask);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same shape as onFailure but with an empty msg, delivered at once on the calling
            // thread.
            String result = "{'code': " + ERROR_CODE_UNKNOWN + "," +
                    "'msg': '', " +
                    "'data': {}," +
                    "'ret': false}";
            response(result, cTask);
        }
    }

    /**
     * 网络请求响应
     *
     * @param result
     * @param cTask
     */
    public HttpResult response(String result, BaseDataTask cTask) {
        HttpResult httpResult = null;
        // Raw mode skips logging, caching, parsing, toasts and onResponse, and returns null.
        if (cTask.isOriginalResult()) {//是否直接返回源数据
            if (cTask.isShowWaitDialog()) {
                ProgressDialogUtils.dismissProgressDialog();
            }
            cTask.onOriginalResponse(result);
            return null;
        }
        httpResult = new HttpResult();
        try {
            if (result == null) {
                if (cTask.isShowWaitDialog()) {
                    ProgressDialogUtils.dismissProgressDialog();
                }
                // Returning here still runs the finally block, so onResponse receives this empty
                // HttpResult and the dialog is dismissed.
                return httpResult;
            }
            switch (cTask.getTaskType()) {
                case CacheType:
                    LogUtils.showLog(TAG, "缓存数据:url=" + cTask.getUrl() + ",method=" + (cTask.isPostRequest() ? "POST" : "GET") + ",getParams:" + cTask.getGetParams() + ",POST:" + cTask.getPostParams() + ",header:" + cTask.getHeaders() + ",result=" + result);
                    break;
                case DebugType:
                    LogUtils.showLog(TAG, "测试数据:url=" + cTask.getUrl() + ",method=" + (cTask.isPostRequest() ? "POST" : "GET") + ",params:" + cTask.getParam() + ",header:" + cTask.getHeaders() + ",result=" + result);
                    break;
                case WebType:
                    LogUtils.showLog(TAG, "网络请求数据:url=" + cTask.getFullUrl() + ",method=" + (cTask.isPostRequest() ? "POST" : "GET") + ",GetParams:" + cTask.getGetParams() + ",PostParams:" + cTask.getPostParams() + ",header:" + cTask.getHeaders() + ",result=" + result);
                    break;
            }
            try {
                //保存缓存
                if (cTask.isSaveCacheEnable()
                        && cTask.getTaskType().equals(BaseDataTask.TaskType.WebType)) {
                    if (mContext != null) {
                        CacheFactory.putCache(cTask, mContext, result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //对结果进行格式化
            httpResult = formatResult(result);
            //errMsg
            if (!httpResult.isRet() && mContext != null) {
                // The no-network toast ignores the showErrMsg flag. Other failures show msg only
                // when showErrMsg is set, msg is non-empty and the code is not 20000.
                if (httpResult.getErrcode() == ERROR_CODE_NoNet) {
                    Toast.makeText(mContext, "网络不可用，请检查您的网络设置或稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    if (cTask.isShowErrMsg()) {
                        String errormag = httpResult.getErrmsg();
                        if (!TextUtils.isEmpty(errormag)) {
                            if (httpResult.getErrcode() != 20000)
                                Toast.makeText(mContext, errormag, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path except raw mode, even after an exception left httpResult
                // partly filled. Exceptions from the task are caught so the dialog is still
                // dismissed.
                cTask.onResponse(httpResult);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            try {
                if (cTask.isShowWaitDialog()) {
                    ProgressDialogUtils.dismissProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return httpResult;
    }

    /**
     * 统一结果格式
     *
     * @param result
     * @return
     */
    private HttpResult formatResult(String result) {
        // Missing fields default to code -1, total -1 and msg "". ret is true only for code 10000.
        // For example, {"code":10000,"data":[1]} gives ret true with data [1], while the offline
        // string gives errcode -100, ret false and the whole string as data. A null or empty input
        // returns an untouched HttpResult.
        HttpResult httpResult = new HttpResult();
        try {
            if (result != null && !result.equals("")) {
                Map<String, Object> resMap = JsonParser.getMapFromJson(result);
                httpResult.errcode = MethodUtils.getIntValueFormMap("code", -1, resMap);
                httpResult.total = MethodUtils.getIntValueFormMap("total", -1, resMap);
                httpResult.errmsg = MethodUtils.getValueFormMap(resMap, "msg", "");
                httpResult.setRet((10000 == httpResult.errcode));
                Object obj = resMap.get("data");
                if (null == obj) {
                    // With no "data" key, the whole raw string is kept as data so callers can
                    // still read it.
                    httpResult.setData(result);
                } else {
                    httpResult.setData(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, data still holds the raw text, while code and msg keep whatever
            // was set before the failure.
            httpResult.setData(result);
        }
        return httpResult;
    }

    /**
     * 检测网络是否连接
     *
     * @param context
     * @return 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Only the active network is checked, and isAvailable() decides the answer. No active
        // network returns false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }


}
