/*
 * Edits one line of text and either returns it to the calling screen or saves it to the user
 * profile, with the intent's fromType choosing which. onMyCreate reads fromType and any starting
 * content. initView binds the views, titles the bar and installs a watcher that strips line
 * breaks. A click on the title bar's right text trims the input into the shared str field, then
 * either finishes with a result carrying str under "data" or calls updateUserInfo. That method's
 * request reads str and fromType when it builds its parameters.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.HashMap;

public class CommonUpdateActivity extends BaseActivity {
    private EditText updateView;
    /**
     * Selects the title, the validation and where the text goes. It defaults to 1 when the intent
     * has no "fromType" extra, which makes the screen return its text with RESULT_OK.
     */
    private int fromType=1;
    /**
     * Trimmed input captured on each right-text click. updateUserInfo and its request's post
     * parameters read it, so it must be set before they run.
     */
    protected String str;
    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commom_update);
        // Read before initView, because the title switch in initView depends on it.
        fromType=getIntent().getIntExtra("fromType",1);
        String content=getIntent().getStringExtra("content");
        // Must run before the content is set and before the click listener is attached, because it
        // assigns updateView and titleBar. The line-break watcher it installs then also cleans the
        // prefilled content.
        initView();
        if(!TextUtils.isEmpty(content)){
            updateView.setText(content);
        }
        titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                str=updateView.getText().toString().trim();
                // fromType 10 is the only case that accepts empty text, so it can hand an empty
                // string back to the caller.
                if(fromType != 10) {
                    if(TextUtils.isEmpty(str)) {
                        toast("内容不能为空");
                        return;
                    }
                }
                // Values not listed, such as 0 or an unknown code, fall to default: the click does
                // nothing and the screen stays open.
                switch (fromType){
                    // These cases return the text unchanged with RESULT_OK. Case 15 gets no title
                    // of its own in initView.
                    case 1:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 15:
                        Intent intent=new Intent();
                        intent.putExtra("data",str);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Profile fields are saved on the server instead of returned, and the screen
                    // closes only after a successful response.
                    case 2://nickname
                    case 3://info
                    case 4://email
                    case 5://weixin
                    case 6://sina
                    case 7://qq
                        updateUserInfo();
                        break;
                    // Cases 12 to 14 use result codes defined by OrderConfirmActivity, so the
                    // caller can tell which order field the text belongs to.
                    case 12://给商家发消息
                        Intent i12=new Intent();
                        i12.putExtra("data",str);
                        setResult(OrderConfirmActivity.RESULT_MESSAGE, i12);
                        finish();
                        break;
                    case 13://联系电话
                        // An invalid phone number keeps the screen open with a toast so the user
                        // can correct it.
                        if(MethodUtils.isPhone(str)){
                            Intent i13=new Intent();
                            i13.putExtra("data",str);
                            setResult(OrderConfirmActivity.RESULT_PHONE, i13);
                            finish();
                        }else{
                            Toast.makeText(CommonUpdateActivity.this, "联系电话格式不正确.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 14://联系人
                        Intent i14=new Intent();
                        i14.putExtra("data",str);
                        setResult(OrderConfirmActivity.RESULT_CONTACT, i14);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Checks str for fromType 4 (must be an email) and fromType 2 (a nickname of at most 10
     * characters, so 11 is rejected), then posts the single matching field. Callers must set str
     * first.
     */
    public void updateUserInfo() {
        if(fromType == 4 && !MethodUtils.isEmail(str)){
            toast(this, R.string.msg_email_error);
            return;
        }
        if(fromType == 2 && str.length() > 10){
            toast(this, "昵称最大长度10位");
            return;
        }
        // uid goes in the query and the edited field in the post body. The body key comes from the
        // same codes 2 to 7 that route here.
        httpFactory.raiseRequest(true, new BaseDataTask() {

            @Override
            public String getUrl() {
                return Constants.SetUser_URL;
            }

            @Override
            public HashMap<String, Object> getGetParams() {
                HashMap<String, Object> getP = new HashMap<String, Object>();
                getP.put("uid", getUid(CommonUpdateActivity.this));
                return getP;
            }
            @Override
            public HashMap<String, Object> getPostParams() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Any other fromType sends an empty post body, but the click handler routes only 2
                // to 7 to this request.
                switch (fromType){
                    case 2://nickname
                        params.put("nickname", str);
                        break;
                    case 3://info
                        params.put("info", str);
                        break;
                    case 4://email
                        params.put("email", str);
                        break;
                    case 5://weixin
                        params.put("weixin", str);
                        break;
                    case 6://sina
                        params.put("sina", str);
                        break;
                    case 7://qq
                        params.put("qq", str);
                        break;
                    default:
                        break;
                }
                return params;
            }

            @Override
            public void onResponse(HttpResult result) {
                // Only success is handled here: it sets RESULT_OK with no data and closes. A
                // failed result leaves the screen open with the text intact.
                if (result.isRet()) {
                    toast("修改成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Binds the edit field and the title bar and sets the title from fromType. Any exception is
     * printed and swallowed, which can leave updateView or titleBar unset for the code that
     * follows in onMyCreate.
     */
    private void initView() {
        try {
            updateView=(EditText)findViewById(R.id.updateView);
            // strip line breaks so the input stays on one line
            updateView.addTextChangedListener(new TextWatcher() {
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }
                                                  public void beforeTextChanged(CharSequence s, int start, int count,
                                                                                int after) {

                                                  }
                                                  // Scans from the end so that removing a character
                                                  // never shifts ones still to be checked. For "a\nb"
                                                  // (length 3), i=3 sees "b", then i=2 finds "\n" and
                                                  // replaces it, leaving "ab".
                                                  public void afterTextChanged(Editable s) {
                                                      for(int i =s.length();i>0;i--){
                                                          // replace runs this watcher again, which may shorten s below i
                                                          if(i <= s.length() && s.subSequence(i-1, i).toString().equals("\n")){
                                                              s.replace(i-1, i, "");
                                                          }
                                                      }
                                                  }
                                              }
            );
            titleBar=(TitleBar)findViewById(R.id.titleBar);
            // Case 11 also relabels the right-hand action, which is the same button whose click
            // handler submits the text.
            switch (fromType){
                case 1:
                    titleBar.setCenterText("饭局主题");
                    break;
                case 2://nickname
                    titleBar.setCenterText("昵称");
                    break;
                case 3://info
                    titleBar.setCenterText("个性签名");
                    break;
                case 4://email
                    titleBar.setCenterText("邮箱");
                    break;
                case 5://weixin
                    titleBar.setCenterText("微信");
                    break;
                case 6://sina
                    titleBar.setCenterText("微博");
                    break;
                case 7://qq
                    titleBar.setCenterText("QQ");
                    break;
                case 8://设置饭局地点
                    titleBar.setCenterText("饭局地点");
                    break;
                case 9://设置饭局说明
                    titleBar.setCenterText("饭局说明");
                    break;
                case 10://常去餐厅
                    titleBar.setCenterText("常去餐厅");
                    break;
                case 11:
                    titleBar.setCenterText("评论");
                    titleBar.setRightText("发送");
                    break;
                case 12://给商家发消息
                    titleBar.setCenterText("给商家留言");
                    break;
                case 13://联系电话
                    titleBar.setCenterText("联系电话");
                    break;
                case 14://联系人
                    titleBar.setCenterText("联系人");
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
