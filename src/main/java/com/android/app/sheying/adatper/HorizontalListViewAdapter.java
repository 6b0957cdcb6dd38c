/*
 * Adapter for a horizontal strip of images. Each item is shown from a `UserPhotoBean` path or from
 * the item's string value, loaded through the shared image path helper with the default head as
 * placeholder.
 */
package com.android.app.sheying.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.bean.UserPhotoBean;
import com.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 横向列表中的用户相册图片
 */
public class HorizontalListViewAdapter<T> extends MyBaseAdatper<T> {

	/**
	 * Used only to get the layout inflater for new item views.
	 */
	private Context context;

	public HorizontalListViewAdapter(Context context, ArrayList<T> list) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is given; the image view is looked up
			// again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_list_item);
		Object item = listData.get(position);
		// Items that are not photo beans are used as path strings, so a list of plain strings also
		// works; a null item becomes "null".
		String path = item instanceof UserPhotoBean ? ((UserPhotoBean) item).getPath() : String.valueOf(item);
		ImageUtils.loadImage(BaseActivity.getImagePath(path), image, R.drawable.head_def);
		return convertView;
	}
}
