package io.rong.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongIM chat kit: a small replacement written from the app's callers. There is
 * no IM server here: it holds what the app hands it (token, providers, listeners, user infos),
 * keeps the private chats the app starts and opens each with a rong:// intent that may resolve to
 * nothing.
 */
public class RongIM {
    private static RongIM instance = new RongIM();

    private String token;
    private ConversationBehaviorListener conversationBehaviorListener;
    private LocationProvider locationProvider;
    private UserInfoProvider userInfoProvider;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private final List<Conversation> conversations = new ArrayList<>();
    private final Map<String, UserInfo> userInfos = new HashMap<>();

    /** Starts a fresh client: nothing is kept from an earlier init. */
    public static void init(Context context) {
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** Keeps the token; there is no server to log in to. */
    public static void connect(String token) {
        instance.token = token;
    }

    public String getToken() {
        return token;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        instance.conversationBehaviorListener = listener;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        instance.locationProvider = provider;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /** Keeps the listener and tells it the unread count at once: 0, as no message ever arrives. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... types) {
        unreadCountListener = listener;
        listener.onMessageIncreased(0);
    }

    public OnReceiveUnreadCountChangedListener getOnReceiveUnreadCountChangedListener() {
        return unreadCountListener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfos.put(userInfo.getUserId(), userInfo);
    }

    /** The user info last handed to refreshUserInfoCache for that id, or null. */
    public UserInfo getUserInfo(String userId) {
        return userInfos.get(userId);
    }

    /**
     * Puts the chat first in the conversation list (once per target) and opens
     * rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=.. (nothing may handle it).
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            if (conversations.get(i).getTargetId().equals(targetId)) {
                conversations.remove(i);
            }
        }
        conversations.add(0, new Conversation(targetId, title));
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The private chats started so far, the latest first. */
    public List<Conversation> getConversationList() {
        return Collections.unmodifiableList(conversations);
    }

    /** Clicks in the conversation screen; true means the app handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Supplies the place to send when the user shares a location. */
    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }
    }

    /** Supplies a user's name and portrait; null means not known yet. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
