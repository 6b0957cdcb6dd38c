/*
 * Lets the user set up a dinner group: on open it asks the server for a new group id and pre-fills
 * the name from the optional "data" map extra. The shared gid field links every request; each
 * click path first creates a group if gid is still empty. Saving sends name and time, then, if
 * invitees were chosen, a member-add request. startNew then records the group locally, shares the
 * "data" item into the group chat, opens the conversation and closes this screen. The back key
 * asks the server to dismiss the group, and a two-wheel popup picks the time.
 */
package com.android.app.sheying.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.db.UserAndGroupUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DeviceUtil;
import com.utils.DialogUtils;
import com.utils.ImageUtils;
import com.utils.JsonParser;
import com.utils.LogUtils;
import com.utils.MethodUtils;

import io.rong.app.MyMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.dialog.timeView.wheelview.WheelView;
import com.dialog.timeView.wheelview.adapters.ArrayWheelAdapter;
import com.widget.TitleBar;

public class CreateGroupActivity extends BaseActivity implements OnClickListener {
	/**
	 * Empty until a create request returns an "id"; every later request reads it.
	 */
	protected String gid; // 圈子GId
	private EditText groupNameView;
	/**
	 * Invitees as maps read for "header" (avatar) and "uid"; replaced wholesale by the invite
	 * screen's result.
	 */
	public ArrayList<HashMap<String, Object>> selectedP = new ArrayList<HashMap<String, Object>>();
	public static final int reqCode_yq = 1000;
	private LinearLayout addLineView;
	private TextView timeView;
	/**
	 * Copy of the "data" extra; supplies the default name and the item shared into the new group
	 * chat.
	 */
	private HashMap<String,Object> caiData = new HashMap<String, Object>();
	private UserAndGroupUtils dbUtil = null;
	private String curYMR = "";

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_group);
		// Copied only when the extra is a HashMap, so other or absent extras leave the map empty.
		Serializable ob = getIntent().getSerializableExtra("data");
		if (ob instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = ((HashMap<String,Object>)ob);
			caiData.putAll(map);
		}
		dbUtil  = UserAndGroupUtils.getInstance(this);
		groupNameView = (EditText) findViewById(R.id.groupIdView);
		addLineView = (LinearLayout) findViewById(R.id.addLineView);
		findViewById(R.id.yaoqingId).setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.time);
		timeView.setOnClickListener(this);
		// The save action needs a gid: without one it creates the group first and edits only if
		// that response produced an id.
		titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new OnClickListener() {
			public void onClick(View v) {
				try {
					if(TextUtils.isEmpty(gid)){
						createGroup(new UserInfoCallBack(){
							@Override
							public void callBack() {
								if(!TextUtils.isEmpty(gid)){
									updateGroup(2);
								}
							} 
						});
					}else{
						updateGroup(2);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Started at once so gid is usually ready before the user saves or invites.
		createGroup(null);
		if(caiData!=null && caiData.size()>0){
			groupNameView.setText(MethodUtils.getValueFormMap(caiData, "title", ""));
		}
	}

	/** 改变选中的内容 **/
	public void changeSelectedView() {
		// Rebuilds the avatar row from scratch, one 35dp image per selected person, each with a
		// default head until its picture loads.
		addLineView.removeAllViews();
		for (int i = 0; i < selectedP.size(); i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			int w_h = DeviceUtil.dip2px(CreateGroupActivity.this, 35);
			LayoutParams params = new LayoutParams(w_h, w_h);
			params.setMargins(10, 0, 0, 0);
			addLineView.addView(img, params);
			String url = MethodUtils.getValueFormMap(selectedP.get(i), "header", "");
			ImageUtils.loadImageCircle(getImagePath(url),
					img, com.android.myapi.R.drawable.head_def);
		}
	}

	/** 创建饭局 **/
	public void createGroup(final UserInfoCallBack back) {
		try {
			// The callback runs in finally, so it fires even when the request failed or parsing
			// threw; callers must check gid themselves.
			httpFactory.raiseRequest(true,  new BaseDataTask() {
				public String getUrl() {
					return "http://203.0.113.1/dev/index.php?s=/Api/AboutDinner/UserAboutAdd/";
				}

				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> getP = new HashMap<String, Object>();
					getP.put("uid", getUid(getApplicationContext()));
					return getP;
				}

				public void onResponse(HttpResult result) {
					try {
						if(result.isRet()){
							@SuppressWarnings("unchecked")
							HashMap<String,Object> row = (HashMap<String, Object>) result.getData();
							// Falls back to an empty string when the response has no "id".
							gid = MethodUtils.getValueFormMap(row, "id", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(back!=null){
							back.callBack();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 更新饭局 **/
	public void updateGroup(final int type) {
		try {
			// Type 2 edits name and time; type 1 adds the selected members to the group.
			final String groupName = groupNameView.getText().toString().trim();
			final String time = timeView.getText().toString().trim();
			// Only the edit request needs a name; the member-add request skips this check.
			if (type != 1 && TextUtils.isEmpty(groupName)) {
				toast("饭局名称不能为空");
				groupNameView.requestFocus();
			} else {
				httpFactory.raiseRequest(true,  new BaseDataTask() {
					public String getUrl() {
						if (type == 1) {
							return "http://203.0.113.1/dev/index.php?s=/Api/AboutDinner/GroupAdd/";
						} else {
							return "http://203.0.113.1/dev/index.php?s=/Api/AboutDinner/UserAboutEdit/";
						}
					}

					public HashMap<String, Object> getGetParams() {
						HashMap<String, Object> getP = new HashMap<String, Object>();
						getP.put("uid", getUid(CreateGroupActivity.this));
						getP.put("debug", "1");
						// Member ids are joined as repeated uids[] pairs, e.g. uids 5 and 8 give
						// "uids[]=5&uids[]=8".
						if (type == 1) {
							getP.put("gid", gid);
							getP.put("type", "2");
							if (selectedP.size() > 0) {
								StringBuffer idStr = new StringBuffer();
								for (int i = 0; i < selectedP.size(); i++) {
									if (i == selectedP.size() - 1) {
										idStr.append("uids[]=").append(
												MethodUtils.getValueFormMap(
														selectedP.get(i), "uid",
														""));
									} else {
										idStr.append("uids[]=")
												.append(MethodUtils
														.getValueFormMap(
																selectedP
																		.get(i),
																"uid", ""))
												.append("&");
									}
								}
								getP.put("", idStr);
							} else {
								// With nobody selected, the request carries only uid, debug, gid
								// and type.
								return getP;
							}

						} else {
							getP.put("id", gid);
						}
						return getP;
					}

					@Override
					public HashMap<String, Object> getPostParams() {
						HashMap<String,Object> params = new HashMap<String, Object>();
						// Name and time go in the POST body only for the edit request.
						if (type != 1) {
							params.put("name", groupName);
							params.put("time_area", time);
						}
						return params;
					}

					// Requests chain: a successful edit with invitees starts the member-add, whose
					// reply supplies the name for startNew; without invitees the typed name is
					// used. A failed reply leaves the user on this screen.
					public void onResponse(HttpResult result) {
						try {
							if (result.isRet()) {
								if (type != 1) {
									// 如果有好友就去发送邀请
									if (selectedP.size() > 0) {
										updateGroup(1);
									} else {
										startNew(groupName);
									}
								}else{
									@SuppressWarnings("unchecked")
									HashMap<String,Object> join_group_data = (HashMap<String,Object>) result.getData();
									String name = MethodUtils.getValueFormMap(join_group_data,"name","");
									startNew(name);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Records the group locally, then shares the "data" item as a one-row JSON list with img,
	 * title and id, but only when id and title are both non-empty.
	 */
	public void startNew(String name){
		try {
			HashMap<String,Object> addrow = new HashMap<String, Object>();
			addrow.put("name", name);
			addrow.put("id", gid);
			addOwnGroup(CreateGroupActivity.this, addrow);
			dbUtil.addGroupInfo2DB(addrow);
			// 发送消息
			if(caiData!=null){
				String img = getImagePath(MethodUtils.getValueFormMap(caiData, "img", ""));
				String title = MethodUtils.getValueFormMap(caiData, "title", "");
				String id = MethodUtils.getValueFormMap(caiData, "id", "");
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)){
					ArrayList<HashMap<String,Object>> resultList = new ArrayList<HashMap<String,Object>>();
					HashMap<String,Object> row = new HashMap<String, Object>();
					row.put("img", img);
					row.put("title", title);
					row.put("id", id);
					resultList.add(row);
					String json = JsonParser.getJsonFromList(resultList);
					MyMessage message = new MyMessage();
					message.setContent(json);
					
					Message m = new Message();
					m.setContent(message);
					// The JSON is passed as both of the extra string arguments of this group
					// message.
					RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, gid,message,json,json, new SendMessageCallback() {
						
						@Override
						public void onSuccess(Integer arg0) {
							System.out.println("");
						}
						
						@Override
						public void onError(Integer arg0,ErrorCode arg1) {
							System.out.println("");
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs in finally, so the list refresh, the jump to the conversation and closing
			// happen even if saving or sending threw.
			sendBroadcast(new Intent(MyRongYReceicer.GroupListUpdata));
			RongIM.getInstance().startConversation(CreateGroupActivity.this, Conversation.ConversationType.GROUP,
                    gid, name);
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Like saving, inviting needs a gid, so the group is created first when it is missing.
		case R.id.yaoqingId:
			if(TextUtils.isEmpty(gid)){
				createGroup(new UserInfoCallBack(){
					public void callBack() {
						if(!TextUtils.isEmpty(gid)){
							Intent intent = new Intent(CreateGroupActivity.this, InviteActivity.class);
							intent.putExtra("gid", gid+"");
							// The current selection is passed along so the invite screen starts
							// from it.
							intent.putExtra("data", selectedP);
							startActivityForResult(intent, reqCode_yq);
						}
					}
				});
			}else{
				Intent intent = new Intent(this, InviteActivity.class);
				intent.putExtra("gid", gid+"");
				intent.putExtra("data", selectedP);
				startActivityForResult(intent, reqCode_yq);
			}
			

			break;
		case R.id.time:
			updateTime();
			break;
		}

	}

	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only a RESULT_OK reply from the invite screen changes the selection.
		if (arg1 == RESULT_OK) {
			switch (arg0) {
			case reqCode_yq:
				Serializable ob = arg2.getSerializableExtra("data");
				if (ob instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
					selectedP.clear();
					selectedP.addAll(list);
				}
				// Redrawn even when the extra was not a list, which leaves the previous selection
				// shown.
				changeSelectedView();
				break;
			}
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	public boolean onBackKeyCall() {
		// Leaving by back asks the server to dismiss this group, using whatever gid is set at that
		// moment.
		logoutGroup();
		return super.onBackKeyCall();
	}

	public void logoutGroup() {
		httpFactory.raiseRequest(false, false, new BaseDataTask() {
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/AboutDinner/GroupDismiss/";
			}

			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("gid", gid);
				getP.put("uid", getUid(getApplicationContext()));
				return getP;
			}

			public void onResponse(HttpResult result) {
				if (result.isRet()) {
				}
			}
		});
	}

	/**
	 * Builds 48 half-hour slots from "00:00" to "23:30"; hours under 10 are zero-padded, e.g. i =
	 * 9 gives "09:00" and "09:30".
	 */
	public String[] getTimeInterval() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String item = i + "";
			if (i < 10) {
				item = "0" + i;
			}
			list.add(item + ":00");
			list.add(item + ":30");
		}
		return list.toArray(new String[] {});
	}

	/**
	 * Type 1 is the day wheel, whose labels come from the index; type 2 is the time wheel, which
	 * shows the given items.
	 */
	class MyWheelAdapter extends ArrayWheelAdapter<String> {
		private int type = 1;
		private WheelView view;
		/**
		 * Captured when the adapter is built, so index 0 is that moment's day and the wheel does
		 * not roll over while open.
		 */
		private long currentTime = System.currentTimeMillis();
		private String[] items = null;

		public MyWheelAdapter(Context context, String[] items, int type,
				WheelView view) {
			super(context, items);
			this.type = type;
			this.view = view;
			this.items = items;
		}
		public String getTimeStr(int index){
			// Index counts days ahead: index 2 adds 2 × 86,400,000 ms to currentTime before
			// formatting as yyyy-MM-dd.
			long time = currentTime + index * 24 * 60 * 60 * 1000L;
			LogUtils.showLog("myTime", "currentTime:"+currentTime+",index:"+index+",time:"+time);
			return DateUtils.date2String(new Date(time), "yyyy-MM-dd");
		}

		public CharSequence getItemText(int index) {
			String str = "";
			switch (type) {
			case 1:
				long time = currentTime + index * 24 * 60 * 60 * 1000L;
				LogUtils.showLog("myTime", "currentTime:"+currentTime+",index:"+index+",time:"+time);
				Date date = new Date(time);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Calendar numbers Sunday as 1 through Saturday as 7, matched one to one below.
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 获取星期几
				String wStr = "";
				switch (dayOfWeek) {
				case 1:
					wStr = "星期天";
					break;
				case 2:
					wStr = "星期一";
					break;
				case 3:
					wStr = "星期二";
					break;
				case 4:
					wStr = "星期三";
					break;
				case 5:
					wStr = "星期四";
					break;
				case 6:
					wStr = "星期五";
					break;
				case 7:
					wStr = "星期六";
					break;
				}
				// Label is month and day, then the weekday on a second line; the OK handler strips
				// that line break.
				str = DateUtils.date2String(date, "MM月dd日") + "\n" + wStr;
				break;
			case 2:
				// Guards against indexes past the item array, returning an empty label instead.
				if (index < items.length) {
					str = items[index];
				}
				break;
			}

			return str;
		}

		public int getItemIndex() {
			return view.getCurrentItem();
		}

		public int getItemsCount() {
			int sum = 0;
			switch (type) {
			case 1: // 日期
				// Reports Integer.MAX_VALUE so the day wheel can keep scrolling forward.
				sum = Integer.MAX_VALUE;
				break;
			case 2: // 时间
				sum = items.length;
				break;
			}
			return sum;
		}
	}

	/** 时间选择 **/
	public void updateTime() {
		try {
			View view = View.inflate(this, R.layout.custom_dingc_time, null);
			final WheelView item1 = (WheelView) view.findViewById(R.id.item1);
			final WheelView item2 = (WheelView) view.findViewById(R.id.item2);
			// Only fills the day adapter's constructor; day labels are worked out from the index,
			// not read from this array.
			String[] st = new String[10];
			final MyWheelAdapter adapter1 = new MyWheelAdapter(CreateGroupActivity.this, st, 1, item1);
			item1.setViewAdapter(adapter1);
			String[] st2 = getTimeInterval();
			MyWheelAdapter wheelAdatper2 = new MyWheelAdapter(CreateGroupActivity.this, st2, 2, item2);
			item2.setViewAdapter(wheelAdatper2);


			//选择当前时间
			String cHour = DateUtils.date2String(new Date(), "HH");
			
			// Selects the first slot of the current hour, e.g. at hour 14 it picks "14:00", index
			// 28.
			for (int i = 0; i < st2.length; i++) {
				if (st2[i].startsWith(cHour)) {
					item2.setCurrentItem(i);
					break;
				}
			}
			item1.setVisibleItems(7);
			// The popup takes 90% of the window width and a third of its height, with the window
			// behind dimmed to half.
			int w = (int) (DeviceUtil.getWindowWidth(CreateGroupActivity.this) * 9.0f / 10.0f);
			int h = (int) (DeviceUtil.getWindowHeight(CreateGroupActivity.this) / 3.0f);
			final PopupWindow popupWindow = DialogUtils.createPopupView(this, view, w, h);
			DialogUtils.setAlpha(this, 0.5f);
			popupWindow.showAtLocation(findViewById(R.id.mainId),
					Gravity.CENTER, 0, 0);
			OnClickListener listen = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						switch (v.getId()) {
						case R.id.no:
							popupWindow.dismiss();
							break;
						// Rebuilds the chosen moment from the day wheel's date and the time
						// wheel's value; a time not after now is refused and the popup stays open.
						case R.id.ok:
							try {
								// 所选时间不能早于当前时间
								Date date = DateUtils.string2Data(
										adapter1.getTimeStr(item1.getCurrentItem()) 
												+ " " + item2.getCurrentValue(),
										"yyyy-MM-dd HH:mm");
								if(System.currentTimeMillis()-date.getTime()>0){
									toast("饭局时间不应早于当前时间");
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Shown and later sent as time_area: month-day and weekday joined, a
							// space, HH:mm, and a trailing space.
							String str = item1.getCurrentValue().replace("\n", "")+" "+item2.getCurrentValue()+" ";
							timeView.setText(str);
							popupWindow.dismiss();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// 确认取消
			view.findViewById(R.id.no).setOnClickListener(listen);
			view.findViewById(R.id.ok).setOnClickListener(listen);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
