/*
 * Fills the inherited page list from image URLs, each loaded by ImageUtils.loadImage into a new
 * ImageView. It can also set titles and a background on the title view's parent. show() must still
 * be called afterwards.
 */
package com.widget.imageplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.utils.ImageUtils;

import java.util.List;

/**
 * 网络图片轮播
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context) {
		super(context);
	}

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupLayoutByImageUrl(List<String> urls) {
		// Clears earlier pages first, like setupLayoutByDrawable.
		viewList.clear();
		for (String url : urls) {
			ImageView imageView = newImageView();
			ImageUtils.loadImage(url, imageView);
			viewList.add(imageView);
		}
	}

	/**
	 * @param titles 每张图的标题，可为null
	 * @param titleBgColorRes 标题栏背景颜色
	 */
	public void setupLayoutByImageUrl(List<String> urls, List<String> titles, int titleBgColorRes) {
		setupLayoutByImageUrl(urls);
		// The background goes on the title view's parent, the bar from the inflated layout, and
		// titleBgColorRes must be a resource id.
		setTitles(titles);
		((View) titleView.getParent()).setBackgroundResource(titleBgColorRes);
	}
}
