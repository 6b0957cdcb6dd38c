/*
 * Home screen that opens each demo screen, sets up the global image loader and voice recording,
 * and restyles a linked text. onCreate first initializes the image loader. It then builds the
 * voice helper, whose completion callback plays back the audio just recorded, and finally rebuilds
 * the spans of text1. click maps each button id to a demo activity, or shows a dialog for method2.
 */
package com.android.myapi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.utils.DialogUtils;
import com.utils.FileUtils;
import com.utils.XmlUtils;
import com.utils.voice.VoiceHandleAmrUtils;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
	private VoiceHandleAmrUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initImageLoader();
		utils = new VoiceHandleAmrUtils(this, FileUtils.getVoiceFilesPath(this),
				findViewById(R.id.method1), findViewById(R.id.mainId));
		utils.setVoiceListener(new VoiceHandleAmrUtils.VoiceListener() {
			@Override
			public void voiceCompleted(int len, Uri uri) {
				utils.play(uri);
			}
		});
		initTextView();
	}

	private void initTextView() {
		TextView text1 = (TextView) findViewById(R.id.text1);
		String str = "七大利空点击致沪变色指<a href=\"链接\">链接</a>破位 券商：适当修整\n才健康";
		// Html.fromHtml turns the anchor into a URLSpan, and LinkMovementMethod lets spans in this
		// view receive clicks.
		text1.setText(Html.fromHtml(str));
		text1.setMovementMethod(LinkMovementMethod.getInstance());
		if (text1.getText() instanceof Spannable) {
			String value = text1.getText().toString();
			Spannable span = (Spannable) text1.getText();
			URLSpan[] urls = span.getSpans(0, value.length(), URLSpan.class);
			SpannableStringBuilder sb = new SpannableStringBuilder(text1.getText());
			// The copy has all its spans dropped, so each original URLSpan is replaced by a
			// MySpanOnclick over the same range that shows a toast instead of opening a link.
			sb.clearSpans();
			for (URLSpan url : urls) {
				MySpanOnclick spanClick = new MySpanOnclick(url.getURL(), 1);
				sb.setSpan(spanClick, span.getSpanStart(url), span.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			URLSpan span1 = new URLSpan("http://www.baidu.com");
			// Characters 0 to 2 become a real link, index 4 gets a red background and 12 to 14
			// turn bold; each range excludes its end index.
			sb.setSpan(span1, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new BackgroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), 12, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			text1.setText(sb);
		}
	}

	/**
	 * Span that shows the link target taken from the URLSpan it replaced.
	 */
	class MySpanOnclick extends ClickableSpan {
		int type;
		String value;

		public MySpanOnclick(String value, int type) {
			this.type = type;
			this.value = value;
		}

		@Override
		public void onClick(View widget) {
			// The argument is a String, so this resolves to the String overload below: a long
			// toast that is also printed to standard output.
			toast("点击了:" + value);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initImageLoader() {
		// 注册图片加载库
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().memoryCacheSize(2048 * 1024)
				.memoryCache(new LruMemoryCache(2048 * 1024)).build();
		// Must run before ImageLoader is used anywhere else; the configuration keeps a 50 MB disk
		// cache with MD5-named files, a 2 MB LRU memory cache, lowered thread priority and
		// last-in-first-out loading.
		ImageLoader.getInstance().init(config);
	}

	public void click(View view) {
		Intent intent = null;
		int id = view.getId();
		if (id == R.id.pull1) {
			// 下拉刷新
			intent = new Intent(this, ActivityPullToListView.class);
		} else if (id == R.id.image1) {
			intent = new Intent(this, ActivityImageOperate.class);
		} else if (id == R.id.xutils) {
			intent = new Intent(this, ActivityXUtilsOperate.class);
		} else if (id == R.id.barcode) {
			intent = new Intent(this, ActivityBarcode.class);
		} else if (id == R.id.method2) {
			dialog();
		} else if (id == R.id.fragmentButton) {
			intent = new Intent(this, ActivityFragmentMain.class);
		}
		// method2 and unmatched ids leave intent null, so nothing is started.
		if (null != intent) {
			startActivity(intent);
		}
	}

	public void dialog() {
		DialogUtils.showDialog(this, "", "成功了", "ok", "", null, null);
	}

	/**
	 * Converts a nested XML sample into a map through XmlUtils and shows its text form.
	 */
	public void xmlAndMap() {
		String xml = "<root><name>zhang</name><map><name>zhang</name></map></root>";
		toast(XmlUtils.xml2Map(xml).toString());
	}

	/**
	 * Hides the base toast(Object) for String arguments, showing a long toast and also printing to
	 * the console.
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		System.out.println(msg);
	}

}
