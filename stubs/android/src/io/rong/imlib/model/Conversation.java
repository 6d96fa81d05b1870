package io.rong.imlib.model;

/**
 * Stand-in for the RongIM kit's Conversation: a small replacement written from the app's callers.
 * A conversation the app started, by target id and title.
 */
public class Conversation {

    /** The kinds of conversation the app names. */
    public enum ConversationType {
        PRIVATE
    }

    private final String targetId;
    private final String conversationTitle;

    public Conversation(String targetId, String conversationTitle) {
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }
}
