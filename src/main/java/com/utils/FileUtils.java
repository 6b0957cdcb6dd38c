/*
 * Each path helper resolves a named subfolder through getDir, which creates the folder if needed
 * and returns its absolute path. The name helpers append a file name stamped with the current
 * milliseconds, or the package name for the download.
 */
package com.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 应用文件目录：在应用的外部文件目录下（没有时在内部文件目录下）分 voice、image、download、error 子目录
 */
public class FileUtils {

	private static String getDir(Context context, String name) {
		// getExternalFilesDir returns null when shared storage is unavailable, so internal storage
		// is used instead.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 语音文件目录 */
	public static String getVoiceFilesPath(Context context) {
		return getDir(context, "voice");
	}

	/** 图片文件目录（缓存清理时清空） */
	public static String getImageFilesPath(Context context) {
		return getDir(context, "image");
	}

	/** 新的图片文件路径 */
	public static String getImageFileName(Context context) {
		return getImageFilesPath(context) + File.separator + "img_" + System.currentTimeMillis() + ".jpg";
	}

	/** 应用安装包的下载路径 */
	public static String getAppDownloadName(Context context) {
		return getDir(context, "download") + File.separator + context.getPackageName() + ".apk";
	}

	/** 新的错误日志文件路径 */
	public static String getAppErrorFileName(Context context) {
		return getDir(context, "error") + File.separator + "crash_" + System.currentTimeMillis() + ".log";
	}

	/** 写文件（覆盖） */
	public static void writeFile(String content, String filePath) throws IOException {
		OutputStream out = new FileOutputStream(filePath);
		try {
			// The stream closes in finally even if the write throws; the exception still reaches
			// the caller.
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Empties a subfolder first, because File.delete fails on a directory that still
				// has entries.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}
}
