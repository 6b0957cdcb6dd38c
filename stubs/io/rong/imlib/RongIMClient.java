/* Stand-in for Rong IM's RongIMClient (the chat cloud's SDK is served by no registry; the cloud is not available).
 * The conversations and messages of every user live in this process (a static store per user id), for as long as
 * the Application that init() was last given: a new Application (a new process) starts with an empty store.
 * connect() reads the user id from the token the backend stand-in hands out ("rongtoken-<uid>-<hex>"); a sent
 * message is kept in the sender's conversation and copied into the receiver's side (a private target, or every
 * other member of the group as GroupSync knows it and every other user who already has that group conversation),
 * where it counts as unread; a copy addressed to the
 * connected user goes to the receive listener. Callbacks arrive on the main thread. */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Does no networking and keeps every user's state in static fields, so all callers of
 * getInstance() share one session. Where the real SDK delivers a message through its server,
 * sendMessage here writes each receiver's copy straight into the store before it returns. Another
 * user reads that copy only after connecting as that user in the same process.
 */
public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(30001, "not connected"),
        TOKEN_INCORRECT(31004, "token incorrect"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        /**
         * Three states only; the real SDK's ConnectionStatus also has states such as
         * NETWORK_UNAVAILABLE and KICKED_OFFLINE_BY_OTHER_CLIENT, which nothing here ever reports.
         */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many further messages are waiting (always 0 here) */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** One conversation of one user with its messages, oldest first. */
    private static class Box {
        Conversation conversation;
        List<Message> messages = new ArrayList<Message>();
    }

    private static final String TOKEN_PREFIX = "rongtoken-";
    private static final RongIMClient instance = new RongIMClient();
    private static Context appContext;
    /** user id -> conversation key -> conversation; insertion order is recency (oldest first). */
    private static final HashMap<String, LinkedHashMap<String, Box>> store = new HashMap<String, LinkedHashMap<String, Box>>();
    private static final HashSet<Class<? extends MessageContent>> messageTypes = new HashSet<Class<? extends MessageContent>>();
    private static int lastMessageId = 0;
    private static String currentUserId;
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;

    static {
        registerBuiltInTypes();
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Binds the store to the application; another Application than last time starts from nothing. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            appContext = app;
            store.clear();
            registerBuiltInTypes();
            lastMessageId = 0;
            currentUserId = null;
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            statusListener = null;
            receiveListener = null;
        }
    }

    private static void registerBuiltInTypes() {
        messageTypes.clear();
        messageTypes.add(TextMessage.class);
        messageTypes.add(ImageMessage.class);
        messageTypes.add(VoiceMessage.class);
        messageTypes.add(LocationMessage.class);
        messageTypes.add(InformationNotificationMessage.class);
    }

    /** A type must carry @MessageTag; only registered types can be sent. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        messageTypes.add(type);
    }

    /**
     * Connects as the user named in the token; the result (and CONNECTED to the status listener) comes on the main
     * thread. A token not of the form rongtoken-&lt;uid&gt;-&lt;hex&gt; fails with TOKEN_INCORRECT.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String uid = userIdOfToken(token);
        status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    currentUserId = null;
                    status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
                    if (callback != null) {
                        callback.onError(ErrorCode.TOKEN_INCORRECT);
                    }
                    return;
                }
                currentUserId = uid;
                status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                if (statusListener != null) {
                    statusListener.onChanged(status);
                }
                if (callback != null) {
                    callback.onSuccess(uid);
                }
            }
        });
        return instance;
    }

    /**
     * The real SDK treats the token as opaque and leaves the check to its server; here the user id
     * is cut out of the token itself. The last dash splits off a hex tail, so rongtoken-a-b-1f
     * gives a-b, while rongtoken-a- or rongtoken-a-xyz gives null.
     */
    static String userIdOfToken(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        String rest = token.substring(TOKEN_PREFIX.length());
        int dash = rest.lastIndexOf('-');
        if (dash <= 0 || dash == rest.length() - 1 || !rest.substring(dash + 1).matches("[0-9a-fA-F]+")) {
            return null;
        }
        return rest.substring(0, dash);
    }

    /** A listener set while connected hears CONNECTED at once (on the main thread). */
    public static void setConnectionStatusListener(final ConnectionStatusListener listener) {
        statusListener = listener;
        if (listener != null && status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener == listener && status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        listener.onChanged(status);
                    }
                }
            });
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void disconnect() {
        if (currentUserId == null && status == ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            return;
        }
        currentUserId = null;
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        final ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            });
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected user, or null. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * pushContent and pushData are ignored here, while the real SDK uses them for the push
     * notification shown to an offline receiver.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, final MessageContent content,
            String pushContent, String pushData, final SendMessageCallback callback) {
        final String sender = currentUserId;
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        ErrorCode error = null;
        if (sender == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else if (type == null || TextUtils.isEmpty(targetId) || tag == null || !messageTypes.contains(content.getClass())) {
            error = ErrorCode.PARAMETER_ERROR;
        }
        if (error != null) {
            final ErrorCode e = error;
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-1, e);
                    }
                });
            }
            return null;
        }
        boolean persisted = (tag.flag() & MessageTag.ISPERSISTED) != 0;
        boolean counted = (tag.flag() & (MessageTag.ISCOUNTED & ~MessageTag.ISPERSISTED)) != 0;
        long now = System.currentTimeMillis();
        final Message sent = newMessage(type, targetId, sender, Message.MessageDirection.SEND, content, now);
        if (persisted) {
            keep(sender, sent, false);
        }
        final List<Message> forCurrentUser = new ArrayList<Message>();
        if (type == Conversation.ConversationType.PRIVATE) {
            // the receiver sees the conversation under the sender's id
            Message got = newMessage(type, sender, sender, Message.MessageDirection.RECEIVE, content, now);
            if (persisted && !targetId.equals(sender)) {
                keep(targetId, got, counted);
            }
            if (targetId.equals(currentUserId)) {
                forCurrentUser.add(got);
            }
        } else {
            String key = key(type, targetId);
            HashSet<String> receivers = new HashSet<String>(GroupSync.membersOf(targetId));
            for (String owner : store.keySet()) {
                if (store.get(owner).containsKey(key)) {
                    receivers.add(owner);
                }
            }
            for (String owner : receivers) {
                if (!owner.equals(sender) && persisted) {
                    keep(owner, newMessage(type, targetId, sender, Message.MessageDirection.RECEIVE, content, now), counted);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(sent.getMessageId());
                }
                for (Message m : forCurrentUser) {
                    if (receiveListener != null) {
                        receiveListener.onReceived(m, 0);
                    }
                }
            }
        });
        return sent;
    }

    private static Message newMessage(Conversation.ConversationType type, String targetId, String sender,
            Message.MessageDirection direction, MessageContent content, long time) {
        Message m = new Message();
        m.setMessageId(++lastMessageId);
        m.setConversationType(type);
        m.setTargetId(targetId);
        m.setSenderUserId(sender);
        m.setMessageDirection(direction);
        m.setContent(content);
        m.setSentTime(time);
        m.setReceivedTime(time);
        return m;
    }

    /** Adds a message to one user's conversation and moves that conversation to the top. */
    private static void keep(String owner, Message m, boolean counted) {
        LinkedHashMap<String, Box> boxes = store.get(owner);
        if (boxes == null) {
            boxes = new LinkedHashMap<String, Box>();
            store.put(owner, boxes);
        }
        String key = key(m.getConversationType(), m.getTargetId());
        Box box = boxes.remove(key);
        if (box == null) {
            box = new Box();
            box.conversation = Conversation.obtain(m.getConversationType(), m.getTargetId(), null);
        }
        boxes.put(key, box);
        box.messages.add(m);
        Conversation c = box.conversation;
        c.setLatestMessage(m.getContent());
        c.setSenderUserId(m.getSenderUserId());
        if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            c.setReceivedTime(m.getReceivedTime());
            if (counted) {
                c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            }
        } else {
            c.setSentTime(m.getSentTime());
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static Box box(Conversation.ConversationType type, String targetId) {
        LinkedHashMap<String, Box> boxes = currentUserId == null ? null : store.get(currentUserId);
        return boxes == null ? null : boxes.get(key(type, targetId));
    }

    /** The connected user's conversations of the given types (all when none given), latest first; null when not connected. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        if (currentUserId == null) {
            return null;
        }
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> list = new ArrayList<Conversation>();
        LinkedHashMap<String, Box> boxes = store.get(currentUserId);
        if (boxes != null) {
            for (Box b : boxes.values()) {
                if (wanted.isEmpty() || wanted.contains(b.conversation.getConversationType())) {
                    list.add(0, b.conversation);
                }
            }
        }
        return list;
    }

    public void getConversationList(final ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = getConversationList(types);
        if (list == null) {
            failure(callback, ErrorCode.NOT_CONNECTED);
        } else {
            success(callback, list);
        }
    }

    /** Up to count messages of a conversation, newest first; null when not connected. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        if (currentUserId == null) {
            return null;
        }
        List<Message> list = new ArrayList<Message>();
        Box b = box(type, targetId);
        if (b != null) {
            for (int i = b.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                list.add(b.messages.get(i));
            }
        }
        return list;
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        List<Conversation> list = getConversationList(types);
        int n = 0;
        if (list != null) {
            for (Conversation c : list) {
                n += c.getUnreadMessageCount();
            }
        }
        return n;
    }

    public int getTotalUnreadCount() {
        return getUnreadCount();
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            failure(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        LinkedHashMap<String, Box> boxes = store.get(currentUserId);
        boolean removed = boxes != null && boxes.remove(key(type, targetId)) != null;
        success(callback, removed);
    }

    /** Deletes the messages of a conversation; the conversation stays, without a latest message or unread ones. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            failure(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        Box b = box(type, targetId);
        if (b != null) {
            b.messages.clear();
            b.conversation.setLatestMessage(null);
            b.conversation.setUnreadMessageCount(0);
        }
        success(callback, true);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            failure(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        Box b = box(type, targetId);
        if (b != null) {
            b.conversation.setUnreadMessageCount(0);
        }
        success(callback, true);
    }

    private static <T> void success(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(value);
                }
            });
        }
    }

    private static void failure(final ResultCallback<?> callback, final ErrorCode error) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
