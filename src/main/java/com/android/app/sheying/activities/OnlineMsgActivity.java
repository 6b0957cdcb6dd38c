/*
 * Hosts one chat conversation in an embedded ConversationFragment, either a group chat (formType
 * 1) or a private chat (formType 2). Startup requires an app login and a connected RongCloud
 * session, and otherwise leaves the screen. The target id and title come from the intent's data
 * URI. For groups, loadGroup fetches the group details and checks that the current user is still a
 * member. It then either caches the group and its members in the local DB or drops the group
 * locally and closes. Unread status is cleared on back and on the home key, and broadcasts tell
 * other screens to refresh.
 */
package com.android.app.sheying.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.android.app.ch.R;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.db.UserAndGroupUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.umeng.analytics.MobclickAgent;
import com.utils.DialogUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineMsgActivity extends BaseActivity {
	String targetId = "";
	String name = "group1";
	/**
	 * Live instance for other code to reach. Set in onMyCreate and cleared in onDestroy only while
	 * it still points to this instance, so an older instance being destroyed does not clear a
	 * newer one.
	 */
	public static OnlineMsgActivity currentActivity = null;
	/**
	 * Built up in order: the intent's "data" extra, then id and name from the URI, then the
	 * server's group details. It is passed to the settings screen and the DB.
	 */
	private HashMap<String, Object> groupData = new HashMap<String, Object>();;
	/**
	 * 1 means group and 2 means private. Starts as the "fromType" extra (default 2) and is forced
	 * to 1 when the URI path is /conversation/group.
	 */
	private int formType = 2;
	private UserAndGroupUtils dbUtils = null;
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		if (!isLoginAndToLogin(this)) {
			finish();
		} else if (!RongCloudEvent.getInstance().isLogin()) {
			// Requests a new IM token, then sends the user to MainActivity and closes this screen,
			// since no conversation can be shown without an IM session.
			getRYtoken(false, null);
			toast("第三方服务器异常，请稍后再试");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			MobclickAgent.reportError(this, "第三方服务器异常，请稍后再试");
			finish();
		} else {
			dbUtils = UserAndGroupUtils.getInstance(this);
			try {
				ConversationFragment conversationFragment = new ConversationFragment();
				Uri uri = getIntent().getData();
				conversationFragment.setUri(uri);
				// The commit runs asynchronously, so the R.id.conversation container created by
				// setContentView below already exists when the transaction executes.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.conversation, conversationFragment, "conversation");
				transaction.addToBackStack(null).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentActivity = this;
			UserBean bean = BaseActivity.getUserInfo(this);
			// Refreshes the IM user cache with the current user's uid, nickname and avatar, so the
			// conversation shows up-to-date details for the user's own messages.
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(bean.getUid(), bean.getNickname(), Uri.parse(getImagePath(bean.getHeader()))));
			setContentView(R.layout.activity_online_msg);
			if (getIntent() != null) {
				formType = getIntent().getIntExtra("fromType", 2);
				Serializable ob = getIntent().getSerializableExtra("data");
				if (ob instanceof HashMap) {
					groupData.putAll((HashMap<String, Object>) ob);
				}
				// URI values override any id and name carried in the "data" extra.
				targetId = getIntent().getData().getQueryParameter("targetId");
				name = getIntent().getData().getQueryParameter("title");
				groupData.put("id", targetId);
				groupData.put("name", name);
				if ("/conversation/group".equals(getIntent().getData().getPath())) {
					formType = 1;
				}
				sendBroadcast(new Intent(MyRongYReceicer.GroupRedUpdata));
			}
			if (!TextUtils.isEmpty(name)) {
				titleBar.setCenterText(name);
			}
			// With no target there is nothing to show. In this path the home-key receiver is never
			// registered, and onDestroy's try/catch absorbs the resulting unregister failure.
			if (TextUtils.isEmpty(targetId)) {
				finish();
			} else {
				if (formType == 1) {
					titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationsetting").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", targetId).build();
							intent.putExtra("data", groupData);
							intent.setData(uri);
							startActivityForResult(intent, 3001);
						}
					});
					loadGroup();
				} else
					titleBar.setRightImage(0);
				// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which lets the receiver
				// tell a home-key press apart from other cases.
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		}
	}

	/**
	 * Group-only. Fetches details for gid=targetId. On success it merges them into groupData and
	 * checks membership. On errcode 40000 it runs the same local removal as when the user is no
	 * longer a member.
	 */
	public void loadGroup() {
		if (formType == 1) {
			httpFactory.raiseRequest(true, false, new BaseDataTask() {
					@Override
					public String getUrl() {
						return Constants.GroupDetails_URL;
					}

					@Override
					public HashMap<String, Object> getGetParams() {
						HashMap<String, Object> getP = new HashMap<String, Object>();
						getP.put("gid", targetId);
						return getP;
					}

					@Override
					public void onResponse(HttpResult result) {
						try {
							if (result.isRet()) {
								HashMap<String, Object> values = (HashMap<String, Object>) result.getData();
								String name = MethodUtils.getValueFormMap(values, "name", "");
								if (!TextUtils.isEmpty(name)) { // 更新群名称
									titleBar.setCenterText(name);
								}
								// Server values overwrite same-named keys that came from the
								// intent.
								groupData.putAll(values);
								if (DemoContext.getInstance() != null) {
									Object ob = groupData.get("member");
									if (ob instanceof ArrayList) {
										ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
										String mUid = getUid(OnlineMsgActivity.this);
										// Linear search for the current uid in the "member" list.
										// Example: with 3 members and no match, the loop ends with
										// i=3, which equals size, so the user is treated as
										// removed from the group.
										int i = 0;
										for (; i < list.size(); i++) {
											HashMap<String, Object> uMap = list.get(i);
											String uid = MethodUtils.getValueFormMap(uMap, "uid", "");
											if (mUid.equals(uid)) {
												break;
											}
										}
										if (i >= list.size()) { // 已经被踢出群
											// Removes the group id from the locally saved group
											// map, deletes the IM conversation and broadcasts a
											// group-list refresh. The dialog's button then closes
											// this screen.
											HashMap<String, Object> resu = OnlineMsgActivity.getOwnGroups(OnlineMsgActivity.this);
											if (resu.containsKey(MethodUtils.getValueFormMap(groupData, "id", ""))) { // 从本地群列表移除
												resu.remove(MethodUtils.getValueFormMap(groupData, "id", ""));
												saveOwnGroups(resu, OnlineMsgActivity.this);
											}
											RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, null);
											OnlineMsgActivity.this.sendBroadcast(new Intent(
													MyRongYReceicer.GroupListUpdata));
											DialogUtils.showDialog(OnlineMsgActivity.this, "", "你已退出该饭局", "确定", "", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													finish();
												}
											}, null, false);
										} else {
											// 加入添加数据库
											dbUtils.addGroupInfo2DB(groupData);
											@SuppressWarnings("unchecked")
											HashMap<String, Object>[] m = new HashMap[0];
											// A zero-length array makes toArray allocate a
											// correctly sized HashMap array for the DB call.
											DemoContext.getInstance().addUserInfo2DB(list.toArray(m));
										}
									}
								}
							} else {
								// 40000 triggers the same cleanup as the not-a-member case, with a
								// dialog saying the group was dissolved by its owner.
								if (40000 == result.getErrcode()) {
									HashMap<String, Object> resu = OnlineMsgActivity.getOwnGroups(OnlineMsgActivity.this);
									if (resu.containsKey(MethodUtils.getValueFormMap(groupData, "id", ""))) { // 从本地群列表移除
										resu.remove(MethodUtils.getValueFormMap(groupData, "id", ""));
										saveOwnGroups(resu, OnlineMsgActivity.this);
									}
									RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, null);
									OnlineMsgActivity.this.sendBroadcast(new Intent(
											MyRongYReceicer.GroupListUpdata));
									DialogUtils.showDialog(OnlineMsgActivity.this, "", "该饭局群主已经解散", "确定", "", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									}, null, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only targetId is updated; the title, formType and the fragment's URI are left unchanged.
		if (intent != null)
			targetId = intent.getData().getQueryParameter("targetId");
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
			loadGroup();
		}
	}

	@Override
	public boolean onBackKeyCall() {
		Conversation.ConversationType type = Conversation.ConversationType.GROUP;
		if (formType == 2)
			type = Conversation.ConversationType.PRIVATE;
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean arg0) {
						System.out.println();
					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
					}
				});
		sendBroadcast(new Intent(
				MyRongYReceicer.GroupViewUpdata));
		return super.onBackKeyCall();
	}

	/**
	 * Reacts only to the "homekey" reason, by clearing unread status. GroupRedUpdata is broadcast
	 * only after the clear succeeds, and "recentapps" gets no handling.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
			String SYSTEM_REASON = "reason";
			String SYSTEM_HOME_KEY = "homekey"; // home key
			String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						// home key处理点
						Conversation.ConversationType type = Conversation.ConversationType.GROUP;
						if (formType == 2)
							type = Conversation.ConversationType.PRIVATE;
						RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
									@Override
									public void onSuccess(Boolean arg0) {
										sendBroadcast(new Intent(
												MyRongYReceicer.GroupRedUpdata));
									}

									@Override
									public void onError(RongIMClient.ErrorCode arg0) {
									}
								});
					} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
						// long home key处理点
					}
				}
			}
		};

	@Override
	protected void onDestroy() {
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
		// Unregistering runs after super.onDestroy. It throws when the receiver was never
		// registered, as on the early finish paths, and the catch absorbs that.
		try {
			if (mHomeKeyEventReceiver != null)
				unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
