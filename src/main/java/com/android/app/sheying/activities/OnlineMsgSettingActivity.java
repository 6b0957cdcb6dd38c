/*
 * Shows one group's details from the serialized map passed in the "data" extra, and lets the user
 * edit them, invite members, share an invite, or leave the group. Text fields other than the time
 * are edited in CommonUpdateActivity through request codes. Each returned value is combined with
 * the other fields' current text and posted by updateGroup, and the label changes only when the
 * server accepts it. Invited users come back from InviteActivity and are posted by joinGroup, then
 * merged into the avatar strip without duplicate uids. Leaving sends a group notification and then
 * an HTTP request, and on success clears the cached group and returns to MainActivity.
 */
package com.android.app.sheying.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ShareUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DeviceUtil;
import com.utils.DialogUtils;
import com.utils.ImageUtils;
import com.utils.LogUtils;
import com.utils.MethodUtils;
import com.widget.HorizontalListView;

import io.rong.app.DemoContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.dialog.timeView.wheelview.WheelView;
import com.dialog.timeView.wheelview.adapters.ArrayWheelAdapter;
import com.widget.TitleBar;

public class OnlineMsgSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Group record taken from the intent. The code reads the keys id, uid (the owner), name,
	 * time_area, area, subject, details and member.
	 */
	private HashMap<String, Object> groupData = null;
	/**
	 * Labels for name, time_area, area, subject and details in that order. Every update reads all
	 * five back, so their text is the current state sent to the server.
	 */
	private TextView text0, text1, text2, text3, text4 ;
	private ShareUtils shareUtils;
	/**
	 * Becomes true after a successful update or join, so that onBackKeyCall returns RESULT_OK to
	 * the caller.
	 */
	private boolean isUpdata = false;
	private HorizontalListView headListView;
	/**
	 * Request codes do not follow the item ids: 0 is name (item0), 1 is subject (item3), 2 is
	 * details (item4), 3 is area (item2) and 4 is the invite screen.
	 */
	public final static int REQCODE_Update0 =  1000;
	public final static int REQCODE_Update1 =  1001;
	public final static int REQCODE_Update2 =  1002;
	public final static int REQCODE_Update3 =  1003;
	public final static int REQCODE_Update4 =  1004;
	/**
	 * Backing list of the avatar adapter. updateHeader keeps its uids unique.
	 */
	private ArrayList<HashMap<String, Object>> fList = new ArrayList<HashMap<String,Object>>();
	private MyAdatper hListViewAdapter;
	private String curYMR = ""; 
	
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_online_msg_setting);
		groupData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		text0 = (TextView) findViewById(R.id.text0);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.item0).setOnClickListener(this);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
		findViewById(R.id.item2).setOnClickListener(this);
		findViewById(R.id.item4).setOnClickListener(this);
		shareUtils = new ShareUtils(this);
		// The group id serves as the invite code in the share text and is formatted into
		// Constants.H5_URL_QunZYQ for the share link.
		shareUtils.initShared("我要抱抱!", "快来!我想请你吃饭! 你记得带钱包啊!邀请码："+MethodUtils.getValueFormMap(groupData, "id", "")+",", 
				String.format(Constants.H5_URL_QunZYQ, MethodUtils.getValueFormMap(groupData, "id", "")), com.android.myapi.R.drawable.ic_launcher);
		
		// initAddView creates the adapter before it calls updateHeader, which needs both
		// hListViewAdapter and headListView to be set.
		initView();
		initAddView();
		setViewData();
	}
	/**
	 * 初始化list集合
	 */
	public void initAddView(){
		try {
			headListView = (HorizontalListView) findViewById(R.id.facesList);
			hListViewAdapter = new MyAdatper(fList);
			headListView.setAdapter(hListViewAdapter);
			headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are member maps. A tap opens StrangerActivity with the uid and fromType
					// 1, and a row with an empty uid does nothing.
					HashMap<String, Object> row =  (HashMap<String, Object>) parent.getItemAtPosition(position);
					String uid = MethodUtils.getValueFormMap(row, "uid", "");
						if(!TextUtils.isEmpty(uid)){
							Intent intent = new Intent(OnlineMsgSettingActivity.this, StrangerActivity.class);
							intent.putExtra("data", MethodUtils.getValueFormMap(row, "uid", ""));
							intent.putExtra("fromType", 1);
							startActivity(intent);
						}
				}
			});
			// If "member" is missing or is not an ArrayList, updateHeader is not called and the
			// strip keeps its layout visibility.
			Object ob = groupData.get("member");
			fList.clear();
			if(ob instanceof ArrayList){
				updateHeader((ArrayList<HashMap<String, Object>>)ob);
			}
			findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chosen users come back in onActivityResult under REQCODE_Update4.
					Intent intent = new Intent(OnlineMsgSettingActivity.this, InviteActivity.class);
					intent.putExtra("gid", MethodUtils.getValueFormMap(groupData, "id", ""));
					startActivityForResult(intent, REQCODE_Update4);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * 添加用户到listview
	 * @param rows
	 */
	public void  updateHeader(ArrayList<HashMap<String, Object>> rows){
		// Each incoming row is checked against fList by a linear scan of uids and appended only
		// when no match is found. For example, fList uids [a, b] merged with rows [b, c] gives [a,
		// b, c]. Rows without a uid compare as "" and therefore match each other.
		if(rows != null){
			for (HashMap<String, Object> row : rows) {
				String uid = MethodUtils.getValueFormMap(row, "uid", "");
				int i = 0;
				for (; i < fList.size(); i++) {
					String temId = MethodUtils.getValueFormMap(fList.get(i), "uid", "");
					if(uid.equals(temId)){
						break;
					}
				}
				if(i >= fList.size()){
					fList.add(row);
				}
			}
			//记录相关数据到缓存
			DemoContext.getInstance().addUserInfo2DB(rows.toArray(new HashMap[]{}));
			hListViewAdapter.notifyDataSetChanged();
		}
		// The strip is hidden while there are no members. This check also runs when rows is null.
		if(fList.size() <= 0){
			headListView.setVisibility(View.GONE);
		}else{
			headListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置数据
	 */
	private void setViewData() {
		// A missing key shows as empty text.
		text0.setText(MethodUtils.getValueFormMap(groupData, "name", ""));
		text1.setText(MethodUtils.getValueFormMap(groupData, "time_area", ""));
		text2.setText(MethodUtils.getValueFormMap(groupData, "area", ""));
		text3.setText(MethodUtils.getValueFormMap(groupData, "subject", ""));
		text4.setText(MethodUtils.getValueFormMap(groupData, "details", ""));
	}

	private void initView() {
		// The title bar's right text opens the share view, anchored to the root view R.id.mainId.
		titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils.openCustomShareView(
						OnlineMsgSettingActivity.this,
						findViewById(R.id.mainId));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A fresh map is built for each result and filled only by the edit cases.
		HashMap<String, Object> row = new HashMap<String, Object>();
		if(resultCode == RESULT_OK){
			String value ;
			switch (requestCode) {
				case REQCODE_Update4: 
					// The invite result holds a list of user maps. Any other payload type is
					// ignored.
					Serializable serializable = data.getSerializableExtra("data");
					if(serializable instanceof ArrayList){
						ArrayList<HashMap<String, Object>> temList = (ArrayList<HashMap<String, Object>>)serializable;
						joinGroup(temList);
					}
					break;
				case REQCODE_Update3:
					value = data.getStringExtra("data");
					// The server always receives all five fields: the new value plus the other
					// labels' current text. For REQCODE_Update3, area is the returned value, and
					// text2 shows it only after updateGroup succeeds.
					row.put("time_area", text1.getText().toString().trim());
					row.put("area", value);
					row.put("name", text0.getText().toString().trim());
					row.put("subject", text3.getText().toString().trim());
					row.put("details", text4.getText().toString().trim());

					updateGroup(row, value, text2);
					break;
				case REQCODE_Update0:
					value = data.getStringExtra("data");
					row.put("time_area", text1.getText().toString().trim());
					row.put("area", text2.getText().toString().trim());
					row.put("name", value);
					row.put("subject", text3.getText().toString().trim());
					row.put("details", text4.getText().toString().trim());
					updateGroup(row, value, text0);
					break;
				case REQCODE_Update1:
					value = data.getStringExtra("data");
					row.put("time_area", text1.getText().toString().trim());
					row.put("area", text2.getText().toString().trim());
					row.put("subject", value);
					row.put("name", text0.getText().toString().trim());
					row.put("details", text4.getText().toString().trim());
					updateGroup(row, value, text3);
					break;
				case REQCODE_Update2:
					value = data.getStringExtra("data");
					row.put("time_area", text1.getText().toString().trim());
					row.put("area", text2.getText().toString().trim());
					row.put("name", text0.getText().toString().trim());
					row.put("subject", text3.getText().toString().trim());
					row.put("details", value);
					updateGroup(row, value, text4);
					break;
				default:
					break;
			}
		}
		
		shareUtils.dealOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the edit cases use this intent. The fromType values sent are 8 for area, 1 for
		// subject, 9 for details and 15 for name, and the current label text goes in "content".
		Intent intent = new Intent(this, CommonUpdateActivity.class);
		switch (v.getId()) {
			case R.id.item1:
				// The time is edited in a popup with two wheels rather than in another activity.
				updateTime();
				break;
			case R.id.item2:
				//餐厅
				intent.putExtra("fromType", 8);
				intent.putExtra("content", text2.getText().toString().trim());
				startActivityForResult(intent, REQCODE_Update3);
				break;
			case R.id.item3:
				//话题
				intent.putExtra("fromType", 1);
				intent.putExtra("content", text3.getText().toString().trim());
				startActivityForResult(intent, REQCODE_Update1);
				break;
			case R.id.item4:
				intent.putExtra("fromType", 9);
				intent.putExtra("content", text4.getText().toString().trim());
				startActivityForResult(intent, REQCODE_Update2);
				break;
			case R.id.item0:
				//名称
				intent.putExtra("fromType", 15);
				intent.putExtra("content", text0.getText().toString().trim());
				startActivityForResult(intent, REQCODE_Update0);
				break;
			case R.id.logout:
				// The owner, whose uid equals the group's "uid", is offered the dismiss URL, and
				// everyone else the quit URL. One listener serves both dialog buttons, and only
				// BUTTON_POSITIVE starts logoutGroup.
				String uid = MethodUtils.getValueFormMap(groupData, "uid", "");
				if(getUid(this).equals(uid)){
					//解散群组
					DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									//解散群组
									logoutGroup(Constants.DismissGroup_URL);
									break;
								default:
									break;
							}
							
						}
					};
					
					DialogUtils.showDialog(this, "", "注意：您退出饭局后，此饭局将自动解散。是否解散群组？", 
							"解散群组", "取消", listen, listen);
				}else{
					//退出群组
					DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									logoutGroup(Constants.GroupQuit_URL);
									break;
								default:
									break;
							}
							
						}
					};
					
					DialogUtils.showDialog(this, "", "您确定退出该群组吗？", 
							"退出", "取消", listen, listen);
				}

				break;

			default:
				break;
		}
	}
	/**
	 * 退出群组
	 */
	public void logoutGroup(final String url){
		final String text;
		// The notice text depends on which URL was passed: nickname plus "(群主)解散了该饭局" for
		// dismissal, otherwise nickname plus "退出".
		if(Constants.DismissGroup_URL.equals(url)){
			text =  getUserInfo(this).getNickname()+"(群主)解散了该饭局";
		}else{
			text =  getUserInfo(this).getNickname()+"退出";
		}
		InformationNotificationMessage message = new InformationNotificationMessage(text);
		// The notification goes to the group conversation keyed by the group id before the HTTP
		// request and does not depend on its result. Both callbacks only print a blank line.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, 
				MethodUtils.getValueFormMap(groupData, "id", ""), message, text, text, new RongIMClient.SendMessageCallback() {
			
			@Override
			public void onSuccess(Integer arg0) {
				System.out.println();
			}
			
			@Override
			public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
				System.out.println();
			}
		});
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				// Query parameters are the group id as gid and the current user's uid.
				getP.put("gid", MethodUtils.getValueFormMap(groupData, "id", ""));
				getP.put("uid", getUid(getApplicationContext()));
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				// On success the group id is removed from the saved own-groups map when present,
				// GroupListUpdata is broadcast, MainActivity is started, the local conversation is
				// removed and this screen finishes. A failed result changes nothing.
				if(result.isRet()){
					toast("退出群组成功");
					HashMap<String, Object> resu = getOwnGroups(OnlineMsgSettingActivity.this);
					if(resu.containsKey(MethodUtils.getValueFormMap(groupData, "id", ""))){
						resu.remove(MethodUtils.getValueFormMap(groupData, "id", ""));
						saveOwnGroups(resu, OnlineMsgSettingActivity.this);
					}
					sendBroadcast(new Intent(MyRongYReceicer.GroupListUpdata));
					Intent intent = new Intent(OnlineMsgSettingActivity.this, MainActivity.class);
					startActivity(intent);
					RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, 
							MethodUtils.getValueFormMap(groupData, "id", ""), null);
					finish();
				}
			}
		});
	}
	/**
	 * 加入群组
	 * @param temList
	 */
	public void joinGroup(final ArrayList<HashMap<String, Object>> temList){
		// With a null or empty list no request is made.
		if(temList == null || temList.size() <= 0)
			return;
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.AddGroup_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("gid", MethodUtils.getValueFormMap(groupData, "id", ""));
				getP.put("uid", getUid(OnlineMsgSettingActivity.this));
				getP.put("type", "2");

				// The uids are joined as repeated array parameters. For uids a, b and c the string
				// is "uids[]=a&uids[]=b&uids[]=c", with no trailing "&" because the last index
				// skips it.
				if(temList.size() > 0){
					StringBuffer idStr = new StringBuffer();
					for (int i = 0; i < temList.size(); i++) {
						if(i == temList.size()-1){
							idStr.append("uids[]=").append(MethodUtils.getValueFormMap(temList.get(i), "uid", ""));
						}else{
							idStr.append("uids[]=").append(MethodUtils.getValueFormMap(temList.get(i), "uid", ""))
								.append("&");
						}
					}
					getP.put("", idStr);
					return getP;
				}
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet()){
					// Accepted invitees are merged into the avatar strip, and rows whose uid is
					// already shown are not added again.
					isUpdata = true;
					updateHeader(temList);
				}
			}
		});
	
	}
	/**
	 * 更改群组信息
	 * @param postP
	 * @param value
	 * @param view
	 */
	public void updateGroup(final HashMap<String, Object> postP, final String value, final TextView view){
		// The group id, the user's uid and debug=1 go in the query, and postP is the body. On
		// success the given label shows value and isUpdata is set, while a failure leaves the
		// label unchanged.
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.UpdateGroup_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("id", MethodUtils.getValueFormMap(groupData, "id", ""));
				getP.put("uid", getUid(getApplicationContext()));
				getP.put("debug", "1");
				return getP;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				return postP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet()){
					isUpdata = true;
					view.setText(value);
				}
			}
		});
	}
	/**
	 * 返回数据
	 */
	@Override
	public boolean onBackKeyCall() {
		// RESULT_OK is set only when something changed. Otherwise the caller receives the default
		// result.
		if(isUpdata){
			setResult(RESULT_OK);
		}
		finish();
		return super.onBackKeyCall();
	}
	/**
	 * 获取可用的时间段
	 * @return
	 */
	public String[] getTimeInterval(){
		// Builds 48 half-hour labels from "00:00" to "23:30". Hour h sits at index 2h and its half
		// hour at 2h+1, so 9 gives "09:00" at 18 and "09:30" at 19.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String item = i+"";
			if(i < 10){
				item = "0"+i;
			}
			list.add(item+":00");
			list.add(item+":30");
		}
		return list.toArray(new String[]{});
	}
	/**
	 * 显示更新时间弹窗
	 */
	public void updateTime(){
		try{
			String curHour = "";
			try{
				String timeText = text1.getText().toString();
				if(!TextUtils.isEmpty(timeText)){
					// Takes the hour between the first space and the first colon, so text such as
					// "x 18:30 " yields "18". If either character is missing, substring throws,
					// the exception is caught, and curHour stays empty.
					curHour = timeText.substring(timeText.indexOf(" "), timeText.indexOf(":")).trim();
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
			View view = View.inflate(this, R.layout.custom_dingc_time, null);
			final WheelView item1 = ((WheelView)view.findViewById(R.id.item1));
			final WheelView item2 = ((WheelView)view.findViewById(R.id.item2));
			
			// The day wheel does not read this array's contents. Its labels are computed from the
			// index, and its count comes from type 1.
			String[] st = new String[10];
			final MyWheelAdapter adapter1 = new MyWheelAdapter(this, st, 1, item1);
			item1.setViewAdapter(adapter1);
			
			final String st2[] = getTimeInterval();
			MyWheelAdapter wheelAdatper2 = new MyWheelAdapter(this, st2, 2, item2);
			item2.setViewAdapter(wheelAdatper2);
			
			// Without an hour from the label, the current hour in "HH" form is used.
			if(TextUtils.isEmpty(curHour))
				curHour = DateUtils.date2String(new Date(), "HH");
			// The first slot starting with the hour is its ":00" slot. For example, "18" selects
			// index 36, "18:00".
			for (int i = 0; i < st2.length; i++) {
			  	if(st2[i].startsWith(curHour)){
			  		item2.setCurrentItem(i);
					break;
			  	}
			}
			item1.setVisibleItems(7);
			// The popup is 90% of the window width and a third of its height, shown centred over a
			// background dimmed to alpha 0.5.
			int w = DeviceUtil.getWindowWidth(this)*9/10;
			int h = DeviceUtil.getWindowHeight(this)/3;
			final PopupWindow popupWindow = DialogUtils.createPopupView(this, view, w, h);
			DialogUtils.setAlpha(this, 0.5f);
			popupWindow.showAtLocation(this.findViewById(R.id.mainId), Gravity.CENTER, 0, 0);
			View.OnClickListener listen = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						switch (v.getId()) {
						case R.id.ok:
							
							try {
								//禁止时间小于当前时间
								Date date = DateUtils.string2Data(adapter1.getTimeStr(item1.getCurrentItem())
										+" "+item2.getCurrentValue(), "yyyy-MM-dd HH:mm");
								long dTime = System.currentTimeMillis() - date.getTime();
								
								if(dTime > 0){
									toast("饭局时间不应早于当前时间");
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							// The newline between date and weekday is removed and a trailing space
							// is added. updateGroup receives the trimmed text and sets text1 again
							// on success.
							String timeValue = (item1.getCurrentValue().replace("\n", "")+" "+item2.getCurrentValue()+" ");
							text1.setText(timeValue);
							HashMap<String, Object> row = new HashMap<String, Object>();
							row.put("time_area", text1.getText().toString().trim());
							row.put("area", text2.getText().toString().trim());
							row.put("name", text0.getText().toString().trim());
							row.put("subject", text3.getText().toString().trim());
							row.put("details", text4.getText().toString().trim());
							updateGroup(row, text1.getText().toString().trim(), text1);
							popupWindow.dismiss();
							break;

						case R.id.no:
							popupWindow.dismiss();
							break;
						default:
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			view.findViewById(R.id.no).setOnClickListener(listen);
			view.findViewById(R.id.ok).setOnClickListener(listen);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	class MyWheelAdapter extends ArrayWheelAdapter<String>{
		/**
		 * Type 1 is the day wheel and type 2 the half-hour wheel.
		 */
		private int type = 1;//1:日期 2：时间
		/**
		 * Captured once when the adapter is built. Day index 0 is that moment's date, and every
		 * other index is an offset of whole days from it.
		 */
		private long currentTime = System.currentTimeMillis();
		private WheelView view;
		private String[] items = null;
		public MyWheelAdapter(Context context, String[] items, int type, WheelView view) {
			super(context, items);
			this.type = type;
			this.view = view;
			this.items = items;
		}
		
		public String getTimeStr(int index){
			//86400000 一天的毫秒数
			long time = currentTime + index * 24* 60 * 60 * 1000L;
			LogUtils.showLog("myTime", "currentTime:"+currentTime+",index:"+index+",time:"+time);
			return DateUtils.date2String(new Date(time), "yyyy-MM-dd");
		}
		
		@Override
		public CharSequence getItemText(int index) {
			String str = "";
			switch (type) {
			case 1:
				//86400000 一天的毫秒数
				long time = currentTime + index * 24* 60 * 60 * 1000L;
				LogUtils.showLog("myTime", "currentTime:"+currentTime+",index:"+index+",time:"+time);
				Date date = new Date(time);
			
				String wStr = "";
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				switch (dayOfWeek) {
				case Calendar.SUNDAY:
					wStr = "星期天";
					break;
				case Calendar.MONDAY:
					wStr = "星期一";
					break;
				case Calendar.TUESDAY:
					wStr = "星期二";
					break;
				case Calendar.WEDNESDAY:
					wStr = "星期三";
					break;
				case Calendar.THURSDAY:
					wStr = "星期四";
					break;
				case Calendar.FRIDAY:
					wStr = "星期五";
					break;
				case Calendar.SATURDAY:
					wStr = "星期六";
					break;

				default:
					break;
				}
				
				
				str = DateUtils.date2String(date, "MM月dd日") + "\n" + wStr;
				break;
			case 2:
				// An index past the end of items yields an empty string.
				if(index < items.length)
					str = items[index];
				
				break;
			default:
				break;
			}
			return str;
		}

		@Override
		public int getItemIndex() {
			return view.getCurrentItem();
		}
		
		@Override
		public int getItemsCount() {
			// Type 1 reports Integer.MAX_VALUE items, so the day wheel runs forward from today
			// without a fixed end. Type 2 reports the 48 slots, and any other type reports zero.
			int sum = 0;
			switch (type) {
			case 1:
				sum = Integer.MAX_VALUE;
				break;
			case 2:
				sum = items.length;;
				break;
			default:
				break;
			}
			return sum;
		}
	}
	/**
	 * Caches the avatar ImageView on each row view.
	 */
	private static class ViewHolder{
		public ImageView  mImage;
	}
	class MyAdatper extends MyBaseAdatper{
		
		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated when no view is recycled. A recycled view carries the holder
			// stored by setTag below.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(OnlineMsgSettingActivity.this, com.android.myapi.R.layout.item_msg_set_list_item, null);
				holder.mImage = (ImageView) convertView.findViewById(com.android.myapi.R.id.img_list_item);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The member's "header" path is resolved by getImagePath and loaded as a circle, with
			// head_def as the default image.
			ImageUtils.loadImageCircle( BaseActivity.getImagePath(MethodUtils.getValueFormMap((HashMap<String, Object>)getItem(position), "header", "")), holder.mImage, com.android.myapi.R.drawable.head_def);
			convertView.setTag(holder);
			return convertView;
		}
	}
}
