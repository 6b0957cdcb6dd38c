/*
 * Hosts the four main tabs in a `ViewPager` and keeps the tab bar, the pager and each fragment's
 * `onResumeCallBack` in step. On create it sets up the shared image loader, builds the tabs and
 * fragments, registers the unread-count receiver and connects chat when the user is logged in but
 * chat is not. The tab at index i in `items` drives the fragment at index i in `fragments`. The
 * home tab's red dot is refreshed on resume, on each unread broadcast and after chat connects.
 */
package com.android.app.sheying.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.ch.R;
import com.android.app.sheying.fragments.BaseFragment;
import com.android.app.sheying.fragments.ChihFragment;
import com.android.app.sheying.fragments.HomeFragment;
import com.android.app.sheying.fragments.MyFragment;
import com.android.app.sheying.fragments.RestaurantFragment;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.utils.FileUtils;
import com.widget.FragmentTitleItem;

import io.rong.app.RongCloudEvent;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;

/**
 * 主界面：首页、餐厅、吃货、我的四个页签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static handle to the live main screen, set in `onMyCreate` and cleared in `onDestroy`.
	 */
	private static MainActivity currentActivity = null;

	private ViewPager viewPager;
	private FragmentTitleItem item1, item2, item3, item4;
	private ArrayList<BaseFragment> fragments;
	private ArrayList<FragmentTitleItem> items;
	/** 第一个显示的页签是否已回调过onResumeCallBack */
	private boolean firstShown = false;

	/**
	 * Refreshes the red dot whenever the unread broadcast registered in `onMyCreate` arrives; it
	 * is unregistered in `onDestroy`.
	 */
	private BroadcastReceiver redReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRed();
		}
	};

	public static MainActivity getCurrentActivity() {
		return currentActivity;
	}

	public int getCurrentIndex() {
		return viewPager.getCurrentItem();
	}

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		currentActivity = this;
		initImageLoader();
		setContentView(R.layout.custom_viewpager_main_layout);
		// 先取页签，页面中的fragment也有item1..item3
		item1 = (FragmentTitleItem) findViewById(R.id.item1);
		item2 = (FragmentTitleItem) findViewById(R.id.item2);
		item3 = (FragmentTitleItem) findViewById(R.id.item3);
		item4 = (FragmentTitleItem) findViewById(R.id.item4);
		initFragmentView();
		registerReceiver(redReceiver, new IntentFilter(MyRongYReceicer.GroupRedUpdata));
		connectChat();
	}

	/** 主界面是singleTask，注册后回到已有的主界面时也检查 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		connectChat();
	}

	/**
	 * 已登录而聊天未连接（应用重新启动、刚注册）时连接，连上后刷新首页的会话列表
	 */
	private void connectChat() {
		if (isLogin(this) && !RongCloudEvent.getInstance().isLogin()) {
			getRYtoken(false, new UserInfoCallBack() {
				@Override
				public void callBack() {
					sendBroadcast(new Intent(MyRongYReceicer.GroupViewUpdata));
					updateRed();
				}
			});
		}
	}

	private void initImageLoader() {
		// The loader is a process-wide singleton, so a second main screen instance reuses the
		// first configuration instead of initialising again.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// Loads run at priority 3 (NORM_PRIORITY - 2), newest requests first (LIFO), with a 2 MB
		// (2048 * 1024 bytes) LRU memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 与应用的图片目录同一个目录，清理缓存时一起清空
				.diskCache(new UnlimitedDiskCache(new File(FileUtils.getImageFilesPath(this)), null, new Md5FileNameGenerator()))
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(2048 * 1024)
				.memoryCache(new LruMemoryCache(2048 * 1024)).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 显示fragment的内容
	 */
	private void initFragmentView() {
		// The order here must match `fragments` below, because `onClick` uses a tab's list index
		// as the page index.
		items = new ArrayList<FragmentTitleItem>();
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		for (FragmentTitleItem item : items) {
			item.setOnClickListener(this);
		}
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HomeFragment());
		fragments.add(RestaurantFragment.newInstance(1));
		fragments.add(new ChihFragment());
		fragments.add(new MyFragment());
		for (int i = 0; i < fragments.size(); i++) {
			// Each fragment is told its own position in the pager.
			fragments.get(i).setIndex(i);
		}
		viewPager = (ViewPager) findViewById(R.id.custom_viewpage);
		// 四个页签都保留，页签里的子页面（餐厅、优惠）只在第一次创建时装入
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				// Pages are attached during update, so a fragment's view may still be null the
				// first time through; the check repeats on each update until the current page has
				// a view, then calls back once.
				super.finishUpdate(container);
				// 第一个页签显示出来时也回调
				if (!firstShown) {
					BaseFragment f = fragments.get(viewPager.getCurrentItem());
					if (f.getView() != null) {
						firstShown = true;
						f.onResumeCallBack();
					}
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				BaseFragment f = fragments.get(position);
				if (f.getView() != null) {
					// Setting the flag here also stops `finishUpdate` from calling the first page
					// again after the user has already switched pages.
					firstShown = true;
					f.onResumeCallBack();
				}
				// The pager is already at `position` here, so `setCurrentItem` only updates the
				// tab highlight and does not switch pages again.
				setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setCurrentItem(0);
	}

	/**
	 * 设置当前的fragment对象
	 */
	public void setCurrentItem(int position) {
		// Switches without animation, and only when the page differs, so calling this from
		// `onPageSelected` does not loop.
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position, false);
		}
		for (int i = 0; i < items.size(); i++) {
			// Exactly one tab, the one at `position`, is shown pressed.
			items.get(i).setPressedStatus(position == i);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four tab views are found in `items`; a click on any other view gives -1 and is
		// ignored.
		int index = items.indexOf(v);
		if (index >= 0) {
			setCurrentItem(index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateRed();
	}

	/**
	 * 有未读消息时首页页签显示红点
	 */
	public void updateRed() {
		int unread = 0;
		// When chat is not logged in the count stays 0 and the dot is hidden.
		if (RongCloudEvent.getInstance() != null && RongCloudEvent.getInstance().isLogin()) {
			unread = RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP,
					Conversation.ConversationType.PRIVATE);
		}
		item1.getRedImageView().setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(redReceiver);
		// Clears the static handle only if it still points here, so an older instance being
		// destroyed does not wipe a newer one.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}
}
