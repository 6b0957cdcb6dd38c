/*
 * First registration step, verifying a phone number by SMS code. The send button validates the
 * phone, starts the button countdown and requests a code; the register button validates phone and
 * code, posts them to the check endpoint and, on success, hands the phone to RegisterActivity1 and
 * finishes. Both requests send type "1".
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;
import com.widget.TimeCountButton;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneView, msgView;
    /**
     * Countdown button that blocks repeated SMS requests until its interval runs out or endCount
     * is called.
     */
    private TimeCountButton sendMsg;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        findViewById(R.id.register).setOnClickListener(this);
        phoneView = (EditText) findViewById(R.id.phoneView);
        msgView = (EditText) findViewById(R.id.msgValue);
        sendMsg = (TimeCountButton) findViewById(R.id.sendMsg);
        sendMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because both buttons need it; it is final so the anonymous tasks
        // can capture it.
        final String phone = phoneView.getText().toString().trim();
        switch (v.getId()) {
            case R.id.register:
                final String msgValue = msgView.getText().toString().trim();
                // The phone is validated before the code, and each failure focuses its own field.
                if (!MethodUtils.isPhone(phone)) {
                    toast(this, R.string.msg_phone_error);
                    phoneView.requestFocus();
                } else if (!MethodUtils.isFitNote(msgValue)) {
                    toast(this, R.string.msg_msg_error);
                    msgView.requestFocus();
                } else {
                    httpFactory.raiseRequest(true, new BaseDataTask() {

                        @Override
                        public String getUrl() {
                            // The task overrides getPostParams only, so the phone and code go in
                            // the request body.
                            return Constants.Check_URL;
                        }

                        @Override
                        public HashMap<String, Object> getPostParams() {
                            HashMap<String, Object> postP = new HashMap<>();
                            postP.put("name", phone);
                            postP.put("code", msgValue);
                            postP.put("type", "1");
                            return postP;
                        }

                        @Override
                        public void onResponse(HttpResult result) {
                            if (result.isRet()) {
                                Intent intent = new Intent(RegisterActivity.this, RegisterActivity1.class);
                                // The verified phone travels as the "phone" extra, which
                                // RegisterActivity1 reads and sends when registering.
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                                // Finishing removes this step, so backing out of the next screen
                                // does not return here.
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.sendMsg:
                if (!MethodUtils.isPhone(phone)) {
                    phoneView.requestFocus();
                    toast(this, R.string.msg_phone_error);
                } else {
                    // The countdown starts before the request so the button is locked while it is
                    // in flight.
                    sendMsg.startCount(Constants.SMS_INTERVAL);
                    httpFactory.raiseRequest(true, new BaseDataTask() {
                        @Override
                        public String getUrl() {
                            return Constants.EmsSend_URL;
                        }

                        @Override
                        public HashMap<String, Object> getGetParams() {
                            HashMap<String, Object> getP = new HashMap<>();
                            // Unlike the check request, the SMS request sends phone and type as
                            // query parameters.
                            getP.put("phone", phone);
                            getP.put("type", "1");
                            return getP;
                        }

                        @Override
                        public void onResponse(HttpResult result) {
                            if (result.isRet()) {
                                toast("短信码已发送,请注意查收");
                            } else {
                                // On failure the countdown is stopped so the user can request a
                                // new code at once.
                                sendMsg.endCount();
                            }
                        }
                    });
                }
                break;
        }
    }

}
