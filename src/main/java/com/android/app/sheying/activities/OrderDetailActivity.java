/*
 * Shows the details of one order, identified by the "order_number" extra. It fetches the order
 * through Orderdetails and then fills the text fields, a product list and a discount list. Each
 * list has its own holder-based adapter and is resized by ListViewUtils after its adapter is set.
 * When "isShowCancel" is true, a cancel button is shown. A successful cancel closes any open
 * MyOrderActivity and starts a new one on tab 0.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.OrderBean;
import com.android.app.sheying.utils.ListViewUtils;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	private LinearLayout cancelRange;
	private String orderNumber;
	/**
	 * Set only when the user is logged in, and read by the cancel request; otherwise it stays
	 * null.
	 */
	private String uid;
	private Button cancel;
	private ArrayList<HashMap<String,Object>> producetListData =new ArrayList<HashMap<String,Object>>();
	private CaipinAdatper adapter;
	private ListView caipinlist;
	private ListView favourablelist;
	private ArrayList<HashMap<String,Object>> favourablelistData =new ArrayList<HashMap<String,Object>>();
	private FavourableAdatper favourableadapter;
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderdetail);
		initView();
	}

	private void initView() {
		try {
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadData() {
		// Runs the login check first; it only decides whether the cancel uid field is filled.
		if (isLoginAndToLogin(this)) {
			uid = getUid(getApplicationContext());
		}
		cancelRange = (LinearLayout)findViewById(R.id.cancelRange);
		cancel = (Button) findViewById(R.id.cancel);
		Intent i=getIntent();
		if (null!=i) {
			orderNumber = i.getStringExtra("order_number");
			boolean isShowCancel = i.getBooleanExtra("isShowCancel", false);
			if (isShowCancel) {
				cancelRange.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OrderCancel(uid, orderNumber, new ResponseCallBack() {
							
							@Override
							public void callback(Object obj) {
								if (obj!=null && (obj instanceof HttpResult)) {
									HttpResult rs = (HttpResult)obj;
									if (rs.isRet()) {
										// Finishing the existing order list before starting a new
										// one leaves a single MyOrderActivity, opened on tab 0 and
										// showing data reloaded after the cancel.
										if (MyOrderActivity.currentActivity!=null) {
											MyOrderActivity.currentActivity.finish();
										}
										Intent i = new Intent();
										i.putExtra("currentItem", 0);
										i.setClass(OrderDetailActivity.this, MyOrderActivity.class);
										startActivity(i);
										finish();
									}
								}
							}
						});
					}
				});
			}
		}
		// This local uid shadows the field and is read again whatever the login result, then used
		// to fetch the details.
		String uid = BaseActivity.getUid(getApplicationContext());
		loadOrderdetails(uid,orderNumber);
	}
	/**
	 * OrderBean supplies only the restaurant name; the other fields are read from the map
	 * directly, and "time" defaults to "0".
	 */
	public void initOrderDetails(HashMap<String,Object> data){
		OrderBean bean = new OrderBean();
		bean.fromHashMap(data);
		((TextView)findViewById(R.id.order_number)).setText(MethodUtils.getValueFormMap(data, "order_number", ""));
		((TextView)findViewById(R.id.shoppingName)).setText(bean.getRname());
		((TextView)findViewById(R.id.name)).setText(MethodUtils.getValueFormMap(data, "name", ""));
		((TextView)findViewById(R.id.phone)).setText(MethodUtils.getValueFormMap(data, "phone", ""));
		((TextView)findViewById(R.id.number)).setText(MethodUtils.getValueFormMap(data, "number", ""));
		((TextView)findViewById(R.id.time)).setText(MethodUtils.getValueFormMap(data, "time", "0"));
		((TextView)findViewById(R.id.details)).setText(MethodUtils.getValueFormMap(data, "details", ""));
		String caiNum="";
		Object obj = data.get("product");
		// The product count is shown only when "product" is a List. For example, 3 products give
		// "3"; otherwise caiNum stays "".
		if (obj!=null && (obj instanceof List)) {
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> products = (List<HashMap<String, Object>>)obj;
			caiNum = products.size()+"";
			caipinlist = (ListView) findViewById(R.id.caipinlist);
			adapter = new CaipinAdatper(products);
			caipinlist.setAdapter(adapter);
		}
		// Runs after the adapter is set, so the measured height covers every product row.
		ListViewUtils.setListViewHeightBasedOnChildren(caipinlist);		
		
		((TextView)findViewById(R.id.caiNum)).setText(caiNum);
		((TextView)findViewById(R.id.money)).setText(MethodUtils.getValueFormMap(data, "money", ""));
		obj = data.get("discount");
		// Discount rows are bound only when "discount" is a List.
		if (obj!=null && (obj instanceof List)) {
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> discounts = (List<HashMap<String, Object>>)obj;
			favourablelist = (ListView) findViewById(R.id.favourablelist);
			favourableadapter = new FavourableAdatper(discounts);
			favourablelist.setAdapter(favourableadapter);
		}
		ListViewUtils.setListViewHeightBasedOnChildren(favourablelist);
		
	}
	/**
	 * The screen is filled only when the reply succeeds with a non-empty map; in every other case
	 * the layout stays at its defaults.
	 */
	public void loadOrderdetails(String uid,String order_number){
		Orderdetails(uid, order_number, new ResponseCallBack() {
			
			@Override
			public void callback(Object obj) {
				if (obj instanceof HttpResult) {
					HttpResult result = (HttpResult) obj;
					if (result.isRet()) {
						@SuppressWarnings("unchecked")
						HashMap<String,Object> data = (HashMap<String, Object>) result.getData();
						if (data!=null&&data.size()>0) {
							initOrderDetails(data);
						}
					}
				}
			}
		});
	}
	/**
	 * Product rows reuse convertView, with a CaipinHolder stored in the view's tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	class CaipinAdatper extends MyBaseAdatper{

		public CaipinAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CaipinHolder holder;
			if (convertView == null) {
				holder = new CaipinHolder();
				convertView = View.inflate(OrderDetailActivity.this, R.layout.item_orderdetail_caipin_item,null);
				holder.productpic = (ImageView) convertView.findViewById(R.id.productpic);
				holder.productname = (TextView) convertView.findViewById(R.id.productname);
				holder.productprice = (TextView) convertView.findViewById(R.id.productprice);
				holder.productnumber = (TextView) convertView.findViewById(R.id.productnumber);
				convertView.setTag(holder);
			}
			else{
				holder = (CaipinHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String, Object>) getItem(position);
			holder.productname.setText(MethodUtils.getValueFormMap(data, "name", ""));
			holder.productprice.setText(MethodUtils.getValueFormMap(data, "price", ""));
			holder.productnumber.setText(MethodUtils.getValueFormMap(data, "number", ""));
			// Loads the product logo through getImagePath, with cai_def as the placeholder.
			ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(data, "logo", "")), holder.productpic,R.drawable.cai_def);
			return convertView;
		}
		
	}
	static class CaipinHolder{
		ImageView productpic;
		TextView productname;
		TextView productprice;
		TextView productnumber;
	}
	/**
	 * Discount rows get their name and value from DiscountBean. Every row shows a checked box, and
	 * this adapter sets no listener on it.
	 */
	class FavourableAdatper extends MyBaseAdatper{

		public FavourableAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavourableHolder holder;
			if (convertView == null) {
				holder = new FavourableHolder();
				convertView = View.inflate(OrderDetailActivity.this, R.layout.item_orderdetail_favorable_item2,null);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			}
			else{
				holder = (FavourableHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String, Object>) getItem(position);
			// Fills the bean from the row map so the name and value text follow DiscountBean's
			// parsing.
			DiscountBean bean = new DiscountBean();
			bean.fromHashMap(data);
			holder.name.setText(bean.getName());
			holder.value.setText(bean.getValue());
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(true);
			ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(data, "logo", "")), holder.logo,R.drawable.cai_def);
			return convertView;
		}
		
	}
	static class FavourableHolder{
		ImageView logo;
		TextView name;
		TextView value;
		CheckBox checkbox;
	}
}
