// Stand-in for the Intercom support-chat client: keeps the registered user, the unread count and its listeners.
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

public class Intercom {
    private static final Intercom client = new Intercom();
    private final List<UnreadConversationCountListener> unreadListeners = new ArrayList<>();
    private String userId;
    private String userHash;
    private String name;
    private String email;
    private int unreadCount = 0;

    public static Intercom client() {
        return client;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    public void updateUser(UserAttributes attributes) {
        name = attributes.name;
        email = attributes.email;
    }

    public void logout() {
        userId = null;
        userHash = null;
        name = null;
        email = null;
    }

    public int getUnreadConversationCount() {
        return unreadCount;
    }

    public void setUnreadConversationCount(int count) {
        unreadCount = count;
        for (UnreadConversationCountListener listener : new ArrayList<>(unreadListeners)) {
            listener.onCountUpdate(count);
        }
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.remove(listener);
    }

    public void displayMessenger() {
        Log.i("Intercom", "display messenger for user " + userId);
    }

    public void handlePushMessage() {
        Log.i("Intercom", "handle push message for user " + userId);
    }

    public String getUserId() {
        return userId;
    }
}
