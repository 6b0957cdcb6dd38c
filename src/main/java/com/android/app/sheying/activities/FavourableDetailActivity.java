/*
 * Shows one discount fetched by id and lets the user share it, browse the shops that accept it,
 * and claim or use it. onMyCreate reads the intent extras, then initView sets up sharing and the
 * shop link and calls loadData. loadData requests the details and, on a successful reply, fills
 * discountBean and calls UIbindingYouhuiData, which binds the views and chooses what the status
 * button does. The uid and btnName fields are shared state read at bind and click time.
 * receiveDiscount sends the claim and, on success, records it in preferences and greys out the
 * button.
 */
package com.android.app.sheying.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ConstantsHelper;
import com.android.app.sheying.utils.ShareUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class FavourableDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Created once and refilled in place by fromHashMap when the detail reply arrives.
	 */
	private DiscountBean discountBean = new DiscountBean();
	private LinearLayout cjViewId;
	/**
	 * An empty uid is treated as logged out by the branch at the top of the button binding.
	 */
	private String uid = "";
	private String discount_id = "";
	private String shopSize = "";
	private Button status;
	private ShareUtils shareUtils;
	/**
	 * Stays BTN_ACCEPT unless the intent carries a "btnName" extra, which loadData reads before
	 * any binding happens.
	 */
	private String btnName = ConstantsHelper.BTN_ACCEPT;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_favourabledetail);
		uid = getUid(this);
		discount_id = this.getIntent().getStringExtra("discount_id");
		shopSize = this.getIntent().getStringExtra("shopSize");
		// A missing or empty extra falls back to "多", so the shop-count label never shows an empty
		// count.
		if (TextUtils.isEmpty(shopSize)) {
			shopSize = "多";
		}
		initView();
	}

	public void initView() {
		try {
			shareUtils = new ShareUtils(this);
			// The share link is built by formatting H5_URL_YouH with discount_id, so this must run
			// after onMyCreate has read the extra.
			shareUtils
					.initShared(
							"你若再不来，朕要宠幸他人了!",
							"就是如此霸气侧漏！ 还不赶紧将朕领走？",
							String.format(
									Constants.H5_URL_YouH,
									discount_id),
							com.android.myapi.R.drawable.ic_launcher);
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			cjViewId = (LinearLayout) findViewById(R.id.cjViewId);
			TextView r_size = (TextView) findViewById(R.id.r_size);
			r_size.setText("查看更多可用餐厅(" + shopSize + "家)");
			// The title bar's right image opens the share panel anchored on mainView.
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							shareUtils
									.openCustomShareView(
											FavourableDetailActivity.this,
											findViewById(R.id.mainView));
						}
					});
			loadData();
			cjViewId.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("discount_id", discount_id);
					i.setClass(FavourableDetailActivity.this,
							SelectShopListActivity.class);
					startActivity(i);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void UIbindingYouhuiData(DiscountBean discountBean) {
		titleBar.setCenterText("优惠详情页");
		ImageView logo = (ImageView) findViewById(R.id.logo);
		ImageUtils.loadImage(getImagePath(discountBean.getLogo()), logo,
				R.drawable.cai_def);
		// Captured as final for the listener; tapping the logo opens the gallery only when there
		// is at least one photo.
		final ArrayList<HashMap<String, Object>> display = discountBean
				.getPhotoInfos();
		logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (display != null && display.size() > 0) {
					Intent i = new Intent();
					i.putExtra("showpics", display);
					i.setClass(FavourableDetailActivity.this,
							ImagesViewActivity.class);
					startActivity(i);
				}
			}
		});
		TextView t = (TextView) findViewById(R.id.value);
		t.setText(discountBean.getValue());
		status = (Button) findViewById(R.id.status);
		status.setVisibility(View.VISIBLE);
		// The claim reads the uid field when the button is tapped, so a uid stored later by
		// onActivityResult is used.
		if ("".equals(uid)) {
			status.setText(btnName);
			status.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLoginAndToLogin(FavourableDetailActivity.this)) {
						receiveDiscount(uid, discount_id);
					}
				}
			});
		} else {
			// btnName picks the button mode. BTN_UNUSE opens the place to use the discount,
			// BTN_USEED shows only a label, and any other value falls back to the claim state from
			// isget.
			if (ConstantsHelper.BTN_UNUSE.equals(btnName)) {
				status.setText(btnName);

				final String url = discountBean.getUrl();
				final String name = discountBean.getName();
				final String rid = discountBean.getRid();
				final String type = discountBean.getType();
				status.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// Type "4" opens a web page with the discount's url and name as its title;
						// every other type opens the shop detail by rid.
						if ("4".equals(type)) {
							i.putExtra("URL", url);
							i.putExtra("Title", name);
							i.setClass(FavourableDetailActivity.this,
									CommonWebViewActivity.class);
						} else {
							i.putExtra("rid", rid);
							i.setClass(FavourableDetailActivity.this,
									ShopDetailActivity.class);
						}
						startActivity(i);
					}
				});
			} else if (ConstantsHelper.BTN_USEED.equals(btnName)) {
				status.setText(btnName);
			} else {
				// Only an isget of "0" enables claiming; any other value, including null, shows
				// the disabled claimed state.
				if ("0".equals(discountBean.getIsget())) {
					eableTextView(status);
					status.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLoginAndToLogin(FavourableDetailActivity.this)) {
								receiveDiscount(uid, discount_id);
							}
						}
					});
				} else {
					disableTextView(status);
				}
			}

		}

		// String concatenation turns a null start or end date into the text "null".
		String time = discountBean.getStartDate() + "至" + discountBean.getEndDate();
		t = (TextView) findViewById(R.id.time);
		t.setText(time);
		t = (TextView) findViewById(R.id.details);
		t.setText(discountBean.getDetails());

	}

	/**
	 * Puts the button into its claimed look: BTN_ACCEPTTED text, disabled, with a gray background.
	 * eableTextView below reverses all three.
	 */
	@SuppressLint("NewApi")
	public void disableTextView(TextView textView) {
		textView.setText(ConstantsHelper.BTN_ACCEPTTED);
		textView.setEnabled(false);
		textView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_gray_bg));
	}

	@SuppressLint("NewApi")
	public void eableTextView(TextView textView) {
		textView.setText(ConstantsHelper.BTN_ACCEPT);
		textView.setEnabled(true);
		textView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_receive_bg));
	}

	/**
	 * Refreshes uid if logged in and rereads discount_id and btnName from the intent, so the
	 * binding in the callback sees the current extras.
	 */
	public void loadData() {
		if (isLoginAndToLogin(this)) {
			uid = getUid(getApplicationContext());
		}
		Intent i = getIntent();
		if (i != null) {
			discount_id = i.getStringExtra("discount_id");
			if (i.hasExtra("btnName")) {
				btnName = i.getStringExtra("btnName");
			}
		}
		DiscountDetails(uid, discount_id, new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				try {
					// Replies that are not an HttpResult, that failed, or that carry null data are
					// ignored, and nothing is bound.
					if (obj != null && obj instanceof HttpResult) {
						HttpResult result = (HttpResult) obj;
						if (result.isRet()) {
							HashMap<String, Object> tem = (HashMap<String, Object>) result
									.getData();
							if (tem != null) {
								discountBean.fromHashMap(tem);
								UIbindingYouhuiData(discountBean);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void receiveDiscount(final String uid, final String discount_id) {

		// uid and discount_id go as query parameters; the post body is an empty map.
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.ReceiveDiscount_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("discount_id", discount_id);
				getP.put("uid", uid);
				return getP;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					// For example, uid "12" and discount "34" give the key
					// "Favorable2Fragment=12|34". It is written only on a successful reply.
					String key = "Favorable2Fragment=" + uid + "|"
							+ discount_id;
					preferUtils.put(key, true);
					disableTextView(status);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the user logged in from the prompt that isLoginAndToLogin opened
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			uid = getUid(this);
		}
		// Every result, including the login result, is also passed to the share helper.
		shareUtils.dealOnActivityResult(requestCode, resultCode, data);
	}

}
