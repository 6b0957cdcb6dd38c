/*
 * Filter screen that collects a sex choice, a distance radius and two sets of labels, then returns
 * them to the caller as one map. Two single-choice dialogs share the index field as a scratch
 * selection, and only their OK buttons commit to currentSex and currentJL. Each label set comes
 * from LableSettingActivity through onActivityResult, which stores it and shows up to three names
 * as badges. Pressing ok merges both label sets and finishes with RESULT_OK and the map in the
 * "data" extra.
 */
package com.android.app.sheying.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.utils.DialogUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShaiXActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 修改地址请求码
	 */
	public static final int reqCode_update_address = 3001;
	/**
	 * Both request codes open LableSettingActivity: this one with fromType 5, filling labels and
	 * the red badges, and reqCode_update_address with fromType 4, filling labels2 and the blue
	 * badges.
	 */
	public static final int reqCode_xakw = 3002;
	private TextView text1, text2, text4;
	/**
	 * An index into the sex dialog's list. The default 2 is the last option, 不限, and with it no
	 * "sex" entry is sent.
	 */
	private int currentSex = 2;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shaix);
		initView();
	}
	
	private void initView(){
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text4 = (TextView) findViewById(R.id.text4);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
		findViewById(R.id.item4).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 性别
		 */
		case R.id.text1:
			updateSex();
			break;
		/**
		 * 距离
		 */
		case R.id.text2:
			updateJL();
			break;
		case R.id.ok:
			Intent intent2 = new Intent();
			HashMap<String, Object> urlData = new HashMap<String, Object>();
			// Sends the chosen list index, so 0 or 1.
			if (currentSex != 2) {
				urlData.put("sex", currentSex);
			}
			if (currentJL != 0) {
				// The dialog stores kilometres; this converts to metres, e.g. 0.5 becomes 500.0
				// and is sent as "500.0".
				urlData.put("distance", currentJL * 1000 + "");
			}

			// Rebuilt on each press from both label lists, labels first, so earlier presses don't
			// pile up entries.
			zlabels.clear();
			if (labels != null)
				zlabels.addAll(labels);
			if (labels2 != null)
				zlabels.addAll(labels2);

			if (zlabels != null && zlabels.size() > 0) {
				StringBuffer idStr = new StringBuffer();
				// Joins the label ids, with "&" after every entry but the last. For example, ids 3
				// and 7 give "label[]=3&label[]=7".
				for (int i = 0; i < zlabels.size(); i++) {
					if (i == zlabels.size() - 1) {
						idStr.append("label[]=").append(MethodUtils.getValueFormMap(zlabels.get(i), "id", ""));
					} else {
						idStr.append("label[]=").append(MethodUtils.getValueFormMap(zlabels.get(i), "id", "")).append("&");
					}
				}
				urlData.put("", idStr);
			}
			// The map goes back as a Serializable extra, and finish() delivers it to the caller's
			// onActivityResult.
			intent2.putExtra("data", urlData);
			setResult(RESULT_OK, intent2);
			finish();
			break;
			
		case R.id.item3:
			Intent intent = new Intent(this, LableSettingActivity.class);
			intent.putExtra("fromType", 5);
			// Opens the label picker in selection mode and returns its choice here under
			// reqCode_xakw.
			intent.putExtra("isSumbit", false);
			startActivityForResult(intent, reqCode_xakw);
			break;
		case R.id.item4:
			Intent intent1 = new Intent(this, LableSettingActivity.class);
			intent1.putExtra("fromType", 4);
			intent1.putExtra("isSumbit", false);
			startActivityForResult(intent1, reqCode_update_address);
			
			break;
		default:
			break;
		}
	}

	private void updateSex() {
		final List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		list.add("不限");
		// Reset on each opening so the dialog preselects 不限. This is needed because the distance
		// dialog writes the same field. Dismissing without OK leaves currentSex unchanged.
		index = 2;
		DialogUtils.showSingleChoiceDialogOk(this, "性别", list, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				index = arg1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				currentSex = index;
				arg0.dismiss();
				text1.setText(list.get(currentSex));
			}
		});
	}

	/**
	 * Holds the pending selection of whichever dialog is open.
	 */
	private int index = 2;
	/**
	 * Radius in kilometres. 0 means no limit, and then no "distance" entry is sent.
	 */
	private double currentJL = 0;

	private void updateJL() {
		final List<String> list = new ArrayList<String>();
		list.add("0.5km");
		list.add("1km");
		list.add("2km");
		list.add("5km");
		list.add("不限");

		index = 4;
		DialogUtils.showSingleChoiceDialogOk(this, "距离", list, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				index = arg1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String str = list.get(index);
				// Maps the chosen row to kilometres. For example, index 2 ("2km") sets 2, which ok
				// later sends as "2000.0".
				switch (index) {
				case 0:
					currentJL = 0.5;
					break;
				case 1:
					currentJL = 1;
					break;
				case 2:
					currentJL = 2;
					break;
				case 3:
					currentJL = 5;
					break;
				case 4:
					currentJL = 0;
					break;
				default:
					break;
				}
				arg0.dismiss();
				text2.setText(str);
			}
		});
	}

	private ArrayList<HashMap<String, Object>> labels, labels2;
	private ArrayList<HashMap<String, Object>> zlabels = new ArrayList<HashMap<String, Object>>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, so the earlier labels and badges stay as they were.
		if (RESULT_OK == resultCode) {
			if (requestCode == reqCode_xakw) {
				labels = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
				// A result without a data list stops here, and the red badges keep their previous
				// text.
				if (labels == null)
					return;
				int size = labels.size();
				// All three badges are hidden first, then one is shown per label, up to three.
				// With five labels, three names are shown, but all five ids are still sent on ok.
				findViewById(R.id.red_1).setVisibility(View.GONE);
				findViewById(R.id.red_2).setVisibility(View.GONE);
				findViewById(R.id.red_3).setVisibility(View.GONE);
				if (size > 0) {
					TextView red = (TextView) findViewById(R.id.red_1);
					red.setText(MethodUtils.getValueFormMap(labels.get(0), "name", ""));
					red.setVisibility(View.VISIBLE);
				}
				if (size > 1) {
					TextView red = (TextView) findViewById(R.id.red_2);
					red.setText(MethodUtils.getValueFormMap(labels.get(1), "name", ""));
					red.setVisibility(View.VISIBLE);
				}
				if (size > 2) {
					TextView red = (TextView) findViewById(R.id.red_3);
					red.setText(MethodUtils.getValueFormMap(labels.get(2), "name", ""));
					red.setVisibility(View.VISIBLE);
				}
			}
			// Same scheme as above, for labels2 and the blue badges.
			if (requestCode == reqCode_update_address ) {
				labels2 = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
				if (labels2 == null)
					return;
				int size = labels2.size();
				findViewById(R.id.blue_1).setVisibility(View.GONE);
				findViewById(R.id.blue_2).setVisibility(View.GONE);
				findViewById(R.id.blue_3).setVisibility(View.GONE);
				if (size > 0) {
					TextView blue = (TextView) findViewById(R.id.blue_1);
					blue.setText(MethodUtils.getValueFormMap(labels2.get(0), "name", ""));
					blue.setVisibility(View.VISIBLE);
				}
				if (size > 1) {
					TextView blue = (TextView) findViewById(R.id.blue_2);
					blue.setText(MethodUtils.getValueFormMap(labels2.get(1), "name", ""));
					blue.setVisibility(View.VISIBLE);
				}
				if (size > 2) {
					TextView blue = (TextView) findViewById(R.id.blue_3);
					blue.setText(MethodUtils.getValueFormMap(labels2.get(2), "name", ""));
					blue.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
