/* Stand-in for Rong IM's built-in message rows (the chat cloud's SDK is served by no registry): the row the
 * conversation shows for a message whose content class has no registered provider: a text line, right for sent
 * and left for received messages, centred grey for notices. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class PlainMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    @Override
    public void bindView(View v, int position, MessageContent content, Message message) {
        TextView view = (TextView) v;
        view.setText(getContentSummary(content));
        if (content instanceof InformationNotificationMessage) {
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setTextColor(Color.GRAY);
        } else {
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            view.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            view.setTextColor(sent ? Color.rgb(0x1b, 0x5e, 0x20) : Color.BLACK);
        }
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        String text;
        if (data instanceof TextMessage) {
            text = ((TextMessage) data).getContent();
        } else if (data instanceof InformationNotificationMessage) {
            text = ((InformationNotificationMessage) data).getMessage();
        } else if (data instanceof LocationMessage) {
            LocationMessage m = (LocationMessage) data;
            text = "[位置] " + (m.getPoi() != null ? m.getPoi() : m.getLat() + "," + m.getLng());
        } else if (data instanceof ImageMessage) {
            text = "[图片]";
        } else if (data instanceof VoiceMessage) {
            text = "[语音]";
        } else {
            text = "[" + data.getClass().getSimpleName() + "]";
        }
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, Message message) {
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, Message message) {
    }
}
