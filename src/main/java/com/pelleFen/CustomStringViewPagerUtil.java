/*
 * Builds a tab bar of Buttons above a ViewPager from a title list and a matching fragment list,
 * with a colored line that slides under the selected tab. getFragmentView must be called first. It
 * stores the lists, inflates the layout, creates the buttons and divider views, attaches the pager
 * adapter and highlights the current tab. A selection made either by swiping or by a button click
 * reaches setHilightButton, which recolors the buttons and reports the index to the callback.
 * onPageSelected also animates the line from the column in lastIndex to the new one. The buttons,
 * the screen width dev_w and lastIndex are shared across these steps.
 */
package com.pelleFen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
public class CustomStringViewPagerUtil {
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
    private ArrayList<Button> titleButtons = new ArrayList<>();
    /**
     * 显示String Title 的数据
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * 对应Title数据的Fragment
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
     * 屏幕宽度
     */
    private int dev_w = 0;
    /** The page shown before the current one, where the selector line slides from. */
    private int lastIndex = 0;
    /**
     * tag
     */
    String TAG = "my";

    /**
     * 标题栏底部滚动条---高度
     */
    int titleDropLineH = 2;
    /**
     * 标题栏底部滚动条---颜色
     */
    int titleDropLineBgColor = Color.parseColor("#ff0000");
    /**
     * 标题栏文字大小
     */
    int titleSize = 14;
    /**
     * 标题栏颜色
     */
    int titleBgColor = Color.parseColor("#ffffff");
    /**
     * 标题栏文字分割线 颜色
     */
    int titleDivisionColor = Color.parseColor("#ffffff");
    /**
     * 标题栏文字分割线 宽度(dip)
     */
    int titleDivisionViewW = 2;

    /**
     * 标题栏文字 默认
     */
    String titleTextColor_def = "#5d5d5d";
    /**
     * 标题栏文字 选中
     */
    String titleTextColor_selected = "#333333";
    /**
     * 标题栏滚动条
     */
    private ImageView selector_Line;
    /**
     * 页面切换回调
     */
    private PageChangeCallBack backListen = null;
    /**
     * fragment Mananger
     */
    private FragmentManager fManager = null;

    /**
     * 切换回调接口
     */
    public interface PageChangeCallBack {
        /**
         * Receives the pager's current item, a 0-based position in the title and fragment lists.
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
    public View getFragmentView(ArrayList<String> Ts, ArrayList<Fragment> Fs, FragmentActivity mContext, FragmentManager fManager, PageChangeCallBack back) {

        // Only the references are stored, so later changes the caller makes to these lists are
        // seen by the adapter and the buttons.
        this.titles = Ts;
        this.fragments = Fs;
        this.mContext = mContext;
        this.backListen = back;
        this.fManager = fManager;
        // Without an explicit manager, pages are managed by the activity's support
        // FragmentManager.
        if (null == this.fManager) {
            this.fManager = mContext.getSupportFragmentManager();
        }


        View result = null;

        // When either list is reported empty, nothing is inflated and null is returned, so callers
        // must check the result.
        if (MethodUtils.listIsEmpty(titles)
                || MethodUtils.listIsEmpty(fragments)) {
            return result;
        }


        result = View.inflate(mContext, R.layout.custom_viewpager_fragment, null);
        titleContainer = (LinearLayout) result.findViewById(R.id.custom_titles);
        centreViewPager = (ViewPager) result.findViewById(R.id.custom_viewpage);
        selector_Line = (ImageView) result.findViewById(R.id.custom_title_drop_line);

        //屏幕宽度
        this.dev_w = DeviceUtil.getWindowWidth(mContext);
        //初始化tabSize
        this.tabSize = Ts.size();
        //注册点击事件
        initTitleView();
        //viewpager注册页面事件
        initViewPager();
        //高亮当前tab标题
        setHilightButton();
        // By this point setHilightButton has already fired the callback once for the initial page.
        return result;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {

        //定义适配器
        centreViewPager.setAdapter(new FragmentPagerAdapter(fManager) {

            // Page count comes from the fragments list, read on each call, so it always matches
            // the list's current size.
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
                Log.d(TAG, "--------changed:" + arg0);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Log.d(TAG, "-------scrolled arg0:" + arg0);
            }

            // Swipes, programmatic page changes and clicks on a different tab all arrive here.
            @Override
            public void onPageSelected(int arg0) {
                Log.d(TAG, "------selected:" + arg0);
                setHilightButton();


                //滚动位置
                int currIndex = lastIndex;
                lastIndex = arg0;
                int ts = titleButtons.size();
                // Multiplying before dividing keeps integer precision. With dev_w 1080 and 3 tabs,
                // moving from page 0 to page 2 gives from 0 and to 720.
                int from = (dev_w * (currIndex)) / ts;
                int to = (dev_w * arg0) / ts;
                TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
                animation.setDuration(100);
                // setFillAfter keeps the line at the target column after the 100 ms slide.
                animation.setFillAfter(true);
                // The line is resized to a full column, e.g. 360 px for 1080 px and 3 tabs, and to
                // a height of 2 dp. This differs from initTabLine, which subtracts the divider
                // width and uses titleDropLineH.
                selector_Line.setLayoutParams(new LinearLayout.LayoutParams(dev_w
                        / ts, DeviceUtil.dip2px(mContext, 2)));
                selector_Line.startAnimation(animation);
            }
        });

        // Called right after setting a fresh adapter. The initial highlight and callback come from
        // getFragmentView's explicit setHilightButton call.
        centreViewPager.setCurrentItem(0);

    }

    /**
     * 获取Viewpaer
     *
     * @return
     */
    public ViewPager getViewPager() {
        return centreViewPager;
    }

    /**
     * 初始化title按钮
     */
    private void initTitleView() {
        // Cleared so the list holds only the buttons for the current titles when getFragmentView
        // runs again on the same instance.
        titleButtons.clear();
        for (int i = 0; i < tabSize; i++) {
            final Button btnTitle = new Button(mContext);
            btnTitle.setText(titles.get(i));
            btnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            btnTitle.setTextColor(Color.parseColor(titleTextColor_def));
            btnTitle.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
            btnTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // When no shared listener is set, each button gets its own TitleListener bound to its
            // position.
            if (titleListener == null) {
                btnTitle.setOnClickListener(new TitleListener(i));
            } else {
                btnTitle.setOnClickListener(titleListener);
            }

            // The view id equals the tab position, starting at 0.
            btnTitle.setId(i);

            // Each button also gets a pixel width of an equal share of the screen, e.g. 1080 / 3 =
            // 360.
            btnTitle.setWidth(dev_w / tabSize);
            btnTitle.setBackgroundColor(titleBgColor);

            titleButtons.add(btnTitle);
            titleContainer.addView(btnTitle);


            //处理标题分割线显示
            if (i != tabSize - 1 && titleDivisionViewW > 0) {
                View tvLine = new View(mContext);
                tvLine.setBackgroundColor(titleDivisionColor);//分割线的颜色
                tvLine.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtil.dip2px(mContext, titleDivisionViewW), LinearLayout.LayoutParams.WRAP_CONTENT));
                titleContainer.addView(tvLine);
            }

        }

        //初始化tab下面选中线的位置-----在button的下面
        initTabLine();

    }

    /**
     * 设置颜色<br/>
     * 当前页面的按钮使用选中颜色，其他的按钮使用默认颜色<br/>
     * 按钮点击，相当于选中了该页面
     */
    public void setHilightButton() {
        // Every button is first reset to the default color, so exactly the current tab shows the
        // selected color.
        for (Button tv : titleButtons) {
            tv.setTextColor(Color.parseColor(titleTextColor_def));
        }
        // The index is read from the pager rather than from a click. titleButtons must therefore
        // hold at least as many buttons as the pager has pages.
        int index = centreViewPager.getCurrentItem();

        titleButtons.get(index).setTextColor(Color.parseColor(titleTextColor_selected));
        // The callback fires on every highlight, including re-clicks of the current tab and the
        // initial call.
        if (null != backListen) {
            backListen.changed(index);
        }
    }

    /**
     * Sizes and colors the sliding line under the first tab, and gives it an initial horizontal
     * offset through the image matrix.
     */
    private void initTabLine() {
        //注意:此处的2要和TranslateAnimation的参数对应，设置成一样的
        selector_Line.setLayoutParams(new LinearLayout.LayoutParams((dev_w / titleButtons.size()) - DeviceUtil.dip2px(mContext, titleDivisionViewW), DeviceUtil.dip2px(mContext, titleDropLineH)));
        selector_Line.setBackgroundColor(titleDropLineBgColor);//设置底部滚动线的颜色
        // With dev_w 1080, 3 tabs and a 2 dp divider at density 3 (6 px), the line is 360 - 6 =
        // 354 px wide and offset = (360 - (3 + 6)) / 2 = 175.
        int offset = ((dev_w / titleButtons.size()) - (3 + DeviceUtil.dip2px(mContext, titleDivisionViewW))) / 2;//计算偏移量
        //更新偏移量
        Matrix matrix = new Matrix();//创建矩阵对象
        matrix.postTranslate(offset, 0);//设置滚动条准备移动时的初始位置
        selector_Line.setImageMatrix(matrix); //设置初始位置

    }

    /**
     * 监听页面点击事件
     */
    public class TitleListener implements View.OnClickListener {
        /**
         * The tab position this listener selects.
         */
        private int i;

        public TitleListener(int i) {
            this.i = i;
        }

        @Override
        public void onClick(View arg0) {
            // Captured before the switch, because selecting the page that is already current does
            // not fire onPageSelected. The highlight and callback are then invoked by hand.
            boolean isCurrent = centreViewPager.getCurrentItem() == i;
            centreViewPager.setCurrentItem(i);
            if (isCurrent) {
                setHilightButton();
            }
            // The soft keyboard is hidden after every tab click.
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
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputmanger = ((InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
