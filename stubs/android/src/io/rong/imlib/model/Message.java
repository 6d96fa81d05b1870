package io.rong.imlib.model;

/**
 * Stand-in for the RongIM kit's Message: a small replacement written from the app's callers.
 * Its object name ("RC:TxtMsg", "RC:ImgMsg", "RC:LBSMsg"...) tells what its content is.
 */
public class Message {
    private final String objectName;
    private final Object content;

    public Message(String objectName, Object content) {
        this.objectName = objectName;
        this.content = content;
    }

    public String getObjectName() {
        return objectName;
    }

    public Object getContent() {
        return content;
    }
}
