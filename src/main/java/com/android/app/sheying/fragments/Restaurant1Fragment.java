/*
 * Shows a paged, pull-to-refresh list of restaurants from a search endpoint, with three popup
 * filters: area in two levels, type and sort. Each filter pick merges keys into the shared
 * getParams/postParams maps and restarts the search at page 1. fromType decides what each row
 * offers: a booking button (1), a checkbox that feeds selectedList (2), or the distance (3). Area
 * data loads as a chain, where the top-level response requests the sub-areas of its first entry.
 * onMyCreateView must run first, because it builds httpFactory and the views that loadData and
 * searchData use.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.SelectCaipinActivity;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.adatper.MyListViewPageAdatper.DataCallback;
import com.android.app.sheying.net.MyRequestFactory;
import com.android.app.sheying.utils.Constants;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.CustomSelectedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list rows, the filter state and the four popup adapters all live in this fragment's fields
 * and are shared by every request callback.
 */
@SuppressLint("ValidFragment")
public class Restaurant1Fragment extends BaseFragment implements OnClickListener {
	private BaseActivity activity;

	/**
	 * The default of 3 makes initView skip the first load; otherLoad then loads once the list is
	 * found empty.
	 */
	private int fromType = 3;

	/**
	 * The same list object is handed to mAdapter; searchData clears it for page 1 and appends to
	 * it for later pages.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Holds the rows checked in mode 2, matched by their "id" value in updateSelected;
	 * getSelectedList returns this live list, not a copy.
	 */
	private ArrayList<HashMap<String, Object>> selectedList = new ArrayList<HashMap<String, Object>>();

	private MyAdatper mAdapter;

	private MyPullToRefreshListView listView;

	/**
	 * Filter headers for area, type and sort; each gets its popup from initQuyView, initLeix or
	 * initPaix.
	 */
	private CustomSelectedView sItem1;
	private CustomSelectedView sItem2;
	private CustomSelectedView sItem3;

	/**
	 * The next page to request. Refreshes and filter picks reset it to 1, and only a successful
	 * response that hasn't reached the total advances it.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Name of the chosen top-level area, sent as "area" and joined with the sub-area name in the
	 * popup title.
	 */
	private String currentQY1 = "";
	/**
	 * qyData1 and qyData2 back adapter1 and adapter2 (top-level and sub-areas); lxData backs the
	 * type list and pxData the sort list.
	 */
	private ArrayList<HashMap<String, Object>> qyData1 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> qyData2 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> lxData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> pxData = new ArrayList<HashMap<String, Object>>();
	private QyAdapter1 adapter1;
	private QyAdapter2 adapter2;
	private LeixAdapter adapter3;
	private PaixAdapter adapter4;

	/**
	 * Reused for every search: loadData(1) adds lat/lng and the search task writes page and
	 * pagesize, so keys stay until cleared.
	 */
	HashMap<String, Object> getParams = new HashMap<String, Object>();

	/**
	 * Collects city, area, in_area, in_flavor, sort and is_pay; each pick adds or overwrites keys
	 * without removing others, so filters stack across picks.
	 */
	HashMap<String, Object> postParams = new HashMap<String, Object>();
	
	private View view;

	/**
	 * Stores index both in the arguments Bundle and through setIndex.
	 */
	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new Restaurant1Fragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}

	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_restaurant_item1,
				null);
		// The fields outlive a rebuilt view, so clearing here starts a new view without filter
		// keys left from an earlier one.
		try {
			if (getParams != null)
				getParams.clear();
			if (postParams != null)
				postParams.clear();
			// Assumes the host is a BaseActivity; any exception below is only printed, which can
			// leave the view partly set up.
			activity = (BaseActivity) getActivity();
			// Must exist before initView, because the filter setup there calls loadData(2) and
			// loadData(4), which send requests at once.
			httpFactory = new MyRequestFactory(getActivity());
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public ArrayList<HashMap<String, Object>> getSelectedList() {
		return this.selectedList;
	}

	/**
	 * 
	 * @param fromType
	 *            1=预定,2=多选,3=全部
	 */
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	private void initView() {
		listView = (MyPullToRefreshListView) view
				.findViewById(R.id.ShopListView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In mode 2 a tap flips the row's own "isCheck" string, updates the checkbox and
				// syncs selectedList; other modes open the shop detail with the row id as "rid".
				HashMap<String, Object> obj = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				if (fromType != 2) {
					Intent intent = new Intent(getActivity(),
							ShopDetailActivity.class);
					String rid = MethodUtils.getValueFormMap(obj, "id", "");
					intent.putExtra("rid", rid);
					startActivity(intent);
				} else {
					// The tag is the ViewHolder set in bingDataToListView; a view without one is
					// ignored.
					Object tem = view.getTag();
					if (tem instanceof ViewHolder) {
						ViewHolder holder = (ViewHolder) tem;
						boolean isCheck = "true".equals(MethodUtils
								.getValueFormMap(obj, "isCheck", "false"));
						holder.checkView.setChecked(!isCheck);
						obj.put("isCheck", !isCheck + "");
						updateSelected(obj, !isCheck);
					}
				}
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, while pull-up keeps the page that the last
				// successful response advanced.
				page = 1;
				searchData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				searchData();
			}
		});

		sItem1 = (CustomSelectedView) view.findViewById(R.id.select_item1);
		sItem2 = (CustomSelectedView) view.findViewById(R.id.select_item2);
		sItem3 = (CustomSelectedView) view.findViewById(R.id.select_item3);
		// These must follow the sItem lookups, since each one calls setPopupView on a header.
		initQuyView();
		initLeix();
		initPaix();
		mAdapter = new MyAdatper(list, listView);
		listView.setAdapter(mAdapter);
		listView.setMode(Mode.BOTH);
		// In mode 3 nothing loads here, and the first page comes from otherLoad.
		if (fromType != 3)
			loadData(1);
	}

	/**
	 * On a city change it resets the titles, params and highlights, reloads areas, types and page
	 * 1, then clears the flag so later calls take the else branch. Otherwise it loads only while
	 * the list is empty, building httpFactory from the activity passed in, which shadows the
	 * field.
	 */
	public void otherLoad(Activity activity) {
		if (BaseActivity.isChangeCity()) {
			sItem1.setText("区域");
			sItem2.setText("类型");
			sItem3.setText("排序");
			getParams.clear();
			postParams.clear();
			// These null checks allow otherLoad to run before initView has built the adapters.
			// Each list goes back to its first highlight; no sub-area is highlighted.
			if (adapter1 != null)
				adapter1.setSelectIndex(0);
			if (adapter2 != null)
				adapter2.setSelectIndex(-1);
			if (adapter3 != null)
				adapter3.setSelectIndex(0);
			if (adapter4 != null)
				adapter4.setSelectIndex(0);
			loadData(2);
			loadData(4);
			loadData(1);
			BaseActivity.setChangeCity(false);
		} else {
			if (list.size() <= 0) {
				if (httpFactory == null) {
					if (activity != null) {
						httpFactory = new MyRequestFactory(activity);
					}
				}
				loadData(1);
			}
		}
	}

	/**
	 * Looks up an existing entry by "id" string. Adding a row whose id is already present does
	 * nothing, so checking id "7" twice keeps one entry. Removal drops the entry that was found,
	 * even if it is a different map with that id.
	 */
	public void updateSelected(HashMap<String, Object> row, boolean isAdd) {
		String temId = MethodUtils.getValueFormMap(row, "id", "");
		HashMap<String, Object> curRow = null;
		for (HashMap<String, Object> tem : selectedList) {
			String id = MethodUtils.getValueFormMap(tem, "id", "");
			if (temId.equals(id)) {
				// 选中
				curRow = tem;
				break;
			}
		}
		if (isAdd) {
			if (curRow == null) {
				selectedList.add(row);
			}
		} else {
			if (curRow != null) {
				selectedList.remove(curRow);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Supplies row binding and the page-loading hook to the MyListViewPageAdatper base.
	 */
	class MyAdatper extends MyListViewPageAdatper {

		public MyAdatper(List<HashMap<String, Object>> list,
				MyPullToRefreshListView listView) {
			super(list, listView);
		}

		@Override
		public View bingDataToListView(final HashMap<String, Object> data,
				View convertView) {
			// A recycled row reuses the holder stored in its tag instead of looking up the
			// subviews again.
			ViewHolder holer;
			if (convertView == null) {
				holer = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_restaurant_item1, null);
				holer.logo = (ImageView) convertView.findViewById(R.id.logo);
				holer.name = (TextView) convertView.findViewById(R.id.name);
				holer.details = (TextView) convertView
						.findViewById(R.id.details);
				holer.area = (TextView) convertView.findViewById(R.id.area);
				holer.kouwei = (TextView) convertView.findViewById(R.id.kouwei);
				holer.value = (TextView) convertView.findViewById(R.id.value);
				holer.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holer.ShopItemDian = (ImageView) convertView
						.findViewById(R.id.ShopItemDian);
				holer.ShopItemDing = (ImageView) convertView
						.findViewById(R.id.ShopItemDing);
				holer.ShopItemHui = (ImageView) convertView
						.findViewById(R.id.ShopItemHui);
				holer.ShopItemYue = (ImageView) convertView
						.findViewById(R.id.ShopItemYue);
				holer.but = (TextView) convertView.findViewById(R.id.lookedView);
				holer.checkView = (CheckBox) convertView
						.findViewById(R.id.checkView);
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}
			holer.name.setText(MethodUtils.getValueFormMap(data, "name", ""));
			holer.details.setText(MethodUtils.getValueFormMap(data, "details",
					""));
			// Joins the two area fields with a dash, so a row lacking both shows just "-".
			String area = MethodUtils.getValueFormMap(data, "area", "") + "-"
					+ MethodUtils.getValueFormMap(data, "in_area", "");
			holer.area.setText(area);
			holer.kouwei.setText(MethodUtils.getValueFormMap(data,
					"in_flavor", ""));
			holer.value.setText(MethodUtils.getValueFormMap(data, "money", ""));
			// 计算距离
			if ("0".equals(BaseActivity.getLonStr())) {
				holer.distance.setText("未知");
			} else {
				double jm = MethodUtils.transformNum(MethodUtils
						.getValueFormMap(data, "distance", "0.0"), 0.0)
						.doubleValue();
				holer.distance.setText(MethodUtils.formatDouble(
						jm / 1000, "#0.00")
						+ "km");
			}
			// 设置优惠/预/宴/订图标
			holer.ShopItemHui.setVisibility(View.GONE);
			holer.ShopItemYue.setVisibility(View.GONE);
			holer.ShopItemDing.setVisibility(View.GONE);
			holer.ShopItemDian.setVisibility(View.GONE);
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_discount", ""))) {
				holer.ShopItemHui.setVisibility(View.VISIBLE);
			}
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_group", ""))) {
				holer.ShopItemYue.setVisibility(View.VISIBLE);
			}
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_online", ""))) {
				holer.ShopItemDing.setVisibility(View.VISIBLE);
			}
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_pay", ""))) {
				holer.ShopItemDian.setVisibility(View.VISIBLE);
			}
			// 根据不同状态，设置显示或隐藏，
			holer.checkView.setVisibility(View.GONE);
			holer.but.setVisibility(View.GONE);
			holer.distance.setVisibility(View.GONE);
			switch (fromType) {
			case 1:// 预定
				holer.but.setVisibility(View.VISIBLE);
				// Opens dish selection for this row's id and name with lastType "1", but only when
				// an activity is set and isLoginAndToLogin returns true.
				holer.but.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (activity != null) {
							if (BaseActivity.isLoginAndToLogin(activity)) {
								Intent i = new Intent();
								i.putExtra("rid", MethodUtils.getValueFormMap(
										data, "id", ""));
								i.putExtra("lastType", "1");
								i.putExtra("r_name", MethodUtils
										.getValueFormMap(data, "name", ""));
								i.setClass(activity, SelectCaipinActivity.class);
								startActivity(i);
							}
						}
					}
				});
				break;
			case 2:// 多选
				holer.checkView.setVisibility(View.VISIBLE);
				// contains compares HashMaps by their entries, so a map with equal contents also
				// shows as checked.
				holer.checkView.setChecked(selectedList.contains(data));
				break;
			case 3:// 发现
				holer.distance.setVisibility(View.VISIBLE);
				break;
			}
			// The placeholder is set before the async load so a recycled row doesn't show the
			// previous shop's logo meanwhile.
			holer.logo.setImageBitmap(null);
			holer.logo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(BaseActivity.getImagePath(MethodUtils
					.getValueFormMap(data, "logo", "")), holer.logo,
					R.drawable.cai_def);
			convertView.setTag(holer);
			return convertView;
		}

		/**
		 * Called by the base pager; it forwards only the page, size and coordinates, using 0.0
		 * when a coordinate string is empty, and does nothing once detached.
		 */
		@Override
		public void loadDataByPageSize(int page, int pagesize,
				DataCallback callback) {
			if (getActivity() != null) {
				BaseActivity baseActivity = ((BaseActivity) getActivity());
				String province = null;
				String city = "";
				String area = "";
				String distance = "";
				double lat = TextUtils.isEmpty(BaseActivity.getLatStr()) ? 0.0
						: BaseActivity.latitude;
				double lng = TextUtils.isEmpty(BaseActivity.getLonStr()) ? 0.0
						: BaseActivity.longitude;
				String sort = null;
				String desc = null;
				baseActivity.loadCtSearchList(null, province, city, area,
						distance, lat, lng, sort, desc, page, pagesize,
						callback);
			}
		}
	}

	/**
	 * Caches a row's subviews in its tag so rebinding avoids findViewById calls.
	 */
	static class ViewHolder {
		public CheckBox checkView;
		public TextView but;
		public TextView name;
		public TextView details;
		public TextView area;
		public TextView kouwei;
		public TextView value;
		public TextView distance;
		public ImageView logo;
		public ImageView ShopItemDian;
		public ImageView ShopItemDing;
		public ImageView ShopItemHui;
		public ImageView ShopItemYue;
	}

	/**
	 * 获取所有当地商户
	 */
	public List<HashMap<String, Object>> getLocationShop() {
		return list;
	}

	/**
	 * type 1 stores the location and searches from page 1, 2 fetches top-level areas and 4 fetches
	 * types; other values do nothing, and exceptions are only printed.
	 */
	public void loadData(int type) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();

			switch (type) {
			case 1:
				params.put("lat", BaseActivity.getLatStr() + "");
				params.put("lng", BaseActivity.getLonStr() + "");
				getParams.putAll(params);
				page = 1;
				searchData();
				break;
			case 2:
				// Picks one of two fixed parent ids by whether the city name contains the given
				// text.
				queryQY(BaseActivity.getCity(getActivity()).contains("西安") ? "146"
						: "145", 1);
				break;
			case 4:
				loadLeiX();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取菜品类型
	public void loadLeiX() {
		// The task key is the bare URL, so all type requests share one cache entry.
		httpFactory.raiseRequestCacheThenNet(false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.LoadLable_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();

				getP.put("type", "2");
				getP.put("page", "1");
				getP.put("pagesize", "1000");
				return getP;
			}

			@Override
			public String getTaskKey() {
				return getUrl();
			}

			public void onResponse(HttpResult result) {
				try {
					if (result.isRet()) {
						Object ob = result.getData();
						// Clearing before refilling keeps repeated responses from duplicating
						// rows; the "不限" row with id -1 is put at position 0, which LeixAdapter
						// highlights by default.
						lxData.clear();
						{
							HashMap<String, Object> row = new HashMap<String, Object>();
							row.put("name", "不限");
							row.put("id", "-1");
							lxData.add(row);
						}
						if (ob instanceof ArrayList<?>) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) ob;
							lxData.addAll(data);
						}
						adapter3.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 请求子数据
	 */
	public void queryQY(final String id, final int type) {
		// An empty id sends no request, for example when the first top-level area has no id.
		if (!TextUtils.isEmpty(id)) {
			httpFactory.raiseRequestCacheThenNet(true, new BaseDataTask() {
				@Override
				public String getUrl() {
					return Constants.CtSearch_QY_URL;
				}

				@Override
				public String getTaskKey() {
					// The key includes the parent id, so each parent's sub-areas are cached apart.
					return getUrl() + "_" + id;
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", id);
					return params;
				}

				public void onResponse(HttpResult result) {
					if (result.isRet()) {
						Object ob = result.getData();
						// type 1 refills the top list, takes the first entry as the current area
						// and chains a type 2 request for its sub-areas; type 2 refills only the
						// sub list.
						if (type == 1) {
							{
								qyData1.clear();
								if (ob instanceof ArrayList<?>) {
									@SuppressWarnings("unchecked")
									ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) ob;
									qyData1.addAll(data);
								}
							}
							if (qyData1.size() > 0) {
								HashMap<String, Object> row = qyData1.get(0);
								String id = MethodUtils.getValueFormMap(row,
										"id", "");
								currentQY1 = MethodUtils.getValueFormMap(row,
										"name", "");
								queryQY(id, 2);
							}
							adapter1.notifyDataSetChanged();
						} else if (type == 2) {
							{
								qyData2.clear();
								if (ob instanceof ArrayList<?>) {
									@SuppressWarnings("unchecked")
									ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) ob;
									qyData2.addAll(data);
								}
							}
							adapter2.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	public void searchData() {
		// Page 1 turns pull-up back on, since an earlier response may have limited the list to
		// pull-down after reaching the total.
		if (page == 1) {
			listView.setMode(Mode.BOTH);
		}
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.CtSearch2_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				// page and pagesize are written into the shared map when the task reads its
				// params, so the values current at that moment are sent.
				getParams.put("page", page + "");
				getParams.put("pagesize", pagesize + "");
				return getParams;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				// City is set on every request; is_pay "1" is added only in booking mode.
				postParams.put("city", BaseActivity.getCity(activity));
				if (fromType == 1) {
					postParams.put("is_pay", "1");
				}
				return postParams;
			}

			public void onResponse(HttpResult result) {
				try {
					if (result.isRet()) {
						if ("0".equals(BaseActivity.getLonStr())) {
							BaseActivity.toast(getActivity(),
									"定位失败，无法获取您的位置，将默认加载无位置信息列表。");
						}
						Object ob = result.getData();

						// Page 1 replaces the rows and later pages append to them.
						if (page == 1) {
							list.clear();
						}
						if (ob instanceof ArrayList<?>) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) ob;
							list.addAll(data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A total of -1 means the count is unknown, so paging stays open; otherwise,
					// once the rows held reach the total, only pull-down stays enabled. This runs
					// in finally, so a failed or malformed response still ends the refresh spinner;
					// only a successful one advances the page.
					if (result.getTotal() != -1
							&& result.getTotal() <= list.size()) {
						// With a total of 25 and pagesize 10, pages 1 and 2 leave 20 rows, so page
						// moves to 3; page 3 brings the list to 25, and 25 <= 25 switches pull-up
						// off.
						listView.myOnRefreshComplete(Mode.PULL_FROM_START);
					} else {
						if (result.isRet()) {
							page++;
						}
						listView.myOnRefreshComplete(null);
					}
					// Runs even after a failure, redrawing whatever the list holds.
					mAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * 区域选择
	 */
	public void initQuyView() {
		// Builds a two-column popup with top-level areas on the left and sub-areas on the right,
		// and starts the area fetch; tapping the popup background closes it with the default
		// title.
		View view = View.inflate(getActivity(),
				R.layout.custom_select_ct_qy, null);
		ListView leftView = (ListView) view.findViewById(R.id.leftView);
		ListView rigthView = (ListView) view.findViewById(R.id.rightView);
		adapter1 = new QyAdapter1(qyData1);
		adapter2 = new QyAdapter2(qyData2);
		leftView.setAdapter(adapter1);
		rigthView.setAdapter(adapter2);
		loadData(2);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sItem1.dissPop("区域");
			}
		});
		sItem1.setPopupView(view, DeviceUtil.getWindowHeight(getActivity()),
				getActivity(), false);

		leftView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A left tap highlights the area, remembers its name and fetches its sub-areas; it
				// doesn't search yet.
				adapter1.setSelectIndex(arg2);
				adapter1.notifyDataSetChanged();
				HashMap<String, Object> row = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				currentQY1 = MethodUtils.getValueFormMap(row, "name", "");
				queryQY(MethodUtils.getValueFormMap(row, "id", ""), 2);
			}
		});
		rigthView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A right tap completes the choice: area and in_area join postParams, the search
				// restarts at page 1 and the header shows "area/sub-area".
				adapter2.setSelectIndex(arg2);
				adapter2.notifyDataSetChanged();
				HashMap<String, Object> row = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				// 选择好区域后，刷新查询数据
				HashMap<String, Object> postP = new HashMap<String, Object>();
				postP.put("city",
						BaseActivity.getCity(getActivity()).contains("西安") ? "西安"
								: "北京");
				postP.put("area", currentQY1);
				postP.put("in_area", MethodUtils.getValueFormMap(row, "name", ""));
				postParams.putAll(postP);
				page = 1;
				searchData();
				sItem1.dissPop(currentQY1 + "/"
						+ MethodUtils.getValueFormMap(row, "name", ""));
			}
		});
	}

	/**
	 * A single-column popup: the left list is hidden and the types fill the right one.
	 */
	public void initLeix() {
		View view = View.inflate(getActivity(),
				R.layout.custom_select_ct_qy, null);
		ListView leftView = (ListView) view.findViewById(R.id.leftView);
		ListView rigthView = (ListView) view.findViewById(R.id.rightView);
		leftView.setVisibility(View.GONE);
		adapter3 = new LeixAdapter(lxData);
		rigthView.setAdapter(adapter3);
		loadData(4);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sItem2.dissPop("类型");
			}
		});
		sItem2.setPopupView(view, DeviceUtil.getWindowHeight(getActivity()),
				getActivity(), false);

		rigthView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter3.setSelectIndex(arg2);
				adapter3.notifyDataSetChanged();
				HashMap<String, Object> row = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				// 选择好数据后，刷新查询
				HashMap<String, Object> pParams = new HashMap<String, Object>();
				// The picked type's display name is sent as in_flavor, replacing any earlier pick.
				pParams.put("in_flavor",
						MethodUtils.getValueFormMap(row, "name", ""));
				postParams.putAll(pParams);
				page = 1;
				searchData();
				sItem2.dissPop(MethodUtils.getValueFormMap(row, "name", ""));
			}
		});
	}

	/**
	 * The sort options come from a string-array resource; each row holds only "name", and that
	 * display text is what gets sent as "sort".
	 */
	public void initPaix() {
		View view = View.inflate(getActivity(),
				R.layout.custom_select_ct_qy, null);
		ListView leftView = (ListView) view.findViewById(R.id.leftView);
		ListView rigthView = (ListView) view.findViewById(R.id.rightView);
		leftView.setVisibility(View.GONE);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] sorts = getResources().getStringArray(R.array.searct_sort);
		for (int i = 0; i < sorts.length; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("name", sorts[i]);
			data.add(row);
		}
		pxData.clear();
		pxData.addAll(data);

		adapter4 = new PaixAdapter(pxData);
		rigthView.setAdapter(adapter4);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sItem3.dissPop("排序");
			}
		});
		sItem3.setPopupView(view, DeviceUtil.getWindowHeight(getActivity()),
				getActivity(), false);

		rigthView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter4.setSelectIndex(arg2);
				adapter4.notifyDataSetChanged();
				HashMap<String, Object> row = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				// 选择好数据后，刷新查询
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("sort", MethodUtils.getValueFormMap(row, "name", ""));
				postParams.putAll(p);
				page = 1;
				searchData();
				sItem3.dissPop(MethodUtils.getValueFormMap(row, "name", ""));
			}
		});
	}

	/**
	 * Each getView call inflates a new row without reusing convertView; the row at selectIndex
	 * gets a white background. The default of 0 matches the first area, which queryQY picks
	 * automatically.
	 */
	class QyAdapter1 extends MyBaseAdatper {
		private int seletedRes = android.R.color.white;
		private int selectIndex = 0;

		/**
		 * Only stores the index; callers call notifyDataSetChanged themselves to redraw.
		 */
		public void setSelectIndex(int selectIndex) {
			this.selectIndex = selectIndex;
		}

		public QyAdapter1(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(),
					R.layout.item_custom_select_ct_qy_1_1, null);
			if (position != selectIndex) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackgroundResource(seletedRes);
			}
			HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			text1.setText(MethodUtils.getValueFormMap(row, "name", ""));
			return view;
		}
	}

	/**
	 * 区域子选项
	 * 
	 */
	class QyAdapter2 extends MyBaseAdatper {
		private int seletedRes = android.R.color.white;
		/**
		 * -1 highlights no sub-area until the user picks one.
		 */
		private int selectIndex = -1;

		public void setSelectIndex(int selectIndex) {
			this.selectIndex = selectIndex;
		}

		public QyAdapter2(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(),
					R.layout.item_custom_select_ct_qy_2, null);
			if (position != selectIndex) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackgroundResource(seletedRes);
			}
			HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			text1.setText(MethodUtils.getValueFormMap(row, "name", ""));
			return view;
		}
	}

	/**
	 * 类型
	 */
	class LeixAdapter extends MyBaseAdatper {
		/**
		 * Index 0 is the "不限" row that loadLeiX puts first.
		 */
		private int seletedRes = android.R.color.white;
		private int selectIndex = 0;

		public void setSelectIndex(int selectIndex) {
			this.selectIndex = selectIndex;
		}

		public LeixAdapter(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(),
					R.layout.item_custom_select_ct_qy_1, null);
			if (position != selectIndex) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackgroundResource(seletedRes);
			}
			HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			text1.setText(MethodUtils.getValueFormMap(row, "name", ""));
			return view;
		}
	}

	/**
	 * 排序
	 */
	class PaixAdapter extends MyBaseAdatper {
		private int seletedRes = android.R.color.white;
		/**
		 * Index 0 is the first sort option from the resource array.
		 */
		private int selectIndex = 0;

		public void setSelectIndex(int selectIndex) {
			this.selectIndex = selectIndex;
		}

		public PaixAdapter(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(),
					R.layout.item_custom_select_ct_qy_1, null);
			if (position != selectIndex) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackgroundResource(seletedRes);
			}
			HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			text1.setText(MethodUtils.getValueFormMap(row, "name", ""));
			return view;
		}
	}
}
