/*
 * Exercises xUtils database and download features from four buttons. onCreate opens or creates the
 * database named testDB and makes the HTTP helper. click then does one of four things: saves or
 * updates a Person with id 1, reads that Person back and logs it, downloads an APK while showing
 * progress on the third button, or shows an upgrade dialog for the same package. Any exception in
 * click is caught and printed, so a failure leaves the screen unchanged.
 */
package com.android.myapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.myapi.bean.Person;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.utils.CustomAppUpgradeDialog;
import com.utils.FileUtils;

import java.io.File;

/**
 * xUtils网络架包用到的实例
 * <p>
 * 功能：数据库操作，网络下载</br>
 * </P>
 * 
 */
public class ActivityXUtilsOperate extends BaseActivity {
	private HttpUtils httpUtils;
	public static final String tag = "XUtil";
	/**
	 * Database handle created in onCreate and shared by the save and read branches.
	 */
	DbUtils utils = null;
	private TextView button3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xutils_demo);
		button3 = (TextView) findViewById(R.id.button3);
		utils = DbUtils.create(this, "testDB");
		httpUtils = new HttpUtils();// 网络请求框架
	}

	/**
	 * 相应控件方法
	 * 
	 * @param v
	 */
	public void click(View v) {
		try {
			Intent intent = null;
			boolean isOpen = false;
			String result = null;
			int id = v.getId();
			if (id == R.id.button1) {
				Person p = new Person();
				String personId = "1";
				// A fixed id makes repeated presses update one row instead of adding new ones.
				p.setId(personId);
				p.setName("name" + personId);
				utils.saveOrUpdate(p);
			} else if (id == R.id.button2) {
				// Press button1 first so that a row with id 1 exists to be read back.
				Person p = utils.findFirst(Selector.from(Person.class).where("id",
						"=", "1"));
				result = p.toString();
			} else if (id == R.id.button3) {
				String url = "http://203.0.113.14/dd.myapp.com/16891/3C5F0A1D62207A6462D0D4AE658422E7.apk?mkey=54d8a85fa7ffdc89&f=a10e&fsname=com.shs.doctortree_2.00_200.apk&asr=8eff&p=.apk";
				httpUtils.download(com.network.BaseDataTask.toServer(url), FileUtils.getAppDownloadName(this),
						false, false, new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// The percentage is current times 100 divided by total in long
								// arithmetic; e.g. 250 of 1000 bytes shows 25%.
								button3.setText("下载:" + current * 100 / total
										+ "%");
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								button3.setText("下载");
								Toast.makeText(ActivityXUtilsOperate.this,
										"下载完成", Toast.LENGTH_SHORT).show();
							};

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(ActivityXUtilsOperate.this,
										"下载失败", Toast.LENGTH_SHORT).show();
							};
						});
			} else if (id == R.id.button4) {
				CustomAppUpgradeDialog.getInstance().showUpgradeAppDialog(this,
						"http://203.0.113.14/dd.myapp.com/16891/3C5F0A1D62207A6462D0D4AE658422E7.apk?mkey=54d8a85fa7ffdc89&f=a10e&fsname=com.shs.doctortree_2.00_200.apk&asr=8eff&p=.apk");
			}

			// Only the read branch sets result, so only that branch logs.
			if (!TextUtils.isEmpty(result)) {
				Log.e(tag, result);
			}
			if (isOpen) {
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
