/*
 * Checks that the 消息 tab starts empty for user 1. It then checks that the tab lists the two
 * private chats started through RongIM, the latest first, and that tapping a row opens that
 * conversation. The test leaves the tab and comes back so the list is rebuilt after the chats
 * start.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import io.rong.imkit.RongIM;

/** J9: the 消息 tab lists the private chats started in this run. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @Test
    public void j9_conversationsStartedThisRunAreListed() {
        Screens.login("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tap(activity, 2);
        assertEquals(0, ((ListView) activity.findViewById(R.id.message_list)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_empty).getVisibility());

        // Leaving tab 2 here means the later tap on tab 2 builds the list again.
        MainActivityTest.tap(activity, 0);
        String li = Backend.user("2").optString("nickname"), chen = Backend.user("4").optString("nickname");
        RongIM.getInstance().startPrivateChat(activity, "2", li);
        RongIM.getInstance().startPrivateChat(activity, "4", chen);
        // Each startPrivateChat queued a chat-screen intent. Clearing them makes the next started
        // activity the one launched by the list click.
        shadowOf(activity).clearNextStartedActivities();
        MainActivityTest.tap(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.message_list);
        // Chen's chat was started last, so it heads the list and li's comes second.
        assertEquals(Arrays.asList(chen, li), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList(chen, li)));

        // Position 1 is li (user 2), so the intent targets 2. Afterwards user 2's conversation is
        // expected first in RongIM's list.
        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("rong://com.hh85.zhenghun/conversation/private?targetId=2&title=" + li,
                android.net.Uri.decode(chat.getDataString()));
        assertEquals("2", RongIM.getInstance().getConversationList().get(0).getTargetId());
    }
}
