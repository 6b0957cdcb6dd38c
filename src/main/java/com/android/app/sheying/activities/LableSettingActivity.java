/*
 * Shows one category of labels as a four-column grid, lets the user toggle labels on and off, and
 * returns the chosen set to the caller. The intent supplies the category and the pre-selected
 * labels, and labels chosen in other categories go into `others` to block duplicates. `loadLabels`
 * fetches the category's labels once, and each successful load or click rebuilds the whole grid
 * from `labels` and `selected`. The right title button calls `submit`, which saves to the server
 * and then calls `back`, or calls `back` directly when `isSumbit` is false.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签设置：选择一类标签（1常去地点 2喜爱口味 3兴趣爱好；筛选页的4、5即1、2），返回所选的标签
 */
public class LableSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Category actually used for requests, colours and the result, always one of the mapped values
	 * from `onMyCreate`.
	 */
	private int type = 1;
	/**
	 * When true, the title button saves to the server before returning; when false it only returns
	 * the local selection.
	 */
	private boolean isSumbit = true;
	private LinearLayout lableView;
	/** 本类的全部标签 */
	private ArrayList<HashMap<String, Object>> labels = new ArrayList<HashMap<String, Object>>();
	/** 已选的标签 */
	private ArrayList<HashMap<String, Object>> selected = new ArrayList<HashMap<String, Object>>();
	/** 其他两类已选的标签 */
	private ArrayList<HashMap<String, Object>> others = new ArrayList<HashMap<String, Object>>();

	@SuppressWarnings("unchecked")
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_label_setting);
		int fromType = getIntent().getIntExtra("fromType", 1);
		// Filter-page codes fold onto their base category, e.g. fromType 5 gives type 2 and
		// fromType 3 stays 3.
		type = fromType == 4 ? 1 : (fromType == 5 ? 2 : fromType);
		isSumbit = getIntent().getBooleanExtra("isSumbit", true);
		Object data = getIntent().getSerializableExtra("data");
		// The `instanceof` check also skips a missing extra, since `null` is not an `ArrayList`,
		// leaving the list empty.
		if (data instanceof ArrayList) {
			selected.addAll((ArrayList<HashMap<String, Object>>) data);
		}
		Object other = getIntent().getSerializableExtra("otherdata");
		if (other instanceof ArrayList) {
			others.addAll((ArrayList<HashMap<String, Object>>) other);
		}
		lableView = (LinearLayout) findViewById(R.id.lableView);
		switch (type) {
		case 1:
			titleBar.setCenterText("常去地点");
			break;
		case 2:
			titleBar.setCenterText("喜爱口味");
			break;
		case 3:
			titleBar.setCenterText("兴趣爱好");
			break;
		}
		titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSumbit) {
					submit();
				} else {
					back();
				}
			}
		});
		loadLabels();
	}

	/** 加载本类的标签 */
	public void loadLabels() {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.LoadLable_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				// Asks for page 1 with a page size of 1000, so the grid comes from this single
				// request with no further paging.
				getP.put("type", type);
				getP.put("page", "1");
				getP.put("pagesize", "1000");
				return getP;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(HttpResult result) {
				// On a failed request or a non-list payload the old labels and grid are left
				// unchanged.
				if (result.isRet() && result.getData() instanceof ArrayList) {
					labels.clear();
					labels.addAll((ArrayList<HashMap<String, Object>>) result.getData());
					initLableView();
				}
			}
		});
	}

	/** 每行四个标签，已选的标签着色 */
	public void initLableView() {
		// The grid is rebuilt from scratch each time, so `labels` and `selected` are the only
		// state that matters.
		lableView.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < labels.size(); i++) {
			// A new row starts at every index divisible by 4, e.g. 10 labels give rows holding 4,
			// 4 and 2.
			if (i % 4 == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				lableView.addView(row);
			}
			HashMap<String, Object> label = labels.get(i);
			TextView text = new TextView(this);
			text.setText(MethodUtils.getValueFormMap(label, "name", ""));
			text.setGravity(Gravity.CENTER);
			text.setPadding(5, 15, 5, 15);
			// The label map rides on the view as its tag, so `onClick` can read it back without an
			// index.
			text.setTag(label);
			text.setOnClickListener(this);
			// Selection is matched by the "id" value, not by object identity, so maps passed in
			// through the intent still show as selected.
			if (indexOf(selected, label, "id") >= 0) {
				switch (type) {
				case 1:
					text.setBackgroundResource(R.drawable.text_blue_bg);
					text.setTextColor(Color.parseColor("#007ee6"));
					break;
				case 2:
					text.setBackgroundResource(R.drawable.text_red_bg);
					text.setTextColor(Color.parseColor("#f11501"));
					break;
				default:
					text.setBackgroundResource(R.drawable.text_yellow_bg);
					text.setTextColor(Color.parseColor("#ae8719"));
					break;
				}
			} else {
				text.setBackgroundColor(Color.WHITE);
				text.setTextColor(Color.parseColor("#666666"));
			}
			// Zero width with weight 1 splits each row evenly among its cells.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.setMargins(8, 8, 8, 8);
			row.addView(text, params);
		}
		// 不足四个的行补空位，保持每个标签宽度一致
		for (int i = labels.size() % 4; i > 0 && i < 4; i++) {
			// With 10 labels the loop starts at 10 % 4 = 2 and adds spacers for 2 and 3, filling
			// the last row to four cells. When the count is divisible by 4, including an empty
			// list, it starts at 0 and adds nothing, so the null `row` is never touched.
			row.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		HashMap<String, Object> label = (HashMap<String, Object>) v.getTag();
		// A click on a selected label removes it. An unselected label is added unless a label with
		// the same "name" is already chosen in another category, in which case a toast is shown
		// and the grid is not redrawn.
		int index = indexOf(selected, label, "id");
		if (index >= 0) {
			selected.remove(index);
		} else if (indexOf(others, label, "name") >= 0) {
			toast("该标签已在其他分类中选择");
			return;
		} else {
			selected.add(label);
		}
		initLableView();
	}

	/** 按key的值在列表中查找，找不到返回-1 */
	private int indexOf(ArrayList<HashMap<String, Object>> list, HashMap<String, Object> label, String key) {
		// Both sides are read as strings with a "" default, so an entry that lacks the key
		// compares equal to any other entry that also lacks it.
		String value = MethodUtils.getValueFormMap(label, key, "");
		for (int i = 0; i < list.size(); i++) {
			if (value.equals(MethodUtils.getValueFormMap(list.get(i), key, ""))) {
				return i;
			}
		}
		return -1;
	}

	/** 保存本类的标签 */
	public void submit() {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.SetLable_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", getUid(LableSettingActivity.this));
				getP.put("type", type);
				// Ids are joined as query pairs, e.g. ids 3 and 7 give "label[]=3&label[]=7", and
				// the whole string is sent as a single GET parameter entry.
				StringBuffer idStr = new StringBuffer();
				for (HashMap<String, Object> row : selected) {
					if (idStr.length() > 0) {
						idStr.append("&");
					}
					idStr.append("label[]=").append(MethodUtils.getValueFormMap(row, "id", ""));
				}
				getP.put("", idStr);
				return getP;
			}

			@Override
			public void onResponse(HttpResult result) {
				// `back` runs only on success; on failure the page stays open with the selection
				// kept.
				if (result.isRet()) {
					back();
				}
			}
		});
	}

	/** 返回所选的标签 {id,name,type} */
	public void back() {
		// Returns fresh maps holding only id, name and the mapped type as a string, e.g. fromType
		// 4 returns "type" "1".
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : selected) {
			HashMap<String, Object> label = new HashMap<String, Object>();
			label.put("id", MethodUtils.getValueFormMap(row, "id", ""));
			label.put("name", MethodUtils.getValueFormMap(row, "name", ""));
			label.put("type", type + "");
			data.add(label);
		}
		Intent intent = new Intent();
		intent.putExtra("data", data);
		setResult(RESULT_OK, intent);
		finish();
	}
}
