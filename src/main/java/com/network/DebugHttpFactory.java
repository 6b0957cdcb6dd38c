/*
 * Serves canned responses in place of network calls: when a task's key matches an entry in urlMap,
 * the stored JSON goes straight to the request factory and the task is marked as a debug task.
 */
package com.network;

import java.util.HashMap;
import java.util.Map;

public class DebugHttpFactory {
	public static HashMap<String, String> urlMap = new HashMap<String, String>();
	private static final boolean isDebug = true;
    public  static final String HttpID_GET_USER = "10";

    static {
    	urlMap.put(HttpID_GET_USER, "{\"errcode\":0,\"errmsg\":\"\",\"data\":{\"id\":54,\"unit\":3,\"price\":\"14\",\"doctorId\":\"2\"},\"ret\":true}");
    }
    
	public static boolean debugParams(BaseDataTask iTask, RequestFactory rf){
		boolean isEq = false;
		if (isDebug && iTask != null) {
			try {
				
				String taskKey = iTask.getTaskKey();
				for (Map.Entry<String, String> entry : DebugHttpFactory.urlMap.entrySet()) {
					String KEY = entry.getKey();
					String VALUE = entry.getValue();
					// A null task key throws here, and the catch leaves the result false.
					if(taskKey.equals(KEY)){
						iTask.setTaskType(BaseDataTask.TaskType.DebugType);
						rf.response(VALUE, iTask);
						isEq = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isEq;
	}
}
