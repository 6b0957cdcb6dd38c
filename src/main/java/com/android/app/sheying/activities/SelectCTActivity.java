/*
 * Hosts a Restaurant1Fragment for choosing restaurants, passing on fromType from the intent
 * (default 1). With fromType 2 a "确定" title action returns the fragment's getSelectedList under
 * "data" with RESULT_OK. The search view opens SearchActivity.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.app.ch.R;
import com.android.app.sheying.fragments.Restaurant1Fragment;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCTActivity extends BaseActivity implements View.OnClickListener{


	private Restaurant1Fragment fragemnt;
	private int fromType;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_canting);

		fromType=this.getIntent().getIntExtra("fromType", 1);

		findViewById(R.id.searchView).setOnClickListener(this);
		// Only fromType 2 adds the confirm action.
		if(fromType==2){
			titleBar.setRightText("确定");
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// fragemnt is assigned later in onMyCreate, but this listener only runs on a
					// click after onMyCreate has finished.
					ArrayList<HashMap<String,Object>> list=fragemnt.getSelectedList();
					Intent intent=new Intent();
					intent.putExtra("data",list);
					setResult(RESULT_OK,intent);
					finish();
				}
			});
		}

		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction ft=manager.beginTransaction();
		fragemnt=new Restaurant1Fragment();
		// Any value other than 1 is passed on as 2.
		if(fromType==1){
			fragemnt.setFromType(1);
		}else{
			fragemnt.setFromType(2);
		}

		ft.replace(R.id.realtabcontent,fragemnt);
		ft.commit();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchView:
			// No fromType extra is sent, so SearchActivity falls back to 1.
			Intent intent=new Intent(SelectCTActivity.this,SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
