/*
 * Acts as the app's one Rong listener and provider. init builds a single instance around a Context
 * and registers it for connection status, incoming messages, user and group lookup, location
 * picking and conversation clicks. connect and onChanged keep the isLogin flag current. onReceived
 * turns each incoming message into app broadcasts, and user and group lookups are answered from
 * DemoContext. init must run before getInstance, which returns null until then.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.LocationActivity;
import com.android.app.sheying.receiver.MyRongYReceicer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/**
 * 融云的监听：连接状态（isLogin）、收到消息时发出应用的广播、用户/群组信息、位置选择和位置消息的点击
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener,
		RongIMClient.OnReceiveMessageListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
		RongIM.LocationProvider, RongIM.ConversationBehaviorListener {

	/**
	 * Set only by init; each call to init replaces it with a new instance.
	 */
	private static RongCloudEvent instance = null;

	private Context context;
	/**
	 * Written both by the connect callback and by onChanged, so whichever of the two runs last
	 * decides the value.
	 */
	private boolean isLogin = false;

	private RongCloudEvent(Context context) {
		this.context = context;
	}

	/**
	 * 为应用建立监听，RongIM.init之后调用
	 */
	public static void init(Context context) {
		instance = new RongCloudEvent(context);
		// DemoContext is set up before the providers are registered, so it is ready when
		// getUserInfo and getGroupInfo call DemoContext.getInstance().
		DemoContext.init(context);
		RongIM.setConnectionStatusListener(instance);
		RongIM.setOnReceiveMessageListener(instance);
		RongIM.setUserInfoProvider(instance, true);
		RongIM.setGroupInfoProvider(instance, true);
		RongIM.setLocationProvider(instance);
		RongIM.setConversationBehaviorListener(instance);
	}

	public static RongCloudEvent getInstance() {
		return instance;
	}

	/**
	 * 是否已连上融云
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * 用token连接融云，连上后回调cb.callBack()
	 */
	public void connect(String token, final BaseActivity.UserInfoCallBack cb) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				// The flag is set before the callback runs, so cb can rely on isLogin() already
				// being true.
				isLogin = true;
				if (cb != null) {
					cb.callBack();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// A failed connect only clears the flag; cb is never called on error.
				isLogin = false;
			}
		});
	}

	@Override
	public void onChanged(ConnectionStatus status) {
		// Any status other than CONNECTED counts as logged out.
		isLogin = status == ConnectionStatus.CONNECTED;
	}

	@Override
	public boolean onReceived(Message message, int left) {
		// Private chats refresh the private list and every other conversation type refreshes the
		// group view. The red-dot broadcast follows in both cases, so each message yields two
		// broadcasts.
		if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
			context.sendBroadcast(new Intent(MyRongYReceicer.PrivateListUpdata));
		} else {
			context.sendBroadcast(new Intent(MyRongYReceicer.GroupViewUpdata));
		}
		context.sendBroadcast(new Intent(MyRongYReceicer.GroupRedUpdata));
		return false;
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		return DemoContext.getInstance().getUserInfoById(userId);
	}

	@Override
	public Group getGroupInfo(String groupId) {
		return DemoContext.getInstance().getGroupInfoById(groupId);
	}

	@Override
	public void onStartLocation(Context context, LocationCallback callback) {
		// The callback is parked in DemoContext for LocationActivity to pick up, since the Intent
		// carries no callback.
		DemoContext.getInstance().setLastLocationCallback(callback);
		Intent intent = new Intent(context, LocationActivity.class);
		// NEW_TASK lets startActivity work when the given Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		// Only location messages are handled: the message content goes into the location extra and
		// true is returned. Any other message returns false.
		if (message.getContent() instanceof LocationMessage) {
			Intent intent = new Intent(context, LocationActivity.class);
			intent.putExtra("location", message.getContent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}
}
