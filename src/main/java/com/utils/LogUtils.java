/*
 * Sends debug text to logcat under a tag, or appends it to a text file on external storage, with
 * both paths gated by the shared isOpenLog switch. The Exception overloads turn a stack trace into
 * text with getExceptionString and pass it on to the String path, and the one-argument forms use
 * the fixed TAG.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输出调试信息的工具，建议使用在debug 版本中。
 */
public class LogUtils {

	public static final String TAG = "myLog";

	/**
	 * Checked on every call, so setting it to false silences both logcat and file output.
	 */
	public static boolean isOpenLog = true;

	private static String log_file;

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 显示日志
	 */
	public static void showLog(String msg) {

		showLog(TAG, msg);

	}
	/**
	 * 显示日志
	 */
	public static void showLog(Exception e) {

		showLog(TAG, getExceptionString(e));

	}

	/**
	 * 显示日志
	 */
	public static void showLog(String tag, Exception e) {
		showLog(tag, getExceptionString(e));
	}

	/**
	 * 显示日志
	 */
	public static void showLog(String tag, String msg) {
		if (isOpenLog) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 获取保存日志文件路径
	 * 
	 * @return
	 */
	private static String getLogFilePath() {
		// The path is built on the first file write and cached, so later changes to the storage
		// location are not picked up.
		if (log_file == null) {
			log_file = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separatorChar + "lock.txt";
		}
		return log_file;
	}

	/**
	 * 输出日志到文件
	 * 
	 * @param tag
	 *            日志标签
	 * @param message
	 *            追加写入的语句
	 */
	private static void printLogToFile(String tag, String message) {
		StringBuffer sb = new StringBuffer();
		// Each entry is one line: a yyyy-MM-dd HH:mm:ss timestamp, the tag and the message, closed
		// by a ### marker.
		sb.append("  ###  " + sdf1.format(new Date()) + "  tag:" + tag
				+ "  message:" + message).append("### \n");
		try {
			// The file is opened in append mode and closed after every entry, so entries build up
			// across runs; write errors are only printed.
			OutputStream os = new FileOutputStream(getLogFilePath(), true);
			try {
				os.write(sb.toString().getBytes("GBK"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理异常信息为字符串
	 * 
	 * @param e
	 * @return
	 */
	public static String getExceptionString(Exception e) {
		StringBuilder sb = new StringBuilder();
		try {
			StackTraceElement[] ste = e.getStackTrace();

			// With no stack frames the result is null rather than an empty string.
			if (ste == null || ste.length <= 0) {
				return null;
			} else {
				sb.append("\r\n@@出现异常@@" + e.toString() + "\r\n");
				for (int i = 0; i < ste.length; i++) {
					// Writes one line per frame, in the form "at Class(File.java:12) method".
					sb.append("at " + ste[i].getClassName() + "(")
							.append(ste[i].getFileName())
							.append(
									":" + ste[i].getLineNumber() + ") "
											+ ste[i].getMethodName()).append(
									"\r\n");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 显示日志并且输出到文件
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void showLogAndFile(String tag, String msg) {
		// Writes only to the file; nothing goes to logcat here.
		if (isOpenLog) {
			printLogToFile(tag, msg);
		}
	}
}
