/*
 * Settings screen whose clickable rows are all handled in onClick: logout, blacklist, password
 * change, cache clearing and about. On start a background thread checks whether the contacts can
 * be read, and if not it sets the address row's text to "已关闭".
 */
package com.android.app.sheying.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.utils.FileUtils;

/**
 *  系统设置
 *
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mysetting);
		
		initView();
	}
	
	private void initView()
	{
		try
		{
			itemView2 = (TextView)findViewById(R.id.addressText);
			findViewById(R.id.logout).setOnClickListener(this);
			findViewById(R.id.item3).setOnClickListener(this);
			findViewById(R.id.item4).setOnClickListener(this);
			findViewById(R.id.item5).setOnClickListener(this);
			findViewById(R.id.item6).setOnClickListener(this);			
			initItem2();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initItem2()
	{
		try
		{
			// The contacts query runs off the main thread; the text change is posted back with
			// runOnUiThread because views may only be changed on the UI thread.
			new Thread(){
				@Override
				public void run() {
					// Only the failure case changes the text; on success the row keeps the text
					// from the layout.
					if(!getReadAddressOk())
					{
						//没有读取通讯录的权限....
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								itemView2.setText("已关闭");
							}
						});
					}
				}
			}.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private TextView itemView2;

	@Override
	public void onClick(View v) {
		try
		{
			int id = v.getId();
			Intent i;
			switch (id) {
			case R.id.logout:
				logout(true, new BaseActivity.UserInfoCallBack() {
					@Override
					public void logoutCallBack() {
						// Sets RESULT_OK so the screen that opened settings can react to the
						// logout before this one closes.
						setResult(RESULT_OK);
						 finish();
					}
				});
				break;
				
			case R.id.item3: /*黑名单管理*/
				i = new Intent(this,MyBlacksActivity.class);
				startActivity(i);
				break;
				
			case R.id.item4: /*修改密码*/
				i = new Intent(this,PwdSetActivity.class);
				// fromType 2 is passed to PwdSetActivity for the password change.
				i.putExtra("fromType", 2);
				startActivity(i);
				break;
				
			case R.id.item5: /*缓存清理*/
		    	// Deletes the image cache files on the UI thread, then shows the completion toast.
		    	FileUtils.delAllFile(FileUtils.getImageFilesPath(this));
		    	toast("缓存清理完成");
				break;
				
			case R.id.item6: /*关于我们*/
		    	i = new Intent(this,AboutActivity.class);
				startActivity(i);	
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	 /**
	  * Counts a non-null cursor from a contacts query as read access. Any exception, such as a
	  * SecurityException when permission is missing, is caught and gives false. A null cursor also
	  * ends as false, because close then throws and is caught.
	  */
	 public boolean getReadAddressOk()
	 {
		boolean isReadOk = false;
		try
		{
			ContentResolver cr = getContentResolver();
	        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
	                null, null, null, null);
	        isReadOk = cursor != null;
	        cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		 return isReadOk;
	 }
}
