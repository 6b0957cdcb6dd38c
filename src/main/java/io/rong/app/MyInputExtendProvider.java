/*
 * Adds a chat input plugin that opens a selection screen and, when that screen returns OK,
 * publishes the chosen records as one JSON list inside a MyMessage. onPluginClick starts
 * SelectCTActivity with request code 10, and onActivityResult reacts only to that same code. Each
 * returned map is reduced to the keys img, title and id, which are the keys
 * MyTextMessageItemProvider2 reads back when it draws the list.
 */
package io.rong.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.SelectCTActivity;
import com.utils.JsonParser;
import com.utils.MethodUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MyInputExtendProvider extends InputProvider.ExtendProvider {

	public MyInputExtendProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		// The icon is decoded from the resource again on every call; nothing is cached here.
		Bitmap btp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ry_dc_icon);
		BitmapDrawable draw = new BitmapDrawable(context.getResources(), btp);
		return draw;
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return new SpannableStringBuilder("订餐");
	}

	@Override
	public void onPluginClick(View view) {
		Log.e("myLog", "onPluginClick");
		Intent data = new Intent(getContext(), SelectCTActivity.class);
		// Request code 10 below must stay equal to the code checked in onActivityResult, or
		// results are never handled.
		data.putExtra("fromType", 2);
		startActivityForResult(data, 10);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes skip publishing and go straight to super.
		if(requestCode==10&&resultCode==Activity.RESULT_OK){
			try {
				Serializable se1 = data.getSerializableExtra("data");
				List<HashMap<String,Object>> ct = new ArrayList<HashMap<String,Object>>();
				// If the extra is missing or is not an ArrayList, ct stays empty, so ct2 is empty
				// too.
				if(se1 instanceof ArrayList){
					// The cast is unchecked; an element that is not a HashMap throws
					// ClassCastException at ct.get(i), which the catch below absorbs.
					ct.addAll((Collection<? extends HashMap<String, Object>>) se1);
				}
				List<HashMap<String,Object>> ct2 = new ArrayList<HashMap<String,Object>>();
				for(int i = 0; i < ct.size(); i++){
					HashMap<String, Object> bean = ct.get(i);
					HashMap<String,Object> dianc = new HashMap<String,Object>();
					// A missing logo, name or id becomes "", and the logo is passed through
					// BaseActivity.getImagePath before it is stored.
					dianc.put("img",BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean, "logo", "")));															
		    		dianc.put("title",MethodUtils.getValueFormMap(bean, "name", "")); 
		    		dianc.put("id", MethodUtils.getValueFormMap(bean, "id", ""));
		    		ct2.add(dianc);
				}
				String con = JsonParser.getJsonFromList(ct2);
				MyMessage txtMessage = new MyMessage();
				txtMessage.setContent(con);

				publish(txtMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// super runs for every result, after the message has been published.
		super.onActivityResult(requestCode, resultCode, data);
	}


}
