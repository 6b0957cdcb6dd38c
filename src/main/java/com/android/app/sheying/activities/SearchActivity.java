/*
 * Searches restaurants and shows the results in a paged pull-to-refresh list. The fields keyword,
 * page and pageSize drive loadData. loadData sends location and paging as GET parameters and the
 * keyword as a POST parameter to Constants.CtSearch2_URL. A page-1 response replaces the list and
 * a later page appends to it. page advances only when a full page arrives. The button's label
 * decides between running a search and closing the screen, and clearing the text box reloads the
 * first page with an empty keyword. Rows show flag icons and, depending on fromType, either a link
 * to SelectCaipinActivity or a checkbox.
 */
package com.android.app.sheying.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.Constants;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	
	private MyPullToRefreshListView listView;
	private ArrayList<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();
	private MyAdatper adapter;
	private EditText searchView;
	private TextView searchBtn;
	/**
	 * Sent as the POST "keyword"; it stays "" until the button is pressed with text, and is reset
	 * to "" when the box is cleared.
	 */
	private String keyword="";
	/**
	 * Read from the intent (default 1); 1 shows the chakText link on each row, and any other value
	 * shows the CheckBox instead.
	 */
	private int fromType;
	/**
	 * 1-based number of the next page to request; set back to 1 for each new search or pull-down
	 * so the response clears old rows.
	 */
	private int page=1;
	private int pageSize=10;





	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		fromType=this.getIntent().getIntExtra("fromType", 1);
		searchView=(EditText) findViewById(R.id.searchView);
		searchBtn=(TextView) findViewById(R.id.button);
		listView = (MyPullToRefreshListView) findViewById(R.id.listView);

		adapter=new MyAdatper(listData);
		listView.setAdapter(adapter);


		titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The right text item reports success and closes with RESULT_OK without sending data.
				toast("发送成功");
				SearchActivity.this.setResult(Activity.RESULT_OK);
				SearchActivity.this.finish();
			}
		});


		// BOTH allows pull-down to restart from page 1 and pull-up to fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		// The first load runs with page 1 and an empty keyword.
		loadData(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(parent!=null){
					HashMap<String, Object> row=(HashMap<String, Object>)parent.getItemAtPosition(position);
					Intent intent=new Intent(SearchActivity.this,ShopDetailActivity.class);

					// The row's "id" (default "") is passed as "rid" to the detail screen.
					String rid=MethodUtils.getValueFormMap(row, "id", "");
					intent.putExtra("rid", rid);

					startActivity(intent);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting page makes onResponse clear listData before adding the fresh rows.
				page=1;
				loadData(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page is not changed here because onResponse already advanced it after the last
				// full page, so this requests the following page.
				loadData(1);
			}
		});





		searchBtn.setOnClickListener(this);
		
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing only switches the label to "搜索", and the search runs when the button is
				// pressed; each edit that leaves the box blank resets keyword and page and
				// reloads.
				if(searchView.getText().toString().trim().length()>0){
					searchBtn.setText("搜索");
				}else{
					searchBtn.setText("取消");
					
					keyword="";
					page=1;
					loadData(1);
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}
	
	
	/**
	 * type chooses the request; only 1 issues one, and any other value does nothing.
	 */
	public void loadData(int type) {

		// Restoring BOTH on a first-page load re-enables pull-up after an earlier short page
		// called myOnRefreshComplete with PULL_FROM_START.
		if(page==1){
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		switch (type) {
		case 1:
			httpFactory.raiseRequest(true, false, new BaseDataTask() {
				@Override
				public String getUrl() {
					return Constants.CtSearch2_URL;
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("lat", ""+BaseActivity.getLatStr());
					params.put("lng", ""+BaseActivity.getLonStr());
					params.put("debug","1");
					params.put("page",page+"");
					params.put("pageSize",pageSize+"");
					return params;
				}

				@Override
				public HashMap<String, Object> getPostParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("keyword",keyword);
					return params;
				}

				@Override
				public void onResponse(HttpResult o) {
					if (o.isRet()) {
						ArrayList<HashMap<String, Object>> list=null;
						// Cleared only on page 1, so a new search replaces the rows while later
						// pages append.
						if(page==1){
							listData.clear();
						}


						Object object=o.getData();
						// Data that is not an ArrayList leaves list null, which is then handled
						// like a short page.
						if(object instanceof ArrayList){
							list=(ArrayList<HashMap<String, Object>>) object;
							listData.addAll(list);
						}
						// With pageSize 10, 10 rows advance page to 2 and keep both pull
						// directions; 7 rows leave page as is and call myOnRefreshComplete with
						// PULL_FROM_START.
						if(list!=null&&list.size() >= pageSize){
							page++;
							listView.myOnRefreshComplete(null);
						}else{
							listView.myOnRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						adapter.notifyDataSetChanged();
						if(listData.size()<=0){
							toast("未搜索到数据");
						}
					} else {
						// A failed result ends the refresh without changing listData or page.
						listView.myOnRefreshComplete(null);
					}
				}
			});
			break;
		default:
			break;
		}
	}




	
	
	class MyAdatper extends MyBaseAdatper{

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer;
			// A view is inflated only for a new row and its children are cached in the tag;
			// recycled rows reuse the cached ViewHolder.
			if (convertView == null) {
				holer = new ViewHolder();
				convertView = View.inflate(SearchActivity.this,
						R.layout.item_search, null);

				holer.title = (TextView) convertView.findViewById(R.id.view2);
				holer.line2= (TextView) convertView.findViewById(R.id.view5);
				holer.line3 = (TextView) convertView.findViewById(R.id.line3);
				holer.imgView = (ImageView) convertView.findViewById(R.id.view1);


				holer.iconView1 = (ImageView) convertView.findViewById(R.id.iconView1);
				holer.iconView2 = (ImageView) convertView.findViewById(R.id.iconView2);
				holer.iconView3 = (ImageView) convertView.findViewById(R.id.iconView3);
				holer.iconView4 = (ImageView) convertView.findViewById(R.id.iconView4);
				holer.check=(CheckBox) convertView.findViewById(R.id.view10);
				holer.chakText=(TextView) convertView.findViewById(R.id.view8);
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}

			// Visibility is set on every bind because a recycled row keeps whatever state its
			// previous position left.
			if(fromType==1){
				holer.chakText.setVisibility(View.VISIBLE);
				holer.check.setVisibility(View.GONE);
			}else{
				holer.check.setVisibility(View.VISIBLE);
				holer.chakText.setVisibility(View.GONE);
			}//if_from



			HashMap<String, Object> bean=(HashMap<String, Object>) getItem(position);

			final String rid=MethodUtils.getValueFormMap(bean, "id", "");
			final String rname=MethodUtils.getValueFormMap(bean, "name", "");
			holer.title.setText(rname);
			holer.line2.setText(MethodUtils.getValueFormMap(bean, "details", ""));
			holer.line3.setText(MethodUtils.getValueFormMap(bean, "address", ""));

			// A new listener is set on each bind so a recycled row opens the current row's rid and
			// name; it navigates only when isLoginAndToLogin returns true.
			holer.chakText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isLoginAndToLogin(SearchActivity.this)){
						Intent i = new Intent();
						i.putExtra("rid",rid);
						i.putExtra("lastType","1");
						i.putExtra("r_name",rname);
						i.setClass(SearchActivity.this, SelectCaipinActivity.class);
						startActivity(i);
					}
				}
			});



			// All icons are hidden first, then shown per flag, so a recycled row does not keep the
			// previous row's icons; a flag counts only when it is exactly "1".
			holer.iconView1.setVisibility(View.GONE);
			holer.iconView2.setVisibility(View.GONE);
			holer.iconView3.setVisibility(View.GONE);
			holer.iconView4.setVisibility(View.GONE);

			if("1".equals(MethodUtils.getValueFormMap(bean, "is_discount", ""))){
				holer.iconView1.setVisibility(View.VISIBLE);
			}

			if("1".equals(MethodUtils.getValueFormMap(bean, "is_group", ""))){
				holer.iconView2.setVisibility(View.VISIBLE);
			}
			if("1".equals(MethodUtils.getValueFormMap(bean, "is_online", ""))){
				holer.iconView3.setVisibility(View.VISIBLE);
			}
			if("1".equals(MethodUtils.getValueFormMap(bean, "is_pay", ""))){
				holer.iconView4.setVisibility(View.VISIBLE);
			}

			// The default image is set before the load so a recycled row does not show the
			// previous logo while the new one loads.
			holer.imgView.setImageBitmap(null);
			holer.imgView.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(bean, "logo", "")), holer.imgView,R.drawable.cai_def);

			return convertView;
		}


	}


	/**
	 * Static, so it holds no reference to the activity; it caches the row's child views.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView line2;
		public TextView line3;
		public ImageView imgView;

		public ImageView iconView1;
		public ImageView iconView2;
		public ImageView iconView3;
		public ImageView iconView4;

		public CheckBox check;

		public TextView chakText;

	}


	@Override
	public void onClick(View v) {
		// When the label reads "取消" the screen closes; otherwise the trimmed text becomes the
		// keyword and the search restarts from page 1.
		if(v==searchBtn){
			String str=searchBtn.getText().toString().trim();

			if("取消".equals(str)){
				finish();
			}else{

				keyword=searchView.getText().toString().trim();
				page=1;
				loadData(1);

			}
		}
	}

}
