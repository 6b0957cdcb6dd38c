package com.network;

import java.util.HashMap;

/**
 * Describes one request: its parameters, URL, headers and the callback that receives its
 * asynchronous result.
 */
public interface IBaseDataTask {
	//请求参数
     HashMap<String, ? extends Object> getParam();
     //请求URL
     String getUrl() ;
     /**
      * @param httpResult
      * 异步结果方法
      */
     void onResponse(HttpResult httpResult); 
     /**
      * @return
      * 请求头
      */
     HashMap<String, ? extends Object> getHeaders(); 
}
