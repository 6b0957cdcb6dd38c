/* Stand-in for Rong IM's IContainerItemProvider (the chat cloud's SDK is served by no registry): a provider builds
 * and fills one row of a list. MessageProvider<T> is the row of a conversation for messages whose content is a T;
 * ConversationFragment calls newView/bindView and forwards row clicks to onItemClick/onItemLongClick. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<Message> {

        @SuppressWarnings("unchecked")
        @Override
        public final void bindView(View v, int position, Message message) {
            bindView(v, position, (K) message.getContent(), message);
        }

        public abstract void bindView(View v, int position, K content, Message message);

        /** Short text for the message, e.g. for a conversation list. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, Message message);

        public abstract void onItemLongClick(View view, int position, K content, Message message);
    }
}
