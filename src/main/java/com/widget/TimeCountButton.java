/*
 * A Button that counts down. startCount disables it, saves its text and shows the remaining
 * seconds once a second through messages on a Handler made in the constructor, then re-enables it
 * and restores the text at zero.
 */
package com.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class TimeCountButton extends Button{
	
	public static final int START_WHAT = 100;
	public static final int END_WHAT = 101;
	
	private int timeLen = 0;
	private Handler handler = null;
	public TimeCountButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case START_WHAT:
					// With startCount(3), the button shows 3, 2 and 1 a second apart, and the
					// fourth message restores the text.
					if(timeLen <= 0){
						setEnabled(true);
						setText(oldStr);
					}else{
						setText(String.valueOf(timeLen--));
						handler.sendEmptyMessageDelayed(START_WHAT,1000);
					}
					break;
				case END_WHAT:
					break;
				}
			}
		};
	}
	
	public void startCount(int zTime){
		timeLen = zTime;
		oldStr = getText().toString();
		setEnabled(false);
		// Clearing pending messages keeps a restart from running two countdowns at once.
		handler.removeMessages(START_WHAT);
		handler.sendEmptyMessage(START_WHAT);
	}
	public String oldStr = "";
	/**
	 * Setting timeLen to 0 makes any pending message restore the text and stop the countdown.
	 */
	public void endCount(){
		setText(oldStr);
		setEnabled(true);
		timeLen = 0;
	}
}
