/* Stand-in for Rong IM's InputProvider (the chat cloud's SDK is served by no registry): a plugin of the conversation
 * input. ConversationFragment attaches its ExtendProviders (registered with RongIM.resetInputExtensionProvider) to
 * itself and the shown conversation, shows each one's drawable and title in its plugin row and calls onPluginClick.
 * startActivityForResult goes through the fragment, whose onActivityResult comes back to the provider that started
 * it; publish sends a message into the shown conversation. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public abstract class InputProvider {
    private final RongContext context;
    private Fragment currentFragment;
    private Conversation currentConversation;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public void onAttached(Fragment fragment, Conversation conversation) {
        currentFragment = fragment;
        currentConversation = conversation;
    }

    public void onDetached() {
        currentFragment = null;
        currentConversation = null;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (currentFragment == null) {
            Log.w("InputProvider", "not attached to a conversation, cannot start " + intent);
            return;
        }
        currentFragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends the content into the shown conversation; the conversation view refreshes when it is stored. */
    public void publish(MessageContent content) {
        if (currentConversation == null) {
            Log.w("InputProvider", "not attached to a conversation, cannot publish");
            return;
        }
        final Fragment fragment = currentFragment;
        RongIMClient.getInstance().sendMessage(currentConversation.getConversationType(), currentConversation.getTargetId(),
                content, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (fragment instanceof ConversationFragment && fragment.isAdded()) {
                            ((ConversationFragment) fragment).refresh();
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        Log.w("InputProvider", "publish failed: " + errorCode);
                    }
                });
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
