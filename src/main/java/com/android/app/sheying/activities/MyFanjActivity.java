/*
 * Lists the logged-in user's groups in a pull-to-refresh list filled page by page through
 * loadGroups. Pull down refreshes and pull up loads more. Each row's button opens a RongIM group
 * conversation for that row. The first page is requested at the end of onMyCreate.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFanjActivity extends BaseActivity {

    /**
     * Read once in onMyCreate and passed to every loadGroups call.
     */
    private String uid = null;
    private MyPullToRefreshListView listView;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private MyAdatper adapter;
    private int page = 1;
    private int pagesize = 20;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_fanju);
        uid = getUid(getApplicationContext());
        listView = (MyPullToRefreshListView) findViewById(R.id.listView);
        adapter = new MyAdatper(listData, listView);
        listView.setAdapter(adapter);
        // BOTH enables pull down (refresh) and pull up (next page) on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                adapter.refreshData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                adapter.loadData();
            }
        });
        // The first page is fetched through loadData rather than refreshData.
        adapter.loadData();
    }

    class MyAdatper extends MyListViewPageAdatper {

        public MyAdatper(List<HashMap<String, Object>> list,
                         MyPullToRefreshListView listView) {
            super(list, listView);

        }

        /**
         * Inflates item_fanju and fills a ViewHolder only for a new row; a recycled row reuses the
         * holder from its tag.
         */
        @Override
        public View bingDataToListView(final HashMap<String, Object> bean,
                                       View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View
                        .inflate(MyFanjActivity.this, R.layout.item_fanju, null);
                holder.imgView = (ImageView) convertView
                        .findViewById(R.id.favorablepic);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.titleView);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                holder.kwView = (TextView) convertView
                        .findViewById(R.id.kwView);
                holder.addressView = (TextView) convertView
                        .findViewById(R.id.address);
                holder.linkView = (TextView) convertView
                        .findViewById(R.id.shoppingNo);

                holder.smView = (TextView) convertView.findViewById(R.id.instruction);
                holder.button = (TextView) convertView.findViewById(R.id.orderState);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Resets the image to the placeholder before the load starts, so a recycled row
            // doesn't keep the previous row's picture.
            holder.imgView.setImageResource(R.drawable.cai_def);
            ImageUtils.loadImage(
                    getImagePath(MethodUtils.getValueFormMap(bean, "photo", "")),
                    holder.imgView, R.drawable.cai_def);

            holder.titleView.setText(MethodUtils.getValueFormMap(bean, "name", ""));
            holder.timeView.setText(MethodUtils.getValueFormMap(bean, "time_area", ""));
            try {
                String conditions = MethodUtils.getValueFormMap(bean, "conditions", "");
                // A missing or empty "conditions" value is shown as "无限制".
                if (TextUtils.isEmpty(conditions)) {
                    conditions = "无限制";
                }
                holder.linkView.setText(conditions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String sm = MethodUtils.getValueFormMap(bean, "details", "");
            // The prefix is always shown; an empty "details" value leaves only "饭局说明：".
            holder.smView.setText("饭局说明：" + sm);
            // bean is the final row map, so the click reads the id and name of the row bound at
            // the time of this call.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String gId = MethodUtils.getValueFormMap(bean, "id", "");
                    String gName = MethodUtils.getValueFormMap(bean, "name", "");
                    // The row's "id" is used as the group conversation id and its "name" as the
                    // title; either may be "" if the key is absent.
                    RongIM.getInstance().startConversation(MyFanjActivity.this, Conversation.ConversationType.GROUP, gId, gName);
                }
            });

            return convertView;
        }

        /**
         * Forwards the base adapter's page and size to loadGroups with the stored uid.
         */
        @Override
        public void loadDataByPageSize(int page, int pagesize, DataCallback callback) {
            loadGroups(uid, page, pagesize, callback);
        }
    }

    /**
     * Caches row child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView imgView;
        public TextView titleView;
        public TextView timeView;
        public TextView kwView;
        public TextView addressView;
        public TextView linkView;
        public TextView smView;
        public TextView button;

    }

}
