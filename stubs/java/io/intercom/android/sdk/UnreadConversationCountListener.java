// Stand-in for Intercom's unread conversation count listener.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
