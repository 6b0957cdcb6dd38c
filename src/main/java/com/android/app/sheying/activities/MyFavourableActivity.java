/*
 * Lists the logged-in user's discounts in a pull-to-refresh list. Pages come from
 * loadMyDiscountList, and each row map is converted to a DiscountBean for display and navigation.
 * Tapping a row opens FavourableDetailActivity. A row that is not marked used instead shows a
 * button, and that button picks a destination from the discount's type and shop ids. The list is
 * refreshed in onResume, which also serves as the first load, because initView only wires the
 * views.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.utils.ConstantsHelper;
import com.android.app.sheying.utils.DateUtils;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的优惠
 */
public class MyFavourableActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row maps given to MyAdatper; each is copied into a new DiscountBean whenever it is bound or
     * tapped.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private MyPullToRefreshListView listView;
    private MyAdatper adatper;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myfavourable);
        initView();
    }

    private void initView() {
        try {
            titleBar = (TitleBar) findViewById(R.id.titleBar);
            listView = (MyPullToRefreshListView) findViewById(R.id.listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (parent != null) {
                        HashMap<String, Object> item = (HashMap<String, Object>) parent
                                .getItemAtPosition(position);
                        // A fresh bean per tap copies the row map, so the extras below come from
                        // the tapped row only.
                        DiscountBean bean = new DiscountBean();
                        bean.fromHashMap(item);
                        Intent i = new Intent();
                        // Passes the status, discount id and shop count on to the detail screen
                        // under the keys that activity reads.
                        i.putExtra("btnName", bean.getStatus());
                        i.putExtra("discount_id", bean.getId());
                        i.putExtra("shopSize", bean.getRidSize());
                        i.setClass(MyFavourableActivity.this,FavourableDetailActivity.class);
                        startActivity(i);
                    }
                }
            });
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    adatper.refreshData();

                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    adatper.loadData();

                }

            });
            adatper = new MyAdatper(listData, listView);
            listView.setAdapter(adatper);
            // BOTH enables pull down (refresh) and pull up (next page).
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on the first resume and on every later return, so the list reloads whenever the
        // screen comes back into view.
        adatper.refreshData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
        Intent i = new Intent();
        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * Caches row child views for reuse through the row's tag.
     */
    static class Holder {
        ImageView logo;
        TextView name;

        TextView conditions;
        TextView useed;
        TextView expire;
        Button unused;
    }

    class MyAdatper extends MyListViewPageAdatper {

        public MyAdatper(List<HashMap<String, Object>> list,
                         MyPullToRefreshListView listView) {
            super(list, listView);
        }

        @Override
        public View bingDataToListView(HashMap<String, Object> data,
                                       View convertView) {

            Holder hold = null;
            if (convertView == null) {
                hold = new Holder();
                convertView = View.inflate(MyFavourableActivity.this,
                        R.layout.item_myfavourable_usestate_item, null);
                hold.logo = (ImageView) convertView
                        .findViewById(R.id.logo);
                hold.name = (TextView) convertView.findViewById(R.id.name);
                hold.conditions = (TextView) convertView.findViewById(R.id.conditions);
                hold.expire = (TextView) convertView.findViewById(R.id.expire);
                hold.unused = (Button) convertView.findViewById(R.id.unused);
                hold.useed = (TextView) convertView.findViewById(R.id.useed);
                convertView.setTag(hold);
            } else {

                hold = (Holder) convertView.getTag();
            }

            DiscountBean bean = new DiscountBean();
            bean.fromHashMap(data);

            hold.name.setText(bean.getName());
            hold.conditions.setText(bean.getConditions());

            // The text from DateUtils.getExpireTime is followed by "天后到期", so a result of "3"
            // shows "3天后到期".
            String time = DateUtils.getExpireTime(bean.getEndDateTime());
            hold.expire.setText(time+"天后到期");
            // Both branches set both views' visibility, so a recycled row never keeps the previous
            // row's used or unused state.
            if (ConstantsHelper.BTN_USEED.equals(bean.getStatus())) {
                hold.unused.setVisibility(View.GONE);
                hold.useed.setVisibility(View.VISIBLE);
            } else {
                hold.useed.setVisibility(View.GONE);
                hold.unused.setVisibility(View.VISIBLE);
                hold.unused.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        // Type "4" opens the discount's URL in a web view titled with its name;
                        // every other type goes to shop pages.
                        if ("4".equals(bean.getType())) {//线上
                            i.putExtra("URL", bean.getUrl());
                            i.putExtra("Title", bean.getName());
                            i.setClass(MyFavourableActivity.this, CommonWebViewActivity.class);
                        } else {//线下
                            String rid = bean.getRid();
                            // A comma in rid means several shops: "12,15" opens
                            // SelectShopListActivity by discount id, while "12" opens
                            // ShopDetailActivity for that one shop.
                            if (rid.contains(",")) {
                                i.putExtra("discount_id", bean.getId());
                                i.setClass(MyFavourableActivity.this, SelectShopListActivity.class);
                            } else {
                                i.putExtra("rid", rid);
                                i.setClass(MyFavourableActivity.this, ShopDetailActivity.class);
                            }
                        }
                        startActivity(i);
                    }
                });

            }
            ImageUtils.loadImage(
                    getImagePath(MethodUtils.getValueFormMap(data, "logo", "")),hold.logo, R.drawable.cai_def);
            return convertView;
        }

        @Override
        public void loadDataByPageSize(int page, int pagesize,
                                       DataCallback callback) {
            // Requests the current uid's discounts with a null second argument and "1" as the
            // third, using the base adapter's page values.
            loadMyDiscountList(getUid(getApplicationContext()), null, "1",
                    page, pagesize, callback);
        }

    }

}
