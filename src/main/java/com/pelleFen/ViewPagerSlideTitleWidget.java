/*
 * A LinearLayout that shows fragments in a ViewPager with a PagerTabStrip of text titles. The
 * constructors build nothing; setInitParams must be called once the view exists. It copies the
 * title and fragment lists, inflates the layout into this view, styles the strip and attaches an
 * adapter that serves pages and titles by position.
 */
package com.pelleFen;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.myapi.R;
import com.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * ViewPager滑动标题的组件
 */
public class ViewPagerSlideTitleWidget extends LinearLayout {

    /**
     * Filled by setInitParams; the adapter reads the pages from here.
     */
    private ArrayList<Fragment> pagerList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    private LayoutInflater inflater;
    private ImageView selector_Line;
    private ViewPager contentView;//内容部分
    private ViewPager viewPager;
    private PagerTabStrip titleView;
    private int tabSize;

    /**
     * Window size captured in setInitParams.
     */
    private int deW = 0;
    private int deH = 0;

    private FragmentActivity mActivity = null;


    public ViewPagerSlideTitleWidget(Context context) {
        super(context);
    }

    public ViewPagerSlideTitleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 页面参数的设置
     *
     * @param activity
     * @param title
     * @param pager
     * @param showItem          显示页面
     * @param titleColor        标题颜色
     * @param titleBgColor      标题背景颜色
     * @param titleBottomColor  标题底部线颜色
     * @param isShowBottomLine  是否显示在标题底部边边上面底部线
     */
    public void setInitParams(FragmentActivity activity, ArrayList<String> title,
                              ArrayList<Fragment> pager, int showItem, int titleColor, int titleBgColor, int titleBottomColor, boolean isShowBottomLine) {
        // The lists are copied with addAll, so later changes to the caller's lists do not affect
        // the pager.
        this.mActivity = activity;
        this.titleList.clear();
        this.titleList.addAll(title);
        this.pagerList.clear();
        this.pagerList.addAll(pager);
        this.tabSize = titleList.size();//页长度

        this.inflater = mActivity.getLayoutInflater();
        // Inflated directly into this layout, so the tab strip and pager become its children.
        inflater.inflate(R.layout.custom_viewpager_slide_layout, this);
        titleView = (PagerTabStrip) findViewById(R.id.tabstrip);
        contentView = (ViewPager) findViewById(R.id.viewpager);
        this.deW = DeviceUtil.getWindowWidth(mActivity);
        this.deH = DeviceUtil.getWindowHeight(mActivity);

        titleView.setDrawFullUnderline(isShowBottomLine);//是否显示在标题底部边边上面底部线
        titleView.setTextColor(titleColor);//标题颜色
        titleView.setBackgroundColor(titleBgColor);//标题背景颜色
        titleView.setTabIndicatorColor(titleBottomColor);//标题底部线颜色
        // 5 dp is converted to pixels for the gap between the strip's titles.
        titleView.setTextSpacing(DeviceUtil.dip2px(mActivity, 5));
        //加载
        init();
        // Runs after the adapter is set. ViewPager clamps an out-of-range showItem into 0 to count
        // - 1.
        contentView.setCurrentItem(showItem);//设置显示项第几项
    }

    private void init() {
        // Pages are managed by the activity's support FragmentManager.
        contentView.setAdapter(new MyFragmentPagerAdapter(mActivity.getSupportFragmentManager()));
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows the fragments, so titleList needs an entry for every page
            // position.
            return pagerList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same position in titleList.
            return titleList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates to the default behaviour.
            super.destroyItem(container, position, object);
        }


        @Override
        public Fragment getItem(int position) {

            return pagerList.get(position);
        }
    }


}
