/*
 * Lists the phone's contacts and marks which of them are registered users, with an add-friend
 * button on each. Contacts are read on create; if there are any, they are passed to
 * `AddressUtils`, and their numbers are sent to the server to find matching accounts. Matches are
 * merged into the same row maps the adapter shows, and a successful add marks the row and sets
 * `RESULT_OK`.
 */
package com.android.app.sheying.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.bean.PhoneBean;
import com.android.app.sheying.utils.AddressUtils;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录好友：列出手机联系人，标出已注册的用户，可加为好友；加了好友时返回RESULT_OK
 */
public class MyAddresssActivity extends BaseActivity {
	/**
	 * Kept in the same order as `listData`: each contact number adds one bean and one row.
	 */
	private ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MyAdatper adatper;

	/**
	 * Caches a row's child views on the recycled row view so `getView` skips `findViewById` on
	 * reuse.
	 */
	static class Holder {
		ImageView headerView;
		TextView nameView;
		TextView telView;
		TextView addView;
	}

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_addresses);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.tip));
		adatper = new MyAdatper(listData);
		listView.setAdapter(adatper);
		// The contacts query runs on the calling thread here, before the server lookup starts.
		loadPhones();
		// With no contacts no request is sent, and the list's empty view shows the tip.
		if (phones.size() > 0) {
			new AddressUtils(this).updateData(phones);
			loadUsers();
		}
	}

	/** 读取手机联系人 */
	private void loadPhones() {
		// The phone data URI gives one row per number, so a contact with two numbers appears
		// twice; rows are sorted by the localized sort key.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, "sort_key COLLATE LOCALIZED asc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			if (number == null) {
				continue;
			}
			PhoneBean bean = new PhoneBean();
			bean.setName(cursor.getString(0));
			// Normalises for matching against the server, e.g. "+86 138-0000-0000" becomes
			// "13800000000".
			bean.setPhone(number.replace("+86", "").replace("-", "").replace(" ", ""));
			phones.add(bean);
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("name", bean.getName());
			row.put("phone", bean.getPhone());
			listData.add(row);
		}
		cursor.close();
		adatper.notifyDataSetChanged();
	}

	/** 查询哪些联系人已注册 */
	public void loadUsers() {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.MailList_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", getUid(MyAddresssActivity.this));
				return getP;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("phone", new AddressUtils(MyAddresssActivity.this).getReturnStr(phones));
				return params;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet() && result.getData() instanceof ArrayList) {
					for (HashMap<String, Object> user : (ArrayList<HashMap<String, Object>>) result.getData()) {
						// The server's number is read from "phone", falling back to "mobile", and
						// compared to the normalised local number.
						String phone = MethodUtils.getValueFormMap(user, "phone",
								MethodUtils.getValueFormMap(user, "mobile", ""));
						// Every row with that number is updated, so duplicate contacts all show as
						// registered. Rows without a match never get a "uid" key, which the
						// adapter uses to tell unregistered contacts apart.
						for (HashMap<String, Object> row : listData) {
							if (phone.equals(row.get("phone"))) {
								row.put("uid", MethodUtils.getValueFormMap(user, "uid", ""));
								row.put("header", MethodUtils.getValueFormMap(user, "header", ""));
								row.put("nickname", MethodUtils.getValueFormMap(user, "nickname", ""));
								// A missing "is_friends" value counts as "0", not yet friends.
								row.put("is_friends", MethodUtils.getValueFormMap(user, "is_friends", "0"));
							}
						}
					}
					adatper.notifyDataSetChanged();
				}
			}
		});
	}

	/** 加为好友 */
	public void addFriend(final HashMap<String, Object> row) {
		// The friend id is taken when the request is built, from the row's "uid".
		final String fid = MethodUtils.getValueFormMap(row, "uid", "");
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.AddFriend_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", getUid(MyAddresssActivity.this));
				getP.put("fid", fid);
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					// Updates the row in place so the button turns to the added state without
					// reloading from the server.
					row.put("is_friends", "1");
					adatper.notifyDataSetChanged();
					// Tells the caller the friend list changed.
					setResult(RESULT_OK);
					toast("添加好友成功");
					// Sends a message to the new friend, built from the current user's nickname
					// and the friend's nickname.
					sendMsg(getUserInfo(getApplicationContext()).getNickname() + "加"
							+ MethodUtils.getValueFormMap(row, "nickname", "") + "为好友", fid);
				}
			}
		});
	}

	class MyAdatper extends MyBaseAdatper<HashMap<String, Object>> {

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(MyAddresssActivity.this, R.layout.item_myaddresses_item, null);
				holder.headerView = (ImageView) convertView.findViewById(R.id.myfriends_headerpic);
				holder.nameView = (TextView) convertView.findViewById(R.id.myfriends_title);
				holder.telView = (TextView) convertView.findViewById(R.id.myfriends_tel);
				holder.addView = (TextView) convertView.findViewById(R.id.myfriends_add);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
			holder.nameView.setText(MethodUtils.getValueFormMap(row, "name", ""));
			holder.telView.setText(MethodUtils.getValueFormMap(row, "phone", ""));
			holder.headerView.setImageResource(com.android.myapi.R.drawable.head_def);
			// Recycled views keep the previous row's listener, enabled state and background, so
			// all three are reset before choosing the state for this row.
			holder.addView.setOnClickListener(null);
			holder.addView.setEnabled(false);
			holder.addView.setBackgroundResource(R.drawable.btn_gray_bg);
			// The three states are: no "uid" key means unregistered, "is_friends" "1" means
			// already added, and anything else gives an enabled add button.
			if (!row.containsKey("uid")) {
				holder.addView.setText("未注册");
			} else if ("1".equals(row.get("is_friends"))) {
				holder.addView.setText("已添加");
			} else {
				holder.addView.setText("添加");
				holder.addView.setEnabled(true);
				holder.addView.setBackgroundResource(R.drawable.btn_red_bg);
				holder.addView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriend(row);
					}
				});
			}
			// The default avatar is set first, and a remote avatar is loaded only for registered
			// rows, so a reused view never keeps another row's image.
			if (row.containsKey("uid")) {
				ImageUtils.loadImageCircle(getImagePath(MethodUtils.getValueFormMap(row, "header", "")),
						holder.headerView, com.android.myapi.R.drawable.head_def);
			}
			return convertView;
		}
	}
}
