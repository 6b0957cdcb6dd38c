/*
 * Lets the user choose how to pay for an order passed in the intent, then pays through an online
 * channel or marks the order as pay-at-shop. initView fills in the order number and amount, can
 * refresh them from the server, and makes three checkboxes act as a single choice. On submit, the
 * checked box becomes a type that pay() routes. Online types request a charge whose raw response
 * goes to a payment activity, and onActivityResult records a success before opening
 * BookingSuccessedActivity. The shop type records the change directly and opens the same screen.
 */
package com.android.app.sheying.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.bean.OrderBean;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.IPUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;

import java.net.URLEncoder;
import java.util.HashMap;

public class ConfirmToPayTypeActivity extends BaseActivity {
	
	/**
	 * Tags the payment activity launch so onActivityResult can pick out its reply.
	 */
	private static final int REQUEST_CODE_PAYMENT = 20001;
	private String uid;
	private OrderBean orderBean;
	/**
	 * Read from the "data" int extra, 0 if absent. onBackKeyCall uses 1 to just close and any
	 * other value to open the shop's detail screen.
	 */
	private int fromType=0;
	private CheckBox  toshop,toweixin,tozhifubao;
	private int type;
	private boolean isloadOrder;
	private IPUtils utills;
	/**
	 * Channel of the last charge request, kept so a failed payment can show a message specific to
	 * that channel.
	 */
	public String currentWay = "";
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirm_topay_type);
	    initView();
	    fromType = getIntent().getIntExtra("data", 0);
	}
	
	private void initView() {
		try {
			// uid stays null when the user is not logged in, and the order and pay requests below
			// are still given that value.
			if(true == isLoginAndToLogin(this)) {
				uid=ConfirmToPayTypeActivity.this.getUid(getApplicationContext());
			}
			utills = new IPUtils(ConfirmToPayTypeActivity.this);
			//获取订单信息
			Intent i=getIntent();
			if(i!=null){
				isloadOrder=i.getBooleanExtra("isloadOrder", false);
				orderBean=(OrderBean)i.getSerializableExtra("OrderDetail");
				if(isloadOrder){
					// The refresh runs asynchronously. The lines after this block show the
					// intent's values right away, and the callback overwrites them only on a
					// successful, non-empty reply.
					Orderdetails(uid, orderBean.getOrderNumber(), new ResponseCallBack() {
						
						@Override
						public void callback(Object obj) {
							if(obj instanceof HttpResult){
								HttpResult result = (HttpResult) obj;
								if(result.isRet()){
									HashMap<String,Object> data = (HashMap<String, Object>) result.getData();
									if(data != null && data.size() > 0) {
										orderBean.fromHashMap(data);
										((TextView)findViewById(R.id.ordernumber)).setText(orderBean.getOrderNumber());
										((TextView)findViewById(R.id.money)).setText("￥" + orderBean.getRealMoney());
									}
								}
							}
						}
					});
				}
				((TextView)findViewById(R.id.ordernumber)).setText(orderBean.getOrderNumber());
				((TextView)findViewById(R.id.money)).setText("￥" + orderBean.getRealMoney());
			}
			
			PayTypeSelectListener listener = new PayTypeSelectListener();
			toshop=(CheckBox)findViewById(R.id.toshop);
			toshop.setOnCheckedChangeListener(listener);
			toweixin=(CheckBox)findViewById(R.id.toweixin);
			toweixin.setOnCheckedChangeListener(listener);
			tozhifubao=(CheckBox)findViewById(R.id.tozhifubao);
			// Checked before the listener is attached, so this default does not trigger it.
			tozhifubao.setChecked(true);
			tozhifubao.setOnCheckedChangeListener(listener);
			
			findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A null or empty amount blocks payment. Otherwise the first checked box in
					// the order toshop, toweixin, tozhifubao sets the type to 3, 2 or 1.
					if(orderBean.getRealMoney()!=null && !"".equals(orderBean.getRealMoney())){
						if(!toshop.isChecked()&&!toweixin.isChecked()&&!tozhifubao.isChecked()){
							Toast.makeText(ConfirmToPayTypeActivity.this, "请选择一种支付方式.", Toast.LENGTH_LONG).show();
						}else{
							if(toshop.isChecked()){
								type=3;
							}else if(toweixin.isChecked()){
								type=2;
							}else if(tozhifubao.isChecked()){
								type=1;
							}
							pay(type, uid, orderBean.getOrderNumber(), orderBean.getRealMoney(), orderBean.getPayTitle(), orderBean.getPayBody());
						}
					}else{
						Toast.makeText(ConfirmToPayTypeActivity.this, "支付金额不能为空.", Toast.LENGTH_LONG).show();
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Types 1 and 2 start an online charge with channel "alipay" or "wx". Type 3 records the order
	 * through OrderPayChange with "2", "2" and then opens the success screen. Any other type does
	 * nothing.
	 */
	public void pay(int type,String uid,String orderNumber,String money,String payTitle,String paybody){
		switch (type) {
		case 1://支付宝
			callpay(uid, orderNumber, money, payTitle, paybody,"alipay");
			break;
		case 2://微信
			callpay(uid, orderNumber, money, payTitle, paybody,"wx");
			break;
		case 3://到店
			OrderPayChange("2", "2", orderBean.getOrderNumber(), new ResponseCallBack() {
				
				@Override
				public void callback(Object obj) {
					// Reuses this activity's own intent, so the order extras it arrived with are
					// passed on to BookingSuccessedActivity.
					Intent i=ConfirmToPayTypeActivity.this.getIntent();
					i.setClass(ConfirmToPayTypeActivity.this, BookingSuccessedActivity.class);
					startActivity(i);
					ConfirmToPayTypeActivity.this.finish();
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends uid, order number, amount, client IP and channel in the query, and the URL-encoded
	 * title and body in the post. isOriginalResult makes the raw response text reach
	 * onOriginalResponse instead of a parsed result.
	 */
	public void callpay(final String uid,final String orderNumber,final String money,final String payTitle,final String paybody,final String payWay) { 
		currentWay = payWay;
		
		httpFactory.raiseRequest(true, new BaseDataTask() {
			
			@Override
			public String getUrl() {
				return Constants.Pay_URL;
			}
			
			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String,Object> params = new HashMap<String,Object>();
				params.put("uid", uid);
				params.put("oid", orderNumber);
				params.put("amout",money);
				params.put("ip",utills.getClientIP());
				params.put("channel",payWay);
				return params;
			}
			
			@Override
			public HashMap<String, Object> getPostParams() {
				HashMap<String,Object> params = new HashMap<String,Object>();
				try {
					params.put("sub",URLEncoder.encode(payTitle,"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("body",URLEncoder.encode(paybody));
				return params;
			}
			
			@Override
			public boolean isOriginalResult() {
				return true;
			}
			
			@Override
			public void onOriginalResponse(String str) {
				// An empty reply starts nothing. Otherwise the text is passed as the charge extra
				// to a payment activity in this package, whose reply comes back under
				// REQUEST_CODE_PAYMENT.
				if (!TextUtils.isEmpty(str)) {
					// str 填写服务端请求接口返回的 ping++charge 对象
					Intent intent = new Intent();
					String packageName = getPackageName();
					ComponentName componentName = new ComponentName(packageName,"com.android.app.ch.wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", str);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			    }
			}
			
			@Override
			public void onResponse(HttpResult result) {
				super.onResponse(result);
			}
		});
		
	}
	
	
	@Override  	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

        //支付页面返回处理  
        if (requestCode == REQUEST_CODE_PAYMENT) {  
            if (resultCode == RESULT_OK) {  
                // The outcome arrives in the "pay_result" extra. "success" records the payment
                // with "1", "2" and moves on, "cancel" only shows a toast, and any other value
                // shows an error.
                String result = data.getExtras().getString("pay_result");  
                data.getExtras().getString("error_msg"); // 错误信息  
                if("success".equals(result)){
                	//更新订单支付状态
                	OrderPayChange("1", "2", orderBean.getOrderNumber(), new ResponseCallBack() {
						
						@Override
						public void callback(Object obj) {
							Intent i=ConfirmToPayTypeActivity.this.getIntent();
							i.setClass(ConfirmToPayTypeActivity.this, BookingSuccessedActivity.class);
							startActivity(i);
							ConfirmToPayTypeActivity.this.finish();
						}
					});
                }else if("cancel".equals(result)){
                	toast("用户取消支付");
                }else{
                	// For the "wx" channel the error text is replaced by a prompt to check that
                	// the client app is installed.
                	if(currentWay.equals("wx")) {
                		toast("请确认是否安装微信客户端");
                	} else {
                		toast(data.getExtras().getString("error_msg"));
                	}
                }
            } else if(resultCode == RESULT_CANCELED){
            	toast("用户取消支付");
            }
        }  
    }  
	
	/**
	 * Keeps at most one box checked: only a check event acts, and it unchecks the other two. Those
	 * unchecks reach this listener with isChecked false and are ignored. Calling setChecked(true)
	 * on the box that is already checked changes nothing, so the listener does not loop.
	 * Unchecking the current box by hand leaves none checked, and submit then shows a toast.
	 */
	public class PayTypeSelectListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				int selectId =  buttonView.getId();
				if (selectId == R.id.toshop) {
					toshop.setChecked(true);
					toweixin.setChecked(false);
					tozhifubao.setChecked(false);
		        }else if(selectId == R.id.toweixin){
		        	toshop.setChecked(false);
					toweixin.setChecked(true);
					tozhifubao.setChecked(false);
		        }else if(selectId == R.id.tozhifubao){
		        	toshop.setChecked(false);
					toweixin.setChecked(false);
					tozhifubao.setChecked(true);
		        }
			}
		}
	}
	
	@Override
	public boolean onBackKeyCall() {	
		// Both branches close this screen. The shop branch needs orderBean from the intent for its
		// rid.
		if(fromType==1){
			finish();
		}else {
			Intent intent = new Intent();
			intent.putExtra("rid", orderBean.getRid());
			intent.setClass(ConfirmToPayTypeActivity.this, ShopDetailActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
