/*
 * Shows the user's labels in three groups, with up to three label names visible per group.
 * loadUserLabels asks for one page of 100 labels and sorts them by their "type" value, 1, 2 or 3,
 * into list1, list2 and list3, then initLableView draws them. Tapping a group opens
 * LableSettingActivity with that group's labels as "data" and the other two groups combined as
 * "otherdata". A RESULT_OK return replaces that group with the returned "data" and redraws.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签管理
 * 
 */
public class MyLabelActivity extends BaseActivity implements View.OnClickListener {	
	private TextView red1,red2,red3;
	private TextView blue1,blue2,blue3;
	private TextView yellow1,yellow2,yellow3;
	/**
	 * Each group has its own request code; onActivityResult uses it to choose which list to
	 * replace.
	 */
	public static final int reqCode_cqdd = 3001;
	public static final int reqCode_xakw = 3002;
	public static final int reqCode_xqah = 3003;
	/**
	 * Labels of type 1, drawn in the blue views by initLableView.
	 */
	public ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String,Object>>();//蓝色
	public ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String,Object>>();//红色
	public ArrayList<HashMap<String, Object>> list3 = new ArrayList<HashMap<String,Object>>();//黄色
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_label);
		blue1 = (TextView)findViewById(R.id.blue_1);
		blue2 = (TextView)findViewById(R.id.blue_2);
		blue3 = (TextView)findViewById(R.id.blue_3);
		red1 = (TextView)findViewById(R.id.red_1);
		red2 = (TextView)findViewById(R.id.red_2);
		red3 = (TextView)findViewById(R.id.red_3);
		yellow1 = (TextView)findViewById(R.id.yellow_1);
		yellow2 = (TextView)findViewById(R.id.yellow_2);
		yellow3 = (TextView)findViewById(R.id.yellow_3);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.item2).setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
		// Sends an empty string as the type parameter.
		loadUserLabels("");
	}
	
	@Override
	public void onClick(View v) {
		// Collects the labels of the other two groups, passed as "otherdata" next to the tapped
		// group's own list.
		ArrayList<HashMap<String, Object>> tem = new ArrayList<HashMap<String,Object>>();
		Intent intent ;
		switch (v.getId())
		{
			case R.id.item1: /*常去地点*/
			    intent = new Intent(MyLabelActivity.this,LableSettingActivity.class);
			    // fromType matches the label type of the list sent as "data": 1 with list1, 2 with
			    // list2, 3 with list3.
			    intent.putExtra("fromType", 1);
			    intent.putExtra("data", list1);
			    tem.addAll(list2);
			    tem.addAll(list3);
			    intent.putExtra("otherdata", tem);
			    startActivityForResult(intent, reqCode_cqdd);
				break;
				
			case R.id.item2: /*喜爱卡片*/	
		    	intent = new Intent(MyLabelActivity.this,LableSettingActivity.class);
			    intent.putExtra("fromType", 2);
			    intent.putExtra("data", list2);
			    tem.addAll(list1);
			    tem.addAll(list3);
			    intent.putExtra("otherdata", tem);
			    startActivityForResult(intent, reqCode_xakw);
				break;
				
			case R.id.item3: /*兴趣爱好*/	
		    	intent = new Intent(MyLabelActivity.this,LableSettingActivity.class);
			    intent.putExtra("fromType", 3);
			    intent.putExtra("data", list3);
			    tem.addAll(list1);
			    tem.addAll(list2);
			    intent.putExtra("otherdata", tem);
			    startActivityForResult(intent, reqCode_xqah);
				break;
		}
	}
	
	/**
	 * 加载用户的标签
	 */
	public void loadUserLabels(final String type)
	{
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/MyLabel/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String,Object>();
				getP.put("uid", getUid(getApplicationContext()));
				getP.put("page", "1");
				getP.put("type", type);
				// Only page 1 is requested, with a page size of 100; nothing fetches further
				// pages.
				getP.put("pagesize", "100");
				return getP;
			}

			@Override
			public void onResponse(HttpResult resut) {
				if(resut.isRet())
				{
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>)resut.getData();
					if(datas!=null)
					{
						for(HashMap<String, Object> row : datas)
						{
							// Rows are appended to the existing lists, not swapped in. A type
							// other than 1, 2 or 3 falls to the default case and that row is not
							// shown.
							int type = MethodUtils.getIntValueFormMap("type", -1, row);
							switch (type) {
							case 1:
								list1.add(row);
								break;
							case 2:
								list2.add(row);
								break;
							case 3:
								list3.add(row);
								break;
							default:
								break;
							}
						}
					}
					initLableView();
				}
			}
		});
	}
	
	public void initLableView()
	{
		// Hides all nine views, then shows one view per label, up to three per group. Example:
		// list1 with two labels fills and shows blue1 and blue2, while blue3 stays hidden. Labels
		// past the third in a list are kept but not shown.
		int size = list1.size();
		blue1.setVisibility(View.GONE);
		blue2.setVisibility(View.GONE);
		blue3.setVisibility(View.GONE);
		
		red1.setVisibility(View.GONE);
		red2.setVisibility(View.GONE);
		red3.setVisibility(View.GONE);
		
		yellow1.setVisibility(View.GONE);
		yellow2.setVisibility(View.GONE);
		yellow3.setVisibility(View.GONE);
		
		if(size>0)
		{
			blue1.setText(MethodUtils.getValueFormMap(list1.get(0), "name", ""));
			blue1.setVisibility(View.VISIBLE);
		}
		if(size>1)
		{
			blue2.setText(MethodUtils.getValueFormMap(list1.get(1), "name", ""));
			blue2.setVisibility(View.VISIBLE);
		}
		if(size>2)
		{
			blue3.setText(MethodUtils.getValueFormMap(list1.get(2), "name", ""));
			blue3.setVisibility(View.VISIBLE);
		}
		
		size = list2.size();
		if(size>0)
		{
			red1.setText(MethodUtils.getValueFormMap(list2.get(0), "name", ""));
			red1.setVisibility(View.VISIBLE);
		}
		if(size>1)
		{
			red2.setText(MethodUtils.getValueFormMap(list2.get(1), "name", ""));
			red2.setVisibility(View.VISIBLE);
		}
		if(size>2)
		{
			red3.setText(MethodUtils.getValueFormMap(list2.get(2), "name", ""));
			red3.setVisibility(View.VISIBLE);
		}
		
		size = list3.size();
		if(size>0)
		{
			yellow1.setText(MethodUtils.getValueFormMap(list3.get(0), "name", ""));
			yellow1.setVisibility(View.VISIBLE);
		}
		if(size>1)
		{
			yellow2.setText(MethodUtils.getValueFormMap(list3.get(1), "name", ""));
			yellow2.setVisibility(View.VISIBLE);
		}
		if(size>2)
		{
			yellow3.setText(MethodUtils.getValueFormMap(list3.get(2), "name", ""));
			yellow3.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==RESULT_OK)
		{
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>)intent.getSerializableExtra("data");
			if(data!=null)
			{
				switch (requestCode) {
				// Replaces the group whose editor returned; the other two lists are left as they
				// were.
				case reqCode_cqdd:
					list1.clear();
					list1.addAll(data);
					break;
					
				case reqCode_xakw:
					list2.clear();
					list2.addAll(data);
					break;
					
				case reqCode_xqah:
					list3.clear();
					list3.addAll(data);
					break;
				}
				initLableView();
			}
		}
	}
}
