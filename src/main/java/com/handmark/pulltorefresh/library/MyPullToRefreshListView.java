/*
 * A pull-to-refresh list view that wires in the image loader's scroll listener and delays
 * completing a refresh by one second, then may change its mode.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MyPullToRefreshListView extends PullToRefreshListView {
	private Handler handler;
	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler=new Handler();
		initView();
	}
	public void initView(){
		if(ImageLoader.getInstance()!=null){
			// Both pause flags are false, so image loading keeps running while the list scrolls or
			// flings.
			setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		}
	}
   public void myOnRefreshComplete(final Mode mode){
	   handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
		    onRefreshComplete();
		    // Passing null skips the mode change and only ends the refresh.
		    if(mode!=null){
		    setMode(mode);
		    }
			
		}
	}, 1000);  
   }
}
