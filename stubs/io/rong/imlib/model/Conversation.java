/* Stand-in for Rong IM's Conversation (the chat cloud's SDK is served by no registry): one conversation of the
 * connected user as the in-process store of RongIMClient keeps it (latest message, its sender, unread count, times). */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only PRIVATE and GROUP exist here; Rong IM's enum also has other kinds, such as
         * DISCUSSION, CHATROOM and SYSTEM.
         */
        PRIVATE("private"), GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** "private" or "group": the path segment of the rong:// conversation uri. */
        public String getName() {
            return name;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private MessageContent latestMessage;
    private String senderUserId;
    private int unreadMessageCount;
    private long receivedTime;
    private long sentTime;

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation c = new Conversation();
        c.conversationType = type;
        c.targetId = targetId;
        c.conversationTitle = title;
        return c;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    /** Sender of the latest message. */
    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** Time of the latest received message (0 when none). */
    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /** Time of the latest sent message (0 when none). */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
