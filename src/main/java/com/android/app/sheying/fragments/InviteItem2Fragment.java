/*
 * Shows the phone's contacts and lets the user invite each one to the group given by gid.
 * onMyCreateView binds the list and calls initView, which attaches an adapter over listData and
 * starts an asynchronous contacts query. MyAsyncQueryHandler fills listData when the query
 * finishes and refreshes the adapter. Each row's button either opens the SMS app with a prefilled
 * invitation or, once its label has changed, shows an already-invited toast. invitePhone sends the
 * invitation through the server instead and relabels the view it is given.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.InviteActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ShareUtils;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录邀请
 */
@SuppressLint("ValidFragment")
public class InviteItem2Fragment extends BaseFragment {
	private MyAdatper adatper;// 数据适配器
	/**
	 * Shared by the adapter and the query handler: the handler clears and refills it, and the
	 * adapter reads from it. Each map holds "name", "phone" and "key".
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();// 数据源
	private MyPullToRefreshListView listView;
	private InviteActivity.SelectedCallBack callBack = null;
	/**
	 * Created again on every loadPhoneData call, so each reload uses a fresh handler.
	 */
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象

	/**
	 * The callback is only stored here; nothing else in this class reads it.
	 */
	public InviteItem2Fragment(InviteActivity.SelectedCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
							   Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.fragment_invite_item2, null);
		// If the view is missing or of another type, initView is skipped, the stack trace is
		// printed and the bare inflated view is still returned.
		try {
			listView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Group code sent as "code" by invitePhone and placed in the SMS text. It stays empty unless
	 * setGid is called before the user acts.
	 */
	private String gid = "";
	public void setGid(String gid)
	{
		this.gid = gid;
	}
	/**
	 * The adapter must be set before loadPhoneData, because the query callback calls
	 * notifyDataSetChanged on it.
	 */
	private void initView() {
		adatper = new MyAdatper(listData);
		listView.setAdapter(adatper);
		loadPhoneData();
	}


	/**
	 * 邀请指定手机号码进入群组
	 *
	 * @param phone
	 */
	public void invitePhone(final String phone,final TextView view) {
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.EmsSend_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("phone", phone);
				getP.put("type", "3");
				getP.put("u_phone", BaseActivity.getUserInfo(getActivity()).getMobile());
				getP.put("code",gid);
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				// On success the passed TextView is relabelled. If that view is a row's SMS
				// button, the button then takes its toast branch instead of opening the SMS app.
				if (result.isRet()) {
					view.setText("已邀请");
					BaseActivity.toast(getActivity(),"邀请已发出");
				}
			}
		});
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView text1;
		public TextView text2;
		public TextView but1;
		public TextView but2;
	}

	class MyAdatper extends MyBaseAdatper {

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder pattern: a holder is built only for a freshly inflated row and stored as its
			// tag, and recycled rows read it back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_invite_item2, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.view1);
				holder.text1 = (TextView) convertView.findViewById(R.id.view2);
				holder.text2 = (TextView) convertView.findViewById(R.id.view5);
				holder.but1 = (TextView) convertView.findViewById(R.id.view6);
				holder.but2 = (TextView) convertView.findViewById(R.id.view7);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> bean = (HashMap<String, Object>) this
					.getItem(position);

			holder.text1.setText(MethodUtils.getValueFormMap(bean, "name", ""));

			// A new listener is set on every bind, so it captures this position's bean rather than
			// the bean of a recycled row.
			holder.but2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view instanceof TextView) {
						TextView textView = (TextView) view;
						String text = textView.getText().toString();
						// The button's current label decides the action. If it matches the
						// SMS-invite label, the messaging app opens addressed to the contact's
						// phone, with the local number, the group code and the download link in
						// the body. Any other label shows a toast.
						if("短信邀请".equals(text))
						{
							Uri smsToUri = Uri.parse("smsto:"+MethodUtils.getValueFormMap(bean, "phone", ""));
							Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							intent.putExtra("sms_body", "【召集吃】您好，您的好友"+BaseActivity.getLocalPhone(getActivity())+"（手机号）在召集您一起点菜，群组邀请码为"+gid+","+ShareUtils.getDownPath(getActivity()));
							startActivity(intent);

						}else
						{
							BaseActivity.toast(getActivity(),"您已经邀请了"+MethodUtils.getValueFormMap(bean, "name", "")+"，请等待好友处理~");
						}
					}

				}
			});

			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * 加载数据的异步类
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only a non-empty result replaces listData. A null or empty cursor leaves the
			// previous list on screen.
			if (cursor != null && cursor.getCount() > 0) {
				listData.clear();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Indexes follow the order of PHONES_PROJECTION: 1 is the display name, 2 the
					// number and 3 the sort key.
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// Removes the country prefix and dashes: "+86138-1234-5678" becomes
					// "13812345678". Spaces are kept.
					number = number.replace("+86", "").replace("-", "");
					hashMap.put("name", name);
					hashMap.put("phone", number);
					hashMap.put("key", sortKey);
					listData.add(hashMap);
				}
				adatper.notifyDataSetChanged();
			}
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	/**
	 * 获取库Phone表字段
	 **/
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

	/**
	 * 加载数据
	 */
	public void loadPhoneData() {
		// Needs an attached activity for the content resolver. Token 0 and a null cookie are
		// passed, and onQueryComplete does not check them.
		asyncQueryHandler = new MyAsyncQueryHandler(getActivity().getContentResolver());
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
		// 查询的字段
		String[] projection = PHONES_PROJECTION;
		// 按照sort_key升序查詢
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
	}
}
