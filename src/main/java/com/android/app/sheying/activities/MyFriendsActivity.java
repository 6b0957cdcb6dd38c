/*
 * Shows the user's friend list, loaded from the server into listData and drawn by MyAdatper inside
 * a pull-to-refresh list. The "fromType" extra picks one of two modes. With 1, the screen is for
 * managing friends: it has an add button, a swipe menu to blacklist or delete a friend, and
 * tapping a row opens StrangerActivity. With any other value it is a picker: tapping a row toggles
 * its checkbox and its "isCheck" flag and adds or removes it from selectedList, and the right-hand
 * text button returns that list. Coming back with RESULT_OK from the add screen or the detail
 * screen reloads the list.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.MyCPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 *  我的好友
 *
 */
public class MyFriendsActivity extends BaseActivity {

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friends);
        // Defaults to 1 when the caller sends no extra. The adapter also reads this value when it
        // decides whether to show the row checkbox.
        fromType = getIntent().getIntExtra("fromType", 1);
        titlebar = (TitleBar)findViewById(R.id.titleBar);
        listView = (MyCPullToRefreshListView)findViewById(R.id.listView);
        // The adapter is built on listData, so loadFriends, delFriend and addBlack change the
        // shown rows by editing that list and then calling notifyDataSetChanged.
        adapter = new MyAdatper(listData);
        listView.setAdapter(adapter);
        
        if(fromType==1)
        {
        	titlebar.setRightImage(R.drawable.myfriends_add);
        	titlebar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MyFriendsActivity.this, MyAddresssActivity.class);
					// Request code 100 is matched in onActivityResult, where RESULT_OK reloads the
					// friend list.
					startActivityForResult(i, 100);
				}
			});
        	// The order of the swipe buttons sets the index that onMenuItemClick receives: the
        	// blacklist item is 0 and delete is 1.
        	SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "add to blacklist" item
                    SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    openItem.setBackground(R.color.friend_addBlack);
                    // set item width
                    openItem.setWidth(DeviceUtil.dip2px(MyFriendsActivity.this, 100f));
                    // set item title
                    openItem.setTitle("加入黑名单");
                    // set item title fontsize
                    openItem.setTitleSize(18);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x41,
                            0x30)));
                    // set item width
                    deleteItem.setWidth(DeviceUtil.dip2px(MyFriendsActivity.this, 80f));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            listView.setMenuCreator(creator);
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The row map itself is passed on, so the success callback can remove exactly
					// that entry from listData.
					HashMap<String, Object> row = listData.get(position);
					 switch (index) {
		                case 0:
		                	// If the row has no uid, an empty string is sent as the id.
		                	addBlack(MethodUtils.getValueFormMap(row, "uid", ""),row);
		                    break;
		                case 1:
		                	delFriend(MethodUtils.getValueFormMap(row, "uid", ""),row);
		                    break;
		                }
				}
			});
        }
        else
        {
        	// Picker mode: the right-hand text button ends the screen and hands back the rows
        	// ticked so far.
        	titlebar.setRightText("确定");
    		titlebar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// selectedList is an ArrayList, so this uses the Serializable overload of
					// putExtra; the caller reads it back under "data".
					i.putExtra("data", selectedList);
					setResult(RESULT_OK, i);
					finish();
				}
			});
        }
       
        // Only pull-down is enabled, and it reloads the whole list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉
				loadFriends();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉
				// There is no paging, so pull-up only stops the refresh indicator.
				listView.myOnRefreshComplete(null);
			}
		});
        /**
         *  选择好友
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
					if(fromType==1)//好友
					{
						Intent intent = new Intent(MyFriendsActivity.this,StrangerActivity.class);
						intent.putExtra("data", MethodUtils.getValueFormMap(row, "uid", ""));
						intent.putExtra("fromType", 1);
						// Request code 4001; a RESULT_OK return reloads the list, for example
						// after the friend changed on the detail screen.
						startActivityForResult(intent, 4001);
					}
					else
					{
						// A row with no isCheck value counts as unchecked.
						boolean isCheck =  "true".equals(MethodUtils.getValueFormMap(row, "isCheck", "false"));
						View cv = view.findViewById(R.id.view6);
						// The checkbox on the tapped view is flipped straight away, so it updates
						// without waiting for getView.
						if(cv instanceof CheckBox)
						    ((CheckBox)cv).setChecked(!isCheck);

						// The flag is stored in the row as the string "true" or "false", which is
						// what getView reads to restore the checkbox when rows are recycled.
						row.put("isCheck", (!isCheck)+"");
						if(!isCheck)
						{
							// Example: tapping an unchecked row sets isCheck to "true" and appends
							// the row; tapping it again sets "false" and removes it.
							selectedList.add(row);
						}
						else
						{
							selectedList.remove(row);
						}
					}
				}
				catch(Exception e)
				{
					// Any exception, such as a failed cast of the item, is only logged.
					e.printStackTrace();
				}			
			}
		});
        
        // First fetch; pull-down and the activity results call the same method again.
        loadFriends();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100 && resultCode==RESULT_OK)
		{
			loadFriends();
		}
		if(requestCode==4001 && resultCode==RESULT_OK)
		{
			loadFriends();
		}
		
	}
    /**
     * 删除好友
     */
    public void delFriend(final String id,final HashMap<String, Object> row)
    {
    	// Sends the current uid and the friend's fid. On success it clears the private chat
    	// history with that user through the Rong IM client, then drops the row locally. A failed
    	// response leaves the list as it was.
    	httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/FriendDel/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", getUid(MyFriendsActivity.this));
				params.put("fid", id);
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet())
				{																										
					// Both callbacks are empty, so removing the row below neither waits for the
					// history clearing nor depends on its result.
					RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, id, new RongIMClient.ResultCallback<Boolean>(){
						
						@Override
						public void onSuccess(Boolean bool) {
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
						}
						
					});
					listData.remove(row);
					adapter.notifyDataSetChanged();
				}							
			}
		});
    }
    
    /**
     * 加入黑名单
     */
    public void addBlack(final String id,final HashMap<String, Object> row)
    {
    	// Sends the current uid and blackuid. On success the user leaves this friend list at once,
    	// without a reload.
    	httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/BlacklistAdd/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", getUid(MyFriendsActivity.this));
				params.put("blackuid", id);
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet())
				{
					listData.remove(row);
					adapter.notifyDataSetChanged();
				}							
			}
		});
    }
    
    /**
     * 我的好友
     */
	@Override
    public void loadFriends()
    {
    	// On success it replaces listData with the server's list; if the data is not an ArrayList
    	// the list is left empty. The refresh indicator is stopped whether or not the request
    	// succeeded.
    	httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return "http://203.0.113.1/dev/index.php?s=/Api/Index/MyFriends/";
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", getUid(MyFriendsActivity.this));
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if(result.isRet())
				{
					Object tem = result.getData();
					// Clearing comes before the type check, so a successful response with
					// unexpected data empties the screen instead of keeping stale rows.
					listData.clear();
					if (tem instanceof ArrayList) {
						listData.addAll((Collection<? extends HashMap<String, Object>>) tem);
					}
					adapter.notifyDataSetChanged();
				}
				listView.myOnRefreshComplete(null);
			}
		});
    }
    
	/**
	 * Draws one friend row and recycles row views through a ViewHolder kept as the view tag.
	 */
	class MyAdatper extends MyBaseAdatper{

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vHolder;
			if (convertView == null)
			{
				vHolder = new ViewHolder();
				convertView = View.inflate(MyFriendsActivity.this,R.layout.item_invite_item1, null);
				vHolder.check = (CheckBox)convertView.findViewById(R.id.view6);
				vHolder.imgView = (ImageView) convertView.findViewById(R.id.view1);
				vHolder.sexView = (ImageView) convertView.findViewById(R.id.view3);
				vHolder.titleView = (TextView) convertView.findViewById(R.id.view2);
				vHolder.line2View = (TextView) convertView.findViewById(R.id.view5);			
			}
			else
			{
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			// Resets the avatar first so a recycled row does not show the previous friend's
			// picture while the new one loads.
			vHolder.imgView.setImageDrawable(null);
			vHolder.imgView.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> bean = (HashMap<String, Object>)getItem(position);
			ImageUtils.loadImageCircle(getImagePath(MethodUtils.getValueFormMap(bean, "header", "")) ,vHolder.imgView,com.android.myapi.R.drawable.head_def);
			vHolder.titleView.setText(MethodUtils.getValueFormMap(bean, "nickname", ""));
			vHolder.line2View.setText(MethodUtils.getValueFormMap(bean, "phone", ""));
			// A sex value of "0", or no value at all, shows the male icon; any other value shows
			// the female icon.
			if("0".equals(MethodUtils.getValueFormMap(bean, "sex", "0"))) /*男生*/
			{
				vHolder.sexView.setBackgroundResource(R.drawable.sex_man);
			}
			else
			{
				vHolder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			
			vHolder.check.setChecked("true".equals(MethodUtils.getValueFormMap(bean, "isCheck", "false")));
			// The checkbox shows only in picker mode, matching the tap handling in onItemClick.
			if(fromType == 1) {
				vHolder.check.setVisibility(View.GONE);
			}else{
				vHolder.check.setVisibility(View.VISIBLE);
			}
			
			// The tag is set on every call, which covers newly inflated views before getTag reads
			// it on reuse.
			convertView.setTag(vHolder);
		
			return convertView;
		}	
	}

    /**
     * Caches one row's child views so getView avoids repeated findViewById lookups.
     */
    class ViewHolder
    {
    	public CheckBox check;
    	public TextView titleView;
    	public TextView line2View;
    	public ImageView imgView;
    	public ImageView sexView;
    }
    
    private int fromType = 1;
    private TitleBar titlebar;
    private MyAdatper adapter;
	private MyCPullToRefreshListView listView;
	/**
	 * Rows shown in the list, each a key/value map from the server; the adapter and every network
	 * callback share this list.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
	/**
	 * Rows ticked in picker mode, returned to the caller as the result.
	 */
	private ArrayList<HashMap<String, Object>> selectedList = new ArrayList<HashMap<String,Object>>();
}
