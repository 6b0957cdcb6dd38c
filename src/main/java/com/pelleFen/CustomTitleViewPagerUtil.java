/*
 * Places caller-supplied title views in a row above a ViewPager of matching fragments. Unlike the
 * String variant, it does no recoloring and has no sliding line. getFragmentView stores the lists,
 * inflates the layout, adds the views with optional dividers and attaches the adapter. Every page
 * selection, by swipe or by click, ends in setHilightButton, which only reports the current index
 * to the callback. The caller is therefore responsible for any visual change of the selected
 * title.
 */
package com.pelleFen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.myapi.R;
import com.utils.DeviceUtil;
import com.utils.MethodUtils;

import java.util.ArrayList;

/**
 * 1.可以自定义选项卡标题,以及点击事件
 * 2.可以传入输数长度固定的标题数组
 * 3.传入的Fragment的数组必须和标题数组一一对应
 * 4.若实现Fragment生命周期的变化请自行在Fragment的OnResume代码块里面进行
 * 5.若实现Fragment加载的变化请自行在Fragment的setUserVisibleHint中进行
 */
public class CustomTitleViewPagerUtil {
    /**
     * 标题容器
     */
    private LinearLayout titleContainer = null;
    /**
     * 显示的Fragment的界面
     */
    private ViewPager centreViewPager = null;
    /**
     * 显示Title的控件
     */
    private ArrayList<View> titleViews = new ArrayList<>();
    /**
     * 对应Title的Fragment
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * 上下文
     */
    public FragmentActivity mContext = null;
    /**
     * 点击事件的监听
     */
    private TitleListener titleListener;
    /**
     * 页面的长度
     */
    private int tabSize;
    /**
     * tag
     */
    String TAG = "my";

    /**
     * 标题栏文字分割线 颜色
     */
    int titleDivisionColor = Color.parseColor("#ffffff");
    /**
     * 标题栏文字分割线 宽度(dip)
     */
    int titleDivisionViewW = 0;


    /**
     * 页面切换回调
     */
    private PageChangeCallBack backListen = null;

    /**
     * 切换回调接口
     */
    public interface PageChangeCallBack {
        /**
         * Receives the 0-based position of the page now shown, which matches the clicked title's
         * position.
         */
        void changed(int index);
    }

    /**
     * 设置内容
     *
     * @param Ts
     * @param Fs
     * @param mContext
     * @param back
     * @return
     */
    public View getFragmentView(ArrayList<View> Ts, ArrayList<Fragment> Fs, FragmentActivity mContext, PageChangeCallBack back) {

        // The caller's lists are stored by reference, and each title view is added into this
        // class's container.
        this.titleViews = Ts;
        this.fragments = Fs;
        this.mContext = mContext;
        this.backListen = back;

        View result = null;

        // When either list is reported empty, no layout is built and null is returned.
        if (MethodUtils.listIsEmpty(titleViews)
                || MethodUtils.listIsEmpty(fragments)) {
            return result;
        }


        result = View.inflate(mContext, R.layout.custom_viewpager_fragment, null);
        titleContainer = (LinearLayout) result.findViewById(R.id.custom_titles);
        centreViewPager = (ViewPager) result.findViewById(R.id.custom_viewpage);

        //初始化tabSize
        this.tabSize = Ts.size();
        //注册Title点击事件
        initTitleView();
        //viewpager注册页面事件
        initViewPager();
        //通知当前选中的页面
        setHilightButton();
        return result;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {

        //定义适配器
        centreViewPager.setAdapter(new FragmentPagerAdapter(mContext.getSupportFragmentManager()) {

            // Read from the fragments list on each call, so the count tracks that list.
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int pos) {
                return fragments.get(pos);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                // Only delegates to the default behaviour.
                super.finishUpdate(container);
            }
        });

        // 注册页面切换事件的处理
        centreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Forwards every page selection to the callback through setHilightButton.
                setHilightButton();
            }
        });

        // The first callback for page 0 comes from getFragmentView's explicit setHilightButton
        // call, not from this line.
        centreViewPager.setCurrentItem(0);

    }

    /**
     * 初始化title按钮
     */
    private void initTitleView() {
        // Each view must not already have a parent, since it is added directly to the container.
        for (int i = 0; i < tabSize; i++) {
            View view = titleViews.get(i);
            // When no shared listener is set, each view gets a TitleListener bound to its
            // position.
            if (titleListener == null) {
                view.setOnClickListener(new TitleListener(i));
            } else {
                view.setOnClickListener(titleListener);
            }
            // Zero width with weight 1 gives every title an equal share of the row.
            titleContainer.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            //处理标题分割线显示
            if (i != tabSize - 1 && titleDivisionViewW > 0) {
                View tvLine = new View(mContext);
                tvLine.setBackgroundColor(titleDivisionColor);//分割线的颜色
                tvLine.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtil.dip2px(mContext, titleDivisionViewW), LinearLayout.LayoutParams.WRAP_CONTENT));
                titleContainer.addView(tvLine);
            }
        }
    }

    /**
     * 把当前选中的页面回调给调用者
     */
    public void setHilightButton() {
        // The index is reported as is; no title view is changed here.
        int index = centreViewPager.getCurrentItem();

        if (null != backListen) {
            backListen.changed(index);
        }
    }

    /**
     * 监听标题点击事件
     */
    public class TitleListener implements View.OnClickListener {
        private int i;

        public TitleListener(int i) {
            this.i = i;
        }

        @Override
        public void onClick(View arg0) {
            // Captured first, because re-selecting the current page fires no onPageSelected. The
            // callback is therefore invoked directly for that case.
            boolean isCurrent = centreViewPager.getCurrentItem() == i;
            centreViewPager.setCurrentItem(i);
            if (isCurrent) {
                setHilightButton();
            }
            // The soft keyboard is hidden after every title click.
            hideInputThread(mContext);
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param act
     */
    public static void hideInputThread(Activity act) {
        // 隐藏软键盘
        View view = act.getCurrentFocus();
        // Nothing is hidden when no view has focus.
        if (view != null) {
            InputMethodManager inputmanger = ((InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
