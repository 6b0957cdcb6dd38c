/*
 * Collects feedback text and posts it to Constants.Feedback_URL through httpFactory.raiseRequest.
 * The uid and a debug flag go as query parameters and the text goes as the post body. On a
 * successful result it shows a toast and closes the screen.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;

import java.util.HashMap;

public class MyFeedbackActivity extends BaseActivity {

    private EditText editView;

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myfeedback);

        initView();
    }

    private void initView() {
        try {

            editView = (EditText) findViewById(R.id.feedback);
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                private String str;

                @Override
                public void onClick(View v) {
                    // Trimmed first, so input made only of spaces counts as empty and is rejected
                    // with a toast.
                    this.str = editView.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        toast("内容不能为空");
                    } else {
                        submit(str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * str is final so the anonymous task can read it when it builds the post parameters.
     */
    public void submit(final String str) {
        httpFactory.raiseRequest(true, new BaseDataTask() {
            @Override
            public String getUrl() {
                return Constants.Feedback_URL;
            }

            @Override
            public HashMap<String, Object> getGetParams() {
                HashMap<String, Object> getP = new HashMap<String, Object>();
                getP.put("uid", getUid(MyFeedbackActivity.this));
                // The debug flag is sent as "1" on every submission.
                getP.put("debug", "1");
                return getP;
            }

            @Override
            public HashMap<String, Object> getPostParams() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("content", str);
                return params;
            }

            @Override
            public void onResponse(HttpResult result) {
                // When isRet is false nothing happens, so the screen stays open with the text
                // still entered.
                if (result.isRet()) {
                    toast("反馈成功");
                    finish();
                }
            }
        });


    }

}
