/*
 * Installs a process-wide handler for uncaught exceptions that builds a crash report, logs it and
 * writes it to a file, then ends the process. The report holds a timestamp, the device model and
 * OS release, the app version and the stack traces of the exception and its causes. init must run
 * before any crash, because saveCrash reads the stored Context.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************
 * 描 述：程序异常捕获，输出到文件中
 ******************************************************************************/
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements UncaughtExceptionHandler {
	
    public static final String TAG = "CrashHandler";
    private UncaughtExceptionHandler mDefaultHandler;
    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static CrashHandler intance = new CrashHandler();
    private Context mContext;
    /**
     * Hyphen-separated pattern from year down to seconds, used as the first line of each report.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return intance;
    }

    /** 初始化 */
    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** 使用自己的处理程序 */
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the previous handler runs
        // only in that case; any real crash is handled here alone.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
        // Reached on every path, so the process always exits with status 1, even after delegating.
        System.exit(1);
    }

    private boolean handleException(Throwable ex) {
        boolean b = true;
        if (ex == null) {
            b = false;
        } else {
            /* 保存文件 */
            saveCrash(ex);
        }
        return b;
    }

    private void saveCrash(Throwable ex) {
        try {
            String devInfo = "手机型号："+Build.MODEL+",手机版本："+Build.VERSION.RELEASE;
            String appInfo = "应用版本号："+DeviceUtil.getVersion(mContext);
            StringBuffer sb = new StringBuffer();
            sb.append(formatter.format(new Date())).append("\n").append(devInfo).append("\n").append(appInfo);
             
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(new PrintWriter(writer));
            Throwable cause = ex.getCause();
            // Appends the trace of each cause in turn until getCause returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            
            String errmsg = writer.toString();
            sb.append("\n错误数据："+errmsg);
			Log.e(TAG, sb.toString());
			
			FileUtils.writeFile(sb.toString(),FileUtils.getAppErrorFileName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
