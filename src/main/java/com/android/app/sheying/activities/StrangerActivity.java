/*
 * Shows another user's profile, identified by the uid passed in the "data" extra, and offers
 * blacklisting, adding as a friend and starting a private chat. onMyCreate reads the extras and
 * calls initView, which binds the views and click handlers and then starts loadUserInfo. When that
 * request answers, it fills bean, and setUserView copies bean into the views: the photo strip, the
 * counts, the age, the title and the label rows built by addTextView. The click handlers all read
 * bean, so they rely on the profile having loaded. addFriend and addBlack post their own requests
 * and update fromType, the buttons and isOk when those requests succeed.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.HorizontalListViewAdapter;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.bean.UserLabelBean;
import com.android.app.sheying.bean.UserPhotoBean;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DeviceUtil;
import com.utils.JsonParser;
import com.widget.HorizontalListView;
import com.widget.TitleBar;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

public class StrangerActivity extends BaseActivity implements View.OnClickListener {
	private ImageView sexView;
	private TextView ageView;
	private TextView yfView;
	private TextView jlView;
	private TextView item1Text;
	private TextView item2Text;
	private TextView signatureView;
	private LinearLayout labelLineView;
	private TextView addTextView;
	// 底部按钮，消息，加好友
	private TextView sendView;
	private View btnJGView;

	protected UserBean bean;

	// 用户头像列表
	private HorizontalListView facesList;
	/**
	 * The photo list shared with hListViewAdapter; setUserView appends the profile photos here,
	 * and a tap on the strip copies every path from it.
	 */
	private ArrayList<UserPhotoBean> data = new ArrayList<UserPhotoBean>();
	private HorizontalListViewAdapter hListViewAdapter;

	/**
	 * Set from the "fromType" extra, default 1; the value 2 shows the add-friend controls before
	 * the profile arrives, and a successful friend request sets it back to 1.
	 */
	private int fromType = 1;
	/**
	 * Set from the "extre" extra, default 0; when it is 1, a successful friend request also sends
	 * the MyRongYReceicer.XingQQListUpdata broadcast.
	 */
	private int extre = 0;
	String uid = "";
	/**
	 * Set once a blacklist request succeeds, so that onBackKeyCall reports RESULT_OK to the
	 * caller.
	 */
	public boolean isOk = false;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_stranger);
		// The uid in the "data" extra is used both to load the profile and as the target of the
		// title bar's blacklist action.
		uid = getIntent().getStringExtra("data");
		fromType = getIntent().getIntExtra("fromType", 1);
		extre = getIntent().getIntExtra("extre", 0);
		initView();
	}

	@Override
	public boolean onBackKeyCall() {
		// After a successful blacklisting, the back key sets RESULT_OK before finishing, so the
		// calling screen can tell that this user was blocked.
		if (isOk) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onBackKeyCall();
	}

	private void initView() {
		try {
			sexView = (ImageView) findViewById(R.id.sexView);
			ageView = (TextView) findViewById(R.id.ageView);
			yfView = (TextView) findViewById(R.id.yfView);
			jlView = (TextView) findViewById(R.id.jlView);
			item1Text = (TextView) findViewById(R.id.item1_text);
			item2Text = (TextView) findViewById(R.id.item2_text);
			signatureView = (TextView) findViewById(R.id.signature);
			labelLineView = (LinearLayout) findViewById(R.id.selectId);
			addTextView = (TextView) findViewById(R.id.addfriends);
			sendView = (TextView) findViewById(R.id.sendMsg);
			btnJGView = findViewById(R.id.butInterval);
			addTextView.setOnClickListener(this);
			findViewById(R.id.item1).setOnClickListener(this);
			findViewById(R.id.item2).setOnClickListener(this);
			sendView.setOnClickListener(this);
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addBlack(uid);
				}
			});
			facesList = (HorizontalListView) findViewById(R.id.facesList);
			facesList
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (data == null || data.size() <= 0) {
								return;
							}
							// ImagesViewActivity gets every photo path, each wrapped in a map
							// under the key "path", plus the tapped position to open at.
							ArrayList<HashMap<String, Object>> userImg = new ArrayList<HashMap<String, Object>>();
							for (UserPhotoBean userImgBean : data) {
								HashMap<String, Object> u = new HashMap<String, Object>();
								u.put("path", userImgBean.getPath());
								userImg.add(u);
							}
							Intent i = new Intent();
							i.putExtra("selectedPosition", position);
							i.putExtra("showpics", userImg);
							i.setClass(StrangerActivity.this,
									ImagesViewActivity.class);
							startActivity(i);
						}
					});
			hListViewAdapter = new HorizontalListViewAdapter<UserPhotoBean>(
					StrangerActivity.this, data);
			facesList.setAdapter(hListViewAdapter);
			// Shows the add controls right away when fromType is 2; setUserView later sets their
			// visibility again from is_friends.
			if (fromType == 2) {
				btnJGView.setVisibility(View.VISIBLE);
				addTextView.setVisibility(View.VISIBLE);
			}
			loadUserInfo(uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only sends the request when isLoginAndToLogin returns true; the current user's uid goes as
	 * "uid" and the blocked user's id as "blackuid".
	 */
	public void addBlack(final String id) {
		if(isLoginAndToLogin(this)){
			httpFactory.raiseRequest(true, new BaseDataTask() {

				@Override
				public String getUrl() {
					return "http://203.0.113.1/dev/index.php?s=/Api/Index/BlacklistAdd/";
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("uid", getUid(StrangerActivity.this));
					params.put("blackuid", id);
					return params;
				}

				@Override
				public void onResponse(HttpResult result) {
					if (result.isRet()) {
						isOk = true;
						toast("加入黑名单成功");
					}
				}
			});
		}
	}

	/**
	 * Fetches the profile for the given uid. On success, it turns the returned data map into JSON
	 * and parses that into a UserBean.
	 */
	public void loadUserInfo(final String uid) {
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/User/UserInfo/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", uid);
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> values = (HashMap<String, Object>) result
							.getData();
					// A null data map leaves bean as it was; setUserView still runs and does
					// nothing while bean is null.
					if (values != null) {
						bean = JsonParser.getBeanFromJson(
								JsonParser.getJsonFromMap(values),
								UserBean.class);
					}
					setUserView();
				}
			}
		});
	}

	public void addFriend(final String fid, final String name) {
		// An empty or null friend id returns before any request is made.
		if (TextUtils.isEmpty(fid))
			return;
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/FriendAdd/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", getUid(StrangerActivity.this));
				getP.put("fid", fid);
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				try {
					if (result.isRet()) {
						if (extre == 1) {
							// 群聊发出广播
							sendBroadcast(new Intent(
									MyRongYReceicer.XingQQListUpdata));
						}
						// On success, the add controls are hidden and fromType is set to 1. A
						// message made of the current user's nickname, 加 and the friend's name is
						// then sent to the new friend through sendMsg.
						fromType = 1;
						btnJGView.setVisibility(View.GONE);
						addTextView.setVisibility(View.GONE);
						sendMsg(getUserInfo(getApplicationContext())
								.getNickname() + "加" + name + "为好友", fid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setUserView() {
		if (bean != null) {
			// An is_friends value of "0" shows the add controls; any other value, including null,
			// hides them.
			if ("0".equals(bean.getIs_friends())) {
				btnJGView.setVisibility(View.VISIBLE);
				addTextView.setVisibility(View.VISIBLE);
			} else {
				btnJGView.setVisibility(View.GONE);
				addTextView.setVisibility(View.GONE);
			}
			// A sex value of "0" picks the male icon, and every other value, null included, picks
			// the female one.
			if ("0".equals(bean.getSex())) {
				sexView.setBackgroundResource(R.drawable.sex_man);
			} else {
				sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			// Empty counts are shown as "0"; an empty userabout, for example, displays 最近0个饭局.
			yfView.setText(String.format("最近%s个饭局",
					TextUtils.isEmpty(bean.getUserabout()) ? "0" : bean
							.getUserabout()));
			item1Text.setText((TextUtils.isEmpty(bean.getCollection())) ? "0"
					: bean.getCollection());
			item2Text.setText((TextUtils.isEmpty(bean.getBossabout())) ? "0"
					: bean.getBossabout());
			this.signatureView.setText(bean.getInfo());
			jlView.setText(bean.getDistance());
			// Photos are added to the existing list, not swapped in, and the adapter is then told
			// to redraw.
			if (bean.getPhoto() != null) {
				data.addAll(bean.getPhoto());
			}
			hListViewAdapter.notifyDataSetChanged();
			addTextView(labelLineView, bean.getLabel());
			// The age is computed from the birthday only when one is present, and it must be in
			// yyyy-MM-dd form.
			if (!TextUtils.isEmpty(bean.getBirthday())) {
				ageView.setText(""
						+ DateUtils.getAge(DateUtils.string2Data(
								bean.getBirthday(), "yyyy-MM-dd")));
			}
			if (!TextUtils.isEmpty(bean.getNickname())) {
				titleBar.setCenterText(bean.getNickname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Every button needs a login first. The handlers read bean, so a click before the
			// profile has loaded throws, and the catch below prints the exception.
			if (isLoginAndToLogin(this)) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.item1:
					intent = new Intent(this, MyCollectionActivity.class);
					intent.putExtra("uid", bean.getUid());
					intent.putExtra("fromType", "2");
					startActivity(intent);
					break;
				case R.id.item2:
					intent = new Intent(this, MyDinnerActivity.class);
					intent.putExtra("uid", bean.getUid());
					intent.putExtra("fromType", "2");
					startActivity(intent);
					break;
				case R.id.addfriends:// 添加好友
					addFriend(bean.getUid(), bean.getNickname());
					break;
				case R.id.sendMsg:
					// An is_black value of "1" blocks the chat and shows a toast in its place.
					if ("1".equals(bean.getIs_black())) {
						toast("对方已经不是你的好友");
					} else {
						// Any open OnlineMsgActivity is finished before the new conversation
						// starts.
						if (OnlineMsgActivity.currentActivity != null) {
							OnlineMsgActivity.currentActivity.finish();
						}
						Intent conversation = new Intent();
						// Builds a Rong IM conversation URI for this package, typed as a lowercase
						// private conversation, with the user's uid as targetId and the nickname
						// as the title.
						Uri uri = Uri.parse("rong://"
								+ this.getApplicationInfo().packageName)
								.buildUpon()
								.appendPath("conversation")
								.appendPath(
										Conversation.ConversationType.PRIVATE.getName()
												.toLowerCase())
								.appendQueryParameter("targetId", bean.getUid())
								.appendQueryParameter("title",
										bean.getNickname()).build();
						conversation.putExtra("fromType", 2);
						conversation.setData(uri);
						startActivity(conversation);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills line with rows of coloured label chips. A row holds at most 4 labels and is closed
	 * once the running name length, counting the current label, reaches 16. For lengths 6, 6 and
	 * 5, the third label brings the total to 17, so the first row keeps two labels and the third
	 * starts a new row. A null list leaves line untouched.
	 */
	public void addTextView(LinearLayout line, ArrayList<UserLabelBean> texts) {
		if (texts != null) {
			line.removeAllViews();
			LinearLayout row = null;
			int newSize = 0;
			int labelSize = 0;
			for (int i = 0; i < texts.size(); i++) {
				UserLabelBean lData = texts.get(i);
				int selectedRes = 0;
				int selectedTextColor = 0;
				// Types "1", "2" and "3" each pick a background and a text colour; any other type
				// leaves both at 0.
				if (lData.getType().equals("1")) {
					selectedRes = R.drawable.text_blue_bg;
					selectedTextColor = Color.parseColor("#007ee6");
				} else if (lData.getType().equals("2")) {
					selectedRes = R.drawable.text_red_bg;
					selectedTextColor = Color.parseColor("#f11501");
				} else if (lData.getType().equals("3")) {
					selectedRes = R.drawable.text_yellow_bg;
					selectedTextColor = Color.parseColor("#ae8719");
				}
				String name = lData.getName();
				newSize += name.length();
				// The first label opens the first row and resets both counters.
				if (i == 0) {
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					newSize = name.length();
					labelSize = 0;
				}
				// The label that triggers the break goes into the new row, so the new row's length
				// starts at that label's own length.
				if (newSize >= 16 || labelSize >= 4) {
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					line.addView(row, lParams);
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					newSize = name.length();
					labelSize = 0;
				}
				// The last row is attached to line before its final chip is added; chips added to
				// an attached row still appear.
				if (i == texts.size() - 1) {
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					line.addView(row, lParams);
				}
				TextView text = new TextView(this);
				text.setMinWidth(DeviceUtil.dip2px(getApplicationContext(),
						60.0f));
				text.setMinHeight(DeviceUtil.dip2px(getApplicationContext(),
						25.0f));
				text.setTag(lData);
				text.setTextColor(selectedTextColor);
				text.setBackgroundResource(selectedRes);
				text.setGravity(Gravity.CENTER);
				text.setText(lData.getName());
				text.setPadding(10, 5, 10, 5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 5, 5, 0);
				row.addView(text, params);
				labelSize += 1;
			}
		}
	}

}
