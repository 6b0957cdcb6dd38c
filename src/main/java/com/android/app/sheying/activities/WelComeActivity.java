package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.app.ch.R;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: WelComeActivity
 * @Description: 应用启动欢迎界面
 */
public class WelComeActivity extends BaseActivity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Does its setup in onCreate itself, leaving onMyCreate empty, and prints any exception it
		// catches.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_welcome);
			imageView=(ImageView) findViewById(R.id.web_image);
			// Asks the server for the Android download path and saves the "android" value, or ""
			// if there is none, under "androidPath" in preferUtils.
			getDownPath();
			initViewAndData();
			// When a user is logged in, the groups are loaded during the splash screen.
			if(isLogin(this)){
				loadAllGroups(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDownPath() {
		httpFactory.raiseRequest(false, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/Down/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					@SuppressWarnings("unchecked")
					String downPath=MethodUtils.getValueFormMap(
							(HashMap<String, Object>) result.getData(), "android", "");
					preferUtils.put("androidPath",downPath);
				}
			}
		});
	}
	/**
	 * 初始化控件，数据
	 */
	public void initViewAndData() {
		try {
			// The task runs on the timer's thread after 1000 ms, starts MainActivity and finishes
			// the splash screen.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					try{
						Intent intent = new Intent(WelComeActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			timer = new Timer();
			timer.schedule(task, 1000);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private Timer timer;

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops the pending task, so a splash screen destroyed within the
		// first second never opens MainActivity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		
	}
}
