/*
 * Third registration step, where the user writes a signature and picks tags in three categories.
 * Each category opens LableSettingActivity with its own current list as "data" and the other two
 * lists merged as "otherdata"; the chosen list comes back through onActivityResult, replaces
 * list1, list2 or list3, and is drawn as up to three labels per category. The register button
 * needs a non-empty signature and at least one tag, then posts the signature with the stored uid
 * and opens MainActivity. Pressing back also goes to MainActivity.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Three rows of three labels, blue for list1, red for list2 and yellow for list3, filled by
     * initLableView.
     */
    private TextView blue1, blue2, blue3, red1, red2, red3, yellow1, yellow2, yellow3,
            qianView;

    /**
     * Each list holds tag maps whose "name" value is shown as label text; they change only in
     * onActivityResult.
     */
    public ArrayList<HashMap<String, Object>> list1 = new ArrayList<>(), list2 = new ArrayList<>(),
            list3 = new ArrayList<>();

    /**
     * Request codes tie each category launch to the list that onActivityResult replaces.
     */
    public final static int reqCode_cqdd = 3001, reqCode_xakw = 3002, reqCode_xqah = 3003;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register2);
        blue1 = (TextView) findViewById(R.id.blue_1);
        blue2 = (TextView) findViewById(R.id.blue_2);
        blue3 = (TextView) findViewById(R.id.blue_3);
        red1 = (TextView) findViewById(R.id.red_1);
        red2 = (TextView) findViewById(R.id.red_2);
        red3 = (TextView) findViewById(R.id.red_3);
        yellow1 = (TextView) findViewById(R.id.yellow_1);
        yellow2 = (TextView) findViewById(R.id.yellow_2);
        yellow3 = (TextView) findViewById(R.id.yellow_3);
        qianView = (TextView) findViewById(R.id.qianm);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built fresh on each click so "otherdata" holds only the two categories not being edited.
        ArrayList<HashMap<String, Object>> tem = new ArrayList<>();
        switch (v.getId()) {
            case R.id.item1:
                Intent intent = new Intent(this, LableSettingActivity.class);
                intent.putExtra("fromType", 1);
                // The ArrayList is passed as a Serializable extra, so the launched screen gets a
                // copy rather than this list.
                intent.putExtra("data", list1);
                tem.addAll(list2);
                tem.addAll(list3);
                intent.putExtra("otherdata", tem);
                startActivityForResult(intent, reqCode_cqdd);
                break;
            case R.id.item2:
                Intent intent2 = new Intent(this, LableSettingActivity.class);
                intent2.putExtra("fromType", 2);
                intent2.putExtra("data", list2);
                tem.addAll(list1);
                tem.addAll(list3);
                intent2.putExtra("otherdata", tem);
                startActivityForResult(intent2, reqCode_xakw);
                break;
            case R.id.item3:
                Intent intent3 = new Intent(this, LableSettingActivity.class);
                intent3.putExtra("fromType", 3);
                intent3.putExtra("data", list3);
                tem.addAll(list1);
                tem.addAll(list2);
                intent3.putExtra("otherdata", tem);
                startActivityForResult(intent3, reqCode_xqah);
                break;
            case R.id.register:
               setData();
                break;
        }
    }

    public void setData() {
        // Not trimmed, unlike the other screens, so a signature of only spaces passes the empty
        // check.
        final String qm = qianView.getText().toString();
        if (TextUtils.isEmpty(qm)) {
            toast("签名不能为空");
            qianView.requestFocus();
        } else if (!(list1.size() > 0) && !(list2.size() > 0) && !(list3.size() > 0)) {
            toast("请最少设置一个标签");

        } else {
            httpFactory.raiseRequest(true, new BaseDataTask() {
                @Override
                public String getUrl() {
                    return Constants.SetUser_URL;
                }
                @Override
                public HashMap<String, Object> getGetParams() {
                    HashMap<String, Object> getP = new HashMap<>();
                    // The uid comes from the user info stored by RegisterActivity1's response.
                    getP.put("uid",getUid(RegisterActivity2.this.getApplicationContext()));
                    return getP;
                }

                @Override
                public HashMap<String, Object> getPostParams() {
                    HashMap<String, Object> getP = new HashMap<>();
                    // The signature is sent in the body under "info".
                    getP.put("info",qm);
                    return getP;
                }
                @Override
                public void onResponse(HttpResult result) {
                    if (result.isRet()) {
                        Intent intent = new Intent(RegisterActivity2.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other result codes leave every list and label as they were.
        if (resultCode == RESULT_OK) {
            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
            // A result without the "data" extra returns before redrawing.
            if (list == null) {
                return;
            }
            switch (requestCode) {
                case reqCode_cqdd:
                    // Clearing and refilling keeps the same list object, so the public field
                    // references stay valid.
                    list1.clear();
                    list1.addAll(list);
                    break;
                case reqCode_xakw:
                    list2.clear();
                    list2.addAll(list);
                    break;
                case reqCode_xqah:
                    list3.clear();
                    list3.addAll(list);
                    break;
            }
            // Redraws all three categories after any one changes.
            initLableView();

        }
    }

    public void initLableView() {
        // Every label is hidden first so a category that shrank loses its stale labels; for
        // example, list1 going from 3 to 1 tags hides blue_2 and blue_3.
        blue1.setVisibility(View.GONE);
        blue2.setVisibility(View.GONE);
        blue3.setVisibility(View.GONE);
        red1.setVisibility(View.GONE);
        red2.setVisibility(View.GONE);
        red3.setVisibility(View.GONE);
        yellow1.setVisibility(View.GONE);
        yellow2.setVisibility(View.GONE);
        yellow3.setVisibility(View.GONE);
        // Only the first three entries of each list are shown; any further entries stay in the
        // list but have no label.
        int size = list1.size();
        if (size > 0) {
            // Looks up the same view already held in blue1; the red and yellow blocks below repeat
            // this pattern.
            TextView textView = (TextView) findViewById(R.id.blue_1);
            textView.setText(MethodUtils.getValueFormMap(list1.get(0), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 1) {
            TextView textView = (TextView) findViewById(R.id.blue_2);
            textView.setText(MethodUtils.getValueFormMap(list1.get(1), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 2) {
            TextView textView = (TextView) findViewById(R.id.blue_3);
            textView.setText(MethodUtils.getValueFormMap(list1.get(2), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }

        size = list2.size();
        if (size > 0) {
            TextView textView = (TextView) findViewById(R.id.red_1);
            textView.setText(MethodUtils.getValueFormMap(list2.get(0), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 1) {
            TextView textView = (TextView) findViewById(R.id.red_2);
            textView.setText(MethodUtils.getValueFormMap(list2.get(1), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 2) {
            TextView textView = (TextView) findViewById(R.id.red_3);
            textView.setText(MethodUtils.getValueFormMap(list2.get(2), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }

        size = list3.size();
        if (size > 0) {
            TextView textView = (TextView) findViewById(R.id.yellow_1);
            textView.setText(MethodUtils.getValueFormMap(list3.get(0), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 1) {
            TextView textView = (TextView) findViewById(R.id.yellow_2);
            textView.setText(MethodUtils.getValueFormMap(list3.get(1), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
        if (size > 2) {
            TextView textView = (TextView) findViewById(R.id.yellow_3);
            textView.setText(MethodUtils.getValueFormMap(list3.get(2), "name", ""));
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackKeyCall() {
        // Back opens MainActivity and finishes, leaving registration without saving the signature.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
        // The result of BaseActivity's handler is returned after navigation has already been
        // started.
        return super.onBackKeyCall();
    }
}
