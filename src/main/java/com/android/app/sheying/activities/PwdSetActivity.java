/*
 * Sets a password in one of two modes chosen by the "fromType" extra. Mode 1 sends a username with
 * the new password and, on success, stores the returned uid, sets the login flag, reloads the
 * profile and opens MainActivity. Mode 2 shows the old-password field, sends the old and new
 * passwords with the uid as a query parameter, and closes on success. onMyCreate reads the extras,
 * and onClick validates the fields and builds a BaseDataTask whose getters all branch on formType,
 * so the mode is fixed before any request.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import java.util.HashMap;

public class PwdSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * oldpw is only made visible in mode 2; in mode 1 its text is still read but never checked or
     * sent.
     */
    private EditText oldpw,password1, password2;

    /**
     * Overwritten by the "name" extra in onMyCreate, and sent as the username only in mode 1.
     */
    private String name = "";

    private int formType = 1;//2:修改密码

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_pwd);
        // A missing extra keeps mode 1.
        formType = getIntent().getIntExtra("fromType", 1);
        oldpw = (EditText)findViewById(R.id.oldPW);
        password1 = (EditText) findViewById(R.id.passwd1);
        password2 = (EditText) findViewById(R.id.passwd2);
        findViewById(R.id.ok).setOnClickListener(this);
        name = getIntent().getStringExtra("name");
        if (formType == 2) {
            titleBar.setCenterText("密码修改");
            oldpw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Values are trimmed before validation and sending, so leading or trailing spaces
                // never become part of a password.
                final String old = oldpw.getText().toString().trim();
                final String pwd1 = password1.getText().toString().trim();
                final String pwd2 = password2.getText().toString().trim();
                // Checks run in order and stop at the first failure, focusing that field; the old
                // password is checked only in mode 2.
                if (formType == 2 && !MethodUtils.isFitPassword(old)) {
                    toast(this, "请输入正确的旧密码");
                    oldpw.requestFocus();
                } else if (!MethodUtils.isFitPassword(pwd1)) {
                    toast(this, R.string.msg_passwd_error);
                    password1.requestFocus();
                } else if (!MethodUtils.isFitPassword(pwd2)) {
                    toast(this, R.string.msg_passwd_error);
                    password2.requestFocus();
                } else if (!pwd1.equals(pwd2)) {
                    toast(this, R.string.msg_passwd_two_error);
                } else {
                    // The locals above are final so this anonymous task can capture them for its
                    // getters.
                    httpFactory.raiseRequest(true, new BaseDataTask() {
                        @Override
                        public String getUrl() {
                            return formType == 2? Constants.UpdatePwd_URL2 : Constants.UpdatePwd_URL;
                        }

                        @Override
                        public HashMap<String, Object> getGetParams() {
                            HashMap<String, Object> getP = new HashMap<>();
                            // Mode 2 identifies the account by uid in the query string, while mode
                            // 1 sends no query and identifies it by username in the body.
                            if (formType == 2) {
                                getP.put("uid", getUid(PwdSetActivity.this));
                            }
                            return getP;
                        }

                        @Override
                        public HashMap<String, Object> getPostParams() {
                            HashMap<String, Object> postP = new HashMap<>();
                            if (formType == 2) {
                                postP.put("password", old);
                                postP.put("newpassword", pwd1);
                            }
                            if (formType == 1) {
                                postP.put("username", name);
                                postP.put("password", pwd1);
                                // repassword repeats pwd1, which is safe to send because pwd1
                                // equals pwd2 at this point.
                                postP.put("repassword", pwd1);
                            }
                            return postP;
                        }

                        @Override
                        public void onResponse(HttpResult result) {
                            // A failed result leaves the form untouched so the user can edit and
                            // retry.
                            if (result.isRet()) {
                                if (formType == 2) {
                                    toast("密码修改成功");
                                    finish();
                                } else {
                                    HashMap<String, Object> map = (HashMap<String, Object>) result.getData();
                                    // Only a non-empty uid replaces the stored one; a missing key
                                    // yields the "" default and keeps the previous uid.
                                    if (!TextUtils.isEmpty(MethodUtils.getValueFormMap(map, "uid", ""))) {
                                        getUserInfo(PwdSetActivity.this).setUid(MethodUtils.getValueFormMap(map, "uid", ""));
                                    }
                                    getRYtoken(true, null);
                                    preferUtils.put("isLogin", "true");
                                    // MainActivity opens only inside the profile-load callback, so
                                    // navigation waits for loadUserInfo to call back.
                                    loadUserInfo(true, true,new UserInfoCallBack() {
                                        @Override
                                        public void callBack() {
                                            Intent intent = new Intent(PwdSetActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                }
                            }
                        }
                    });
                }
                break;
        }
    }
}
