/*
 * Lists the user's friends for a given gid and lets the user check or uncheck them, reporting each
 * toggle through the callBack passed to the constructor. Each row is a map whose "status" entry
 * holds the string "true" or "false". The click handler and getView share that entry. After each
 * load, rows whose uid also appears in selectedP are marked as checked before the list is redrawn.
 * The friends load runs once from initView while the view is being created. Later loads happen
 * only through explicit loadFriends calls.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.InviteActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.Constants;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class InviteItem1Fragment extends BaseFragment {
	private MyPullToRefreshListView listView;
	private MyAdatper adatper;
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must be non-null for taps to be reported to the caller.
	 */
	private InviteActivity.SelectedCallBack callBack = null;
	/**
	 * Sent as the gid parameter. It is read when loadFriends builds its request, so it must be set
	 * before the call it should affect.
	 */
	private String gid = "";
	/**
	 * Holds the already-selected friends. After each load, rows whose uid matches an entry here
	 * are marked as checked. setSelectList replaces this reference.
	 */
	public ArrayList<HashMap<String, Object>> selectedP = new ArrayList<HashMap<String,Object>>();
	public InviteItem1Fragment(InviteActivity.SelectedCallBack callBack) {
		this.callBack = callBack;
	}
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_invite_item1, null);
		try{
			listView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	public void setGid(String gid){
		this.gid = gid;
	}
	public void setSelectList(ArrayList<HashMap<String, Object>> list){
		this.selectedP = list;
	}
	public void loadFriends() {
		httpFactory.raiseRequest(true, new BaseDataTask(){
			@Override
			public String getUrl() {
				return Constants.LoadFriend_URL;
			}
			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid",BaseActivity.getUid(getActivity()));
				params.put("gid", gid);
				return params;
			}
			
			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet()){
					Object ob = result.getData();
					// The list is cleared before new rows are added, so a reload replaces the old
					// rows. If the data is not an ArrayList, the list ends up empty.
					listData.clear();
					if(ob instanceof ArrayList<?>){
						listData.addAll((ArrayList<HashMap<String, Object>>) ob);
					}
					// Rows are matched by their uid string, with "" as the default. For example, a
					// row with uid "12" and a selection entry with uid "12" gives the row status
					// "true". Rows that match nothing keep their own status, and a row without one
					// reads as "false" in getView.
					if(selectedP!=null&&selectedP.size()>0){
						for(HashMap<String, Object> row:listData){
							String uid = MethodUtils.getValueFormMap(row, "uid", "");
							for(HashMap<String, Object> map:selectedP){
								String temId = MethodUtils.getValueFormMap(map, "uid", "");
								if(temId.equals(uid)){
									row.put("status", "true");
									break;
								}
							}
						}
					}
					// The list is redrawn only on a successful response, so on failure the old
					// rows stay in place.
					adatper.notifyDataSetChanged();
				}
			}});
	}
	
	private void initView() {
		// The adapter is set before loadFriends so that the response always has an adapter to
		// notify.
		adatper = new MyAdatper(listData);
		listView.setAdapter(adatper);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
					// A missing status counts as "false". For example, a row with status "true"
					// becomes "false", its checkbox is cleared and the callback receives false.
					boolean isChecked = ("true".equals(MethodUtils.getValueFormMap(row, "status", "false"))) ;
					// The holder comes from the tag that getView sets on every bind, so the tapped
					// row's checkbox is updated without redrawing the list.
					ViewHolder holder = (ViewHolder) view.getTag();
					row.put("status", (!isChecked)+"");
					holder.check.setChecked(!isChecked);
					callBack.callBack(row, !isChecked);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		});
		loadFriends();
	}

	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
	}
	
	class MyAdatper extends MyBaseAdatper{
		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView== null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_invite_item1, null);
				holder.check =(CheckBox ) convertView.findViewById(R.id.view6);
				holder.imgView = (ImageView) convertView.findViewById(R.id.view1);
				holder.sexView = (ImageView) convertView.findViewById(R.id.view3);
				holder.titleView = (TextView) convertView.findViewById(R.id.view2);
				holder.line2View = (TextView) convertView.findViewById(R.id.view5);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The old image is cleared and the default head is set as background before the
			// circular image loads, so a recycled row does not show the previous friend.
			holder.imgView.setImageDrawable(null);
			holder.imgView.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			HashMap<String, Object> bean = (HashMap<String, Object>) getItem(position);
			ImageUtils.loadImageCircle(BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean, "header", "")), holder.imgView, com.android.myapi.R.drawable.head_def);
			holder.titleView.setText(MethodUtils.getValueFormMap(bean, "nickname", ""));
			holder.line2View.setText(MethodUtils.getValueFormMap(bean, "phone", ""));
			// Sex "0", or a missing value, shows the man icon. Any other value shows the woman
			// icon.
			if("0".equals(MethodUtils.getValueFormMap(bean, "sex", "0"))){
				holder.sexView.setBackgroundResource(R.drawable.sex_man);
			}else{
				holder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			boolean isCheck=  ("true".equals(MethodUtils.getValueFormMap(bean, "status", "false"))) ;
			holder.check.setChecked(isCheck);
			// The tag is set on every bind, for new and recycled views alike, which the click
			// handler relies on.
			convertView.setTag(holder);
			return convertView;
		}
	}
	class ViewHolder{
		public ImageView imgView;
		public ImageView sexView;
		public TextView titleView;
		public TextView line2View;
		public CheckBox check;
	}

}
