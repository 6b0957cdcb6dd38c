/*
 * Shows one restaurant's detail page. loadData reads the "rid" extra and requests the shop record;
 * only when that record arrives are the header views filled, the favourite state checked, and the
 * discount and boss-dinner lists requested. Each list request replaces its data field and then
 * builds a fresh adapter. onClick routes the action bars to ordering, booking, group-creation and
 * map-navigation screens, and toggles the favourite using the "10000"/"30000" status kept on
 * shopDetail. A login result on request 1111 reloads the page or closes it.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.ShopDetailBean;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ListViewUtils;
import com.android.app.sheying.utils.ShareUtils;
import com.baidu.mapapi.model.LatLng;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Created only in initYouhuilist, after loadDiscountList has replaced youhuiData.
	 */
	private YouhuiAdatper youhuiAdapter;
	private ListView youhuilist;
	/**
	 * Replaced wholesale by the server result in loadDiscountList, and the adapter is built over
	 * that new list, so this initial empty list is never handed to an adapter.
	 */
	private ArrayList<HashMap<String, Object>> youhuiData = new ArrayList<HashMap<String, Object>>();
	//boss餐
	private ListView bossDinnerlist;
	private BossDinnerAdatper bossDinnerAdapter;
	/**
	 * Replaced the same way by the BossAboutOfShop result before initBossDinnerList builds the
	 * adapter.
	 */
	private ArrayList<HashMap<String, Object>> bossDinnerData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Favourite icon; shopIsCollection looks it up again, and the right_2 toggle swaps its
	 * drawable.
	 */
	private ImageView heart;
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopdetail);
		heart = (ImageView) findViewById(R.id.heart);
		// The result is not used here; loadData checks the login again to decide whether uid gets
		// set.
		isLoginAndToLogin(this);
		initView();
	}

	/**
	 * Setup failures are printed and swallowed, so an exception partway leaves the later click
	 * listeners unregistered.
	 */
	public void initView() {
		try {
			// Must exist before any onActivityResult call, which forwards every result to it.
			shareUtils = new ShareUtils(this);
			// The shop request runs asynchronously, so the views below are bound before shopDetail
			// has data.
			loadData();

			titleBar = (TitleBar) findViewById(R.id.titleBar);
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The share link is built by formatting rid into Constants.H5_URL_CanT, and
					// the title is the current shop name.
					shareUtils.initShared("分享到", shopDetail.getsName(), "我们为吃货服务！绝不只是说说而已！",
							String.format(Constants.H5_URL_CanT, rid),
							com.android.myapi.R.drawable.ic_launcher);
					shareUtils.openCustomShareView(ShopDetailActivity.this, findViewById(R.id.mainView));
				}
			});
			// All five action views route to this activity's onClick, which tells them apart by
			// view id.
			findViewById(R.id.shopdetail_diancai_range).setOnClickListener(this);
			findViewById(R.id.shopdetail_yuding_range).setOnClickListener(this);
			findViewById(R.id.shopdetail_fanju_range).setOnClickListener(this);
			findViewById(R.id.shopdetail_daohang_range).setOnClickListener(this);
			findViewById(R.id.right_2).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called from the shop-detail callback once shopDetail has been filled from the server map.
	 */
	public void initShopDetailInfo(ShopDetailBean bean) {
		//商铺名[名称]
		TextView sName = (TextView) findViewById(R.id.shopTitle);
		sName.setText(bean.getsName());

		ImageView logo = (ImageView) findViewById(R.id.logo);
		ImageUtils.loadImage(getImagePath(bean.getLogo()), logo, R.drawable.cai_def);

		//展示图[]
		final ArrayList<HashMap<String, Object>> display = bean.getDisplayView();
		// display is captured at bind time, so the gallery opens only if the record had at least
		// one display picture.
		logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (display != null && display.size() > 0) {
					Intent i = new Intent();
					i.putExtra("showpics", display);
					i.setClass(ShopDetailActivity.this, ImagesViewActivity.class);
					startActivity(i);
				}
			}
		});
		ImageView ShopItemYue = (ImageView) findViewById(R.id.ShopItemYue);
		//惠
		ImageView ShopItemHui = (ImageView) findViewById(R.id.ShopItemHui);
		//定
		ImageView ShopItemDing = (ImageView) findViewById(R.id.ShopItemDing);
		//点
		ImageView ShopItemDian = (ImageView) findViewById(R.id.ShopItemDian);
		TextView money = (TextView) findViewById(R.id.money);
		money.setText(bean.getsMoney());

		TextView shopAddress = (TextView) findViewById(R.id.shopAddress);
		// Joins area and district with a hyphen, e.g. area "A" and district "B" show as "A-B".
		shopAddress.setText(bean.getsArea() + "-" + bean.getsDistrictName());

		TextView caiclass = (TextView) findViewById(R.id.caiclass);//菜系
		caiclass.setText(bean.getsFlavorName());

		telView = (TextView) findViewById(R.id.shopTel);//电话
		telView.setText(bean.getsPhone());
		// ACTION_DIAL opens the dialler with the number filled in rather than placing the call,
		// and an empty number makes the tap do nothing.
		telView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = bean.getsPhone();
				if (!TextUtils.isEmpty(phone)) {
					Uri myUri = Uri.parse("tel:" + phone);
					Intent myIntent = new Intent(Intent.ACTION_DIAL, myUri);
					startActivity(myIntent);
				}
			}
		});
		//商铺详请
		TextView sDetails = (TextView) findViewById(R.id.sDetails);
		sDetails.setText(bean.getsDetails());
		//商铺地址
		TextView sAddress = (TextView) findViewById(R.id.sAddress);
		sAddress.setText(bean.getAddress());

		// Only the exact string "0" hides the booking entry and its divider; any other value, null
		// included, leaves them shown, because "0".equals never throws.
		if("0".equals(bean.getIsOnline())){
			findViewById(R.id.shopdetail_yuding_range).setVisibility(View.GONE);
			findViewById(R.id.line_2).setVisibility(View.GONE);
		}
		// Likewise, isPay "0" hides the dish-ordering entry and its divider.
		if("0".equals(bean.getIsPay())){
			findViewById(R.id.shopdetail_diancai_range).setVisibility(View.GONE);
			findViewById(R.id.line_1).setVisibility(View.GONE);
		}
	}
	//boss简介
	public void initBossDinnerList() {
		// Runs after bossDinnerData has been replaced. The height helper is called after
		// setAdapter, so it measures the new rows.
		bossDinnerlist = (ListView) findViewById(R.id.bossDinnerlist);
		bossDinnerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					// The tapped row map goes to the detail screen whole as "data", with its "id"
					// also sent as "gid".
					HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
					Intent i = new Intent();
					i.putExtra("gid", MethodUtils.getValueFormMap(data, "id", ""));
					i.putExtra("data", data);
					i.setClass(ShopDetailActivity.this, BossDinnerDetailActivity.class);
					startActivity(i);
				}
			}
		});
		bossDinnerAdapter = new BossDinnerAdatper(bossDinnerData);
		bossDinnerlist.setAdapter(bossDinnerAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(bossDinnerlist);
	}
	/**
	 * Returns the number of comma-separated ids as a string: "3,7,9" gives "3", and null or ""
	 * becomes "0", which gives "1". String.split drops trailing empty parts, so "3,7," gives "2".
	 */
	public String getRidSize(String rid){
		if(rid==null||"".equals(rid)){
			rid = "0";
		}
		
		return ""+rid.split(",").length;
	}
	public void initYouhuilist() {
		youhuilist = (ListView) findViewById(R.id.youhuilist);
		youhuilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
					Intent i = new Intent();
					i.putExtra("discount_id", MethodUtils.getValueFormMap(data, "id", ""));
					
					String rid = MethodUtils.getValueFormMap(data, "rid", "");
					// Rows without a rid send no shopSize extra at all.
					if(!TextUtils.isEmpty(rid)){
						i.putExtra("shopSize", getRidSize(rid));
					}
					i.setClass(ShopDetailActivity.this, FavourableDetailActivity.class);
					startActivity(i);
				}
			}
		});
		youhuiAdapter = new YouhuiAdatper(youhuiData);
		youhuilist.setAdapter(youhuiAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(youhuilist);
	}

	/**
	 * Created in loadData before the request so that the callbacks fill this same instance. Its
	 * isCollection value drives the favourite toggle.
	 */
	private ShopDetailBean shopDetail;
	/**
	 * A true ret stores "10000" and shows the empty heart; anything else stores "30000" and shows
	 * the filled heart, which the toggle in onClick treats as already collected.
	 */
	public void shopIsCollection(String uid, String rid) {
		IsShopCollection(uid, rid, new ResponseCallBack() {

			@Override
			public void callback(Object obj) {
				if (obj != null && obj instanceof HttpResult) {
					HttpResult result = (HttpResult) obj;
					heart = (ImageView) findViewById(R.id.heart);
					if (result.isRet()) {
						shopDetail.setIsCollection("10000");
						heart.setImageDrawable(ShopDetailActivity.this.getResources().getDrawable(R.drawable.heart_empty));
					} else {
						heart.setImageDrawable(ShopDetailActivity.this.getResources().getDrawable(R.drawable.heart));
						shopDetail.setIsCollection("30000");
					}
				}
			}});
	}

	public void loadDiscountList(String rid) {
		// Requests only page "1" and passes the uid field, which stays null if loadData's login
		// check failed.
		DiscountList(uid, rid, "1", false, new ResponseCallBack() {

			@Override
			public void callback(Object obj) {
				if (obj instanceof HttpResult) {
					HttpResult result = (HttpResult) obj;
					if (result.isRet()) {
						// The unchecked cast assumes the server data is a list of maps.
						youhuiData = (ArrayList<HashMap<String, Object>>) result.getData();
						initYouhuilist();
					}
				}
			}
		});
	}

	private String rid;
	private String uid;
	public void loadData() {	
		// Nothing is loaded without a stored uid; the 1111 login result calls loadData again.
		if (!TextUtils.isEmpty(getUid(this))) {
			//登录判断
			if (isLoginAndToLogin(this)) {
				// uid is assigned only here; loadDiscountList and the favourite toggle read this
				// field, while shopIsCollection is passed getUid directly.
				uid = getUid(getApplicationContext());
			}
			Intent i = getIntent();
			if (i != null && i.hasExtra("rid")) {
				// Without the extra, rid keeps its previous value, which is null on the first
				// load.
				rid = i.getStringExtra("rid");
			}
			
			shopDetail = new ShopDetailBean();
			loadShopDetail(rid, new ResponseCallBack() {
	
				@Override
				public void callback(Object obj) {
					if (obj != null && obj instanceof HttpResult) {
						HttpResult result = (HttpResult) obj;
						if (result.isRet()) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> tem = (HashMap<String, Object>) result.getData();
							if (tem != null) {
								shopDetail.fromHashMap(tem);
								initShopDetailInfo(shopDetail);
								// The follow-up requests use the rid from the server record rather
								// than the intent extra. The three run independently, so each list
								// appears whenever its own response arrives.
								shopIsCollection(getUid(getApplicationContext()), shopDetail.getRid());
								loadDiscountList(shopDetail.getRid());
								BossAboutOfShop(shopDetail.getRid(), new ResponseCallBack() {
	
									@Override
									public void callback(Object obj) {
										if (obj != null && obj instanceof HttpResult) {
											HttpResult result = (HttpResult) obj;
											if (result.isRet()) {
												bossDinnerData = (ArrayList<HashMap<String, Object>>) result.getData();
												initBossDinnerList();
											}
										}
									}
								});
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			Intent i = new Intent();
			switch (id) {
				// Dish ordering sends lastType "1" and finishes this page, so Back does not return
				// here.
				case R.id.shopdetail_diancai_range:
					i.putExtra("rid", rid);
					i.putExtra("isAddCai", false);
					i.putExtra("isShowCancel", true);
					i.putExtra("lastType", "1");
					if (shopDetail != null) {
						i.putExtra("r_name", shopDetail.getsName());
					}
					i.setClass(this, SelectCaipinActivity.class);
					startActivity(i);
					finish();
					break;
				// Booking sends lastType "2" and also finishes this page.
				case R.id.shopdetail_yuding_range:
					i.putExtra("rid", rid);
					i.putExtra("lastType", "2");
					i.putExtra("isAddCai", false);
					if (shopDetail != null) {
						i.putExtra("r_name", shopDetail.getsName());
					}
					i.setClass(this, OrderConfirmActivity.class);
					startActivity(i);
					finish();
					break;
				case R.id.shopdetail_fanju_range:
					
					// Group creation receives the shop's logo, name and id as one map, and this
					// page stays open.
					i.setClass(this, CreateGroupActivity.class);
					HashMap<String,Object> row = new HashMap<String, Object>();
					row.put("img", shopDetail.getLogo());
					row.put("title",shopDetail.getsName());
					row.put("id", shopDetail.getRid());
					i.putExtra("data", row);
					
					startActivity(i);
					break;
				case R.id.shopdetail_daohang_range:
					// Coordinates come as strings; if a value is null or non-numeric, parsing
					// throws, the outer catch prints it, and the tap does nothing.
					String lat = shopDetail.getLat();
					String lng = shopDetail.getLng();
					LatLng endp = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
					showDaoh(endp);
					break;
				case R.id.right_2:
					// Any status other than "30000", null before the status check returns
					// included, adds a favourite, and "30000" removes it. Only a successful
					// response changes the icon and status, so a failure leaves both as they were.
					if (!"30000".equals(shopDetail.getIsCollection())) {
						shopAddCollection(uid, rid, new ResponseCallBack() {
							@Override
							public void callback(Object obj) {
								if (obj != null && obj instanceof HttpResult) {
									HttpResult result = (HttpResult) obj;
									if (result.isRet()) {
										ShopDetailActivity.this.heart.setImageResource(R.drawable.heart);
										shopDetail.setIsCollection("30000");
									}
								}
							}
						});
					} else {
						CollectionDel(uid, rid, new ResponseCallBack() {
							@Override
							public void callback(Object obj) {
								if (obj instanceof HttpResult) {
									HttpResult result = (HttpResult) obj;
									if (result.isRet()) {
										ShopDetailActivity.this.heart.setImageResource(R.drawable.heart_empty);
										shopDetail.setIsCollection("10000");
									}
								}
							}
						});
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Read by onActivityResult, so it must be set by initView first.
	 */
	private ShareUtils shareUtils;
	private TextView telView;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1111 is the login request: a successful login reloads the page and any other result
		// closes it.
		if (requestCode == 1111) {
			if (resultCode == RESULT_OK) {
				loadData();
			} else {
				finish();
			}
		}
		// Every result, 1111 included, is also passed to shareUtils after the superclass.
		super.onActivityResult(requestCode, resultCode, data);
		shareUtils.dealOnActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Renders boss-dinner rows from maps, reusing recycled views through the tag holder.
	 */
	class BossDinnerAdatper extends MyBaseAdatper {
		public BossDinnerAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BossDinnerHolder holer = null;
			if (convertView == null) {
				holer = new BossDinnerHolder();
				convertView = View.inflate(ShopDetailActivity.this, R.layout.item_bossdinner_item, null);
				holer.photo = (ImageView) convertView.findViewById(R.id.photo);
				holer.name = (TextView) convertView.findViewById(R.id.name);
				holer.time_area = (TextView) convertView.findViewById(R.id.time_area);
				holer.area = (TextView) convertView.findViewById(R.id.area);
				holer.conditions = (TextView) convertView.findViewById(R.id.conditions);
				holer.details = (TextView) convertView.findViewById(R.id.details);
				holer.pv = (TextView) convertView.findViewById(R.id.pv);
				holer.comment = (TextView) convertView.findViewById(R.id.comment);
				holer.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holer);
			} else {
				holer = (BossDinnerHolder) convertView.getTag();
			}
			HashMap<String, Object> bean = (HashMap<String, Object>) getItem(position);
			holer.name.setText(MethodUtils.getValueFormMap(bean, "name",""));
			holer.time_area.setText(MethodUtils.getValueFormMap(bean, "time_area",""));
			holer.area.setText(MethodUtils.getValueFormMap(bean, "area",""));
			holer.conditions.setText(MethodUtils.getValueFormMap(bean, "conditions",""));
			holer.details.setText(MethodUtils.getValueFormMap(bean, "details",""));
			holer.pv.setText(MethodUtils.getValueFormMap(bean, "pv",""));
			holer.comment.setText(MethodUtils.getValueFormMap(bean, "comment",""));
			holer.number.setText(MethodUtils.getValueFormMap(bean, "number",""));
			// The recycled photo is reset to the placeholder before the new load, so a reused row
			// does not keep showing the previous row's picture.
			holer.photo.setImageBitmap(null);
			holer.photo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(bean, "photo","")) , holer.photo, R.drawable.cai_def);

			return convertView;
		}
	}
	/**
	 * Caches the row's child views on its tag, so recycled rows skip the findViewById lookups.
	 */
	static class BossDinnerHolder {
		TextView name;
		TextView time_area;
		TextView area;
		TextView conditions;
		TextView details;
		TextView pv;
		TextView comment;
		TextView number;
		ImageView photo;
	}
	class YouhuiAdatper extends MyBaseAdatper {
		public YouhuiAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YouhuiHolder holer = null;
			if (convertView == null) {
				holer = new YouhuiHolder();
				convertView = View.inflate(ShopDetailActivity.this, R.layout.item_shopdetail_youhui_item, null);
				holer.logo = (ImageView) convertView.findViewById(R.id.logo);
				holer.name = (TextView) convertView.findViewById(R.id.name);
				holer.conditions = (TextView) convertView.findViewById(R.id.conditions);
				holer.value = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holer);
			} else {
				holer = (YouhuiHolder) convertView.getTag();
			}
			HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);
			// Each bind parses the row map into a new DiscountBean to read its fields.
			DiscountBean bean = new DiscountBean();
			bean.fromHashMap(data);
			holer.name.setText(bean.getName());
			holer.conditions.setText(bean.getConditions());
			holer.value.setText(bean.getValue());
			ImageUtils.loadImage(getImagePath(bean.getLogo()), holer.logo, R.drawable.cai_def);

			return convertView;
		}
	}
	static class YouhuiHolder {
		ImageView logo;
		TextView name;
		TextView conditions;
		TextView value;
	}
}
