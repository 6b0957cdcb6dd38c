/*
 * Lets an Activity or Fragment get a local image file. showImageDialog() launches either the
 * camera or the gallery. The host then passes its onActivityResult arguments to
 * dealOnActivityResultGetImagePath, or to the compressing variant, to get a file path. The camera
 * output path is chosen before launch and kept in this instance, so the same object must receive
 * the result. Gallery picks are copied into a new file named by FileUtils, and startPhotoZoom
 * separately launches ActivityImageCrop.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.common.activities.ActivityImageCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 拍照(1001)、相册选图(1002)、裁剪(1003)；结果回到传入的Activity或Fragment的onActivityResult
 */
public class PhotoImageUtils {
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_GALLERY = 1002;
	private static final int REQUEST_CROP = 1003;

	/**
	 * Only one of activity or fragment is set, depending on the constructor; start() and
	 * getActivity() branch on fragment.
	 */
	private Activity activity;
	private Fragment fragment;
	/* 拍照输出文件 */
	private String cameraPath;

	public PhotoImageUtils(Activity activity) {
		this.activity = activity;
	}

	public PhotoImageUtils(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * For a Fragment host this is the fragment's current Activity.
	 */
	private Activity getActivity() {
		return fragment != null ? fragment.getActivity() : activity;
	}

	private void start(Intent intent, int requestCode) {
		try {
			if (fragment != null) {
				// Launching through the Fragment sends the result to the Fragment's
				// onActivityResult rather than the Activity's.
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			// A failed launch, such as no app handling the intent, is logged and shown as a toast
			// instead of being thrown.
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法打开", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择拍照或相册
	 */
	public void showImageDialog() {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							openCamera();
						} else {
							openGallery();
						}
					}
				}).show();
	}

	private void openCamera() {
		// The camera app writes straight to this file through EXTRA_OUTPUT; the result handler
		// reads it back from cameraPath.
		cameraPath = FileUtils.getImageFileName(getActivity());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		start(intent, REQUEST_CAMERA);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, REQUEST_GALLERY);
	}

	/**
	 * 取拍照或选图得到的本地图片路径（选图复制到应用图片目录），失败返回null
	 */
	public String dealOnActivityResultGetImagePath(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == REQUEST_CAMERA) {
			// A missing or zero-length file means no photo was written, so null is returned.
			return cameraPath != null && new File(cameraPath).length() > 0 ? cameraPath : null;
		}
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			// Gallery results arrive as a content Uri, which is copied to a local file so callers
			// get a plain file path.
			return copyToImageFile(data.getData());
		}
		return null;
	}

	/**
	 * 同上，并把图片压缩到不超过1000x1000
	 */
	public String dealOnActivityResultGetImagePathAndCompress(int requestCode, int resultCode, Intent data) {
		String path = dealOnActivityResultGetImagePath(requestCode, resultCode, data);
		// When ImageUtils.compressImageFile reports failure, null is returned instead of the path;
		// a null path skips compression.
		if (path != null && !ImageUtils.compressImageFile(path, 1000, 1000)) {
			return null;
		}
		return path;
	}

	private String copyToImageFile(Uri uri) {
		String path = FileUtils.getImageFileName(getActivity());
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read() returns -1 at end of stream.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 裁剪（ActivityImageCrop，请求码1003）：把inPath裁剪为outW x outH写到outPath，结果带"ImgPath"
	 */
	public void startPhotoZoom(String inPath, String outPath, int outW, int outH) {
		// The crop settings travel as one Serializable HashMap under the extra "data"; the key
		// names must match what ActivityImageCrop looks up.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("inPutImagePath", inPath);
		params.put("defW", outW);
		params.put("defH", outH);
		params.put("outCropImgPath", outPath);
		Intent intent = new Intent(getActivity(), ActivityImageCrop.class);
		intent.putExtra("data", params);
		start(intent, REQUEST_CROP);
	}
}
