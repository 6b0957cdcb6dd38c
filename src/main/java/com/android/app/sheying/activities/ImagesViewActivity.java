/*
 * Shows a full-screen swipeable gallery of the photo maps passed in the "showpics" extra. It opens
 * at the optional "selectedPosition" extra, which defaults to 0.
 */
package com.android.app.sheying.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.android.app.ch.R;
import com.android.app.sheying.widget.GuideGallery;
import com.android.app.sheying.widget.ImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagesViewActivity extends Activity {
	public GuideGallery imageViews;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The fullscreen flag and the no-title request come before setContentView, because
			// Android requires window features to be requested before content is added.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			setContentView(R.layout.activity_imageviews);
			Intent i = getIntent();
			int selectedPosition = 0;
			if (i != null) {
				// Without this extra the adapter gets the empty list created at field
				// initialisation.
				if (i.hasExtra("showpics")) {
					data = (ArrayList<HashMap<String, Object>>) i
							.getSerializableExtra("showpics");
				}
				if (i.hasExtra("selectedPosition")) {
					selectedPosition = i.getIntExtra("selectedPosition", selectedPosition);
				}
			}
			imageViews=(GuideGallery) findViewById(R.id.image_wall_gallery);
			ImageAdapter imageAdapter = new ImageAdapter(this, data);
			imageViews.setAdapter(imageAdapter);
			imageViews.setSelection(selectedPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
