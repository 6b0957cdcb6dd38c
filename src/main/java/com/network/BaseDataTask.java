/*
 * Describes one network request: subclasses supply the URL and parameters, while this base holds
 * per-task flags, a header map shared by every instance, and the URL builder. getFullUrl maps the
 * URL to the configured server, appends query parameters, then signs the query part and the POST
 * map with an MD5 digest added as a sign parameter.
 */
package com.network;

import android.text.TextUtils;

import com.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public  abstract class BaseDataTask  implements IBaseDataTask{
	public enum TaskType{
		DebugType,
		CacheType,
		WebType
	}
	private String taskKey;
	protected TaskType taskType = TaskType.WebType;
	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}
	private boolean isSaveCacheEnable = false;

	public boolean isSaveCacheEnable() {
		return isSaveCacheEnable;
	}

	public void setSaveCacheEnable(boolean isSaveCacheEnable) {
		this.isSaveCacheEnable = isSaveCacheEnable;
	}

	private boolean isShowWaitDialog = true;

	public boolean isShowWaitDialog() {
		return isShowWaitDialog;
	}

	public void setShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	private boolean isShowErrMsg = true;

	public boolean isShowErrMsg() {
		return isShowErrMsg;
	}

	public void setShowErrMsg(boolean isShowErrMsg) {
		this.isShowErrMsg = isShowErrMsg;
	}
    /**
     * Hooks with fixed defaults: results are not taken raw and requests are sent as POST.
     */
    public boolean isOriginalResult(){
    	return false;
    };
	/**
	 * Only read through getUpdatePeroid; nothing shown here changes it.
	 */
	private int updatePeroid = 10000;

	public int getUpdatePeroid() {
		return updatePeroid;
	}

	public boolean isPostRequest() {
		return true;
	}
	public  BaseDataTask() {
	}

	public String getTaskKey() {
		return taskKey;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	/**
	 * Hands back a new empty map on each call.
	 */
	@Override
	public HashMap<String, ? extends Object> getParam() {
		return  new HashMap<String, Object>();
	}
    /**
     * Static, so setHeader on any task replaces the headers every task returns from getHeaders.
     */
    private static  HashMap<String, String> headers = new HashMap<String, String>();
	
	public void setHeader(HashMap<String, String> headers) {
		BaseDataTask.headers = headers;
	}

	@Override
	public HashMap<String, String> getHeaders() {
		return headers;
	}
    /**
     * Empty callbacks, so a task that ignores results need not override them.
     */
    public void onOriginalResponse(String httpResult) {
		
	};
	
	@Override
	public void onResponse(HttpResult httpResult) {
		
	}

	/**
	 * Joins non-empty values as key=value, or the bare value when the key is empty, separated by
	 * &, in the map's iteration order. For example {a=1, b=2} can give a=1&b=2. A null or empty
	 * map gives an empty string.
	 */
	public String getParamsUrl(HashMap<String, ? extends Object> params){
		
		String url = "", key;
		StringBuilder paSb = new StringBuilder();
		if(params != null && params.size() > 0){
			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				Object ob=params.get(key);
				if(ob!=null&& !"".equals(ob.toString())){
					String value = params.get(key).toString();
	                 if (iterator.hasNext()) {
	                	 if(TextUtils.isEmpty(key)){
	                		 paSb.append(value)
	         				.append("&");
	                	 }else{
	                		 paSb.append(key + "=" + value)
	         				.append("&");
	                	 }
						
					} else {
						if(TextUtils.isEmpty(key)){
							paSb.append(value);
						}else{
							paSb.append(key + "=" + value);
						}
					}
				}
			}
			
			url = paSb.toString();
		}
		return url;
	}
	
	/**
	 * Both return null by default, so getFullUrl adds no query parameters and signs an empty POST
	 * string.
	 */
	public HashMap<String, Object> getGetParams() {
		return null;
	}
	public HashMap<String, Object> getPostParams() {
		return null;
	}
	public String getFullUrl(){
		return getFullUrl(getUrl(), getGetParams(),getPostParams());
	}
	/**
	 * The server addresses that the code names (http://203.0.113.x) are reached at the address that
	 * the system property ch.server gives (e.g. http://127.0.0.1:8080); unset, the URL stays as it is.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("ch.server");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^http://203\\.0\\.113\\.\\d+", server);
	}

	public  final String getFullUrl(String url,HashMap<String, ? extends Object> params,HashMap<String, ? extends Object> postParams){
		String result = toServer(url);
		if( params != null && params.size() > 0){
			String getUrl = getParamsUrl(params);
			// Parameters are joined with &, never with ?.
			result +="&"+getUrl;
		}
		// The sign covers the URL built so far; the unchecked cast lets any postParams map reach
		// getSign.
		result+="&sign="+getSign(result, (HashMap<String, Object>)postParams);
		LogUtils.showLog("url:"+result);
		return result;
	}	
	/**
	 * The digest input is three fixed salts around the query part of the URL and the POST string;
	 * if md5 throws, the sign is empty.
	 */
	private String getSign(String url,HashMap<String, Object> params){
		StringBuilder sb=new StringBuilder();
		sb.append("YOUR_SIGN_SALT_1");
		sb.append(getParams(url));
		sb.append("YOUR_SIGN_SALT_2");
		sb.append(postParams(params));
		sb.append("YOUR_SIGN_SALT_3");
		String str="";
		try {
			str = md5(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.showLog("getSign="+str);
		return str;
	}
    /**
     * Builds key=value pairs from the POST map much as getParamsUrl does, but skips File values
     * and null or empty values; a null map gives an empty string.
     */
    private static String postParams(HashMap<String, Object> params){
    	 String postStr="";
            if(params!=null){
    		 //params保存的是普通参数，用set<entry>的方式循环遍历普通参数
              Set<Map.Entry<String, Object>> en=params.entrySet();
              for (Iterator<Map.Entry<String, Object>> iterator = en.iterator();iterator.hasNext();) {
            	  Map.Entry<String, Object> entry = iterator.next();
                
            	  if(entry.getValue() instanceof File){//跳过文件
            		  continue;
            	  }
                  Object ob=entry.getValue();
                if(ob!=null&& !"".equals(ob.toString())){
                  if(iterator.hasNext()){
                  postStr+=entry.getKey()+"="+entry.getValue()+"&";
                  }else{
                		  postStr+=entry.getKey()+"="+entry.getValue();
                  }
                }
                  
              }
    	}
            LogUtils.showLog("postStr=="+postStr);
    	return postStr;
    }
    /**
     * Drops the piece before the first & and puts & after each remaining piece, so u&a=1&b=2
     * becomes a=1&b=2& with a trailing separator; a URL with no & gives an empty string.
     */
    private static String getParams(String url){
    	String getStr="";
    	String[] spStr = url.split("&");
    	for (int i = 0; i < spStr.length; i++) {
			if(i!=0){
			   getStr+=spStr[i]+"&";
			}
		}
    	LogUtils.showLog("getStr=="+getStr);
    	return getStr;
    }
    
    /**
     * Returns the lowercase hex of the MD5 digest of the UTF-8 bytes, always 32 characters.
     */
    public static String md5(String string) {
	    byte[] hash;
	    try {
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }

	    StringBuilder hex = new StringBuilder(hash.length * 2);
	    for (byte b : hash) {
	        // Pads bytes below 0x10 so each byte takes two digits, e.g. 0x0a becomes 0a rather
	        // than a.
	        if ((b & 0xFF) < 0x10) hex.append("0");
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString();
	}
}
