/*
 * Base for every screen. onCreate first registers the chat SDK once per application, then creates
 * the request factory and preferences helper, and only then calls the subclass's onMyCreate.
 * setContentView hooks the title bar's back item and the hardware back key to the same goBack,
 * which subclasses can intercept. Static state kept here: the logged-in user, cached per
 * application context and stored as JSON in preferences; the last location; a city-change flag;
 * and the user's own groups as an id-keyed map in preferences. Server calls go through task:
 * request passes raw results to a ResponseCallBack, and requestList turns rows, optionally
 * converted to beans, into a list for a paging DataCallback.
 */
package com.android.app.sheying.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.bean.BossDinnerCommentsBean;
import com.android.app.sheying.bean.BossDinnerEnrollBean;
import com.android.app.sheying.bean.CaipinBean;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.adatper.MyListViewPageAdatper.DataCallback;
import com.android.app.sheying.net.MyRequestFactory;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.db.UserAndGroupUtils;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.network.RequestFactory;
import com.utils.JsonParser;
import com.utils.MethodUtils;
import com.utils.SharedPreferencesHelper;
import com.widget.TitleBar;

import io.rong.app.MyInputExtendProvider;
import io.rong.app.MyMessage;
import io.rong.app.MyTextMessageItemProvider;
import io.rong.app.MyTextMessageItemProvider2;
import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用所有界面的基类：标题栏、请求工厂、登录用户、定位、城市、自己的饭局，以及各界面共用的接口请求
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate before onMyCreate, so subclasses may use it from onMyCreate onwards.
	 */
	public RequestFactory httpFactory = null;
	public TitleBar titleBar = null;
	public SharedPreferencesHelper preferUtils = null;

	/** 最近一次定位，0 表示还没有定位 */
	public static double latitude = 0;
	/**
	 * Static, so every screen shares the last fix. The string getters send 0 as "0".
	 */
	public static double longitude = 0;

	private static final String KEY_LOGIN = "isLogin";
	private static final String KEY_USER = "userInfo";
	private static final String KEY_CITY = "city";
	private static final String KEY_GROUPS = "ownGroups";
	private static final String DEFAULT_CITY = "西安";

	/** 缓存的登录用户及其所属的应用（换了应用就重新读取） */
	private static UserBean userInfo = null;
	/**
	 * Application context the cached userInfo was loaded for. A different context forces a reload
	 * from preferences.
	 */
	private static Context userOwner = null;
	/**
	 * Process-wide flag that stays as last set until something calls setChangeCity again.
	 */
	private static boolean changeCity = false;
	/** 融云的消息类型、模板和插件已为哪个应用注册过 */
	private static Context rongOwner = null;

	public abstract void onMyCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, so message types and input plugins are registered
		// before any chat view the screen creates.
		initRong(getApplicationContext());
		super.onCreate(savedInstanceState);
		httpFactory = new MyRequestFactory(this);
		preferUtils = SharedPreferencesHelper.getInstance(this);
		// Subclass setup runs last, after httpFactory and preferUtils exist.
		onMyCreate(savedInstanceState);
	}

	/**
	 * 初始化融云，每个应用只注册一次消息类型、消息模板和输入插件
	 */
	public static void initRong(Context app) {
		RongIM.init(app);
		// This compares references. RongIM.init runs on every call, but registration and
		// RongCloudEvent.init run again only when a different context object is passed.
		if (rongOwner != app) {
			rongOwner = app;
			RongIM.registerMessageType(MyMessage.class);
			RongIM.registerMessageTemplate(new MyTextMessageItemProvider());
			RongIM.registerMessageTemplate(new MyTextMessageItemProvider2());
			InputProvider.ExtendProvider[] group = new InputProvider.ExtendProvider[] {
					new LocationInputProvider(RongContext.getInstance()),
					new MyInputExtendProvider(RongContext.getInstance()) };
			InputProvider.ExtendProvider[] privates = new InputProvider.ExtendProvider[] {
					new LocationInputProvider(RongContext.getInstance()),
					new MyInputExtendProvider(RongContext.getInstance()) };
			RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, group);
			RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, privates);
			RongCloudEvent.init(app);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Layouts without a TitleBar view leave titleBar null, so subclasses must check it before
		// use in such layouts.
		View view = findViewById(R.id.titleBar);
		if (view instanceof TitleBar) {
			titleBar = (TitleBar) view;
			// 标题栏的返回项
			titleBar.setOnItemclickListner(TitleBar.ClickType_LEFT_IMAGE, new View.OnClickListener() {
				public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	/**
	 * 与编写时的SDK一样返回View（调用处自己强制转换），showAtLocation(findViewById(..))等调用才不会有歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 返回键与标题栏的返回一样：onBackKeyCall返回true时拦截，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default activity back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回：onBackKeyCall没有拦截时关闭页面 */
	private void goBack() {
		if (!onBackKeyCall()) {
			finish();
		}
	}

	/**
	 * 点击返回键触发方法
	 * @return 默认为false，按默认方式返回;true，则拦截返回操作
	 */
	public boolean onBackKeyCall() {
		return false;
	}

	public void toast(Object ob) {
		toast(this, ob);
	}

	/**
	 * 弹窗；整数按字符串资源id取文字
	 */
	public static void toast(Context context, Object ob) {
		if (null != ob && null != context) {
			// An Integer is read as a string resource id, so toast(5) needs a valid resource and
			// is not shown as "5". Empty text shows nothing.
			String str = ob instanceof Integer ? context.getString((Integer) ob) : ob.toString();
			if (!TextUtils.isEmpty(str)) {
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ------------------------------------------------------------------ 用户与登录

	public static boolean isLogin(Context context) {
		// Only the exact stored string "true" counts. A missing key reads as "false".
		return "true".equals(SharedPreferencesHelper.getInstance(context).get(KEY_LOGIN, "false"));
	}

	/**
	 * 已登录返回true；否则打开登录界面（请求码1111）并返回false
	 */
	public static boolean isLoginAndToLogin(Activity activity) {
		if (isLogin(activity)) {
			return true;
		}
		// Screens can match request code 1111 in onActivityResult to react after login.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1111);
		return false;
	}

	public static boolean isLoginAndToLogin(Fragment fragment) {
		if (isLogin(fragment.getActivity())) {
			return true;
		}
		fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), 1111);
		return false;
	}

	/**
	 * 当前用户（缓存的同一个对象），未登录时为空的用户，不会为null
	 */
	public static UserBean getUserInfo(Context context) {
		Context app = context.getApplicationContext();
		// The cache is rebuilt when empty or owned by another context. A parse failure or empty
		// JSON gives a blank UserBean, so callers never get null.
		if (userInfo == null || userOwner != app) {
			userOwner = app;
			userInfo = null;
			String json = SharedPreferencesHelper.getInstance(app).get(KEY_USER, "");
			if (!TextUtils.isEmpty(json)) {
				try {
					userInfo = JsonParser.getBeanFromJson(json, UserBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (userInfo == null) {
				userInfo = new UserBean();
			}
		}
		return userInfo;
	}

	public static void setUserInfo(Context context, UserBean bean) {
		Context app = context.getApplicationContext();
		userOwner = app;
		// A null bean is stored as an empty UserBean. The JSON saved here is what getUserInfo
		// reads back after the cache is dropped.
		userInfo = bean == null ? new UserBean() : bean;
		SharedPreferencesHelper.getInstance(app).put(KEY_USER, new Gson().toJson(userInfo));
	}

	public void setUserInfo(UserBean bean) {
		setUserInfo(this, bean);
	}

	public static String getUid(Context context) {
		String uid = getUserInfo(context).getUid();
		// Null uid becomes "", so request params always carry a string.
		return uid == null ? "" : uid;
	}

	public static String getLocalPhone(Context context) {
		String phone = getUserInfo(context).getMobile();
		return phone == null ? "" : phone;
	}

	/**
	 * 从服务器取当前用户的资料并保存
	 */
	public void loadUserInfo(boolean isShow, boolean isShowErr, final UserInfoCallBack cb) {
		// cb.callBack runs whether or not the server call succeeded, so callers must check the
		// stored user themselves.
		httpFactory.raiseRequest(isShow, isShowErr, task(Constants.LoadUser_URL, params("uid", getUid(this)), new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				HttpResult result = (HttpResult) obj;
				if (result.isRet() && result.getData() instanceof HashMap) {
					HashMap<String, Object> values = (HashMap<String, Object>) result.getData();
					UserBean bean = JsonParser.getBeanFromJson(JsonParser.getJsonFromMap(values), UserBean.class);
					setUserInfo(bean);
				}
				if (cb != null) {
					cb.callBack();
				}
			}
		}));
	}

	/**
	 * 取融云的token并连接
	 */
	public void getRYtoken(boolean isShow, final UserInfoCallBack cb) {
		request(isShow, Constants.GetToken_URL, params("uid", getUid(this)), new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				HttpResult result = (HttpResult) obj;
				if (result.isRet() && result.getData() instanceof HashMap) {
					String token = MethodUtils.getValueFormMap((HashMap<String, Object>) result.getData(), "token", "");
					// A missing token is passed on as "". On failure cb is never called from here.
					RongCloudEvent.getInstance().connect(token, cb);
				}
			}
		});
	}

	/**
	 * 退出登录：清除登录标记、用户和自己的饭局，断开融云
	 */
	public void logout(boolean isShow, UserInfoCallBack cb) {
		// The login flag and own groups are removed first. The stored user is then replaced with
		// an empty one, so getUid returns "" until the next login.
		preferUtils.delete(KEY_LOGIN);
		preferUtils.delete(KEY_GROUPS);
		setUserInfo(new UserBean());
		RongIM.getInstance().disconnect();
		if (cb != null) {
			cb.logoutCallBack();
		}
	}

	/**
	 * 用户资料回调
	 */
	public static class UserInfoCallBack {
		public void callBack() {
		}

		public void logoutCallBack() {
		}
	}

	/**
	 * 接口请求的回调，obj为HttpResult
	 */
	public interface ResponseCallBack {
		void callback(Object obj);
	}

	// ------------------------------------------------------------------ 定位与城市

	public static String getLatStr() {
		// An unset position (exactly 0) is sent as "0", not "0.0".
		return latitude == 0 ? "0" : String.valueOf(latitude);
	}

	public static String getLonStr() {
		return longitude == 0 ? "0" : String.valueOf(longitude);
	}

	public static String getCity(Context context) {
		// The default is used until setCity first stores a city.
		return SharedPreferencesHelper.getInstance(context).get(KEY_CITY, DEFAULT_CITY);
	}

	public static void setCity(Context context, String city) {
		SharedPreferencesHelper.getInstance(context).put(KEY_CITY, city);
	}

	public static void setChangeCity(boolean isChange) {
		changeCity = isChange;
	}

	public static boolean isChangeCity() {
		return changeCity;
	}

	/**
	 * 导航：把从当前位置到终点的路线交给手机上的地图应用
	 */
	public void showDaoh(LatLng end) {
		// The route starts at the last known position, or at "0","0" if none was recorded.
		Uri uri = Uri.parse("baidumap://map/direction?origin=" + getLatStr() + "," + getLonStr()
				+ "&destination=" + end.latitude + "," + end.longitude + "&mode=driving");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app handles the first URI, a generic geo intent is tried. If neither resolves,
		// only a toast is shown.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + end.latitude + "," + end.longitude
					+ "?q=" + end.latitude + "," + end.longitude));
		}
		if (intent.resolveActivity(getPackageManager()) == null) {
			toast("未找到可用的地图应用");
		} else {
			startActivity(intent);
		}
	}

	// ------------------------------------------------------------------ 图片

	/**
	 * 服务器上的相对路径转为完整的地址
	 */
	public static String getImagePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		// Absolute http(s) paths go straight to toServer. Relative ones are joined to
		// Constants.Base with exactly one "/": "a.jpg" and "/a.jpg" both become Base + "/a.jpg".
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return BaseDataTask.toServer(path);
		}
		return BaseDataTask.toServer(Constants.Base + (path.startsWith("/") ? "" : "/") + path);
	}

	public static String getGroupImg(String path) {
		return getImagePath(path);
	}

	// ------------------------------------------------------------------ 自己的饭局

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getOwnGroups(Context context) {
		String json = SharedPreferencesHelper.getInstance(context).get(KEY_GROUPS, "");
		HashMap<String, Object> groups = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				groups = JsonParser.getMapFromJson(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing or unparsable stored value gives an empty map, not null.
		return groups == null ? new HashMap<String, Object>() : groups;
	}

	public static void saveOwnGroups(HashMap<String, Object> groups, Context context) {
		SharedPreferencesHelper.getInstance(context).put(KEY_GROUPS, JsonParser.getJsonFromMap(groups));
	}

	public static void addOwnGroup(Context context, HashMap<String, Object> row) {
		HashMap<String, Object> groups = getOwnGroups(context);
		// Groups are keyed by id, so joining the same group again replaces its row. A row without
		// an id is stored under "".
		groups.put(MethodUtils.getValueFormMap(row, "id", ""), row);
		saveOwnGroups(groups, context);
	}

	/**
	 * 取自己参加的所有饭局（群组），保存为自己的饭局并写入群组库
	 */
	public void loadAllGroups(boolean isShow) {
		request(isShow, Constants.LoadGroup_URL, params("uid", getUid(this), "type", "2"), new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				HttpResult result = (HttpResult) obj;
				if (result.isRet() && result.getData() instanceof List) {
					List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result.getData();
					// The stored map is rebuilt from the server list, so groups absent from the
					// response are dropped.
					HashMap<String, Object> groups = new HashMap<String, Object>();
					for (HashMap<String, Object> row : list) {
						groups.put(MethodUtils.getValueFormMap(row, "id", ""), row);
					}
					saveOwnGroups(groups, BaseActivity.this);
					UserAndGroupUtils.getInstance(getApplicationContext()).addGroupInfo2DB(list);
					sendBroadcast(new Intent(MyRongYReceicer.GroupListUpdata));
				}
			}
		});
	}

	// ------------------------------------------------------------------ 好友与消息

	/**
	 * 取好友列表；子类按需覆盖
	 */
	public void loadFriends() {
		request(false, Constants.LoadFriend_URL, params("uid", getUid(this)), new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				HttpResult result = (HttpResult) obj;
				if (result.isRet() && result.getData() instanceof List) {
					UserAndGroupUtils.getInstance(getApplicationContext())
							.addUserInfo2DB((List<HashMap<String, Object>>) result.getData());
				}
			}
		});
	}

	/**
	 * 给某人发一条文字私信
	 */
	public void sendMsg(String text, String targetUid) {
		// Both send callbacks are empty, so the caller is not told whether the message was sent.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUid,
				TextMessage.obtain(text), text, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	// ------------------------------------------------------------------ 接口请求

	private void request(boolean isShow, String url, HashMap<String, Object> getP, ResponseCallBack cb) {
		// Shows progress when isShow is true. Error display is left to the factory's two-argument
		// form.
		httpFactory.raiseRequest(isShow, task(url, getP, cb));
	}

	/** 把结果的列表交给转换后的回调；失败时只恢复列表状态 */
	private interface RowConverter {
		Object convert(HashMap<String, Object> row);
	}

	/**
	 * Runs without a progress dialog but with error display. Data that is not a list gives an
	 * empty list, so the view still updates.
	 */
	private void requestList(final String url, final HashMap<String, Object> getP,
			final DataCallback dc, final RowConverter converter) {
		httpFactory.raiseRequest(false, true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				return getP;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					List list = new ArrayList();
					if (result.getData() instanceof List) {
						for (Object row : (List) result.getData()) {
							// Rows that are not maps are skipped. With no converter the raw map
							// goes into the list.
							if (row instanceof HashMap) {
								list.add(converter == null ? row : converter.convert((HashMap<String, Object>) row));
							}
						}
					}
					dc.setData(list);
				} else {
					// On failure no data is set. Only the page status is refreshed, so the list
					// keeps what it had.
					dc.updatePageStatus();
				}
			}
		});
	}

	/**
	 * Takes key/value pairs. A trailing unpaired key is ignored, pairs with a null value are left
	 * out, and values are stringified: params("page", 2, "rid", null) gives {page="2"}.
	 */
	private static HashMap<String, Object> params(Object... kv) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				p.put((String) kv[i], kv[i + 1].toString());
			}
		}
		return p;
	}

	/** 餐厅详情 */
	public void loadShopDetail(String rid, ResponseCallBack cb) {
		request(true, Constants.CtDetail_URL, params("rid", rid), cb);
	}

	/** 是否收藏了餐厅：成功（10000）表示未收藏 */
	public void IsShopCollection(String uid, String rid, ResponseCallBack cb) {
		// Runs with neither progress nor error display, since failure is a normal answer here.
		httpFactory.raiseRequest(false, false, task(Constants.CtIsCollection_URL, params("uid", uid, "rid", rid), cb));
	}

	public void shopAddCollection(String uid, String rid, ResponseCallBack cb) {
		request(true, Constants.CollectionAdd_URL, params("uid", uid, "rid", rid), cb);
	}

	public void CollectionDel(String uid, String rid, ResponseCallBack cb) {
		request(true, Constants.CollectionDel_URL, params("uid", uid, "rid", rid), cb);
	}

	public void loadCollectionList(String uid, int page, int pagesize, DataCallback dc) {
		requestList(Constants.CollectionList_URL, params("uid", uid, "page", page, "pagesize", pagesize), dc, null);
	}

	/** 餐厅的老板请客 */
	public void BossAboutOfShop(String rid, ResponseCallBack cb) {
		request(false, Constants.BossAbout_URL, params("rid", rid), cb);
	}

	/** 当前城市的老板请客 */
	public void BossAbout(int page, int pagesize, DataCallback dc) {
		// The city comes from the stored setting, so the list follows the city chosen with
		// setCity.
		requestList(Constants.BossAbout_URL, params("page", page, "pagesize", pagesize, "city", getCity(this)), dc, null);
	}

	/** 优惠列表（餐厅详情用） */
	public void DiscountList(String uid, String rid, String type, boolean isShow, ResponseCallBack cb) {
		request(isShow, Constants.DiscountList_URL, params("uid", uid, "rid", rid, "type", type), cb);
	}

	/** 优惠列表，分页，交出DiscountBean */
	public void DiscountList(String uid, String rid, String type, int page, int pagesize, DataCallback dc) {
		// Every row becomes a DiscountBean filled from the map.
		requestList(Constants.DiscountList_URL, params("uid", uid, "rid", rid, "type", type, "city", getCity(this),
				"page", page, "pagesize", pagesize), dc, new RowConverter() {
			@Override
			public Object convert(HashMap<String, Object> row) {
				DiscountBean bean = new DiscountBean();
				bean.fromHashMap(row);
				return bean;
			}
		});
	}

	public void DiscountDetails(String uid, String discountId, ResponseCallBack cb) {
		request(true, Constants.DiscountDetails_URL, params("uid", uid, "discount_id", discountId), cb);
	}

	public void receiveDiscount(String uid, String discountId, ResponseCallBack cb) {
		request(true, Constants.ReceiveDiscount_URL, params("uid", uid, "discount_id", discountId), cb);
	}

	public void getRestaurantByDiscountID(String discountId, int page, int pagesize, DataCallback dc) {
		requestList(Constants.getRestaurantByDiscountID_URL, params("discount_id", discountId, "page", page,
				"pagesize", pagesize), dc, null);
	}

	public void MyDiscountList(String uid, String rid, String status, ResponseCallBack cb) {
		request(false, Constants.MyDiscount_URL, params("uid", uid, "rid", rid, "status", status), cb);
	}

	public void loadMyDiscountList(String uid, String rid, String status, int page, int pagesize, DataCallback dc) {
		requestList(Constants.MyDiscount_URL, params("uid", uid, "rid", rid, "status", status, "page", page,
				"pagesize", pagesize), dc, null);
	}

	public void RecipeType(String rid, ResponseCallBack cb) {
		request(true, Constants.RecipeType_URL, params("rid", rid), cb);
	}

	/** 某分类的菜品，交出CaipinBean；优惠分类中的优惠券（带discount_number）交出DiscountBean */
	public void Recipe(String rtid, int page, int pagesize, DataCallback dc) {
		requestList(Constants.Recipe_URL, params("rtid", rtid, "page", page, "pagesize", pagesize), dc,
				new RowConverter() {
					@Override
					public Object convert(HashMap<String, Object> row) {
						// A row is taken as a coupon only when it has a discount_number key. All
						// other rows become dishes.
						if (row.containsKey("discount_number")) {
							DiscountBean discount = new DiscountBean();
							discount.fromHashMap(row);
							return discount;
						}
						CaipinBean bean = new CaipinBean();
						bean.fromHashMap(row);
						return bean;
					}
				});
	}

	/**
	 * 下单；recipes 为 "&recipe[]=id*num..."，discounts 为 "&discount[]=券号..." 或 "0"
	 */
	public void OrderAdd(String uid, String name, String details, String rid, String rname, String phone,
			String number, String time, String type, String payType, String recipes, String discounts,
			ResponseCallBack cb) {
		// Named fields first. A null field is left out of the query by params.
		HashMap<String, Object> getP = params("uid", uid, "name", name, "details", details, "rid", rid,
				"r_name", rname, "phone", phone, "number", number, "time", time, "type", type, "pay_type", payType);
		// 空键的值原样拼进地址
		String extra = (recipes == null ? "" : recipes) + ("0".equals(discounts) || discounts == null ? "" : discounts);
		// Example: recipes "&recipe[]=5*2" with discounts "0" gives "recipe[]=5*2" after the
		// leading "&" is dropped. It is stored under the empty key.
		if (extra.startsWith("&")) {
			extra = extra.substring(1);
		}
		if (!TextUtils.isEmpty(extra)) {
			getP.put("", extra);
		}
		request(true, Constants.OrderAdd_URL, getP, cb);
	}

	public void loadOrderLists(String uid, String type, String state, int page, int pagesize, DataCallback dc) {
		requestList(Constants.OrderLists_URL, params("uid", uid, "type", type, "state", state, "page", page,
				"pagesize", pagesize), dc, null);
	}

	public void Orderdetails(String uid, String orderNumber, ResponseCallBack cb) {
		request(true, Constants.Orderdetails_URL, params("uid", uid, "order_number", orderNumber), cb);
	}

	public void OrderCancel(String uid, String orderNumber, ResponseCallBack cb) {
		request(true, Constants.OrderCancel_URL, params("uid", uid, "order_number", orderNumber), cb);
	}

	/**
	 * 订单支付方式与状态：payWay 1 在线支付，2 到店支付；state 2 已付款
	 */
	public void OrderPayChange(String payWay, String state, String orderNumber, ResponseCallBack cb) {
		request(true, Constants.OrderPayChange_URL, params("uid", getUid(this), "order_number", orderNumber,
				"pay_way", payWay, "state", state), cb);
	}

	public void loadGroupDetails(String gid, ResponseCallBack cb) {
		request(true, Constants.GroupDetails_URL, params("gid", gid), cb);
	}

	public void addGroupComments(String uid, String gid, String content, ResponseCallBack cb) {
		request(true, Constants.AddComments_URL, params("uid", uid, "gid", gid, "content", content), cb);
	}

	public void loadGroupComments(String gid, int page, int pagesize, DataCallback dc) {
		requestList(Constants.GroupComments_URL, params("gid", gid, "page", page, "pagesize", pagesize), dc,
				new RowConverter() {
					@Override
					public Object convert(HashMap<String, Object> row) {
						return BossDinnerCommentsBean.fromHashMap(row);
					}
				});
	}

	/** 老板请客的报名名单 */
	public void BaomingList(String gid, int page, int pagesize, DataCallback dc) {
		// Built from Base_URL plus a fixed path, not from a Constants entry.
		requestList(Constants.Base_URL + "s=/Api/AboutDinner/BaomingList/", params("gid", gid, "page", page,
				"pagesize", pagesize), dc, new RowConverter() {
			@Override
			public Object convert(HashMap<String, Object> row) {
				return BossDinnerEnrollBean.fromHashMap(row);
			}
		});
	}

	public void GroupQuit(String uid, String gid, ResponseCallBack cb) {
		request(true, Constants.GroupQuit_URL, params("uid", uid, "gid", gid), cb);
	}

	/** 参加的老板请客 */
	public void loadUserAbout(String uid, int page, int pagesize, DataCallback dc) {
		requestList(Constants.UserAbout_URL, params("uid", uid, "type", "1", "page", page, "pagesize", pagesize),
				dc, null);
	}

	/** 自己的饭局（群组） */
	public void loadGroups(String uid, int page, int pagesize, DataCallback dc) {
		requestList(Constants.LoadGroup_URL, params("uid", uid, "type", "2", "page", page, "pagesize", pagesize),
				dc, null);
	}

	public void loadCtSearchList(String keyword, String province, String city, String area, String distance,
			double lat, double lng, String sort, String desc, int page, int pagesize, DataCallback dc) {
		requestList(Constants.CtSearch_URL, params("keyword", keyword, "province", province, "city", city,
				"area", area, "distance", distance, "lat", lat, "lng", lng, "sort", sort, "desc", desc,
				"page", page, "pagesize", pagesize), dc, null);
	}

	/**
	 * Wraps a URL and params into a task that forwards the HttpResult to cb, or drops it when cb
	 * is null.
	 */
	private BaseDataTask task(final String url, final HashMap<String, Object> getP, final ResponseCallBack cb) {
		return new BaseDataTask() {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (cb != null) {
					cb.callback(result);
				}
			}
		};
	}
}
