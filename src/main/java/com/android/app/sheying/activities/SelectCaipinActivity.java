/*
 * Lets the user pick dishes and coupons by category and keeps the choices in a ShopCart that is
 * handed on to OrderConfirmActivity. onMyCreate reads the intent flags and sets the title-bar
 * actions, then initView wires the views and calls loadData. loadData restores any cart passed in,
 * fetches the categories for rid through RecipeType, selects the first one and pages its rows in
 * through ConentAdapter, which calls Recipe with the current rtid. Each row is a dish with plus
 * and minus buttons or a coupon with a checkbox; their listeners change shopCart and then refresh
 * the badge and the total price.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.bean.CaipinBean;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.ShopCart;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.BadgeView;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener only for the next button; the title bar and list rows use their own
 * listeners.
 */
public class SelectCaipinActivity extends BaseActivity implements OnClickListener {
	/**
	 * 记录 当前选择菜单位置
	 */
	private long selectedMenuPosition = 0L;

	/**
	 * 开始点菜
	 */
	private ListView menusBar = null;
	/**
	 * Pull-to-refresh list of the selected category's rows; it only pages from the end.
	 */
	private MyPullToRefreshListView content = null;
	/**
	 * Backing list handed to ConentAdapter when initView builds it.
	 */
	private List<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
	private MenusAdapter menuAdapter;
	private ConentAdapter contentAdapter;
	private TextView totalPriceView;

	/**
	 * 型格Id,分店ID
	 */
	private String rid;
	/**
	 * 小分类ID
	 */
	private String rtid;
	/**
	 * 用户ID
	 */
	private String uid;

	/**
	 * 记录
	 */
	private ShopCart shopCart;
	/**
	 * The cart exactly as it arrived in the intent. shopCart is a clone of it, so edits never
	 * touch this copy, and leaving in add mode sends this copy back unchanged.
	 */
	private ShopCart shopCartCopy;

	/**
	 * 加入菜单的标记
	 */
	private boolean isAddCai = false;
	/**
	 * 菜品数量
	 */
	private BadgeView sqview;
	/**
	 * 页面跳转的位置
	 */
	private String lastType;

	/**
	 * Read from the intent in onMyCreate; when true, the title bar shows only a cancel action.
	 */
	private boolean isShowCancel = false;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		// titleBar must be found before the intent branch configures it, and initView runs last so
		// the title bar is ready first.
		setContentView(R.layout.activity_selectcaipin);
		titleBar = (TitleBar) findViewById(R.id.titleBar);

		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("lastType")) {
				lastType = i.getStringExtra("lastType");
			}
			if (i.hasExtra("isAddCai")) {
				isAddCai = i.getBooleanExtra("isAddCai", false);
			}
			// Read without a hasExtra check, so a missing extra means false.
			isShowCancel = i.getBooleanExtra("isShowCancel", false);
			if (isShowCancel) {
				// Cancel mode: the left text returns to ShopDetailActivity, and the center and
				// right items are blanked with null listeners so they do nothing.
				titleBar.setLeftText("取消");
				titleBar.setOnItemclickListner(TitleBar.ClickType_LEFT_TEXT,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reuses the incoming intent, so all of its extras carry on to the
								// next screen.
								Intent i = getIntent();
								i.setClass(SelectCaipinActivity.this,
										ShopDetailActivity.class);
								startActivity(i);
								finish();
							}
						});
				titleBar.setCenterText("");
				titleBar.setOnItemclickListner(TitleBar.ClickType_CENTER_TEXT, null);
				titleBar.setRightText("");
				titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, null);
			} else {
				titleBar.setOnItemclickListner(TitleBar.ClickType_LEFT_TEXT,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Outside add mode the user goes back to the shop detail; in add
								// mode the untouched shopCartCopy goes to order confirmation,
								// dropping any edits made here.
								if (!isAddCai) {
									Intent i = getIntent();
									i.setClass(SelectCaipinActivity.this,
											ShopDetailActivity.class);
									startActivity(i);
									finish();
								} else {
									Intent i = getIntent();
									i.putExtra("ShopCart", shopCartCopy);
									i.setClass(SelectCaipinActivity.this,
											OrderConfirmActivity.class);
									startActivity(i);
									finish();
								}
							}
						});
				titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = getIntent();
								i.setClass(SelectCaipinActivity.this,
										ShopDetailActivity.class);
								startActivity(i);
								finish();
							}
						});
			}
		}
		initView();
	}

	/**
	 * Back key follows the same two routes as the non-cancel left button, whatever isShowCancel
	 * is; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isAddCai) {
				Intent i = getIntent();
				i.setClass(SelectCaipinActivity.this, ShopDetailActivity.class);
				startActivity(i);
				finish();
			} else {
				Intent i = getIntent();
				i.putExtra("ShopCart", shopCartCopy);
				i.setClass(SelectCaipinActivity.this, OrderConfirmActivity.class);
				startActivity(i);
				finish();
			}
		}
		return false;
	}

	private void initView() {
		try {
			menusBar = (ListView) findViewById(R.id.menus);

			totalPriceView = (TextView) findViewById(R.id.totalprice);
			TextView menuNum = (TextView) findViewById(R.id.menuNum);
			// The badge sits on menuNum, starts at "0" and is changed only through
			// updateCaipinNum.
			sqview = new BadgeView(getBaseContext(), menuNum);
			sqview.setText("0");
			sqview.setTextSize(12);
			sqview.setTextColor(Color.WHITE);
			sqview.setBadgePosition(5);
			sqview.show();

			findViewById(R.id.next).setOnClickListener(this);

			if (isLoginAndToLogin(this)) {
				// uid is set only when the login check passes; otherwise it stays null.
				uid = getUid(getApplicationContext());
			}

			menusBar.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (parent != null) {
						// Moves the highlight first, so the menu redraws even if loading the
						// content fails.
						menuAdapter.setSelectedMenuPosition(position);
						HashMap<String, Object> selectMenu = (HashMap<String, Object>) menuAdapter
								.getItem(position);
						String isyouhui = MethodUtils.getValueFormMap(selectMenu,
								"select", "");
						// A menu entry marked "select" is the discount group; its content (the
						// coupons usable here) is loaded under its own id.
						if ("true".equals(isyouhui)) {
							rtid = MethodUtils.getValueFormMap(selectMenu, "id", "");
							contentAdapter.refreshData();
							Log.i("SelectCaiPin", "选中优惠位置:" + position + "ID,"
									+ rid + ",名称:"
									+ MethodUtils.getValueFormMap(selectMenu, "name", ""));
						} else {
							// Changing rtid before refreshData matters because loadDataByPageSize
							// reads rtid for each request.
							rtid = MethodUtils.getValueFormMap(selectMenu, "id", "");
							contentAdapter.refreshData();

							// Flipping stackFromBottom on and then off always leaves it false and
							// asks the ListView for a fresh layout.
							ListView mlist = content.getRefreshableView();
							if (!mlist.isStackFromBottom()) {
								mlist.setStackFromBottom(true);
							}
							mlist.setStackFromBottom(false);

							Log.i("SelectCaiPin", "选中位置:" + position + "ID," + rtid
									+ ",名称:"
									+ MethodUtils.getValueFormMap(selectMenu, "name", ""));
						}

					}
				}
			});

			// The menu listener above only reads content when a click happens, so assigning it
			// here is early enough.
			content = (MyPullToRefreshListView) findViewById(R.id.content);
			content.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-down only ends the refresh at once; new pages come from pull-up.
					content.myOnRefreshComplete(null);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					contentAdapter.loadData();
				}
			});
			contentAdapter = new ConentAdapter(contents, content);
			content.setAdapter(contentAdapter);
			content.setMode(Mode.PULL_FROM_END);

			// Called last because its callback calls contentAdapter.loadData, which must already
			// exist.
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新当前已选菜单数量
	 * 
	 * @param number
	 */
	public void updateCaipinNum(String number) {
		if (sqview != null)
			sqview.setText(number);
	}

	/**
	 * 加载窗口所需数据
	 */
	public void loadData() {
		// Starts from an empty cart unless the intent carries one.
		shopCart = new ShopCart();
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("rid")) {
				rid = i.getStringExtra("rid");
			}
			if (i.hasExtra("ShopCart")) {
				shopCartCopy = (ShopCart) i.getSerializableExtra("ShopCart");
				// The extra is removed because this intent is reused for later navigation;
				// gotoOrderConfirmActivity puts the current cart back.
				i.removeExtra("ShopCart");
				shopCart = shopCartCopy.getClone();

				// The badge and total are shown from the restored cart before any row loads.
				updateCaipinNum(shopCart.getCaipinTotalNum());
				totalPriceView.setText(shopCart.getCaipinPrice() + "");
			}
		}
		RecipeType(rid, new ResponseCallBack() {
			@Override
			public void callback(Object obj) {
				if (obj instanceof HttpResult) {
					HttpResult result = (HttpResult) obj;
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
					Object o = result.getData();
					// Only a non-empty list installs the menu adapter; an empty or non-list result
					// leaves both lists blank.
					if (o != null && o instanceof List) {
						ArrayList<HashMap<String, Object>> caipin = (ArrayList<HashMap<String, Object>>) o;
						if (caipin != null && caipin.size() > 0) {
							data.addAll(caipin);
							// 菜内容
							menuAdapter = new MenusAdapter(data);
							menusBar.setAdapter(menuAdapter);
							// 设置默认选中品类
							HashMap<String, Object> menu_1 = (HashMap<String, Object>) menuAdapter
									.getItem(0);
							rtid = MethodUtils.getValueFormMap(menu_1, "id", "");
							contentAdapter.loadData();
						}
					}
				}
			}
		});
	}

	/**
	 * 控制减号是否隐藏
	 * 
	 * @param holder
	 * @param caipinNum
	 */
	public void showOrHiddenMinus(ContentHolder holder, String caipinNum) {
		// The count string must parse as an int: "3" shows the number and minus button, "0" or
		// less hides both.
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
	 * 跳转到订单确认界面
	 */
	public void gotoOrderConfirmActivity() {
		// Sends the edited shopCart, not shopCartCopy; r_name is put back with the value it
		// already has.
		Intent i = getIntent();
		i.putExtra("rid", rid);
		i.putExtra("r_name", i.getStringExtra("r_name"));
		i.putExtra("ShopCart", shopCart);
		i.setClass(this, OrderConfirmActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.next:
			// The cart total is compared as a string, so only the exact text "0" blocks going on.
			if (!"0".equals(shopCart.getCaipinTotalNum())) {
				gotoOrderConfirmActivity();
			} else {
				Toast.makeText(SelectCaipinActivity.this, "请至少选择一种菜品.",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 菜品列表适配器
	 */
	class ConentAdapter extends MyListViewPageAdatper {

		/**
		 * Row types: 0 is a coupon row, 1 is a dish row. With getViewTypeCount at 2, a recycled
		 * view is only reused for a row of its own type.
		 */
		private final int type_0 = 0;
		private final int type_1 = 1;

		public ConentAdapter(List<HashMap<String, Object>> list,
				MyPullToRefreshListView content) {
			super(list, content);
		}

		@Override
		public int getItemViewType(int position) {
			Object data = getItem(position);
			// Any item that is not a CaipinBean is treated as a coupon and later cast to
			// DiscountBean.
			if (data instanceof CaipinBean) {
				return type_1;
			} else {
				return type_0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public void loadDataByPageSize(int page, int pagesize,
				DataCallback callback) {
			// Uses rtid as it is at request time, so each page comes from the selected category.
			Recipe(rtid, page, pagesize, callback);
		}

		@Override
		public View bingDataToListView(int position, Object value,
				View convertView) {
			View resultView = null;
			int type = getItemViewType(position);

			switch (type) {
			case type_0:
				DiscountBean dBean = (DiscountBean) value;
				ContentHolder2 holder1 = null;
				if (convertView == null) {
					convertView = View.inflate(SelectCaipinActivity.this,
							R.layout.item_selectcaipin_favorable_item, null);
					holder1 = new ContentHolder2();
					holder1.logo = (ImageView) convertView
							.findViewById(R.id.logo);
					holder1.name = (TextView) convertView
							.findViewById(R.id.name);
					holder1.conditions = (TextView) convertView
							.findViewById(R.id.conditions);
					holder1.value = (TextView) convertView
							.findViewById(R.id.value);
					holder1.checkbox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					convertView.setTag(holder1);
				} else {
					holder1 = (ContentHolder2) convertView.getTag();
				}

				String id = dBean.getId();
				// The cart's own bean replaces the server row, so a coupon's checked state
				// survives paging and refreshes.
				if (shopCart.hasDiscount(id)) {
					dBean = shopCart.getDiscountById(id);
				}

				holder1.name.setText(dBean.getName());
				holder1.conditions.setText(dBean.getConditions());
				holder1.value.setText(dBean.getValue());
				holder1.checkbox.setVisibility(View.VISIBLE);
				if ("true".equals(dBean.isChecked())) {
					// The old listener is removed before setChecked, so rebinding a recycled
					// checkbox does not fire a stale AddYouhuiListener and change the cart.
					holder1.checkbox.setOnCheckedChangeListener(null);
					holder1.checkbox.setChecked(true);
				} else {
					holder1.checkbox.setOnCheckedChangeListener(null);
					holder1.checkbox.setChecked(false);
				}
				holder1.checkbox.setOnCheckedChangeListener(new AddYouhuiListener(
						dBean, holder1));

				holder1.logo.setImageResource(R.drawable.cai_def);
				ImageUtils.loadImage(
						BaseActivity.getImagePath(dBean.getLogo()), holder1.logo,
						R.drawable.cai_def);
				resultView = convertView;
				break;
			case type_1:
				CaipinBean caipinBean = (CaipinBean) value;
				ContentHolder holder2 = null;
				if (convertView == null) {
					convertView = View.inflate(SelectCaipinActivity.this,
							R.layout.item_selectcaipin_content_item, null);
					holder2 = new ContentHolder();

					holder2.photo = (ImageView) convertView
							.findViewById(R.id.photo);
					holder2.name = (TextView) convertView
							.findViewById(R.id.name);
					holder2.num = (TextView) convertView.findViewById(R.id.num);
					holder2.price = (TextView) convertView
							.findViewById(R.id.price);
					holder2.add = (ImageButton) convertView
							.findViewById(R.id.add);
					holder2.minus = (ImageButton) convertView
							.findViewById(R.id.minus);
					convertView.setTag(holder2);
				} else {
					holder2 = (ContentHolder) convertView.getTag();
				}

				String cid = caipinBean.getId();
				if (shopCart.hasCaipin(cid)) {
					// As with coupons, the cart's bean supplies the current count for dishes
					// already chosen.
					caipinBean = shopCart.getCaipinById(cid);
				}

				holder2.name.setText((caipinBean.getName() == null) ? ""
						: caipinBean.getName());
				// Price and unit are joined with a slash: price "12" and unit "plate" give
				// "12/plate"; a null unit gives "12/".
				String txt = (((caipinBean.getPrice() == null) ? "" : caipinBean
						.getPrice()) + "/" + ((caipinBean.getUnit() == null) ? ""
						: caipinBean.getUnit()));
				holder2.price.setText(txt);
				// A null count shows as "0", which also hides the minus button.
				String numStr = (caipinBean.getNum() == null) ? "0" : caipinBean
						.getNum();
				holder2.num.setText(numStr);

				showOrHiddenMinus(holder2, numStr);

				holder2.add.setOnClickListener(new addCaipinListener(holder2,
						caipinBean));
				holder2.minus.setOnClickListener(new MinusCaipinListener(
						holder2, caipinBean));

				if (caipinBean.getPhoto() == null
						|| "".equals(caipinBean.getPhoto())) {
					holder2.photo.setVisibility(View.GONE);
				} else {
					holder2.photo.setVisibility(View.VISIBLE);
					// The recycled bitmap is cleared and the placeholder set before the image
					// load, so a reused row does not briefly show another dish's photo.
					holder2.photo.setImageBitmap(null);
					holder2.photo.setImageResource(R.drawable.cai_def);
					ImageUtils.loadImage(BaseActivity.getImagePath(caipinBean.getPhoto()),
							holder2.photo, R.drawable.cai_def);
				}
				resultView = convertView;
				break;
			}

			return resultView;
		}

	}

	/**
	 * 添加优惠券选择事件监听
	 */
	public class AddYouhuiListener implements OnCheckedChangeListener {

		private DiscountBean bean;
		private ContentHolder2 holder;

		public AddYouhuiListener(DiscountBean bean, ContentHolder2 holder) {
			this.bean = bean;
			this.holder = holder;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// When the box is ticked, addDiscount decides; if the cart refuses, the box is set
			// back to unchecked, and that change runs this listener again with isChecked false.
			if (buttonView instanceof CheckBox) {
				if (isChecked) {
					boolean isSucess = shopCart.addDiscount(bean);
					if (!isSucess)
						Toast.makeText(SelectCaipinActivity.this,
								"亲,你还不能使用当前优惠券.", Toast.LENGTH_LONG).show();
					holder.checkbox.setChecked(isSucess);
				} else {
					// If minusDiscount returns false, the coupon stays in the cart and the box is
					// ticked again to match.
					boolean keepChecked = !shopCart.minusDiscount(bean);
					holder.checkbox.setChecked(keepChecked);
				}
			}
		}
	}

	/**
	 * 加号点击事件监听
	 */
	public class addCaipinListener implements OnClickListener {
		private ContentHolder holder;
		private CaipinBean bean;

		public addCaipinListener(ContentHolder holder, CaipinBean bean) {
			this.holder = holder;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			String numstr = holder.num.getText().toString();
			// A row whose count text is empty is ignored.
			if (numstr == null || "".equals(numstr)) {
				return;
			}
			// addCaipin returns the dish's new count as a string, which drives the row; the badge
			// and total are then read back from the cart.
			String caipinSize = shopCart.addCaipin(bean);

			showOrHiddenMinus(holder, caipinSize);
			holder.num.setText(caipinSize);
			Log.i("SelectCaiPin", "数量:" + caipinSize);
			updateCaipinNum(shopCart.getCaipinTotalNum());
			totalPriceView.setText(shopCart.getCaipinPrice() + "");
		}

	}

	/**
	 * 减号点击事件监听
	 */
	public class MinusCaipinListener implements OnClickListener {

		private ContentHolder holder;
		private CaipinBean bean;

		public MinusCaipinListener(ContentHolder holder, CaipinBean bean) {
			this.holder = holder;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			String numstr = holder.num.getText().toString();
			if (numstr == null || "".equals(numstr)) {
				return;
			}
			// Same flow as adding; minusCaipin's returned count hides the minus button once it
			// reaches "0".
			String caipinSize = shopCart.minusCaipin(bean);

			showOrHiddenMinus(holder, caipinSize);
			holder.num.setText(caipinSize);
			Log.i("SelectCaiPin", "数量:" + caipinSize);
			updateCaipinNum(shopCart.getCaipinTotalNum());
			totalPriceView.setText(shopCart.getCaipinPrice() + "");
		}

	}

	/**
	 * 菜内容ViewHolder
	 */
	static class ContentHolder {
		/**
		 * Views of one dish row, cached in the row's tag so recycled rows skip findViewById.
		 */
		ImageView photo;
		TextView name;
		TextView num;
		TextView price;
		ImageButton add;
		ImageButton minus;
	}

	/**
	 * 优惠券ViewHolder
	 */
	static class ContentHolder2 {
		/**
		 * Views of one coupon row, cached the same way.
		 */
		ImageView logo;
		TextView name;
		TextView conditions;
		TextView value;
		CheckBox checkbox;
	}

	/**
	 * 开始点菜适配器
	 */
	class MenusAdapter extends MyBaseAdatper<HashMap<String, Object>> {

		public MenusAdapter(List<HashMap<String, Object>> list) {
			super(list);
		}

		/**
		 * Stores the clicked position in the activity field and notifies, so every visible menu
		 * row rebinds its highlight.
		 */
		public void setSelectedMenuPosition(long position) {
			selectedMenuPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenusHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SelectCaipinActivity.this,
						R.layout.item_selectcaipin_menus_item, null);
				holder = new MenusHolder();

				holder.menusLayout = (LinearLayout) convertView
						.findViewById(R.id.menusLayout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (MenusHolder) convertView.getTag();
			}
			// The selected category shows its line on a white background; the others are grey with
			// no line.
			if (position == selectedMenuPosition) {
				holder.line.setVisibility(View.VISIBLE);
				holder.menusLayout.setBackgroundColor(getResources().getColor(
						com.android.myapi.R.color.white));
			} else {
				holder.line.setVisibility(View.GONE);
				holder.menusLayout.setBackgroundColor(getResources().getColor(
						R.color.color_F2F2F2));
			}

			HashMap<String, Object> menu = (HashMap<String, Object>) getItem(position);
			holder.name.setText(MethodUtils.getValueFormMap(menu, "name", ""));

			return convertView;
		}
	}

	/**
	 * 开始点菜ViewHolder
	 */
	static class MenusHolder {
		LinearLayout menusLayout;
		TextView name;
		View line;
	}

}
