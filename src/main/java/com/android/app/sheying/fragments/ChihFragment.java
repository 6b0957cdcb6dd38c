/*
 * Shows a title bar over a two-tab pager of child fragments. Switching tabs changes the title
 * bar's right-hand action: the first tab gets a "筛选" button that opens ShaiXActivity, and the
 * second tab gets no action. When the filter screen returns, its result becomes request
 * parameters, and the first tab's fragment is reset and reloaded with them. onResumeCallBack asks
 * both child fragments to refresh.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.ShaiXActivity;
import com.pelleFen.CustomStringViewPagerUtil;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class ChihFragment extends BaseFragment {
    String name = "";
    private LinearLayout lineView;

    private TitleBar titleBar;
    private ChihItem1Fragment fragment1;
    private ChihItem2Fragment fragment2 = null;

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_chih, null);
        // Any failure while finding views or building the pager is printed and swallowed, so a
        // partly set-up view is still returned.
        try {
            lineView = (LinearLayout) view.findViewById(R.id.lineView);
            titleBar = (TitleBar) view.findViewById(R.id.titleBar);
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Titles and fragments are matched by position: "兴趣圈" (index 0) goes with fragment2, and "找吃友"
     * (index 1) goes with fragment1.
     */
    private void initView() {
        CustomStringViewPagerUtil view = new CustomStringViewPagerUtil();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("兴趣圈");
        titles.add("找吃友");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Existing child instances are reused when the view is rebuilt, so the fields keep
        // pointing at the same fragments that onActivityResult and onResumeCallBack use.
        if(fragment2 == null)
            fragment2 = new ChihItem2Fragment();
        fragments.add(fragment2);

        if (fragment1 == null)
            fragment1 = new ChihItem1Fragment();
        fragments.add(fragment1);

        View cView = view.getFragmentView(titles, fragments, getActivity(), getChildFragmentManager(), new CustomStringViewPagerUtil.PageChangeCallBack() {
            @Override
            public void changed(int currentIndex) {
                // Index 1 clears both the text and the click listener, so no stale filter action
                // stays on the second tab.
                if (currentIndex == 1) {
                    titleBar.setRightText("");
                    titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, null);
                } else {
                    titleBar.setRightText("筛选");
                    titleBar.setOnItemclickListner(
                            TitleBar.ClickType_RIGHT_TEXT
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (BaseActivity.isLoginAndToLogin(ChihFragment.this)) {
                                        Intent intent = new Intent(getActivity(), ShaiXActivity.class);
                                        // Started from the fragment, so the result comes back to
                                        // this fragment's onActivityResult under reqCode_saix.
                                        startActivityForResult(intent, reqCode_saix);
                                    }
                                }
                            }
                    );
                }
            }
        });
        lineView.addView(cView);

    }

    public static final int reqCode_saix = 2001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled; a cancelled filter screen leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case reqCode_saix:
                    // A missing "data" extra becomes an empty map, so the reload below still runs
                    // with no filters.
                    HashMap<String, Object> param = (HashMap<String, Object>) data.getSerializableExtra("data");
                    if (param == null)
                        param = new HashMap<>();
                    HashMap<String, Object> postP = new HashMap<>();
                    // The search text is moved out of the filter map and sent as "keyword". For
                    // example, {postKey:"abc", x:1} leaves param as {x:1} and postP as
                    // {keyword:"abc"}.
                    if (param.containsKey("postKey")) {
                        String value = MethodUtils.getValueFormMap(param, "postKey", "");
                        param.remove("postKey");
                        postP.put("keyword", value);
                    }
                    // The list is cleared and the page is reset to 1 before loading, so the
                    // filtered results replace the old list instead of being added to it.
                    fragment2.clear();
                    fragment2.setPage(1);
                    fragment2.loadFriends(getActivity(), param, postP);
                    break;
            }
        }
    }
    @Override
    public void onResumeCallBack() {
        super.onResumeCallBack();
        // No activity means the fragment is detached, and the children need a context to load.
        if(getActivity() == null)
            return;
        // The null checks are needed because the children are created only in initView, and the
        // parent may resume before that runs.
        if(fragment1!=null){
            fragment1.otherLoad(getActivity());
        }
        if (fragment2 != null){
            fragment2.otherLoad(getActivity());
        }
    }
}
