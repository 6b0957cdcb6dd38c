/*
 * Shows a paged, pull-to-refresh list of a user's dinner entries, loaded through loadUserAbout
 * with the current uid. initView first sets uid and fromType. It then wires row taps to
 * BossDinnerDetailActivity and pull gestures to the adapter's refreshData and loadData, and starts
 * the first refresh; onRestart refreshes again. Each row's state button gets a QuitGroupListener
 * that calls GroupQuit. On a successful result it removes that row from the adapter and deletes a
 * matching preferences key. A fromType of "2" changes the title and hides every row's state
 * button.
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
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.utils.SharedPreferencesHelper;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的约饭
 */
public class MyDinnerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row maps handed to MyAdatper; each map is read by key ("id", "name", "logo" and so on) when
     * a row is bound or tapped.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private MyPullToRefreshListView listView;
    private MyAdatper adatper;
    private SharedPreferencesHelper preferUtils;
    /**
     * Read when each page is requested and when a quit is clicked, not captured, so the value set
     * in initView applies to all later calls.
     */
    private String uid = "";
    /**
     * Only the value "2" changes behaviour: it swaps the title text and hides the quit buttons;
     * any other value keeps the defaults.
     */
    private String fromType = "";

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mydinner);

        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter is assigned late in initView, inside a try block, so it can still be null
        // here if setup threw first.
        if (adatper != null) {
            adatper.refreshData();
        }
    }

    private void initView() {
        try {

            // The logged-in uid is taken first so that a "uid" extra read below can replace it;
            // swapping the order would let the login value win.
            if (isLoginAndToLogin(this)) {
                uid = getUid(this);
            }
            Intent i = getIntent();
            if (i != null) {
                if (i.hasExtra("uid")) {
                    uid = i.getStringExtra("uid");
                }
                if (i.hasExtra("fromType")) {
                    fromType = i.getStringExtra("fromType");
                }
            }

            // Used only by QuitGroupListener to delete a cached key after a successful quit.
            preferUtils = SharedPreferencesHelper
                    .getInstance(getApplicationContext());

            titleBar = (TitleBar) findViewById(R.id.titleBar);
            if ("2".equals(fromType)) {
                titleBar.setCenterText("他参与的老板约饭");
            }
            listView = (MyPullToRefreshListView) findViewById(R.id.listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (parent != null) {
                        // The cast relies on the adapter's items being the HashMap rows from
                        // listData.
                        HashMap<String, Object> data = (HashMap<String, Object>) parent
                                .getItemAtPosition(position);
                        Intent i = new Intent();
                        // The row's "id" is sent as "gid"; a row without "id" sends "".
                        i.putExtra("gid", MethodUtils.getValueFormMap(data, "id", ""));
                        i.setClass(MyDinnerActivity.this,
                                BossDinnerDetailActivity.class);
                        startActivity(i);
                    }

                }
            });
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // A pull down reloads from the start, while a pull up below asks the adapter
                    // for the next page.
                    adatper.refreshData();

                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    adatper.loadData();

                }

            });
            // The listeners above only fire on user gestures, so creating the adapter after them
            // is fine; refreshData at the end performs the first load.
            adatper = new MyAdatper(listData, listView);
            listView.setAdapter(adatper);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            adatper.refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class Holder {

        ImageView logo;
        TextView name;
        TextView area;
        TextView pv;
        TextView comment;
        TextView conditions;
        TextView number;
        TextView time_area;
        TextView details;
        Button state;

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
            // A null convertView means a new row, which is inflated and tagged with a fresh
            // Holder; otherwise the recycled row's Holder is reused.
            if (convertView == null) {
                hold = new Holder();
                convertView = View.inflate(MyDinnerActivity.this,
                        R.layout.item_mydinner_sign_item, null);
                hold.logo = (ImageView) convertView
                        .findViewById(R.id.photo);
                hold.name = (TextView) convertView.findViewById(R.id.name);
                hold.time_area = (TextView) convertView.findViewById(R.id.time_area);
                hold.area = (TextView) convertView.findViewById(R.id.area);
                hold.conditions = (TextView) convertView.findViewById(R.id.conditions);
                hold.details = (TextView) convertView.findViewById(R.id.details);
                hold.pv = (TextView) convertView.findViewById(R.id.pv);
                hold.comment = (TextView) convertView.findViewById(R.id.comment);
                hold.number = (TextView) convertView.findViewById(R.id.number);
                hold.state = (Button)convertView.findViewById(R.id.state);

                convertView.setTag(hold);
            } else {

                hold = (Holder) convertView.getTag();
            }

            hold.name.setText(MethodUtils.getValueFormMap(data, "name", ""));
            hold.time_area.setText(MethodUtils.getValueFormMap(data, "time_area", ""));
            hold.area.setText(MethodUtils.getValueFormMap(data, "area", ""));
            hold.conditions.setText(MethodUtils.getValueFormMap(data, "conditions", ""));
            hold.details.setText(MethodUtils.getValueFormMap(data, "details", ""));
            hold.pv.setText(MethodUtils.getValueFormMap(data, "pv", ""));
            hold.comment.setText(MethodUtils.getValueFormMap(data, "comment", ""));
            hold.number.setText(MethodUtils.getValueFormMap(data, "number", ""));
            // Nothing sets the button back to visible, but fromType is fixed once initView runs,
            // so every row gets the same treatment.
            if ("2".equals(fromType)) {
                hold.state.setVisibility(View.GONE);
            }
            final String gid = MethodUtils.getValueFormMap(data, "id", "");
            // A new listener on each bind points a recycled row's button at the row now shown, not
            // at the one it showed before.
            hold.state.setOnClickListener(new QuitGroupListener(this, gid, data));
            ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(data, "logo", "")),hold.logo, R.drawable.cai_def);

            return convertView;
        }

        /**
         * The base adapter supplies the page numbers; this forwards them with the current uid to
         * loadUserAbout.
         */
        @Override
        public void loadDataByPageSize(int page, int pagesize,
                                       DataCallback callback) {
            loadUserAbout(uid, page, pagesize, callback);
        }

        /**
         * List.remove(Object) uses HashMap.equals, so it drops the first row whose contents match
         * data. The notify call then redraws the list.
         */
        public void removeRow(HashMap<String, Object> data) {
            this.getListData().remove(data);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Holds the adapter, the group id and the row map so a successful quit can drop exactly that
     * row.
     */
    public class QuitGroupListener implements View.OnClickListener {

        private MyAdatper adapter;
        private String gid;
        private HashMap<String, Object> data;

        public QuitGroupListener(MyAdatper adapter, String gid,
                                 HashMap<String, Object> data) {
            super();
            this.adapter = adapter;
            this.gid = gid;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // For uid "7" and gid "42" the key is "bossdinnerdetail|7=42".
            final String key = "bossdinnerdetail|" + uid
                    + "=" + gid;
            GroupQuit(uid, gid, new ResponseCallBack() {
                @Override
                public void callback(Object obj) {
                    // Only an HttpResult whose isRet is true removes the row and the key; null,
                    // any other object or a false result leaves both in place.
                    if (obj != null && obj instanceof HttpResult) {

                        HttpResult result = (HttpResult) obj;
                        if (result.isRet()) {
                            adapter.removeRow(data);
                            preferUtils.delete(key);

                        }
                    }

                }
            });
        }
    }

}
