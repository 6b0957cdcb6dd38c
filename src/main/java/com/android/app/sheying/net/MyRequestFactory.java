/*
 * Turns one BaseDataTask into a single xUtils HTTP call and hands the reply back through the
 * inherited response(result, task). Non-empty post entries become body parameters, with File
 * values sent as file parts. The query map always gets the user id and current coordinates before
 * getFullUrl builds the address from the task URL, that map and the post map. Each failure path
 * builds a JSON-like error body carrying ERROR_CODE_UNKNOWN, so callers parse one shape whether
 * the call worked or not.
 */
package com.android.app.sheying.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.sheying.activities.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.network.BaseDataTask;
import com.network.RequestFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyRequestFactory extends RequestFactory{

	public MyRequestFactory(Context context) {
		super(context);
	}

	@Override
	protected void httpRequest(final BaseDataTask cTask) {
		try {

			cTask.getUrl();
			// The 60000 ms timeout is set on the shared httpUtils before every send, so it also
			// applies to later requests made through the same instance.
			int socketTimeout = 60000;
			httpUtils.configTimeout(socketTimeout);
			// Body parameters are collected below whatever the method is, so a GET task with post
			// params still fills params.
			HttpRequest.HttpMethod httpMethod = (cTask.isPostRequest()) ? HttpRequest.HttpMethod.POST
					: HttpRequest.HttpMethod.GET;
			RequestParams params = new RequestParams();

			HashMap<String, Object> postP = cTask.getPostParams();
			if (postP != null) {
				try {
					if (postP.size() > 0) {
						Iterator<Map.Entry<String, Object>> iterator = postP
								.entrySet().iterator();
						while (iterator.hasNext()) {
							// Each entry has its own try, so one entry that fails to convert is
							// skipped and the rest are still sent.
							try {
								Map.Entry<String, Object> entry = iterator.next();
								String key = entry.getKey();
								Object value = entry.getValue();
								// Empty keys, null values and values whose text is empty are
								// dropped. For example, {"name": "", "age": 3} sends only age=3.
								if (!TextUtils.isEmpty(key) && value != null
										&& !"".equals(value.toString())) {
									if (value instanceof File) {
										params.addBodyParameter(key,(File) value);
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
			HashMap<String, Object> getParams = cTask.getGetParams();
			// When the task already has a query map, that same map is changed. The three puts
			// below overwrite any userid, latitude or longitude it held.
			if (getParams==null) {
				getParams = new HashMap<String,Object>();
			}
			getParams.put("userid", BaseActivity.getUid(mContext));
			// Joining with "" always yields text, and a null value becomes the literal null.
			getParams.put("latitude", BaseActivity.getLatStr()+"");
			getParams.put("longitude", BaseActivity.getLonStr()+"");
			httpUtils.send(
					httpMethod,
					cTask.getFullUrl(cTask.getUrl(), getParams, postP),
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							try {
								// org.json reads single-quoted keys leniently, and
								// JSONObject.quote escapes msg and wraps it in double quotes, so
								// quotes in the message cannot break the body.
								String result = "{'code': " + ERROR_CODE_UNKNOWN + ","
										+ "'msg': " + JSONObject.quote(msg)
										+ ", 'data': {}," + "'ret': false}";
								response(result, cTask);
								// The error is reported to analytics only after the caller has
								// been given its failure response.
								MobclickAgent.reportError(mContext, error);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							response(responseInfo.result, cTask);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			// This covers any exception thrown before send returns, such as in building the URL.
			// It answers with an empty msg.
			String result = "{'code': " + ERROR_CODE_UNKNOWN + ","
					+ "'msg': '', 'data': {}," + "'ret': false}";
			response(result, cTask);
		}
	}
}
