/*
 * Shows the details of one group event, identified by the gid in the launching Intent, above a
 * single pull-to-refresh list that switches between comments and sign-ups. Tapping a tab sets
 * LIST_TYPE and calls refreshData. The adapter's loadDataByPageSize then reads LIST_TYPE to choose
 * which server call fills the list, and writes the loaded row count back into that tab's counter.
 * Whether the current user has signed up is stored locally in SharedPreferences under a key built
 * from uid and gid. That flag sets the sign-up button's label and colour, and decides whether a
 * tap joins or quits. Joining, quitting and posting a comment each reload the list when the server
 * reports success.
 */
package com.android.app.sheying.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.bean.BossDinnerCommentsBean;
import com.android.app.sheying.bean.BossDinnerDetailsBean;
import com.android.app.sheying.bean.BossDinnerEnrollBean;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ShareUtils;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.SharedPreferencesHelper;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so that the two tab ranges and the two bottom buttons are all handled
 * by one onClick switch on the view id.
 */
public class BossDinnerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView comment, commentlabel, number, numberlabel, btncomment,
			btnsignup;
	/**
	 * Request code for the comment editor; onActivityResult matches it to post the returned text
	 * as a comment.
	 */
	public static final int REQCODE_PingL = 3001;
	private LinearLayout numberRange, commentRange, bottomBar;
	private MyPullToRefreshListView numberListView;// 数据列表
	/**
	 * Backing list shared with NumberAdatper. Comment beans and sign-up beans both end up here, so
	 * row layouts are chosen by the runtime class of each item.
	 */
	private List numberData = new ArrayList();// 数据
	/**
	 * Stays empty until initView reads it from the Intent extra "gid".
	 */
	private String gid = "";
	/**
	 * Filled only when isLoginAndToLogin returns true, and filled again in onActivityResult after
	 * a login result.
	 */
	private String uid = "";
	private NumberAdatper numberAdatper;
	private ShareUtils shareUtils;// 分享
	private BossDinnerDetailsBean bossDinnerBean = new BossDinnerDetailsBean();
	private SharedPreferencesHelper preferUtils;
	/**
	 * Preference key for the signed-up flag. It embeds uid and gid, so it has to be rebuilt
	 * whenever uid changes, as onActivityResult does.
	 */
	private String key;
	// 列表类型：0 评论，1 报名
	private final int type_0 = 0;
	private final int type_1 = 1;
	/**
	 * The current tab, type_0 or type_1. Only onClick changes it, and it is read each time a page
	 * load starts.
	 */
	private int LIST_TYPE = 0;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bossdinnerdetail);
		initView();
	}

	/**
	 * 获取UI
	 */
	@SuppressLint("Recycle")
	public void initView() {
		try {
			if (isLoginAndToLogin(this)) {
				uid = BossDinnerDetailActivity.getUid(BossDinnerDetailActivity.this);
			}
			Intent i = getIntent();
			if (i != null) {
				gid = i.getStringExtra("gid");
			}

			// 是否报过名
			key = "bossdinnerdetail|" + uid + "=" + gid;
			preferUtils = SharedPreferencesHelper
					.getInstance(getApplicationContext());

			// 分享
			shareUtils = new ShareUtils(this);// Share Init

			// The share link is formatted from gid, so gid must already be read from the Intent at
			// this point.
			shareUtils.initShared(
					"霸道总裁请您吃饭啦！",
					"快来！我想请你吃饭，  而你，不用带钱包！",
					String.format(
							Constants.H5_URL_LaoBYF,
							gid), com.android.myapi.R.drawable.ic_launcher);

			titleBar = (TitleBar) findViewById(R.id.titleBar);
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE, new View.OnClickListener() {
				public void onClick(View v) {
					shareUtils.openCustomShareView(
							BossDinnerDetailActivity.this,
							findViewById(R.id.mainView));
				}
			});

			comment = (TextView) this.findViewById(R.id.comment);
			commentlabel = (TextView) this.findViewById(R.id.commentlabel);
			number = (TextView) this.findViewById(R.id.number);
			numberlabel = (TextView) this.findViewById(R.id.numberlabel);

			// The details come back through a callback, which fills the header views and then sets
			// the sign-up button through upateSignupState.
			loadGroupDetails(gid);

			numberRange = (LinearLayout) findViewById(R.id.numberRange);
			numberRange.setOnClickListener(this);

			commentRange = (LinearLayout) findViewById(R.id.commentRange);
			commentRange.setOnClickListener(this);
			
			bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
			
			btncomment = (TextView) this.findViewById(R.id.btncomment);
			btncomment.setOnClickListener(this);
			
			btnsignup = (TextView) this.findViewById(R.id.btnsignup);
			btnsignup.setOnClickListener(this);

			numberListView = (MyPullToRefreshListView) findViewById(R.id.numberListView);

			numberListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressLint("WrongConstant")
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								if (parent != null) {
									// The view type decides which bean class the clicked item is
									// cast to; both branches open StrangerActivity with that
									// item's uid.
									int type = numberAdatper.getItemViewType(position - 1);
									Intent i = new Intent();
									i.setClass(BossDinnerDetailActivity.this,StrangerActivity.class);
									switch (type) {
									case type_0:
										BossDinnerCommentsBean bean = (BossDinnerCommentsBean) parent
												.getItemAtPosition(position);
										i.putExtra("data", bean.getUid());
										i.putExtra("fromType", 2);
										break;
									case type_1:
										BossDinnerEnrollBean bbean = (BossDinnerEnrollBean) parent
												.getItemAtPosition(position);
										i.putExtra("data", bbean.getUid());
										i.putExtra("fromType", 2);
										break;
									}
									startActivity(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			numberListView.setVisibility(View.VISIBLE);
			// Pull-down calls refreshData and pull-up calls loadData on the adapter; setMode BOTH
			// below turns on both gestures.
			numberListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase refreshView) {
							numberAdatper.refreshData();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase refreshView) {
							numberAdatper.loadData();
						}
					});

			// Page size is 100. The first loadData fills the comments list because LIST_TYPE
			// starts at type_0.
			numberAdatper = new NumberAdatper(numberData, numberListView);
			numberAdatper.setDefaultPagesize(100);
			numberListView.setAdapter(numberAdatper);
			numberListView.setMode(PullToRefreshBase.Mode.BOTH);
			numberAdatper.loadData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取酒局详细信息
	 * 
	 * @param gid
	 */
	public void loadGroupDetails(String gid) {
		// The bean is updated only when the result carries a non-empty map; an empty or missing
		// payload leaves the page as it was laid out.
		loadGroupDetails(gid, new ResponseCallBack() {

			@SuppressWarnings("unchecked")
			public void callback(Object obj) {
				if (obj instanceof HttpResult) {
					HttpResult result = (HttpResult) obj;
					HashMap<String, Object> data = (HashMap<String, Object>) result
							.getData();
					if (data != null && data.size() > 0) {
						// The single bossDinnerBean field is refilled in place and then rendered.
						bossDinnerBean.fromHashMap(data);
						initBossDinnerDetail(bossDinnerBean);
					}
				}
			}
		});
	}

	/**
	 * 初始化页面 详细信息
	 * 
	 * @param bossDinnerBean
	 */
	public void initBossDinnerDetail(BossDinnerDetailsBean bossDinnerBean) {
		((TextView) findViewById(R.id.name)).setText(bossDinnerBean.getName());
		((TextView) findViewById(R.id.time_area)).setText(bossDinnerBean
				.getTime_area());
		((TextView) findViewById(R.id.area)).setText(bossDinnerBean.getArea());
		((TextView) findViewById(R.id.conditions)).setText(bossDinnerBean
				.getConditions());
		((TextView) findViewById(R.id.details)).setText(bossDinnerBean
				.getDetails());
		((TextView) findViewById(R.id.pv)).setText(bossDinnerBean.getPv());
		// These show the server's counts first. Later list loads overwrite them with the size of
		// the loaded list.
		comment.setText(bossDinnerBean.getComment());
		number.setText(bossDinnerBean.getNumber());
		titleBar.setCenterText(bossDinnerBean.getName());
		
		// The button state comes from the local preference flag, not from the server details.
		upateSignupState();

		ImageView photo = (ImageView) findViewById(R.id.photo);
		// The default image is set first so it shows until loadImage replaces it.
		photo.setImageBitmap(null);
		photo.setImageResource(R.drawable.cai_def);
		ImageUtils.loadImage(getImagePath(bossDinnerBean.getPhoto()), photo,
				R.drawable.cai_def);
	}

	/**
	 * 加入酒局 Iwant
	 */
	public void addGroup(final String groupId) {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.AddGroup_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<>();
				// The current uid is sent both as the "uids[]" entry and as "uid", and "type" is
				// always "1".
				getP.put("uids[]", BossDinnerDetailActivity.getUid(BossDinnerDetailActivity.this));
				getP.put("gid", groupId);
				getP.put("type", "1");
				getP.put("uid", BossDinnerDetailActivity.getUid(BossDinnerDetailActivity.this));
				return getP;
			}

			@SuppressLint("NewApi")
			@Override
			public void onResponse(HttpResult result) {
				// On success the shown count is bumped locally, for example "4" becomes "5". Empty
				// text is left unchanged. Non-numeric text throws NumberFormatException, which the
				// catch logs, and that skips both the refresh and the saved flag.
				if (result.isRet()) {
					try {
						String num = number.getText().toString();
						if (num != null && !"".equals(num)) {
							int n = Integer.parseInt(num);
							n++;
							number.setText("" + n);
						}
						// Reloads whichever tab is showing, and that load's callback may overwrite
						// the count just set.
						numberAdatper.refreshData();
						// 保存报名信息
						preferUtils.put(key, true);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 退出群
	 * 
	 * @param uid
	 * @param gid
	 */
	public void QuitGroup(final String uid, final String gid) {
		// Sends the field uid and the gid to the quit URL. On success it decrements the shown
		// count ("5" becomes "4") and deletes the stored flag, so the button changes back at the
		// next upateSignupState call.
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.GroupQuit_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<>();
				getP.put("uid", uid);
				getP.put("gid", gid);
				return getP;
			}

			@SuppressLint("NewApi")
			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					try {
						String num = number.getText().toString();
						if (num != null && !"".equals(num)) {
							int n = Integer.parseInt(num);
							n--;
							number.setText("" + n);
						}
						numberAdatper.refreshData();
						// 删除报名信息
						preferUtils.delete(key);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is created up front; only the btncomment branch uses it.
		int id = v.getId();
		Intent i = new Intent();
		switch (id) {
		// Highlights the comments tab, greys the sign-up tab, shows the bottom bar, then reloads
		// the list as comments.
		case R.id.commentRange:
			comment.setTextColor(getResources().getColor(R.color.FF4130));
			commentlabel.setTextColor(getResources().getColor(R.color.FF4130));
			number.setTextColor(getResources().getColor(R.color.grayblack));
			numberlabel.setTextColor(getResources().getColor(R.color.grayblack));
			bottomBar.setVisibility(View.VISIBLE);
			LIST_TYPE = type_0;
			numberAdatper.refreshData();
			break;
		// Highlights the sign-up tab, hides the bottom bar, then reloads the list as sign-ups.
		case R.id.numberRange:
			number.setTextColor(getResources().getColor(R.color.FF4130));
			numberlabel.setTextColor(getResources().getColor(R.color.FF4130));
			comment.setTextColor(getResources().getColor(R.color.grayblack));
			commentlabel.setTextColor(getResources().getColor(R.color.grayblack));
			bottomBar.setVisibility(View.GONE);
			LIST_TYPE = type_1;
			numberAdatper.refreshData();
			break;
		case R.id.btncomment:
			// 评论
			if (isLoginAndToLogin(this)) {
				i.setClass(this, CommonUpdateActivity.class);
				i.putExtra("fromType", 11);
				// The editor's text comes back in onActivityResult under REQCODE_PingL.
				startActivityForResult(i, REQCODE_PingL);
			}
			break;
		case R.id.btnsignup:
			if (isLoginAndToLogin(this)) {
				// The local preference flag alone decides whether this tap quits or joins; the
				// server is not asked.
				if(hasSignup()){
					//取消报名
					QuitGroup(uid, gid);
				}else{
					// 报名
					addGroup(gid);
				}
			}
			break;
		}

	}
	
	/**
	 * 
	 * @param size 刷新评论数
	 */
	public void refreshComment(String size){
		// Called from the adapter's load callback with the loaded row count as text. It also
		// re-syncs the button, because a join or quit may have changed the stored flag.
		comment.setText(size);
		upateSignupState();
	}
	
	/**
	 * 
	 * @param size 刷新报名数
	 */
	public void refreshNumber(String size){
		// Works like refreshComment, but for the sign-up counter.
		number.setText(size);
		upateSignupState();
	}
	
	@SuppressLint("NewApi")
	public void upateSignupState(){
		// A missing key reads as false, so a user with no stored flag on this device is shown as
		// not signed up.
		boolean isSignup = preferUtils.get(key, false);
		if (isSignup) {
			// 已经报名
			btnsignup.setText("取消报名");
			btnsignup.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
		}else{
			// 未报名
			btnsignup.setText("报名");
			btnsignup.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red_bg));
		}
	}

	/**
	 * 是否已经报名
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean hasSignup(){
		// Reads the same key as upateSignupState, so the button label and the tap action always
		// agree.
		boolean isSignup = preferUtils.get(key, false);
		return isSignup;
	}
	
	/**
	 * Result
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, final Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Share results are passed on first, whatever the request code.
		shareUtils.dealOnActivityResult(arg0, arg1, arg2);
		// the user logged in from the prompt that isLoginAndToLogin opened
		if (arg0 == 1111 && arg1 == RESULT_OK) {
			// Rebuilding key after a login ties the signed-up flag to the newly logged-in uid.
			uid = getUid(this);
			key = "bossdinnerdetail|" + uid + "=" + gid;
		}
		if (arg1 == RESULT_OK) {
			switch (arg0) {
			case REQCODE_PingL:
				// Empty or missing text posts nothing. On success only the list is reloaded, and
				// the comment counter updates through the load callback when the comments tab is
				// showing.
				String str = arg2.getStringExtra("data");
				if (str != null && !"".equals(str)) {
					//发送评论
					addGroupComments(uid, gid, str, new ResponseCallBack() {
						public void callback(Object obj) {
							if (obj != null ) {
								if(obj instanceof HttpResult){
									HttpResult rs = (HttpResult) obj;
									if(rs.isRet()){
										//刷新列表
										numberAdatper.refreshData();
									}
								}
							}	
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * Paged adapter that holds both kinds of rows in numberData and fetches pages for whichever
	 * tab LIST_TYPE names.
	 */
	@SuppressWarnings("rawtypes")
	class NumberAdatper extends MyListViewPageAdatper {
		public NumberAdatper(List list, MyPullToRefreshListView numberListView) {
			super(list, numberListView);
		}

		@Override
		public int getItemViewType(int position) {
			// Anything that is neither bean class falls back to type_0, which keeps the value
			// inside the two types that getViewTypeCount reports.
			Object data = getItem(position);
			int value = 0;
			if (data instanceof BossDinnerCommentsBean) {
				value = type_0;
			} else if (data instanceof BossDinnerEnrollBean) {
				value = type_1;
			}
			return value;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView reuse convertViews only within the same type, so the
			// getTag casts to ViewHolder or NumberHolder below match the inflated layout.
			return 2;
		}

		@Override
		public View bingDataToListView(int position, Object value,
				View convertView) {
			int type = getItemViewType(position);
			ViewHolder viewHolder = null;
			NumberHolder holer = null;
			switch (type) {
			case type_0:
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(BossDinnerDetailActivity.this,
							R.layout.item_boss_dinner, null);
					viewHolder.leftHeaderView = (ImageView) convertView
							.findViewById(R.id.headLeftView);
					viewHolder.labels_left = (LinearLayout) convertView
							.findViewById(R.id.labels_left);
					viewHolder.name_left = (TextView) convertView
							.findViewById(R.id.name_left);
					viewHolder.time_left = (TextView) convertView
							.findViewById(R.id.time_left);
					viewHolder.content_left = (TextView) convertView
							.findViewById(R.id.content_left);

					viewHolder.rightHeaderView = (ImageView) convertView
							.findViewById(R.id.headRightView);
					viewHolder.labels_right = (LinearLayout) convertView
							.findViewById(R.id.labels_right);
					viewHolder.time_right = (TextView) convertView
							.findViewById(R.id.time_right);
					viewHolder.name_right = (TextView) convertView
							.findViewById(R.id.name_right);
					viewHolder.content_right = (TextView) convertView
							.findViewById(R.id.content_right);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				BossDinnerCommentsBean cbean = (BossDinnerCommentsBean) value;
				// Comments by the current user go on the right side and all others on the left.
				// Each branch hides the opposite side, because a reused row may still be showing
				// it.
				if (uid.equals(cbean.getUid())) {
					viewHolder.leftHeaderView.setVisibility(View.GONE);
					viewHolder.labels_left.setVisibility(View.GONE);
					viewHolder.content_left.setVisibility(View.GONE);

					viewHolder.rightHeaderView.setVisibility(View.VISIBLE);
					viewHolder.labels_right.setVisibility(View.VISIBLE);
					viewHolder.content_right.setVisibility(View.VISIBLE);
					viewHolder.time_right.setText(cbean.getTime());
					viewHolder.name_right.setText(cbean.getNickname());
					viewHolder.content_right.setText(cbean.getContent());
					ImageUtils.loadImageCircle(
							BossDinnerDetailActivity.getImagePath(cbean.getHeader()),
							viewHolder.rightHeaderView, com.android.myapi.R.drawable.head_def);
				} else {
					viewHolder.rightHeaderView.setVisibility(View.GONE);
					viewHolder.labels_right.setVisibility(View.GONE);
					viewHolder.content_right.setVisibility(View.GONE);

					viewHolder.leftHeaderView.setVisibility(View.VISIBLE);
					viewHolder.labels_left.setVisibility(View.VISIBLE);
					viewHolder.content_left.setVisibility(View.VISIBLE);
					viewHolder.time_left.setText(cbean.getTime());
					viewHolder.name_left.setText(cbean.getNickname());
					viewHolder.content_left.setText(cbean.getContent());
					ImageUtils.loadImageCircle(
							BossDinnerDetailActivity.getImagePath(cbean.getHeader()),
							viewHolder.leftHeaderView, com.android.myapi.R.drawable.head_def);
				}
				break;
			case type_1:
				if (convertView == null) {
					holer = new NumberHolder();
					convertView = View.inflate(BossDinnerDetailActivity.this,
							R.layout.item_bossdinner_baoming_item, null);
					holer.header = (ImageView) convertView
							.findViewById(R.id.header);
					holer.name = (TextView) convertView.findViewById(R.id.name);
					holer.sex = (ImageView) convertView.findViewById(R.id.sex);
					holer.age = (TextView) convertView.findViewById(R.id.age);
					holer.time = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(holer);
				} else {
					holer = (NumberHolder) convertView.getTag();
				}

				BossDinnerEnrollBean bbean = (BossDinnerEnrollBean) value;
				holer.name.setText(bbean.getName());
				String sex = bbean.getSex();
				// Sex "0" shows the man icon; any other value, null included, shows the woman
				// icon.
				if ("0".equals(sex)) {
					holer.sex.setImageResource(R.drawable.man);
				} else {
					holer.sex.setImageResource(R.drawable.woman);
				}
				holer.age.setText(bbean.getAge());
				holer.time.setText(bbean.getTime());

				ImageUtils.loadImageCircle(
						BossDinnerDetailActivity.getImagePath(bbean.getPhoto()), holer.header,
						com.android.myapi.R.drawable.head_def);
				break;
			}

			return convertView;
		}

		@Override
		public void loadDataByPageSize(int page, int pagesize,
				DataCallback callback) {
			// Captured now because the user can switch tabs before the reply arrives, and reading
			// LIST_TYPE inside execute would then send the count to the wrong counter.
			final int listType = LIST_TYPE;
			callback.setCallback(new CallBack() {
				
				@Override
				public void execute(List list) {
					String size = String.valueOf(list.size());
					// The count goes to the tab whose page was requested.
					if (listType == type_0) {
						refreshComment(size);
					} else {
						refreshNumber(size);
					}
				}
			});
			// Both the comments call and BaomingList get the same callback, so either result
			// updates its counter through execute.
			if (LIST_TYPE == type_0) {
				loadGroupComments(gid, page, pagesize, callback);
			} else {
				BaomingList(gid, page, pagesize, callback);
			}
		}
	}

	/**
	 * Holds the views of both sides of a comment row; bingDataToListView makes one side visible
	 * and hides the other.
	 */
	static class ViewHolder {
		// left
		public ImageView leftHeaderView;
		public LinearLayout labels_left;
		public TextView time_left;
		public TextView name_left;
		public TextView content_left;
		// right
		public ImageView rightHeaderView;
		public LinearLayout labels_right;
		public TextView time_right;
		public TextView name_right;
		public TextView content_right;
	}

	/**
	 * Cached views of one sign-up row, stored as that row's tag.
	 */
	static class NumberHolder {
		public ImageView header;
		public ImageView sex;
		public TextView age;
		public TextView name;
		public TextView time;
	}
}
