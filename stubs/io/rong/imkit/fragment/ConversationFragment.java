/* Stand-in for Rong IM's conversation screen (the chat cloud's SDK is served by no registry): a support Fragment
 * given the rong://<package>/conversation/<private|group>?targetId=..&title=.. uri with setUri. It shows the
 * conversation's messages from the in-process RongIMClient in a ListView whose rows are built by the message
 * provider registered for each content class (RongIM.registerMessageTemplate; a plain text row when none is),
 * a plugin row with the extension providers registered for the conversation type (drawable and title; a click
 * calls onPluginClick), and an EditText with a "发送" button that sends the typed text as a TextMessage.
 * Views are built in code; content descriptions: rc_messages, rc_plugins, rc_input, rc_send. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.PlainMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {
    private static final String ARG_URI = "uri";

    private Conversation conversation;
    private final List<Message> messages = new ArrayList<Message>();
    private final PlainMessageItemProvider plainProvider = new PlainMessageItemProvider();
    private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];
    private InputProvider.ExtendProvider pendingProvider;
    private MessageAdapter adapter;
    private EditText input;

    /** Call before the fragment is added. */
    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        setArguments(args);
    }

    public Uri getUri() {
        return getArguments() == null ? null : (Uri) getArguments().getParcelable(ARG_URI);
    }

    private static Conversation conversationOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        String targetId = uri.getQueryParameter("targetId");
        if (segments.size() < 2 || !"conversation".equals(segments.get(0)) || TextUtils.isEmpty(targetId)) {
            return null;
        }
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(segments.get(1))) {
                return Conversation.obtain(type, targetId, uri.getQueryParameter("title"));
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        conversation = conversationOf(getUri());
        int pad = dp(ctx, 6);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));

        ListView listView = new ListView(ctx);
        listView.setContentDescription("rc_messages");
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message m = messages.get(position);
                Row row = (Row) view.getTag();
                RongIM.ConversationBehaviorListener l = RongContext.getInstance() == null ? null
                        : RongContext.getInstance().getConversationBehaviorListener();
                if (l == null || !l.onMessageClick(getActivity(), row.content, m)) {
                    row.provider.onItemClick(row.content, position, m.getContent(), m);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Message m = messages.get(position);
                Row row = (Row) view.getTag();
                RongIM.ConversationBehaviorListener l = RongContext.getInstance() == null ? null
                        : RongContext.getInstance().getConversationBehaviorListener();
                if (l == null || !l.onMessageLongClick(getActivity(), row.content, m)) {
                    row.provider.onItemLongClick(row.content, position, m.getContent(), m);
                }
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout plugins = new LinearLayout(ctx);
        plugins.setContentDescription("rc_plugins");
        plugins.setOrientation(LinearLayout.HORIZONTAL);
        plugins.setPadding(pad, pad, pad, pad);
        if (conversation != null && RongContext.getInstance() != null) {
            providers = RongContext.getInstance().getExtendProviders(conversation.getConversationType());
        }
        int iconSize = dp(ctx, 40);
        for (final InputProvider.ExtendProvider provider : providers) {
            provider.onAttached(this, conversation);
            TextView item = new TextView(ctx);
            item.setText(provider.obtainPluginTitle(ctx));
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, 0, pad, 0);
            Drawable icon = provider.obtainPluginDrawable(ctx);
            if (icon != null) {
                icon.setBounds(0, 0, iconSize, iconSize);
                item.setCompoundDrawables(null, icon, null, null);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingProvider = provider;
                    provider.onPluginClick(v);
                }
            });
            plugins.addView(item);
        }
        plugins.setVisibility(providers.length > 0 ? View.VISIBLE : View.GONE);
        root.addView(plugins);

        // The input row offers only typed text and a send button, unlike Rong IM's own
        // conversation screen, whose input also has voice and emoji entry.
        LinearLayout inputRow = new LinearLayout(ctx);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setPadding(pad, pad, pad, pad);
        inputRow.setBackgroundColor(Color.WHITE);
        input = new EditText(ctx);
        input.setContentDescription("rc_input");
        input.setHint("输入消息");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(ctx);
        send.setContentDescription("rc_send");
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(send);
        if (conversation == null) {
            input.setEnabled(false);
            send.setEnabled(false);
        }
        root.addView(inputRow);
        return root;
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        input.setText("");
        RongIMClient.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                TextMessage.obtain(text), text, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (isAdded()) {
                            refresh();
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Reloads the messages of the conversation from the store. */
    public void refresh() {
        messages.clear();
        if (conversation != null) {
            List<Message> latest = RongIMClient.getInstance().getLatestMessages(conversation.getConversationType(),
                    conversation.getTargetId(), Integer.MAX_VALUE);
            if (latest != null) {
                for (int i = latest.size() - 1; i >= 0; i--) {
                    messages.add(latest.get(i));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputProvider.ExtendProvider provider = pendingProvider;
        pendingProvider = null;
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        for (InputProvider.ExtendProvider provider : providers) {
            if (provider.getCurrentFragment() == this) {
                provider.onDetached();
            }
        }
        super.onDestroyView();
    }

    private static int dp(Context ctx, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    private static class Row {
        IContainerItemProvider.MessageProvider provider;
        TextView name;
        View content;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = parent.getContext();
            Message m = messages.get(position);
            RongContext rc = RongContext.getInstance();
            IContainerItemProvider.MessageProvider provider = rc == null ? null : rc.getMessageTemplate(m.getContent().getClass());
            if (provider == null) {
                provider = plainProvider;
            }
            Row row = convertView == null ? null : (Row) convertView.getTag();
            LinearLayout view;
            if (row == null || row.provider != provider) {
                view = new LinearLayout(ctx);
                view.setOrientation(LinearLayout.VERTICAL);
                row = new Row();
                row.provider = provider;
                row.name = new TextView(ctx);
                row.name.setTextColor(Color.GRAY);
                row.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                view.addView(row.name);
                row.content = provider.newView(ctx, view);
                if (row.content.getLayoutParams() == null) {
                    view.addView(row.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    view.addView(row.content);
                }
                view.setTag(row);
            } else {
                view = (LinearLayout) convertView;
            }
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                UserInfo info = rc == null ? null : rc.getUserInfoFromCache(m.getSenderUserId());
                row.name.setText(info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : m.getSenderUserId());
                row.name.setVisibility(View.VISIBLE);
            } else {
                row.name.setVisibility(View.GONE);
            }
            provider.bindView(row.content, position, m);
            return view;
        }
    }
}
