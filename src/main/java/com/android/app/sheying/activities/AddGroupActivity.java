/*
 * Joins a dinner group by its invite code, either typed into the field or passed in by the scan
 * screen, which joins straight away. addGroup sends the current user as both the member to add and
 * the requester. On success it stores the group locally in two places, broadcasts a group-list
 * refresh, opens the group chat and finishes with RESULT_OK. On failure the screen stays open, and
 * the base request factory decides what the user sees.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.db.UserAndGroupUtils;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

/**
 * 输入邀请码（即饭局gid）加入饭局；扫码页用extra "code"带来邀请码时直接加入
 */
public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
	private EditText codeView;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_group);
		codeView = (EditText) findViewById(R.id.edt);
		findViewById(R.id.ok).setOnClickListener(this);
		// A non-empty "code" extra fills the field and joins at once, so the user never has to
		// press OK.
		String code = getIntent().getStringExtra("code");
		if (!TextUtils.isEmpty(code)) {
			codeView.setText(code);
			addGroup(code);
		}
	}

	@Override
	public void onClick(View v) {
		String code = codeView.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			toast("请输入邀请码");
			codeView.requestFocus();
		} else {
			addGroup(code);
		}
	}

	/** 加入饭局，成功后记为自己的饭局并打开群聊 */
	public void addGroup(final String gid) {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.AddGroup_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				// The same uid is sent as the one-item member list and as the requester, so the
				// user adds only themselves.
				getP.put("uids[]", getUid(AddGroupActivity.this));
				getP.put("gid", gid);
				getP.put("type", "1");
				getP.put("uid", getUid(AddGroupActivity.this));
				return getP;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					// If data is not a map, an empty map is used, so the name falls back to "" and
					// the gid is still saved.
					HashMap<String, Object> row = result.getData() instanceof HashMap
							? (HashMap<String, Object>) result.getData() : new HashMap<String, Object>();
					row.put("id", gid);
					String name = MethodUtils.getValueFormMap(row, "name", "");
					HashMap<String, Object> addrow = new HashMap<String, Object>();
					addrow.put("name", name);
					addrow.put("id", gid);
					// Two stores are updated. The own-group map in preferences gets only the id
					// and name, while the group database gets the full server row.
					addOwnGroup(AddGroupActivity.this, addrow);
					UserAndGroupUtils.getInstance(AddGroupActivity.this).addGroupInfo2DB(row);
					sendBroadcast(new Intent(MyRongYReceicer.GroupListUpdata));
					RongIM.getInstance().startConversation(AddGroupActivity.this,
							Conversation.ConversationType.GROUP, gid, name);
					// RESULT_OK lets a caller started for a result refresh its list. finish also
					// removes this screen from the back stack, under the opened chat.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
