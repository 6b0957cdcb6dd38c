/*
 * Shows an order confirmation form (contact, phone, diner count, time, message, cart dishes and
 * coupons), fills it from the incoming intent and the logged-in user, and submits it as an order.
 * initView copies intent extras into the views, clones the passed cart into shopCart and binds one
 * adapter for dishes and one for coupons. Quantity buttons, swipe-delete and coupon checkboxes all
 * change shopCart and then refresh the count and price labels. submitOrder validates the views,
 * turns the cart into recipe and discount query fragments and calls OrderAdd. Leaving for dish
 * selection writes the form back into the same intent together with the current cart.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.bean.CaipinBean;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.OrderBean;
import com.android.app.sheying.bean.ShopCart;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.utils.ConstantsHelper;
import com.android.app.sheying.utils.ListViewUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dialog.timeView.CustomDateTimePicker;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DialogUtils;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Form values live in the TextViews; submitOrder and the navigation methods read them back as
 * strings, so the views, not orderBean, hold the form state.
 */
public class OrderConfirmActivity extends BaseActivity implements
		OnClickListener {
	private TextView name;
	private TextView message;
	private TextView phone;
	private TextView time;
	private TextView num;
	private TextView caipinNum;
	private TextView totalprice;
	private ListView favourablelist;
	private SwipeMenuListView caipinlist;
	private TextView contactor;

	/**
	 * Only rid and rname are set here; rid is used for the coupon request, the order request and
	 * the navigation extras.
	 */
	private OrderBean orderBean = new OrderBean();
	/**
	 * Starts as a fresh bean so initView can read a nickname and mobile even when
	 * isLoginAndToLogin returns false.
	 */
	private UserBean userBean = new UserBean();
	/**
	 * "1" is the dinner-party flow and "2" the booking flow, as the labels and comments below
	 * show; with any other value goReturn does nothing, pay_type stays empty and the label keeps
	 * its layout text.
	 */
	private String lastType;
	private FavourableAdatper favourableadapter;

	/**
	 * Replaced in initView by a clone of the intent's cart; shared by both adapters, every
	 * listener and submitOrder, and sent back out under "ShopCart" when navigating to dish
	 * selection.
	 */
	private ShopCart shopCart;
	/**
	 * Set in initView to shopCart.getCaipins(); the swipe-delete listener looks rows up in it by
	 * position.
	 */
	private List<CaipinBean> caipinData = new ArrayList<CaipinBean>();
	/**
	 * Filled in loadMyDiscount, starting from shopCart.getDiscounts() and followed by the server
	 * coupons not already in the cart.
	 */
	private List<DiscountBean> discountData = new ArrayList<DiscountBean>();
	private String uid;
	private CaipinAdatper adapter;
	/**
	 * These result codes match the fromType values 12, 13 and 14 that onClick sends to
	 * CommonUpdateActivity, and onActivityResult uses them to decide which field to update.
	 */
	public static int RESULT_MESSAGE = 12;
	public static int RESULT_PHONE = 13;
	public static int RESULT_CONTACT = 14;
	private boolean isAddCai = false;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		// The layout must be set before initView runs, because initView looks up every view with
		// findViewById.
		setContentView(R.layout.activity_order_confirm);
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("isAddCai")) {
				isAddCai = i.getBooleanExtra("isAddCai", false);
			}
		}
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through goReturn, which opens the screen matching the current flow
			// and finishes this one.
			goReturn();
		}
		return false;
	}

	/**
	 * Flow "1" returns to dish selection carrying the form and cart; flow "2" sends the unchanged
	 * incoming intent, with all its extras, to ShopDetailActivity.
	 */
	public void goReturn() {
		if ("1".equals(lastType)) {
			gotoSelectCaipinActivity();
		} else if ("2".equals(lastType)) {
			Intent i = getIntent();
			i.setClass(OrderConfirmActivity.this, ShopDetailActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		// Any exception during setup is printed and stops setup at that point, so views after the
		// failing step stay unbound.
		try {
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			titleBar.setOnItemclickListner(TitleBar.ClickType_LEFT_IMAGE,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							goReturn();
						}
					});

			// An empty cart is the default so that shopCart.getCaipins() further down has an
			// object when the intent carries no cart.
			shopCart = new ShopCart();
			num = (TextView) findViewById(R.id.num);
			num.setText("0");
			name = (TextView) findViewById(R.id.name);
			contactor = (TextView) findViewById(R.id.contactor);
			phone = (TextView) findViewById(R.id.phone);
			time = (TextView) findViewById(R.id.time);
			message = (TextView) findViewById(R.id.message);
			caipinNum = (TextView) findViewById(R.id.caiNum);
			totalprice = (TextView) findViewById(R.id.price);

			findViewById(R.id.submit).setOnClickListener(this);
			findViewById(R.id.addCai).setOnClickListener(this);

			// Only a logged-in user replaces userBean and sets uid; otherwise uid stays null and
			// is passed that way to loadMyDiscount and OrderAdd.
			if (isLoginAndToLogin(this)) {
				userBean = getUserInfo(getApplicationContext());
				uid = userBean.getUid();
			}
			contactor.setText(userBean.getNickname());
			phone.setText(userBean.getMobile());
			message.setText("");
			caipinNum.setText("0");
			totalprice.setText("0");

			Intent i = getIntent();
			if (i != null) {
				if (i.hasExtra("rid")) {
					orderBean.setRid(i.getStringExtra("rid"));
				}
				if (i.hasExtra("lastType")) {
					lastType = i.getStringExtra("lastType");
				}
				// The booking flow starts the diner count at 1, while the dinner-party flow keeps
				// 0, which submitOrder rejects until it is raised; a "dinnerNum" extra overrides
				// both.
				if ("2".equals(lastType)) {
					// 预定
					num.setText("1");
				}
				// Bookings start with a blank time the user must pick; dinner parties default to
				// now, formatted as yyyy-MM-dd HH:mm. A "time" extra overrides both.
				if ("2".equals(lastType)) {
					time.setText("");
				} else {
					String timeStr = DateUtils.date2String(new Date(),
							"yyyy-MM-dd HH:mm");
					time.setText(timeStr);
				}
				if (i.hasExtra("r_name")) {
					orderBean.setRname(i.getStringExtra("r_name"));
				}

				name.setText(orderBean.getRname());

				if (i.hasExtra("ShopCart")) {
					// The screen works on getClone() of the deserialized cart, and the extra is
					// dropped from the reused intent; the navigation methods put the current cart
					// back under the same key.
					ShopCart shopCartCopy = (ShopCart) i.getSerializableExtra("ShopCart");
					i.removeExtra("ShopCart");
					shopCart=shopCartCopy.getClone();
					if(shopCart!=null){
						caipinNum.setText(shopCart.getCaipinTotalNum());
						totalprice.setText(shopCart.getCaipinPrice()+ "");
					}
				}

				// These extras are written by gotoSelectCaipinActivity and addCaipin under the
				// same keys, so a form sent out with them overrides the defaults set above.
				if (i.hasExtra("contactor")) {
					contactor.setText(i.getStringExtra("contactor"));
				}
				if (i.hasExtra("dinnerNum")) {
					num.setText(i.getStringExtra("dinnerNum"));
				}
				if (i.hasExtra("phone")) {
					phone.setText(i.getStringExtra("phone"));
				}
				if (i.hasExtra("time")) {
					time.setText(i.getStringExtra("time"));
				}
				if (i.hasExtra("message")) {
					message.setText(i.getStringExtra("message"));
				}
			}
			if ("1".equals(lastType)) {
				((TextView) findViewById(R.id.label)).setText("饭局信息");
			} else if ("2".equals(lastType)) {
				((TextView) findViewById(R.id.label)).setText("预定信息");
			}
			// 人数加減
			ImageButton addbtn = (ImageButton) findViewById(R.id.add);
			// Increments the diner count parsed from its own label, with no upper bound.
			addbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int n = Integer.parseInt(num.getText().toString());
					n++;
					num.setText(n + "");
				}
			});

			ImageButton minusbtn = (ImageButton) findViewById(R.id.minus);
			// Decrements but stops at 0: 2 becomes 1, 1 becomes 0, and 0 stays 0.
			minusbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int n = Integer.parseInt(num.getText().toString());
					if (n > 0) {
						n--;
					}
					num.setText(n + "");
				}
			});

			// 联系人
			((RelativeLayout) findViewById(R.id.contactorRange))
					.setOnClickListener(this);
			// 电话
			((RelativeLayout) findViewById(R.id.phoneRange))
					.setOnClickListener(this);
			// 时间
			((RelativeLayout) findViewById(R.id.timeRange))
					.setOnClickListener(this);
			// 留言
			((RelativeLayout) findViewById(R.id.messageRange))
					.setOnClickListener(this);

			// The adapter is set before init() installs the swipe menu, and the height is
			// recomputed after binding so the list is sized to its rows.
			caipinlist = (SwipeMenuListView) findViewById(R.id.caipinlist);
			caipinData = shopCart.getCaipins();

			adapter = new CaipinAdatper(caipinData);
			caipinlist.setAdapter(adapter);
			init();

			ListViewUtils.setListViewHeightBasedOnChildren(caipinlist);

			favourablelist = (ListView) findViewById(R.id.favourablelist);
			// Tapping a coupon opens its detail screen with the coupon id, the BTN_UNUSE button
			// name and the coupon's shop count.
			favourablelist
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (parent != null) {
								DiscountBean data = (DiscountBean) parent
										.getItemAtPosition(position);
								Intent i = new Intent();
								i.putExtra("discount_id", data.getId());
								i.putExtra("btnName", ConstantsHelper.BTN_UNUSE);
								i.putExtra("shopSize", data.getRidSize());
								i.setClass(OrderConfirmActivity.this,
										FavourableDetailActivity.class);
								startActivity(i);
							}
						}
					});

			// Runs last because its callback needs favourablelist and shopCart already set up.
			loadMyDiscount(uid, orderBean.getRid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		// Each swipe menu holds a single red delete item 90 dp wide, so index 0 is the only action
		// handled below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				openItem.setWidth(dp2px(90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		caipinlist.setMenuCreator(creator);
		caipinlist
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes caipinData, the list the adapter was first built on.
						CaipinBean item = caipinData.get(position);
						switch (index) {
						case 0:
							// After removing the dish, the adapter is given the cart's dish list
							// again, the list is resized to its new row count, and the totals are
							// refreshed.
							shopCart.deleteCaipin(item);
							adapter.setListData(shopCart.getCaipins());
							adapter.notifyDataSetChanged();
							ListViewUtils.setListViewHeightBasedOnChildren(caipinlist);
							caipinNum.setText(shopCart.getCaipinTotalNum());
							totalprice.setText(shopCart.getCaipinPrice() + "");
							break;
						}
					}
				});
	}

	public void loadMyDiscount(String uid, String rid) {
		// Merges the cart's coupons with the server's: the cart's coupons come first, then each
		// server coupon whose id the cart does not hold, so a coupon already chosen appears once.
		MyDiscountList(uid, rid, "1", new ResponseCallBack() {
			@Override
			public void callback(Object obj) {
				List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				// A null result, a non-HttpResult, a failed isRet or non-List data all leave data
				// empty, so the list then shows only the cart's coupons.
				if (obj != null) {
					if (obj instanceof HttpResult) {
						HttpResult result = (HttpResult) obj;
						if (result.isRet()) {
							Object resultData = result.getData();
							if (resultData != null) {
								if (resultData instanceof List) {
									data = (ArrayList<HashMap<String, Object>>) resultData;
								}
							}
						}
					}
				}
				discountData = shopCart.getDiscounts();
				for (HashMap<String, Object> hashMap : data) {
					DiscountBean bean = new DiscountBean();
					bean.fromHashMap(hashMap);
					if(!shopCart.hasDiscount(bean.getId())){
						discountData.add(bean);
					}
				}
				// A new adapter is built on every call, so each load replaces the list's content.
				favourableadapter = new FavourableAdatper(discountData);
				favourablelist.setAdapter(favourableadapter);
				ListViewUtils.setListViewHeightBasedOnChildren(favourablelist);
			}
		});
	}

	/**
	 * A count above zero shows both the count and the minus button, otherwise both are hidden: "2"
	 * shows them and "0" hides them. A non-numeric string throws NumberFormatException.
	 */
	public void showOrHiddenMinus(CaipinHolder holder, String caipinNum) {
		int size = Integer.parseInt(caipinNum);
		if (size > 0) {
			holder.num.setVisibility(View.VISIBLE);
			holder.minus.setVisibility(View.VISIBLE);
		} else {
			holder.minus.setVisibility(View.GONE);
			holder.num.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts density-independent pixels to pixels and truncates: at density 2.0, 90 dp gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Checks contact, diner count, phone, time and, for flow "1", dishes, in that order; the first
	 * failing check shows a toast and nothing is sent.
	 */
	public void submitOrder() {
		String nameStr = contactor.getText().toString();
		if ("".equals(nameStr)) {
			Toast.makeText(this, "请确认联系人.", Toast.LENGTH_LONG).show();
		} else {
			String number = num.getText().toString();
			// Only the exact text "0" is rejected; the minus button never goes below it.
			if ("0".equals(number)) {
				Toast.makeText(this, "请确认就餐人数.", Toast.LENGTH_LONG).show();
			} else {
				String phoneStr = phone.getText().toString();
				if ("".equals(phoneStr) || !MethodUtils.isPhone(phoneStr)) {
					Toast.makeText(this, "请确认联系电话.", Toast.LENGTH_LONG).show();
				} else {
					String timeStr = time.getText().toString();
					if ("".equals(timeStr)) {
						Toast.makeText(this, "请确认就餐时间.", Toast.LENGTH_LONG)
								.show();
					} else {
						String details = message.getText().toString();
						String type = lastType;
						// pay_type mirrors lastType and stays empty for any other flow.
						String pay_type = "";
						if ("1".equals(type)) {
							pay_type = "1";
						} else if ("2".equals(type)) {
							pay_type = "2";
						}

						// Each dish adds "&recipe[]=id*num": dishes 5 with 2 portions and 9 with 1
						// give "&recipe[]=5*2&recipe[]=9*1". An empty cart leaves "".
						String recipes = "";
						Collection<CaipinBean> recipeList = shopCart.getCaipins();
						if(recipeList.size()!=0){
							StringBuffer recipeBuf = new StringBuffer();
							Iterator<CaipinBean> recipeIter = recipeList.iterator();
							while (recipeIter.hasNext()) {
								CaipinBean bean = recipeIter.next();
								recipeBuf.append("&recipe[]="+ bean.getId() + "*" + bean.getNum());
							}
							recipes=recipeBuf.toString();
						}
						
						// Dishes are required only in the dinner-party flow, so a booking can be
						// sent with none.
						if ("1".equals(lastType)
								&& (recipes == null || "".equals(recipes))) {
							Toast.makeText(this, "请选择你所需要的菜品.",
									Toast.LENGTH_LONG).show();
						} else {
							// Each selected coupon adds "&discount[]=" plus its discount number;
							// with no coupon the string is "0".
							String discounts = "";
							Collection<DiscountBean> discountList = shopCart.getDiscounts();
							if(discountList.size()!=0){
								StringBuffer discountBuf = new StringBuffer();
								Iterator<DiscountBean> iter = discountList.iterator();
								while (iter.hasNext()) {
									DiscountBean bean = iter.next();
									discountBuf.append("&discount[]="+ bean.getDiscountnumber());
								}
								discounts=discountBuf.toString();
							}else{
								discounts="0";
							}
							
							Log.d("OrderConfirmActivity", "菜品总价格："+shopCart.getCaipinPrice()+",优惠总价格："+shopCart.getDiscountPrice()+",实付价格："+shopCart.getTotalprice());
							// On a successful response the next screen gets an OrderBean built
							// from the response, with the cart's dishes set before fromHashMap
							// fills the rest.
							OrderAdd(uid, nameStr, details, orderBean.getRid(),
									orderBean.getRname(), phoneStr, number,
									timeStr, type, pay_type, recipes,
									discounts, new ResponseCallBack() {
										@Override
										public void callback(Object obj) {
											if (obj != null) {
												if (obj instanceof HttpResult) {
													HttpResult httpResult = (HttpResult) obj;
													if (httpResult.isRet()) {
														HashMap<String, Object> orderData = (HashMap<String, Object>) httpResult
																.getData();
														OrderBean bean = new OrderBean();
														bean.setCaipins(shopCart.getCaipins());
														bean.fromHashMap(orderData);
														Intent i = new Intent();
														i.putExtra("OrderDetail", bean);
														i.putExtra("lastType", lastType);
														// Bookings go to the success screen and dinner
														// parties to payment type selection; both finish
														// this screen.
														if ("2".equals(lastType)) { // 预定
															i.setClass(OrderConfirmActivity.this, BookingSuccessedActivity.class);
															startActivity(i);
															finish();
															// 跳去预定成功页面
														} else { // 饭局
															i.setClass(OrderConfirmActivity.this, ConfirmToPayTypeActivity.class);
															startActivity(i);
															finish(); // 跳去选择支付方式页面
														}
													} else {
														// Only a response with a failed isRet shows this
														// toast; a null or non-HttpResult response does
														// nothing.
														Toast.makeText(
																OrderConfirmActivity.this,
																"亲，订单提交失败了.",
																Toast.LENGTH_LONG)
																.show();
													}
												}
											}
										}
									});
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the form and current cart into the incoming intent, keeping its other extras such as
	 * lastType and r_name, then opens dish selection and finishes; addCaipin does the same with
	 * the isAddCai and isShowCancel flags reversed.
	 */
	public void gotoSelectCaipinActivity() {
		Intent i = getIntent();
		i.putExtra("rid", orderBean.getRid());
		i.putExtra("contactor", contactor.getText().toString());
		i.putExtra("phone", phone.getText().toString());
		i.putExtra("dinnerNum", num.getText().toString());
		i.putExtra("time", time.getText().toString());
		i.putExtra("message", message.getText().toString());
		i.putExtra("ShopCart", shopCart);
		i.putExtra("isAddCai", false);
		i.putExtra("isShowCancel", true);
		i.setClass(OrderConfirmActivity.this, SelectCaipinActivity.class);
		startActivity(i);
		finish();
	}

	public void addCaipin() {
		Intent i = getIntent();
		i.putExtra("rid", orderBean.getRid());
		i.putExtra("contactor", contactor.getText().toString());
		i.putExtra("phone", phone.getText().toString());
		i.putExtra("dinnerNum", num.getText().toString());
		i.putExtra("time", time.getText().toString());
		i.putExtra("message", message.getText().toString());
		i.putExtra("ShopCart", shopCart);
		i.putExtra("isAddCai", true);
		i.putExtra("isShowCancel", false);
		i.setClass(OrderConfirmActivity.this, SelectCaipinActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The edit screens are launched with this activity's own intent, so they also receive its
		// extras; each click overwrites fromType and content.
		Intent i = getIntent();
		switch (id) {
		case R.id.submit:
			submitOrder();
			break;
		case R.id.contactorRange:
			// 跳转联系人
			i.putExtra("fromType", 14);
			i.putExtra("content", contactor.getText().toString());
			i.setClass(this, CommonUpdateActivity.class);
			startActivityForResult(i, 20000);
			break;
		case R.id.phoneRange:
			// 跳转手机
			i.putExtra("fromType", 13);
			i.putExtra("content", phone.getText().toString());
			i.setClass(this, CommonUpdateActivity.class);
			startActivityForResult(i, 20000);
			break;
		case R.id.timeRange:
			// 时间
			String dataStr = time.getText().toString().trim();
			if (TextUtils.isEmpty(dataStr)) {
				dataStr = DateUtils.date2String(new Date(),
						"yyyy-MM-dd HH:mm");
			}
			DialogUtils.showDataTimeDialog(this,
					new CustomDateTimePicker.DateTimeOnClickListener() {
						@Override
						public void onClick(String dateTime) {
							// A pick more than 60000 ms before now is rejected; a time 2 minutes
							// in the past gets the toast, while the current minute is accepted.
							if (System.currentTimeMillis()
									- DateUtils.string2Data(dateTime,
											"yyyy-MM-dd HH:mm").getTime() > 60000) {
								toast("饭局时间不应早于当前时间");
							} else {
								time.setText(dateTime);
							}
						}
					}, DateUtils.string2Data(dataStr, "yyyy-MM-dd HH:mm"),
					"YMDSFM");
			break;
		case R.id.messageRange:
			// 跳转信息
			i.putExtra("fromType", 12);
			i.putExtra("content", message.getText().toString());
			i.setClass(this, CommonUpdateActivity.class);
			startActivityForResult(i, 20000);
			break;
		case R.id.addCai:
			// 加菜
			addCaipin();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode picks the field to update, and the new text must be in the "data" extra.
		if (requestCode == 20000) {
			try {
				if (resultCode == RESULT_MESSAGE && data != null) {
					if (data.hasExtra("data")) {
						message.setText(data.getStringExtra("data"));
					}
				}

				if (resultCode == RESULT_PHONE && data != null) {
					if (data.hasExtra("data")) {
						phone.setText(data.getStringExtra("data"));
					}
				}

				if (resultCode == RESULT_CONTACT && data != null) {
					if (data.hasExtra("data")) {
						contactor.setText(data.getStringExtra("data"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 菜品适配器
	 */
	class CaipinAdatper extends MyBaseAdatper {

		public CaipinAdatper(List<CaipinBean> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view holder pattern: views are looked up once per inflated row and cached
			// with setTag.
			CaipinBean caipinBean = (CaipinBean) getItem(position);
			CaipinHolder holder;
			if (convertView == null) {
				convertView = View.inflate(OrderConfirmActivity.this,
						R.layout.item_ordertopay_addcai_item, null);
				holder = new CaipinHolder();
				// 控件id
				holder.photo = (ImageView) convertView
						.findViewById(R.id.myfriends_headerpic);
				holder.name = (TextView) convertView
						.findViewById(R.id.myfriends_title);

				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.price = (TextView) convertView.findViewById(R.id.price);

				holder.add = (ImageButton) convertView.findViewById(R.id.add);
				holder.minus = (ImageButton) convertView
						.findViewById(R.id.minus);

				convertView.setTag(holder);
			} else {
				holder = (CaipinHolder) convertView.getTag();
			}
			
			// The cart's copy of the dish is preferred, so the row shows the count held in the
			// cart.
			String cid = caipinBean.getId();
			if (shopCart.hasCaipin(cid)) {
				caipinBean = shopCart.getCaipinById(cid);
			}
			String txt = (caipinBean.getName() == null ? "" : caipinBean
					.getName());
			holder.name.setText(txt);
			// Missing parts become empty strings: price "12" with no unit shows "12/".
			txt = (caipinBean.getPrice() == null ? "" : caipinBean.getPrice())
					+ "/"
					+ (caipinBean.getUnit() == null ? "" : caipinBean.getUnit());
			holder.price.setText(txt);

			String numStr;
			// A null count shows as "0", which also hides the minus button.
			if (caipinBean.getNum() == null) {
				numStr = "0";
			} else {
				numStr = caipinBean.getNum();
			}
			holder.num.setText(numStr);
			showOrHiddenMinus(holder, numStr);

			// New listeners are attached on every bind, so a recycled row acts on the dish it
			// shows now.
			holder.add.setOnClickListener(new addCaipinListener(holder,
					caipinBean));
			holder.minus.setOnClickListener(new MinusCaipinListener(holder,
					caipinBean));

			// 图片
			if (caipinBean.getPhoto() != null
					&& !"".equals(caipinBean.getPhoto())) {
				holder.photo.setVisibility(View.VISIBLE);
				ImageUtils.loadImage(
						BaseActivity.getImagePath(caipinBean.getPhoto()),
						holder.photo, R.drawable.cai_def);
			} else {
				holder.photo.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * The cart returns the new count as a string, which updates the row's label and minus
	 * visibility before the totals are refreshed.
	 */
	public class addCaipinListener implements OnClickListener {
		private CaipinBean bean;
		private CaipinHolder holder;

		public addCaipinListener(CaipinHolder holder, CaipinBean bean) {
			this.holder = holder;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			String numstr = holder.num.getText().toString();
			// An empty count label means the row was never bound, so the click is ignored.
			if (numstr == null || "".equals(numstr)) {
				return;
			} else {
				String caipinSize = shopCart.addCaipin(bean);
				showOrHiddenMinus(holder, caipinSize);
				holder.num.setText(caipinSize);
				Log.i("SelectCaiPin", "数量:" + caipinSize);

				caipinNum.setText(shopCart.getCaipinTotalNum());
				totalprice.setText(shopCart.getCaipinPrice() + "");
			}
		}
	}

	public class MinusCaipinListener implements OnClickListener {
		private CaipinBean bean;
		private CaipinHolder holder;

		public MinusCaipinListener(CaipinHolder holder, CaipinBean bean) {
			this.holder = holder;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			String numstr = holder.num.getText().toString();
			if (numstr == null || "".equals(numstr)) {
				return;
			} else {
				// minusCaipin returns the remaining count; reaching "0" hides the count and minus
				// button through showOrHiddenMinus.
				String caipinSize = shopCart.minusCaipin(bean);
				showOrHiddenMinus(holder, caipinSize);
				holder.num.setText(caipinSize);
				Log.i("SelectCaiPin", "数量:" + caipinSize);

				caipinNum.setText(shopCart.getCaipinTotalNum());
				totalprice.setText(shopCart.getCaipinPrice() + "");
			}
		}
	}

	/**
	 * Caches one dish row's views; stored on the row view with setTag.
	 */
	static class CaipinHolder {
		ImageView photo;
		TextView name;
		TextView num;
		TextView price;
		ImageButton add;
		ImageButton minus;
	}

	/**
	 * 优惠数据适配器
	 */
	class FavourableAdatper extends MyBaseAdatper {

		public FavourableAdatper(List<DiscountBean> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscountBean dBean = (DiscountBean) getItem(position);
			FavourableHolder holder;
			if (convertView == null) {
				convertView = View.inflate(OrderConfirmActivity.this,
						R.layout.item_orderdetail_favorable_item, null);
				holder = new FavourableHolder();
				// 控件id
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);

				convertView.setTag(holder);
			} else {
				holder = (FavourableHolder) convertView.getTag();
			}

			holder.name.setText(dBean.getName());
			holder.value.setText(dBean.getValue());
			holder.checkbox.setVisibility(View.VISIBLE);
			// The old listener is cleared before setChecked so that binding a recycled row cannot
			// fire the previous row's listener and change the cart.
			if ("true".equals(dBean.isChecked())) {
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked(false);
			}

			// The new listener is attached only after the box shows the coupon's stored state.
			holder.checkbox.setOnCheckedChangeListener(new AddYouhuiListener(
					holder, dBean));
			ImageUtils.loadImage(BaseActivity.getImagePath(dBean.getLogo()),
					holder.logo, R.drawable.cai_def);
			return convertView;
		}

		/**
		 * Keeps each checkbox in step with the cart: the box ends checked only when the cart holds
		 * the coupon.
		 */
		public class AddYouhuiListener implements
				CompoundButton.OnCheckedChangeListener {
			private DiscountBean bean;
			private FavourableHolder holder;

			public AddYouhuiListener(FavourableHolder holder, DiscountBean bean) {
				this.bean = bean;
				this.holder = holder;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView instanceof CheckBox) {
					boolean isSucess;
					if (isChecked) {
						// Only one coupon may be used. When getDiscountCount is above zero the new
						// check is undone. That setChecked(false) re-enters this listener with
						// isChecked false, so minusDiscount is also called for this bean.
						if(shopCart.getDiscountCount()>0){
							toast("限制使用一张优惠劵");
							holder.checkbox.setChecked(false);
						}else{
							isSucess = shopCart.addDiscount(bean);
							if (!isSucess) {
								Toast.makeText(OrderConfirmActivity.this,
										"亲,你还不能使用当前优惠券.", Toast.LENGTH_LONG).show();
							}
							
							// When addDiscount succeeds the box is already checked, so no further
							// callback fires; on failure the uncheck re-enters this listener's
							// unchecked branch.
							holder.checkbox.setChecked(isSucess);
						}
					} else {
						isSucess = shopCart.minusDiscount(bean);
						// 取消失败时保持选中
						holder.checkbox.setChecked(!isSucess);
					}
				}
			}
		}
	}

	/**
	 * Caches one coupon row's views; stored on the row view with setTag.
	 */
	static class FavourableHolder {
		ImageView logo;
		TextView name;
		TextView value;
		CheckBox checkbox;
		TextView conditions;
	}
}
