/*
 * Shows a list of maps as gallery pages. Each page is one image item, and its picture is loaded
 * from the map's "path" entry through ImageUtils, with cai_def shown while loading or on failure.
 */
package com.android.app.sheying.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图浏览的适配器：每项为一张图片，地址在键"path"中
 */
public class ImageAdapter extends MyBaseAdatper<HashMap<String, Object>> {

	private Context context;

	public ImageAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the item only on first use and reuses a recycled view after that.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imageviews_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
		// A missing "path" key gives an empty string, not null, before it goes through
		// BaseActivity.getImagePath.
		String path = MethodUtils.getValueFormMap(listData.get(position), "path", "");
		ImageUtils.loadImage(BaseActivity.getImagePath(path), image, R.drawable.cai_def);
		return convertView;
	}
}
