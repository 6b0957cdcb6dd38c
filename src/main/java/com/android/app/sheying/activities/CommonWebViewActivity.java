/*
 * Shows a web page whose address comes from the intent's "URL" extra, with an optional "Title" for
 * the title bar, and closes at once when the address is null or empty. A WebViewClient keeps each
 * followed link inside the same view and pairs a progress dialog with page start, finish and
 * error. JavaScript, DOM storage, file access and the app cache are enabled before the first load.
 */
package com.android.app.sheying.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.app.ch.R;
import com.android.app.sheying.utils.OverrideWebChromeClient;
import com.utils.LogUtils;
import com.utils.ProgressDialogUtils;

import java.util.HashMap;

public class CommonWebViewActivity extends BaseActivity{
	private WebView webView;
	private HashMap<String, Object> data;
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.activity_common_webview);
			data = (HashMap<String, Object>) this.getIntent().getSerializableExtra("data");
			final String url=getIntent().getStringExtra("URL");
			String title=getIntent().getStringExtra("Title");
			// finish() does not end this method; the else branch is what keeps the view from being
			// set up without an address.
			if(url==null||url.equals("")){
				finish();
			}else{
				if(!TextUtils.isEmpty(title)) {
					titleBar.setCenterText(title);
				}
				
				webView = (WebView)findViewById(R.id.webView);
				webView.setWebViewClient(new WebViewClient()
		        {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            	view.loadUrl(url);
		            	LogUtils.showLog("myWeb", "shouldOverrideUrlLoading:"+url);
		                return true;
		            }
		            
		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		            	// Shown on every page start, including followed links. The finish and
		            	// error callbacks both dismiss it, so a failed load does not leave it on
		            	// screen.
		            	ProgressDialogUtils.showProgressDialog(CommonWebViewActivity.this);
		            	super.onPageStarted(view, url, favicon);
		            	LogUtils.showLog("myWeb", "onPageStarted");
		            }
		            
		            @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
		                ProgressDialogUtils.dismissProgressDialogNow();
		                LogUtils.showLog("myWeb", "onReceivedError");
                    }
		            
		            @Override
		            public void onPageFinished(WebView view, String url) {
		            	ProgressDialogUtils.dismissProgressDialogNow();
		            	LogUtils.showLog("myWeb", "onPageFinished");
     	                super.onPageFinished(view, url);
		            }
		            
		            
		        });
			
				WebSettings webSettings = webView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setDomStorageEnabled(true);
				// 不处理放大缩小按钮
				webSettings.setBuiltInZoomControls(false);
				// 暂时不处理宽屏
				webSettings.setUseWideViewPort(false);
				// 允许访问文件
				webSettings.setAllowFileAccess(true);
				// 启用JavaScript功能
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAppCacheEnabled(true);
				
				// 设置此 WebView 支持不同的 WebChromeClient 实例。
				webView.setWebChromeClient(new OverrideWebChromeClient());
				// Loads only after the client, settings and chrome client are in place, so the
				// first page uses them.
				webView.loadUrl(url);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
