/*
 * Lets the user pick, crop and show an image, next to an auto-scrolling carousel of network
 * images. onCreate sets up the carousel. click either opens the photo source dialog through
 * PhotoImageUtils or opens a full-screen viewer for the last chosen path. onActivityResult chains
 * the steps: a capture or gallery result yields a file path stored in path, that path is sent to
 * cropping at 500 by 500, and the crop result is placed in image1.
 */
package com.android.myapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.activities.ActivityCommonImageShow;
import com.utils.PhotoImageUtils;
import com.widget.imageplay.AutoPlayManager;
import com.widget.imageplay.ImageIndicatorView;
import com.widget.imageplay.NetworkImageIndicatorView;

import java.util.ArrayList;

/**
 * 图片操作
 */
public class ActivityImageOperate extends BaseActivity {
	private PhotoImageUtils photoUtils;
	private ImageView image1;
	/**
	 * Set only by a capture or gallery result and null until then; this is the value the
	 * full-screen viewer receives.
	 */
	private String path;
	private NetworkImageIndicatorView imagePlay;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_demo);
		image1 = (ImageView) findViewById(R.id.image1);
		photoUtils = new PhotoImageUtils(this);
		initImageplay();
	}

	public void initImageplay() {
		imagePlay = (NetworkImageIndicatorView) this.findViewById(R.id.imageplay);
		String imgStr = "http://d.hiphotos.baidu.com/image/w%3D400/sign=8839c443c88065387beaa513a7dda115/9c16fdfaaf51f3deafa5f86996eef01f3a2979a3.jpg";
		ArrayList<String> urlImage = new ArrayList<String>();
		urlImage.add(imgStr);
		urlImage.add("http://h.hiphotos.baidu.com/image/w%3D400/sign=460bbca8d343ad4ba62e47c0b2025a89/b21c8701a18b87d6b847ea12050828381f30fdb2.jpg");
		urlImage.add("http://h.hiphotos.baidu.com/image/w%3D400/sign=5e849f5478ec54e741ec1b1e89399bfd/b2de9c82d158ccbf133aa7501ad8bc3eb03541d1.jpg");
		imagePlay.setupLayoutByImageUrl(urlImage);
		imagePlay.show();
		// The auto-play manager is attached only after the carousel has been filled and shown.
		AutoPlayManager autoBrocastManager = new AutoPlayManager(imagePlay);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
		autoBrocastManager.loop();
		imagePlay.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				Toast.makeText(ActivityImageOperate.this, "点击了" + position, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void click(View view) {
		Intent intent = null;
		int id = view.getId();
		if (id == R.id.openImage) {
			photoUtils.showImageDialog();
		} else if (id == R.id.image1) {
			intent = new Intent(this, ActivityCommonImageShow.class);
			intent.putExtra("imgPath", path);
		}
		// Only the image1 branch builds an intent; the openImage branch shows a dialog and starts
		// nothing here.
		if (null != intent) {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001/1002：拍照或相册选图，1003：裁剪结果
		if (requestCode == 1001 || requestCode == 1002) {
			path = photoUtils.dealOnActivityResultGetImagePath(requestCode, resultCode, data);
			// A null or empty path means no image came back, so cropping is skipped.
			if (null != path && !path.equals("")) {
				photoUtils.startPhotoZoom(path, path, 500, 500);
			}
		} else if (requestCode == 1003 && null != data) {
			Parcelable ob = data.getParcelableExtra("data");
			// The crop result arrives either as a bitmap extra named data or as a file path extra;
			// the bitmap wins when both are present.
			if (ob instanceof Bitmap) {
				image1.setImageBitmap((Bitmap) ob);
			} else if (null != data.getStringExtra("ImgPath")) {// ActivityImageCrop的结果是裁剪后的文件
				image1.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("ImgPath")));
			}
		}
	}
}
