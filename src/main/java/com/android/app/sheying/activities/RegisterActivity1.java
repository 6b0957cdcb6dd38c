/*
 * Second registration step. It collects nickname, sex, birthday and password for the phone passed
 * by RegisterActivity, validates them, and posts them to the register endpoint with the phone as a
 * query parameter. On success it stores the returned uid and phone, plus the entered nickname, in
 * the user bean, sets the login flag and opens RegisterActivity2. The birthday field is filled
 * only through the date picker, which rejects today and later dates.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.utils.Constants;
import com.dialog.timeView.CustomDateTimePicker;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DialogUtils;
import com.utils.MethodUtils;

import java.util.HashMap;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "phone" extra in onMyCreate and sent as the query parameter of the register
     * request.
     */
    private String phone = "";

    private EditText niC, passwd;

    private RadioGroup group;

    private RadioButton sexM, sexW;

    private TextView birthday;

    private boolean isMan = true;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register1);
        phone = getIntent().getStringExtra("phone");
        niC = (EditText) findViewById(R.id.reg_nicheng);
        group = (RadioGroup) findViewById(R.id.groupView);
        sexM = (RadioButton) findViewById(R.id.reg_sex_m);
        sexW = (RadioButton) findViewById(R.id.reg_sex_w);
        // Read-only text filled by the date picker; the click listener opens the picker.
        birthday = (TextView) findViewById(R.id.reg_birthday);
        passwd = (EditText) findViewById(R.id.reg_password);
        findViewById(R.id.register).setOnClickListener(this);
        birthday.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                final String ncValue = niC.getText().toString().trim();

                final String birValue = birthday.getText().toString().trim();

                final String pwValue = passwd.getText().toString().trim();

                String sexValue;

                // Sex is derived from the checked button: male gives "0", and anything else,
                // including no selection, gives "1".
                if (group.getCheckedRadioButtonId() == R.id.reg_sex_m) {
                    sexValue = "0";
                } else {
                    sexValue = "1";
                }

                // Checks run in order: nickname empty, nickname too long, password empty, birthday
                // empty; the first failure stops.
                if (TextUtils.isEmpty(ncValue)) {
                    toast(this, "昵称不能为空");
                    niC.requestFocus();
                } else if (ncValue.length() > 10) {
                    toast("昵称最大长度10位");
                } else if (TextUtils.isEmpty(pwValue)) {
                  // TODO: 密码格式判断
                    toast(this, R.string.msg_passwd_error);
                    passwd.requestFocus();
                } else if (TextUtils.isEmpty(birValue)) {
                    toast(this, "生日不能为空");
                    birthday.requestFocus();
                } else {
                    // All values are final locals captured by the task, so later edits to the form
                    // do not change a request already raised.
                    httpFactory.raiseRequest(true, new BaseDataTask() {

                        @Override
                        public String getUrl() {
                            return Constants.Register_URL;
                        }

                        @Override
                        public HashMap<String, Object> getGetParams() {
                            HashMap<String, Object> getP = new HashMap<>();
                            getP.put("phone", phone);
                            return getP;
                        }

                        @Override
                        public HashMap<String, Object> getPostParams() {
                            HashMap<String, Object> postP = new HashMap<>();
                            postP.put("password", pwValue);
                            postP.put("nickname", ncValue);
                            postP.put("sex", sexValue);
                            postP.put("birthday", birValue);
                            return postP;
                        }

                        @Override
                        public boolean isPostRequest() {
                            return true;
                        }

                        @Override
                        public void onResponse(HttpResult result) {
                            if (result.isRet()) {
                                HashMap<String, Object> values = (HashMap<String, Object>) result.getData();
                                // If data is null the bean and login flag are left unchanged, but
                                // the flow still moves on to RegisterActivity2.
                                if (values != null) {

                                    // The current bean is updated in place with the server's uid
                                    // and phone plus the local nickname, then passed to
                                    // setUserInfo.
                                    UserBean bean = getUserInfo(getApplicationContext());
                                    bean.setUid(MethodUtils.getValueFormMap(values, "uid", ""));
                                    bean.setMobile(MethodUtils.getValueFormMap(values, "phone", ""));
                                    bean.setNickname(ncValue);
                                    setUserInfo(bean);
                                    preferUtils.put("isLogin", "true");
                                }
                                Intent intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                                startActivity(intent);
                                // Finishing here means back from the tag screen does not return to
                                // this form.
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.reg_birthday:
                // Opens the picker starting at 1990-01-01 in "YMD" mode, and only an accepted date
                // is written to the field.
                DialogUtils.showDataTimeDialog(this, new CustomDateTimePicker.DateTimeOnClickListener() {
                    @Override
                    public void onClick(String s) {
                        // The picked date is parsed to midnight and one day is added; if now is
                        // before that, the date is today or later and is rejected. Example:
                        // picking today at 15:00 gives now minus (today 00:00 + 24h) = -9h, so it
                        // is rejected, while yesterday gives +15h and is accepted.
                        if (System.currentTimeMillis() - (DateUtils.string2Data(s,"yyyy-MM-dd").getTime() + 24*60*60*1000) < 0 ) {
                            toast("出生日期应该在今日之前");
                        } else {
                            birthday.setText(s);
                        }
                    }
                }, DateUtils.string2Data("1990-01-01", "yyyy-MM-dd"), "YMD");
                break;
        }
    }
}
