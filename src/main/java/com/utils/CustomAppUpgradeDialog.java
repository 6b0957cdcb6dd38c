/*
 * Downloads a file from a server URL with xUtils HttpUtils, shows a ProgressDialog with a
 * percentage and a bar, and can open the package installer when the download ends. One lazily
 * created singleton holds the state of a single download: the activity, save path, dialog, request
 * handler and last shown progress. showUpgradeAppDialog stores the options, shows the dialog and
 * starts downloadApp. Its onLoading callbacks feed updateProgress, and onSuccess and onFailure
 * dismiss the dialog and clear the singleton. Cancelling the dialog pauses the request and asks
 * whether to quit, then either stops it or resumes it and shows the dialog again.
 */
package com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.myapi.R;
import com.lidroid.xutils.HttpUtils;
import com.network.BaseDataTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

/*******************************************************************************
 * 描 述： 下载APP进度条
 ******************************************************************************/
public class CustomAppUpgradeDialog {
	private TextView valueView, titleView;
	private ProgressBar mProgressBar;
	private boolean isInstall = true;
	private String titleContent;
	private boolean isCancelable;
	private Activity activity;
	private String savePath;
	private HttpUtils httpUtils = null;
	private HttpHandler<File> currentHandler;
	ProgressDialog progressDialog;
	/**
	 * Last percentage written to the views. It throttles updates to steps of at least 1 and is
	 * reset to 0 when a download ends.
	 */
	private float lastProgressValue = 0f;
	/**
	 * Set back to null when a download succeeds, fails or is stopped, so the next getInstance
	 * builds a fresh object with its own HttpUtils.
	 */
	private static CustomAppUpgradeDialog thisDialog;

	private CustomAppUpgradeDialog() {
		httpUtils = new HttpUtils();
	}

	public static CustomAppUpgradeDialog getInstance() {
		if (thisDialog == null) {
			// Checked again inside the lock so that two racing callers create only one instance.
			synchronized (CustomAppUpgradeDialog.class) {
				if (thisDialog == null) {
					thisDialog = new CustomAppUpgradeDialog();
				}
			}
		}
		return thisDialog;
	}

	public void showUpgradeAppDialog(Activity activity, String url) {
		// Defaults: install when done, no title, the default save path, and a cancelable dialog.
		showUpgradeAppDialog(activity, url, true, null, null, true);
	}

	public void showUpgradeAppDialog(Activity activity, String url,
			boolean isCancelable) {
		showUpgradeAppDialog(activity, url, true, null, null, isCancelable);
	}

	public void showUpgradeAppDialog(Activity activity, String url,
			boolean isInstall, String title, String saveFileName,
			boolean isCancelable) {
		try {
			this.isInstall = isInstall;
			this.titleContent = title;
			this.activity = activity;
			this.isCancelable = isCancelable;
			this.savePath = saveFileName;
			// A null or empty file name falls back to the download path from FileUtils.
			if (TextUtils.isEmpty(this.savePath)) {
				this.savePath = FileUtils.getAppDownloadName(activity);
			}
			// With an empty url nothing is shown or downloaded, though the fields above are
			// already overwritten.
			if (!TextUtils.isEmpty(url)) {
				show(activity, isCancelable);
				downloadApp(url, savePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new ProgressDialog on each call. It is called again to re-show progress after the
	 * user declines to quit.
	 */
	private void show(final Activity activity, final boolean isCancelable) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		if (isCancelable) {
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Pauses the request before asking. Choosing the positive button cancels
						// it; any other choice resumes it and reopens the progress dialog.
						public void onCancel(DialogInterface dialogInterface) {
							Log.i("download", "onCancel,time:"+System.currentTimeMillis());
							currentHandler.pause();
							OnClickListener listener = new OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									if (i == DialogInterface.BUTTON_POSITIVE) {
										stopUpgrade();
									}else{
										currentHandler.resume();
										// The dialog is not reopened when the download is almost
										// finished. For example, 99.5 skips the reopen, while 40
										// reopens it.
										if(lastProgressValue <= 99f)
										show(activity,isCancelable);
									}
								}
							};
							Log.i("download", "showDialog前,time:"+System.currentTimeMillis());
							DialogUtils.showDialog(activity, "退出更新", "是否现在退出更新?", "确定", "取消", listener, listener);
							Log.i("download", "showDialog后,time:"+System.currentTimeMillis());
						}
					});
		}
		Window window = progressDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		progressDialog.show();

		View view = activity.getLayoutInflater().inflate(
				R.layout.custom_app_update_layout, null);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The content is 19/20 of the display width; for example, 1080 px gives 1080*19/20 = 1026
		// px.
		LayoutParams lp = new LayoutParams(width * 19 / 20,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(0, 0, 0, 0);

		titleView = (TextView) view.findViewById(R.id.custom_update_title);
		valueView = (TextView) view
				.findViewById(R.id.custom_update_progressbar_value);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.custom_update_progressbar);
		valueView.setText("0%");
		mProgressBar.setProgress(0);

		if (titleContent != null) {
			titleView.setText(titleContent);
		}
		progressDialog.setContentView(view, lp);
	}

	/**
	 * Runs on the download callback thread. It updates only when vs is exactly 100 or differs by
	 * at least 1 from lastProgressValue. For example, with last 10.0, a value of 10.6 sleeps 100
	 * ms and is dropped, while 11.2 is posted.
	 */
	private void updateProgress(final float vs) {
		//如果进度值为100%，或者进行值大于上一次记录的进行值1%，进行界面更新。
		//不然，则让当前线程睡眠100ms,并且不更新进度。
		if ((vs != 100)&&(Math.abs(vs - lastProgressValue) < 1)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Posting via the view moves the work to the UI thread. lastProgressValue changes only
			// when the runnable runs, so several values can be posted before it catches up.
			valueView.post(new Runnable() {
				public void run() {
					float value = vs;
					// Only the displayed value is clamped to 100; lastProgressValue keeps the raw
					// vs.
					if (vs > 100) {
						value = 100;
					} 
					lastProgressValue = vs;
					// Shows two decimals; for example, 45.678 becomes "45.68".
					String v = new DecimalFormat("##0.00").format(value);
					Log.i("download","updateProgress--post ,值："+v);
					valueView.setText(v + "%");
					mProgressBar.setProgress((int) value);
				}
			});
		}
	}

	private void downloadApp(String filePath, String savaPath) {
		try {
			currentHandler = httpUtils.download(BaseDataTask.toServer(filePath), savaPath, true,
					false, new RequestCallBack<File>() {
						public void onLoading(long total, long current,
								boolean uploading) {
							// An unknown total (0 or less) produces no progress. For example,
							// 5,000,000 of 20,000,000 bytes gives 25.0.
							if (total > 0) {
								float value = (float) current / total * 100f;
								updateProgress(value);
							}
						}

						public void onSuccess(ResponseInfo<File> responseInfo) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// Reset so the next download's throttling starts from 0.
							lastProgressValue = 0f;
							progressDialog = null;
							if (isInstall) {
								installApp();
							}
							thisDialog = null;
						}

						public void onFailure(HttpException error, String msg) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							lastProgressValue = 0f;
							progressDialog = null;
							Toast.makeText(activity, "文件下载失败,请重试", Toast.LENGTH_SHORT)
									.show();
							thisDialog = null;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as stopUpgrade.
	 */
	public void dismiss() {
		stopUpgrade();
	}

	public void stopUpgrade() {
		try {
			// If no download was started, currentHandler is null and the exception is caught
			// below.
			currentHandler.cancel();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// If lastProgressValue is at least 1, this posts a reset of the views to 0%. If it is
			// below 1, the call only sleeps 100 ms on the calling thread.
			updateProgress(0f);
			thisDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the saved file as an Android package archive through a file Uri, using the activity
	 * stored by showUpgradeAppDialog.
	 */
	public void installApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
