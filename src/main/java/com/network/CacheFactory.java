package com.network;

import android.content.Context;

import com.network.cache.ACache;

public class CacheFactory {
	 private static ACache aCache;

		private static boolean isOpenCache = true;
		/**
		 * Returns "" when the task is null, caching is off, or a read fails. A null task key falls
		 * back to the task URL, as in putCache. With a null context it reuses the last ACache,
		 * which throws if none was ever created and is caught here.
		 */
		public static String getCache(BaseDataTask iTask, RequestFactory rf, Context context){
			String resultCache = "";
			try {
				if(iTask != null && isOpenCache) {
					String taskKey = iTask.getTaskKey();
					if (taskKey == null) {
						taskKey = iTask.getUrl();
					}
					if(context!=null){
						aCache = ACache.get(context);
					}
					resultCache = aCache.getAsString(taskKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultCache;
		}
		/**
		 * A null task key falls back to the task URL. A null value is not stored and gives false.
		 */
		public static boolean  putCache(BaseDataTask iTask, Context context,  String valueStr){
			if(isOpenCache){
				String taskKey = iTask.getTaskKey();
				if (taskKey == null) {
					taskKey = iTask.getUrl();
				}
				if(context!=null){
					aCache = ACache.get(context);
				}
				if (valueStr != null) {
					aCache.put(taskKey, valueStr);
					return true;
				}
			
			}
			return false;
		}
}
