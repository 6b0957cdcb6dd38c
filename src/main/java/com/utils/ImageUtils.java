/*
 * Two groups of static helpers. The load methods build Universal Image Loader options, using one
 * drawable for the loading, empty and failed states, and display the image through a loader
 * initialised on demand. The file methods decode a file downsampled to a size limit, scale it, and
 * write it as JPEG or PNG. compressImageFile chains these to shrink a file in place.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.network.BaseDataTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片加载（Universal Image Loader）与图片文件处理
 */
public class ImageUtils {

	public static void loadImage(String url, ImageView imageView, int defResId) {
		display(url, imageView, options(defResId).build());
	}

	public static void loadImage(String url, ImageView imageView) {
		display(url, imageView, options(0).build());
	}

	/**
	 * 圆形图片
	 */
	public static void loadImageCircle(String url, ImageView imageView, int defResId) {
		display(url, imageView, options(defResId).displayer(new CircleBitmapDisplayer()).build());
	}

	private static DisplayImageOptions.Builder options(int defResId) {
		// RGB_565 uses two bytes per pixel instead of four and has no transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(defResId)
				.showImageForEmptyUri(defResId).showImageOnFail(defResId)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static void display(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// 通常在MainActivity中初始化，未初始化时使用默认配置
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		// The url passes through BaseDataTask.toServer before it is loaded.
		loader.displayImage(BaseDataTask.toServer(url), imageView, options);
	}

	/**
	 * 按不超过maxW x maxH的尺寸采样解码图片文件，失败时返回null
	 */
	public static Bitmap decodedBitmapFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until both sides fit. A 4000 x 3000 file with limits 1080 x 1920
		// is 2000 wide at sample 2, still too wide, and 1000 x 750 at sample 4.
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 缩放为w x h
	 */
	public static Bitmap changeBitmapToMdBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 保存图片到path
	 *
	 * @param isPng true保存为PNG，否则为JPEG
	 */
	public static boolean createImage(Bitmap bitmap, String path, boolean isPng) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把图片文件压缩为不超过maxW x maxH的JPEG，覆盖原文件
	 */
	public static boolean compressImageFile(String path, int maxW, int maxH) {
		Bitmap bitmap = decodedBitmapFromPath(path, maxW, maxH);
		if (bitmap == null) {
			return false;
		}
		// Scales exactly, keeping the aspect ratio, when the sampled bitmap still exceeds the
		// limits. 2000 x 1000 with limits 1000 x 1000 gives scale 0.5 and 1000 x 500. Each side is
		// at least 1 pixel.
		if (bitmap.getWidth() > maxW || bitmap.getHeight() > maxH) {
			float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
			bitmap = changeBitmapToMdBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)));
		}
		// Writes JPEG over the original path, whatever the source format.
		return createImage(bitmap, path, false);
	}
}
