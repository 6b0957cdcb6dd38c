/*
 * Shows a finished order passed as the serializable "OrderDetail" extra, or blank fields when it
 * is absent. It prepares a share whose link embeds the order fields, URL-encoded. "Finish" returns
 * to the existing MainActivity, clearing screens above it. Share results coming back to
 * onActivityResult are forwarded to ShareUtils.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.bean.CaipinBean;
import com.android.app.sheying.bean.OrderBean;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ShareUtils;

/**
 * 下单成功：显示订单（extra "OrderDetail"），可分享订单，完成后回到首页
 */
public class BookingSuccessedActivity extends BaseActivity implements View.OnClickListener {
	private ShareUtils shareUtils;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bookingsuccessed);
		// When lastType is "2" the layout's own title is kept. Any other value, or none, shows the
		// order-success title.
		if (!"2".equals(getIntent().getStringExtra("lastType"))) {
			titleBar.setCenterText("下单成功");
		}
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		OrderBean bean = (OrderBean) getIntent().getSerializableExtra("OrderDetail");
		if (bean == null) {
			bean = new OrderBean();
		}
		((TextView) findViewById(R.id.orderNumber)).setText(bean.getOrderNumber());
		((TextView) findViewById(R.id.rname)).setText(bean.getRname());
		((TextView) findViewById(R.id.contact)).setText(bean.getName());
		((TextView) findViewById(R.id.contactphone)).setText(bean.getPhone());
		((TextView) findViewById(R.id.dinnernum)).setText(bean.getNumber());
		((TextView) findViewById(R.id.diningtime)).setText(bean.getTime());
		((TextView) findViewById(R.id.message)).setText(bean.getDetails());
		// Each dish becomes a line such as "name ×2". trim removes the last newline, and no dishes
		// gives "".
		StringBuffer dishes = new StringBuffer();
		if (bean.getCaipins() != null) {
			for (CaipinBean caipin : bean.getCaipins()) {
				dishes.append(caipin.getName()).append(" ×").append(caipin.getNum()).append("\n");
			}
		}
		((TextView) findViewById(R.id.caipinlist)).setText(dishes.toString().trim());
		shareUtils = new ShareUtils(this);
		// Each order field is encoded before it goes into the H5 link format, so spaces or "&" in
		// a name cannot break the query.
		shareUtils.initShared("致我们终将到来的肥肉!", "何以解忧？唯有你与美食！",
				String.format(Constants.H5_URL_SaiD,
						encode(bean.getRname()), encode(bean.getName()), encode(bean.getPhone()),
						encode(bean.getNumber()), encode(bean.getTime()), encode(bean.getDetails()),
						encode(bean.getDiscountMoney())),
				com.android.myapi.R.drawable.ic_launcher);
	}

	/**
	 * Null becomes "" so String.format never writes "null" into the link.
	 */
	private static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			shareUtils.openCustomShareView(this, findViewById(R.id.mainView));
			break;
		case R.id.finish:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes the
			// screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share SDKs that return through onActivityResult need this forward to finish the share.
		shareUtils.dealOnActivityResult(requestCode, resultCode, data);
	}
}
