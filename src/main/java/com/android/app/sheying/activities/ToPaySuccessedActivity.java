/*
 * Shows the confirmation after a payment: the order number from the "order_number" extra, a share
 * action in the title bar, and a list of offers. initView sets up ShareUtils first, because both
 * the title-bar handler and onActivityResult rely on it. It then binds the views and calls
 * loadData, which fills the list with five empty entries. Submitting reuses this screen's intent
 * to open ShopDetailActivity.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.ListViewUtils;
import com.android.app.sheying.utils.ShareUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToPaySuccessedActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout lineView;
	private ListView favourablelist;

	private FavourableAdatper favourableadapter;
	private ArrayList<HashMap<String, Object>> favourablelistData = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> selectedP = new ArrayList<HashMap<String, Object>>();
	private ShareUtils shareUtils;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topaysuccessed);
		initView();
	}

	public void initView() {
		try {
			shareUtils = new ShareUtils(this);
			// Gives the share helper its title, its text, a URL template with format placeholders,
			// and the launcher icon.
			shareUtils
					.initShared(
							"致我们终将到来的肥肉!",
							"何以解忧？唯有你与美食！",
							"http://203.0.113.1/dev/index.php?s=/Share/Index/Schedule&r=%s&n=%s&p=%s&number=%s&time=%s&d=%s&dis=%s",
							com.android.myapi.R.drawable.ic_launcher);
			lineView = (LinearLayout) findViewById(R.id.lineView);
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareUtils.openCustomShareView(
							ToPaySuccessedActivity.this,
							findViewById(R.id.mainView));
				}
			});
			TextView orderNumber = (TextView) findViewById(R.id.orderNumber);
			Intent i = getIntent();
			if (i != null) {
				orderNumber.setText(i.getStringExtra("order_number"));
			}
			findViewById(R.id.submit).setOnClickListener(this);
			favourablelist = (ListView) findViewById(R.id.favourablelist);
			favourableadapter = new FavourableAdatper(favourablelistData);
			favourablelist.setAdapter(favourableadapter);
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadData() {
		// Five empty maps become five copies of the offer row; the list height is fixed to fit its
		// children only after the adapter has been told about them.
		for (int i = 0; i < 5; i++) {
			favourablelistData.add(new HashMap<String, Object>());
		}
		favourableadapter.notifyDataSetChanged();
		ListViewUtils.setListViewHeightBasedOnChildren(favourablelist);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The incoming intent, with its extras such as order_number, is retargeted to
		// ShopDetailActivity; any other id restarts it as it is.
		Intent i = getIntent();
		switch (id) {
		case R.id.submit:
			i.setClass(this, ShopDetailActivity.class);
			break;
		default:
			break;
		}
		startActivity(i);
	}

	class FavourableAdatper extends MyBaseAdatper {

		public FavourableAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return View.inflate(ToPaySuccessedActivity.this,
					R.layout.item_receivefavorable, null);
		}

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Every result is passed on to shareUtils once the base class has handled it.
		shareUtils.dealOnActivityResult(arg0, arg1, arg2);
	}
}
