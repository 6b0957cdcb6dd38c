/*
 * Drives the home tab, a pull-to-refresh list that merges the IM client's group and private
 * conversations with the user's own stored groups, under a header holding an image carousel and
 * three entry buttons. At creation the fragment sets the adapter, wires the list, registers a
 * broadcast receiver, requests the group list and starts a location client. Server results are
 * written to the local group store and the row list is then rebuilt by updateView. Every path that
 * changes the list ends in updateView or a direct notify on the shared adapter. Missing group or
 * user details are fetched one request at a time, guarded by atomic flags.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.AddGroupActivity;
import com.android.app.sheying.activities.BarcodeActivity;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.CreateGroupActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.SelectCTActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.bean.GroupBean;
import com.android.app.sheying.bean.MyRyUserInfo;
import com.android.app.sheying.net.MyRequestFactory;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.BadgeUtil;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.GroupUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dialog.CustomAlertDialog;
import com.handmark.pulltorefresh.library.MyCPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DeviceUtil;
import com.utils.DialogUtils;
import com.utils.ImageUtils;
import com.utils.LogUtils;
import com.utils.MethodUtils;
import com.widget.CustomSelectedView;
import com.widget.TitleBar;
import com.widget.imageplay.AutoPlayManager;
import com.widget.imageplay.ImageIndicatorView;
import com.widget.imageplay.NetworkImageIndicatorView;

import io.rong.app.DemoContext;
import io.rong.app.MyMessage;
import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code used for both the create-group and the join-group screens; onActivityResult
	 * does not branch on it.
	 */
	public final static int REQCODE_CREATEG = 1005;
	/**
	 * Adapter over listData; it is created before initView runs, because the first loadGroups call
	 * notifies it.
	 */
	private MyAdatper adatper;
	private GroupUtils groupUtils;
	/**
	 * Rows shown in the list, one map per conversation or own group; rebuilt by updateView and
	 * edited in place by delete, leave and loadGroupInfo.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private TitleBar titleBar;
	private MyCPullToRefreshListView listView;
	/**
	 * Last group list returned by the server; cleared before each refill so it never keeps rows
	 * from an earlier response.
	 */
	ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
	/**
	 * Own groups keyed by group id, reloaded from BaseActivity storage on each logged-in
	 * loadGroups and written back when a group conversation is deleted.
	 */
	HashMap<String, Object> ownGroups = new HashMap<String, Object>();
	public HashMap<String, Integer> loadMap = new HashMap<String, Integer>();

	/**
	 * Carousel entries from the server; each map's "path" value becomes one image URL.
	 */
	private List<HashMap<String, Object>> urlImage = new ArrayList<HashMap<String, Object>>();

	private NetworkImageIndicatorView imagePlay;
	
	private LocationClient mLocClient;
	/**
	 * Start of the current 10-second window before the location-failure dialog may appear; reset
	 * when locating starts and when the user confirms the dialog.
	 */
	private long startLocationTime = 0;
	private CustomAlertDialog locationDailog = null;
	private CustomAlertDialog cityDailog = null;
	/**
	 * Location callback, called about once a second (scan span 1000 ms) until a fix with a
	 * non-empty city arrives or the user gives up.
	 */
	public BDLocationListener dbListen = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// A null fix, or a latitude or longitude below 10, counts as no position; with a
				// one-second scan span the warning appears only from the callback that comes more
				// than 10 s after startLocationTime.
				if (location == null || location.getLatitude() < 10 || location.getLongitude() < 10) {
					if (System.currentTimeMillis() - startLocationTime > 10 * 1000) {
						DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Confirming restarts the 10-second window, so locating goes
									// on and the warning can return; the other button stops
									// locating for good.
									startLocationTime = System.currentTimeMillis();
								} else {
									mLocClient.unRegisterLocationListener(dbListen);
									mLocClient.stop();
								}
							}
						};
						// The dialog is built once and re-shown later, so repeated failed
						// callbacks never stack several dialogs.
						if (locationDailog == null) {
							locationDailog = DialogUtils.showDialog(
									getActivity(), "", "暂时无法获取您的位置，请确认开启定位或网络正常。", "确定", "", onclick,onclick);
						} else {
							if (!locationDailog.isShowing()) {
								locationDailog.show();
							}
						}
					}
				} else {
					// A valid fix is stored in static fields on BaseActivity, where other screens
					// can read it.
					BaseActivity.latitude = location.getLatitude();
					BaseActivity.longitude = location.getLongitude();
					String city = location.getCity();
					if (!TextUtils.isEmpty(city)) {
						// The city suffix character is stripped so the name matches the stored
						// city names; a name ending in that character, such as "X市", becomes "X".
						city = city.replace("市", "");
						final String cityfinal=city;
						cityName.setText(city);
						String currentCity = BaseActivity.getCity(getActivity());
						DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									BaseActivity.setCity(getActivity(), cityfinal);
									BaseActivity.setChangeCity(true);
									citySelView.setText(cityfinal);
								}
							}
						};
						// A switch is offered only when the located city differs from the saved
						// one and is one of the two cities the popup also offers.
						if (!city.equals(currentCity)) {
							if ("西安".equals(city)||"北京".equals(city)) {
								
							if (cityDailog == null) {
								cityDailog = DialogUtils.showDialog(
										getActivity(), "", "系统监测到您定位城市在"+city+"，是否切换到"+city+"市?", "确定", "取消", onclick,onclick);
							} else {
								if (!cityDailog.isShowing()) {
									cityDailog.show();
								}
								
							}
						}
						
						}
						// Removing the listener here makes the lookup one-shot: once a non-empty
						// city arrives, no later callback re-opens the dialogs.
						mLocClient.unRegisterLocationListener(this);
						mLocClient.stop();
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};
	/**
	 * Registered in initView for three actions: a group-list change reloads from the server from
	 * page 1, and the other two only rebuild rows from local conversations.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MyRongYReceicer.GroupListUpdata.equals(action)) {
				page=1;
				loadGroups(false, false);
			} else {
				updateView();
			}
		}
	};

	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment view holds the title bar, city selector and list; a second layout with the
		// carousel and three entry items becomes the list header.
		View view = View.inflate(getActivity(), R.layout.fragment_home, null);
		try {
			groupUtils = new GroupUtils(getActivity());
			httpFactory = new MyRequestFactory(getActivity());
			titleBar = (TitleBar) view.findViewById(R.id.titleBar);
			listView = (MyCPullToRefreshListView) view.findViewById(R.id.listView);

			View view1 = View.inflate(getActivity(), R.layout.fragment_home1, null);
			imagePlay= (NetworkImageIndicatorView) view1.findViewById(R.id.imgPlayView);
			view1.findViewById(R.id.item1).setOnClickListener(this);
			view1.findViewById(R.id.item2).setOnClickListener(this);
			view1.findViewById(R.id.item3).setOnClickListener(this);
			listView.getRefreshableView().addHeaderView(view1);

			// The adapter must exist before initView, since initView calls loadFragmentData, which
			// can reach adatper.notifyDataSetChanged on the first load.
			adatper = new MyAdatper(listData);
			listView.setAdapter(adatper);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			initView();
			// Builds the city popup and starts locating; cityName must be set here before the
			// location callback uses it.
			initCityView(view);
			loadPlayImgs();
			
			
			
			// The right-hand title image opens the barcode screen.
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BarcodeActivity.class);
					startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Fetches carousel images and rebuilds the carousel whenever a successful result arrives.
	 */
	public void loadPlayImgs() {
		httpFactory.raiseRequestCacheThenNet(false,new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.LoadPricture_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					Object ob = result.getData();
					// Clearing first means each successful response replaces the list; a result
					// whose data is not a list leaves the carousel with no images.
					urlImage.clear();
					if (ob instanceof ArrayList) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
						urlImage.addAll(list);
					}
					initImgPlay();
				}
			}

			@Override
			public String getTaskKey() {
				return getUrl();
			}

		});
	}
	/**
	 * Sets the launcher badge to the IM client's total unread count across group and private
	 * conversations, only while the IM session is logged in.
	 */
	public void updateAppRedNum() {
		if (RongCloudEvent.getInstance().isLogin()) {
			// 因为消息提示，需要计算总的未读消息数目。
			try {
				int unNum = RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP,
						Conversation.ConversationType.PRIVATE);
				BadgeUtil.setBadgeCount(getActivity(), unNum);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	private CustomSelectedView citySelView;
	
	private TextView cityName;
	/**
	 * Sets up the city selector from the saved city, wires the two city options in its popup and
	 * starts the location client with GPS, the bd09ll coordinate type, a 1000 ms scan span and
	 * address lookup so that getCity is filled.
	 */
	private void initCityView(View view){
		citySelView = (CustomSelectedView) view.findViewById(R.id.citySelectView);
		citySelView.setTextColor(Color.WHITE, Color.WHITE);
		citySelView.setArrowsRes(R.drawable.home_up_write, R.drawable.home_up_write);
		View viewp = View.inflate(getActivity(), R.layout.custom_home_city, null);
		citySelView.setPopupView(viewp, DeviceUtil.dip2px(getActivity(), 110), getActivity(), true);
		cityName = (TextView) viewp.findViewById(R.id.cityName);
		viewp.findViewById(R.id.city1).setOnClickListener(this);
		viewp.findViewById(R.id.city2).setOnClickListener(this);
		String city = BaseActivity.getCity(getActivity());
		cityName.setText(city);
		citySelView.setText(city);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(dbListen);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// The failure dialog's 10-second window is measured from this start time.
		startLocationTime = System.currentTimeMillis();
		mLocClient.start();
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Turns urlImage into image URLs through BaseActivity.getImagePath and starts auto-play with a
	 * 3000 ms interval; a new play manager is created on each call.
	 */
	private void initImgPlay() {
		ArrayList<String> imgs = new ArrayList<String>();
		for (HashMap<String, Object> map : urlImage) {
			imgs.add(BaseActivity.getImagePath(MethodUtils.getValueFormMap(map, "path", "")));
		}
		imagePlay.setupLayoutByImageUrl(imgs, null, R.color.tm_black);
		imagePlay.show();
		AutoPlayManager autoBrocastManager = new AutoPlayManager(imagePlay);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
		autoBrocastManager.loop();
		LogUtils.showLog("initImgPlay,size:" + imgs.size());
		imagePlay.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();
		LogUtils.showLog("ryKs", "onResume");
		// The list is rebuilt on resume only when the main activity shows tab index 0, that is,
		// this home tab.
		if (MainActivity.getCurrentActivity().getCurrentIndex() == 0) {
			updateView();
			LogUtils.showLog("ryKs", "onResume_in");
		}

	}

	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
		LogUtils.showLog("ryKs", "onResumeCallBack");
		// getActivity is checked because updateView and the calls it makes need an attached
		// activity.
		if (getActivity() != null) {
			updateView();
		}
	}

	/**
	 * Wires row clicks, pull-to-refresh, the swipe-delete menu and the broadcast receiver, then
	 * starts the first group load.
	 */
	public void initView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list itself, so the header view does not
				// shift which row is read.
				HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
				String gId = MethodUtils.getValueFormMap(row, "id", "");
				String gName = MethodUtils.getValueFormMap(row, "name", "");
				// A row without an "isGroup" value opens as a private conversation here.
				boolean isGroup = "true".equals(MethodUtils.getValueFormMap(row, "isGroup", "false"));
				if (isGroup) {
					Intent intent = new Intent();
					Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation")
							.appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
							.appendQueryParameter("targetId", gId).appendQueryParameter("title", gName).build();
					intent.putExtra("fromType", 1);
					intent.setData(uri);
					startActivityForResult(intent, 4001);
				} else {
					Intent intent = new Intent();
					Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation")
							.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", gId).appendQueryParameter("title", gName).build();
					intent.putExtra("fromType", 2);
					intent.setData(uri);
					startActivityForResult(intent, 4001);
				}

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down resets to page 1; pull-up reloads with the current page, which this
				// class only ever sets to 1.
				page = 1;
				loadGroups(false, true);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadGroups(false, true);
			}

		});

		// Each row gets one red "delete" swipe button 80 dp wide, which arrives as menu index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem openItem2 = new SwipeMenuItem(getActivity());
				openItem2.setBackground(new ColorDrawable(Color.rgb(0xff, 0x41, 0x30)));
				openItem2.setWidth(DeviceUtil.dip2px(getActivity(), 80));
				openItem2.setTitle("删除");
				openItem2.setTitleSize(18);
				openItem2.setTitleColor(0xffffffff);
				menu.addMenuItem(openItem2);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				final HashMap<String, Object> item = listData.get(position);
				switch (index) {
					case 0:// 删除
						// Here a row without an "isGroup" value is treated as a group, the
						// opposite of the row-click default.
						boolean isGroup = "true".equals(MethodUtils.getValueFormMap(item, "isGroup", "true"));
						final String id = MethodUtils.getValueFormMap(item, "id", "");
						if (isGroup) {
							// The row is removed only after the IM client confirms it; on error
							// the list is left as it was.
							RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, id, new RongIMClient.ResultCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean arg0) {
									getActivity().sendBroadcast(new Intent(MyRongYReceicer.GroupRedUpdata));
									listData.remove(item);
									adatper.notifyDataSetChanged();
									// The group is also dropped from stored own groups; otherwise
									// the own-group pass in updateView would add it back on the
									// next rebuild.
									if (ownGroups.containsKey(id)) {
										ownGroups.remove(id);
										BaseActivity.saveOwnGroups(ownGroups, getActivity());
									}
								}

								@Override
								public void onError(RongIMClient.ErrorCode arg0) {
								}
							});
						}else{
							RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, id, new RongIMClient.ResultCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean arg0) {
									getActivity().sendBroadcast(new Intent(MyRongYReceicer.GroupRedUpdata));
									listData.remove(item);
									adatper.notifyDataSetChanged();
								}

								@Override
								public void onError(RongIMClient.ErrorCode arg0) {
								}
							});
						}
						
						break;
					default:
						break;
				}
			}
		});

		// Unregistered in onDestroy with the same receiver instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyRongYReceicer.GroupListUpdata);
		filter.addAction(MyRongYReceicer.GroupViewUpdata);
		filter.addAction(MyRongYReceicer.PrivateListUpdata);

		getActivity().registerReceiver(receiver, filter);
		loadFragmentData();
	}

	public void loadFragmentData() {
		loadGroups(true, true);
	}

	/**
	 * Asks the server at url to remove the current user from the row's group, sending "gid" and
	 * "uid"; the row leaves the list only when the result reports success.
	 */
	public void logoutGroup(String url, final HashMap<String, Object> row) {

		httpFactory.raiseRequest(true,new BaseDataTask() {

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("gid", MethodUtils.getValueFormMap(row, "id", ""));
				getP.put("uid", BaseActivity.getUid(getActivity()));
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					listData.remove(row);
					adatper.notifyDataSetChanged();
				}
			}

		});
	}

	private int page = 1;
	/**
	 * With page fixed at 1, a page size of 10000 asks for up to that many groups in one response.
	 */
	private int pagesize = 10000;
	/**
	 * True while a group-list request is in flight; set before the request and cleared in the
	 * response's finally block.
	 */
	AtomicBoolean isloadGroups = new AtomicBoolean(false);

	/**
	 * Logged out, the list is emptied and the refresh spinner stopped; logged in, own groups are
	 * reloaded from storage and one group-list request is sent, and a call made while one is
	 * pending sends nothing.
	 */
	public void loadGroups(boolean isShow, final boolean isUpdateView) {
		if (!BaseActivity.isLogin(getActivity())) {
			page = 1;
			listData.clear();
			adatper.notifyDataSetChanged();
			listView.myOnRefreshComplete(null);
		} else {

			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ownGroups.clear();
			ownGroups.putAll(BaseActivity.getOwnGroups(getActivity()));
			if (!isloadGroups.get()) {
				isloadGroups.set(true);
				httpFactory.raiseRequest(isShow,new BaseDataTask() {

					@Override
					public String getUrl() {
						return Constants.LoadGroup_URL;
					}

					@Override
					public String getTaskKey() {
						return getUrl();
					}

					@Override
					public HashMap<String, Object> getGetParams() {
						HashMap<String, Object> getP = new HashMap<String, Object>();
						getP.put("uid", BaseActivity.getUid(getActivity()));
						getP.put("page", page + "");
						// Type "2" is sent as the server's list type.
						getP.put("type", "2");
						getP.put("pagesize", pagesize + "");
						return getP;
					}

					@Override
					public void onResponse(HttpResult result) {
						try {
							LogUtils.showLog("myRy", "loadGroups");
							if (result.isRet()) {
								try {
									Object ob = result.getData();
									groups.clear();
									if (ob instanceof ArrayList) {
										ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
										groups.addAll(list);
										// The fetched groups are written to the local group store
										// so that updateView can find each one with getGroupById.
										groupUtils.addGroupInfo2DB(groups);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							// The rebuild runs even when the request fails or parsing throws, so
							// the list and refresh state are always brought up to date.
							updateView();
							isloadGroups.set(false);
						}

					}
				});
			}

		}

	}

	/**
	 * Rebuilds listData from the IM client's group and private conversations, then appends own
	 * groups that have no conversation; the finally block always notifies the adapter, ends the
	 * refresh and updates the badge.
	 */
	public void updateView() {
		try {
			LogUtils.showLog("myRy", "updateView");
			if (!BaseActivity.isLogin(getActivity())) {
				listData.clear();
				adatper.notifyDataSetChanged();
			} else {
				// Without network the method returns early with listData unchanged; the finally
				// block still runs, so the spinner stops.
				if (!DeviceUtil.isNetworkAvailable(getActivity())) {
					return;
				}
				listData.clear();
				if (RongCloudEvent.getInstance().isLogin()) {
					ArrayList<HashMap<String, Object>> groupTem = new ArrayList<HashMap<String, Object>>();
					List<Conversation> tem = RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);
					if (tem != null && tem.size() > 0) {
						for (Conversation con : tem) {
							if (Conversation.ConversationType.GROUP.getName().equals(con.getConversationType().getName())) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								GroupBean bean = groupUtils.getGroupById(con.getTargetId());
								// A group missing from the local store is skipped for now;
								// loadGroupInfo fetches it and later inserts the row at the top.
								if (bean == null) {
									loadGroupInfo(con.getTargetId(), con);
									continue;
								}
								map.put("photo", bean.getGroupImg());
								map.put("userInfo", con.getSenderUserId());
								map.put("lastMsg", con.getLatestMessage());
								map.put("UnReadNum", con.getUnreadMessageCount());
								long time;
								// The row time is the later of received and sent time; received
								// 1000 and sent 2000 give 2000.
								if (con.getReceivedTime() > con.getSentTime()) {
									time = con.getReceivedTime();
								} else {
									time = con.getSentTime();
								}
								String timeStr = DateUtils.date2String(new Date(time), "yyyy-MM-dd HH:mm");
								map.put("time_area", timeStr);
								map.put("id", bean.getGroupId());
								map.put("name", bean.getGroupName());
								map.put("isGroup", "true");
								listData.add(map);
								groupTem.add(map);
							} else {
								HashMap<String, Object> map = new HashMap<String, Object>();
								MyRyUserInfo userinfo = DemoContext.getInstance().getMyRyUserInfoById(con.getTargetId());
								// An unknown user is shown with an empty name and portrait while
								// loadOtherUserInfo fetches them; that fetch rebuilds the list
								// when it succeeds.
								if (userinfo == null) {
									userinfo = new MyRyUserInfo();
									userinfo.setId(con.getTargetId());
									userinfo.setName("");
									userinfo.setPortrait("");
									loadOtherUserInfo(con.getTargetId(), con);
								} else {
									// Known users are pushed into the IM UI's user cache so the
									// conversation screen shows their name and portrait.
									RongIM.getInstance().refreshUserInfoCache(new UserInfo(userinfo.getId(), userinfo.getName(), Uri.parse(userinfo.getPortrait())));
								}
		
								map.put("userInfo", con.getSenderUserId());
								map.put("photo", userinfo.getPortrait());
		
								map.put("name", userinfo.getName());
								map.put("id", userinfo.getId());
								MessageContent ob = con.getLatestMessage();
								map.put("lastMsg", ob);
								// Unlike group rows, which store the count as an int, private rows
								// store it as a string.
								map.put("UnReadNum", con.getUnreadMessageCount() + "");
								// This overwrites the sender id set above, so for private rows
								// "userInfo" holds the other user's id; the adapter reads it only
								// for group rows.
								map.put("userInfo", userinfo.getId() + "");
								long time;
								if (con.getReceivedTime() > con.getSentTime()) {
									time = con.getReceivedTime();
								} else {
									time = con.getSentTime();
								}
								String timeStr = DateUtils.date2String(new Date(time), "yyyy-MM-dd HH:mm");
								map.put("time_area", timeStr);
								map.put("isGroup", "false");
								listData.add(map);
							}
		
						}
		
					}
		
					// 显示会话列表中没有的自有群组
					Iterator<String> it = ownGroups.keySet().iterator();
					for (;it.hasNext();) {
						HashMap<String, Object> row = (HashMap<String, Object>) ownGroups.get(it.next());
						String id = MethodUtils.getValueFormMap(row, "id", "");
						boolean isAdd = true;
						// groupTem holds only group rows built from conversations in this pass, so
						// an own group already shown there is not added twice.
						for (int i = 0; i < groupTem.size(); i++) {
							HashMap<String, Object> tem2 = groupTem.get(i);
							String tid = MethodUtils.getValueFormMap(tem2, "id", "");
							if (tid.equals(id)) {
								isAdd = false;
								break;
							}
						}
						if (isAdd) {
							GroupBean bean = groupUtils.getGroupById(id);
		
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Own-group rows copy the stored map and carry no last message, so the
							// adapter shows their "details" text instead.
							map.putAll(row);
							if (bean != null) {
								map.put("photo", bean.getGroupImg());
							}
		
							map.put("isGroup", "true");
							listData.add(map);
						}
		
					}
		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			adatper.notifyDataSetChanged();
			listView.myOnRefreshComplete(null);
			updateAppRedNum();
		}
	}

	/**
	 * True while a user lookup is in flight; extra calls during that time send no request.
	 */
	AtomicBoolean isloadUserInfo = new AtomicBoolean(false);

	/**
	 * Loads one user's profile; success stores it through DemoContext and rebuilds the list, while
	 * a failed result removes that private conversation and rebuilds once the removal succeeds.
	 */
	public void loadOtherUserInfo(final String uid, final Conversation con) {
		if (!isloadUserInfo.get()) {
			isloadUserInfo.set(true);
			httpFactory.raiseRequest(false, false,new BaseDataTask() {

				@Override
				public String getUrl() {
					return Constants.LoadUser_URL;
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> getP = new HashMap<String, Object>();
					getP.put("uid", uid);
					return getP;
				}

				@Override
				public void onResponse(HttpResult result) {
					try {
						if (result.isRet()) {
							HashMap<String, Object> values = (HashMap<String, Object>) result.getData();
							DemoContext.getInstance().addUserInfo2DB(values);
							// updateView runs before the finally block clears the flag, so lookups
							// it triggers for other unknown users are skipped until a later
							// rebuild.
							updateView();
						} else {
							RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, uid, new RongIMClient.ResultCallback<Boolean>() {

								@Override
								public void onSuccess(Boolean arg0) {

									updateView();
								}

								@Override
								public void onError(RongIMClient.ErrorCode arg0) {
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						isloadUserInfo.set(false);
					}

				}
			});
		}

	}

	/**
	 * Fills listData with bare group conversations under the "msgInfo" key, and only while the IM
	 * client is connected or connecting.
	 */
	public void updateGroupData() {
		try {
			if (RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED == RongIMClient.getInstance().getCurrentConnectionStatus()
					|| RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING == RongIMClient.getInstance().getCurrentConnectionStatus()) {
				LogUtils.showLog("updateGroupData");
				listData.clear();
				List<Conversation> tem = RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP);
				// When the synchronous call returns null, the list is filled by the async variant,
				// which notifies the adapter itself once it succeeds.
				if (tem == null) {
					RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
		
						@Override
						public void onSuccess(List<Conversation> arg0) {
							LogUtils.showLog("my", "onSuccess:" + arg0);
							if (arg0 != null) {
								for (Conversation con : arg0) {
									HashMap<String, Object> row = new HashMap<String, Object>();
									row.put("msgInfo", con);
									listData.add(row);
								}
							}
							adatper.notifyDataSetChanged();
						}
		
						@Override
						public void onError(RongIMClient.ErrorCode arg0) {
							LogUtils.showLog("my", "onError:" + arg0);
						}
					}, Conversation.ConversationType.GROUP);
				}
		
				if (tem != null) {
					for (Conversation con : tem) {
						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("msgInfo", con);
						listData.add(row);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when the connection check fails, after listData has been left unchanged.
		adatper.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.item1:
			// Each of the three header items needs a login; isLoginAndToLogin decides whether the
			// target screen opens.
			if (BaseActivity.isLoginAndToLogin(this)) {
				intent = new Intent(getActivity(), CreateGroupActivity.class);
				startActivityForResult(intent, REQCODE_CREATEG);
			}
			break;
		case R.id.item2:
			if (BaseActivity.isLoginAndToLogin(this)) {
				intent = new Intent(getActivity(), AddGroupActivity.class);
				startActivityForResult(intent, REQCODE_CREATEG);
			}

			break;
		case R.id.item3:
			if (BaseActivity.isLoginAndToLogin(this)) {
				intent = new Intent(getActivity(), SelectCTActivity.class);
				intent.putExtra("fromType", 1);
				startActivity(intent);
			}
			break;
		// Picking a city from the popup saves it, marks the city as changed, closes the popup and
		// updates the selector label.
		case R.id.city1:
			String city="西安";
			BaseActivity.setChangeCity(true);
			citySelView.dissPop("");
			BaseActivity.setCity(getActivity(), city);
			citySelView.setText(city);
			break;
		case R.id.city2:
			String city2="北京";
			BaseActivity.setChangeCity(true);
			citySelView.dissPop("");
			BaseActivity.setCity(getActivity(), city2);
			citySelView.setText(city2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initView, and the location client is stopped so no
		// callback reaches the fragment after it is destroyed.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(dbListen);
			mLocClient.stop();
		}
		super.onDestroy();

	}

	/**
	 * Binds listData rows to item_home views; every value is read from the row map, so group,
	 * private and own-group rows share one layout.
	 */
	class MyAdatper extends MyBaseAdatper {

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder = null;
				// Views are looked up once per new item view and kept in a ViewHolder, which is
				// set as the tag at the end of binding.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.item_home, null);
					holder.photoView = (ImageView) convertView.findViewById(R.id.view1);
					holder.titleView = (TextView) convertView.findViewById(R.id.view2);
					holder.line2View = (TextView) convertView.findViewById(R.id.view5);
					holder.timeView = (TextView) convertView.findViewById(R.id.view6);
					holder.redView = (TextView) convertView.findViewById(R.id.view10);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The image is reset to the default head first, so a recycled view never shows the
				// previous row's photo while the new one loads.
				holder.photoView.setImageDrawable(null);
				holder.photoView.setBackgroundResource(com.android.myapi.R.drawable.head_def);

				HashMap<String, Object> bean = (HashMap<String, Object>) getItem(position);

				String photoUrl = MethodUtils.getValueFormMap(bean, "photo", "");
				if (!TextUtils.isEmpty(photoUrl) && !photoUrl.startsWith("http://")) {
					photoUrl = BaseActivity.getImagePath(photoUrl);
				}
				
				ImageUtils.loadImage(photoUrl, holder.photoView, com.android.myapi.R.drawable.head_def);
				holder.titleView.setText(MethodUtils.getValueFormMap(bean, "name", ""));
				String str = MethodUtils.getValueFormMap(bean, "details", "");
				Object ob = bean.get("lastMsg");
				// The preview text depends on the last message type: text shows its content, other
				// known types show a bracketed label, and anything else gives an empty string,
				// which later falls back to "details".
				if (ob instanceof TextMessage) {
					try {
						str = ((TextMessage) ob).getContent();
					} catch (Exception e) {
					}
				} else if (ob instanceof ImageMessage) {
					str = "[图片]";
				} else if (ob instanceof VoiceMessage) {
					str = "[语音]";
				} else if (ob instanceof LocationMessage) {
					str = "[位置]";
				} else if (ob instanceof MyMessage) {
					str = "[餐厅选择]";
				} else if (ob instanceof InformationNotificationMessage) {
					str = "[通知消息]";
				} else {
					str = "";
				}
				int num = MethodUtils.getIntValueFormMap("UnReadNum", 0, bean);
				// The unread badge is hidden for zero or a negative count, and shows the number
				// otherwise.
				if (num <= 0) {
					holder.redView.setVisibility(View.INVISIBLE);
				} else {
					holder.redView.setVisibility(View.VISIBLE);
					holder.redView.setText(num + "");
				}
				if (TextUtils.isEmpty(str)) {
					str = MethodUtils.getValueFormMap(bean, "details", "");
				}

				// Group previews are prefixed with the sender's name when it is known; sender
				// "Ann" and text "hi" give "Ann:hi".
				if ("true".equals(MethodUtils.getValueFormMap(bean, "isGroup", ""))) {
					String sendId = MethodUtils.getValueFormMap(bean, "userInfo", "");
					if (!TextUtils.isEmpty(sendId)) {
						UserInfo info = DemoContext.getInstance().getUserInfoById(sendId);
						if (info != null && !TextUtils.isEmpty(info.getName())) {
							str = info.getName() + ":" + str;
						}
					}
				}
				holder.line2View.setText(str);
				String time = MethodUtils.getValueFormMap(bean, "time_area", "");
				holder.timeView.setText(time);
				convertView.setTag(holder);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Holds the item views found once per item view so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public ImageView photoView;
		public TextView titleView, line2View, timeView;
		public TextView redView;

	}

	/**
	 * Fetches one group's details by id; on success the group is stored, decorated with the
	 * conversation's sender, last message, unread count and sent time, and inserted at the top of
	 * the list; a failed result removes that group conversation.
	 */
	public void loadGroupInfo(final String gid, final Conversation con) {
		try {
			// Only one group-detail request runs at a time; calls made while it is pending are
			// dropped, and the group is fetched on a later rebuild.
			if (!isloadGroup.get()) {
				isloadGroup.set(true);
				httpFactory.raiseRequest(false,false,new BaseDataTask() {

					@Override
					public String getUrl() {
						return Constants.GroupDetails_URL;
					}

					@Override
					public HashMap<String, Object> getGetParams() {
						HashMap<String, Object> getP = new HashMap<String, Object>();
						getP.put("gid", gid);
						return getP;
					}

					@Override
					public void onResponse(HttpResult result) {
						try {
							if (result.isRet()) {
								HashMap<String, Object> values = (HashMap<String, Object>) result.getData();
								ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

								list.add(values);
								groupUtils.addGroupInfo2DB(list);
								values.put("userInfo", con.getSenderUserId());
								values.put("lastMsg", con.getLatestMessage());
								values.put("UnReadNum", con.getUnreadMessageCount());
								// Unlike updateView, the time here comes from the sent time only.
								values.put("time_area", DateUtils.date2String(new Date(con.getSentTime()), "yyyy-MM-dd HH:mm"));
								values.put("isGroup", "true");
								listData.add(0, values);
								adatper.notifyDataSetChanged();
							} else {
								RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, gid, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							isloadGroup.set(false);
						}

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * True while a group-detail request is in flight; cleared in the response's finally block.
	 */
	AtomicBoolean isloadGroup = new AtomicBoolean(false);

}
